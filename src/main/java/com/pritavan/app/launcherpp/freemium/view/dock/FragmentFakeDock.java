/*
 * Hosts a drawer child of the home drawer layout. When the current screen auto-arranges, the user
 * can drag it to pull the app drawer in from one side, and it shows a chevron pointer and a shade
 * strip. refresh wires it up: on its first call it caches the launcher objects, then it reinserts
 * this view among the home layout's children, registers a DockDrawerListener and, some frames
 * later, sizes the view through updateDockLayout. The listener fades and moves the desktop, the
 * docks and the app drawer in step with the slide offset. It also pushes and pops the
 * application's numbered states as the drawer opens and closes, and switches visibility and
 * hardware layers as a drag starts and settles. animate replays those listener calls by hand, so
 * an open or close from code leaves the same state as a drag, and refresh must run with
 * isFirstInit true before the other methods because they read the fields it fills.
 */
package com.pritavan.app.launcherpp.freemium.view.dock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.android.util.view.PritavanDrawerLayout;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.FragmentSystemBars;
import com.pritavan.app.launcherpp.freemium.view.settings.BaseSettingsDialog;

public class FragmentFakeDock extends FrameLayout
{
    //region Custom Classes

    private class DockDrawerListener implements PritavanDrawerLayout.DrawerListener
    {
        //region Variables

        private DecelerateInterpolator slideInterpolator;

        /**
         * Set true in onDrawerOpened and false in onDrawerClosed.
         */
        protected boolean opened;
        private float lastSlideOffset;

        //endregion


        //region Public Methods

        public DockDrawerListener()
        {
            // With a factor of 5 this curve is 1 - (1 - t)^10 and rises fast: at t = 0.1 it is
            // about 0.65, so the shade and a same-side dock are already down to about 35% alpha.
            slideInterpolator = new DecelerateInterpolator(5);
        }

        //endregion


        //region Interface PritavanDrawerLayout.DrawerListener Implementation

        @Override
        public void onDrawerClosed(View drawerView)
        {
            // Each callback starts with this guard, so it ignores events for other drawer children
            // and every event while the screen does not auto-arrange.
            if(drawerView != FragmentFakeDock.this || !launcherLayout.isAutoArrange()) return;

            opened = false;

            // Unwinds drawer sub-states before 9 and 5. State 10 leaves search and 11 ends
            // renaming, and because 11 is tested after 10 is popped, an 11 that becomes current
            // once 10 is gone is unwound too.
            if(application.getState() == 10)
            {
                activity.getAppDrawerFragment().setSearchOpen(false, false);
                application.popState(10);
            }

            if(application.getState() == 11)
            {
                activity.getAppDrawerFragment().setRenaming(false, false);
                application.popState(11);
            }

            if(activity.getAppDrawerFragment().isInEditMode()) activity.getAppDrawerFragment().setEditMode(false, false);

            // Pops the two states that onDrawerOpened pushes, in reverse order.
            application.popState(9);
            application.popState(5);
        }

        @Override
        public void onDrawerOpened(View drawerView)
        {
            if(drawerView != FragmentFakeDock.this || !launcherLayout.isAutoArrange()) return;

            // On first run the intro moves to its app drawer step, unless the state is 17 or a
            // reload is pending.
            if(application.getState() != 17)
            {
                if(launcherData.isFirstRun() && activity.getIntroFragment() != null && !application.isReloadPending())
                    activity.getIntroFragment().showAppDrawerIntro();
            }

            opened = true;

            // Pops 5, 6 or 7 while each is current, so the push of 5 below does not stack a second
            // 5. Each test sees the state left by the test before it.
            if(application.getState() == 5)
            {
                application.popState(5);
            }

            if(application.getState() == 6)
            {
                application.popState(6);
            }

            if(application.getState() == 7)
            {
                application.popState(7);
            }

            // After these pushes 9 is current with 5 beneath it. refresh and animate test for 5 to
            // decide whether the drawer counts as open.
            application.pushState(5);
            application.pushState(9);
            // Marks this open as made by a drag. animate clears the flag right after it calls this
            // method.
            activity.getAppDrawerFragment().setIsOpenedByDrag(true);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset)
        {
            if(drawerView != FragmentFakeDock.this || !launcherLayout.isAutoArrange()) return;

            if(launcherLayout.isAutoArrange())
            {
                // System bars change only when the offset crosses the halfway mark, compared with
                // lastSlideOffset from the previous event. Going from 0.4 to 0.6 styles the bars
                // by whether the drawer colour is light and opaque, and going from 0.6 to 0.4
                // passes false; moves that stay on one side make no call.
                if(slideOffset > .5f && lastSlideOffset <= .5f)
                    activity.updateSystemUi(launcherData, ColorUtils.isLightOpaque(launcherLayout.getDragImage().resolveColor(application)));
                else if(slideOffset < .5f && lastSlideOffset >= .5f)
                    activity.updateSystemUi(launcherData, false);
            }

            // dockLayout is the dock's configured side for the current orientation and
            // screenOrientation is the side the drawer opens from. When the two match, the dock
            // moves with the drawer instead of with the desktop.
            final int dockLayout = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
            final int screenOrientation = screenMetrics.isPortrait() ? launcherLayout.getPageIndex() : launcherLayout.getRows();

            // Equals the dock's minimum size only if the dock is enabled and on the drawer's side,
            // and 0 otherwise. Added to the drag layer padding, it shortens the drawer's travel
            // below.
            final int autoArrangeOffset = dataDock.isEnabled() && dockLayout == screenOrientation ? (screenMetrics.isPortrait() ? dataDock.getPortraitMinSize() : dataDock.getLandscapeMinSize()) : 0;

            final float accelerateInterpolation = DefaultStyles.ACCELERATE_INTERPOLATOR.getInterpolation(slideOffset);
            final float decelerateInterpolation = slideInterpolator.getInterpolation(slideOffset);

            activity.getDesktopFragment().setAlpha(1f - accelerateInterpolation);
            // A dock on the drawer's side fades on the fast decelerating curve, and any other dock
            // fades with the desktop on the accelerating curve.
            activity.getDockFragment().setAlpha(dockLayout == screenOrientation ? 1f - decelerateInterpolation : 1f - accelerateInterpolation);
            activity.getFixedDockFragment().setAlpha(1f - accelerateInterpolation);
            activity.getAppDrawerFragment().setAlpha(accelerateInterpolation);

            activity.getAppDrawerFragment().setBackgroundColor(launcherLayout.getDragImage().resolveColor(application));

            shade.setAlpha(1f - decelerateInterpolation);

            // Only LEFT, RIGHT and BOTTOM are handled; any other value leaves every translation as
            // it was.
            switch(screenOrientation)
            {
                case Gravity.LEFT:
                    // The drawer slides in from the left, its translationX running from -(width -
                    // leftPadding) to 0. For example, width 1000 and padding 100 give -900 at
                    // offset 0, -450 at 0.5 and 0 at 1. A same-side dock moves right by that same
                    // distance, and the desktop and fixed dock move by 100 dp times the offset.
                    final int leftPadding = autoArrangeOffset + dragLayer.getPaddingLeft();

                    activity.getDesktopFragment().setTranslationX(screenMetrics.dpToPx(100f) * slideOffset);
                    activity.getFixedDockFragment().setTranslationX(screenMetrics.dpToPx(100f) * slideOffset);

                    activity.getDockFragment().setTranslationX(dockLayout == screenOrientation ? (activity.getAppDrawerFragment().getWidth() - leftPadding) * slideOffset : screenMetrics.dpToPx(100f) * slideOffset);

                    pointer.setTranslationX(0f);
                    shade.setTranslationX(0f);

                    activity.getAppDrawerFragment().setTranslationX(-(activity.getAppDrawerFragment().getWidth() - leftPadding) + (activity.getAppDrawerFragment().getWidth() - leftPadding) * slideOffset);

                    break;
                case Gravity.RIGHT:
                    // Mirrors LEFT: the drawer's translationX runs from width - rightPadding down
                    // to 0, and the other views move left.
                    final int rightPadding = autoArrangeOffset + dragLayer.getPaddingRight();

                    activity.getDesktopFragment().setTranslationX(-screenMetrics.dpToPx(100f) * slideOffset);
                    activity.getFixedDockFragment().setTranslationX(-screenMetrics.dpToPx(100f) * slideOffset);

                    activity.getDockFragment().setTranslationX(dockLayout == screenOrientation ? -slideOffset * (activity.getAppDrawerFragment().getWidth() - rightPadding) : -screenMetrics.dpToPx(100f) * slideOffset);

                    pointer.setTranslationX(0f);
                    shade.setTranslationX(0f);

                    activity.getAppDrawerFragment().setTranslationX(activity.getAppDrawerFragment().getWidth() - rightPadding - (activity.getAppDrawerFragment().getWidth() - rightPadding) * slideOffset);

                    break;
                case Gravity.BOTTOM:
                    // The drawer rises from below, its translationY running from height -
                    // bottomPadding to 0. The pointer and shade move up by the drag layer's top
                    // padding at full open, which is the same shift animate gives the pointer.
                    final int bottomPadding = autoArrangeOffset + dragLayer.getPaddingBottom();

                    activity.getDesktopFragment().setTranslationY(-screenMetrics.dpToPx(100f) * slideOffset);
                    activity.getFixedDockFragment().setTranslationY(-screenMetrics.dpToPx(100f) * slideOffset);

                    activity.getDockFragment().setTranslationY(dockLayout == screenOrientation ? -slideOffset * (activity.getAppDrawerFragment().getHeight() - bottomPadding) : -screenMetrics.dpToPx(100f) * slideOffset);

                    pointer.setTranslationY(-dragLayer.getPaddingTop() * slideOffset);
                    shade.setTranslationY(-dragLayer.getPaddingTop() * slideOffset);

                    activity.getAppDrawerFragment().setTranslationY(activity.getAppDrawerFragment().getHeight() - bottomPadding - (activity.getAppDrawerFragment().getHeight() - bottomPadding) * slideOffset);

                    break;
            }

            // Nudges the pointer 0.2 in the direction of the slide and sets its target to 0, so it
            // then eases back to flat. Math.signum is 0 when the offset has not changed, and
            // setOffsets clamps the result: at offset 1, opening stays at 1 while closing gives
            // 0.8.
            pointerDrawable.setOffsets(pointerDrawable.getOffset() + .2f * Math.signum(slideOffset - lastSlideOffset), 0f);

            // Must be stored only after both comparisons above have used the previous value.
            lastSlideOffset = slideOffset;

            activity.getAppDrawerFragment().invalidate();
        }

        @Override
        public void onEdgeDragStateChanged(View drawerView, int newState, int conflictingGravity)
        {
            if(drawerView != FragmentFakeDock.this || !launcherLayout.isAutoArrange()) return;

            // Treats newState 0 as a settled drag and any other value as a drag in progress. Once
            // settled and closed, the drawer is reset and hidden and the enabled side docks come
            // back; once settled and open, the views under the drawer are removed from layout.
            if(newState == 0)
            {
                if(drawerLayout.isDrawerClosed(FragmentFakeDock.this))
                {
                    BaseSettingsDialog.resetView(activity.getAppDrawerFragment(), View.INVISIBLE);

                    if(launcherData.getLeftDock().isEnabled()) activity.getLeftDockFragment().setVisibility(View.VISIBLE);
                    if(launcherData.getRightDock().isEnabled()) activity.getRightDockFragment().setVisibility(View.VISIBLE);
                }
                else
                {
                    activity.getDesktopFragment().setVisibility(View.GONE);
                    activity.getFixedDockFragment().setVisibility(View.GONE);
                    activity.getDockFragment().setVisibility(View.GONE);
                    activity.getLeftDockFragment().setVisibility(View.GONE);
                    activity.getRightDockFragment().setVisibility(View.GONE);
                }

                // Intercept follows the closed state only for a bottom drawer in layout mode 0, or
                // for a side drawer in layout mode 1.
                final int screenOrientation = screenMetrics.isPortrait() ? launcherLayout.getPageIndex() : launcherLayout.getRows();

                if((screenOrientation == Gravity.BOTTOM && launcherData.getCurrentScreen().getLayoutMode() == 0 || screenOrientation != Gravity.BOTTOM && launcherData.getCurrentScreen().getLayoutMode() == 1))
                    activity.getHomeFragment().setInterceptEnabled(drawerLayout.isDrawerClosed(FragmentFakeDock.this));

                // The two grid layouts keep hardware layers only while a drag is under way, and
                // the layers are released once it settles. Each request passes this view along.
                activity.getFixedDockFragment().getFragmentScreen().getGridLayout().setHardwareLayer(false, FragmentFakeDock.this);
                activity.getDesktopFragment().getCurrentFragmentScreen().getGridLayout().setHardwareLayer(false, FragmentFakeDock.this);
            }
            else
            {
                activity.getFixedDockFragment().getFragmentScreen().getGridLayout().setHardwareLayer(true, FragmentFakeDock.this);
                activity.getDesktopFragment().getCurrentFragmentScreen().getGridLayout().setHardwareLayer(true, FragmentFakeDock.this);
            }

            // Once settled and closed, the pointer target goes to 1 and the drawer is hidden. When
            // a drag starts with conflictingGravity 0 and the drawer is not open, the target goes
            // to 0 and the drawer is shown at alpha 0 for onDrawerSlide to fade in. animate passes
            // 2 on its settle calls, which skips that second branch.
            if(newState == 0 && drawerLayout.isDrawerClosed(FragmentFakeDock.this))
            {
                pointerDrawable.setOffsets(pointerDrawable.getOffset(), 1f);

                activity.getAppDrawerFragment().setVisibility(View.INVISIBLE);
            }
            else if(conflictingGravity == 0 && !drawerLayout.isDrawerOpen(FragmentFakeDock.this))
            {
                pointerDrawable.setOffsets(pointerDrawable.getOffset(), 0f);

                activity.getAppDrawerFragment().setVisibility(View.VISIBLE);
                activity.getAppDrawerFragment().setAlpha(0f);
            }

            activity.getDesktopFragment().setVisibility(View.VISIBLE);
            if(launcherData.getFixedDock().isEnabled()) activity.getFixedDockFragment().setVisibility(View.VISIBLE);
            if(launcherData.getDockSettings().isEnabled()) activity.getDockFragment().setVisibility(View.VISIBLE);

            // Restores full alpha, which animate sets to 0 in state 17 when animated.
            activity.getFakeDockFragment().setAlpha(1f);
        }

        //endregion
    }

    /**
     * Draws a stroked three-point chevron whose apex height follows offset. While offset differs
     * from target, stepRunnable moves it toward target once per animation frame on the drag layer.
     */
    private class PointerDrawable extends ColorDrawable
    {
        //region Variables

        private Rect lastBounds;

        private Path path;
        private Paint paint;

        private Runnable stepRunnable;

        /**
         * offset is the shape drawn now and target is where it is easing to. Both stay in [-1, 1]
         * because setOffsets clamps them.
         */
        private float target;
        private float offset;

        //endregion


        //region Public Methods

        public PointerDrawable()
        {
            lastBounds = new Rect();

            stepRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Steps 0.1 toward target and snaps onto it when the step would reach or pass
                    // it. For example, 0.95 heading for 1 gives 1.05, which snaps to 1, and
                    // setOffsets then posts no further step.
                    float newOffset = offset + .1f * Math.signum(target - offset);
                    if(newOffset <= target && offset >= target || newOffset >= target && offset <= target) newOffset = target;

                    setOffsets(newOffset, target);
                }
            };

            path = new Path();

            paint = new Paint();
            // Stroke only, so the chevron is a 2 dp outline. Its shadow layer relies on the
            // software layer that refresh sets on the pointer view.
            paint.setStrokeWidth(screenMetrics.dpToPx(2f));
            paint.setStyle(Paint.Style.STROKE);
            paint.setShadowLayer(screenMetrics.dpToPx(2.5f), 0, 0, 0x8f000000);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
            paint.setPathEffect(new CornerPathEffect(screenMetrics.dpToPx(1f)));
        }

        public float getOffset()
        {
            return offset;
        }

        public void setOffsets(float newOffset, float newTarget)
        {
            // If neither value nor the bounds changed since the path was last built, the call
            // returns at once, which keeps the call from draw cheap.
            newOffset = Math.max(-1f, Math.min(1f, newOffset));
            newTarget = Math.max(-1f, Math.min(1f, newTarget));

            final Rect bounds = getBounds();

            if(newOffset == offset && newTarget == target && lastBounds.equals(bounds)) return;

            // Cancels any pending step first, so at most one stepRunnable is ever queued.
            dragLayer.removeCallbacks(stepRunnable);

            path.reset();
            // The path runs from one third across, to the centre, to two thirds across, with the
            // apex height * offset / 6 above the centre. For example, 60x60 bounds at offset 1
            // give (20,30), (30,20), (40,30); offset -1 puts the apex below the centre and 0 draws
            // a flat line. The width is divided as an integer.
            path.moveTo(bounds.left + bounds.width() / 3, bounds.centerY());
            path.lineTo(bounds.centerX(), bounds.centerY() - bounds.height() * newOffset / 6);
            path.lineTo(bounds.right - bounds.width() / 3, bounds.centerY());

            offset = newOffset;
            target = newTarget;

            lastBounds.set(bounds);

            // Posts another step only while offset still differs from target, so the easing stops
            // once target is reached.
            if(newOffset != newTarget) dragLayer.postOnAnimation(stepRunnable);

            invalidateSelf();
        }

        //endregion


        //region Overrides ColorDrawable Overrides

        @Override
        public void draw(Canvas canvas)
        {
            // Rebuilds the path when the bounds differ from those it was built for, and otherwise
            // does nothing.
            setOffsets(offset, target);

            canvas.drawPath(path, paint);
        }

        @Override
        public void setColor(int color)
        {
            // Changes only the stroke colour and does not call super, and draw paints nothing but
            // the path. The null check covers calls made before the constructor creates paint.
            if(paint != null) paint.setColor(color);
        }

        //endregion
    }

    //endregion


    //region Variables

    private LauncherActivity activity;
    private LauncherApplication application;
    private ScreenMetrics screenMetrics;
    private LauncherData launcherData;
    private LauncherLayout launcherLayout;
    private DragLayer dragLayer;
    private FragmentSystemBars systemBars;
    /**
     * The home fragment, which holds this view as one of its drawer children.
     */
    private PritavanDrawerLayout drawerLayout;

    private DataDock dataDock;

    private PointerDrawable pointerDrawable;

    private View pointer;
    private View shade;

    private DockDrawerListener drawerListener;

    //endregion


    //region Constructors

    public FragmentFakeDock(Context context)
    {
        super(context);
    }

    public FragmentFakeDock(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //endregion


    //region Private Methodes

    private void updateDockLayout()
    {
        // Sizes this view and places the pointer and shade for the side the drawer opens from; the
        // minimum size keeps a strip as large as a same-side dock. The params are edited in place,
        // and setMinimumWidth and setMinimumHeight request the layout that applies them.
        final int dockLayout = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
        final int screenOrientation = screenMetrics.isPortrait() ? launcherLayout.getPageIndex() : launcherLayout.getRows();

        final int autoArrangeOffset = dataDock.isEnabled() && dockLayout == screenOrientation ? (screenMetrics.isPortrait() ? dataDock.getPortraitMinSize() : dataDock.getLandscapeMinSize()) : 0;

        PritavanDrawerLayout.LayoutParams lp = (PritavanDrawerLayout.LayoutParams) getLayoutParams();
        FrameLayout.LayoutParams pointerLp = (FrameLayout.LayoutParams) pointer.getLayoutParams();
        FrameLayout.LayoutParams shadeLp = (FrameLayout.LayoutParams) shade.getLayoutParams();

        switch(screenOrientation)
        {
            case Gravity.LEFT:
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
                // Negative margins stretch the view over the drag layer's vertical padding and
                // past the right edge by three quarters of the pointer size. For example, a 40 px
                // pointer gives -40 * 3 / 4 = -30, and the cast and minus apply before the integer
                // division, so 42 px gives -31.
                lp.topMargin = -dragLayer.getPaddingTop();
                lp.bottomMargin = -dragLayer.getPaddingBottom();
                lp.leftMargin = 0;
                lp.rightMargin = -(int) getResources().getDimension(R.dimen.dock_pointer_size) * 3 / 4;
                lp.gravity = Gravity.LEFT;

                // A clockwise turn of 90 degrees makes the upward chevron of offset 1 point right,
                // out from the left edge; RIGHT turns it -90 to point left, and BOTTOM keeps it
                // pointing up.
                pointer.setRotation(90);
                pointerLp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

                setMinimumWidth(autoArrangeOffset);
                setMinimumHeight(0);

                shadeLp.leftMargin = 0;
                shadeLp.topMargin = 0;
                // The shade stops short of the strip that sticks out by the same three quarters of
                // the pointer size.
                shadeLp.rightMargin = (int) getResources().getDimension(R.dimen.dock_pointer_size) * 3 / 4;
                shadeLp.bottomMargin = 0;

                break;
            case Gravity.RIGHT:
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
                lp.topMargin = -dragLayer.getPaddingTop();
                lp.bottomMargin = -dragLayer.getPaddingBottom();
                lp.leftMargin = -(int) getResources().getDimension(R.dimen.dock_pointer_size) * 3 / 4;
                lp.rightMargin = 0;
                lp.gravity = Gravity.RIGHT;

                pointer.setRotation(-90);
                pointerLp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

                setMinimumWidth(autoArrangeOffset);
                setMinimumHeight(0);

                shadeLp.leftMargin = (int) getResources().getDimension(R.dimen.dock_pointer_size) * 3 / 4;
                shadeLp.topMargin = 0;
                shadeLp.rightMargin = 0;
                shadeLp.bottomMargin = 0;

                break;
            case Gravity.BOTTOM:
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
                // For a bottom drawer the view reaches a full pointer size above its top edge, and
                // the shade starts that far down.
                lp.topMargin = -(int) getResources().getDimension(R.dimen.dock_pointer_size);
                lp.bottomMargin = 0;
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                lp.gravity = Gravity.BOTTOM;

                pointer.setRotation(0);
                pointerLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                setMinimumWidth(0);
                setMinimumHeight(autoArrangeOffset);

                shadeLp.leftMargin = 0;
                shadeLp.topMargin = (int) getResources().getDimension(R.dimen.dock_pointer_size);
                shadeLp.rightMargin = 0;
                shadeLp.bottomMargin = 0;

                break;
        }
    }

    //endregion


    //region Public Methods

    @SuppressLint("RtlHardcoded")
    public void open()
    {
        // Does nothing if the drawer is already open.
        if(drawerLayout.isDrawerOpen(FragmentFakeDock.this)) return;

        drawerLayout.setDrawerOpen(this);
    }

    @SuppressLint("RtlHardcoded")
    public void close()
    {
        // Sets the pointer target to 1 even if the drawer was already closed. The null check
        // covers calls made before the first refresh creates the drawable.
        if(drawerLayout.isDrawerOpen(FragmentFakeDock.this)) drawerLayout.setDrawerClosed(this);

        if(pointerDrawable != null) pointerDrawable.setOffsets(pointerDrawable.getOffset(), 1f);
    }

    public void setDragListening(boolean isLocked)
    {
        // Locked gives lock mode 1 and unlocked gives 0, passed straight to PritavanDrawerLayout.
        drawerLayout.setDrawerLockMode(isLocked ? 1 : 0);
    }

    @SuppressLint("RtlHardcoded")
    public void setOpened(boolean opened)
    {
        // Unlike open and close, this uses openDrawer and closeDrawer and does not test the
        // current state first.
        if(opened) drawerLayout.openDrawer(this);
        else drawerLayout.closeDrawer(this);
    }

    public void animate(boolean isAnimated)
    {
        // Uses the same intro condition as onDrawerOpened but runs before the auto-arrange test,
        // so it applies on non-auto-arranged screens too.
        if(application.getState() != 17 && launcherData.isFirstRun() && activity.getIntroFragment() != null && !application.isReloadPending())
            activity.getIntroFragment().showAppDrawerIntro();

        if(!launcherLayout.isAutoArrange()) return;

        // In state 17 only this view's alpha changes; the drawer and the states are left alone.
        if(application.getState() == 17) setAlpha(isAnimated ? 0f : 1f);
        else
        {
            if(isAnimated)
            {
                // Opens only if state 5 is not already held. It pops 9 and then replays a drag: a
                // start event (2, 0) turns on the layers and shows the drawer at alpha 0, open()
                // opens it, and the settle event passes conflictingGravity 2 so the drawer is not
                // reset to alpha 0. Finally onDrawerOpened pushes 5 and 9.
                if(!application.containsState(5))
                {
                    application.popState(9);
                    drawerListener.onEdgeDragStateChanged(FragmentFakeDock.this, 2, 0);
                    open();
                    drawerListener.onEdgeDragStateChanged(FragmentFakeDock.this, 0, 2);
                    drawerListener.onDrawerOpened(FragmentFakeDock.this);
                    // Overrides the true that onDrawerOpened just set, since no drag took place.
                    activity.getAppDrawerFragment().setIsOpenedByDrag(false);

                    // Sets the pointer where onDrawerSlide leaves it at offset 1; for BOTTOM that
                    // is the drag layer's top padding upward.
                    final int screenOrientation = screenMetrics.isPortrait() ? launcherLayout.getPageIndex() : launcherLayout.getRows();

                    switch(screenOrientation)
                    {
                        case Gravity.LEFT:
                            pointer.setTranslationX(0);
                            pointer.setTranslationY(0);

                            break;
                        case Gravity.RIGHT:
                            pointer.setTranslationX(0);
                            pointer.setTranslationY(0);

                            break;
                        case Gravity.BOTTOM:
                            pointer.setTranslationX(0);
                            pointer.setTranslationY(-dragLayer.getPaddingTop());

                            break;
                    }
                }
            }
            else
            {
                // Replays a closing drag the same way, and onDrawerClosed pops the drawer states.
                drawerListener.onEdgeDragStateChanged(FragmentFakeDock.this, 2, 0);
                close();
                drawerListener.onEdgeDragStateChanged(FragmentFakeDock.this, 0, 2);
                drawerListener.onDrawerClosed(FragmentFakeDock.this);

                pointer.setTranslationX(0);
                pointer.setTranslationY(0);
            }
        }
    }

    public void refresh(boolean isFirstInit, boolean isDataChanged)
    {
        // Looks these up from the context on every call, so the cast requires this view to belong
        // to a LauncherActivity.
        activity = (LauncherActivity) getContext();
        application = (LauncherApplication) activity.getApplicationContext();
        dragLayer = activity.getDragLayer();
        systemBars = activity.getSystemBarsFragment();
        drawerLayout = activity.getHomeFragment();

        if(isFirstInit)
        {
            // Cached only here, so a new current screen or dock settings object reaches this view
            // only through another call with isFirstInit true.
            screenMetrics = application.getSettings();
            launcherData = application.getLauncherData();
            launcherLayout = launcherData.getCurrentScreen();
            dataDock=launcherData.getDockSettings();

            pointerDrawable = new PointerDrawable();

            pointer = findViewById(R.id.id_fragment_fakedock_pointer);
            pointer.setBackground(pointerDrawable);
            // A software layer is used so the shadow layer on the pointer path gets drawn;
            // hardware rendering skips shadow layers on non-text drawing on older platform
            // versions.
            pointer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            shade = findViewById(R.id.id_fragment_fakedock_shade);

            // Keeps the drawer hidden and transparent until a drag starts.
            activity.getAppDrawerFragment().setVisibility(INVISIBLE);
            activity.getAppDrawerFragment().setAlpha(0f);
        }

        shade.setBackgroundColor(launcherLayout.getDefaultIcon().resolveColor(application));

        final int dockLayout = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
        final int screenOrientation = screenMetrics.isPortrait()? launcherLayout.getPageIndex() : launcherLayout.getRows();

        PritavanDrawerLayout.LayoutParams lp = (PritavanDrawerLayout.LayoutParams) activity.getDockFragment().getLayoutParams();
        // Reduces to !(autoArrange && dockLayout == screenOrientation): the dock can be dragged
        // unless auto-arrange is on and the dock sits on the drawer's side. A left drawer with a
        // left dock gives false, and a left drawer with a bottom dock gives true; isPassive takes
        // the same value.
        lp.canDrag = !(launcherLayout.isAutoArrange() && (!launcherLayout.isAutoArrange() || dockLayout == screenOrientation));
        lp.isPassive = lp.canDrag;

        activity.getDockFragment().requestLayout();

        // Child indexes are read after the removal. The view goes just before the dock when the
        // dock shares its side, or for BOTTOM, and otherwise just after the left or right dock.
        activity.getHomeFragment().removeView(FragmentFakeDock.this);
        switch(screenOrientation)
        {
            case Gravity.LEFT:
                if(dockLayout == Gravity.LEFT)
                    activity.getHomeFragment().addView(FragmentFakeDock.this, activity.getHomeFragment().indexOfChild(activity.getDockFragment()));
                else
                    activity.getHomeFragment().addView(FragmentFakeDock.this, activity.getHomeFragment().indexOfChild(activity.getLeftDockFragment()) + 1);

                break;
            case Gravity.RIGHT:
                if(dockLayout == Gravity.RIGHT)
                    activity.getHomeFragment().addView(FragmentFakeDock.this, activity.getHomeFragment().indexOfChild(activity.getDockFragment()));
                else
                    activity.getHomeFragment().addView(FragmentFakeDock.this, activity.getHomeFragment().indexOfChild(activity.getRightDockFragment()) + 1);

                break;
            case Gravity.BOTTOM:
                activity.getHomeFragment().addView(FragmentFakeDock.this, activity.getHomeFragment().indexOfChild(activity.getDockFragment()));

                break;
        }

        pointerDrawable.setColor(launcherData.getAccentColor().resolveColor(application));
        // Rests as an upward chevron with no easing pending.
        pointerDrawable.setOffsets(1, 1);

        // The listener is created once, and it is removed before being added, so repeated
        // refreshes never register it twice.
        if(isFirstInit) drawerListener = new DockDrawerListener();

        if(launcherLayout.isAutoArrange())
        {
            drawerLayout.requestLayout();
            drawerLayout.removeDrawerListener(drawerListener);
            drawerLayout.addDrawerListener(drawerListener);

            // Waits three animation frames before laying out the dock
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
                            dragLayer.postOnAnimation(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    updateDockLayout();
                                }
                            });
                        }
                    });
                }
            });

            // When state 5 marks the drawer as open, applies the fully open pose straight away.
            if(application.getState() == 5) drawerListener.onDrawerSlide(FragmentFakeDock.this, 1f);
        }
        else drawerLayout.removeDrawerListener(drawerListener);

        requestLayout();

        pointer.setVisibility(launcherLayout.isShowBadges() ? View.VISIBLE : View.INVISIBLE);

        if(isFirstInit)
        {
            setVisibility(launcherLayout.isAutoArrange() ? View.VISIBLE : View.GONE);
        }
        else
        {
            // Clears the translations left by onDrawerSlide before reopening or closing from state
            // 5. This view's own setTranslationX and setTranslationY also zero the pointer and
            // shade.
            activity.getDesktopFragment().setTranslationX(0);
            activity.getFixedDockFragment().setTranslationX(0);
            activity.getDockFragment().setTranslationX(0);
            setTranslationX(0);

            activity.getDesktopFragment().setTranslationY(0);
            activity.getFixedDockFragment().setTranslationY(0);
            activity.getDockFragment().setTranslationY(0);
            setTranslationY(0);

            if(application.containsState(5)) open();
            else close();

            // Stays hidden in states 3, 12, 15 and 19. It is also hidden in state 16 when a
            // settings fragment has no editor view, and in state 17 when a settings fragment has a
            // live preview type other than 1; in every other state it is shown only when
            // auto-arranging.
            if(application.getState() != 3
                    && application.getState() != 12
                    && application.getState() != 15
                    && (application.getState() != 16 || activity.getSettingsFragment() == null || activity.getSettingsFragment().getEditorView() != null)
                    && application.getState() != 19
                    && (application.getState() != 17 || activity.getSettingsFragment() == null || activity.getSettingsFragment().getLivePreviewType() == 1))
                setVisibility(launcherLayout.isAutoArrange() ? View.VISIBLE : View.GONE);
            else
                setVisibility(View.GONE);

            drawerLayout.requestLayout();
        }

        // Intercept is switched on for a side drawer in layout mode 0 or a bottom drawer in layout
        // mode 1, and is left unchanged otherwise.
        if((screenOrientation != Gravity.BOTTOM && launcherData.getCurrentScreen().getLayoutMode() == 0)
                || (screenOrientation == Gravity.BOTTOM && launcherData.getCurrentScreen().getLayoutMode() == 1))
            activity.getHomeFragment().setInterceptEnabled(true);
    }

    @Override
    public void setTranslationX(float translationX)
    {
        // Whenever this view moves, the pointer and shade lose any translation of their own,
        // including the shift onDrawerSlide and animate give the pointer.
        super.setTranslationX(translationX);

        pointer.setTranslationX(0);
        shade.setTranslationX(0);
    }

    @Override
    public void setTranslationY(float translationY)
    {
        super.setTranslationY(translationY);

        pointer.setTranslationY(0);
        shade.setTranslationY(0);
    }

    @Override
    public boolean hasOverlappingRendering()
    {
        // Returning false lets the framework apply this view's alpha to each child's drawing
        // directly, without an offscreen buffer, while its alpha changes during a slide.
        return false;
    }

    //endregion
}
