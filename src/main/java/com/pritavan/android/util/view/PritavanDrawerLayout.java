/*
 * A ViewGroup that hosts sliding drawers on any of the four edges beside content children, driven
 * by one ViewDragHelper and one EdgeDragCallback per edge. Each child's LayoutParams carries its
 * gravity, its flags and a slideOffset from 0 to 1. Drags, nested scrolls, flings and the open and
 * close calls all change a drawer's position and that offset, and onLayout rebuilds positions from
 * the offset. Touches reach the helpers through onInterceptTouchEvent, which picks an active
 * helper, and onTouchEvent, which feeds it, while computeScroll keeps settle animations running
 * frame by frame. The dispatch methods report state changes to DrawerListener instances and switch
 * which children accessibility services can see.
 */
package com.pritavan.android.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewGroupCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;

import com.pritavan.android.util.array.ArrayUtils;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.view.folder.FragmentFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Children with NO_GRAVITY are plain content, children with an edge gravity are drawers, and
 * children whose LayoutParams has isContent set are placed by gravity like a frame. Implementing
 * NestedScrollingParent lets scrolls inside a drawer move the drawer itself.
 */
public class PritavanDrawerLayout extends ViewGroup implements NestedScrollingParent {

	/**
	 * API level 19 or above; older builds get the manual node building in
	 * DrawerAccessibilityDelegate, and addView gives every child childDelegate.
	 */
	private static final boolean KITKAT_OR_NEWER = Build.VERSION.SDK_INT >= 19;

	/**
	 * Single-entry attribute array, so index 0 of the TypedArray read in LayoutParams is
	 * layout_gravity.
	 */
	private static final int[] LAYOUT_GRAVITY_ATTRS = new int[] {
		android.R.attr.layout_gravity 
	};

	/**
	 * Shared, stateless inset strategy; the implementation assigned here reports a zero top inset
	 * and no background, and ignores every apply and bind call.
	 */
	static final StatusBarInset STATUS_BAR_INSET = new StatusBarInsetImpl();

	/**
	 * Receives drawer events; every dispatch loop skips null entries in the listeners array.
	 */
	public interface DrawerListener {

		/**
		 * Sent once per transition, since dispatchOnDrawerClosed checks and clears isOpen first.
		 */
		void onDrawerClosed(View view);
		/**
		 * slideOffset is the new LayoutParams value, sent only when it differs from the stored
		 * one.
		 */
		void onDrawerSlide(View view, float slideOffset);
		/**
		 * Sent once per transition, since dispatchOnDrawerOpened checks and sets isOpen first.
		 */
		void onDrawerOpened(View view);

		/**
		 * Called when a drawer's drag state changes.
		 * @param view The drawer view
		 * @param navigationMode The new drag state
		 * @param oldNavigationMode The previous drag state
		 */
		void onEdgeDragStateChanged(View view, int navigationMode, int oldNavigationMode);

		default void citrus() {}
	}

	/**
	 * Strategy for fitting drawers under system window insets; lastInsets is passed through as a
	 * plain Object so an implementation chooses the insets type it reads.
	 */
	static interface StatusBarInset {
		int getInsetTop(Object lastInsets);

		void applyInsets(View drawer, Object lastInsets,
						 int drawerGravity);

		void applyInsetsToParams(MarginLayoutParams lp,
								 Object lastInsets, int drawerGravity);

		void bindDrawer(View drawer);

		Drawable getStatusBarBackground(Context context);

		default void citrus() {}
	}

	/**
	 * Inset strategy with no effect: zero top inset, no drawable, and apply and bind calls that
	 * change nothing.
	 */
	static class StatusBarInsetImpl implements StatusBarInset {

		@Override
		public int getInsetTop(Object lastInsets) {
			return 0;
		}

		@Override
		public void applyInsets(View drawer, Object lastInsets,
								int drawerGravity) {
			// Do nothing
		}

		@Override
		public void applyInsetsToParams(MarginLayoutParams lp,
										Object lastInsets, int drawerGravity) {
			// Do nothing
		}

		@Override
		public void bindDrawer(View drawer) {
			// Do nothing
		}

		@Override
		public Drawable getStatusBarBackground(Context context) {
			return null;
		}

		@Override
		public void citrus() {
		}
	}

	/**
	 * One drag helper per edge; each is created with the callback for the same edge and edge
	 * tracking for that edge only.
	 */
	private final ViewDragHelper leftDragHelper;
	private final ViewDragHelper topDragHelper;
	/**
	 * Helper chosen in onInterceptTouchEvent for the current gesture; onTouchEvent forwards events
	 * to it, and null means no helper claimed the gesture.
	 */
	private ViewDragHelper activeDragHelper;

	/**
	 * Largest slideOffset among all children, refreshed on each computeScroll.
	 */
	private float maxDrawerOffset;
	/**
	 * True until onLayout finishes and set again on attach and detach; while true, openDrawer and
	 * closeDrawer only set offsets instead of animating.
	 */
	private boolean firstLayout = true;
	/**
	 * Set only while onLayout runs, so requestLayout drops requests raised during it.
	 */
	private boolean inLayout;
	/**
	 * Starts as an empty array rather than null so dispatch loops need no check on the array
	 * itself; add and remove replace it with the array ArrayUtils returns.
	 */
	private DrawerListener[] listeners = new DrawerListener[0];
	/**
	 * When false, dispatchTouchEvent drops every event and onTouchEvent consumes events without
	 * acting.
	 */
	private boolean interactionEnabled = true;
	/**
	 * When false, onInterceptTouchEvent feeds events straight to the chosen helper but never
	 * intercepts, so children keep receiving the gesture.
	 */
	private boolean interceptEnabled = true;
	/**
	 * Scratch list used only inside addFocusables and cleared before it returns.
	 */
	private final ArrayList<View> nonDrawerViews;

	private boolean disallowIntercept;
	/**
	 * Reset on down, up and cancel; onInterceptTouchEvent ORs it into its result.
	 */
	private boolean interceptedOnTouch;

	/**
	 * Edge callbacks, one per edge; each gets a back reference to its own helper in the
	 * constructor.
	 */
	private final EdgeDragCallback leftCallback;
	private final EdgeDragCallback topCallback;
	private final EdgeDragCallback rightCallback;
	private final EdgeDragCallback bottomCallback;

	private final ViewDragHelper rightDragHelper;
	private final ViewDragHelper bottomDragHelper;

	/**
	 * Lets the helpers consider only children that allow dragging and are not isContent children;
	 * the touch handlers use the same filter for their hit tests.
	 */
	private ViewDragHelper.DragFilter dragFilter = new ViewDragHelper.DragFilter() {
		@Override
		public boolean isDragEnabled(View child) {
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			return !lp.isContent && lp.canDrag;
		}

		@Override
		public void citrus() {
		}
	};

	private int edgeSize;
	/**
	 * Per-edge lock modes by absolute gravity. Capture is allowed only at 0;
	 * setDrawerLockModeForEdge closes the edge's drawer for 1 and opens it for 2, and onTouchEvent
	 * keeps a drawer with mode 2 open on a tap over content.
	 */
	private int lockModeLeft;
	private int lockModeTop;
	private int lockModeRight;
	private int lockModeBottom;
	/**
	 * Scaled minimum fling speed from ViewConfiguration; onNestedFling acts only on velocities
	 * beyond it in either direction.
	 */
	private int minFlingVelocity;

	private Paint scrimPaint = new Paint();

	/**
	 * Delegate that addView attaches to each child on builds below API 19.
	 */
	private final DrawerChildDelegate childDelegate = new DrawerChildDelegate();

	/**
	 * Titles per edge; one is added to a window-state accessibility event when a drawer on that
	 * edge is visible.
	 */
	private CharSequence titleLeft;
	private CharSequence titleTop;
	private CharSequence titleRight;
	private CharSequence titleBottom;

	/**
	 * Window-insets object handed to STATUS_BAR_INSET in onMeasure and onDraw; measuring applies
	 * insets only when it is non-null and this view fits system windows.
	 */
	private Object lastInsets;

	private boolean drawStatusBarBackground;

	private Drawable statusBarBackground;

	/**
	 * Elevation in pixels that setDrawerElevation applies to drawer children.
	 */
	private float drawerElevation;
	/**
	 * Child found under the ACTION_DOWN point; later events of the same gesture are attributed to
	 * it even when the finger moves over another child.
	 */
	private View touchTarget;
	/**
	 * Drawer containing the current nested-scroll child, read by peekRunnable when it runs.
	 */
	View nestedTarget;
	/**
	 * Down position, used on ACTION_UP in onTouchEvent to tell a tap from a drag.
	 */
	private float lastMotionX;
	private float lastMotionY;

	/**
	 * Set when onNestedFling has opened or closed a drawer, so the settle posted by
	 * onStopNestedScroll is skipped; cleared when a nested scroll starts.
	 */
	private boolean nestedFlingClosing;

	/**
	 * Last drag state reported to listeners for each edge; dispatchDrawerStateChanged notifies
	 * only when the helper's state differs from it, and isDrawerClosed requires it to be 0.
	 */
	private int lastStateLeft;
	private int lastStateTop;
	private int lastStateRight;
	private int lastStateBottom;

	public PritavanDrawerLayout(Context context) {
		this(context, null);
	}

	public PritavanDrawerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds the four edge helpers and their callbacks, then sets up focus, accessibility, event
	 * splitting and insets.
	 */
	public PritavanDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
		this.minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();

		// Children get focus first; this view takes it only when none of them does.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		final float density = getResources().getDisplayMetrics().density;
		this.edgeSize = (int) (0.0f * density + 0.5f);
		// Minimum release velocity for every helper in pixels: 400 times the density, for example
		// 800 at a density of 2.
		final float minVel = 400.0f * density;

		this.leftCallback = new EdgeDragCallback(Gravity.LEFT);
		this.topCallback = new EdgeDragCallback(Gravity.TOP);
		this.rightCallback = new EdgeDragCallback(Gravity.RIGHT);
		this.bottomCallback = new EdgeDragCallback(Gravity.BOTTOM);

		// Each helper needs its callback at creation and each callback needs its helper, so the
		// helper is created first and then handed to its callback.
		this.leftDragHelper = ViewDragHelper.create(this, 1f, leftCallback);
		// Edge flags 1, 4, 2 and 8 are the values onEdgeDragStarted maps to left, top, right and
		// bottom.
		this.leftDragHelper.setEdgeTrackingEnabled(1);
		this.leftDragHelper.setMinVelocity(minVel);
		this.leftCallback.setDragHelper(leftDragHelper);

		this.topDragHelper = ViewDragHelper.create(this, 1f, topCallback);
		this.topDragHelper.setEdgeTrackingEnabled(4);
		this.topDragHelper.setMinVelocity(minVel);
		this.topCallback.setDragHelper(topDragHelper);

		this.rightDragHelper = ViewDragHelper.create(this, 1f, rightCallback);
		this.rightDragHelper.setEdgeTrackingEnabled(2);
		this.rightDragHelper.setMinVelocity(minVel);
		this.rightCallback.setDragHelper(rightDragHelper);

		this.bottomDragHelper = ViewDragHelper.create(this, 1f, bottomCallback);
		this.bottomDragHelper.setEdgeTrackingEnabled(8);
		this.bottomDragHelper.setMinVelocity(minVel);
		this.bottomCallback.setDragHelper(bottomDragHelper);

		setFocusableInTouchMode(true);
		ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
		ViewCompat.setAccessibilityDelegate(this, new DrawerAccessibilityDelegate());

		// With splitting off, a multi-pointer gesture goes to one child instead of being divided
		// among the children under each pointer.
		ViewGroupCompat.setMotionEventSplittingEnabled(this, false);
		// Only a layout that fits system windows is bound to the inset strategy and given its
		// status bar background.
		if (ViewCompat.getFitsSystemWindows(this)) {
			STATUS_BAR_INSET.bindDrawer(this);
			this.statusBarBackground = STATUS_BAR_INSET.getStatusBarBackground(context);
		}

		// Default drawer elevation of 10 density units, for example 30 px at a density of 3.
		this.drawerElevation = density * 10.0f;
		this.nonDrawerViews = new ArrayList<>();
	}

	/**
	 * Child delegate for builds below API 19: a child hidden from accessibility reports no parent,
	 * which detaches its node from this layout's tree.
	 */
	final class DrawerChildDelegate extends AccessibilityDelegateCompat {

		@Override
		public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
			super.onInitializeAccessibilityNodeInfo(host, info);
			if (!isVisibleForAccessibility(host)) {
				info.setParent((View) null);
			}
		}

		public void citrus() {
		}
	}

	/**
	 * Drag callback for one edge; it decides capture, clamping and release for its own helper,
	 * which it reaches through the reference set after construction.
	 */
	private class EdgeDragCallback extends ViewDragHelper.DragCallback {
		private ViewDragHelper helper;
		private final int edgeGravity;

		/**
		 * Posted 160 ms after an edge touch and removed again by cancelPeek.
		 */
		private final Runnable closeRunnable = new Runnable() {
			@Override
			public void run() {
				// Nothing to do.
			}

			public void citrus() {
			}
		};

		public EdgeDragCallback(int gravity) {
			this.edgeGravity = gravity;
		}

		/**
		 * Must run before the helper sends callbacks, since onViewDragStateChanged, onViewReleased
		 * and onEdgeDragStarted all use this reference.
		 */
		public void setDragHelper(ViewDragHelper helper) {
			this.helper = helper;
		}

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only an unlocked drawer on this callback's own edge can be captured; a top drawer
			// hit through the left helper is refused.
			return isDrawerView(child) && hasGravity(child, edgeGravity) && getDrawerLockMode(child) == 0;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			// A vertical-edge callback keeps the current left, so a top or bottom drawer is not
			// moved sideways by the drag.
			if (edgeGravity == Gravity.TOP || edgeGravity == Gravity.BOTTOM) {
				// Needn't move
				return child.getLeft();
			}

			final int newLeft;

			final int padding1 = getPaddingLeft();
			final int padding2 = getPaddingRight();

			// Left drawer example: parent padding 0, drawer width 300, minimum width 40 and no
			// margins give max(-260, min(left, 0)), so left stays in [-260, 0], where -260 leaves
			// the 40 px minimum strip on screen.
			if (hasGravity(child, Gravity.LEFT)) {
				newLeft = Math.max(padding1 - child.getWidth() + (child.getMinimumWidth() - lp.rightMargin), Math.min(left, padding1 + lp.leftMargin));
			} else {
				// Right drawer example: parent width 1000, drawer width 300, minimum width 40, no
				// padding or margins give left in [700, 960]; 960 leaves the 40 px strip showing
				// and 700 is fully open.
				final int width = getWidth();

				newLeft = Math.max(width - padding2 - (child.getWidth() + lp.rightMargin), Math.min(left, width - padding2 - (child.getMinimumWidth() - lp.leftMargin)));
			}

			return newLeft;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			// A horizontal-edge callback keeps the current top; the top and bottom bounds mirror
			// the left and right cases with heights, for example height 400 and minimum 50 keep a
			// top drawer's top within [-350, 0].
			if (edgeGravity == Gravity.LEFT || edgeGravity == Gravity.RIGHT) {
				// Needn't move
				return child.getTop();
			}

			final int newTop;
			final int padding1 = getPaddingTop();
			final int padding2 = getPaddingBottom();

			if (hasGravity(child, Gravity.TOP)) {
				newTop = Math.max(padding1 - child.getHeight() + (child.getMinimumHeight() - lp.bottomMargin), Math.min(top, padding1 + lp.topMargin));
			} else {
				final int height = getHeight();
				newTop = Math.max(height - padding2 - (child.getHeight() + lp.bottomMargin), Math.min(top, height - padding2 - (child.getMinimumHeight() - lp.topMargin)));
			}

			return newTop;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			// A drawer's range is its travel, for example 300 wide with minimum 40 and no padding
			// or margins gives 260; a non-drawer reports the opposite padding plus margin, and top
			// and bottom callbacks report 0.
			if (edgeGravity == Gravity.LEFT) {
				if (isDrawerView(child)) {
					return child.getWidth() - child.getMinimumWidth() - getPaddingLeft() - lp.leftMargin;
				} else {
					return getPaddingRight() + lp.rightMargin;
				}
			} else if (edgeGravity == Gravity.RIGHT) {
				if (isDrawerView(child)) {
					return child.getWidth() - child.getMinimumWidth() - getPaddingRight() - lp.rightMargin;
				} else {
					return getPaddingLeft() + lp.leftMargin;
				}
			} else {
				return 0;
			}
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			// Mirrors getViewHorizontalDragRange on the vertical axis; left and right callbacks
			// report 0.
			if (edgeGravity == Gravity.TOP) {
				if (isDrawerView(child)) {
					return child.getHeight() - child.getMinimumHeight() - getPaddingTop() - lp.topMargin;
				} else {
					return getPaddingBottom() + lp.bottomMargin;
				}
			} else if (edgeGravity == Gravity.BOTTOM) {
				if (isDrawerView(child)) {
					return child.getHeight() - child.getMinimumHeight() - getPaddingBottom() - lp.bottomMargin;
				} else {
					return getPaddingTop() + lp.topMargin;
				}
			} else {
				return 0;
			}
		}

		@Override
		public void onViewDragStateChanged(int state) {
			// Forwards each helper state change with the view the helper holds;
			// dispatchDrawerStateChanged decides whether listeners hear about it.
			dispatchDrawerStateChanged(edgeGravity, state, helper.getCapturedView());
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			final LayoutParams lp = (LayoutParams) changedView.getLayoutParams();
			final int childWidth = changedView.getWidth();
			final int childMinWidth = changedView.getMinimumWidth();
			final int childHeight = changedView.getHeight();
			final int childMinHeight = changedView.getMinimumHeight();

			final float offset;
			// Converts the new position into an offset over the drawer's travel. Left example with
			// width 300, minimum 40, no padding or margins: totalWidth is 260 and offset is (left
			// + 260) / 260, so left -260 gives 0, -130 gives 0.5 and 0 gives 1.
			if (hasGravity(changedView, Gravity.LEFT)) {
				final int totalWidth = childWidth + lp.leftMargin + lp.rightMargin - childMinWidth;
				offset = (float) (left - lp.leftMargin - (getPaddingLeft() - totalWidth)) / totalWidth;
			} else if (hasGravity(changedView, Gravity.TOP)) {
				final int totalHeight = childHeight + lp.topMargin + lp.bottomMargin - childMinHeight;
				offset = (float) (top - lp.topMargin - (getPaddingTop() - totalHeight)) / totalHeight;
			} else if (hasGravity(changedView, Gravity.RIGHT)) {
				final int totalWidth = childWidth + lp.leftMargin + lp.rightMargin - childMinWidth;
				offset = (float) (getWidth() - getPaddingRight() + totalWidth - (lp.rightMargin + childWidth + left)) / totalWidth;
			} else {
				final int totalHeight = childHeight + lp.topMargin + lp.bottomMargin - childMinHeight;
				offset = (float) (getHeight() - getPaddingBottom() + totalHeight - (lp.bottomMargin + childHeight + top)) / totalHeight;
			}

			// Storing the offset keeps layout in step with the drag, since onLayout rebuilds
			// drawer positions from slideOffset.
			setDrawerOffset(changedView, offset);
			invalidate();
		}

		/**
		 * Capturing a drawer ends its peek and starts closing every other drawer, so only the
		 * dragged one stays out.
		 */
		@Override
		public void onViewCaptured(View capturedChild, int activePointer) {
			((LayoutParams) capturedChild.getLayoutParams()).isPeeking = false;
			closeOtherDrawers(capturedChild);
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Offset is how open the drawer is, therefore left/right values
			// are reversed from one another.
			final LayoutParams lp = (LayoutParams) releasedChild.getLayoutParams();
			final float offset = getDrawerOffset(releasedChild);
			final int childWidth = releasedChild.getWidth();
			final int childMinWidth = releasedChild.getMinimumWidth();
			final int childHeight = releasedChild.getHeight();
			final int childMinHeight = releasedChild.getMinimumHeight();

			int left;
			int top;
			if (hasGravity(releasedChild, Gravity.LEFT)) {
				// A left drawer opens when released moving right, or at rest past half open; any
				// leftward velocity closes it even past half. The closed left is -width + minWidth
				// - rightMargin, for example -260 for width 300 and minimum 40.
				left = xvel > 0 || xvel == 0 && offset > .5f ? lp.leftMargin : -childWidth + childMinWidth - lp.rightMargin;

				left += getPaddingLeft();
				this.helper.settleCapturedViewAt(left, releasedChild.getTop());
			} else if (hasGravity(releasedChild, Gravity.TOP)) {
				top = yvel > 0 || yvel == 0 && offset > .5f ? lp.topMargin : -childHeight + childMinHeight - lp.bottomMargin;

				top += getPaddingTop();
				this.helper.settleCapturedViewAt(releasedChild.getLeft(), top);
			} else if (hasGravity(releasedChild, Gravity.RIGHT)) {
				final int width = getWidth();
				// For a right drawer the velocity sign is reversed, so moving left opens it; with
				// parent width 1000, width 300 and minimum 40 it opens at 700 and closes at 960.
				left = xvel < 0 || xvel == 0 && offset > .5f ? width - childWidth - lp.rightMargin : width - childMinWidth + lp.leftMargin;

				left -= getPaddingRight();
				this.helper.settleCapturedViewAt(left, releasedChild.getTop());
			} else {
				final int height = getHeight();
				// A bottom drawer opens on upward velocity, or at rest past half open; its closed
				// top leaves minHeight on screen.
				top = yvel < 0 || yvel == 0 && offset > .5f ? height - childHeight - lp.bottomMargin : height - childMinHeight + lp.topMargin;

				top -= getPaddingBottom();
				this.helper.settleCapturedViewAt(releasedChild.getLeft(), top);
			}

			// The redraw this requests is what calls computeScroll, which carries the settle
			// forward.
			invalidate();
		}

		@Override
		public void onEdgeTouched(int edgeFlags, int pointerId) {
			// Schedules closeRunnable 160 ms ahead; cancelPeek removes it again.
			postDelayed(this.closeRunnable, 160L);
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			View toCapture;
			// Bits are tested in the order left, top, right; flags with none of 1, 4 or 2 fall
			// through to the bottom drawer.
			if ((edgeFlags & 1) == 1) {
				toCapture = findDrawerWithGravity(Gravity.LEFT);
			} else if ((edgeFlags & 4) == 4) {
				toCapture = findDrawerWithGravity(Gravity.TOP);
			} else if ((edgeFlags & 2) == 2) {
				toCapture = findDrawerWithGravity(Gravity.RIGHT);
			} else {
				toCapture = findDrawerWithGravity(Gravity.BOTTOM);
			}

			// The drawer for that edge must exist, be visible, be unlocked and be passive before
			// the helper captures it with the touching pointer.
			if (toCapture == null || toCapture.getVisibility() != View.VISIBLE || getDrawerLockMode(toCapture) != 0 || !((LayoutParams) toCapture.getLayoutParams()).isPassive) {
				return;
			}

			this.helper.captureChildView(toCapture, pointerId);
		}

		@Override
		public boolean onEdgeLock(int edgeFlags) {
			return false;
		}

		/**
		 * Removes the pending closeRunnable; called from closeAllDrawers and on move events.
		 */
		public void cancelPeek() {
			removeCallbacks(this.closeRunnable);
		}

		@Override
		public void citrus() {
		}
	}

	/**
	 * Stores the value and applies it only to the drawer children present now.
	 */
	public void setDrawerElevation(float elevation) {
		this.drawerElevation = elevation;

		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (isDrawerView(child)) {
				ViewCompat.setElevation(child, drawerElevation);
			}
		}
	}

	/**
	 * With isDrawerOpen true only drawerView stays visible to accessibility and every other child
	 * hides with its descendants; with false the non-drawer children become visible and every
	 * drawer hides.
	 */
	private void setChildrenImportantForAccessibility(View drawerView, boolean isDrawerOpen) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (!isDrawerOpen && !isDrawerView(child) || isDrawerOpen && child == drawerView) {
				ViewCompat.setImportantForAccessibility(child, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
			} else {
				ViewCompat.setImportantForAccessibility(child, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
			}
		}
	}

	/**
	 * Bits are checked in the order left, top, right, bottom, so a combined value such as TOP|LEFT
	 * reports LEFT; a value matching none is shown in hex.
	 */
	static String gravityToString(int gravity) {
		if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
			return "LEFT";
		}
		if ((gravity & Gravity.TOP) == Gravity.TOP) {
			return "TOP";
		}
		if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
			return "RIGHT";
		}
		if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
			return "BOTTOM";
		}
		return Integer.toHexString(gravity);
	}

	/**
	 * Maps an absolute edge to its helper; any other gravity, including combinations, gives null.
	 */
	private ViewDragHelper getEdgeDragHelper(int edgeGravity) {
		final ViewDragHelper ret;
		switch (edgeGravity) {
			case Gravity.LEFT:
				ret = this.leftDragHelper;
				break;
			case Gravity.TOP:
				ret = this.topDragHelper;
				break;
			case Gravity.RIGHT:
				ret = this.rightDragHelper;
				break;
			case Gravity.BOTTOM:
				ret = this.bottomDragHelper;
				break;
			default:
				ret = null;
				break;
		}
		return ret;
	}

	/**
	 * Largest minimum size among visible children whose raw gravity equals the resolved edge:
	 * minimum width for left and right, minimum height otherwise, and 0 with no such child.
	 * onMeasure and onLayout use it to keep plain content clear of the drawers' always-visible
	 * strips.
	 */
	private int getMinDrawerSize(int direction) {
		int minDrawerSize = 0;
		int drawerGravity = GravityCompat.getAbsoluteGravity(direction, ViewCompat.getLayoutDirection(this));

		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}

			LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
			if (layoutParams.gravity != drawerGravity) {
				continue;
			}

			int drawerMinSize;
			if (drawerGravity == Gravity.LEFT || drawerGravity == Gravity.RIGHT)
				drawerMinSize = child.getMinimumWidth();
			else
				drawerMinSize = child.getMinimumHeight();
			minDrawerSize = Math.max(minDrawerSize, drawerMinSize);
		}
		return minDrawerSize;
	}

	/**
	 * True if any child is marked peeking; onInterceptTouchEvent intercepts while this holds.
	 */
	private boolean hasPeekingDrawer() {
		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
			if (lp.isPeeking) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves start and end to left and right under the current layout direction before picking a
	 * title; any other value gives null.
	 */
	public CharSequence getDrawerTitle(int edgeGravity) {
		final int absGravity = GravityCompat.getAbsoluteGravity(edgeGravity, ViewCompat.getLayoutDirection(this));
		switch (absGravity) {
			case Gravity.LEFT:
				return this.titleLeft;
			case Gravity.TOP:
				return this.titleTop;
			case Gravity.RIGHT:
				return this.titleRight;
			case Gravity.BOTTOM:
				return this.titleBottom;
			default:
				return null;
		}
	}

	/**
	 * First drawer in child order with slideOffset above 0; chooses the title announced on
	 * window-state events.
	 */
	private View findVisibleDrawer() {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (isDrawerView(child) && isDrawerVisible(child)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Opaque means a non-null background reporting PixelFormat.OPAQUE; drawChild clips content
	 * only behind such drawers, since a translucent one must let content show through.
	 */
	private static boolean hasOpaqueBackground(View v) {
		final Drawable bg = v.getBackground();
		return bg != null && bg.getOpacity() == PixelFormat.OPAQUE;
	}

	/**
	 * Picks the helper by gravity; anything not left, top or right falls back to the bottom
	 * helper.
	 */
	private ViewDragHelper getDragHelperForView(View child) {
		return hasGravity(child, Gravity.LEFT) ? leftDragHelper : (hasGravity(child, Gravity.TOP) ? topDragHelper : (hasGravity(child, Gravity.RIGHT) ? rightDragHelper : bottomDragHelper));
	}

	/**
	 * Same fallback as getDragHelperForView, applied to the callbacks.
	 */
	private EdgeDragCallback getDragCallbackForView(View child) {
		return hasGravity(child, Gravity.LEFT) ? leftCallback : (hasGravity(child, Gravity.TOP) ? topCallback : (hasGravity(child, Gravity.RIGHT) ? rightCallback : bottomCallback));
	}

	/**
	 * Walks up from v to the drawer that contains it, returning v itself if it is one; reaching
	 * this layout or a parent that is not a View ends the walk with null.
	 */
	private View findDrawerView(View v) {
		do {
			if (isDrawerView(v)) {
				return v;
			}
			final ViewParent parent = v.getParent();
			if (parent != null && parent instanceof View && parent != this) {
				v = (View) parent;
			} else {
				return null;
			}
		} while (v != null);

		return null;
	}

	/**
	 * Starts closing each drawer except expect; the isDrawerView check keeps non-drawers away from
	 * closeDrawer, which throws for them.
	 */
	private void closeOtherDrawers(View expect) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View child = getChildAt(i);
			if (child != expect && isDrawerView(child)) {
				closeDrawer(child);
			}
		}
	}

	/**
	 * Hidden means importance NO or NO_HIDE_DESCENDANTS; AUTO and YES both count as visible.
	 */
	private static boolean isVisibleForAccessibility(View v) {
		return ViewCompat.getImportantForAccessibility(v) != ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
				&& ViewCompat.getImportantForAccessibility(v) != ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO;
	}

	/**
	 * Returns the lock mode of the drawer's resolved edge; a drawer whose gravity is not exactly
	 * one edge reports 0.
	 */
	public int getDrawerLockMode(View drawerView) {
		final int absGravity = getDrawerAbsoluteGravity(drawerView);
		if (absGravity == Gravity.LEFT) {
			return lockModeLeft;
		} else if (absGravity == Gravity.TOP) {
			return lockModeTop;
		} else if (absGravity == Gravity.RIGHT) {
			return lockModeRight;
		} else if (absGravity == Gravity.BOTTOM) {
			return lockModeBottom;
		}
		return 0;
	}

	/**
	 * First child in index order whose isOpen flag is set, or null; the flag is set by
	 * dispatchOnDrawerOpened, by openDrawer before the first layout and by setDrawerOpen.
	 */
	View findOpenedDrawer() {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			final LayoutParams childLp = (LayoutParams) child.getLayoutParams();
			if (childLp.isOpen) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Applies a nested-scroll move as a helper drag would: each axis that moved is clamped through
	 * the callback, the view is offset by the clamped amount, and the actual deltas go to
	 * onViewPositionChanged, which updates slideOffset. Example: a left drawer at -100 asked to go
	 * to -300 is clamped to -260 and moves by -160.
	 */
	public void dispatchViewPositionChanged(int left, int top, int dx, int dy, View changedView, ViewDragHelper.DragCallback dragCallback) {
		final int oldLeft = changedView.getLeft();
		final int oldTop = changedView.getTop();
		if (dx != 0) {
			left = dragCallback.clampViewPositionHorizontal(changedView, left, dx);

			changedView.offsetLeftAndRight(left - oldLeft);
		}
		if (dy != 0) {
			top = dragCallback.clampViewPositionVertical(changedView, top, dy);

			changedView.offsetTopAndBottom(top - oldTop);
		}

		if (dx != 0 || dy != 0) {
			dragCallback.onViewPositionChanged(changedView, left, top, left - oldLeft, top - oldTop);
		}
	}

	/**
	 * Decides whether listeners hear of a change from the edge helper's current drag state rather
	 * than the state argument, and records that state as the edge's last state.
	 */
	void dispatchDrawerStateChanged(int edgeGravity, int state, View toCapture) {
		int oldNavigationMode;
		int newNavigationMode;
		boolean notify = false;
		switch (getDrawerAbsoluteGravity(toCapture)) {
			case Gravity.LEFT: {
				oldNavigationMode = this.lastStateLeft;
				newNavigationMode = this.leftDragHelper.getDragState();
				notify = newNavigationMode != oldNavigationMode;
				if (notify)
					this.lastStateLeft = newNavigationMode;
				break;
			}
			case Gravity.RIGHT: {
				oldNavigationMode = this.lastStateRight;
				newNavigationMode = this.rightDragHelper.getDragState();
				notify = newNavigationMode != oldNavigationMode;
				if (notify)
					this.lastStateRight = newNavigationMode;
				break;
			}
			case Gravity.TOP: {
				oldNavigationMode = this.lastStateTop;
				newNavigationMode = this.topDragHelper.getDragState();
				notify = newNavigationMode != oldNavigationMode;
				if (notify)
					this.lastStateTop = newNavigationMode;
				break;
			}
			case Gravity.BOTTOM: {
				oldNavigationMode = this.lastStateBottom;
				newNavigationMode = this.bottomDragHelper.getDragState();
				notify = newNavigationMode != oldNavigationMode;
				if (notify)
					this.lastStateBottom = newNavigationMode;
				break;
			}
			default: {
				// A drawer without a single edge gravity never notifies listeners.
				oldNavigationMode = -1;
				newNavigationMode = -1;
				break;
			}
		}

		// When the reported state is 0, an offset of exactly 0 fires closed and exactly 1 fires
		// opened; both methods ignore repeats through isOpen.
		if (toCapture != null && state == 0) {
			final LayoutParams lp = (LayoutParams) toCapture.getLayoutParams();
			if (lp.slideOffset == 0) {
				dispatchOnDrawerClosed(toCapture);
			} else if (lp.slideOffset == 1) {
				dispatchOnDrawerOpened(toCapture);
			}
		}

		if (notify) {
			for (DrawerListener listener : this.listeners) {
				if (listener == null)
					continue;
				// Listeners receive the new state first and the previous one second.
				listener.onEdgeDragStateChanged(toCapture, newNavigationMode, oldNavigationMode);
			}
		}
	}

	void dispatchOnDrawerSlide(View drawerView, float slideOffset) {
		for (DrawerListener listener : this.listeners) {
			if (listener == null)
				continue;
			listener.onDrawerSlide(drawerView, slideOffset);
		}
	}

	/**
	 * Appends at the end of the array, so listeners are called in the order they were added.
	 */
	public void addDrawerListener(DrawerListener listener) {
		this.listeners = ArrayUtils.insert(DrawerListener.class, this.listeners, listener, this.listeners.length);
	}

	/**
	 * Slides drawers to their closed positions, or only the peeking ones when peekOnly is set.
	 * Each target leaves the minimum size on screen, for example -260 for a left drawer 300 wide
	 * with minimum 40. Afterwards all four pending peek runnables are removed.
	 */
	void closeAllDrawers(boolean peekOnly) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			if (!isDrawerView(child) || peekOnly && !lp.isPeeking) {
				continue;
			}

			if (hasGravity(child, Gravity.LEFT)) {
				this.leftDragHelper.smoothSlideViewTo(child, getPaddingLeft() - child.getWidth() + (child.getMinimumWidth() - lp.rightMargin), child.getTop());
			} else if (hasGravity(child, Gravity.TOP)) {
				this.topDragHelper.smoothSlideViewTo(child, child.getLeft(), getPaddingTop() - child.getHeight() + (child.getMinimumHeight() - lp.bottomMargin));
			} else if (hasGravity(child, Gravity.RIGHT)) {
				this.rightDragHelper.smoothSlideViewTo(child, getWidth() - getPaddingRight() - (child.getMinimumWidth() - lp.leftMargin), child.getTop());
			} else {
				this.bottomDragHelper.smoothSlideViewTo(child, child.getLeft(), getHeight() - getPaddingBottom() - (child.getMinimumHeight() - lp.topMargin));
			}
			invalidate();

			// The peek flag is cleared as soon as the close starts, not when it settles.
			lp.isPeeking = false;
		}

		this.leftCallback.cancelPeek();
		this.topCallback.cancelPeek();
		this.rightCallback.cancelPeek();
		this.bottomCallback.cancelPeek();
	}

	/**
	 * True when the resolved gravity contains every bit of gravity; LEFT is 3 and RIGHT is 5, so a
	 * right drawer fails a LEFT test because 5 & 3 is 1.
	 */
	boolean hasGravity(View drawerView, int gravity) {
		final int absGravity = getDrawerAbsoluteGravity(drawerView);
		return (absGravity & gravity) == gravity;
	}

	@Override
	public void addFocusables(ArrayList<View> outFocusables, int direction, int focusableMode) {
		// Only the focusables of open drawers are added; if no drawer is open,
		// those of the visible non-drawer views are added.

		if (getDescendantFocusability() == FOCUS_BLOCK_DESCENDANTS) {
			// With blocked descendants nothing is added.
			return;
		}

		final int childCount = getChildCount();
		boolean found = false;
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);

			if (isDrawerView(child)) {
				if (isDrawerOpen(child)) {
					found = true;
					child.addFocusables(outFocusables, direction, focusableMode);
				}
			} else {
				// Non-drawers are collected for the fallback instead of being added now, since
				// they count only when no drawer is open.
				this.nonDrawerViews.add(child);
			}
		}

		if (!found) {
			final int nonDrawerViewsCount = this.nonDrawerViews.size();

			for (int i = 0; i < nonDrawerViewsCount; ++i) {
				final View child = this.nonDrawerViews.get(i);
				if (child.getVisibility() == View.VISIBLE) {
					child.addFocusables(outFocusables, direction, focusableMode);
				}
			}
		}

		// Cleared so the shared scratch list is empty on the next call.
		this.nonDrawerViews.clear();
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);

		// A new child starts hidden from accessibility if it is a drawer or a drawer is already
		// open; otherwise it is visible.
		if (findOpenedDrawer() != null || isDrawerView(child)) {
			ViewCompat.setImportantForAccessibility(child, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
		} else {
			ViewCompat.setImportantForAccessibility(child, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}

		// Below API 19 the child delegate is needed so hidden children drop out of the node tree.
		if (!KITKAT_OR_NEWER) {
			ViewCompat.setAccessibilityDelegate(child, this.childDelegate);
		}
	}

	/**
	 * Spec for drawers: WRAP_CONTENT gives AT_MOST the available space, MATCH_PARENT gives EXACTLY
	 * it, and a fixed size gives EXACTLY that size. With 900 available, wrap gives AT_MOST 900 and
	 * 250 gives EXACTLY 250.
	 */
	int getChildMeasureSpec(int childDimen, int spec) {
		switch (childDimen) {
			case LayoutParams.WRAP_CONTENT:
				return MeasureSpec.makeMeasureSpec(spec, MeasureSpec.AT_MOST);
			case LayoutParams.MATCH_PARENT:
				return MeasureSpec.makeMeasureSpec(spec, MeasureSpec.EXACTLY);
			default:
				return MeasureSpec.makeMeasureSpec(childDimen, MeasureSpec.EXACTLY);
		}
	}

	/**
	 * Searches from the top-most child down and returns the first passive child whose resolved
	 * horizontal and vertical parts both match the requested gravity; a child that is not passive
	 * is never returned.
	 */
	View findDrawerWithGravity(int gravity) {
		final int absHorizontalGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this)) & Gravity.HORIZONTAL_GRAVITY_MASK;
		final int absVerticalGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this)) & Gravity.VERTICAL_GRAVITY_MASK;

		final int childCount = getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			final int childAbsGravity = getDrawerAbsoluteGravity(child);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.isPassive && (childAbsGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == absHorizontalGravity && (childAbsGravity & Gravity.VERTICAL_GRAVITY_MASK) == absVerticalGravity) {
				return child;
			}
		}
		return null;
	}

	public void closeDrawers() {
		closeAllDrawers(false);
	}

	/**
	 * Passes edgeFlags and dragState as the new-state and old-state arguments of
	 * onEdgeDragStateChanged.
	 */
	void dispatchOnEdgeDrag(int edgeFlags, int dragState, View view) {
		for (DrawerListener listener : this.listeners) {
			if (listener == null)
				continue;
			listener.onEdgeDragStateChanged(view, edgeFlags, dragState);
		}
	}

	/**
	 * Acts only on an open-to-closed change: clears isOpen, notifies listeners, makes content
	 * visible to accessibility again, and sends a window-state event from the root view while
	 * focused.
	 */
	void dispatchOnDrawerClosed(View drawerView) {
		final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
		if (lp.isOpen) {
			lp.isOpen = false;
			for (DrawerListener listener : this.listeners) {
				if (listener == null)
					continue;
				listener.onDrawerClosed(drawerView);
			}
			setChildrenImportantForAccessibility(drawerView, false);

			if (hasWindowFocus()) {
				View rootView = getRootView();
				if (rootView != null) {
					rootView.sendAccessibilityEvent(
							AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
				}
			}
		}
	}

	/**
	 * Equal values are skipped, so listeners get onDrawerSlide only when the offset changes.
	 */
	void setDrawerOffset(View drawerView, float slideOffset) {
		final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
		if (slideOffset == lp.slideOffset) {
			return;
		}
		lp.slideOffset = slideOffset;
		dispatchOnDrawerSlide(drawerView, slideOffset);
	}

	public void removeDrawerListener(DrawerListener listener) {
		final int index = ArrayUtils.indexOf(this.listeners, listener);
		if (index >= 0) {
			this.listeners = ArrayUtils.remove(DrawerListener.class, this.listeners, index);
		}
	}

	/**
	 * Acts only on a closed-to-open change: marks the drawer open, notifies listeners, hides every
	 * other child from accessibility, announces a window-state change while focused, and moves
	 * focus into the drawer.
	 */
	void dispatchOnDrawerOpened(View drawerView) {
		final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
		if (!lp.isOpen) {
			lp.isOpen = true;
			for (DrawerListener listener : this.listeners) {
				if (listener == null)
					continue;
				listener.onDrawerOpened(drawerView);
			}
			setChildrenImportantForAccessibility(drawerView, true);

			if (hasWindowFocus()) {
				sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
			}
			drawerView.requestFocus();
		}
	}

	/**
	 * Moves the drawer without animation by the pixel difference between the old and new offsets
	 * along its axis. Example: width 300, minimum 40, offset 0 to 1 gives dx 260, so a left drawer
	 * moves +260 and a right drawer -260. Positions are truncated to ints before subtracting.
	 */
	void moveDrawerToOffset(View drawerView, float slideOffset) {
		final float oldOffset = getDrawerOffset(drawerView);
		final int widthDiff = drawerView.getWidth() - drawerView.getMinimumWidth();
		final int heightDiff = drawerView.getHeight() - drawerView.getMinimumHeight();
		final int oldWidthPos = (int) (widthDiff * oldOffset);
		final int widthPos = (int) (widthDiff * slideOffset);
		final int oldHeightPos = (int) (heightDiff * oldOffset);
		final int heightPos = (int) (heightDiff * slideOffset);
		final int dx = widthPos - oldWidthPos;
		final int dy = heightPos - oldHeightPos;
		final int edgeGravity = getDrawerAbsoluteGravity(drawerView);
		if (edgeGravity == Gravity.LEFT || edgeGravity == Gravity.RIGHT) {
			drawerView.offsetLeftAndRight(hasGravity(drawerView, Gravity.LEFT) ? dx : -dx);
		} else {
			drawerView.offsetTopAndBottom(hasGravity(drawerView, Gravity.TOP) ? dy : -dy);
		}
		setDrawerOffset(drawerView, slideOffset);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams && super.checkLayoutParams(p);
	}

	public void citrus() {
	}

	/**
	 * Runs during drawing: records the largest offset and advances every helper's settle; any
	 * helper still moving schedules another animation frame, and this repeats until all four
	 * return false.
	 */
	@Override
	public void computeScroll() {
		final int childCount = getChildCount();
		float scrimOpacity = 0;
		for (int i = 0; i < childCount; i++) {
			final float onscreen = ((LayoutParams) getChildAt(i).getLayoutParams()).slideOffset;
			scrimOpacity = Math.max(scrimOpacity, onscreen);
		}
		this.maxDrawerOffset = scrimOpacity;

		boolean leftSettled = this.leftDragHelper.continueSettling(true);
		boolean rightSettled = this.rightDragHelper.continueSettling(true);
		boolean topSettled = this.topDragHelper.continueSettling(true);
		boolean bottomSettled = this.bottomDragHelper.continueSettling(true);
		if (leftSettled || rightSettled || topSettled || bottomSettled) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	float getDrawerOffset(View drawerView) {
		return ((LayoutParams) drawerView.getLayoutParams()).slideOffset;
	}

	/**
	 * Each visible child is drawn inside its own save and restore, so one child's clips never
	 * carry over to the next.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas){
		final long drawingTime = getDrawingTime();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE) {
				canvas.save();
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (getClipToPadding()) {
					canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
				}
				// With clipChild the child is cut only at the padding line on its own edge, so a
				// drawer sliding out is hidden behind the padding there while its other sides stay
				// free. The switch compares raw gravity, so START, END or combined values take the
				// full padding rectangle.
				if (lp.clipChild) {
					switch (lp.gravity) {
						case Gravity.LEFT:
							canvas.clipRect(getPaddingLeft(), 0, getWidth(), getHeight());
							break;
						case Gravity.RIGHT:
							canvas.clipRect(0, 0, getWidth() - getPaddingRight(), getHeight());
							break;
						case Gravity.TOP:
							canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight());
							break;
						case Gravity.BOTTOM:
							canvas.clipRect(0, 0, getWidth(), getHeight() - getPaddingBottom());
							break;
						default:
							canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
					}
				} else if (getClipChildren()) {
					// Without clipChild, clipChildren limits the child to this view's bounds;
					// every case uses the same rectangle.
					switch (lp.gravity) {
						case Gravity.LEFT:
							canvas.clipRect(0, 0, getWidth(), getHeight());
							break;
						case Gravity.RIGHT:
							canvas.clipRect(0, 0, getWidth(), getHeight());
							break;
						case Gravity.TOP:
							canvas.clipRect(0, 0, getWidth(), getHeight());
							break;
						case Gravity.BOTTOM:
							canvas.clipRect(0, 0, getWidth(), getHeight());
							break;
						default:
							canvas.clipRect(0, 0, getWidth(), getHeight());
					}
				}
				drawChild(canvas, child, drawingTime);

				canvas.restore();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// With interaction disabled no child or handler sees the event.
		if (!this.interactionEnabled) {
			return false;
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * For a content child with clipChildren on, the clip leaves out the area under visible,
	 * opaque, full-height drawers. Example: a left drawer whose right edge is at 200 gives
	 * clipLeft 200, so no content is drawn left of it; shorter or translucent drawers leave
	 * content unclipped.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		final int height = getHeight();
		final boolean drawingContent = isContentView(child);
		int clipLeft = 0;
		int clipRight = getWidth();
		int clipTop = 0;
		int clipBottom = getHeight();
		final int restoreCount = canvas.save();
		if (getClipChildren() && drawingContent) {
			final int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View v = getChildAt(i);

				if (v == child || v.getVisibility() != VISIBLE || !hasOpaqueBackground(v) || !isDrawerView(v) || v.getHeight() < height) {
					continue;
				}

				if (hasGravity(v, Gravity.LEFT)) {
					final int vright = v.getRight();
					if (vright > clipLeft)
						clipLeft = vright;
				} else if (hasGravity(v, Gravity.TOP)) {
					final int vbottom = v.getBottom();
					if (vbottom > clipTop)
						clipTop = vbottom;
				} else if (hasGravity(v, Gravity.RIGHT)) {
					final int vleft = v.getLeft();
					if (vleft < clipRight)
						clipRight = vleft;
				} else {
					final int vtop = v.getTop();
					if (vtop < clipBottom)
						clipBottom = vtop;
				}
			}
			canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
		}
		final boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(restoreCount);
		return result;
	}

	/**
	 * Resolves relative gravity with this layout's direction.
	 */
	int getDrawerAbsoluteGravity(View drawerView) {
		final int gravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
		return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this));
	}

	/**
	 * Content here means a direct child with NO_GRAVITY that is not isContent and not a
	 * FragmentFolder; null and foreign views are not content.
	 */
	boolean isContentView(View drawerView) {
		if ((drawerView == null) || (drawerView.getParent() != this) || drawerView instanceof FragmentFolder) {
			return false;
		}
		final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
		return lp.gravity == Gravity.NO_GRAVITY && !lp.isContent;
	}

	/**
	 * A drawer is a direct child with some gravity, not marked isContent, whose gravity resolved
	 * with the child's own layout direction has a horizontal or vertical part.
	 */
	boolean isDrawerView(View child) {
		if (child.getParent() != this) {
			return false;
		}
		final LayoutParams lp = (LayoutParams) child.getLayoutParams();
		if (lp.gravity == Gravity.NO_GRAVITY || lp.isContent) {
			return false;
		}
		final int gravity = lp.gravity;
		final int absGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(child));
		return (absGravity & (Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.VERTICAL_GRAVITY_MASK)) != 0 && !lp.isContent;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Uses the most specific copy constructor, so margins are kept, and gravity too when the
		// source is this class's own params.
		return p instanceof LayoutParams ? new LayoutParams((LayoutParams) p) : p instanceof ViewGroup.MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
	}

	public Drawable getStatusBarBackgroundDrawable() {
		return this.statusBarBackground;
	}

	/**
	 * Throws for anything that is not a drawer. Before the first layout only the offset and open
	 * flag are set and onLayout places the drawer fully open; afterwards the edge helper animates
	 * it to its open position.
	 */
	public void openDrawer(View drawerView) {
		if (!isDrawerView(drawerView)) {
			throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
		}

		final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
		if (this.firstLayout) {
			lp.slideOffset = 1.0f;
			lp.isOpen = true;
			setChildrenImportantForAccessibility(drawerView, true);
		} else if (hasGravity(drawerView, Gravity.LEFT)) {
			final int padding = getPaddingLeft();
			this.leftDragHelper.smoothSlideViewTo(drawerView, padding + lp.leftMargin, drawerView.getTop());
		} else if (hasGravity(drawerView, Gravity.TOP)) {
			final int padding = getPaddingTop();
			this.topDragHelper.smoothSlideViewTo(drawerView, drawerView.getLeft(), padding + lp.topMargin);
		} else if (hasGravity(drawerView, Gravity.RIGHT)) {
			final int padding = getPaddingRight();
			// Right drawer open position example: parent width 1000, drawer width 300, no padding
			// or margins gives left 700.
			this.rightDragHelper.smoothSlideViewTo(drawerView, getWidth() - drawerView.getWidth() - padding - lp.rightMargin, drawerView.getTop());
		} else {
			final int padding = getPaddingBottom();
			this.bottomDragHelper.smoothSlideViewTo(drawerView, drawerView.getLeft(), getHeight() - drawerView.getHeight() - padding - lp.bottomMargin);
		}
		invalidate();
	}

	/**
	 * After the first layout the drawer slides closed only if its edge helper holds no view or
	 * already holds this drawer, so a drag of another drawer on that helper is not taken over.
	 * Before the first layout only the offset and open flag are reset.
	 */
	public void closeDrawer(View drawerView) {
		if (!isDrawerView(drawerView)) {
			throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
		}

		if (!this.firstLayout) {
			final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
			if (hasGravity(drawerView, Gravity.LEFT)) {
				if(this.leftDragHelper.getCapturedView() == null || this.leftDragHelper.getCapturedView() == drawerView)
					this.leftDragHelper.smoothSlideViewTo(drawerView, getPaddingLeft() - drawerView.getWidth() + (drawerView.getMinimumWidth() - lp.rightMargin), drawerView.getTop());
			} else if (hasGravity(drawerView, Gravity.TOP)) {
				if(this.topDragHelper.getCapturedView() == null || this.topDragHelper.getCapturedView() == drawerView)
					this.topDragHelper.smoothSlideViewTo(drawerView, drawerView.getLeft(), getPaddingTop() - drawerView.getHeight() + (drawerView.getMinimumHeight() - lp.bottomMargin));
			} else if (hasGravity(drawerView, Gravity.RIGHT)) {
				if(this.rightDragHelper.getCapturedView() == null || this.rightDragHelper.getCapturedView() == drawerView)
					this.rightDragHelper.smoothSlideViewTo(drawerView, getWidth() - getPaddingRight() - (drawerView.getMinimumWidth() - lp.leftMargin), drawerView.getTop());
			} else {
				if(this.bottomDragHelper.getCapturedView() == null || this.bottomDragHelper.getCapturedView() == drawerView)
					this.bottomDragHelper.smoothSlideViewTo(drawerView, drawerView.getLeft(), getHeight() - getPaddingBottom() - (drawerView.getMinimumHeight() - lp.topMargin));
			}
		} else {
			final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
			lp.slideOffset = 0.f;
			lp.isOpen = false;
		}
		invalidate();
	}

	/**
	 * Reads isOpen rather than the offset, so a drawer mid-slide reports the state it had before
	 * the slide began.
	 */
	public boolean isDrawerOpen(View drawer) {
		if (!isDrawerView(drawer)) {
			throw new IllegalArgumentException("View " + drawer + " is not a drawer");
		}
		return ((LayoutParams) drawer.getLayoutParams()).isOpen;
	}

	/**
	 * Closed means an offset of 0 or NaN and a last recorded drag state of 0 for the edge, so a
	 * drawer being dragged away from 0 is not closed; gravities that are not a single edge count
	 * as state 0.
	 */
	public boolean isDrawerClosed(View drawerView) {
		int newState;
		switch (getDrawerAbsoluteGravity(drawerView)) {
			case Gravity.LEFT:
				newState = this.lastStateLeft;
				break;
			case Gravity.TOP:
				newState = this.lastStateTop;
				break;
			case Gravity.RIGHT:
				newState = this.lastStateRight;
				break;
			case Gravity.BOTTOM:
				newState = this.lastStateBottom;
				break;
			default:
				newState = 0;
				break;
		}
		final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
		final float so = lp.slideOffset;
		return (so == 0 || Float.isNaN(so)) && newState == 0;
	}

	/**
	 * Visible means any part of the travel is out, that is an offset above 0.
	 */
	public boolean isDrawerVisible(View drawer) {
		if (!isDrawerView(drawer)) {
			throw new IllegalArgumentException("View " + drawer + " is not a drawer");
		}
		return ((LayoutParams) drawer.getLayoutParams()).slideOffset > 0;
	}

	/**
	 * Re-arms first-layout handling, so open and close calls made before the next layout set
	 * offsets instead of animating.
	 */
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		this.firstLayout = true;
	}

	@Override
	protected void onDetachedFromWindow (){
		super.onDetachedFromWindow();
		this.firstLayout = true;
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		// The background is drawn across the top for the inset height only when drawing is
		// enabled, a drawable is set and the inset is positive.
		if (this.drawStatusBarBackground && this.statusBarBackground != null) {
			final int inset = STATUS_BAR_INSET.getInsetTop(this.lastInsets);
			if (inset > 0) {
				this.statusBarBackground.setBounds(0, 0, getWidth(),
						inset);
				this.statusBarBackground.draw(c);
			}
		}
	}

	/**
	 * Chooses which edge helper owns the gesture and decides whether to take the events away from
	 * the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!this.interactionEnabled) {
			return false;
		}

		final int action = MotionEventCompat.getActionMasked(ev);

		final float x = ev.getX();
		final float y = ev.getY();
		// Hit test through the drag filter; when it finds no child the event is not intercepted.
		View child = this.leftDragHelper.findTopChildUnder((int) x, (int) y, this.dragFilter);
		if (child == null) {
			return false;
		}

		// The down event fixes the gesture's target; later events use it even when another child
		// is under the finger.
		if (action == MotionEvent.ACTION_DOWN) {
			this.touchTarget = child;
		}

		if (child != this.touchTarget) {
			child = this.touchTarget;
		}

		final boolean isContent = isContentView(child);
		final LayoutParams lp = (LayoutParams) child.getLayoutParams();
		// A drawer that is not passive keeps its touches.
		if (!isContent && !lp.isPassive) {
			return false;
		}

		this.activeDragHelper = null;
		// Horizontal helpers are asked first; when both claim the event, the right helper wins
		// because it is assigned last.
		if (this.leftDragHelper.shouldInterceptTouchEvent(ev, this.dragFilter)) {
			this.activeDragHelper = this.leftDragHelper;
		}

		if (this.rightDragHelper.shouldInterceptTouchEvent(ev, this.dragFilter)) {
			this.activeDragHelper = this.rightDragHelper;
		}

		// For content-like children the vertical helpers are asked only when no horizontal helper
		// claimed; for drawers only an exact TOP or BOTTOM gravity consults the matching helper.
		if (lp.isContent || lp.gravity == Gravity.NO_GRAVITY) {
			if (this.activeDragHelper == null) {
				if (this.topDragHelper.shouldInterceptTouchEvent(ev, this.dragFilter)) {
					this.activeDragHelper = this.topDragHelper;
				}

				if (this.bottomDragHelper.shouldInterceptTouchEvent(ev, this.dragFilter)) {
					this.activeDragHelper = this.bottomDragHelper;
				}
			}
		} else {
			switch (lp.gravity) {
				case Gravity.TOP:
					if (this.topDragHelper.shouldInterceptTouchEvent(ev, this.dragFilter)) {
						this.activeDragHelper = this.topDragHelper;
					}
					break;
				case Gravity.BOTTOM:
					if (this.bottomDragHelper.shouldInterceptTouchEvent(ev, this.dragFilter)) {
						this.activeDragHelper = this.bottomDragHelper;
					}
					break;
			}
		}

		// With interception off the event goes straight to the chosen helper so drawers still
		// follow, and the active helper is cleared so onTouchEvent does not feed it a second time.
		if (!this.interceptEnabled) {
			if (this.activeDragHelper != null) {
				this.activeDragHelper.processTouchEvent(ev, this.dragFilter);
			}
			this.activeDragHelper = null;
			return false;
		}

		// During a nested scroll this layout does not intercept; the nested-scroll callbacks move
		// the drawer instead.
		if (getNestedScrollAxes() != SCROLL_AXIS_NONE) {
			return false;
		}

		// No nested scroll axis can be set at this point, so this is true whenever a helper was
		// chosen.
		boolean fromDragHelpers = ((this.activeDragHelper == this.leftDragHelper || this.activeDragHelper == this.rightDragHelper) && (getNestedScrollAxes() & SCROLL_AXIS_HORIZONTAL) == SCROLL_AXIS_NONE)
				|| ((this.activeDragHelper == this.topDragHelper || this.activeDragHelper == this.bottomDragHelper) && (getNestedScrollAxes() & SCROLL_AXIS_VERTICAL) == SCROLL_AXIS_NONE);

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				this.lastMotionX = x;
				this.lastMotionY = y;
				if (child != null) {
					// A down on content closes every drawer; a down on a drawer flagged
					// closesOthers closes the rest.
					if (isContentView(child)) {
						closeDrawers();
					} else {
						if (isDrawerView(child) && ((LayoutParams) child.getLayoutParams()).closesOthers)
							closeOtherDrawers(child);
					}
				}
				this.disallowIntercept = false;
				this.interceptedOnTouch = false;
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Lifting or cancelling closes only peeking drawers.
				closeAllDrawers(true);
				this.disallowIntercept = false;
				this.interceptedOnTouch = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				this.leftCallback.cancelPeek();
				this.rightCallback.cancelPeek();
				break;
			}
		}

		boolean interceptForPeekingDrawer = hasPeekingDrawer();

		boolean interceptForOpenedDrawer = this.interceptedOnTouch;

		final boolean intercept = fromDragHelpers || interceptForPeekingDrawer || interceptForOpenedDrawer;
		if (intercept) {
			// Once intercepting, ancestors are told not to take the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return intercept;
	}

	/**
	 * Places every child from its measured size; drawers go by slideOffset, which is how an offset
	 * set before layout takes effect.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		this.inLayout = true;
		final int width = r - l;
		final int height = b - t;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			// isContent children are placed by gravity like a frame, with margins and, unless
			// ignorePadding, this view's padding. Example: width 1000, child 300 wide,
			// CENTER_HORIZONTAL gives left 350.
			if (lp.isContent) {
				final int pl;
				final int pt;
				switch (lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
					case Gravity.CENTER_HORIZONTAL:
						pl = (width - child.getMeasuredWidth()) / 2;
						break;
					case Gravity.RIGHT:
						pl = width - lp.rightMargin - child.getMeasuredWidth() - (lp.ignorePadding ? 0 : getPaddingRight());
						break;
					default:
						pl = lp.leftMargin + (lp.ignorePadding ? 0 : getPaddingLeft());
				}
				switch (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
					case Gravity.CENTER_VERTICAL:
						pt = (height - child.getMeasuredHeight()) / 2;
						break;
					case Gravity.BOTTOM:
						pt = height - lp.bottomMargin - child.getMeasuredHeight() - (lp.ignorePadding ? 0 : getPaddingBottom());
						break;
					default:
						pt = lp.topMargin + (lp.ignorePadding ? 0 : getPaddingTop());
				}

				child.layout(pl, pt, pl + child.getMeasuredWidth(), pt + child.getMeasuredHeight());
			} else if (isDrawerView(child)) {
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();
				final int childMinWidth = child.getMinimumWidth();
				final int childMinHeight = child.getMinimumHeight();

				final int padding1 = lp.ignorePadding ? 0 : getPaddingLeft();
				final int padding2 = lp.ignorePadding ? 0 : getPaddingTop();
				final int padding3 = lp.ignorePadding ? 0 : getPaddingRight();
				final int padding4 = lp.ignorePadding ? 0 : getPaddingBottom();

				final int cl;
				final int ct;
				if (hasGravity(child, Gravity.LEFT)) {
					// Left drawer example with padding and margins 0, width 300, minimum 40: left
					// is -260 plus 260 times the offset rounded, so offset 0 gives -260, 0.5 gives
					// -130 and 1 gives 0.
					cl = padding1 - (childWidth - (childMinWidth - lp.rightMargin)) + (int) (((childWidth - (childMinWidth - lp.rightMargin - lp.leftMargin))) * lp.slideOffset + .5f);
					ct = padding2 + lp.topMargin;
				} else if (hasGravity(child, Gravity.TOP)) {
					cl = padding1 + lp.leftMargin;
					ct = padding2 - (childHeight - (childMinHeight - lp.bottomMargin)) + (int) (((childHeight - (childMinHeight - lp.bottomMargin - lp.topMargin))) * lp.slideOffset + .5f);
				} else if (hasGravity(child, Gravity.RIGHT)) {
					// Right drawer mirror with parent width 1000: left is 960 minus 260 times the
					// offset rounded, so 0 gives 960 and 1 gives 700.
					cl = width - padding3 - (childMinWidth - lp.leftMargin) - (int) (((childWidth - (childMinWidth - lp.leftMargin - lp.rightMargin))) * lp.slideOffset + .5f);
					ct = padding2 + lp.topMargin;
				} else {
					cl = padding1 + lp.leftMargin;
					ct = height - padding4 - (childMinHeight - lp.topMargin) - (int) (((childHeight - (childMinHeight - lp.topMargin - lp.bottomMargin))) * lp.slideOffset + .5f);
				}

				child.layout(cl, ct, cl + childWidth, ct + childHeight);
			} else if (lp.ignorePadding) { /* ContentView */
				child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + child.getMeasuredWidth(), lp.topMargin + child.getMeasuredHeight());
			} else {
				// Other plain content is shifted past the left and top drawers' minimum strips,
				// matching the size onMeasure took away. Example: a left drawer with minimum width
				// 40 moves the content 40 px right.
				final int padding1 = getMinDrawerSize(Gravity.LEFT);
				final int padding2 = getMinDrawerSize(Gravity.TOP);
				child.layout(lp.leftMargin + getPaddingLeft() + padding1, lp.topMargin + getPaddingTop() + padding2, lp.leftMargin + getPaddingLeft() + child.getMeasuredWidth() + padding1, lp.topMargin + getPaddingTop() + child.getMeasuredHeight() + padding2);
			}
		}
		this.inLayout = false;
		// Clearing firstLayout here switches open and close calls to animated slides from now on.
		this.firstLayout = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// A non-exact spec keeps its size for AT_MOST and falls back to 300 px when UNSPECIFIED.
		if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
			if (widthMode == MeasureSpec.AT_MOST) {
			} else if (widthMode == MeasureSpec.UNSPECIFIED) {
				widthSize = 300;
			}
			if (heightMode == MeasureSpec.AT_MOST) {
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				heightSize = 300;
			}
		}

		setMeasuredDimension(widthSize, heightSize);

		final boolean hasInsets = this.lastInsets != null && ViewCompat.getFitsSystemWindows(this);
		final int resolvedLayoutDirection = ViewCompat.getLayoutDirection(this);

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			// When insets exist, children that fit system windows take them directly and the
			// others get them as margins, according to their resolved gravity.
			if (hasInsets) {
				final int cgrav = GravityCompat.getAbsoluteGravity(lp.gravity, resolvedLayoutDirection);
				if (ViewCompat.getFitsSystemWindows(child)) {
					STATUS_BAR_INSET.applyInsets(child, this.lastInsets,
							cgrav);
				} else {
					STATUS_BAR_INSET.applyInsetsToParams(lp, this.lastInsets, cgrav);
				}
			}

			final LayoutParams lpc = (LayoutParams) child.getLayoutParams();
			// applyPadding copies this layout's padding into the child on every measure pass,
			// replacing the child's own padding.
			if (lpc.applyPadding)
				child.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

			if (lpc.isContent) {

				final int childWidthSize;
				final int childHeightSize;

				// isContent children are measured exactly, to their fixed size or else to the
				// space left after margins and, unless ignorePadding, padding; wrap_content also
				// gets that full space.
				if (lpc.ignorePadding) {
					childWidthSize = widthSize - lp.leftMargin - lp.rightMargin;
					childHeightSize = heightSize - lp.topMargin - lp.bottomMargin;
				} else {
					childWidthSize = widthSize - lp.leftMargin - lp.rightMargin - getPaddingLeft() - getPaddingRight();
					childHeightSize = heightSize - lp.topMargin - lp.bottomMargin - getPaddingTop() - getPaddingBottom();
				}

				child.measure(
						MeasureSpec.makeMeasureSpec(lpc.width >= 0 ? lpc.width : childWidthSize, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(lpc.height >= 0 ? lpc.height : childHeightSize, MeasureSpec.EXACTLY));
			} else if (isDrawerView(child)) {
				final int drawerGravity = (getDrawerAbsoluteGravity(child) & Gravity.HORIZONTAL_GRAVITY_MASK) | (getDrawerAbsoluteGravity(child) & Gravity.VERTICAL_GRAVITY_MASK);
				if ((0 & drawerGravity) != 0) {
					throw new IllegalStateException("Child drawer has absolute gravity " + gravityToString(drawerGravity)
							+ " but this DrawerLayout already has a drawer view along that edge");
				}

				// Drawers are sized through getChildMeasureSpec from the space left after margins
				// and, unless ignorePadding, padding.
				child.measure(getChildMeasureSpec(lp.width, widthSize - lp.leftMargin - lp.rightMargin - (lp.ignorePadding ? 0 : getPaddingLeft() + getPaddingRight())), getChildMeasureSpec(lp.height, heightSize - lp.topMargin - lp.bottomMargin - (lp.ignorePadding ? 0 : getPaddingTop() + getPaddingBottom())));
			} else if (lp.ignorePadding) {
				child.measure(MeasureSpec.makeMeasureSpec(widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
			} else {
				// Plain content shrinks by the largest minimum size of the drawers on each edge so
				// it never lies under their strips. Example: width 1000, left minimum 40, right
				// minimum 60, no padding or margins gives 900.
				final int padding1 = getMinDrawerSize(Gravity.LEFT);
				final int padding2 = getMinDrawerSize(Gravity.TOP);
				final int padding3 = getMinDrawerSize(Gravity.RIGHT);
				final int padding4 = getMinDrawerSize(Gravity.BOTTOM);
				child.measure(MeasureSpec.makeMeasureSpec(widthSize - lp.leftMargin - lp.rightMargin - getPaddingLeft() - getPaddingRight() - padding1 - padding3, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize - lp.topMargin - lp.bottomMargin - getPaddingTop() - getPaddingBottom() - padding2 - padding4, MeasureSpec.EXACTLY));
			}
		}
	}

	/**
	 * Turns a fast nested fling inside a drawer into a full open or close. For a left or top
	 * drawer a velocity below -minFlingVelocity opens it and one above +minFlingVelocity closes
	 * it; right and bottom drawers reverse the signs.
	 */
	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY,	boolean consumed) {
		if (consumed) {
			return false;
		}

		final View drawerView = findDrawerView(target);
		if (drawerView != null) {
			// The edge helper is reset to state 0 before the open or close animation starts.
			getDragHelperForView(drawerView).setDragState(0);
			if (hasGravity(drawerView, Gravity.LEFT)) {
				if (velocityX < -this.minFlingVelocity) {
					// Marks the fling as handled, so the settle posted by onStopNestedScroll does
					// nothing.
					this.nestedFlingClosing = true;
					openDrawer(drawerView);
					return true;
				} else if (velocityX > this.minFlingVelocity) {
					this.nestedFlingClosing = true;
					closeDrawer(drawerView);
					return true;
				}
			} else if (hasGravity(drawerView, Gravity.TOP)) {
				if (velocityY < -this.minFlingVelocity) {
					this.nestedFlingClosing = true;
					openDrawer(drawerView);
					return true;
				} else if (velocityY > this.minFlingVelocity) {
					this.nestedFlingClosing = true;
					closeDrawer(drawerView);
					return true;
				}
			} else if (hasGravity(drawerView, Gravity.RIGHT)) {
				if (velocityX < -this.minFlingVelocity) {
					this.nestedFlingClosing = true;
					closeDrawer(drawerView);
					return true;
				} else if (velocityX > this.minFlingVelocity) {
					this.nestedFlingClosing = true;
					openDrawer(drawerView);
					return true;
				}
			} else {
				if (velocityY < -this.minFlingVelocity) {
					this.nestedFlingClosing = true;
					closeDrawer(drawerView);
					return true;
				} else if (velocityY > this.minFlingVelocity) {
					this.nestedFlingClosing = true;
					openDrawer(drawerView);
					return true;
				}
			}
		}

		// A consumed fling, one outside any drawer, or one slower than the threshold is left to
		// others.
		return false;
	}

	// Reports the start of a nested drag for the current nested target.
	Runnable peekRunnable = new Runnable() {
		public void citrus() {
		}

		@Override
		public void run() {
			// Reports state 0 with previous state 1 for the current nested target.
			dispatchOnEdgeDrag(0, 1, nestedTarget);
		}
	};

	/**
	 * Records the drawer holding the scrolling child and posts peekRunnable for the next animation
	 * frame; onNestedScroll removes it if a scroll step arrives first. consumed is left as the
	 * super call set it.
	 */
	@Override
	public void onNestedPreScroll(View child, int dx, int dy, int[] consumed) {
		super.onNestedPreScroll(child, dx, dy, consumed);

		this.nestedTarget = findDrawerView(child);

		postOnAnimation(peekRunnable);

	}

	@Override
	public void onNestedScroll(final View child, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		// Cancels the pending peek report and reports state 1 with previous state 0 instead.
		removeCallbacks(this.peekRunnable);

		dispatchOnEdgeDrag(1, 0, this.nestedTarget);

		// Only unconsumed distance moves the drawer, subtracted from its position and clamped by
		// its edge callback. Example: a left drawer at 0 with dxUnconsumed 30 is asked to go to
		// -30.
		View drawerView = findDrawerView(child);
		if (drawerView != null) {
			dispatchViewPositionChanged(drawerView.getLeft() - dxUnconsumed, drawerView.getTop() - dyUnconsumed, dxUnconsumed, dyUnconsumed, drawerView, getDragCallbackForView(drawerView));
		}

		// The same unconsumed distance is then offered to this view's own nested-scroll parents.
		dispatchNestedScroll(dxUnconsumed, dyUnconsumed, 0, 0, null);
	}

	@Override
	public void onNestedScrollAccepted(View child, View target, int axes) {
		super.onNestedScrollAccepted(child, target, axes);

		// Starts this view's own nested scroll on both axes so onNestedScroll can pass distance
		// upward.
		startNestedScroll(SCROLL_AXIS_HORIZONTAL | SCROLL_AXIS_VERTICAL);

		dispatchOnEdgeDrag(0, 1, findDrawerView(target));
	}

	/**
	 * Accepts only scrolls whose direct child is a drawer: horizontal scrolls for left and right
	 * drawers, vertical ones for top and bottom. The horizontal axis is tested first, so with both
	 * axes set a top drawer is refused, since 48 & (3 | 5) is 0.
	 */
	@Override
	public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
		// Each new nested scroll clears the fling flag, so its end settles normally unless a new
		// fling acts.
		this.nestedFlingClosing = false;
		if (!isDrawerView(child)) {
			return false;
		}

		final int drawerGravity = GravityCompat.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, ViewCompat.getLayoutDirection(child));
		if ((nestedScrollAxes & SCROLL_AXIS_HORIZONTAL) != 0) {
			return (drawerGravity & (Gravity.LEFT | Gravity.RIGHT)) != 0;
		} else if ((nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0) {
			return (drawerGravity & (Gravity.TOP | Gravity.BOTTOM)) != 0;
		}

		return false;
	}

	@Override
	public void onStopNestedScroll(final View target) {
		super.onStopNestedScroll(target);

		// Settling is deferred to the next animation frame, where the drawer's helper runs
		// settleDrawer(0f, 0f) unless a fling has already opened or closed the drawer.
		postOnAnimation(new Runnable() {
			@Override
			public void run() {
				final View drawerView = findDrawerView(target);
				if (drawerView != null && !nestedFlingClosing) {
					getDragHelperForView(drawerView).settleDrawer(0f, 0f);
				}
			}

			public void citrus() {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Events are always consumed; with interaction disabled nothing else happens.
		if (!this.interactionEnabled) {
			return true;
		}

		// Feeds the helper chosen during interception.
		if (this.activeDragHelper != null) {
			this.activeDragHelper.processTouchEvent(ev, this.dragFilter);
		}

		final int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = ev.getX();
				final float y = ev.getY();
				this.lastMotionX = x;
				this.lastMotionY = y;
				this.disallowIntercept = false;
				this.interceptedOnTouch = false;
				break;
			}

			case MotionEvent.ACTION_UP: {
				// Releases the hold on ancestors taken when interception started.
				getParent().requestDisallowInterceptTouchEvent(false);
				boolean peekingOnly = true;
				final float x = ev.getX();
				final float y = ev.getY();
				// A release on content within the touch slop of the down point is a tap; with slop
				// 16, a move of 3 by 4 gives 25 < 256. A tap closes all drawers unless the open
				// drawer's edge has lock mode 2; any other release closes only peeking drawers.
				final View touchedView = this.leftDragHelper.findTopChildUnder((int) x, (int) y, this.dragFilter);
				if (touchedView != null && isContentView(touchedView)) {
					final float dx = x - this.lastMotionX;
					final float dy = y - this.lastMotionY;
					final int slop = this.leftDragHelper.getTouchSlop();
					if (dx * dx + dy * dy < slop * slop) {
						final View openDrawer = findOpenedDrawer();
						if (openDrawer != null) {
							peekingOnly = getDrawerLockMode(openDrawer) == 2;
						}
					}
				} else {
					peekingOnly = true;
				}
				closeAllDrawers(peekingOnly);
				this.disallowIntercept = false;
				break;
			}

			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				closeAllDrawers(true);
				this.disallowIntercept = false;
				this.interceptedOnTouch = false;
				break;
		}

		return true;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// A child disallowing interception also closes peeking drawers, so no peek stays out under
		// the child's own gesture.
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		this.disallowIntercept = disallowIntercept;
		if (disallowIntercept) {
			closeAllDrawers(true);
		}
	}

	@Override
	public void requestLayout() {
		// Requests raised while onLayout runs are dropped, so laying out the children cannot
		// schedule another pass of this view.
		if (!this.inLayout) {
			super.requestLayout();
		}
	}

	/**
	 * Jumps to closed without animation: moves by the offset difference, clears the open state,
	 * and resets the edge's recorded and helper drag state to 0. Listeners get onDrawerSlide with
	 * 0 when the offset changed, but no onDrawerClosed.
	 */
	public void setDrawerClosed(View drawerView) {
		moveDrawerToOffset(drawerView, 0);
		final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
		lp.slideOffset = 0;
		lp.isOpen = false;

		switch (getDrawerAbsoluteGravity(drawerView)) {
			case Gravity.LEFT: {
				this.lastStateLeft = 0;
				this.leftDragHelper.setDragState(0);
				break;
			}
			case Gravity.RIGHT: {
				this.lastStateRight = 0;
				this.rightDragHelper.setDragState(0);
				break;
			}
			case Gravity.TOP: {
				this.lastStateTop = 0;
				this.topDragHelper.setDragState(0);
				break;
			}
			case Gravity.BOTTOM: {
				this.lastStateBottom = 0;
				this.bottomDragHelper.setDragState(0);
				break;
			}
		}
		drawerView.requestLayout();
		invalidate();
	}

	/**
	 * Applies the same mode to all four edges in turn, each with the open or close that mode
	 * triggers.
	 */
	public void setDrawerLockMode(int lockMode) {
		setDrawerLockModeForEdge(lockMode, Gravity.LEFT);
		setDrawerLockModeForEdge(lockMode, Gravity.TOP);
		setDrawerLockModeForEdge(lockMode, Gravity.RIGHT);
		setDrawerLockModeForEdge(lockMode, Gravity.BOTTOM);
	}

	/**
	 * Stores the mode for the resolved edge. Any nonzero mode cancels that edge's drag in
	 * progress; then mode 2 opens and mode 1 closes the passive drawer found for that edge.
	 */
	public void setDrawerLockModeForEdge(int lockMode, int edgeGravity) {
		final int absGravity = GravityCompat.getAbsoluteGravity(edgeGravity, ViewCompat.getLayoutDirection(this));
		if (absGravity == Gravity.LEFT) {
			this.lockModeLeft = lockMode;
		} else if (absGravity == Gravity.TOP) {
			this.lockModeTop = lockMode;
		} else if (absGravity == Gravity.RIGHT) {
			this.lockModeRight = lockMode;
		} else if (absGravity == Gravity.BOTTOM) {
			this.lockModeBottom = lockMode;
		}
		if (lockMode != 0) {
			// Cancel interaction in progress
			final ViewDragHelper helper = getEdgeDragHelper(absGravity);
			helper.cancel();
		}
		switch (lockMode) {
			case 2: {
				final View edgeDrawer = findDrawerWithGravity(absGravity);
				if (edgeDrawer != null) {
					openDrawer(edgeDrawer);
				}
				break;
			}
			case 1: {
				final View edgeDrawer = findDrawerWithGravity(absGravity);
				if (edgeDrawer != null) {
					closeDrawer(edgeDrawer);
				}
				break;
			}
		}
	}

	/**
	 * Open counterpart of setDrawerClosed: no animation, isOpen set directly, and no
	 * onDrawerOpened.
	 */
	public void setDrawerOpen(View drawerView) {
		moveDrawerToOffset(drawerView, 1);
		final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
		lp.slideOffset = 1;
		lp.isOpen = true;

		switch (getDrawerAbsoluteGravity(drawerView)) {
			case Gravity.LEFT: {
				this.lastStateLeft = 0;
				this.leftDragHelper.setDragState(0);
				break;
			}
			case Gravity.RIGHT: {
				this.lastStateRight = 0;
				this.rightDragHelper.setDragState(0);
				break;
			}
			case Gravity.TOP: {
				this.lastStateTop = 0;
				this.topDragHelper.setDragState(0);
				break;
			}
			case Gravity.BOTTOM: {
				this.lastStateBottom = 0;
				this.bottomDragHelper.setDragState(0);
				break;
			}
		}

		drawerView.requestLayout();
		invalidate();
	}

	/**
	 * The same edge size goes to all four helpers.
	 */
	public void setEdgeSize(int size) {
		this.leftDragHelper.setEdgeSize(size);
		this.topDragHelper.setEdgeSize(size);
		this.rightDragHelper.setEdgeSize(size);
		this.bottomDragHelper.setEdgeSize(size);
	}

	public void setInteractionEnabled(boolean enable) {
		this.interactionEnabled = enable;
	}

	/**
	 * Turning interception back on cancels every helper, dropping whatever began while events were
	 * fed to them directly.
	 */
	public void setInterceptEnabled(boolean enable) {
		if (enable && !this.interceptEnabled) {
			this.leftDragHelper.cancel();
			this.topDragHelper.cancel();
			this.rightDragHelper.cancel();
			this.bottomDragHelper.cancel();
		}
		this.interceptEnabled = enable;
	}

	/**
	 * Lets a caller force the pre-layout path, where open and close calls only set offsets.
	 */
	public void setIsFirstLayout(boolean isFirstLayout) {
		this.firstLayout = isFirstLayout;
	}

	public void setScrimColor(int color) {
		invalidate();
	}

	public void setStatusBarBackground(int resId) {
		// A resource id of 0 clears the background.
		this.statusBarBackground = resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null;
		invalidate();
	}

	public void setStatusBarBackground(Drawable drawable) {
		this.statusBarBackground = drawable;
		invalidate();
	}

	public void setStatusBarBackgroundColor(int color) {
		this.statusBarBackground = new ColorDrawable(color);
		invalidate();
	}

	/**
	 * Accessibility delegate for this layout: reports it as a DrawerLayout, removes its own focus,
	 * and below API 19 lists only children visible to accessibility.
	 */
	class DrawerAccessibilityDelegate extends AccessibilityDelegateCompat {
		private final Rect tempRect = new Rect();

		@Override
		public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
			if (KITKAT_OR_NEWER) {
				super.onInitializeAccessibilityNodeInfo(host, info);
			} else {
				// Below API 19 the default info is built into a copy and then copied over without
				// children, so hidden children can be left out when children are added back.
				final AccessibilityNodeInfoCompat superNode = AccessibilityNodeInfoCompat.obtain(info);
				super.onInitializeAccessibilityNodeInfo(host, superNode);

				info.setSource(host);
				final ViewParent parent = ViewCompat.getParentForAccessibility(host);
				if (parent instanceof View) {
					info.setParent((View) parent);
				}

				copyNodeInfoNoChildren(info, superNode);

				// The copy is recycled once its data has been taken.
				superNode.recycle();

				addChildrenForNode(info, (ViewGroup) host);
			}

			info.setClassName(DrawerLayout.class.getName());

			// The layout itself is reported as neither focusable nor focused.
			info.setFocusable(false);
			info.setFocused(false);

			info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_FOCUS);
			info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLEAR_FOCUS);
		}

		@Override
		public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
			// Below API 19, events from hidden children are dropped.
			if (KITKAT_OR_NEWER || isVisibleForAccessibility(child)) {
				return super.onRequestSendAccessibilityEvent(host, child, event);
			}
			return false;
		}

		@Override
		public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
			// Window-state events carry the title of the first visible drawer when it has one, and
			// return true so the default population is skipped.
			if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
				final List<CharSequence> eventText = event.getText();
				final View visibleDrawer = findVisibleDrawer();
				if (visibleDrawer != null) {
					final int edgeGravity = getDrawerAbsoluteGravity(visibleDrawer);
					final CharSequence title = getDrawerTitle(edgeGravity);
					if (title != null) {
						eventText.add(title);
					}
				}
				return true;
			}

			return super.dispatchPopulateAccessibilityEvent(host, event);
		}

		@Override
		public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
			super.onInitializeAccessibilityEvent(host, event);
			event.setClassName(DrawerLayout.class.getName());
		}

		/**
		 * Adds only children whose importance is neither NO nor NO_HIDE_DESCENDANTS.
		 */
		private void addChildrenForNode(AccessibilityNodeInfoCompat info, ViewGroup group) {
			final int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = group.getChildAt(i);
				if (isVisibleForAccessibility(child)) {
					info.addChild(child);
				}
			}
		}

		/**
		 * Copies bounds, state flags, names and actions but no children; tempRect is reused for
		 * both bounds reads.
		 */
		private void copyNodeInfoNoChildren(AccessibilityNodeInfoCompat info, AccessibilityNodeInfoCompat other) {
			final Rect rect = this.tempRect;
			other.getBoundsInParent(rect);
			info.setBoundsInParent(rect);
			other.getBoundsInScreen(rect);
			info.setBoundsInScreen(rect);

			info.setVisibleToUser(other.isVisibleToUser());
			info.setPackageName(other.getPackageName());
			info.setClassName(other.getClassName());
			info.setContentDescription(other.getContentDescription());
			info.setEnabled(other.isEnabled());
			info.setClickable(other.isClickable());

			info.setFocusable(other.isFocusable());
			info.setFocused(other.isFocused());
			info.setAccessibilityFocused(other.isAccessibilityFocused());
			info.setSelected(other.isSelected());
			info.setLongClickable(other.isLongClickable());
			info.addAction(other.getActions());
		}

		public void citrus() {
		}
	}

	/**
	 * Per-child layout data: gravity and flags from XML, plus the drawer state this layout writes
	 * (isOpen, isPeeking, slideOffset).
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public int gravity = Gravity.NO_GRAVITY;

		/**
		 * Whether this layout's padding is ignored when placing the child.
		 */
		public boolean ignorePadding;

		/**
		 * Whether this layout's padding is applied to the child.
		 */
		public boolean applyPadding;

		/**
		 * Whether the child is laid out by its gravity as plain content rather than as a drawer.
		 */
		public boolean isContent;

		/**
		 * Whether or not this drawer is currently open.
		 */
		boolean isOpen;

		/**
		 * Whether touches on this child may be intercepted and it may be captured from its edge.
		 */
		public boolean isPassive;

		/**
		 * Whether this ViewGroup clips its child according to its padding.
		 */
		public boolean clipChild;

		/**
		 * The drag filter lets helpers consider a child only when this is set and isContent is
		 * not.
		 */
		public boolean canDrag;

		/**
		 * Whether or not this drawer is currently peeking into view.
		 */
		boolean isPeeking;

		/**
		 * How far this drawer is open, from 0 (closed) to 1 (open).
		 */
		public float slideOffset;

		/**
		 * Whether or not to close the other visible drawers.
		 */
		public boolean closesOthers;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		/**
		 * Reads layout_gravity, defaulting to NO_GRAVITY, then seven booleans of the MyFragment
		 * styleable by index: ignorePadding, applyPadding, isContent, closesOthers, clipChild,
		 * isPassive and canDrag, with defaults true, true, false, false, true, true and true.
		 */
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			final TypedArray a = c.obtainStyledAttributes(attrs, LAYOUT_GRAVITY_ATTRS);
			this.gravity = a.getInt(0, Gravity.NO_GRAVITY);
			a.recycle();

			final TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.MyFragment);

			this.ignorePadding = ta.getBoolean(0, true);
			this.applyPadding = ta.getBoolean(1, true);
			this.isContent = ta.getBoolean(2, false);
			this.closesOthers = ta.getBoolean(3, false);
			this.clipChild = ta.getBoolean(4, true);
			this.isPassive = ta.getBoolean(5, true);
			this.canDrag = ta.getBoolean(6, true);
			ta.recycle();
		}

		/**
		 * Copies margins and gravity; the boolean flags and slideOffset start at their Java
		 * defaults.
		 */
		public LayoutParams(LayoutParams source) {
			super(source);
			this.gravity = source.gravity;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

	}
}
