package com.pritavan.app.launcherpp.freemium.view.dock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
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

@SuppressLint({"InflateParams", "RtlHardcoded"})
public class FragmentRightDock extends FrameLayout implements DragLayer.DragListener {

	/* variables */
	private LauncherActivity activity;
	private LauncherApplication application;
	private ScreenMetrics units;
	private DragLayer dragLayer;
	private FragmentSystemBars systemBars;
	private PritavanDrawerLayout drawerLayout;
	private LauncherData appComponent;
	private IconStyle dataRightDock;
	private ScrollView scrollView;
	private LauncherLayout dockSettings;

	private FrameLayout dockFrame;
	private FragmentScreen fragmentScreen;

	private ScrollViewDragHelper scrollTouchListener;
	private DockDrawerListener drawerListener;

	private RectF dockBounds = new RectF();

	/* constructors */
	public FragmentRightDock(Context context) {
		super(context);
	}

	public FragmentRightDock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* public methods */
	public void endDrag() {
		scrollTouchListener.setEnabled(false);
	}

	public void setDragListening(boolean enabled) {
		if (enabled) {
			dragLayer.addDragListener(this, this);
			drawerLayout.openDrawer(this);
		} else {
			dragLayer.removeDragListener(this, this);
			drawerLayout.closeDrawer(this);
		}
	}

	public void refresh(boolean firstStart, boolean applyProperties) {
		if (firstStart) {
			activity = (LauncherActivity) getContext();
			application = (LauncherApplication) activity.getApplicationContext();
			units = application.getSettings();
			dragLayer = activity.getDragLayer();
			systemBars = activity.getSystemBarsFragment();
			appComponent = application.getLauncherData();
			dataRightDock = appComponent.getRightDock();
			dockSettings = appComponent.getCurrentScreen();
			drawerLayout = activity.getHomeFragment();

			// background
			dockFrame = new FrameLayout(activity);
			addView(dockFrame);

			// views
			scrollView = new ScrollView(activity) {
				public void citrus() {}

				@Override
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
						// replay a down/up pair before handling the real down event
						MotionEvent down = MotionEvent.obtain(ev.getEventTime(), ev.getEventTime(), MotionEvent.ACTION_DOWN, ev.getX(), ev.getY(), 0);
						super.onInterceptTouchEvent(down);
						// The up comes 1 ms after the down at the same point, so any drag state
						// from an earlier gesture is cleared first.
						MotionEvent up = MotionEvent.obtain(ev.getEventTime(), ev.getEventTime() + 1, MotionEvent.ACTION_UP, ev.getX(), ev.getY(), 0);
						super.onInterceptTouchEvent(up);
					}
					return super.onInterceptTouchEvent(ev);
				}

				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					int gridVerticalPadding = fragmentScreen.getGridLayout().getPaddingTop() + fragmentScreen.getGridLayout().getPaddingBottom();
					int availableHeight = (MeasureSpec.getSize(heightMeasureSpec) - gridVerticalPadding);
					// The dock is sized to total rows over visible rows, so content taller than
					// the viewport scrolls. With 800 px available, 8 total and 4 visible rows,
					// normalHeight is 1600. Visible rows must not be zero, or this integer
					// division throws.
					int normalHeight = availableHeight * dataRightDock.getTotalRows() / dataRightDock.getVisibleRows();
					int dockHeight = gridVerticalPadding + normalHeight;
					// The only child is forced to exactly dockHeight, the grid padding plus the
					// scaled row height, whatever the child asks for.
					getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dockHeight, MeasureSpec.EXACTLY));
				}
			};
			scrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
			dockFrame.addView(scrollView);

			fragmentScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
			fragmentScreen.bindToScreen(dataRightDock.getListener(), this);
			scrollView.addView(fragmentScreen);

			scrollTouchListener = new ScrollViewDragHelper(scrollView, units.dpToPx(100.0F));

			// drag events
			dragLayer.addDragListener(scrollView, this);
			// Drops are routed through the scroll view to this class, which forwards them to the
			// grid in onDragEvent. The grid's own registration is removed so events are not
			// handled twice.
			dragLayer.removeDragListener(fragmentScreen.getGridLayout(), fragmentScreen);

			// hide
			getBackground().setAlpha(0);
		} else {
			fragmentScreen.refreshItemsWithFade(dataRightDock.getListener(), false, true, true, false);
		}

		dockFrame.setBackground(new WallpaperDrawable(activity, dataRightDock.getDarkSwatch().resolveColor(application),
				dragLayer));
		getBackground().setColorFilter(dataRightDock.getFallbackSwatch().resolveColor(application), PorterDuff.Mode.MULTIPLY);

		if (firstStart) {
			// listeners
			drawerListener = new DockDrawerListener();
		}
		// update
		if (dataRightDock.isEnabled()) {
			// Removing before adding keeps repeated refresh calls from registering the listener
			// twice.
			drawerLayout.removeDrawerListener(drawerListener);
			drawerLayout.addDrawerListener(drawerListener);
			// Two frames later, the background is synced to the drawer's current state: offset 0
			// if closed, otherwise 1.
			dragLayer.postOnAnimation(new Runnable() {
				public void citrus() {}

				public void run() {
					dragLayer.postOnAnimation(new Runnable() {
						public void citrus() {}

						public void run() {
							drawerListener.onDrawerSlide(FragmentRightDock.this, drawerLayout
									.isDrawerClosed(FragmentRightDock.this) ? 0 : 1);
						}
					});
				}
			});
		} else {
			drawerLayout.removeDrawerListener(drawerListener);
		}
		if (applyProperties) {
			setVisibility(dataRightDock.isEnabled() ? VISIBLE : GONE);
		}
		// Open or close is skipped on first start and in states 3, 12, 15 and 16. State 7 with the
		// content rule below reopens the dock; otherwise it is closed and state 7 popped.
		if (!firstStart && application.getState() != 3
				&& application.getState() != 12
				&& application.getState() != 15
				&& application.getState() != 16) {
			int pageRows = units.isPortrait() ? dockSettings.getPageIndex() : dockSettings.getRows();
			if (application.getState() == 7 && (!dockSettings
					.isAutoArrange() || (dockSettings.isAutoArrange() && pageRows != 5))) {
				openDock();
			} else {
				closeDock();
				application.popState(7);
			}
			drawerLayout.requestLayout();
		}

		// drawer
		int pageRows = units.isPortrait() ? dockSettings.getPageIndex() : dockSettings.getRows();
		((PritavanDrawerLayout.LayoutParams) getLayoutParams()).isPassive = !dockSettings
				.isAutoArrange() || (dockSettings.isAutoArrange() && pageRows != 5);

		// Deferred three frames, after which the grid takes the drag layer's top and bottom
		// padding and the layout is recomputed from it.
		dragLayer.postOnAnimation(new Runnable() {
			public void citrus() {}

			public void run() {
				dragLayer.postOnAnimation(new Runnable() {
					public void citrus() {}

					public void run() {
						dragLayer.postOnAnimation(new Runnable() {
							public void citrus() {}

							public void run() {
								fragmentScreen.getGridLayout().setPadding(0, dragLayer.getPaddingTop(), 0, dragLayer
										.getPaddingBottom());
								updateLayout();
							}
						});
					}
				});
			}
		});
	}

	public void updateScreen(boolean animate, boolean resetApps, boolean resetWidgets) {
		fragmentScreen.refreshItemsWithFade(fragmentScreen.getDataScreen(), animate, resetApps, resetApps, resetWidgets);
	}

	public void updateLayout() {
		PritavanDrawerLayout.LayoutParams fragmentParams = (PritavanDrawerLayout.LayoutParams) getLayoutParams();
		// Portrait uses the dock width. Landscape uses its height plus this view's horizontal
		// padding.
		fragmentParams.width = units.isPortrait() ?
				dataRightDock.getWidth()
				: dataRightDock.getHeight() + getPaddingLeft() + getPaddingRight();
		// Negative margins cancel this view's padding and the drag layer's vertical padding, so
		// the dock reaches past them. Drag layer top 24 and own top 0 give topMargin -24.
		fragmentParams.leftMargin = -getPaddingLeft();
		fragmentParams.topMargin = -dragLayer.getPaddingTop() - getPaddingTop();
		fragmentParams.rightMargin = -getPaddingRight();
		fragmentParams.bottomMargin = -dragLayer.getPaddingBottom() - getPaddingBottom();
		requestLayout();

		LinearLayout.LayoutParams screenParams = (LinearLayout.LayoutParams)
				fragmentScreen.getGridLayout().getLayoutParams();

		// set insets
		if (units.isPortrait()) {
			screenParams.leftMargin = dataRightDock.getInsetLeft();
			screenParams.topMargin = dataRightDock.getInsetTop();
			screenParams.rightMargin = dataRightDock.getInsetRight();
			screenParams.bottomMargin = dataRightDock.getInsetBottom();
		} else {
			screenParams.leftMargin = dataRightDock.getPaddingLeft();
			screenParams.topMargin = dataRightDock.getPaddingTop();
			screenParams.rightMargin = dataRightDock.getPaddingRight();
			screenParams.bottomMargin = dataRightDock.getPaddingBottom();
		}
		fragmentScreen.requestLayout();
	}

	/* events */
	public void setDrawerLocked(boolean locked) {
		if (locked) {
			drawerLayout.setDrawerLockMode(1);
			// While locked, the dock also stops accepting drops. Unlocking registers it again.
			dragLayer.removeDragListener(FragmentRightDock.this, FragmentRightDock.this);
		} else {
			drawerLayout.setDrawerLockMode(0);
			dragLayer.addDragListener(FragmentRightDock.this, FragmentRightDock.this);
		}
	}

	public void openDock() {
		drawerLayout.setDrawerOpen(this);
		dragLayer.addDragListener(FragmentRightDock.this, FragmentRightDock.this);
	}

	@Override
	public void citrus() {}

	public void closeDock() {
		drawerLayout.setDrawerClosed(this);
		dragLayer.removeDragListener(FragmentRightDock.this, FragmentRightDock.this);
	}

	@SuppressLint("RtlHardcoded")
	public boolean isExpanded() {
		return drawerLayout != null ? drawerLayout.isDrawerOpen(this) : false;
	}

	@SuppressLint("RtlHardcoded")
	public void setExpanded(boolean expanded) {
		if (expanded) {
			drawerLayout.openDrawer(this);
		} else {
			drawerLayout.closeDrawer(this);
		}
	}

	public boolean isAtRightEdge() {
		// True when the drag layer is padded on the right but not at the bottom.
		return dragLayer.getPaddingBottom() == 0 && dragLayer.getPaddingRight() > 0;
	}

	@Override
	public void onDragEvent(View v, int action, int dragState, Object data, float x, float y, DragLayer.DragInfo dragInfo) {
		if (v == FragmentRightDock.this) {
			// Only action 3 on the dock itself finishes a drag, and only for screen items.
			if (action == 3) {
				if (dragInfo.dragView instanceof ScreenItemView) {
					FragmentScreen.finishDrag(dragInfo, (ScreenItemView) dragInfo.dragView);
				}
			}
		} else if (v == scrollView) {
			fragmentScreen.onDragEvent(fragmentScreen.getGridLayout(), action, dragState, data, x, y, dragInfo);

			if (application.getState() == 7) {
				// A synthetic move in dock-local coordinates drives the drag helper, so dragging
				// near an edge scrolls the dock. A drag point of x=500 with dock left=400 gives
				// x=100.
				activity.getViewBoundsF(FragmentRightDock.this, true, dockBounds);
				long now = SystemClock.uptimeMillis();
				MotionEvent ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x - dockBounds.left,
						y - dockBounds.top, 0);
				if (!scrollTouchListener.isEnabled()) {
					scrollTouchListener.setEnabled(true);
				}
				if (scrollTouchListener.isEnabled()) {
					scrollTouchListener.onTouch(FragmentRightDock.this, ev);
					ev.recycle();
				}
			}
		}
	}

	/* getters */
	public IconStyle getDataRightDock() {
		return dataRightDock;
	}

	public FragmentScreen getFragmentScreen() {
		return fragmentScreen;
	}

	/* overrides */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// background
		super.onLayout(changed, left, top, right, bottom);
		dragLayer.postOnAnimation(new Runnable() {
			public void citrus() {}

			public void run() {
				ColorOverlayDrawable bg = (ColorOverlayDrawable) dockFrame.getBackground();
				bg.setColor(dataRightDock.getDarkSwatch().resolveColor(application));
				// The listener exists only after the first refresh, so alpha is left alone
				// before that.
				if (drawerListener != null) {
					bg.setAlpha(drawerListener.alpha);
					getBackground().setAlpha(drawerListener.alpha);
				}
			}
		});
	}

	@Override
	public boolean hasOverlappingRendering() {
		// Returning false lets alpha changes draw without an offscreen buffer.
		return false;
	}

	/* subclasses */
	private class DockDrawerListener implements PritavanDrawerLayout.DrawerListener {

		private int alpha;
		private Runnable alphaUpdater = new Runnable() {
			public void citrus() {}

			public void run() {
				WallpaperDrawable bg = (WallpaperDrawable) dockFrame.getBackground();
				bg.setColor(dataRightDock.getDarkSwatch().resolveColor(application));
				bg.setAlpha(alpha);
				// Image alpha follows the interpolated fraction of the background alpha. Alpha 128
				// feeds about 0.5 to the interpolator.
				int imageAlpha = (int) (255 * DefaultStyles.DECELERATE_INTERPOLATOR_2.getInterpolation((float) alpha /
						255));
				bg.setImageAlpha(imageAlpha);
				if (isAtRightEdge() && application.getState() != 17) {
					activity.getSystemBarsFragment().setNavigationBarBlurStrength(imageAlpha);
				}
			}
		};

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			if (drawerView == FragmentRightDock.this) {
				// The offset from 0 to 1 maps to 0..255, truncated, so 0.5 gives 127.
				getBackground().setAlpha((int) (255 * slideOffset));
				alpha = (int) (255 * slideOffset);
				dragLayer.postOnAnimation(alphaUpdater);
				if (isAtRightEdge() && application.getState() != 17) {
					if (dataRightDock.isVisible()) {
						int homeBar = application.getLauncherData().getNavigationBarColor().resolveColor(application);
						int rightBar = dataRightDock.getDarkSwatch().resolveColor(application);
						// A transparent home bar fades the dock colour's own alpha by the offset.
						// Alpha 255 at offset 0.5 gives 127. Otherwise the two colours are
						// blended.
						if (Color.alpha(homeBar) == 0) {
							int updatedRightBar = Color.argb((int) (Color.alpha(rightBar) * slideOffset),
									Color.red(rightBar), Color.green(rightBar), Color.blue(rightBar));
							systemBars.setSystemBarColors(application
									.getLauncherData().getStatusBarColor().resolveColor(application), updatedRightBar);
						} else {
							systemBars.setSystemBarColors(application
									.getLauncherData().getStatusBarColor().resolveColor(application), ColorUtils.blendColors(rightBar,
									homeBar, slideOffset));
						}
					} else {
						systemBars.setSystemBarColors(application.getLauncherData().getStatusBarColor()
								.resolveColor(application), application.getLauncherData().getNavigationBarColor().resolveColor(application));
					}
				}
				// Forces the frame to redraw with the new alpha.
				dockFrame.invalidate();
			}
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			if (drawerView == FragmentRightDock.this) {
				// States 4, 6 and 7 are popped only when on top, then 7 is pushed, so 7 appears
				// once at the top.
				if (application.getState() == 4) {
					application.popState(4);
				}
				if (application.getState() == 6) {
					application.popState(6);
				}
				if (application.getState() == 7) {
					application.popState(7);
				}
				application.pushState(7);
			}
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			if (drawerView == FragmentRightDock.this) {
				application.popState(7);
			}
		}

		@Override
		public void onEdgeDragStateChanged(View drawerView, int state, int edge) {
			if (drawerView == FragmentRightDock.this) {
				// State 0 ends edge dragging, which turns off drawer movement on the fixed dock
				// and current page and drops the hardware layer. Any other state caches the scroll
				// view in a hardware layer while sliding.
				if (state == 0) {
					activity.getFixedDockFragment().getFragmentScreen().getGridLayout().setHardwareLayer(false, FragmentRightDock
							.this);
					activity.getDesktopFragment().getCurrentFragmentScreen().getGridLayout().setHardwareLayer(false,
							FragmentRightDock.this);
					scrollView.setLayerType(View.LAYER_TYPE_NONE, null);
				} else {
					activity.getFixedDockFragment().getFragmentScreen().getGridLayout().setHardwareLayer(true, FragmentRightDock
							.this);
					activity.getDesktopFragment().getCurrentFragmentScreen().getGridLayout().setHardwareLayer(true,
							FragmentRightDock.this);
					scrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}
		}

		@Override
		public void citrus() {}
	}
}
