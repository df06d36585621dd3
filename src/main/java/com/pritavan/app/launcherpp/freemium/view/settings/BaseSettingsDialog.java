/*
 * Hosts a settings panel inside the launcher's settings fragment, and can shrink the live home
 * screen into a preview frame while the panel is open. setActive(true) must run first; it copies
 * the activity, application, fragments and settings views into fields. showSettings then inflates
 * a caller's layout into the popup container, fades it and the overlay in, and wires up the
 * preview, the buttons and the orientation layouts. Lifecycle events go out through one
 * SettingsDialogCallbacks object, held until dismissSettings finishes; that method undoes the home
 * transform and clears the callbacks, preview and inflated view. showDialog and dismissDialog
 * separately track one platform Dialog, with state 20 pushed while it is shown.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pritavan.android.util.view.PritavanFrameLayout;
import com.pritavan.android.util.view.FixedAspectRatioFrameLayout;
import com.pritavan.android.util.view.TouchBlockingFrameLayout;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.FragmentHome;
import com.pritavan.app.launcherpp.freemium.view.FragmentSystemBars;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.desktop.FragmentDesktop;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentFakeDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentFixedDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentLeftDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentRightDock;
import com.pritavan.app.launcherpp.freemium.view.folder.FragmentFolder;
import com.pritavan.app.launcherpp.freemium.view.popupmenu.FragmentPopupMenu;
import com.pritavan.app.launcherpp.freemium.view.screen.PanelScreenItem;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;

public abstract class BaseSettingsDialog extends FrameLayout implements View.OnClickListener {

    /**
     * Hooks called at fixed points while the panel opens, lays out its preview, changes
     * orientation, closes and is reset or applied. Every hook is empty here, so a subclass
     * overrides only the ones it needs, and each hook gets the inflated dialog view.
     */
    public abstract static class SettingsDialogCallbacks {
        /**
         * Defaults to true and is read back only through isInteractive.
         */
        private boolean interactive = true;

        /**
         * Called right after inflation, before the preview frame, the orientation layouts and the
         * buttons are looked up, so views can still be adjusted before showSettings reads them.
         */
        public void onViewInflated(View dialogView) {
        }

        public void setInteractive(boolean interactive) {
            this.interactive = interactive;
        }

        public boolean isInteractive() {
            return this.interactive;
        }

        /**
         * Returns the isPortrait value of the application's settings as it is. The same value is
         * passed as the orientation flag when a fixed-ratio preview is sized.
         */
        public boolean isLandscape(LauncherActivity activity) {
            return ((LauncherApplication) activity.getApplicationContext()).getSettings().isPortrait();

        }

        /**
         * Fired last in showSettings, after the buttons are wired but while the fade-in is still
         * running.
         */
        public void onSettingsOpening(View dialogView) {
        }

        /**
         * Fired from the fade-in end action, once the popup container reaches full alpha.
         */
        public void onSettingsOpened(View dialogView) {
        }

        public void citrus() {
        }

        /**
         * Called from setActive(false) while a panel is open, followed right away by onResume and
         * then onOrientationChanged.
         */
        public void onPause(View dialogView) {
        }

        public void onResume(View dialogView) {
        }

        /**
         * Called after the orientation-changing layouts have been set for the current metrics.
         */
        public void onOrientationChanged(View dialogView) {
        }

        /**
         * Called at the start of every layout change of the preview frame, before the mask and
         * home transform are updated. onPreviewLayoutEnd follows once the overlay resize has been
         * posted, not after that resize has run.
         */
        public void onPreviewLayoutStart(View dialogView) {
        }

        public void onPreviewLayoutEnd(View dialogView) {
        }

        /**
         * First hook of dismissSettings, in both the animated and the immediate path.
         */
        public void onCloseStart(View dialogView) {
        }

        /**
         * In the animated path this fires after both fade-outs have started. In the immediate path
         * it fires after cleanup, as the last hook.
         */
        public void onCloseAnimationStart(View dialogView) {
        }

        /**
         * Both dismiss hooks belong to closeSettings and bracket the clearing of the secondary
         * popup container.
         */
        public void onDismissStart(View dialogView) {
        }

        public void onDismissed(View dialogView) {
        }

        /**
         * onClosed comes before home and the popups are restored; onCleanup comes after the popup
         * container has been emptied.
         */
        public void onClosed(View dialogView) {
        }

        public void onCleanup(View dialogView) {
        }

        /**
         * Bound to the reset button if the layout has one. onApply is bound to the apply button
         * and runs before the settings fragment is blocked.
         */
        public void onReset(View dialogView) {
        }

        public void onApply(View dialogView) {
        }
    }

    /**
     * Set by showSettings and cleared at the end of dismissSettings. A non-null value is what
     * tells setActive(false), closeSettings and dismissSettings that a panel is open.
     */
    private SettingsDialogCallbacks callbacks;
    /**
     * Holds the value returned by inflate with the popup container as parent, which is the
     * container itself, not the root of the inflated layout.
     */
    private View dialogView;

    /**
     * These stay null until setActive(true) fills them, and every other method relies on them.
     */
    protected LauncherActivity activity;
    protected LauncherApplication application;
    protected DragLayer dragLayer;
    protected ScreenMetrics deviceMetrics;
    protected LauncherData themeConfig;
    protected FragmentSystemBars systemBars;
    protected FragmentHome home;
    protected FragmentDesktop desktop;
    protected FragmentDock dock;
    protected FragmentFakeDock fakeDock;
    protected FragmentLeftDock leftDock;
    protected FragmentRightDock rightDock;
    protected FragmentFixedDock fixedDock;
    protected FragmentSettings settingsFragment;
    protected FragmentAppDrawer appDrawer;
    protected FragmentFolder folder;
    protected FragmentPopupMenu popupMenu;
    protected PritavanFrameLayout contentFrame;
    protected FrameLayout popupContainer;
    protected FrameLayout popupContainer2;
    protected TouchBlockingFrameLayout overlay;
    /**
     * The view with the preview id inside the inflated layout, or null if there is none. Its type
     * decides livePreviewType and whether home is shrunk into it.
     */
    protected FrameLayout previewView;

    /**
     * Optional layouts in the dialog whose axis follows the screen orientation; the reversed one
     * always takes the other axis.
     */
    private LinearLayout orientationLayout;
    private LinearLayout reversedOrientationLayout;

    /**
     * Empty by default so subclasses can override it.
     */
    public void onPrepare(){}

    public BaseSettingsDialog(Context context) {
        super(context);
    }

    public BaseSettingsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSettingsDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Searches three grids in order (the dock screen, the desktop's current screen and the fixed
     * dock screen) and returns the first match, or null. A match is a PanelScreenItem whose item
     * info is the same object as the first panel info in the launcher data. The class check is
     * exact, so subclasses of PanelScreenItem never match, and the info is compared by reference.
     * If the panel info list is empty, get(0) throws.
     */
    public static View findLivePreviewView(LauncherActivity activity) {
        LauncherApplication application = (LauncherApplication) activity.getApplicationContext();
        ViewFixedGridLayout gridLayout;
        int iMax;
        View view;
        gridLayout = activity.getDockFragment().getFragmentScreen().getGridLayout();
        iMax = gridLayout.getChildCount();
        for (int i = 0; i < iMax; i++) {
            view = gridLayout.getChildAt(i);
            if (view.getClass().equals(PanelScreenItem.class) && ((PanelScreenItem) view).getDataScreenItem().getInfo() == application.getLauncherData().getPanelInfos().get(0))
                return view;
        }
        // Only the desktop screen currently returned by getCurrentFragmentScreen is searched, not
        // every desktop page.
        gridLayout = activity.getDesktopFragment().getCurrentFragmentScreen().getGridLayout();
        iMax = gridLayout.getChildCount();
        for (int i = 0; i < iMax; i++) {
            view = gridLayout.getChildAt(i);
            if (view.getClass().equals(PanelScreenItem.class) && ((PanelScreenItem) view).getDataScreenItem().getInfo() == application.getLauncherData().getPanelInfos().get(0))
                return view;
        }
        gridLayout = activity.getFixedDockFragment().getFragmentScreen().getGridLayout();
        iMax = gridLayout.getChildCount();
        for (int i = 0; i < iMax; i++) {
            view = gridLayout.getChildAt(i);
            if (view.getClass().equals(PanelScreenItem.class) && ((PanelScreenItem) view).getDataScreenItem().getInfo() == application.getLauncherData().getPanelInfos().get(0))
                return view;
        }
        return null;
    }

    /**
     * Returns a view to its untransformed state with the given visibility. The pivot is put at the
     * centre using integer division, so a view 101 px wide gets a pivot of 50. A view that has not
     * been laid out yet has a size of 0 and so gets a pivot of 0.
     */
    public static void resetView(View view, int visibility) {
        view.setVisibility(visibility);
        view.setAlpha(1.f);
        view.setScaleX(1.f);
        view.setScaleY(1.f);
        view.setTranslationX(0.f);
        view.setTranslationY(0.f);
        view.setRotation(0.f);
        view.setRotationX(0.f);
        view.setRotationY(0.f);
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        view.setZ(0f);
    }

    /**
     * Final, so the opening order stays fixed: push state 17, lock home, hide the system bars,
     * inflate, set up the preview, orient the layouts, fade in, wire the buttons, then report
     * onSettingsOpening. Requires setActive(true) first. Calling it again without dismissing
     * replaces the callbacks and inflates another layout into the same container.
     */
    public final void showSettings(int dialogLayout, final SettingsDialogCallbacks callbacks) {
        application.pushState(17);
        home.setInteractionEnabled(false);
        systemBars.setVisibility(View.GONE);

        this.callbacks = callbacks;
        // Because a parent is given, inflate attaches the layout to the popup container and
        // returns the container. Every later findViewById therefore searches all of its children.
        this.dialogView = LayoutInflater.from(getContext()).inflate(dialogLayout, this.popupContainer);
        this.callbacks.onViewInflated(dialogView);
        previewView = (FrameLayout) this.dialogView.findViewById(R.id.id_settings_dialog_preview);
        // Only a layout with a preview frame shows the overlay. The overlay fades in over 200 ms
        // times the animation scale, for example (int)(200 * 0.5) = 100 ms at scale 0.5.
        if (previewView != null) {
            ((View) this.overlay.getParent()).setVisibility(View.VISIBLE);
            this.overlay.setAlpha(0);
            this.overlay.animate().alpha(1).setDuration((int) (200 * themeConfig.getAnimationScale()));

            if (previewView instanceof FixedAspectRatioFrameLayout) {
                // Type 1 scales the real home fragment down into the frame. The frame's ratio
                // comes from the drag layer's size minus its padding, with 200 dp converted to
                // pixels as the last argument.
                livePreviewType = 1;
                ((FixedAspectRatioFrameLayout) previewView).setAspectRatio(
                        dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight(),
                        dragLayer.getHeight() - dragLayer.getPaddingTop() - dragLayer.getPaddingBottom(),
                        this.callbacks.isLandscape(activity),
                        deviceMetrics.dpToPx(200.0F));
                // Each layout pass maps the drag layer's padded content onto the preview bounds.
                // Example: content of 1080x1920 with top padding 72 and preview bounds at left
                // 100, top 300, size 540x960 give a scale of 0.5 on both axes, translationX 100
                // and translationY 300 - 0.5*72 = 264. With the pivot at 0,0, home's point at y 72
                // then lands at 264 + 36 = 300.
                previewView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        BaseSettingsDialog.this.callbacks.onPreviewLayoutStart(dialogView);
                        final Rect rect = new Rect();
                        activity.getViewBounds(previewView, true, rect);
                        // Hands the preview bounds to the content frame as its mask; the open and
                        // close fades animate the mask's alpha separately.
                        contentFrame.setMask(rect, 0);
                        final int dragWidth = dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight();
                        final int dragHeight = dragLayer.getHeight() - dragLayer.getPaddingTop() - dragLayer.getPaddingBottom();
                        // Float division keeps fractional scales. A drag layer with no content
                        // size would make these infinite or NaN.
                        final float scaleX = ((float) rect.width()) / dragWidth;
                        final float scaleY = ((float) rect.height()) / dragHeight;
                        home.setTranslationX(rect.left - scaleX * dragLayer.getPaddingLeft());
                        home.setTranslationY(rect.top - scaleY * dragLayer.getPaddingTop());
                        home.setScaleX(scaleX);
                        home.setScaleY(scaleY);
                        // The overlay is resized on the next animation frame, not inside this
                        // listener, so its new layout request is made outside the layout pass that
                        // called the listener.
                        dragLayer.postOnAnimation(new Runnable() {
                            @Override
                            public void run() {
                                // Subtracts the drag layer's padding before the rect is used as
                                // overlay margins; for example, top 300 with a top padding of 72
                                // becomes a topMargin of 228.
                                rect.offset(-dragLayer.getPaddingLeft(), -dragLayer.getPaddingTop());
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) overlay.getLayoutParams();
                                layoutParams.leftMargin = rect.left;
                                layoutParams.topMargin = rect.top;
                                layoutParams.width = rect.width();
                                layoutParams.height = rect.height();
                                overlay.requestLayout();
                            }
                        });
                        BaseSettingsDialog.this.callbacks.onPreviewLayoutEnd(dialogView);
                    }
                });
                // Enters desktop edit mode only if state 10 is not already active, and in that
                // case also makes the drag layer background transparent.
                if (!application.containsState(10)) {
                    activity.enterEditDesktop(false, -1);
                    dragLayer.setBackgroundColor(Color.TRANSPARENT);
                }
                home.setVisibility(View.VISIBLE);
                // The translation in the layout listener assumes the pivot is at the top-left
                // corner. Home starts transparent and fades in over the same duration as the
                // overlay.
                home.setPivotX(0);
                home.setPivotY(0);
                home.setAlpha(0.f);
                home.animate().alpha(1.f).setDuration((int) (200 * themeConfig.getAnimationScale()));
            } else {
                // Type 2 does not transform home; its listener only updates the mask and the
                // overlay bounds.
                livePreviewType = 2;
                previewView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        BaseSettingsDialog.this.callbacks.onPreviewLayoutStart(dialogView);
                        final Rect rect = new Rect();
                        activity.getViewBounds(previewView, true, rect);
                        contentFrame.setMask(rect, 0);
                        dragLayer.postOnAnimation(new Runnable() {
                            @Override
                            public void run() {
                                rect.offset(-dragLayer.getPaddingLeft(), -dragLayer.getPaddingTop());
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) overlay.getLayoutParams();
                                layoutParams.leftMargin = rect.left;
                                layoutParams.topMargin = rect.top;
                                layoutParams.width = rect.width();
                                layoutParams.height = rect.height();
                                overlay.requestLayout();
                            }
                        });
                        BaseSettingsDialog.this.callbacks.onPreviewLayoutEnd(dialogView);
                    }
                });
            }
        } else {
           // Type 0 is used when the layout has no preview frame; the overlay and home are then
           // left untouched.
           livePreviewType = 0;
        }

        // For the scaled preview, interaction is locked again and home is clipped to its bounds;
        // dismissSettings turns the clipping back off.
        if (previewView instanceof FixedAspectRatioFrameLayout) {
            home.setInteractionEnabled(false);
            home.setClipToPadding(true);
            home.setClipChildren(true);
        }

        // Portrait gives a vertical layout and a horizontal reversed layout; landscape swaps them.
        // setActive(false) applies the same rule again.
        this.orientationLayout = (LinearLayout) this.dialogView.findViewById(R.id.id_settings_dialog_orientation_changing_linearlayout);
        if (this.orientationLayout != null)
            orientationLayout.setOrientation(deviceMetrics.isPortrait() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        reversedOrientationLayout = (LinearLayout) this.dialogView.findViewById(R.id.id_settings_dialog_orientation_changing_linearlayout_reversed);
        if (reversedOrientationLayout != null) {
            reversedOrientationLayout.setOrientation(deviceMetrics.isPortrait() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        }

        // As the fade-in fraction goes from 0 to 1, the mask alpha falls from 255 to 0; halfway it
        // is 255 - (int)(255*0.5) = 128.
        popupContainer.setVisibility(View.VISIBLE);
        popupContainer.setAlpha(0);
        popupContainer.animate().alpha(1).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                contentFrame.setMaskAlpha(0xff - (int) (0xff * animation.getAnimatedFraction()), 0);
            }
        }).setDuration((int)(200 * themeConfig.getAnimationScale()))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        BaseSettingsDialog.this.callbacks.onSettingsOpened(dialogView);
                    }
                });
        // Cancel calls no callback; it only blocks the settings fragment.
        View cancelButton = this.dialogView.findViewById(R.id.id_settings_dialog_button_cancel);
        if (cancelButton != null)
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsFragment.setBlocked(true);
                }
            });
        View resetButton = this.dialogView.findViewById(R.id.id_settings_dialog_button_reset);
        if (resetButton != null)
            resetButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseSettingsDialog.this.callbacks.onReset(dialogView);
                }
            });
        // Apply reports onApply first and blocks the settings fragment afterwards, so the callback
        // runs while the fragment is still unblocked.
        View applyButton = this.dialogView.findViewById(R.id.id_settings_dialog_button_apply);
        if (applyButton != null)
            applyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseSettingsDialog.this.callbacks.onApply(dialogView);
                    settingsFragment.setBlocked(true);
                }
            });
        this.callbacks.onSettingsOpening(dialogView);
    }

    /**
     * Held only from showDialog until dismissDialog.
     */
    private Dialog dialog;

    /**
     * Replaces any show, dismiss and cancel listeners already on the dialog. State 20 is pushed
     * when the dialog shows and popped from both the dismiss and the cancel listener.
     */
    public void showDialog(final Dialog dialog) {
        this.dialog = dialog;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                application.pushState(20);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                application.popState(20);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                application.popState(20);
            }
        });
        dialog.show();
    }

    /**
     * With true, it caches every collaborator from the hosting context, which must be a
     * LauncherActivity, and makes the overlay block touches. With false and a panel open, it runs
     * the pause, resume and orientation hooks in that order and re-sizes the preview and the
     * orientation layouts. The stroke is set in every case, so contentFrame must already be set.
     * Its width is at least 2 px; for example, 1 dp at density 3 gives 3 px.
     */
    public void setActive(boolean active) {
        if (active) {
            this.activity = ((LauncherActivity) getContext());
            this.application = (LauncherApplication) this.activity.getApplicationContext();
            this.dragLayer = activity.getDragLayer();
            this.systemBars = activity.getSystemBarsFragment();
            this.deviceMetrics = application.getSettings();
            this.themeConfig = application.getLauncherData();
            this.home = activity.getHomeFragment();
            this.desktop = activity.getDesktopFragment();
            this.dock = activity.getDockFragment();
            this.fakeDock = activity.getFakeDockFragment();
            this.leftDock = activity.getLeftDockFragment();
            this.rightDock = activity.getRightDockFragment();
            this.fixedDock = activity.getFixedDockFragment();
            this.settingsFragment = activity.getSettingsFragment();
            this.appDrawer = activity.getAppDrawerFragment();
            this.folder = activity.getFolderFragment();
            this.popupMenu = activity.getPopupMenuFragment();
            // These views belong to the settings fragment's layout, so they are looked up there
            // and not in this view.
            this.contentFrame = (PritavanFrameLayout) settingsFragment.findViewById(R.id.id_settings_content_frame);
            this.popupContainer = (FrameLayout) settingsFragment.findViewById(R.id.id_settings_popup);
            this.popupContainer2 = (FrameLayout) settingsFragment.findViewById(R.id.id_settings_popup2);
            this.overlay = (TouchBlockingFrameLayout) settingsFragment.findViewById(R.id.id_settings_overlay);
            this.overlay.setBlockTouch(true);
        } else if (callbacks != null) {
            callbacks.onPause(dialogView);
            callbacks.onResume(dialogView);
            // Three nested posts delay the aspect-ratio update by three animation frames, so the
            // drag layer's size is read several frames after this call rather than at once.
            if (previewView instanceof FixedAspectRatioFrameLayout) {
                dragLayer.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        dragLayer.postOnAnimation(new Runnable() {
                            @Override
                            public void run() {
                                dragLayer.postOnAnimation(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((FixedAspectRatioFrameLayout) previewView).setAspectRatio(
                                                dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight(),
                                                dragLayer.getHeight() - dragLayer.getPaddingTop() - dragLayer.getPaddingBottom(),
                                                callbacks.isLandscape(activity),
                                                deviceMetrics.dpToPx(200.0F));
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                // Any other preview frame is forced to lay out again, which lets its layout
                // listener recompute the mask and the overlay bounds.
                if (previewView != null) {
                    previewView.forceLayout();
                    previewView.requestLayout();
                }
            }
            if (this.orientationLayout != null)
                orientationLayout.setOrientation(deviceMetrics.isPortrait() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            if (this.reversedOrientationLayout != null)
                reversedOrientationLayout.setOrientation(deviceMetrics.isPortrait() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            callbacks.onOrientationChanged(dialogView);
        }
        contentFrame.setStroke(true, themeConfig.getAccentColor().resolveColor(application), Math.max(2, deviceMetrics.dpToPx(1.0F)));
    }

    /**
     * Needs showDialog to have run first; with no dialog held, this.dialog is null and the call
     * throws. Dismissing here also triggers the dismiss listener, which pops state 20.
     */
    public void dismissDialog() {
        this.dialog.dismiss();
        this.dialog = null;
    }

    /**
     * Closes the secondary popup container, not the main panel: it pops state 18, re-enables home
     * and then, if a panel is open, clears popupContainer2, either after a fade or at once. The
     * callbacks and the preview are kept.
     */
    public void closeSettings(final boolean withAnimation) {
        application.popState(18);
        home.setInteractionEnabled(true);
        if (callbacks != null) {
            if (withAnimation) {
                callbacks.onDismissStart(dialogView);
                // Alpha goes back to 1 after the clear, so the hidden container is at full alpha
                // the next time it is shown.
                popupContainer2.animate().alpha(0).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        popupContainer2.setAlpha(1);
                        popupContainer2.removeAllViews();
                        popupContainer2.setVisibility(View.INVISIBLE);
                        callbacks.onDismissed(dialogView);
                    }
                }).setDuration((int)(200 * themeConfig.getAnimationScale()));
            } else {
                callbacks.onDismissStart(dialogView);
                popupContainer2.setAlpha(1);
                popupContainer2.removeAllViews();
                popupContainer2.setVisibility(View.INVISIBLE);
                callbacks.onDismissed(dialogView);
            }
        }
    }

    /**
     * Closes the main panel and does nothing if none is open. The animated path keeps the
     * callbacks in a local variable, so its end action reports to the panel that was closed even
     * if the field changes before the animation ends.
     */
    public void dismissSettings(final boolean withAnimation) {
        if (callbacks != null) {
            if (withAnimation) {
                callbacks.onCloseStart(dialogView);
                final SettingsDialogCallbacks localCallbacks = callbacks;
                // The reverse of the fade-in: the mask alpha rises with the fraction, for example
                // (int)(255*0.25) = 63 at a quarter, and a scaled home fades out with it.
                popupContainer.animate().alpha(0).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        final float fraction = animation.getAnimatedFraction();
                        contentFrame.setMaskAlpha((int) (0xff * fraction), 0);
                        if (previewView instanceof FixedAspectRatioFrameLayout) {
                            home.setAlpha(1 - fraction);
                        }
                    }
                }).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The restore runs in the end action: state 17 is popped, home is
                        // unlocked, the system bars are shown and the mask is removed.
                        localCallbacks.onClosed(dialogView);
                        application.popState(17);
                        home.setInteractionEnabled(true);
                        systemBars.setVisibility(View.VISIBLE);
                        contentFrame.setMask(null, 0);
                        // Undoes the fixed-ratio preview transform: home is hidden, its pivot goes
                        // back to the centre, and scale, translation and alpha are reset.
                        if (previewView instanceof FixedAspectRatioFrameLayout) {
                            home.setVisibility(View.INVISIBLE);
                            home.setPivotX(home.getWidth() / 2);
                            home.setPivotY(home.getHeight() / 2);
                            home.setScaleX(1);
                            home.setScaleY(1);
                            home.setTranslationX(0);
                            home.setTranslationY(0);
                            home.setAlpha(1);
                        }
                        if (previewView instanceof FixedAspectRatioFrameLayout) {
                            home.setInteractionEnabled(true);
                            home.setClipToPadding(false);
                            home.setClipChildren(false);
                        }
                        // The popup container is emptied and hidden but left at full alpha, ready
                        // for the next showSettings fade.
                        popupContainer.setAlpha(1);
                        popupContainer.removeAllViews();
                        popupContainer.setVisibility(View.INVISIBLE);
                        localCallbacks.onCleanup(dialogView);
                        // Clearing these marks the panel as closed. After this, previewView
                        // instanceof checks are false.
                        callbacks = null;
                        previewView = null;
                        dialogView = null;
                    }
                }).setDuration((int)(200 * themeConfig.getAnimationScale()));
                // The overlay fades out in parallel over the same duration, and its parent is
                // hidden afterwards. Its alpha stays 0 until showSettings sets it again.
                overlay.animate().alpha(0).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        overlay.setBackground(null);
                        overlay.removeAllViews();
                        ((View) overlay.getParent()).setVisibility(View.INVISIBLE);
                    }
                }).setDuration((int) (200 * themeConfig.getAnimationScale()));
                // Fires once both fades have started, before either end action runs.
                callbacks.onCloseAnimationStart(dialogView);
            } else {
                // Runs the same restore steps synchronously, and still reports
                // onCloseAnimationStart last even though nothing animates.
                callbacks.onCloseStart(dialogView);
                callbacks.onClosed(dialogView);
                application.popState(17);
                contentFrame.setMask(null, 0);
                if (previewView instanceof FixedAspectRatioFrameLayout) {
                    home.setVisibility(View.INVISIBLE);
                    home.setPivotX(home.getWidth() / 2);
                    home.setPivotY(home.getHeight() / 2);
                    home.setScaleX(1);
                    home.setScaleY(1);
                    home.setTranslationX(0);
                    home.setTranslationY(0);
                    home.setAlpha(1);
                }
                if (previewView instanceof FixedAspectRatioFrameLayout) {
                    home.setInteractionEnabled(true);
                    home.setClipToPadding(false);
                    home.setClipChildren(false);
                }
                systemBars.setVisibility(View.VISIBLE);
                popupContainer.setAlpha(1);
                popupContainer.removeAllViews();
                popupContainer.setVisibility(View.INVISIBLE);
                callbacks.onCleanup(dialogView);
                overlay.setBackground(null);
                overlay.removeAllViews();
                ((View) overlay.getParent()).setVisibility(View.INVISIBLE);
                callbacks.onCloseAnimationStart(dialogView);
                callbacks = null;
                previewView = null;
                dialogView = null;
            }
        }
    }

    public void citrus() {
    }

    // 0: no preview, 1: fixed aspect ratio preview of the home screen, 2: other preview
    private int livePreviewType;

    /**
     * Returns the value chosen by the last showSettings call. dismissSettings does not reset it,
     * so it keeps that value after the panel closes.
     */
    public int getLivePreviewType() {
        return livePreviewType;
    }
}
