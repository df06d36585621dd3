package com.pritavan.app.launcherpp.freemium.view.settings;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.layout.PagedLayout;
import com.pritavan.app.launcherpp.freemium.layout.ScreenLayout;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.paginated.FragmentAppDrawerPaginated;
import com.pritavan.app.launcherpp.freemium.view.pageindicator.PageIndicator;

public class SettingsViewAppDrawer extends BaseSettingsDialog {

    LauncherLayout settings;
    private ScreenLayout animationConfig;
    private PagedLayout animationState;

    private void showPageIndicatorDialog() {
        showSettings(R.layout.settings_dialog_pageindicator, new SettingsDialogCallbacks() {

            private ColorView colorView;
            private RadioGroup radioGroup;
            private RadioButton noneRadio, circlesRadio, sticksRadio, barsRadio, lineRadio;
            private FragmentAppDrawerPaginated paginatedDrawer;

            private PageIndicator pageIndicator;
            private String pageIndicatorName;
            private Swatch originalSwatch;

            private ValueAnimator animator;

            private void updatePreview(FrameLayout overlay) {
                overlay.removeAllViews();
                // An empty name means no page indicator. Any other value is looked up as a layout
                // resource of that name.
                if (!"".equals(animationState.getPageIndicator())) {
                    pageIndicator = (PageIndicator) LayoutInflater.from(activity).inflate(getResources().getIdentifier(animationState.getPageIndicator(), "layout", SettingsViewAppDrawer.this.activity.getPackageName()), null);
                    pageIndicator.setGravity(Gravity.CENTER_VERTICAL);
                    pageIndicator.setColor(animationState.getPageIndicatorColor());
                    pageIndicator.setPageCount(5);
                    pageIndicator.onAttach();
                    // Cancel the previous animator before replacing it. Otherwise several
                    // animators would keep driving the same preview on each refresh.
                    if (animator != null) {
                        animator.cancel();
                    }
                    // 6.28 is about one full sine period, so each 2-second cycle sweeps the
                    // preview indicator back and forth once.
                    animator = ValueAnimator.ofFloat(0.0f, 6.28f);
                    animator.setDuration(2000L);
                    animator.setInterpolator(DefaultStyles.LINEAR_INTERPOLATOR);
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The animator keeps running after "none" is picked and the preview is
                            // cleared, so the listener must tolerate a null indicator.
                            if (pageIndicator != null) {
                                // Map the sine from [-1, 1] to [0, 1], then scale by 4 to span
                                // page indexes 0..4 of the five preview pages. For example, an
                                // angle of 0 gives (0 + 1) / 2 * 4 = 2, the middle page. An angle
                                // of about 1.57 gives 4, and about 4.71 gives 0.
                                final float value = ((float) Math.sin((Float) animation.getAnimatedValue()) + 1.0f) / 2f;
                                pageIndicator.setScrollPosition(value * 4);
                            }
                        }
                    });
                    animator.start();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;
                    overlay.addView((View) pageIndicator, layoutParams);
                } else {
                    pageIndicator = null;
                }
                if (paginatedDrawer != null) {
                    paginatedDrawer.updatePageIndicator();
                }
            }

            private void updateSelection() {
                if ("".equals(animationState.getPageIndicator())) {
                    noneRadio.setChecked(true);
                    colorView.setEnabled(false);
                    colorView.setAlpha(0.2f);
                } else if ("pageindicator_circles".equals(animationState.getPageIndicator())) {
                    circlesRadio.setChecked(true);
                } else if ("pageindicator_sticks".equals(animationState.getPageIndicator())) {
                    sticksRadio.setChecked(true);
                } else if ("pageindicator_bars".equals(animationState.getPageIndicator())) {
                    barsRadio.setChecked(true);
                } else if ("pageindicator_line".equals(animationState.getPageIndicator())) {
                    lineRadio.setChecked(true);
                }
            }

            @Override
            public void onViewInflated(View dialogView) {
                // The content fragment is cast only when the layout mode is 1. In any other mode
                // this stays null and every drawer update below is skipped.
                paginatedDrawer = settings.getLayoutMode() == 1 ?
                        (FragmentAppDrawerPaginated) appDrawer.getContentFragment() : null;
                // Keep the values in place at open time so a cancelled dialog can restore them in
                // onClosed.
                pageIndicatorName = animationState.getPageIndicator();
                originalSwatch = animationState.getPageIndicatorColor();
                // Apply the pro-only markers once on inflate, not only when the dialog pauses.
                onPause(dialogView);
                colorView = (ColorView) dialogView.findViewById(R.id.id_settings_dialog_pageindicator_color);
                radioGroup = (RadioGroup) dialogView.findViewById(R.id.id_settings_dialog_pageindicator_radiogroup);
                noneRadio = (RadioButton) dialogView.findViewById(R.id.id_settings_dialog_pageindicator_radio_none);
                circlesRadio = (RadioButton) dialogView.findViewById(R.id.id_settings_dialog_pageindicator_radio_circles);
                sticksRadio = (RadioButton) dialogView.findViewById(R.id.id_settings_dialog_pageindicator_radio_sticks);
                barsRadio = (RadioButton) dialogView.findViewById(R.id.id_settings_dialog_pageindicator_radio_bars);
                lineRadio = (RadioButton) dialogView.findViewById(R.id.id_settings_dialog_pageindicator_radio_line);
                updateSelection();
                colorView.setColor(animationState.getPageIndicatorColor());
                colorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog dialog = new ColorPickerDialog(activity.getDialogTheme(themeConfig.getDialogStyle()), animationState.getPageIndicatorColor(), DefaultStyles.LIGHT_GRAY_STYLE, true, true);
                        // The picker is at most 300dp wide and never wider than this view. -2 is
                        // WRAP_CONTENT for the height.
                        final float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
                        dialog.getWindow().setLayout((int) dialogWidth, -2);
                        showDialog(dialog);
                        // Freeze the preview while the color picker is open. The dismiss listener
                        // resumes it.
                        if (animator != null) {
                            animator.pause();
                        }
                        dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picked color is stored only when isAvailable() is true. The
                                // picker is dismissed in either case.
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                    animationState.setPageIndicatorColor(dialog.getColor());
                                    updatePreview(overlay);
                                    colorView.setColor(animationState.getPageIndicatorColor());
                                    if (paginatedDrawer != null) {
                                        paginatedDrawer.updatePageIndicator();
                                    }
                                } else {
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                application.popState(20);
                                if (animator != null) {
                                    animator.resume();
                                }
                            }
                        });
                    }
                });
                final RadioGroup.OnCheckedChangeListener onCheckedChangeCallback = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.id_settings_dialog_pageindicator_radio_none:
                                // Choosing "none" requires isAvailable(). Otherwise the radio is
                                // reset to the stored indicator and the preview refresh is
                                // skipped.
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                    animationState.setPageIndicator("");
                                    colorView.setEnabled(false);
                                    colorView.setAlpha(0.2f);
                                } else {
                                    updateSelection();
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                    return;
                                }
                                break;
                            case R.id.id_settings_dialog_pageindicator_radio_circles:
                                animationState.setPageIndicator("pageindicator_circles");
                                break;
                            case R.id.id_settings_dialog_pageindicator_radio_sticks:
                                animationState.setPageIndicator("pageindicator_sticks");
                                break;
                            case R.id.id_settings_dialog_pageindicator_radio_bars:
                                animationState.setPageIndicator("pageindicator_bars");
                                break;
                            case R.id.id_settings_dialog_pageindicator_radio_line:
                                animationState.setPageIndicator("pageindicator_line");
                                break;
                            default:
                        }
                        updatePreview(overlay);
                        if (paginatedDrawer != null) {
                            paginatedDrawer.bind(false, true);
                        }
                    }
                };
                radioGroup.setOnCheckedChangeListener(onCheckedChangeCallback);
                updateSelection();
                updatePreview(overlay);
                // The preview backdrop uses the color resolved from the drag image setting.
                overlay.setBackgroundColor(settings.getDragImage().resolveColor(application));
                appDrawer.refreshAppDrawer(false, true, false);
            }

            @Override
            public void onPause(View dialogView) {
                // Without isAvailable(), the "none" radio and the color frame get the pro-only
                // background. A resource of 0 clears it.
                dialogView.findViewById(R.id.id_settings_dialog_pageindicator_radio_none).setBackgroundResource(
                        ((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                dialogView.findViewById(R.id.id_settings_dialog_pageindicator_color_frame).setBackgroundResource(
                        !((LauncherApplication) activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);
            }

            @Override
            public void onClosed(View dialogView) {
                // Stop the endless preview animation so it does not outlive the dialog.
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                // Still interactive means onApply was never reached, so the name and swatch
                // captured when the view was inflated are put back.
                if (isInteractive()) {
                    //restore the original configuration
                    animationState.setPageIndicator(pageIndicatorName);
                    animationState.setPageIndicatorColor(originalSwatch);
                    if (paginatedDrawer != null) {
                        paginatedDrawer.updatePageIndicator();
                    }
                }
            }

            @Override
            public void onCleanup(View dialogView) {
                appDrawer.refreshAppDrawer(false, true, false);
            }

            @Override
            public void onReset(View dialogView) {
                // Reset restores circles in white and refreshes both the preview and the drawer.
                circlesRadio.setChecked(true);
                animationState.setPageIndicator("pageindicator_circles");
                animationState.setPageIndicatorColor(DefaultStyles.WHITE_STYLE);
                colorView.setColor(animationState.getPageIndicatorColor());
                updatePreview(overlay);
                if (paginatedDrawer != null) {
                    paginatedDrawer.bind(false, true);
                }
            }

            @Override
            public void onApply(View dialogView) {
                // Clearing the interactive flag before saving keeps onClosed from reverting the
                // values just persisted.
                setInteractive(false);
                Persistence.save(application, settings, false);
            }
        });
    }
}
