/*
 * Opens and closes a folder with a circular reveal that grows from, or shrinks back to, the folder
 * item, alongside an icon overlay fade and a frame fade. animate finds the circle's center from
 * the offset between the folder frame's center and the item's center, sets the radius range, and
 * starts three animators in an AnimatorSet. The frame animator writes revealProgress and
 * alphaOverlay, which draw reads on each frame to erase the card shape inside a matching circle.
 * Animator references and geometry are fields of the shared instance, so a new call cancels the
 * previous animators before replacing them.
 */
package com.pritavan.app.launcherpp.freemium.view.folder.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.android.util.drawable.ColorOverlayDrawable;
import com.pritavan.android.util.view.PritavanDrawerLayout;
import com.pritavan.android.util.view.BidirectionalScrollView;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.folder.FolderBackgroundDrawable;
import com.pritavan.app.launcherpp.freemium.view.folder.FragmentFolder;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;

public class FolderRevealAnimator extends FolderAnimator {
    /**
     * 0 when closed and 1 when fully open; draw interpolates the clip radius from it.
     */
    private float revealProgress;
    private Rect frameBounds = new Rect();
    private ValueAnimator iconFadeAnimator, frameAnimator;
    private Animator revealAnimator;
    /**
     * centerOffset is the frame center minus the item center, in the bounds reported by
     * getViewBounds. maxRadius is half the frame's diagonal plus the offset's length, so a circle
     * around the item reaches every corner of the frame. minRadius is 20dp.
     */
    private int centerOffsetY, centerOffsetX, maxRadius, minRadius;
    private NinePatchDrawable cardDrawable;
    private Rect paddingRect = new Rect();
    private Path clipPath = new Path();
    /**
     * 255 at rest, which gives the card paint alpha 0 in draw. The frame animators lower it as
     * progress rises.
     */
    private int alphaOverlay = 255;
    private Rect viewFolderBounds = new Rect(),
            folderFrameBounds = new Rect();

    /**
     * The card paint uses DST_OUT, so draw removes existing pixels where the card is opaque
     * instead of painting color.
     */
    FolderRevealAnimator(LauncherApplication application) {
        cardDrawable = (NinePatchDrawable) application.getResources().
                getDrawable(R.drawable.bkg_folder_card);
        cardDrawable.getPadding(paddingRect);
        Paint paint = cardDrawable.getPaint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void citrus() {}

    @Override
    public void draw(LauncherActivity activity, Canvas canvas,
                     Paint clearPaint) {
        FragmentFolder folder = activity.getFolderFragment();
        View folderFrame = folder.getFolderFrame();
        // Bounds are read on each draw. When getViewFolder is null, viewFolderBounds keeps its
        // value from an earlier draw.
        activity.getViewBounds(folderFrame, true, folderFrameBounds);
        if (folder.getViewFolder() != null) {
            activity.getViewBounds(folder.getViewFolder(), true,
                    viewFolderBounds);
        }
        centerOffsetX = folderFrameBounds.centerX() -
                viewFolderBounds.centerX();
        centerOffsetY = folderFrameBounds.centerY() -
                viewFolderBounds.centerY();
        // For a 400 by 300 frame this is sqrt(200 * 400 / 2 + 150 * 300 / 2) = sqrt(62500) = 250,
        // half the diagonal. An offset of (30, 40) then adds 50, for 300.
        maxRadius =
                (int) Math.sqrt(folderFrame.getWidth() / 2 * folderFrame
                        .getWidth() / 2 +
                        folderFrame.getHeight() / 2 * folderFrame.getHeight()
                                / 2);
        maxRadius +=
                (int) Math.sqrt(centerOffsetX * centerOffsetX +
                        centerOffsetY * centerOffsetY);
        minRadius = ((LauncherApplication) activity.getApplicationContext())
                .getSettings().dpToPx(20.0f);
        canvas.save();
        // Linear blend: with minRadius 40, maxRadius 300 and progress 0.5, the radius is 0.5 * 300
        // + 0.5 * 40 = 170.
        int radius = (int) (revealProgress * maxRadius +
                (1.0f - revealProgress) * minRadius);
        // Frame center minus the offset is the item's center in frame-local coordinates, the same
        // center animate passes to createCircularReveal.
        int centerX = folderFrame.getWidth() / 2 - centerOffsetX,
                centerY = folderFrame.getHeight() / 2 - centerOffsetY;
        clipPath.reset();
        clipPath.addOval(centerX - radius, centerY - radius, centerX +
                radius, centerY + radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        cardDrawable.setBounds(0, 0, folderFrame.getWidth(),
                folderFrame.getHeight());
        // Card alpha is 255 - alphaOverlay, which is progress * 255 while the frame animator runs.
        // At rest alphaOverlay is 255, so the card erases nothing.
        cardDrawable.getPaint().setAlpha(255 - alphaOverlay);
        cardDrawable.draw(canvas);
        // restore drops the clip, so later drawing on this canvas is not limited to the circle.
        canvas.restore();
    }

    @Override
    public void animate(LauncherActivity activity, FolderItemView folderItem,
                        boolean open,
                        boolean vertical, boolean backgroundOnly, boolean
                                animateBackground,
                        int duration) {
        // There are two durations. The overlay fade lasts duration only when animateBackground is
        // set, and the reveal and frame fade last duration only when vertical is set; either can
        // end up 0.
        final int fadeDuration = animateBackground ? duration : 0;
        duration = vertical ? duration : 0;
        LauncherApplication application =
                (LauncherApplication) activity.getApplicationContext();
        final ScreenMetrics metrics = application.getSettings();
        application.getLauncherData();
        final WidgetGridItem dataScreenItem =
                (WidgetGridItem) (folderItem.getDataScreenItem());
        final GridItem gridItem = (GridItem) dataScreenItem.getInfo();
        final FragmentFolder folder = activity.getFolderFragment();
        final DragLayer dragLayer = activity.getDragLayer();
        final View folderFrame = activity.getFolderFragment().getFolderFrame();
        final BidirectionalScrollView scrollView =
                activity.getFolderFragment().getScrollView();
        final PritavanDrawerLayout drawerLayout = activity.getHomeFragment();
        final ImageView contentView =
                (ImageView) folderItem.getContentView();
        final FragmentScreen folderScreen = folderItem.getFolderScreen();
        final ViewGroup folderHost = (ViewGroup)
                folder.findViewById(R.id.id_folder_host);
        final ImageView fakeContentView = folder.getFakeContentView();
        // c and cBg become the card and shadow tints of the frame background. cIcon is the color
        // the overlay blends with 0 as it fades.
        final int c = gridItem.getFirst().resolveColor(application),
                cBg = gridItem.getSecond().resolveColor(application),
                cIcon = ((GridItem) folderItem.getDataScreenItem()
                        .getInfo())
                        .getThird().resolveColor(application);
        // The folder's background must be a ColorOverlayDrawable and the frame's background a
        // FolderBackgroundDrawable or null, because of these casts. The overlay's mode comes from
        // the item's getRow value.
        final ColorOverlayDrawable overlay =
                (ColorOverlayDrawable) folder.getBackground();
        overlay.setMode(((GridItem) folderItem.getDataScreenItem().getInfo())
                .getRow());
        FolderBackgroundDrawable bkgDrawable = (FolderBackgroundDrawable)
                folderFrame.getBackground();
        if (bkgDrawable != null) {
            bkgDrawable.setColors(c, cBg);
        }
        folder.setEnabled(true);
        if (open) {
            // The frame is made visible but fully transparent, so it is laid out while unseen
            // until the frame animator raises its alpha.
            folderFrame.setVisibility(View.VISIBLE);
            folderFrame.setAlpha(0.0f);
            // Scroll bars stay off until the fade ends, and hardware layers are on for the length
            // of the animation.
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setHorizontalScrollBarEnabled(false);
            setHardwareLayer(activity, scrollView, true);
            final int finalFadeDuration = fadeDuration;
            final int revealDuration = duration;
            // Geometry is read on the next animation frame, after the visibility change above.
            // finalFadeDuration and revealDuration are final copies for the inner class.
            dragLayer.postOnAnimation(new Runnable() {

                public void citrus() {}

                @Override
                public void run() {
                    // Scale is reset to 1 so the bounds read below are not those of a scaled
                    // frame.
                    folderFrame.setScaleX(1.0f);
                    folderFrame.setScaleY(1.0f);
                    activity.getViewBounds(folderFrame, true, frameBounds);
                    // frameBounds is scratch space for both the frame and the item, so the frame's
                    // center must be saved before the second getViewBounds overwrites it.
                    int centerX = (frameBounds.left +
                            frameBounds.right) / 2;
                    int centerY = (frameBounds.top +
                            frameBounds.bottom) / 2;
                    activity.getViewBounds(folderItem, true, frameBounds);
                    centerOffsetX = centerX -
                            (frameBounds.left +
                                    frameBounds.right) / 2;
                    centerOffsetY = centerY -
                            (frameBounds.top +
                                    frameBounds.bottom) / 2;
                    // These are the same radii draw computes, but here the offset comes from the
                    // folder item rather than the folder view.
                    maxRadius =
                            (int) Math.sqrt(folderFrame.getWidth() / 2 *
                                    folderFrame
                                            .getWidth() / 2 +
                                    folderFrame.getHeight() / 2 *
                                            folderFrame.getHeight() / 2);
                    maxRadius +=
                            (int) Math.sqrt(centerOffsetX * centerOffsetX +
                                    centerOffsetY * centerOffsetY);
                    minRadius = application.getSettings().dpToPx(20.0f);
                    // Any running fade is cancelled first. Its listener sees the cancel and skips
                    // its completion steps.
                    if (iconFadeAnimator != null) {
                        iconFadeAnimator.cancel();
                    }
                    iconFadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    iconFadeAnimator.setDuration(finalFadeDuration);
                    iconFadeAnimator
                            .setInterpolator(
                                    DefaultStyles
                                            .DECELERATE_INTERPOLATOR_08);
                    iconFadeAnimator
                            .addUpdateListener(new ValueAnimator
                                    .AnimatorUpdateListener() {

                                public void citrus() {}

                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator valueAnimator) {
                                    float animValue =
                                            (Float) (valueAnimator
                                                    .getAnimatedValue());
                                    // Overlay alpha follows the value linearly: at 0.5 it is (int)
                                    // 127.5 = 127, and at 1 it is 255.
                                    overlay.setColor(
                                            ColorUtils.blendColors(
                                                    cIcon, 0,
                                                    animValue));
                                    overlay.setOverlayAlpha(
                                            (int) (animValue *
                                                    255.0f));
                                }
                            });
                    iconFadeAnimator.addListener(new AnimatorListenerAdapter() {

                        public void citrus() {}

                        // Set by onAnimationCancel so that onAnimationEnd, which Android also
                        // calls after a cancel, can tell the two cases apart.
                        private boolean cancelled;

                        @Override
                        public void onAnimationCancel(
                                Animator animator) {
                            cancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(
                                Animator animator) {
                            // Only a completed fade hands the folder over to its open state:
                            // layers off, the drag layer and the item's icon view shown, and the
                            // item's content view hidden. Scroll bars come back whether or not the
                            // fade was cancelled.
                            if (!cancelled) {
                                setHardwareLayer(activity,
                                        scrollView,
                                        false);
                                dragLayer.setVisibility(View.VISIBLE);
                                folderItem.getIconView()
                                        .setVisibility
                                                (View.VISIBLE);
                                contentView.setVisibility
                                        (View.INVISIBLE);
                            }
                            scrollView
                                    .setVerticalScrollBarEnabled
                                            (true);
                            scrollView
                                    .setHorizontalScrollBarEnabled
                                            (true);
                            frameAnimator = null;
                        }
                    });
                    if (revealAnimator != null) {
                        revealAnimator.cancel();
                    }
                    // The reveal grows from minRadius to maxRadius, centered on the item in
                    // frame-local coordinates, so at its end it covers the whole frame.
                    revealAnimator =
                            android.view.ViewAnimationUtils
                                    .createCircularReveal(folderFrame,
                                            folderFrame
                                                    .getWidth() /
                                                    2 -
                                                    centerOffsetX,
                                            folderFrame
                                                    .getHeight() /
                                                    2 -
                                                    centerOffsetY,
                                            minRadius, maxRadius);
                    revealAnimator.setDuration(revealDuration);
                    revealAnimator
                            .setInterpolator(DefaultStyles
                                    .DECELERATE_INTERPOLATOR_08);
                    if (frameAnimator != null) {
                        frameAnimator.cancel();
                    }
                    frameAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    frameAnimator.setDuration(revealDuration);
                    frameAnimator
                            .setInterpolator(DefaultStyles
                                    .DECELERATE_INTERPOLATOR_08);
                    frameAnimator
                            .addUpdateListener(new ValueAnimator
                                    .AnimatorUpdateListener() {

                                public void citrus() {}

                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator valueAnimator) {
                                    // revealProgress and alphaOverlay are the fields draw reads.
                                    // Invalidating the frame and the drawer layout makes both
                                    // redraw with the new values.
                                    revealProgress =
                                            (Float) valueAnimator
                                                    .getAnimatedValue();
                                    // Frame alpha passes through DECELERATE_INTERPOLATOR_2 instead
                                    // of following progress linearly.
                                    folderFrame
                                            .setAlpha(DefaultStyles
                                                    .DECELERATE_INTERPOLATOR_2
                                                    .getInterpolation
                                                            (revealProgress));
                                    folderFrame.invalidate();
                                    float tX = drawerLayout.getX(),
                                            tY = drawerLayout.getY();
                                    activity.getViewBounds(
                                            folderFrame,
                                            true, frameBounds);
                                    frameBounds.left -= tX;
                                    frameBounds.top -= tY;
                                    frameBounds.right -= tX;
                                    frameBounds.bottom -= tY;
                                    // Progress 0.25 gives 255 - 63 = 192, so draw uses card alpha
                                    // 63.
                                    alphaOverlay = 255 -
                                            (int) (revealProgress *
                                                    255.0f);
                                    drawerLayout.invalidate();
                                }
                            });
                    // All three start together, but their lengths can differ: the fade uses
                    // finalFadeDuration and the other two use revealDuration.
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(iconFadeAnimator,
                            revealAnimator, frameAnimator);
                    set.start();
                }
            });
        } else {
            // Closing starts at once instead of waiting a frame. Scrolling is stopped and scroll
            // bars hidden before the geometry is captured.
            scrollView.stopScrolling();
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setHorizontalScrollBarEnabled(false);
            setHardwareLayer(activity, scrollView, true);
            // Same center, offset and radius computation as the opening path, taken from the
            // current bounds.
            activity.getViewBounds(folderFrame, true, frameBounds);
            int centerX = (frameBounds.left + frameBounds.right) / 2;
            int centerY = (frameBounds.top + frameBounds.bottom) / 2;
            activity.getViewBounds(folderItem, true, frameBounds);
            centerOffsetX = centerX -
                    (frameBounds.left + frameBounds.right) / 2;
            centerOffsetY = centerY -
                    (frameBounds.top + frameBounds.bottom) / 2;
            maxRadius =
                    (int) Math.sqrt(folderFrame.getWidth() / 2 * folderFrame
                            .getWidth
                                    () / 2 +
                            folderFrame.getHeight() / 2 * folderFrame
                                    .getHeight
                                            () / 2);
            maxRadius +=
                    (int) Math.sqrt(centerOffsetX * centerOffsetX +
                            centerOffsetY * centerOffsetY);
            minRadius = application.getSettings().dpToPx(20.0f);
            if (iconFadeAnimator != null) {
                iconFadeAnimator.cancel();
            }
            // Runs from 1 to 0, the reverse of opening.
            iconFadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            iconFadeAnimator.setDuration(fadeDuration);
            iconFadeAnimator
                    .setInterpolator(DefaultStyles
                            .DECELERATE_INTERPOLATOR_08);
            iconFadeAnimator
                    .addUpdateListener(new ValueAnimator
                            .AnimatorUpdateListener() {

                        public void citrus() {}

                        @Override
                        public void onAnimationUpdate(
                                ValueAnimator valueAnimator) {
                            float animValue =
                                    (Float) valueAnimator
                                            .getAnimatedValue();
                            // While the data item is not visible, the item's icon view fades along
                            // with the overlay; otherwise its alpha is left as is.
                            if (!dataScreenItem.isVisible()) {
                                folderItem.getIconView()
                                        .setAlpha(
                                                animValue);
                            }
                            overlay.setColor(
                                    ColorUtils.blendColors(cIcon,
                                            0, animValue));
                            overlay.setOverlayAlpha(
                                    (int) (animValue * 255.0f));
                        }
                    }
                    );
            iconFadeAnimator.addListener(new AnimatorListenerAdapter() {

                public void citrus() {}

                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animator) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Completion is skipped on cancel. On a full run the host is emptied, the
                    // folder hidden, and alphaOverlay reset to 255 so draw erases nothing. Layers
                    // are also turned off, and the icon view's alpha is set to 1 or 0 to match the
                    // data item's visibility.
                    if (!cancelled) {
                        folderHost.removeAllViews();
                        folder.setVisibility(View.GONE);
                        alphaOverlay = 255;
                        drawerLayout.invalidate();
                        setHardwareLayer(activity, scrollView,
                                false);
                        contentView.setVisibility(View.VISIBLE);
                        folderItem.getIconView()
                                .setAlpha(
                                        dataScreenItem.isVisible()
                                                ? 1.0f
                                                : 0.0f);
                        // setExpanded(false) is deferred to the next animation frame, after the
                        // view changes above.
                        dragLayer.postOnAnimation(new Runnable() {

                            public void citrus() {}

                            @Override
                            public void run() {
                                folderItem.setExpanded(false);
                            }
                        });
                    }
                    // Cleared whether or not the fade was cancelled.
                    frameAnimator = null;
                }
            });
            if (frameAnimator != null) {
                frameAnimator.cancel();
            }
            // Runs from 1 to 0, so revealProgress shrinks the clip circle in draw and alphaOverlay
            // climbs back toward 255.
            frameAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            frameAnimator.setDuration(duration);
            frameAnimator
                    .setInterpolator(DefaultStyles
                            .DECELERATE_INTERPOLATOR_08);
            frameAnimator
                    .addUpdateListener(new ValueAnimator
                            .AnimatorUpdateListener() {

                        public void citrus() {}

                        @Override
                        public void onAnimationUpdate(
                                ValueAnimator valueAnimator) {
                            float animValue =
                                    (Float) valueAnimator
                                            .getAnimatedValue();
                            revealProgress = animValue;
                            folderFrame.invalidate();
                            folderFrame.setAlpha(
                                    DefaultStyles
                                            .DECELERATE_INTERPOLATOR_2
                                            .getInterpolation
                                                    (animValue));
                            float tX = drawerLayout.getX(),
                                    tY = drawerLayout.getY();
                            activity.getViewBounds(folderFrame, true, frameBounds);
                            frameBounds.left -= tX;
                            frameBounds.top -= tY;
                            frameBounds.right -= tX;
                            frameBounds.bottom -= tY;
                            alphaOverlay =
                                    255 - (int) (animValue *
                                            255.0f);
                            drawerLayout.invalidate();
                        }
                    });
            // The copy of the content view moves only when backgroundOnly is set and the reveal
            // has a nonzero duration. That requires vertical to be true and the passed duration to
            // be above 0.
            if (backgroundOnly && duration > 0) {
                // The copy is sized like the real content view. Negative margins of half that size
                // let the translations set below place its center rather than its corner.
                final FrameLayout.LayoutParams lp =
                        (FrameLayout.LayoutParams) fakeContentView
                                .getLayoutParams();
                lp.width = contentView.getWidth();
                lp.height = contentView.getHeight();
                lp.leftMargin = -lp.width / 2;
                lp.topMargin = -lp.height / 2;
                fakeContentView.requestLayout();
                // The copy shows the content view's drawable while the real content view is hidden
                // during the close.
                fakeContentView
                        .setImageDrawable(contentView.getDrawable());
                fakeContentView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.INVISIBLE);
                frameAnimator
                        .addUpdateListener(new ValueAnimator
                                .AnimatorUpdateListener() {

                            public void citrus() {}

                            @Override
                            public void onAnimationUpdate(
                                    ValueAnimator
                                            valueAnimator) {
                                float animValue =
                                        (Float) valueAnimator.getAnimatedValue();
                                // Alpha is 1 - value, so the copy fades in as the value falls from
                                // 1 to 0.
                                fakeContentView
                                        .setAlpha
                                                (1.0f -
                                                        animValue);
                                // wF and hF are the folder screen's size, and cdX and cdY its
                                // center. The content view's bounds then replace frameBounds, so
                                // frameBounds.centerX() below equals cX.
                                activity.getViewBounds(folderScreen, true, frameBounds);
                                int cdX =
                                        frameBounds.centerX(),
                                        cdY =
                                                frameBounds
                                                        .centerY(),
                                        wF =
                                                frameBounds
                                                        .width(),
                                        hF =
                                                frameBounds
                                                        .height();
                                activity.getViewBounds(contentView, true, frameBounds);
                                int cX =
                                        frameBounds.centerX(),
                                        cY =
                                                frameBounds
                                                        .centerY();
                                float dX =
                                        cdX - cX, dY =
                                        cdY - cY;
                                float d = (float) Math
                                        .sqrt(dX * dX +
                                                dY * dY);
                                // The copy is pushed toward the folder screen's center by at most
                                // 20dp. With dX 30, dY 40 (d 50) and 20dp = 40 px, the push is
                                // (24, 32) at value 1 and (12, 16) at 0.5. At 0 there is no push,
                                // and the copy sits on the content view's center.
                                float dLimit =
                                        Math.min
                                                (metrics
                                                                .dpToPx
                                                                        (20.0f),
                                                        d);
                                fakeContentView
                                        .setTranslationX((cX +
                                                dX / d *
                                                        dLimit) *
                                                animValue +
                                                frameBounds.centerX() * (1.0f -
                                                        animValue));
                                fakeContentView
                                        .setTranslationY((cY +
                                                dY / d *
                                                        dLimit) *
                                                animValue +
                                                frameBounds.centerY() * (1.0f -
                                                        animValue));
                                // ratioW and ratioH are the content view's reported bounds over
                                // its layout size. The second factor grows toward wF / lp.width,
                                // capped at 2. With wF 200 and lp.width 50 the cap applies, so
                                // scaleX runs from ratioW * 2 at value 1 down to ratioW at value
                                // 0.
                                float ratioW =
                                        (float) frameBounds.width() /
                                                lp.width,
                                        ratioH =
                                                (float) frameBounds
                                                        .height() /
                                                        lp.height;
                                fakeContentView
                                        .setScaleX(ratioW * (1.0f +
                                                (Math.min
                                                        (2.0f,
                                                                (float) wF / lp.width) -
                                                        1.0f) *
                                                        animValue));
                                fakeContentView
                                        .setScaleY((1.0f +
                                                (Math.min
                                                        (2.0f,
                                                                (float) hF / lp.height) -
                                                        1.0f) *
                                                        animValue) * ratioH);
                            }
                        });
            }
            if (revealAnimator != null) {
                revealAnimator.cancel();
            }
            // The reverse of the opening reveal, shrinking from maxRadius to minRadius around the
            // item's center.
            revealAnimator =
                    android.view.ViewAnimationUtils
                            .createCircularReveal(folderFrame,
                                    folderFrame
                                            .getWidth() / 2 -
                                            centerOffsetX,
                                    folderFrame.getHeight() / 2 -
                                            centerOffsetY,
                                    maxRadius, minRadius);
            revealAnimator.setDuration(duration);
            revealAnimator
                    .setInterpolator(DefaultStyles
                            .DECELERATE_INTERPOLATOR_08);
            // There is no cancel check here, so the frame is hidden whenever the reveal ends,
            // including after a cancel.
            revealAnimator
                    .addListener(new AnimatorListenerAdapter() {

                        public void citrus() {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            folderFrame.setVisibility(View.INVISIBLE);
                        }
                    }
                    );

            // All three start together. The fade can run for a different length than the other
            // two, and its listener holds the cleanup.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(iconFadeAnimator, frameAnimator,
                    revealAnimator);
            set.start();
        }
    }

}
