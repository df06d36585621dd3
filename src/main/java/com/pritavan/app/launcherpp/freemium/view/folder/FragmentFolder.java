/*
 * Shows an open launcher folder as an overlay: a padded frame holding a scroll view, a title and
 * the folder's own screen, plus four edge trigger views. refreshPreview(true, …) must run first,
 * because it binds the views, application services and drag listeners that every other method
 * reads. showFolder either opens a folder or closes the open one. Opening sizes the folder grid,
 * places the frame around the folder icon and runs the configured enter animator a few frames
 * later. Closing animates out and saves the grid. Drag events from the triggers and scroll view
 * are forwarded to the folder's screen and replayed into a scroll touch handler, and the resize
 * listener lets the resizer move the folder's cell bounds while keeping the frame's margins and
 * size in step.
 */
package com.pritavan.app.launcherpp.freemium.view.folder;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavan.android.util.drawable.ColorOverlayDrawable;
import com.pritavan.android.util.transition.BoundsUpdateTransition;
import com.pritavan.android.util.transition.TransformTransition;
import com.pritavan.android.util.view.PritavanDrawerLayout;
import com.pritavan.android.util.view.BidirectionalScrollView;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.FragmentResizer;
import com.pritavan.app.launcherpp.freemium.view.folder.animation.FolderAnimator;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;

public class FragmentFolder extends FrameLayout implements DragLayer.DragListener
{
	private FrameLayout folderFrame;
	private BidirectionalScrollView scrollView;
	private TextView titleView;
	private ImageView fakeContentView;
	private ViewGroup hostView;
	private View triggerLeft, triggerTop, triggerRight, triggerBottom;
	
	private DragLayer dragLayer;
	private PritavanDrawerLayout drawerLayout;
	
	private LauncherApplication application;
	private LauncherData animationSettings;
	private ScreenMetrics settings;
	
	private ScrollTouchHandler touchHelper;
	
	private LauncherActivity activity;
	
	/**
	 * Reused by positionFolder for the folder icon's on-screen bounds, so no Rect is allocated per
	 * call.
	 */
	private final Rect visibleRect = new Rect();
	/**
	 * Frame bounds reused by onDragEvent to turn drag coordinates into frame-local ones.
	 */
	private Rect touchRect = new Rect();
	
	private FragmentScreen folderScreen;
	/**
	 * viewFolder is the open folder, or null when none is shown. lastViewFolder is set on open and
	 * keeps the already-open folder if there is one.
	 */
	private FolderItemView viewFolder, lastViewFolder;
	
	/**
	 * Frame margins captured in onShown after the scroll offset is taken off; commitCells adds
	 * whole cells to them.
	 */
	private int folderLeft, folderTop;
	
	private View contentView;
	
	private FolderAnimator folderInOut;
	
	/**
	 * Reused only to measure the label line height from the folder's label size.
	 */
	private Paint measurePaint = new Paint();
	
	/**
	 * row and column hold the top-left cell offset applied by the last commit. The min and max
	 * fields bound the cells the folder's items occupy, and startScroll holds the scroll offset
	 * seen when the resizer opened.
	 */
	private FragmentResizer.ResizeListener resizeListener = new FragmentResizer.ResizeListener()
	{
		private int row, column;
		private int minRow, maxRow, minColumn, maxColumn;
		
		private int startScrollX, startScrollY;
		
		@Override
		public void onShown()
		{
			// The offsets are kept so the transition below can scroll from here back to zero, and
			// onDismissed can scroll back out again.
			startScrollX = scrollView.getScrollX();
			startScrollY = scrollView.getScrollY();
			
			if (animationSettings.isAnimationEnabled())
			{
				Transition transition = new BoundsUpdateTransition(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						// The inverted fraction moves the scroll from the start offset to zero;
						// for example, with startScrollX 120 it is 60 halfway and 0 at the end.
						float fraction = 1 - animation.getAnimatedFraction();
						scrollView.setScrollX((int) (fraction * startScrollX));
						scrollView.setScrollY((int) (fraction * startScrollY));
						drawerLayout.invalidate();
						folderFrame.invalidate();
					}
				});
				transition.setDuration((int) (300 * animationSettings.getAnimationScale()));
				transition.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
				// Children of the scroll view are excluded, so only the frame's bounds animate and
				// the folder items are not tracked one by one.
				transition.excludeChildren(scrollView, true);
				TransitionManager.beginDelayedTransition(FragmentFolder.this, transition);
			} else
				dragLayer.postOnAnimation(new Runnable()
				{
					@Override
					public void run()
					{
						scrollView.setScrollX(startScrollX);
						scrollView.setScrollY(startScrollY);
						drawerLayout.invalidate();
						folderFrame.invalidate();
					}
				});
			
			requestLayout();
			
			LayoutParams params = (LayoutParams) folderFrame.getLayoutParams();
			// Taking the scroll off the margins moves the frame by what was scrolled; for example,
			// leftMargin 40 with scrollX 100 becomes -60.
			params.leftMargin -= scrollView.getScrollX();
			params.topMargin -= scrollView.getScrollY();
			
			GridItem gridItem = (GridItem) viewFolder.getDataScreenItem().getInfo();
			// This is the same SpanGrid as gridItem.getPosition(), the folder's own cell grid.
			SpanGrid dataScreen = ((GridItem) viewFolder.getDataScreenItem().getInfo()).getPosition();
			
			// The frame is sized to the full grid, not the scrolled viewport; for example, 4
			// columns of 90 px give 360 px plus the frame's padding.
			int widgetWidth = gridItem.getCellWidth() * gridItem.getPosition().getColumnCount();
			int widgetHeight = gridItem.getCellHeight() * gridItem.getPosition().getRowCount();
			
			params = (LayoutParams) folderFrame.getLayoutParams();
			params.width = widgetWidth + folderFrame.getPaddingLeft() + folderFrame.getPaddingRight();
			
			params.height = widgetHeight + folderFrame.getPaddingTop() +
			folderFrame.getPaddingBottom() + (titleView.getVisibility() == View.VISIBLE ? titleView.getHeight() : 0);
			
			folderFrame.requestLayout();
			
			// These margins are the base that commitCells offsets, so they must be stored after
			// the scroll adjustment above.
			folderLeft = params.leftMargin;
			folderTop = params.topMargin;
			
			// Bounds of the cells occupied by the folder items
			row = column = 0;
			// Mins start at the grid counts and maxes at 0, so the loop narrows them to the items'
			// extent. getX is compared as the row and getY as the column. An item at X 1 with row
			// span 2 raises maxRow to at least 3.
			minRow = dataScreen.getRowCount();
			minColumn = dataScreen.getColumnCount();
			maxRow = maxColumn = 0;
			
			for (com.pritavan.app.launcherpp.freemium.grid.GridItem ic : dataScreen.getItems())
			{
				if (ic.getX(dataScreen) < minRow)
					minRow = ic.getX(dataScreen);
				if (ic.getY(dataScreen) < minColumn)
					minColumn = ic.getY(dataScreen);
				if (ic.getX(dataScreen) + ic.getRowSpan(dataScreen) > maxRow)
					maxRow = ic.getX(dataScreen) + ic.getRowSpan(dataScreen);
				if (ic.getY(dataScreen) + ic.getColumnSpan(dataScreen) > maxColumn)
					maxColumn = ic.getY(dataScreen) + ic.getColumnSpan(dataScreen);
			}
		}
		
		// Mirrors onShown: the scroll runs from zero back to the saved offset while the frame
		// shrinks back to the place positionFolder computes. It runs even when the animation
		// setting is off.
		@Override
		public void onDismissed()
		{
			Transition scrollTransition = new BoundsUpdateTransition(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					float fraction = animation.getAnimatedFraction();
					scrollView.setScrollX((int) (fraction * startScrollX));
					scrollView.setScrollY((int) (fraction * startScrollY));
					drawerLayout.invalidate();
					folderFrame.invalidate();
				}
			});
			scrollTransition.excludeChildren(scrollView, true);
			
			Transition shrinkTransition = new TransformTransition(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					drawerLayout.invalidate();
					folderFrame.invalidate();
				}
			});
			
			TransitionSet set = new TransitionSet();
			set.setDuration((int) (300 * animationSettings.getAnimationScale()));
			set.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
			set.addTransition(scrollTransition);
			set.addTransition(shrinkTransition);
			
			// The fake content view is left out of the set so the transition does not animate it.
			set.excludeTarget(R.id.id_folder_fake_contentview, true);
			
			TransitionManager.beginDelayedTransition(FragmentFolder.this, set);
			requestLayout();
			// positionFolder resets the margins and size that the resize moved. The translations
			// left by onDragged are then cleared so the frame lands exactly there.
			positionFolder();
			folderFrame.setTranslationX(0);
			folderFrame.setTranslationY(0);
		}
		
		// For example, with items in rows 1 to 3 (minRow 1, maxRow 3), aTop 0 with aHeight 4
		// passes, while aTop 2 fails because it would cut off row 1.
		@Override
		public boolean commitCells(int aTop, int aLeft, int aHeight, int aWidth)
		{
			// Only accept bounds that still contain every folder item
			if (aTop <= minRow && aLeft <= minColumn && aTop + aHeight >= maxRow && aLeft + aWidth >= maxColumn)
			{
				FragmentScreen folderScreen = viewFolder.getFolderScreen();
				SpanGrid dataScreen = folderScreen.getDataScreen();
				// Offsets are relative to the previous commit. With column 0, aLeft 1, aWidth 3
				// and 4 columns, the first argument is 1 and the third is 3 - 4 + 1 = 0.
				dataScreen.shift(aLeft - column, aTop - row, aWidth - dataScreen.getColumnCount() + aLeft - column, aHeight - dataScreen.getRowCount() + aTop - row);
				dataScreen.setGravity(aHeight);
				folderScreen.refreshItemsWithFade(dataScreen, false, false, false, false);
				
				GridItem gridItem = (GridItem) viewFolder.getDataScreenItem().getInfo();
				
				// The size is recomputed from the grid's counts after the shift, so the folder
				// screen and the frame match the new cell bounds.
				int width = dataScreen.getColumnCount() * gridItem.getCellWidth();
				int height = dataScreen.getRowCount() * gridItem.getCellHeight();
				LayoutParams layout = (LayoutParams) FragmentFolder.this.folderScreen.getLayoutParams();
				layout.width = width;
				layout.height = height;
				FragmentFolder.this.folderScreen.requestLayout();
				
				LayoutParams layoutFolder = (LayoutParams) folderFrame.getLayoutParams();
				// The margin is the base plus whole cells; for example, folderLeft 20, cell width
				// 90 and aLeft 2 give 200.
				layoutFolder.leftMargin = folderLeft + gridItem.getCellWidth() * aLeft;
				layoutFolder.topMargin = folderTop + gridItem.getCellHeight() * aTop;
				layoutFolder.width = folderFrame.getPaddingLeft() + width + folderFrame.getPaddingRight();
				layoutFolder.height = folderFrame.getPaddingTop() + height + folderFrame.getPaddingBottom() + (titleView.getVisibility() == VISIBLE ? titleView.getHeight() : 0);
				folderFrame.requestLayout();
				
				// Stored so that the next commit's shift is measured from these bounds and not
				// from the origin.
				row = aTop;
				column = aLeft;
				
				if (animationSettings.isAnimationEnabled())
				{
					Transition transition = new BoundsUpdateTransition(new ValueAnimator.AnimatorUpdateListener()
					{
						@Override
						public void onAnimationUpdate(ValueAnimator animation)
						{
							drawerLayout.invalidate();
							folderFrame.invalidate();
						}
					});
					transition.setDuration((int) (300 * animationSettings.getAnimationScale()));
					transition.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
					TransitionManager.beginDelayedTransition(FragmentFolder.this, transition);
				} else
					dragLayer.postOnAnimation(new Runnable()
					{
						@Override
						public void run()
						{
							drawerLayout.invalidate();
							folderFrame.invalidate();
						}
					});
				
				requestLayout();
				
				// true accepts the bounds; on false nothing in the grid or layout has been
				// touched.
				return true;
			} else
				return false;
		}
		
		@Override
		public void onDragged(float x, float y)
		{
			// Deltas are added to the current translation, so the frame follows the drag until
			// onDismissed zeroes it.
			folderFrame.setTranslationX(folderFrame.getTranslationX() + x);
			folderFrame.setTranslationY(folderFrame.getTranslationY() + y);
			drawerLayout.invalidate();
			folderFrame.invalidate();
		}
	};
	
	public FragmentFolder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Sizes the frame to the folder grid plus padding and title, and centres it on the folder
	 * icon. It is clamped to the drag layer less its padding and any layout padding. Layout
	 * padding for the current orientation is added only when the icon's grid has type 5
	 * (anchored); does nothing when no folder is open.
	 */
	private void positionFolder()
	{
		if (viewFolder != null)
		{
			boolean anchored = false;
			
			if (viewFolder.getDataScreenItem().getGrid().getType() == 5)
				anchored = true;
			
			LauncherLayout layout = animationSettings.getCurrentScreen();
			
			int left = dragLayer.getPaddingLeft() + (anchored ? settings.isPortrait() ? layout.getPortraitPaddingLeft() : layout.getLandscapePaddingLeft() : 0);
			int top = dragLayer.getPaddingTop() + (anchored ? settings.isPortrait() ? layout.getPortraitPaddingTop() : layout.getLandscapePaddingTop() : 0);
			int right = dragLayer.getPaddingRight() + (anchored ? settings.isPortrait() ? layout.getPortraitPaddingRight() : layout.getLandscapePaddingRight() : 0);
			int bottom = dragLayer.getPaddingBottom() + (anchored ? settings.isPortrait() ? layout.getPortraitPaddingBottom() : layout.getLandscapePaddingBottom() : 0);
			
			activity.getViewBounds(viewFolder, true, visibleRect);
			// Centre of the icon's bounds, shifted into the same space as the padded limits below.
			int cx = (visibleRect.right + visibleRect.left) / 2;
			int cy = (visibleRect.bottom + visibleRect.top) / 2;
			cx += left;
			cy += top;
			
			GridItem gridItem = (GridItem) viewFolder.getDataScreenItem().getInfo();
			
			int textHeight;
			measurePaint.setTextSize(gridItem.getPosition().getLabelSize());
			// FontMetrics top is negative and bottom positive. For example, top -20 and bottom 5
			// give -(int)(-24.5) = 24 px, because the cast truncates toward zero.
			textHeight = -(int) (0.5f + measurePaint.getFontMetrics().top - measurePaint.getFontMetrics().bottom);
			
			int xFree = dragLayer.getWidth() - left - right;
			int yFree = dragLayer.getHeight() - top - bottom;
			
			int width = gridItem.getCellWidth();
			int height = gridItem.getCellHeight();
			
			width = width * gridItem.getPosition().getColumnCount() + folderFrame.getPaddingLeft() + folderFrame.getPaddingRight();
			
			// Only a frame that is not anchored has its width capped to the free width; the height
			// is always capped below.
			if (!anchored)
				width = Math.min(width, xFree);
			
			height = height * gridItem.getPosition().getRowCount() +
			(titleView.getVisibility() == VISIBLE ? textHeight : 0) + folderFrame.getPaddingTop() + folderFrame.getPaddingBottom();
			
			height = Math.min(height, yFree);
			
			// Because cx already includes left, subtracting it again centres the frame on the
			// icon. For example, an icon centre of 300 and width 400 give folderX 100 when left is
			// 0.
			int folderX = cx - width / 2 - left;
			int folderY = cy - height / 2 - top;
			
			// Keep the folder inside the available area
			if (application.getState() != 17)
			{
				// For example, with a 1080 px layer, right 0, width 400 and folderX 900, the frame
				// is pulled back to 680.
				if (folderX < left)
					folderX = left;
				if (folderX > dragLayer.getWidth() - right - width)
					folderX = dragLayer.getWidth() - right - width;
				
				if (folderY < top)
					folderY = top;
				if (folderY > dragLayer.getHeight() - bottom - height)
					folderY = dragLayer.getHeight() - bottom - height;
			}
			
			// If the frame still starts inside the padding, either because state 17 skipped the
			// clamp or because it is wider than the free area, it is centred in the free area
			// instead.
			if (folderX < left)
				folderX = xFree / 2 + left - width / 2;
			if (folderY < top)
				folderY = yFree / 2 + top - height / 2;
			
			LayoutParams params = (LayoutParams) folderFrame.getLayoutParams();
			params.width = width;
			params.height = height;
			params.leftMargin = folderX;
			params.topMargin = folderY;
			
			folderFrame.requestLayout();
			
			int frameCenterX = width / 2 + folderX;
			int frameCenterY = folderY + height / 2;
			
			// Pivots point towards the folder icon
			contentView.setPivotX(contentView.getWidth() / 2 + Math.min(Math.abs(cx - frameCenterX), contentView.getWidth() / 2) * Math.signum(cx - frameCenterX));
			contentView.setPivotY(contentView.getHeight() / 2 + Math.min(Math.abs(cy - frameCenterY), contentView.getHeight() / 2) * Math.signum(cy - frameCenterY));
			
			folderFrame.setPivotX(width / 2 + cx - frameCenterX);
			folderFrame.setPivotY(height / 2 + cy - frameCenterY);
		}
	}
	
	/**
	 * Stops the scroll touch handler, which action 1 in onDragEvent turns on again.
	 */
	public void endDrag()
	{
		touchHelper.setEnabled(false);
	}
	
	/**
	 * Forwards drag events to the open folder's screen and shows the triggers on action 1 and
	 * hides them on action 5. It closes the folder on some action 7 events, then feeds the pointer
	 * into the scroll touch handler. When v is the scroll view, event is cast to View and must be
	 * one.
	 */
	@Override
	public void onDragEvent(View v, int action, int pid, Object event, float x, float y, DragLayer.DragInfo info)
	{
		// The event is not forwarded only for action 7 between the scroll view and a trigger, in
		// either order; every other event reaches the folder screen.
		if (viewFolder != null && (action == 7 &&
		((v == scrollView && isTriggerView((View) event)) || (event == scrollView && isTriggerView(v)))) == false)
			viewFolder.getFolderScreen().onDragEvent(v, action, pid, event, x, y, info);
		
		switch (action)
		{
			case 1:
				touchHelper.setEnabled(true);
				triggerLeft.setVisibility(View.VISIBLE);
				triggerTop.setVisibility(View.VISIBLE);
				triggerRight.setVisibility(View.VISIBLE);
				triggerBottom.setVisibility(View.VISIBLE);
				break;
			
			case 5:
				triggerLeft.setVisibility(View.INVISIBLE);
				triggerTop.setVisibility(View.INVISIBLE);
				triggerRight.setVisibility(View.INVISIBLE);
				triggerBottom.setVisibility(View.INVISIBLE);
				break;
			
			case 7:
				// Closes the folder when a trigger reports an event that is not the scroll view,
				// or when the scroll view reports something that is not a trigger. The popup menu
				// and resizer are hidden first.
				if ((isTriggerView(v) && event != scrollView) || (v == scrollView && isTriggerView((View) event) == false))
				{
					activity.getPopupMenuFragment().setMenuShown(false, null, true);
					activity.getResizerFragment().hide(true);
					
					showFolder(null, true, true, true);
				}
				
				break;
		}
		
		if (viewFolder != null)
		{
			// The pointer is made relative to the frame's bounds. The synthetic move event is
			// recycled right after the call, so the handler must not keep it.
			activity.getViewBounds(folderFrame, true, touchRect);
			
			long time = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, (float) (x - touchRect.left), (float) (y - touchRect.top), 0);
			
			touchHelper.onTouch(folderFrame, e);
			e.recycle();
		}
	}
	
	/**
	 * With a folder while this view is GONE, it opens that folder; otherwise, if one is open, it
	 * closes it, even when a folder was passed. The flags are passed through to the folder
	 * animator.
	 */
	public void showFolder(final FolderItemView folder, final boolean animate, final boolean instant, final boolean reveal)
	{
		// While state 16 is present, lastViewFolder is left alone and state 8 is neither pushed on
		// open nor popped on close.
		final boolean hasState = application.containsState(16);
		
		if (hasState == false && folder != null)
			lastViewFolder = viewFolder != null ? viewFolder : folder;
		
		if (application.getState() == 17)
		{
			setOnClickListener(null);
			setClickable(false);
		} else
		{
			// Outside state 17, a click on this overlay closes the folder and hides the resizer.
			setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showFolder(null, true, instant, true);
					activity.getResizerFragment().hide(true);
				}
			});
			setClickable(true);
		}
		
		if (folder != null && getVisibility() == View.GONE)
		{
			// Fit the folder grid into the host grid's limits
			if (folder.getHostFragmentScreen().getDataScreen().getType() == 5)
			{
				LauncherLayout layout = animationSettings.getCurrentScreen();
				
				int maxColumns = layout.getLayoutMode() == 0 ? (settings.isPortrait() ? layout.getGridHost().getPortraitColumns() : layout.getGridHost().getLandscapeColumns()) : (settings.isPortrait() ? layout.getListHost().getPortraitColumns() : layout.getListHost().getLandscapeColumns());
				int maxRows = layout.getLayoutMode() == 0 ? (settings.isPortrait() ? layout.getGridHost().getPortraitRows() : layout.getGridHost().getLandscapeRows()) : (settings.isPortrait() ? layout.getListHost().getPortraitRows() : layout.getListHost().getLandscapeRows());
				
				FragmentScreen screen = folder.getFolderScreen();
				SpanGrid dataScreen = screen.getDataScreen();
				int itemCount = dataScreen.getVisibleItems().length;
				// For example, 10 items give itemSize 4. With 5 by 5 limits this is resize(3, 4).
				// With maxColumns 3 and maxRows of at least 4, resizeRows is 4 and the call is
				// resize(3, 4).
				int itemSize = (int) Math.ceil(Math.sqrt(itemCount));
				
				if (itemSize > maxColumns || itemSize > maxRows)
				{
					if (itemSize > maxColumns)
					{
						int resizeRows = (int) Math.ceil((float) itemCount / (float) maxColumns);
						if (resizeRows <= maxRows)
							dataScreen.resize(maxColumns, resizeRows);
						else
							dataScreen.resize((int) Math.ceil((float) itemCount / (float) maxRows), maxRows);
					} else
						dataScreen.resize((int) Math.ceil((float) itemCount / (float) maxRows), maxRows);
				} else
					dataScreen.resize((int) Math.ceil((float) itemCount / (float) itemSize), itemSize);
				
				dataScreen.arrange(false);
				screen.refreshItemsWithFade(dataScreen, false, false, false, false);
			}
			
			setVisibility(View.VISIBLE);
			
			fakeContentView.setVisibility(View.INVISIBLE);
			
			setAlpha(1);
			
			// Set before the posted setup because positionFolder and onDragEvent read viewFolder.
			viewFolder = folder;
			
			contentView = folder.getContentView();
			
			// The setup below runs two animation frames later, after this view has been made
			// visible.
			dragLayer.postOnAnimation(new Runnable()
			{
				@Override
				public void run()
				{
					dragLayer.postOnAnimation(new Runnable()
					{
						@Override
						public void run()
						{
							folderFrame.setOnLongClickListener(new OnLongClickListener()
							{
								@Override
								public boolean onLongClick(View v)
								{
									// The long click is always consumed. Resizing opens only when
									// the host grid is not type 5 and resizing is not locked, and
									// the locked case shows a toast.
									if (folder.getHostFragmentScreen().getDataScreen().getType() != 5)
										if (application.getLauncherData().isResizeLocked())
											Toast.makeText(activity, R.string.message_resize_locked, Toast.LENGTH_SHORT).show();
										else
										{
											activity.getResizerFragment().showFolder(folder.getFolderScreen(), resizeListener);
											dragLayer.postOnAnimation(new Runnable()
											{
												@Override
												public void run()
												{
													drawerLayout.invalidate();
													folderFrame.invalidate();
												}
											});
										}
									return true;
								}
							});
							
							// This push is matched by the popState(8) in the close branch, which
							// uses the same state checks.
							if (hasState == false)
								if (application.getState() != 17)
									application.pushState(8);
							
							folderFrame.setTranslationX(0);
							folderFrame.setTranslationY(0);
							
							LayoutParams layout = (LayoutParams) folderFrame.getLayoutParams();
							layout.width = LayoutParams.WRAP_CONTENT;
							layout.height = LayoutParams.WRAP_CONTENT;
							folderFrame.requestLayout();
							
							WidgetGridItem viewFolderItem = (WidgetGridItem) folder.getDataScreenItem();
							GridItem gridItem = (GridItem) viewFolderItem.getInfo();
							
							SpanGrid dataScreen = gridItem.getPosition();
							
							folderFrame.setBackground(new FolderBackgroundDrawable(activity, gridItem.getFirst().resolveColor(application), gridItem.getSecond().resolveColor(application)));
							folderFrame.getBackground().setAlpha(255);
							
							titleView.setText(viewFolderItem.getIcon().getLabel());
							titleView.setTextColor(gridItem.getPosition().getLabelColor().resolveColor(application));
							titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridItem.getPosition().getLabelSize());
							titleView.setTypeface(gridItem.getPosition().getLabelFont().getTypeface());
							titleView.setShadowLayer((gridItem.getPosition().isLocked() ? gridItem.getPosition().getMaxColumns() : 0), 0, 0, gridItem.getPosition().getOverlay().resolveColor(application));
							titleView.setVisibility(gridItem.isLabelOpened() ? View.VISIBLE : View.GONE);
							int textHeight;
							measurePaint.setTextSize(gridItem.getPosition().getLabelSize());
							// Same measure as positionFolder, so the title's height matches the
							// height added to the frame.
							textHeight = -(int) (0.5f + measurePaint.getFontMetrics().top - measurePaint.getFontMetrics().bottom);
							ViewGroup.LayoutParams titleLayout = titleView.getLayoutParams();
							titleLayout.height = textHeight;
							
							positionFolder();
							
							int width = dataScreen.getColumnCount() * gridItem.getCellWidth();
							int height = dataScreen.getRowCount() * gridItem.getCellHeight();
							
							folderScreen = folder.getFolderScreen();
							// The host holds only the open folder's screen, so any previous one is
							// removed first.
							hostView.removeAllViews();
							hostView.addView(folderScreen, 0, new LayoutParams(width, height));
							
							int folderAnimatorType = application.getLauncherData().getEntryExit();
							// The animator is chosen on each open from the current entry/exit
							// setting and runs one more frame later. The duration is scaled, so a
							// scale of 0.5 gives 125 ms.
							folderInOut = FolderAnimator.getAnimator(application, folderAnimatorType);
							
							final int duration = (int) (250 * animationSettings.getAnimationScale());
							
							dragLayer.postOnAnimation(new Runnable()
							{
								@Override
								public void run()
								{
									if (folder != null)
										folderInOut.animate(activity, folder, true, animate, instant, reveal, duration);
								}
							});
						}
					});
				}
			});
		} else if (viewFolder != null)
		{
			// The folder is captured because viewFolder is cleared below, before the posted
			// runnables run.
			final FolderItemView previousFolder = viewFolder;
			
			previousFolder.renderPreview();
			previousFolder.getFolderScreen().getGridLayout().clearState();
			
			if (hasState == false)
				if (application.getState() != 17)
					application.popState(8);
			
			if (previousFolder != null)
			{
				int folderAnimatorType = application.getLauncherData().getEntryExit();
				folderInOut = FolderAnimator.getAnimator(application, folderAnimatorType);
				
				final int duration = (int) (250 * animationSettings.getAnimationScale());
				
				dragLayer.postOnAnimation(new Runnable()
				{
					@Override
					public void run()
					{
						folderInOut.animate(activity, previousFolder, false, animate, instant, reveal, duration);
						// After the exit animation's duration, the grid is re-arranged (host type
						// 5) or its spans are saved. It is persisted only if its row or column
						// count changed from the counts read first.
						dragLayer.postOnAnimationDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								SpanGrid dataScreen = previousFolder.getFolderScreen().getDataScreen();
								int rowCount = dataScreen.getRowCount();
								int columnCount = dataScreen.getColumnCount();
								
								if (previousFolder.getHostFragmentScreen().getDataScreen().getType() == 5)
									previousFolder.getFolderScreen().getDataScreen().arrange(true);
								else
									previousFolder.getFolderScreen().getDataScreen().saveSpans();
								
								if (dataScreen.getRowCount() != rowCount || dataScreen.getColumnCount() != columnCount)
									Persistence.saveScreen(application, previousFolder.getFolderScreen().getDataScreen());
							}
						}, duration);
					}
				});
			}
			
			viewFolder = null;
		}
	}
	
	/**
	 * With true, binds the views, services, touch handler, transitions and drag listeners; this
	 * must happen before any other method runs, since they use these fields. With false, closes
	 * the open folder without animation. Both leave a transparent overlay background.
	 */
	public void refreshPreview(boolean enterAnim, boolean reflect)
	{
		if (enterAnim)
		{
			activity = (LauncherActivity) getContext();
			application = (LauncherApplication) activity.getApplicationContext();
			settings = application.getSettings();
			dragLayer = activity.getDragLayer();
			animationSettings = application.getLauncherData();
			drawerLayout = activity.getHomeFragment();
			
			folderFrame = (FrameLayout) findViewById(R.id.id_folder_frame);
			scrollView = (BidirectionalScrollView) findViewById(R.id.id_folder_scroller);
			titleView = (TextView) findViewById(R.id.id_folder_title);
			hostView = (ViewGroup) findViewById(R.id.id_folder_host);
			fakeContentView = (ImageView) findViewById(R.id.id_folder_fake_contentview);
			
			scrollView.setNestedScrollingEnabled(true);
			touchHelper = new ScrollTouchHandler(scrollView);
			touchHelper.setEnabled(true);
			
			// Every transition type is disabled, so the frame's children change without
			// LayoutTransition animations.
			LayoutTransition transition = new LayoutTransition();
			transition.disableTransitionType(LayoutTransition.APPEARING);
			transition.disableTransitionType(LayoutTransition.DISAPPEARING);
			transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
			transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
			transition.disableTransitionType(LayoutTransition.CHANGING);
			folderFrame.setLayoutTransition(transition);
			
			// While the overlay is visible, each frame layout change redraws the drawer and the
			// frame.
			folderFrame.addOnLayoutChangeListener(new OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
				{
					if (getVisibility() == VISIBLE)
					{
						drawerLayout.invalidate();
						folderFrame.invalidate();
					}
				}
			});
			
			triggerLeft = findViewById(R.id.id_folder_trigger_left);
			triggerTop = findViewById(R.id.id_folder_trigger_top);
			triggerRight = findViewById(R.id.id_folder_trigger_right);
			triggerBottom = findViewById(R.id.id_folder_trigger_bottom);
			
			// The scroll view and triggers report drags to onDragEvent. The triggers start hidden
			// and are shown only from drag action 1 until action 5.
			dragLayer.addDragListener(triggerLeft, this);
			dragLayer.addDragListener(triggerTop, this);
			dragLayer.addDragListener(triggerRight, this);
			dragLayer.addDragListener(triggerBottom, this);
			dragLayer.addDragListener(scrollView, this);
			
			triggerLeft.setVisibility(View.INVISIBLE);
			triggerTop.setVisibility(View.INVISIBLE);
			triggerRight.setVisibility(View.INVISIBLE);
			triggerBottom.setVisibility(View.INVISIBLE);
		} else
			showFolder(null, false, false, false);
		
		setBackground(new ColorOverlayDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Compares by identity with the four triggers only.
	 */
	public boolean isTriggerView(View view)
	{
		return view == triggerLeft || view == triggerTop || view == triggerRight || view == triggerBottom;
	}
	
	public ImageView getFakeContentView()
	{
		return fakeContentView;
	}
	
	public View getFolderFrame()
	{
		return folderFrame;
	}
	
	public FolderAnimator getFolderInOut()
	{
		return folderInOut;
	}
	
	/**
	 * The same instance that long-click passes to the resizer.
	 */
	public FragmentResizer.ResizeListener getFolderResizeListener()
	{
		return resizeListener;
	}
	
	public FolderItemView getLastViewFolder()
	{
		return lastViewFolder;
	}
	
	public BidirectionalScrollView getScrollView()
	{
		return scrollView;
	}
	
	public View getTitleView()
	{
		return titleView;
	}
	
	public FolderItemView getViewFolder()
	{
		return viewFolder;
	}
	
	/**
	 * While a gesture is down in the overlay, the home fragment is told not to intercept it, and
	 * this is released on up or cancel. Interception itself is left to FrameLayout.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				activity.getHomeFragment().requestDisallowInterceptTouchEvent(true);
				break;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				activity.getHomeFragment().requestDisallowInterceptTouchEvent(false);
				break;
		}
		
		return super.onInterceptTouchEvent(ev);
	}
}
