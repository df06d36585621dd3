package com.pritavan.app.launcherpp.freemium.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritavan.android.util.array.ArrayUtils;
import com.pritavan.android.util.transition.TransitionFactory;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.WidgetItem;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.ShortcutView;
import com.pritavan.app.launcherpp.freemium.view.screen.WidgetView;

/**
 * Uninstall, undo and remove drop targets shown during drags. setup(true) registers all three with
 * the DragLayer.
 */
public class FragmentDropViews extends LinearLayout implements DragLayer.DragListener {

	private LauncherActivity activity;
	private LauncherApplication application;
	private LauncherData settings;
	private DragLayer dragLayer;
	private View uninstallView;
	private View undoView;
	private View removeView;
	private ImageView uninstallIcon;
	private ImageView removeIcon;
	private int dropPadding;	
	private int dropMargin;	
	private ValueAnimator uninstallAnimator;
	private ValueAnimator removeAnimator;

	public FragmentDropViews(Context context) {
		super(context);
	}

	public FragmentDropViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Any running fade is cancelled first so two animators never write the same background. The
	 * new fade starts from the current alpha, so reversing halfway does not jump.
	 */
	private void setRemoveBackgroundAlpha(int alpha) {
		if(removeAnimator!=null)
			removeAnimator.cancel();
		
		removeAnimator = ValueAnimator.ofInt(removeView.getBackground().getAlpha(), alpha);
		removeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				removeView.getBackground().setAlpha((Integer)animation.getAnimatedValue());
			}
		});
		removeAnimator.setDuration((int)(300 * application.getLauncherData().getAnimationScale()));
		removeAnimator.start();
	}

	private void setUninstallBackgroundAlpha(int alpha) {
		if(uninstallAnimator!=null)
			uninstallAnimator.cancel();
		
		uninstallAnimator = ValueAnimator.ofInt(uninstallView.getBackground().getAlpha(), alpha);
		uninstallAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				uninstallView.getBackground().setAlpha((Integer)animation.getAnimatedValue());
			}
		});
		uninstallAnimator.setDuration((int)(300 * application.getLauncherData().getAnimationScale()));
		uninstallAnimator.start();
	}
	
	/**
	 * Takes View visibility constants. GONE children get no slot in onLayout, so the others spread
	 * out.
	 */
	public void setButtonVisibilities(int uninstall, int undo, int remove) {
		uninstallView.setVisibility(uninstall);
		undoView.setVisibility(undo);
		removeView.setVisibility(remove);
	}
		
	@Override
	public void onDragEvent(View view, int action, int key, Object data, float rawX, float rawY, DragLayer.DragInfo dragInfo) {
		// Action 3 handles a drop on one of these targets. Action 6 tints and highlights while
		// hovering. Action 7 clears the tint and restores the grid.
		switch (action) {
		case 3:
			dragLayer.setTint(0);
			if(view==uninstallView)
				setUninstallBackgroundAlpha(0);
			else if(view==removeView)
				setRemoveBackgroundAlpha(0);
	
			if(view==uninstallView) {
				dragLayer.setDropAnimation(uninstallIcon, 0.3f, 0, true, null, -1);
				final View dragged = dragInfo.dragView;
				String pkg = null;
				// The package comes from an app icon, a shortcut or a widget. Any other source
				// leaves pkg null, and nothing is started.
				if(dragged instanceof LabeledIconView)
					pkg = ((AppItem) ((LabeledIconView) dragged).getDataScreenItem().getInfo()).getComponent().getPackageName();
				else if(dragged instanceof ShortcutView)
					pkg = ((IntentItem) ((ShortcutView)dragged).getDataScreenItem()).getIntent().getComponent().getPackageName();
				else if(dragged instanceof WidgetView)
					pkg = ((WidgetItem) ((WidgetView) dragged).getDataScreenItem().getInfo()).getProviderInfo().provider.getPackageName();
				if(pkg!=null) {
					final String targetPackage = pkg;
					final Intent intent = new Intent("android.intent.action.UNINSTALL_PACKAGE", Uri.parse("package:" + pkg));
					activity.startActivityForResult(intent, 8);	
					activity.pushResultHandler(new LauncherActivity.ActivityResultHandler() {
						
						@Override
						public void citrus() {
						}
						
						// Runs after the uninstall screen returns. If the package is still
						// present, the item is re-enabled and redrawn. Otherwise it is removed
						// from its screen and grid, and the grid is saved. Items without a grid
						// are left in place.
						@Override
						public void onFolderResult() {
							final PackageManager pm = activity.getPackageManager();
							boolean appInstalled = false;
							try {
								pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
								appInstalled = true;
							} catch (PackageManager.NameNotFoundException e) {
								appInstalled = false;
							}
							
							final ScreenItemView itemView = (ScreenItemView)dragged;
							final FragmentScreen screen = itemView.getHostFragmentScreen();
							if(screen!=null) {
								final GridItem dataItem = itemView.getDataScreenItem();
								final SpanGrid grid = dataItem.getGrid();
								if(appInstalled) {
									dataItem.setEnabled(true);
									screen.refreshItemsWithFade(screen.getDataScreen(), false, false, false, false);
								}
								else if(grid!=null) {
									screen.getGridLayout().removeView(itemView);
									grid.removeItem(dataItem);
									Persistence.saveScreen(application, grid);
								}
							}
						}
					});					
				}
			}
			else if(view==removeView) {
				// In state 3 the dragged view is a whole screen. In any other state it is a single
				// item.
				if(application.getState() == 3) {
					dragLayer.setDropAnimation(removeIcon, 0.3f, 0, true, null, -1);					
					final FragmentScreen removedScreen = (FragmentScreen) dragInfo.dragView;
					activity.getDesktopFragment().removeScreen(removedScreen);
					
					final DataDesktop desktop = application.getLauncherData().getDesktop();
					final SpanGrid[] screens = desktop.getScreens();
					final int removedIndex = ArrayUtils.indexOf(screens, removedScreen.getDataScreen());
					// The index is adjusted so it names the same screen once the removed one is
					// gone. Example with 5 screens and selected = 3: removing 1 gives 2; removing
					// 3 keeps 3, which is now the following screen; with selected = 4, removing 4
					// gives 3, the new last screen.
					int selectedIndex = desktop.getSelectedIndex();
					if(removedIndex < selectedIndex)
						selectedIndex -= 1;
					else if (removedIndex == selectedIndex) {						
						if(removedIndex==screens.length-1)
							selectedIndex = screens.length-2;
					}
					
					removedScreen.setStarSelected(false);
					// The desktop fragment has already dropped the removed screen, so
					// selectedIndex is read in the new numbering.
					final FragmentScreen newSelectedScreen = activity.getDesktopFragment().getScreen(selectedIndex);
					newSelectedScreen.setStarSelected(true);
					
					desktop.setSelectedIndex(selectedIndex);
					desktop.removeScreenAt(removedIndex);
					
					Persistence.deleteScreen(application, removedScreen.getDataScreen());
					Persistence.saveDesktop(application, desktop);
				}
				else {
					dragLayer.setDropAnimation(removeIcon, 0.3f, 0, true, null, -1);

					final ScreenItemView item = (ScreenItemView)dragInfo.dragView;
					final GridItem dataItem = item.getDataScreenItem();
					final SpanGrid grid = dataItem.getGrid();
					// The item is deleted only if it belongs to a grid and no other target
					// accepted the drop.
					if(grid!=null && !dragInfo.dropAccepted) {
						item.getHostFragmentScreen().getGridLayout().removeView(item);
						grid.removeItem(dataItem);
						Persistence.saveScreen(application, grid);
						activity.onScreenItemRemoved(item.getDataScreenItem());
					}
				}
			}
			break;
		case 6:
			if(view==uninstallView) {
				// Uninstall hover tints red at alpha 150. Remove hover tints yellow.
				dragLayer.setTint(Color.argb(150, 255, 0, 0));
				setUninstallBackgroundAlpha(255);				
				if(dragInfo.sourceScreen!=null)							
					dragInfo.sourceScreen.getGridLayout().finishRearrange(false, settings.isRearrangeEnabled(), true, false);
			}
			else if(view==removeView) {
				dragLayer.setTint(Color.argb(150, 255, 255, 20));
				setRemoveBackgroundAlpha(255);
				if(dragInfo.sourceScreen!=null)							
					dragInfo.sourceScreen.getGridLayout().finishRearrange(false, settings.isRearrangeEnabled(), true, false);
			}
			// While a delete target is hovered, no dock counts as a drop target.
			activity.getDockFragment().setExpanded(false);
			activity.getFakeDockFragment().setOpened(false);
			activity.getLeftDockFragment().setExpanded(false);
			activity.getRightDockFragment().setExpanded(false);
			break;
		case 7:
			if(view==uninstallView) {
				dragLayer.setTint(0);
				setUninstallBackgroundAlpha(0);
			}
			else if(view==removeView) {
				dragLayer.setTint(0);
				setRemoveBackgroundAlpha(0);
			}
			if(dragInfo.sourceScreen!=null)							
				dragInfo.sourceScreen.getGridLayout().onTargetCell(dragInfo.row, dragInfo.column);
			break;
		}
	}

	public void setup(boolean init) {
		if(init) {
			activity = (LauncherActivity)getContext();
			application = (LauncherApplication) activity.getApplicationContext();
			dragLayer = activity.getDragLayer();
			settings = application.getLauncherData();
			
			dropPadding = application.getSettings().dpToPx(10);
			dropMargin = application.getSettings().dpToPx(15);
			uninstallView = findViewById(R.id.id_drag_uninstall);
			undoView = findViewById(R.id.id_drag_undo);
			removeView = findViewById(R.id.id_drag_remove);
			uninstallIcon = (ImageView) findViewById(R.id.id_drag_uninstall_icon);
			removeIcon = (ImageView) findViewById(R.id.id_drag_remove_icon);
			
			dragLayer.addDragListener(uninstallView, this);
			dragLayer.addDragListener(undoView, this);
			dragLayer.addDragListener(removeView, this);

			undoView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					if(activity.getDesktopFragment().isEditMode())	{
						TransitionManager.beginDelayedTransition(FragmentDropViews.this, TransitionFactory.createFadeTransition(application.getLauncherData(), null, null));
						undoView.setVisibility(View.GONE);							
						activity.getDesktopFragment().commitPendingScreen();
					}
				}
			});				
			
			// Both backgrounds start transparent and fade to 255 only on hover.
			uninstallView.getBackground().setAlpha(0);
			removeView.getBackground().setAlpha(0);
			// A Z of 1 draws this bar above siblings left at the default elevation of 0.
			setZ(1f);
		}
	}

	@Override
	public void citrus() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Visible children get equal slots, each at most 180 dp wide, with equal gaps around them.
		// Example: 1080 px wide, 2 visible, 180 dp = 360 px. Width = min(360, 540) = 360 and gap =
		// (1080 - 720) / 3 = 120, so the slots are 120..480 and 600..960.
		final int childCount = getChildCount();
		int activeCount = 0;
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if(child.getVisibility()!=View.GONE) {
				++activeCount;
			}
		}
		
		// With no visible child nothing is laid out, which also avoids dividing by zero.
		if(activeCount!=0) {
			final int width = Math.min(application.getSettings().dpToPx(180), (r-l)/activeCount);
			final int spaceWidth = (r-l-activeCount*width)/(activeCount+1);
			int activeIndex = 0;
			for (int i = 0; i < childCount; i++) {
				final View child = getChildAt(i);
				if(child.getVisibility()!=View.GONE) {
					// Each child extends dropPadding past its slot on each side and dropMargin
					// above and below the bar, reaching outside its bounds.
					child.layout(
							activeIndex*(width+spaceWidth)+spaceWidth-dropPadding, 
							-dropMargin, 
							activeIndex*(width+spaceWidth)+spaceWidth+width+dropPadding, 
							b-t+dropMargin
					);
					++activeIndex;
				}
			}
		}					
	}

	@Override
	public boolean hasOverlappingRendering() {		
		// Returning false lets alpha be applied without an offscreen layer.
		return false;
	}



}
