package com.pritavan.app.launcherpp.freemium.view.dock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.android.util.drawable.ColorOverlayDrawable;
import com.pritavan.android.util.drawable.WallpaperDrawable;
import com.pritavan.android.util.view.PritavanDrawerLayout;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.iconstyle.IconStyle;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.FragmentSystemBars;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.scrolling.ScrollViewDragHelper;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;

@SuppressLint({"RtlHardcoded", "InflateParams"})
public class FragmentLeftDock extends FrameLayout implements DragLayer.DragListener {

	private LauncherApplication application;
	private LauncherActivity activity;
	private ScreenMetrics deviceConfig;

	private FrameLayout backgroundContainer;
	private ScrollView scrollView;
	private ScrollViewDragHelper scroller;
	private FragmentScreen fragmentScreen;
	private DockDrawerListener drawerListener;
	private DragLayer dragLayer;
	private FragmentSystemBars systemBars;

	private IconStyle dataLeftDock;
	private LauncherData componentFactory;

	private LauncherLayout dockState;

	private PritavanDrawerLayout drawerLayout;

	public FragmentLeftDock(Context context) {
		super(context);
	}

	public FragmentLeftDock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconStyle getDataLeftDock() {
		return dataLeftDock;
	}

	public FragmentScreen getFragmentScreen() {
		return fragmentScreen;
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	// The first call must pass newContainer true, because later calls rely on the views and
	// listener built then. This view needs a background from its layout, since its alpha and color
	// filter are set directly.
	public void update(boolean newContainer, boolean setVisibility) {
		if (newContainer) {
			activity = (LauncherActivity) getContext();
			application = (LauncherApplication) activity.getApplicationContext();
			deviceConfig = application.getSettings();
			dragLayer = activity.getDragLayer();
			systemBars = activity.getSystemBarsFragment();

			componentFactory = application.getLauncherData();

			dataLeftDock = componentFactory.getLeftDock();
			dockState = componentFactory.getCurrentScreen();

			drawerLayout = activity.getHomeFragment();

			backgroundContainer = new FrameLayout(activity);
			addView(backgroundContainer);

			scrollView = new ScrollView(activity) {
				@Override
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
						// feed a down/up pair first to stop any ongoing fling
						super.onInterceptTouchEvent(MotionEvent.obtain(ev.getEventTime(), ev.getEventTime(), 0, ev.getX(), ev.getY(), 0));
						super.onInterceptTouchEvent(MotionEvent.obtain(ev.getEventTime(), ev.getEventTime() + 1, 1, ev.getX(), ev.getY(), 0));
					}
					return super.onInterceptTouchEvent(ev);
				}

				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);

					// the content height is the grid padding plus a fraction of the remaining height
					int padding = fragmentScreen.getGridLayout().getPaddingTop() + fragmentScreen.getGridLayout().getPaddingBottom();
					// Integer math, multiplied before dividing. For example, padding 40, height
					// 1000 and a ratio of 3/2 give 40 + 960 * 3 / 2 = 1480. A zero denominator
					// throws ArithmeticException.
					int maxHeight = padding +
							(MeasureSpec.getSize(heightMeasureSpec) - padding) * dataLeftDock.getScrollNumerator() / dataLeftDock
							.getScrollDenominator();

					getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
				}
			};

			scrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
			backgroundContainer.addView(scrollView);

			fragmentScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
			fragmentScreen.bindToScreen(dataLeftDock.getDataScreen(), this);
			scrollView.addView(fragmentScreen);

			scroller = new ScrollViewDragHelper(scrollView, deviceConfig.dpToPx(100));

			dragLayer.addDragListener(scrollView, this);

			// drag events reach the grid through the scroll view instead
			dragLayer.removeDragListener(fragmentScreen.getGridLayout(), fragmentScreen);

			// start from transparent
			getBackground().setAlpha(0);
		} else {
			fragmentScreen.refreshItemsWithFade(dataLeftDock.getDataScreen(), false, true, true, false);
		}

		// The wallpaper background is rebuilt on every setup, so color changes take effect.
		backgroundContainer.setBackground(new WallpaperDrawable(activity, dataLeftDock.getBackgroundColor().resolveColor(application),
				dragLayer));

		// The accent color tints this view's own background by multiplying with it.
		getBackground().setColorFilter(dataLeftDock.getAccentColor().resolveColor(application), PorterDuff.Mode.MULTIPLY);

		if (newContainer) {
			drawerListener = new DockDrawerListener();
		}

		if (dataLeftDock.isVisible()) {
			// Removing before adding keeps repeated setup calls from registering the listener
			// twice.
			drawerLayout.removeDrawerListener(drawerListener);
			drawerLayout.addDrawerListener(drawerListener);
			// The slide callback is deferred by two animation frames, so isDrawerClosed is read
			// after the layout changes requested below have been applied.
			dragLayer.postOnAnimation(new Runnable() {
				@Override
				public void run() {
					dragLayer.postOnAnimation(new Runnable() {
						@Override
						public void run() {
							drawerListener.onDrawerSlide(FragmentLeftDock.this, drawerLayout.isDrawerClosed(FragmentLeftDock.this) ? 0
									: 1);
						}
					});
				}
			});
		} else {
			drawerLayout.removeDrawerListener(drawerListener);
		}

		if (setVisibility) {
			setVisibility(dataLeftDock.isVisible() ? VISIBLE : GONE);
		}

		// The initial setup and states 3, 12, 15 and 16 skip the re-open or close step. Closing
		// also pops state 6.
		if (!newContainer && !(application.getState() == 3 || application
				.getState() == 12 || application.getState() == 15 || application.getState() ==
				16)) {
			int currentLocation = deviceConfig.isPortrait() ? dockState.getPageIndex() : dockState.getRows();
			if (application.getState() == 6 && (!dockState.isAutoArrange() || (dockState
					.isAutoArrange() && currentLocation != 3))) {
				// re-open the drawer
				openDrawer();
			} else {
				// close it completely and remove the state
				closeDrawer();
				application.popState(6);
			}
			drawerLayout.requestLayout();
		}

		int currentLocation = deviceConfig.isPortrait() ? dockState.getPageIndex() : dockState.getRows();

		((PritavanDrawerLayout.LayoutParams) getLayoutParams()).isPassive = !dockState.isAutoArrange() || (dockState.isAutoArrange() &&
				currentLocation != 3);

		// The grid padding is copied from the drag layer three frames later, after the drag
		// layer's own padding has settled. It gives back the vertical space that the negative
		// margins in updateLayoutParams take away.
		dragLayer.postOnAnimation(new Runnable() {
			public void run() {
				dragLayer.postOnAnimation(new Runnable() {
					public void run() {
						dragLayer.postOnAnimation(new Runnable() {
							public void run() {

								fragmentScreen.getGridLayout().setPadding(0, dragLayer.getPaddingTop(), 0, dragLayer.getPaddingBottom());
								updateLayout();
							}
						});
					}
				});
			}
		});
	}

	public void updateScreen(boolean newItems, boolean removedItems, boolean resizedItems) {
		fragmentScreen.refreshItemsWithFade(fragmentScreen.getDataScreen(), newItems, removedItems, removedItems, resizedItems);
	}

	public void updateLayout() {
		PritavanDrawerLayout.LayoutParams params = (PritavanDrawerLayout.LayoutParams) getLayoutParams();
		params.width = application.getSettings().isPortrait() ? dataLeftDock.getPortraitWidth() : dataLeftDock.getLandscapeWidth() +
				getPaddingLeft() +
				getPaddingRight();
		params.leftMargin = -getPaddingLeft();
		// Negative margins cancel this view's padding and the drag layer's vertical padding, so
		// the dock reaches under that padding.
		params.topMargin = -dragLayer.getPaddingTop() - getPaddingTop();
		params.rightMargin = -getPaddingRight();
		params.bottomMargin = -dragLayer.getPaddingBottom() - getPaddingBottom();
		requestLayout();

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fragmentScreen.getGridLayout().getLayoutParams();

		if (deviceConfig.isPortrait()) {
			lp.leftMargin = dataLeftDock.getPortraitLeftMargin();
			lp.topMargin = dataLeftDock.getPortraitTopMargin();
			lp.rightMargin = dataLeftDock.getPortraitRightMargin();
			lp.bottomMargin = dataLeftDock.getPortraitBottomMargin();
		} else {
			lp.leftMargin = dataLeftDock.getLandscapeLeftMargin();
			lp.topMargin = dataLeftDock.getLandscapeTopMargin();
			lp.rightMargin = dataLeftDock.getLandscapeRightMargin();
			lp.bottomMargin = dataLeftDock.getLandscapeBottomMargin();
		}
		fragmentScreen.requestLayout();
	}

	public void endDrag() {
		scroller.setEnabled(false);
	}

	public void setDrawerLocked(boolean locked) {
		if (locked) {
			// Locking also drops this view's drag listener, and unlocking adds it back.
			drawerLayout.setDrawerLockMode(1);
			dragLayer.removeDragListener(FragmentLeftDock.this, FragmentLeftDock.this);
		} else {
			drawerLayout.setDrawerLockMode(0);
			dragLayer.addDragListener(FragmentLeftDock.this, FragmentLeftDock.this);
		}
	}

	public void openDrawer() {
		drawerLayout.setDrawerOpen(this);
		dragLayer.addDragListener(this, FragmentLeftDock.this);
	}

	public void closeDrawer() {
		drawerLayout.setDrawerClosed(this);
		dragLayer.removeDragListener(this, FragmentLeftDock.this);
	}

	public boolean isExpanded() {
		return (drawerLayout != null) ? drawerLayout.isDrawerOpen(this) : false;
	}

	public void setExpanded(boolean expanded) {
		if (expanded) {
			drawerLayout.openDrawer(this);
		} else {
			drawerLayout.closeDrawer(this);
		}
	}

	private RectF anchorRect = new RectF();

	@Override
	public void onDragEvent(View receiver, int action, int sender, Object info, float x, float y, DragLayer.DragInfo dragInfo) {
		// Drops on the dock itself only finish drags of ScreenItemView, and all other actions on
		// this receiver are ignored.
		if (receiver == FragmentLeftDock.this) {
			// dropping onto this
			switch (action) {
				case DragEvent.ACTION_DROP:
					if (dragInfo.dragView instanceof ScreenItemView) {
						FragmentScreen.finishDrag(dragInfo, (ScreenItemView) dragInfo.dragView);
					}
					break;
			}
			return;
		}

		if (receiver == scrollView) {
			// forward the event to the screen's grid
			fragmentScreen.onDragEvent(fragmentScreen.getGridLayout(), action, sender, info, x, y, dragInfo);

			// State 6 is the one pushed in onDrawerOpened. While it is on top, drag positions are
			// turned into move events relative to this view and fed to the scroll helper, so a
			// drag can scroll the dock.
			if (application.getState() == 6) {
				// needs to emulate any moving events here
				activity.getViewBoundsF(FragmentLeftDock.this, true, anchorRect);

				long eventTime = SystemClock.uptimeMillis();
				MotionEvent event = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_MOVE, x - anchorRect.left, y - anchorRect.top,
						0);
				if (!scroller.isEnabled())
					scroller.setEnabled(true);
				if (scroller.isEnabled()) {
					scroller.onTouch(this, event);
					event.recycle();
				}
			}
		}

	}

	@Override
	public void citrus() {}

	public void setDragListening(boolean dragListening) {
		if (dragListening) {
			dragLayer.addDragListener(this, FragmentLeftDock.this);
			drawerLayout.openDrawer(this);
		} else {
			dragLayer.removeDragListener(this, FragmentLeftDock.this);
			drawerLayout.closeDrawer(this);
		}
	}

	private class DockDrawerListener implements PritavanDrawerLayout.DrawerListener {
		private int slideAlpha;

		@Override
		public void onDrawerOpened(View drawerView) {
			if (drawerView == FragmentLeftDock.this) {
				// States 4, 6 and 7 are popped only when they are on top, and 6 is then pushed.
				// Repeated open events leave a single 6 on top.
				if (application.getState() == 4) {
					application.popState(4);
				}
				if (application.getState() == 6) {
					application.popState(6);
				}
				if (application.getState() == 7) {
					application.popState(7);
				}
				application.pushState(6);
			}
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			if (drawerView == FragmentLeftDock.this) {
				application.popState(6);
			}
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			if (drawerView == FragmentLeftDock.this) {
				getBackground().setAlpha((int) (255 * slideOffset));
				// The slide offset is mapped to 0..255. For example, an offset of 0.5 gives 127,
				// and that value is kept for the posted updater and onLayout.
				slideAlpha = (int) (255 * slideOffset);
				dragLayer.postOnAnimation(backgroundUpdater);

				if (isSideDock() && application.getState() != 17) {
					if (dataLeftDock.hasCustomAccent()) {

						int navColor = application.getLauncherData().getNavigationBarColor().resolveColor(application);
						int bgColor = dataLeftDock.getBackgroundColor().resolveColor(application);

						// With a fully transparent navigation bar color, the dock background alpha
						// is faded with the slide. For example, alpha 200 at offset 0.5 gives 100.
						// Otherwise the two colors are blended by the offset.
						if (Color.alpha(navColor) == 0) {
							bgColor = Color.argb((int) (slideOffset * Color.alpha(bgColor)), Color.red(bgColor), Color.green(bgColor), Color
									.blue(bgColor));
							systemBars.setSystemBarColors(application.getLauncherData().getStatusBarColor().resolveColor(application),
									bgColor);
						} else {
							systemBars.setSystemBarColors(application.getLauncherData().getStatusBarColor().resolveColor(application),
									ColorUtils.blendColors(bgColor, navColor, slideOffset));
						}
					} else {
						systemBars.setSystemBarColors(application.getLauncherData().getStatusBarColor().resolveColor(application),
								application.getLauncherData().getNavigationBarColor().resolveColor(application));
					}
				}

				backgroundContainer.invalidate();
			}
		}

		private Runnable backgroundUpdater = new Runnable() {
			@Override
			public void run() {
				WallpaperDrawable drawable = (WallpaperDrawable) backgroundContainer.getBackground();
				drawable.setColor(dataLeftDock.getBackgroundColor().resolveColor(application));
				drawable.setAlpha(slideAlpha);
				// The blur strength follows the decelerate curve of the slide alpha, so it rises
				// faster than the alpha near the start.
				int blurStrength = (int) (DefaultStyles.DECELERATE_INTERPOLATOR_2.getInterpolation(slideAlpha / 255F) * 255);
				drawable.setImageAlpha(blurStrength);

				if (isSideDock() && application.getState() != 17) {
					activity.getSystemBarsFragment().setNavigationBarBlurStrength(blurStrength);
				}
			}
		};

		@Override
		public void onEdgeDragStateChanged(View drawerView, int state, int edge) {
			if (drawerView == FragmentLeftDock.this) {
				// State 0 turns drag listening on the fixed dock and current desktop grids off
				// again. Any other state turns it on and draws the scroll view through a hardware
				// layer.
				if (state == 0) {
					activity.getFixedDockFragment().getFragmentScreen().getGridLayout().setHardwareLayer(false, FragmentLeftDock.this);
					activity.getDesktopFragment().getCurrentFragmentScreen().getGridLayout().setHardwareLayer(false, FragmentLeftDock.this);
					scrollView.setLayerType(LAYER_TYPE_NONE, null);
				} else {
					activity.getFixedDockFragment().getFragmentScreen().getGridLayout().setHardwareLayer(true, FragmentLeftDock.this);
					activity.getDesktopFragment().getCurrentFragmentScreen().getGridLayout().setHardwareLayer(true, FragmentLeftDock.this);
					scrollView.setLayerType(LAYER_TYPE_HARDWARE, null);
				}
			}
		}

		@Override
		public void citrus() {}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// reapply the background color and the last slide alpha
		dragLayer.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				ColorOverlayDrawable drawable = (ColorOverlayDrawable) backgroundContainer.getBackground();
				drawable.setColor(dataLeftDock.getBackgroundColor().resolveColor(application));
				drawable.setAlpha(drawerListener.slideAlpha);
				getBackground().setAlpha(drawerListener.slideAlpha);
			}
		});
	}

	public boolean isSideDock() {

		// True only when the drag layer has left padding and no bottom padding.
		return dragLayer.getPaddingBottom() == 0 && dragLayer.getPaddingLeft() > 0;
	}
}
