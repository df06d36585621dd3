package com.pritavan.app.launcherpp.freemium.view.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.layout.PagedLayout;
import com.pritavan.app.launcherpp.freemium.layout.ScreenLayout;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.transition.AnimatorTransition;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.transition.AppDrawerTransition;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.transition.AppDrawerTransition2;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.transition.FadeTransition;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.transition.FlipTransition;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.transition.ScaleTransition;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;

/**
 * Settings screen for the app drawer. Position and entry/exit changes preview live and revert on
 * close unless applied.
 */
public class SettingsViewAppDrawer extends BaseSettingsDialog
{
    public SettingsViewAppDrawer(Context context)
    {
        super(context);
    }

    public SettingsViewAppDrawer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SettingsViewAppDrawer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private PagedLayout animationState;

    Rect bounds = new Rect();
    private ScreenLayout animationConfig;

    LauncherLayout settings;

    /**
     * Flips the slide switch, then enables or dims to 0.2 alpha the position, arrow and
     * minimized-colour rows that depend on it. The change is saved and the drawer handle refreshed
     * right away, with no Apply step.
     */
    private void toggleSlideSwitch()
    {
        Switch slideSwitch = (Switch) findViewById(R.id.id_settings_appdrawer_slide_switch);
        boolean selected = !slideSwitch.isChecked();
        slideSwitch.setChecked(selected);
        findViewById(R.id.id_settings_appdrawer_position).setEnabled(selected);
        findViewById(R.id.id_settings_appdrawer_position).setAlpha(selected ? 1f : 0.2f);
        findViewById(R.id.id_settings_appdrawer_arrow).setEnabled(selected);
        findViewById(R.id.id_settings_appdrawer_arrow).setAlpha(selected ? 1f : 0.2f);
        findViewById(R.id.id_settings_appdrawer_minimizedcolor).setEnabled(selected);
        findViewById(R.id.id_settings_appdrawer_minimizedcolor).setAlpha(selected ? 1f : 0.2f);
        settings.setSlideEnabled(selected);
        Persistence.save(application, settings, false);
        activity.getAppDrawerHandle().update(false, true);
    }

    private void showPositionDialog()
    {
        showSettings(R.layout.settings_dialog_position, new SettingsDialogCallbacks()
        {
            private RadioGroup portraitGroup;
            private RadioGroup landscapeGroup;

            private RadioButton portraitLeft;
            private RadioButton portraitRight;
            private RadioButton portraitBottom;
            private RadioButton landscapeLeft;
            private RadioButton landscapeRight;
            private RadioButton landscapeBottom;

            private int originalPortraitSide;
            private int originalLandscapeSide;
            private int selectedPortraitSide;
            private int selectedLandscapeSide;

            @Override
            public void onViewInflated(View content)
            {
                // The portrait side is kept through the page-index setting and the landscape side
                // through the rows setting. Both hold Gravity LEFT, RIGHT or BOTTOM.
                originalPortraitSide = settings.getPageIndex();
                originalLandscapeSide = settings.getRows();
                selectedPortraitSide = originalPortraitSide;
                selectedLandscapeSide = originalLandscapeSide;

                TextView title = (TextView) content.findViewById(R.id.id_settings_dialog_position_title);
                title.setText(R.string.settings_appdrawer_position);

                portraitLeft = (RadioButton) content.findViewById(R.id.id_settings_dialog_position_portrait_radio_left);
                portraitRight = (RadioButton) content.findViewById(R.id.id_settings_dialog_position_portrait_radio_right);
                portraitBottom = (RadioButton) content.findViewById(R.id.id_settings_dialog_position_portrait_radio_bottom);

                switch (settings.getPageIndex())
                {
                    case Gravity.LEFT:
                        portraitLeft.setChecked(true);
                        break;
                    case Gravity.RIGHT:
                        portraitRight.setChecked(true);
                        break;
                    case Gravity.BOTTOM:
                        portraitBottom.setChecked(true);
                        break;
                }

                landscapeLeft = (RadioButton) content.findViewById(R.id.id_settings_dialog_position_landscape_radio_left);
                landscapeRight = (RadioButton) content.findViewById(R.id.id_settings_dialog_position_landscape_radio_right);
                landscapeBottom = (RadioButton) content.findViewById(R.id.id_settings_dialog_position_landscape_radio_bottom);

                switch (settings.getPageIndex())
                {
                    case Gravity.LEFT:
                        portraitLeft.setChecked(true);
                        break;
                    case Gravity.RIGHT:
                        portraitRight.setChecked(true);
                        break;
                    case Gravity.BOTTOM:
                        portraitBottom.setChecked(true);
                        break;
                }

                switch (settings.getRows())
                {
                    case Gravity.LEFT:
                        landscapeLeft.setChecked(true);
                        break;
                    case Gravity.RIGHT:
                        landscapeRight.setChecked(true);
                        break;
                    case Gravity.BOTTOM:
                        landscapeBottom.setChecked(true);
                        break;
                }

                portraitGroup = (RadioGroup) content.findViewById(R.id.id_settings_dialog_position_portrait_radiogroup);

                portraitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        switch (checkedId)
                        {
                            case R.id.id_settings_dialog_position_portrait_radio_left:
                                settings.setPageIndex(Gravity.LEFT);
                                selectedPortraitSide = Gravity.LEFT;
                                break;
                            case R.id.id_settings_dialog_position_portrait_radio_right:
                                settings.setPageIndex(Gravity.RIGHT);
                                selectedPortraitSide = Gravity.RIGHT;
                                break;
                            case R.id.id_settings_dialog_position_portrait_radio_bottom:
                                settings.setPageIndex(Gravity.BOTTOM);
                                selectedPortraitSide = Gravity.BOTTOM;
                                break;
                        }


                        // Each pick is written to settings and shown live on the docks and drawer.
                        // It is persisted only in onApply.
                        dock.update(false, true);
                        leftDock.update(false, true);
                        rightDock.update(false, true);
                        fakeDock.update(false, true);
                        appDrawer.initializeViews(false, true, false);
                    }
                });

                landscapeGroup = (RadioGroup) content.findViewById(R.id.id_settings_dialog_position_landscape_radiogroup);

                landscapeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        switch (checkedId)
                        {
                            case R.id.id_settings_dialog_position_landscape_radio_left:
                                settings.setRows(Gravity.LEFT);
                                selectedLandscapeSide = Gravity.LEFT;
                                break;
                            case R.id.id_settings_dialog_position_landscape_radio_right:
                                settings.setRows(Gravity.RIGHT);
                                selectedLandscapeSide = Gravity.RIGHT;
                                break;
                            case R.id.id_settings_dialog_position_landscape_radio_bottom:
                                settings.setRows(Gravity.BOTTOM);
                                selectedLandscapeSide = Gravity.BOTTOM;
                                break;
                        }


                        dock.update(false, true);
                        leftDock.update(false, true);
                        rightDock.update(false, true);
                        fakeDock.update(false, true);
                        appDrawer.initializeViews(false, true, false);
                    }
                });
            }

            @Override
            public void onClosed(View content)
            {
                // Closed without Apply: puts back both sides read when the dialog opened and
                // refreshes the views.
                if (isInteractive())
                {
                    settings.setPageIndex(originalPortraitSide);
                    settings.setRows(originalLandscapeSide);

                    dock.update(false, true);
                    leftDock.update(false, true);
                    rightDock.update(false, true);
                    fakeDock.update(false, true);
                    appDrawer.initializeViews(false, true, false);
                }
            }

            @Override
            public void onReset(View content)
            {
                // Defaults are bottom in portrait and right in landscape. Checking the radios
                // fires the group listeners, which also update settings live.
                portraitBottom.setChecked(true);
                landscapeRight.setChecked(true);

                selectedPortraitSide = Gravity.BOTTOM;
                selectedLandscapeSide = Gravity.RIGHT;
            }

            @Override
            public void onApply(View content)
            {
                // Cleared first so onClosed does not roll the sides back after they are applied.
                setInteractive(false);
                settings.setPageIndex(selectedPortraitSide);
                settings.setRows(selectedLandscapeSide);

                dock.update(false, true);
                leftDock.update(false, true);
                rightDock.update(false, true);
                fakeDock.update(false, true);
                appDrawer.initializeViews(false, true, false);
                // Saved only here; earlier radio changes only touched the in-memory settings.
                Persistence.save(application, settings, false);
            }
        });
    }

    private void showEntryExitDialog()
    {
        showSettings(R.layout.settings_dialog_appdrawer_entryexit, new SettingsDialogCallbacks()
        {
            private RadioGroup entryExitGroup;

            private RadioButton circularRadio;
            private RadioButton zoomRadio;
            private RadioButton slideRadio;
            private RadioButton fadeRadio;
            private RadioButton flipRadio;

            private AppDrawerTransition originalTransition;

            private AppDrawerTransition currentTransition;
            private AppDrawerTransition selectedTransition;

            private void syncRadios()
            {
                // Type codes per radio: 0 circular, 4 zoom, 3 slide, 1 fade, 2 flip. Any other
                // code leaves every radio unchecked.
                if (originalTransition.getType() == 0)
                {
                    circularRadio.setChecked(true);
                }
                else if (originalTransition.getType() == 4)
                {
                    zoomRadio.setChecked(true);
                }
                else if (originalTransition.getType() == 3)
                {
                    slideRadio.setChecked(true);
                }
                else if (originalTransition.getType() == 1)
                {
                    fadeRadio.setChecked(true);
                }
                else if (originalTransition.getType() == 2)
                {
                    flipRadio.setChecked(true);
                }
            }

            @Override
            public void onViewInflated(View content)
            {
                originalTransition = settings.getAppDrawerAdapter();
                // Null differs from any transition, so the first run always installs
                // selectedTransition before showing.
                currentTransition = null;
                selectedTransition = originalTransition;

                // Marks slide and flip with the pro-only background when the user is not pro.
                onPause(content);

                circularRadio = (RadioButton) content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_circular);
                zoomRadio = (RadioButton) content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_zoom);
                slideRadio = (RadioButton) content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_slide);
                fadeRadio = (RadioButton) content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_fade);
                flipRadio = (RadioButton) content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_flip);

                syncRadios();

                entryExitGroup = (RadioGroup) content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radiogroup);

                entryExitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        switch (checkedId)
                        {
                            case R.id.id_settings_dialog_appdrawer_entryexit_radio_circular:
                                // Every pick creates a new transition instance. It becomes the
                                // live adapter only at the loop's next hidden-to-shown step.
                                selectedTransition = new AnimatorTransition();
                                break;
                            case R.id.id_settings_dialog_appdrawer_entryexit_radio_zoom:
                                selectedTransition = new AppDrawerTransition2();
                                break;
                            case R.id.id_settings_dialog_appdrawer_entryexit_radio_slide:
                                if (((LauncherApplication) activity.getApplication()).isPro())
                                {
                                    selectedTransition = new ScaleTransition();
                                }
                                else
                                {
                                    // Non-pro: re-checks the radio of the transition the dialog
                                    // opened with, and shows the upgrade dialog. The re-check
                                    // fires this listener again with that radio's id.
                                    syncRadios();
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }
                                break;
                            case R.id.id_settings_dialog_appdrawer_entryexit_radio_fade:
                                selectedTransition = new FadeTransition();
                                break;
                            case R.id.id_settings_dialog_appdrawer_entryexit_radio_flip:
                                if (((LauncherApplication) activity.getApplication()).isPro())
                                {
                                    selectedTransition = new FlipTransition();
                                }
                                else
                                {
                                    syncRadios();
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }
                                break;
                        }
                    }
                });

                // Clips home to the padded area of dragLayer and paints the drag-image colour
                // inset by the same padding, so the preview backdrop covers only the content area.
                // For a 1080×1920 layer with 72 top and 144 bottom padding, the clip is (0, 72,
                // 1080, 1776).
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer
                        .getWidth()
                        - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().getColor(application)), dragLayer
                        .getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));
            }

            private Runnable hideRunnable;
            private boolean visible;
            private ValueAnimator animator;
            private boolean closing;

            @Override
            public void onSettingsOpening(final View content)
            {
                // Hides the settings panels so the looping drawer preview can be seen behind the
                // dialog.
                activity.getSettingsView().setVisibility(View.GONE);
                activity.getSettingsHeaderView().setVisibility(View.GONE);
                activity.getSettingsFooterView().setVisibility(View.GONE);
                activity.getSettingsBackgroundView().setVisibility(View.GONE);
            }

            @Override
            public void onSettingsOpened(final View content)
            {
                final View previewView = findLivePreviewView(activity);

                // Plays the selected transition in and out repeatedly until the dialog closes
                hideRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A new transition is swapped in only while the drawer is hidden, so every
                        // transition starts with its entry half and never switches between an
                        // entry and its exit.
                        if (currentTransition != selectedTransition && !visible)
                        {
                            currentTransition = selectedTransition;
                            settings.setAppDrawerAdapter(selectedTransition);
                        }

                        // Each run flips between showing and hiding. The duration is the theme's
                        // animation scale times 300 ms, so a scale of 0.5 gives 150 ms.
                        visible = !visible;

                        settings.getAppDrawerAdapter().animateTransition(activity, visible, (int) (themeConfig
                                .getAnimationScale() * (float) 300), previewView, previewView, true);

                        // Cancels the previous fade so two animators never write the backdrop
                        // alpha at once.
                        if (animator != null)
                        {
                            animator.cancel();
                        }

                        // The backdrop alpha runs 0→255 while showing and 255→0 while hiding, over
                        // the same duration as the drawer transition, so the colour fades with the
                        // drawer.
                        animator = ValueAnimator.ofInt(visible ? 0 : 255, visible ? 255 : 0);
                        animator.setDuration((int) (themeConfig.getAnimationScale() * (float) 300));
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation)
                            {
                                int value = (Integer) animation.getAnimatedValue();
                                // Guards the frame where onClosed has already cleared the
                                // background but an update is still delivered.
                                if (home.getBackground() != null)
                                {
                                    home.getBackground().setAlpha(value);
                                }
                            }
                        });
                        animator.addListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                // After onCloseStart, the half-cycle already running finishes.
                                // Then the loop stops and onClosed runs on the next animation
                                // frame, after the last frame has been drawn.
                                if (closing)
                                {
                                    if (hideRunnable != null)
                                    {
                                        dragLayer.removeCallbacks(hideRunnable);
                                    }
                                    dragLayer.postOnAnimation(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            onClosed(content);
                                        }
                                    });
                                }
                                else if (hideRunnable != null)
                                {
                                    // Waits one more duration and runs the next half. At scale 1
                                    // each state holds for 300 ms and a full show-and-hide cycle
                                    // takes 1200 ms.
                                    dragLayer.postOnAnimationDelayed(hideRunnable, (int) (themeConfig.getAnimationScale() * (float) 300));
                                }
                            }
                        });
                        animator.start();
                    }
                };
                // Runs the first half at once; from then on the animator's end listener keeps the
                // loop going.
                hideRunnable.run();
            }

            @Override
            public void onPause(View content)
            {
                content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_slide).setBackgroundResource(
                        ((LauncherApplication) activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
                content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_flip).setBackgroundResource(
                        ((LauncherApplication) activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
            }

            @Override
            public void onPreviewLayoutEnd(View content)
            {
                // Repeats the clip and backdrop whenever the preview lays out again, because both
                // come from the current size and padding of dragLayer.
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer
                        .getWidth()
                        - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().getColor(application)), dragLayer
                        .getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));
            }

            @Override
            public void onCloseStart(View content)
            {
                if (hideRunnable != null)
                {
                    dragLayer.removeCallbacks(hideRunnable);
                }
                // Pending runs are removed here, but an animation still in progress keeps going.
                // Its end listener sees this flag and finishes the close.
                closing = true;
            }

            @Override
            public void onClosed(View content)
            {
                View contentFragment = (View) appDrawer.getContentFragment();
                FrameLayout contentFrame = appDrawer.getContentFrame();
                FragmentScreen fragmentScreen = ((FragmentAppDrawer.AppDrawerContent) contentFragment).getFragmentScreen();
                ViewFixedGridLayout gridLayout = fragmentScreen.getGridLayout();
                View titleView = appDrawer.getTitleView();

                // Puts back the visibility of every view the preview transitions may have touched.
                // The drawer itself ends invisible while its inner views end visible.
                resetView(desktop, View.VISIBLE);
                resetView(dock, View.VISIBLE);
                resetView(fixedDock, View.VISIBLE);

                resetView(appDrawer, View.INVISIBLE);
                resetView(contentFragment, View.VISIBLE);
                resetView(contentFrame, View.VISIBLE);
                resetView(fragmentScreen, View.VISIBLE);
                resetView(gridLayout, View.VISIBLE);
                resetView(titleView, View.VISIBLE);

                // Still interactive means the dialog closed without Apply, so the transition in
                // place when it opened is restored. onApply clears the flag first so the applied
                // one stays.
                if (isInteractive())
                {
                    setInteractive(false);
                    settings.setAppDrawerAdapter(originalTransition);
                }

                // Removes the preview clip and backdrop from home.
                home.setClipBounds(null);
                home.setBackground(null);
            }

            @Override
            public void onReset(View content)
            {
                // Installs a fresh circular transition at once. Checking its radio fires the
                // listener, which also sets selectedTransition.
                settings.setAppDrawerAdapter(new AnimatorTransition());
                circularRadio.setChecked(true);
            }

            @Override
            public void onApply(View content)
            {
                // Cleared before closing so onClosed does not restore the original transition over
                // the applied one.
                setInteractive(false);
                settings.setAppDrawerAdapter(selectedTransition);
                Persistence.save(application, settings, false);
            }
        });
    }
}
