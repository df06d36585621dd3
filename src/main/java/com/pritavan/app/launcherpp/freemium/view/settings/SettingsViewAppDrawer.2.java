package com.pritavan.app.launcherpp.freemium.view.settings;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.layout.ScreenLayout;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.transition.AppDrawerTransition2;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.paginated.FragmentAppDrawerPaginated;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.scrolling.FragmentAppDrawerScrolling;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;

public class SettingsViewAppDrawer extends BaseSettingsDialog {



    LauncherLayout settings;
    private void showAppDrawerTypeDialog() {

        SettingsDialogCallbacks clbk = new SettingsDialogCallbacks() {

            ValueAnimator scrollAnimator;
            RadioGroup typeGroup;
            int previousLayoutMode;
            RadioButton paginatedButton;
            RadioButton scrollingButton;



            @Override
            public void onViewInflated(final View v) {

                // The mode in force when the dialog opens is kept here so that onClosed can put it
                // back if the dialog is closed without applying.
                previousLayoutMode = settings.getLayoutMode();
                paginatedButton = (RadioButton) v.findViewById(R.id.id_settings_dialog_appdrawer_type_radio_paginated);
                scrollingButton = (RadioButton) v.findViewById(R.id.id_settings_dialog_appdrawer_type_radio_scrolling);
                // layout mode 0 = scrolling, 1 = paginated
                switch (settings.getLayoutMode()) {
                    case 0:
                        scrollingButton.setChecked(true);
                        break;
                    case 1:
                        paginatedButton.setChecked(true);
                        break;
                }


                typeGroup = (RadioGroup) v.findViewById(R.id.id_settings_dialog_appdrawer_type_radiogroup);

                // The listener is attached only after the initial setChecked calls above, so
                // showing the current mode does not start a transition.
                typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    final int animationDuration = 200;

                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(RadioGroup pGroup, int pCheckedId) {
                        switch (pCheckedId) {
                            case R.id.id_settings_dialog_appdrawer_type_radio_paginated: {

                                appDrawer.animate().alpha(0).setDuration(animationDuration).setInterpolator(DefaultStyles.ACCELERATE_INTERPOLATOR)
                                        .withEndAction(new Runnable() {
                                            public void citrus() {}

                                            @Override
                                            public void run() {

                                                // The mode swap is posted to the next animation
                                                // frame of dragLayer, so the content is rebuilt
                                                // after the fade-out has fully ended rather than
                                                // inside its end callback.
                                                dragLayer.postOnAnimation(new Runnable() {
                                                    public void citrus() {}

                                                    @Override
                                                    public void run() {
                                                        // The mode must be set before initializeViews so the
                                                        // rebuilt content fragment is paginated. The cast on
                                                        // the next lines relies on this order.
                                                        settings.setLayoutMode(1);
                                                        appDrawer.initializeViews(false, true, false);

                                                        FragmentAppDrawerPaginated paginated = ((FragmentAppDrawerPaginated)appDrawer.getContentFragment());
                                                        paginated.setCurrentScreen(0);
                                                        FragmentScreen firstScreen = paginated.getViewPager().getScreen(0);
                                                        FragmentScreen secondScreen = paginated.getViewPager().getScreen(1);
                                                        // Either screen may be null, for example when there
                                                        // is a single page, so each is checked. Hardware
                                                        // layers keep the preview's back-and-forth paging
                                                        // smooth.
                                                        if (firstScreen != null) firstScreen.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                                        if (secondScreen != null) secondScreen.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                                                        // The opening and opened hooks are run again so the
                                                        // bars stay hidden and the scroll preview restarts
                                                        // for the new mode.
                                                        onSettingsOpening(v);
                                                        onSettingsOpened(v);
                                                        // The fade-in starts from fully transparent and uses
                                                        // the same 200 ms as the fade-out. Passing null
                                                        // means no end action runs after it.
                                                        appDrawer.setAlpha(0);
                                                        appDrawer.animate().alpha(1).setDuration(animationDuration).setInterpolator(DefaultStyles.ACCELERATE_INTERPOLATOR)
                                                                .withEndAction(null);

                                                        // The section for the unused mode is dimmed to 0.2,
                                                        // and only the options that apply to paginated mode
                                                        // are enabled. The scroll track option applies only
                                                        // to scrolling mode.
                                                        findViewById(R.id.id_settings_appdrawer_scrolling).setAlpha(0.2f);
                                                        findViewById(R.id.id_settings_appdrawer_paginated).setAlpha(1f);

                                                        findViewById(R.id.id_settings_appdrawer_pagescrolling).setEnabled(true);
                                                        findViewById(R.id.id_settings_appdrawer_pagetransition).setEnabled(true);
                                                        findViewById(R.id.id_settings_appdrawer_pageindicator).setEnabled(true);
                                                        findViewById(R.id.id_settings_appdrawer_scrolltrack).setEnabled(false);
                                                    }
                                                });

                                            }
                                        });
                            } break;
                            case R.id.id_settings_dialog_appdrawer_type_radio_scrolling: {

                                appDrawer.animate().alpha(0).setDuration(animationDuration).setInterpolator(DefaultStyles.ACCELERATE_INTERPOLATOR)
                                        .withEndAction(new Runnable() {
                                            public void citrus() {}

                                            @Override
                                            public void run() {

                                                dragLayer.postOnAnimation(new Runnable() {
                                                    public void citrus() {}

                                                    @Override
                                                    public void run() {
                                                        // The listener fires only on a change, so the
                                                        // content here is still the paginated fragment. Its
                                                        // hardware layers are released before it is replaced
                                                        // by the scrolling content.
                                                        FragmentAppDrawerPaginated paginated = ((FragmentAppDrawerPaginated)appDrawer.getContentFragment());
                                                        paginated.setCurrentScreen(0);
                                                        FragmentScreen firstScreen = paginated.getViewPager().getScreen(0);
                                                        FragmentScreen secondScreen = paginated.getViewPager().getScreen(1);
                                                        if (firstScreen != null) firstScreen.setLayerType(View.LAYER_TYPE_NONE, null);
                                                        if (secondScreen != null) secondScreen.setLayerType(View.LAYER_TYPE_NONE, null);


                                                        settings.setLayoutMode(0);
                                                        appDrawer.initializeViews(false, true, false);


                                                        onSettingsOpening(v);
                                                        onSettingsOpened(v);
                                                        appDrawer.setAlpha(0);
                                                        appDrawer.animate().alpha(1).setDuration(animationDuration).setInterpolator(DefaultStyles.ACCELERATE_INTERPOLATOR)
                                                                .withEndAction(null);

                                                        findViewById(R.id.id_settings_appdrawer_scrolling).setAlpha(1f);
                                                        findViewById(R.id.id_settings_appdrawer_paginated).setAlpha(0.2f);

                                                        findViewById(R.id.id_settings_appdrawer_pagescrolling).setEnabled(false);
                                                        findViewById(R.id.id_settings_appdrawer_pagetransition).setEnabled(false);
                                                        findViewById(R.id.id_settings_appdrawer_pageindicator).setEnabled(false);
                                                        findViewById(R.id.id_settings_appdrawer_scrolltrack).setEnabled(true);
                                                    }
                                                });

                                            }
                                        });
                            } break;
                        }
                    }
                });

                // set home background
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(),
                        dragLayer.getWidth() - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)),
                                dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));



                // The preview always starts from the top, or from the first page.
                switch (settings.getLayoutMode()) {
                    case 0: {
                        FragmentAppDrawerScrolling scrolling = ((FragmentAppDrawerScrolling) appDrawer.getContentFragment());
                        scrolling.resetScroll();
                    } break;
                    case 1: {
                        FragmentAppDrawerPaginated paginated = ((FragmentAppDrawerPaginated)appDrawer.getContentFragment());
                        paginated.setCurrentScreen(0);
                        FragmentScreen firstScreen = paginated.getViewPager().getScreen(0);
                        FragmentScreen secondScreen = paginated.getViewPager().getScreen(1);
                        if (firstScreen != null) firstScreen.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        if (secondScreen != null) secondScreen.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } break;
                }

            }

            @Override
            public void onSettingsOpening(View v) {

                resetView(appDrawer, View.INVISIBLE);
                settings.getAppDrawerAdapter().animateTransition(activity, true, 0, null, null, true);
                // The bars are hidden so the preview shows only the drawer grid.
                activity.getSearchBar().setVisibility(View.GONE);
                activity.getTitleBar().setVisibility(View.GONE);
                activity.getActionPanel().setVisibility(View.GONE);
                activity.getBottomBar().setVisibility(View.GONE);

            }

            @Override
            public void onSettingsOpened(View v) {

                // animate scroll


                boolean scrollable = false;
                // Paginated mode can be previewed only with more than one page. Scrolling mode can
                // be previewed only when the items overflow one grid. For example, 5 columns by 6
                // rows gives 30 cells, so 31 enabled items can scroll and 30 cannot.
                if (settings.getLayoutMode() == 1) {
                    scrollable = settings.getGridConfig().getPageSizes().length > 1;
                } else {
                    ScreenLayout screenLayout = settings.getGridHost();
                    // The column and row counts follow the current orientation.
                    int maxItems = (deviceMetrics.isLandscape() ? screenLayout.getLandscapeColumns() : screenLayout.getPortraitColumns()) *
                            (deviceMetrics.isLandscape() ? screenLayout.getLandscapeRows() : screenLayout.getPortraitRows());
                    scrollable = maxItems < settings.getEnabledItems().length;
                }

                // This runs again on every type switch. Cancelling first stops two infinite
                // animators from driving the same view.
                if (scrollAnimator != null) scrollAnimator.cancel();

                if (scrollable) {

                    // The value runs 0 to 1 over one second, then reverses, forever, so the
                    // preview swings back and forth until it is cancelled.
                    scrollAnimator = ValueAnimator.ofFloat(0,1);
                    scrollAnimator.setDuration(1000);
                    scrollAnimator.setInterpolator(DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR);
                    scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    scrollAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void citrus() {}

                        @Override
                        public void onAnimationUpdate(ValueAnimator pAnimation) {
                            float progress = (float)pAnimation.getAnimatedValue();
                            if (settings.getLayoutMode() == 1) {
                                FragmentAppDrawerPaginated paginated = ((FragmentAppDrawerPaginated)appDrawer.getContentFragment());
                                // The offset runs from minus one page width to 0. For example,
                                // with a 1000 px page, progress 0.25 gives -750 and progress 1
                                // gives 0.
                                paginated.getViewPager().setScrollX((int)(paginated.getViewPager().getPageWidth() * (progress - 1)));
                            } else {
                                FragmentAppDrawerScrolling scrolling = (FragmentAppDrawerScrolling) appDrawer.getContentFragment();
                                // The scroll goes up to half the fragment height. The integer
                                // halving happens before the float multiply, so a height of 1601
                                // and progress 0.5 give 400.
                                scrolling.getScrollView().setScrollY((int)((float)(scrolling.getHeight() / 2) * progress));
                            }
                        }
                    });
                    scrollAnimator.start();

                }

            }

            @Override
            public void onPreviewLayoutEnd(View v) {

                // update home background
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(),
                        dragLayer.getWidth() - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));

            }

            @Override
            public void onCloseStart(View v) {
                // The animator repeats forever, so it has to be stopped here. Nulling it lets a
                // later open start fresh.
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                    scrollAnimator = null;
                }
            }

            @Override
            public void onClosed(View v) {

                // These views are read before any reset, because they all hang off the current
                // content fragment.
                View contentView = (View) appDrawer.getContentFragment();
                FragmentScreen fragmentScreen = ((FragmentAppDrawer.AppDrawerContent) contentView).getFragmentScreen();
                ViewFixedGridLayout gridLayout = fragmentScreen.getGridLayout();
                View titleView = appDrawer.getTitleView();

                // reset app drawer transitions
                resetView(desktop, View.VISIBLE);
                resetView(dock, View.VISIBLE);
                resetView(fixedDock, View.VISIBLE);
                resetView(appDrawer, View.INVISIBLE);
                resetView(contentView, View.VISIBLE);
                resetView(fragmentScreen, View.VISIBLE);
                resetView(gridLayout, View.VISIBLE);
                resetView(titleView, View.VISIBLE);

                // The previewed mode is rolled back only while still interactive. onApply calls
                // setInteractive(false) first, so an applied choice is kept and a dismissed one is
                // undone.
                if (isInteractive()) settings.setLayoutMode(previousLayoutMode);
                // The content is rebuilt after any mode restore so it matches the saved mode. In
                // paginated mode, the preview's hardware layers are then released.
                appDrawer.initializeViews(false, true, false);
                switch (settings.getLayoutMode()) {
                    case 0: {
                        FragmentAppDrawerScrolling scrolling = ((FragmentAppDrawerScrolling) appDrawer.getContentFragment());
                        scrolling.resetScroll();
                    } break;
                    case 1: {
                        FragmentAppDrawerPaginated paginated = ((FragmentAppDrawerPaginated)appDrawer.getContentFragment());
                        paginated.setCurrentScreen(0);
                        FragmentScreen firstScreen = paginated.getViewPager().getScreen(0);
                        FragmentScreen secondScreen = paginated.getViewPager().getScreen(1);
                        if (firstScreen != null) firstScreen.setLayerType(View.LAYER_TYPE_NONE, null);
                        if (secondScreen != null) secondScreen.setLayerType(View.LAYER_TYPE_NONE, null);
                    } break;
                }

                // reset home background
                home.setClipBounds(null);
                home.setBackground(null);

            }

            @Override
            public void onReset(View v) {
                // Reset selects scrolling mode. If paginated was checked, this fires the listener
                // and runs the full transition.
                scrollingButton.setChecked(true);
            }

            @Override
            public void onApply(View v) {
                // Interactive is cleared before closing so onClosed does not roll back the mode
                // being saved.
                setInteractive(false);
                appDrawer.initializeViews(false, true, false);
                Persistence.saveSettings(application, settings, false);
            }

            @Override
            public void citrus() {
            }
        };

        showSettings(R.layout.settings_dialog_appdrawer_type, clbk);


    }

    private void toggleArrowSwitch() {
        Switch arrowSwitch = ((Switch)findViewById(R.id.id_settings_appdrawer_arrow_switch));
        // The new state is the flip of the current one. It is persisted immediately and the drawer
        // leaves edit mode.
        boolean checked = !arrowSwitch.isChecked();
        arrowSwitch.setChecked(checked);
        settings.setCompactMode(checked);
        Persistence.saveSettings(application, settings, false);
        activity.getAppDrawer().setEditMode(false, true);
    }

    private void showMinimizedColorDialog() {

        final ColorPickerDialog dialog = new ColorPickerDialog(activity.getThemedContext(AppDrawerTransition2.getDialogTheme()),
                settings.getDefaultIcon(), DefaultStyles.SEMI_WHITE_STYLE, true, true);
        // The dialog is 300 dp wide, converted to pixels, or the view's width if that is smaller.
        // At density 3 that is 900 px, so a 720 px wide view gives 720.
        float dialogWidth = Math.min(deviceMetrics.toPixels(300), getWidth());
        dialog.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        showDialog(dialog);
        dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
            public void citrus() {}

            @Override
            public void onClick(View pV) {
                // show the chosen color
                ((ColorView)findViewById(R.id.id_settings_dialog_appdrawer_minimizedcolor_colorview)).setColor(dialog.getColor());

                // save setting
                settings.setPageIndex(dialog.getColor());

                // reset stuff
                fakeDock.setEditMode(false, true);
                // Settings are saved only after the colour view and the dock have been updated,
                // and then the dialog is dismissed.
                Persistence.saveSettings(application, settings, false);
                dialog.dismiss();
            }
        });
    }

    private void showBackgroundColorDialog() {
        final ColorPickerDialog dialog = new ColorPickerDialog(activity.getThemedContext(AppDrawerTransition2.getDialogTheme()),
                settings.getDragImage(), DefaultStyles.DARK_SHADOW_STYLE, true, true);
        float dialogWidth = Math.min(deviceMetrics.toPixels(300), getWidth());
        dialog.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        showDialog(dialog);
        dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
            public void citrus() {}

            @Override
            public void onClick(View pV) {
                // show the chosen color
                ((ColorView)findViewById(R.id.id_settings_dialog_appdrawer_background_colorview)).setColor(dialog.getColor());

                // save setting
                settings.setMaxItems(dialog.getColor());

                // reset stuff
                appDrawer.initializeViews(false, true, false);
                // The drawer is rebuilt before saving so the chosen colour shows at once.
                Persistence.saveSettings(application, settings, false);
                dialog.dismiss();
            }
        });
    }
}
