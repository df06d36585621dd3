/*
 * Builds the app drawer section of the launcher settings screen. setActive binds the shared state
 * and wires every row, and onClick sends a tap either to a toggle that saves at once or to one of
 * the show methods. Each show method passes a SettingsDialogCallbacks object to the inherited
 * showSettings. The dialogs change the live LauncherLayout in settings, its grid host
 * (animationConfig) or its list host (animationState), and they refresh the drawer so the change
 * shows behind the dialog. Each dialog keeps the values it found in onViewInflated and writes them
 * back in onClosed while isInteractive() is still true. onApply calls setInteractive(false) before
 * Persistence.save, which skips that restore. setActive(true) must run before any handler here,
 * because the handlers read the fields it assigns.
 */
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
import android.view.ViewGroup;
import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.paginated.FragmentAppDrawerPaginated;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.scrolling.FragmentAppDrawerScrolling;
import android.graphics.Typeface;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import com.pritavan.android.util.dialog.FontPickerDialog;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import java.util.ArrayList;
import java.util.List;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import com.pritavan.android.util.text.TextSizeUtils;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import com.pritavan.android.util.view.PageTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.DepthPageTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.FadeTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.FlipTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.RotateRightTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.VisibilityTransformer;
import com.pritavan.app.launcherpp.freemium.view.settings.view.PageTransformFrame;
import android.content.DialogInterface;
import com.pritavan.app.launcherpp.freemium.view.pageindicator.PageIndicator;
import com.pritavan.android.util.dialog.AppsPickerDialog;
import com.pritavan.app.launcherpp.freemium.data.LauncherItem;

/**
 * Reads fields inherited from BaseSettingsDialog, such as application, home, overlay, appDrawer,
 * desktop and the dock views. setActive assigns activity, dragLayer, deviceMetrics and
 * themeConfig, plus the three layout fields declared below. Options gated by
 * LauncherApplication.isAvailable() get the pro_only_top background in each dialog's onPause. When
 * that check fails, a change to a gated option is undone or refused and showGetProDialog(true) is
 * shown instead.
 */
public class SettingsViewAppDrawer extends BaseSettingsDialog
{
    /**
     * The three constructors are the standard View constructor forms and only pass their arguments
     * to BaseSettingsDialog. No state is set here, so settings, animationConfig and animationState
     * stay null until setActive(true) runs.
     */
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

    /**
     * Holds the list host of the current screen (settings.getListHost()), assigned in setActive.
     * The grid size, page scroll, page transition and page indicator dialogs change it directly as
     * the live value, so the drawer shows each edit before apply.
     */
    private PagedLayout animationState;

    Rect bounds = new Rect();
    /**
     * Holds the grid host of the current screen (settings.getGridHost()), assigned in setActive.
     * The grid size dialog copies every row and column change into it as well as into
     * animationState. The scroll track dialog keeps the track, thumb, alphabet and callout options
     * here.
     */
    private ScreenLayout animationConfig;

    /**
     * Holds the launcher's current screen layout, read again from application.getLauncherData() on
     * every setActive(true). Nearly every handler below changes it in place and then passes it to
     * Persistence.save, so it is both the preview source and the object that is saved.
     */
    LauncherLayout settings;

    /**
     * Flips the slide switch and copies the new state to the position, arrow and minimized color
     * rows: enabled at full opacity when on, disabled at 0.2 alpha when off. There is no dialog
     * and no apply step, so the state is stored and saved at once, and the fake dock is refreshed
     * to show it.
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
        // setAutoArrange holds this switch, and setActive reads it back through isAutoArrange when
        // it restores the row states on the next activation.
        settings.setAutoArrange(selected);
        Persistence.save(application, settings, false);
        activity.getFakeDockFragment().refresh(false, true);
    }

    /**
     * Lets the user pick the side, Gravity LEFT, RIGHT or BOTTOM, separately for portrait and
     * landscape. The portrait side is stored through setPageIndex and the landscape side through
     * setRows. Each radio change is written to settings at once, and the docks and drawer are
     * refreshed so the new side shows as a preview. onClosed undoes the change unless onApply ran
     * first.
     */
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

            // Sides found when the dialog opened; onClosed restores these. The two selected fields
            // follow the radios and are what onApply writes; they differ from settings only after
            // onReset.
            private int originalPortraitSide;
            private int originalLandscapeSide;
            private int selectedPortraitSide;
            private int selectedLandscapeSide;

            @Override
            public void onViewInflated(View content)
            {
                // Both selected sides start equal to the originals. Applying without touching a
                // radio therefore writes the same values back.
                originalPortraitSide = settings.getPageIndex();
                originalLandscapeSide = settings.getRows();
                selectedPortraitSide = originalPortraitSide;
                selectedLandscapeSide = originalLandscapeSide;

                TextView title = (TextView) content.findViewById(R.id.id_settings_dialog_position_title);
                title.setText(R.string.settings_appdrawer_position);

                portraitLeft = (RadioButton) content.findViewById(R.id.id_settings_dialog_position_portrait_radio_left);
                portraitRight = (RadioButton) content.findViewById(R.id.id_settings_dialog_position_portrait_radio_right);
                portraitBottom = (RadioButton) content.findViewById(R.id.id_settings_dialog_position_portrait_radio_bottom);

                // Only LEFT, RIGHT and BOTTOM check a radio. Any other stored value leaves the
                // portrait group with nothing checked, and none of the listeners below fire during
                // this setup because they are attached afterwards.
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

                // Checks the landscape radio for the value read through getRows, with the same
                // three cases as the portrait side.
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

                // Each portrait change writes the new side into settings at once. It then
                // refreshes the dock, left dock, right dock and fake dock, and rebuilds the drawer
                // views so the new placement shows behind the dialog. An id outside the switch
                // leaves settings and selectedPortraitSide unchanged but still runs the refresh.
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


                        // The same five refresh calls follow every side change in this dialog:
                        // both listeners, onClosed and onApply. A new view that depends on the
                        // side needs to be added to all four places.
                        dock.refresh(false, true);
                        leftDock.update(false, true);
                        rightDock.refresh(false, true);
                        fakeDock.refresh(false, true);
                        appDrawer.initializeViews(false, true, false);
                    }
                });

                landscapeGroup = (RadioGroup) content.findViewById(R.id.id_settings_dialog_position_landscape_radiogroup);

                // Works like the portrait listener, but for the landscape side, which is stored
                // through setRows and copied into selectedLandscapeSide.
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


                        dock.refresh(false, true);
                        leftDock.update(false, true);
                        rightDock.refresh(false, true);
                        fakeDock.refresh(false, true);
                        appDrawer.initializeViews(false, true, false);
                    }
                });
            }

            // isInteractive() is still true only when the dialog is dismissed without onApply. In
            // that case both sides go back to the values captured on open, and every dock and the
            // drawer are refreshed so the preview is undone.
            @Override
            public void onClosed(View content)
            {
                if (isInteractive())
                {
                    settings.setPageIndex(originalPortraitSide);
                    settings.setRows(originalLandscapeSide);

                    dock.refresh(false, true);
                    leftDock.update(false, true);
                    rightDock.refresh(false, true);
                    fakeDock.refresh(false, true);
                    appDrawer.initializeViews(false, true, false);
                }
            }

            // Checking the radios fires the group listeners when the state actually changes. Those
            // listeners write BOTTOM for portrait and RIGHT for landscape into settings and
            // refresh the views. The two selected fields are then set to match in every case.
            // Nothing is saved until onApply.
            @Override
            public void onReset(View content)
            {
                portraitBottom.setChecked(true);
                landscapeRight.setChecked(true);

                selectedPortraitSide = Gravity.BOTTOM;
                selectedLandscapeSide = Gravity.RIGHT;
            }

            // setInteractive(false) comes first so that onClosed, when it runs afterwards, skips
            // the restore. The selected sides are written, all views refreshed, and only then is
            // settings saved.
            @Override
            public void onApply(View content)
            {
                setInteractive(false);
                settings.setPageIndex(selectedPortraitSide);
                settings.setRows(selectedLandscapeSide);

                dock.refresh(false, true);
                leftDock.update(false, true);
                rightDock.refresh(false, true);
                fakeDock.refresh(false, true);
                appDrawer.initializeViews(false, true, false);
                Persistence.save(application, settings, false);
            }
        });
    }

    /**
     * Chooses the animation the drawer uses to open and close, and plays it in and out on a loop
     * as a preview. The radio listener only records selectedTransition; the loop in
     * onSettingsOpened moves it into settings between cycles. onClosed puts originalTransition
     * back unless onApply stored the selection and saved it.
     */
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

            // The transition in settings when the dialog opened. syncRadios checks the radio for
            // its type, and onClosed restores it when the dialog is not applied.
            private AppDrawerTransition originalTransition;

            // currentTransition is the transition the preview loop last installed. It starts null,
            // so the first loop step always installs selectedTransition, which in turn starts as
            // the original object.
            private AppDrawerTransition currentTransition;
            private AppDrawerTransition selectedTransition;

            // Checks the radio that matches originalTransition again. The listener also calls it
            // to undo a click on a gated option. Because that checks a different radio, the group
            // listener runs again for that radio's id and sets selectedTransition to a new
            // instance of the original's type.
            private void syncRadios()
            {
                // Type codes per radio: 1 circular, 4 zoom, 3 slide, 0 fade, 2 flip. Any other
                // code leaves every radio unchecked.
                if (originalTransition.getType() == 1)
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
                else if (originalTransition.getType() == 0)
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
                // Read from settings.getAppDrawerAdapter(), the same getter and setter pair the
                // preview loop and onApply use for the drawer's transition.
                originalTransition = settings.getAppDrawerAdapter();
                currentTransition = null;
                selectedTransition = originalTransition;

                // onPause only sets the backgrounds of the slide and flip radios, found through
                // content, so it can run before the radio fields below are looked up.
                onPause(content);

                circularRadio = (RadioButton) content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_circular);
                zoomRadio = (RadioButton) content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_zoom);
                slideRadio = (RadioButton) content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_slide);
                fadeRadio = (RadioButton) content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_fade);
                flipRadio = (RadioButton) content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_flip);

                syncRadios();

                entryExitGroup = (RadioGroup) content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radiogroup);

                // Each pick creates a new transition object: circular gives AnimatorTransition,
                // zoom AppDrawerTransition2 and fade FadeTransition. Slide gives ScaleTransition
                // and flip gives FlipTransition, but only when isAvailable(). Otherwise the click
                // is undone through syncRadios and the get-pro dialog opens, and the gated
                // transition is not selected. Nothing reaches settings here; the loop picks the
                // choice up when the drawer is hidden.
                entryExitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        switch (checkedId)
                        {
                            case R.id.id_settings_dialog_appdrawer_entryexit_radio_circular:
                                selectedTransition = new AnimatorTransition();
                                break;
                            case R.id.id_settings_dialog_appdrawer_entryexit_radio_zoom:
                                selectedTransition = new AppDrawerTransition2();
                                break;
                            case R.id.id_settings_dialog_appdrawer_entryexit_radio_slide:
                                if (((LauncherApplication) activity.getApplication()).isAvailable())
                                {
                                    selectedTransition = new ScaleTransition();
                                }
                                else
                                {
                                    syncRadios();
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }
                                break;
                            case R.id.id_settings_dialog_appdrawer_entryexit_radio_fade:
                                selectedTransition = new FadeTransition();
                                break;
                            case R.id.id_settings_dialog_appdrawer_entryexit_radio_flip:
                                if (((LauncherApplication) activity.getApplication()).isAvailable())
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

                // Clips home to the drag layer's inner area and paints it with the drawer
                // background color, inset by the same padding. For a 1080x1920 layer with top
                // padding 63 and bottom padding 126, the clip is Rect(0, 63, 1080, 1794). The
                // preview loop later fades this background's alpha in and out together with the
                // drawer.
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer
                        .getWidth()
                        - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)), dragLayer
                        .getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));
            }

            // State of the preview loop. hideRunnable is one loop step, and visible tells whether
            // the drawer was last animated in. animator fades the home background, and closing is
            // set by onCloseStart so the next animation end finishes the dialog instead of looping
            // again.
            private Runnable hideRunnable;
            private boolean visible;
            private ValueAnimator animator;
            private boolean closing;

            // Hides the folder and all three dock fragments, so only the drawer and the home
            // background are visible in the preview.
            @Override
            public void onSettingsOpening(final View content)
            {
                activity.getFolderFragment().setVisibility(View.GONE);
                activity.getDockFragment().setVisibility(View.GONE);
                activity.getLeftDockFragment().setVisibility(View.GONE);
                activity.getRightDockFragment().setVisibility(View.GONE);
            }

            // Starts the preview by running one step at once. Each later step is posted again from
            // the fade animator's end listener, so there is at most one pending step at a time.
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
                        // The new transition is installed only while the drawer is hidden (visible
                        // is still false before the toggle below). An entry and the exit after it
                        // therefore always use the same transition, and a new choice shows from
                        // the next entry on.
                        if (currentTransition != selectedTransition && !visible)
                        {
                            currentTransition = selectedTransition;
                            settings.setAppDrawerAdapter(selectedTransition);
                        }

                        visible = !visible;

                        // The duration is the theme's animation scale times 300 ms: 300 ms at
                        // scale 1.0, 150 ms at 0.5. The background fade and the delay between
                        // steps use the same value, so the three stay in step.
                        settings.getAppDrawerAdapter().animateTransition(activity, visible, (int) (themeConfig
                                .getAnimationScale() * (float) 300), previewView, previewView, true);

                        // A fade still running from the previous step is cancelled first, so only
                        // one animator sets the background alpha at a time.
                        if (animator != null)
                        {
                            animator.cancel();
                        }

                        // The background alpha runs from 0 to 255 while the drawer enters and from
                        // 255 to 0 while it leaves, over the same duration as the transition.
                        animator = ValueAnimator.ofInt(visible ? 0 : 255, visible ? 255 : 0);
                        animator.setDuration((int) (themeConfig.getAnimationScale() * (float) 300));
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation)
                            {
                                int value = (Integer) animation.getAnimatedValue();
                                // The background is null once onClosed has cleared it, so the
                                // update checks for null before setting the alpha.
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
                                // After onCloseStart the loop stops here: any queued step is
                                // removed and onClosed is posted to the next animation frame.
                                // Otherwise the next step is posted after one more duration, which
                                // holds the drawer in or out for 300 ms at scale 1.0 before it
                                // turns.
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
                                    dragLayer.postOnAnimationDelayed(hideRunnable, (int) (themeConfig.getAnimationScale() * (float) 300));
                                }
                            }
                        });
                        animator.start();
                    }
                };
                // Runs the first step now. Because visible starts false, this step installs
                // selectedTransition and animates the drawer in.
                hideRunnable.run();
            }

            // Puts the pro_only_top background on the slide and flip radios when isAvailable() is
            // false and clears it when true, so the marker follows the current availability.
            @Override
            public void onPause(View content)
            {
                content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_slide).setBackgroundResource(
                        ((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                content.findViewById(R.id.id_settings_dialog_appdrawer_entryexit_radio_flip).setBackgroundResource(
                        ((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
            }

            // Rebuilds the clip and background from the drag layer's current size and padding,
            // using the same inset rectangle as onViewInflated.
            @Override
            public void onPreviewLayoutEnd(View content)
            {
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer
                        .getWidth()
                        - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)), dragLayer
                        .getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));
            }

            // Removes any queued step and sets closing. When the running fade animator ends, it
            // sees the flag and posts onClosed instead of another step.
            @Override
            public void onCloseStart(View content)
            {
                if (hideRunnable != null)
                {
                    dragLayer.removeCallbacks(hideRunnable);
                }
                closing = true;
            }

            // Resets desktop, dock and fixed dock to VISIBLE and the drawer to INVISIBLE. The
            // drawer's content, content frame, screen, grid and title go back to VISIBLE, so the
            // drawer ends closed with its inner views ready for the next opening.
            @Override
            public void onClosed(View content)
            {
                View contentFragment = (View) appDrawer.getContentFragment();
                FrameLayout contentFrame = appDrawer.getContentFrame();
                FragmentScreen fragmentScreen = ((FragmentAppDrawer.AppDrawerContent) contentFragment).getFragmentScreen();
                ViewFixedGridLayout gridLayout = fragmentScreen.getGridLayout();
                View titleView = appDrawer.getTitleView();

                resetView(desktop, View.VISIBLE);
                resetView(dock, View.VISIBLE);
                resetView(fixedDock, View.VISIBLE);

                resetView(appDrawer, View.INVISIBLE);
                resetView(contentFragment, View.VISIBLE);
                resetView(contentFrame, View.VISIBLE);
                resetView(fragmentScreen, View.VISIBLE);
                resetView(gridLayout, View.VISIBLE);
                resetView(titleView, View.VISIBLE);

                // Without apply, the original transition goes back into settings.
                // setInteractive(false) is set here too, so a repeat call, such as the one the
                // closing path posts, skips this restore.
                if (isInteractive())
                {
                    setInteractive(false);
                    settings.setAppDrawerAdapter(originalTransition);
                }

                // Clearing the clip and background lets home draw as it does outside the dialog.
                home.setClipBounds(null);
                home.setBackground(null);
            }

            // Writes a circular AnimatorTransition into settings and checks its radio. When that
            // radio was not already checked, the listener also sets selectedTransition to a
            // circular transition, which the loop installs on its next hidden phase.
            @Override
            public void onReset(View content)
            {
                settings.setAppDrawerAdapter(new AnimatorTransition());
                circularRadio.setChecked(true);
            }

            // The stored transition is selectedTransition, not the one currently playing, so a
            // choice made moments before apply is still the one saved.
            @Override
            public void onApply(View content)
            {
                setInteractive(false);
                settings.setAppDrawerAdapter(selectedTransition);
                Persistence.save(application, settings, false);
            }
        });
    }

    /**
     * Switches the drawer between scrolling (layout mode 0) and paginated (layout mode 1). Unlike
     * most dialogs here, the choice is written to settings as soon as a radio changes, with a fade
     * out, a rebuild and a fade in. onClosed puts previousLayoutMode back unless onApply ran. A
     * looping scroll animation shows how the chosen layout moves.
     */
    private void showAppDrawerTypeDialog() {

        SettingsDialogCallbacks clbk = new SettingsDialogCallbacks() {

            ValueAnimator scrollAnimator;
            RadioGroup typeGroup;
            // Layout mode when the dialog opened; onClosed restores it when the dialog is not
            // applied.
            int previousLayoutMode;
            RadioButton paginatedButton;
            RadioButton scrollingButton;



            @Override
            public void onViewInflated(final View v) {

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

                // Both branches fade the drawer out over animationDuration (200 ms). On the next
                // animation frame they switch the mode, rebuild the drawer, restart the preview
                // through onSettingsOpening and onSettingsOpened, and fade back in from alpha 0.
                // They also update the main panel: the chosen type's row goes to full alpha and
                // the other to 0.2. Page scrolling, transition and indicator rows are enabled only
                // for paginated, and the scroll track row only for scrolling.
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

                                                // The switch runs from a runnable posted to the next
                                                // animation frame, after the fade-out end action, so
                                                // it happens while the drawer is fully transparent.
                                                dragLayer.postOnAnimation(new Runnable() {
                                                    public void citrus() {}

                                                    @Override
                                                    public void run() {
                                                        settings.setLayoutMode(1);
                                                        appDrawer.initializeViews(false, true, false);

                                                        // After the rebuild in mode 1 the content fragment
                                                        // is the paginated one, so this cast holds. Paging
                                                        // starts at screen 0 and the first two screens get
                                                        // hardware layers for the scroll preview; a null
                                                        // screen is skipped.
                                                        FragmentAppDrawerPaginated paginated = ((FragmentAppDrawerPaginated)appDrawer.getContentFragment());
                                                        paginated.setCurrentScreen(0);
                                                        FragmentScreen firstScreen = paginated.getViewPager().getScreen(0);
                                                        FragmentScreen secondScreen = paginated.getViewPager().getScreen(1);
                                                        if (firstScreen != null) firstScreen.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                                        if (secondScreen != null) secondScreen.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                                                        // Running the open callbacks again shows the drawer
                                                        // at once with the new content, hides the docks
                                                        // again, and restarts the scroll animation with the
                                                        // new mode's scrollable test.
                                                        onSettingsOpening(v);
                                                        onSettingsOpened(v);
                                                        appDrawer.setAlpha(0);
                                                        appDrawer.animate().alpha(1).setDuration(animationDuration).setInterpolator(DefaultStyles.ACCELERATE_INTERPOLATOR)
                                                                .withEndAction(null);

                                                        // findViewById here is this settings view's own
                                                        // lookup, not the dialog's, so these calls update
                                                        // the rows of the main app drawer panel.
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
                                                        // This cast runs before setLayoutMode(0), while the
                                                        // content is still the paginated fragment. The radio
                                                        // listener only fires on a change, so the previous
                                                        // mode here was paginated. Its first two screens
                                                        // lose their hardware layers before the switch.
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



                // The first preview frame depends on the mode. Scrolling content resets its
                // scroll. Paginated content goes to screen 0 with hardware layers on its first two
                // screens, which onClosed removes later.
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

            // Resets the drawer to INVISIBLE, then plays the current drawer transition in with
            // duration 0, so the drawer is open at once. The folder and docks are then hidden, as
            // in the other preview dialogs.
            @Override
            public void onSettingsOpening(View v) {

                resetView(appDrawer, View.INVISIBLE);
                settings.getAppDrawerAdapter().animateTransition(activity, true, 0, null, null, true);
                activity.getFolderFragment().setVisibility(View.GONE);
                activity.getDockFragment().setVisibility(View.GONE);
                activity.getLeftDockFragment().setVisibility(View.GONE);
                activity.getRightDockFragment().setVisibility(View.GONE);

            }

            // Starts the looping scroll preview only if the content can scroll. Paginated needs
            // more than one grid from getListHost().getGrids(). Scrolling needs more enabled items
            // than one screen of the grid host holds for the current orientation. Example: a 5x6
            // portrait grid holds 30, so 42 enabled items scroll and 24 do not.
            @Override
            public void onSettingsOpened(View v) {

                // animate scroll


                boolean scrollable = false;
                if (settings.getLayoutMode() == 1) {
                    scrollable = settings.getListHost().getGrids().length > 1;
                } else {
                    ScreenLayout screenLayout = settings.getGridHost();
                    int maxItems = (deviceMetrics.isLandscape() ? screenLayout.getLandscapeColumns() : screenLayout.getPortraitColumns()) *
                            (deviceMetrics.isLandscape() ? screenLayout.getLandscapeRows() : screenLayout.getPortraitRows());
                    scrollable = maxItems < settings.getEnabledItems().length;
                }

                // Cancelled first because onSettingsOpened runs again on every type change;
                // without this, two animators would drive the same scroll.
                if (scrollAnimator != null) scrollAnimator.cancel();

                if (scrollable) {

                    // Runs from 0 to 1 in 1000 ms, then back, without end, until onCloseStart
                    // cancels it.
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
                            // The mode is checked on every frame. Paginated: scrollX = pageWidth *
                            // (progress - 1), so with a 1080 px page it moves from -1080 at 0 to 0
                            // at 1. Scrolling: scrollY = (height / 2) * progress with integer
                            // halving, from 0 to 800 for a 1600 px fragment.
                            if (settings.getLayoutMode() == 1) {
                                FragmentAppDrawerPaginated paginated = ((FragmentAppDrawerPaginated)appDrawer.getContentFragment());
                                paginated.getViewPager().setScrollX((int)(paginated.getViewPager().getPageWidth() * (progress - 1)));
                            } else {
                                FragmentAppDrawerScrolling scrolling = (FragmentAppDrawerScrolling) appDrawer.getContentFragment();
                                scrolling.getScrollView().setScrollY((int)((float)(scrolling.getHeight() / 2) * progress));
                            }
                        }
                    });
                    scrollAnimator.start();

                }

            }

            // Rebuilds the home background and clip from the drag layer's current size and
            // padding. The order is background first, then clip, and gives the same result as the
            // reverse.
            @Override
            public void onPreviewLayoutEnd(View v) {

                // update home background
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(),
                        dragLayer.getWidth() - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));

            }

            // Stops the scroll preview before the dialog closes and drops the animator, so the
            // next opening creates a new one.
            @Override
            public void onCloseStart(View v) {
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                    scrollAnimator = null;
                }
            }

            // Resets the views as the other dialogs do, restores previousLayoutMode when not
            // applied, and always rebuilds the drawer. Then the content for the resulting mode is
            // reset: scrolling goes back to the top, and paginated goes to screen 0 with the
            // hardware layers removed.
            @Override
            public void onClosed(View v) {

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

                // The restore writes only the mode. The initializeViews call below runs in both
                // cases, so the drawer matches whichever mode is now stored.
                if (isInteractive()) settings.setLayoutMode(previousLayoutMode);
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

            // Checking the scrolling radio fires the listener only when paginated was checked;
            // that switches to layout mode 0 with the fade. Nothing is saved here.
            @Override
            public void onReset(View v) {
                scrollingButton.setChecked(true);
            }

            // The mode was already written by the radio listener, so applying only rebuilds the
            // drawer and saves what settings holds.
            @Override
            public void onApply(View v) {
                setInteractive(false);
                appDrawer.initializeViews(false, true, false);
                Persistence.save(application, settings, false);
            }

            @Override
            public void citrus() {
            }
        };

        // The callbacks object is built first and passed here. Its onViewInflated, opening,
        // opened, close and apply methods are then called through showSettings.
        showSettings(R.layout.settings_dialog_appdrawer_type, clbk);


    }

    /**
     * Flips the arrow switch and stores the value with setCompactMode. It saves at once, then
     * calls setEditMode(false, true) on the drawer fragment so the drawer picks up the new value.
     */
    private void toggleArrowSwitch() {
        Switch arrowSwitch = ((Switch)findViewById(R.id.id_settings_appdrawer_arrow_switch));
        boolean checked = !arrowSwitch.isChecked();
        arrowSwitch.setChecked(checked);
        settings.setCompactMode(checked);
        Persistence.save(application, settings, false);
        activity.getAppDrawerFragment().setEditMode(false, true);
    }

    /**
     * Opens a color picker on settings.getDefaultIcon() with SEMI_WHITE_STYLE as its style
     * argument. OK writes the color into the row's ColorView and into settings, refreshes the fake
     * dock, saves and dismisses. There is no restore step, so closing the picker any other way
     * leaves settings unchanged.
     */
    private void showMinimizedColorDialog() {

        final ColorPickerDialog dialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
                settings.getDefaultIcon(), DefaultStyles.SEMI_WHITE_STYLE, true, true);
        // The width is 300 dp capped by this view's width. At density 3 that is 900 px, so on a
        // 720 px wide view the dialog is 720 px; the height wraps its content.
        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
        dialog.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        showDialog(dialog);
        dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
            public void citrus() {}

            @Override
            public void onClick(View pV) {
                // show the chosen color
                ((ColorView)findViewById(R.id.id_settings_dialog_appdrawer_minimizedcolor_colorview)).setColor(dialog.getColor());

                // save setting
                settings.setDefaultIcon(dialog.getColor());

                // reset stuff
                fakeDock.refresh(false, true);
                Persistence.save(application, settings, false);
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow as the minimized color: a picker on settings.getDragImage() with
     * DARK_SHADOW_STYLE. OK updates the row's ColorView and settings, then rebuilds the drawer,
     * whose background is this color, saves and dismisses.
     */
    private void showBackgroundColorDialog() {
        final ColorPickerDialog dialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
                settings.getDragImage(), DefaultStyles.DARK_SHADOW_STYLE, true, true);
        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
        dialog.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        showDialog(dialog);
        dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
            public void citrus() {}

            @Override
            public void onClick(View pV) {
                // show the chosen color
                ((ColorView)findViewById(R.id.id_settings_dialog_appdrawer_background_colorview)).setColor(dialog.getColor());

                // save setting
                settings.setDragImage(dialog.getColor());

                // reset stuff
                appDrawer.initializeViews(false, true, false);
                Persistence.save(application, settings, false);
                dialog.dismiss();
            }
        });
    }


    /**
     * Edits the drawer's action panel: whether it is on, its item count, font, label and shadow
     * colors, two background colors and top or bottom position. Every change goes into settings at
     * once, and refreshPanel rebuilds and reopens the panel as a preview. The values captured in
     * onViewInflated are put back by onClosed unless onApply ran.
     */
    private void showActionPanelSettings() {
        showSettings(R.layout.settings_dialog_appdrawer_actionpanel, new SettingsDialogCallbacks() {
            // Values on open, restored by onClosed: lockedLayout is the on flag, labelFont the
            // font and pressedImage the label color. focusedImage is the shadow color, maxItems 3
            // or 5, and pageHeight the gravity. backgroundImage and selectedBackground are
            // declared at the end of this object.
            private boolean lockedLayout;
            private FontSpec labelFont;
            private Swatch pressedImage;
            private Swatch focusedImage;
            private int maxItems;
            private int pageHeight;

            // Landscape is taken as not portrait according to deviceMetrics; the activity argument
            // is not used.
            @Override
            public boolean isLandscape(LauncherActivity activity) {
                return !deviceMetrics.isPortrait();
            }

            @Override
            public void onViewInflated(View v) {
                lockedLayout = settings.isLockedLayout();
                labelFont = settings.getLabelStyle();
                pressedImage = settings.getPressedImage();
                focusedImage = settings.getFocusedImage();
                backgroundImage = settings.getBackgroundImage();
                selectedBackground = settings.getSelectedBackground();
                maxItems = settings.getMaxItems();
                pageHeight = settings.getPageHeight();

                // onPause only touches the frame views through v, so it runs before the switches
                // and spinners are looked up.
                onPause(v);

                enabledSwitch = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_enabled);
                rightButtonSwitch = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_button_right);
                fontFamilyView = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_fontfamily);
                fontStyleSpinner = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_fontstyle);
                labelColorView = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_labelcolor);
                shadowColorView = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_shadowcolor);
                backgroundColorView = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_backgroundcolor);
                backgroundShadowColorView = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_backgroundshadowcolor);
                positionSpinner = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_position);

                // The on switch writes setLockedLayout, refreshes the panel and turns every other
                // control on or off with it. The four color views also drop to 0.2 alpha when off,
                // while the switch and spinners are only disabled.
                enabledSwitch.setChecked(settings.isLockedLayout());
                enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        settings.setLockedLayout(isChecked);
                        refreshPanel();
                        rightButtonSwitch.setEnabled(isChecked);
                        positionSpinner.setEnabled(isChecked);
                        fontFamilyView.setEnabled(isChecked);
                        fontStyleSpinner.setEnabled(isChecked);
                        labelColorView.setEnabled(isChecked);
                        labelColorView.setAlpha(isChecked ? 1f : 0.2f);
                        shadowColorView.setEnabled(isChecked);
                        shadowColorView.setAlpha(isChecked ? 1f : 0.2f);
                        backgroundColorView.setEnabled(isChecked);
                        backgroundColorView.setAlpha(isChecked ? 1f : 0.2f);
                        backgroundShadowColorView.setEnabled(isChecked);
                        backgroundShadowColorView.setAlpha(isChecked ? 1f : 0.2f);
                    }

                    public void citrus() {}
                });

                // The right button switch maps to maxItems: checked stores 3, unchecked 5. A
                // stored value other than 3 shows as unchecked.
                rightButtonSwitch.setChecked(settings.getMaxItems() == 3);
                rightButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        settings.setMaxItems(isChecked ? 3 : 5);
                        refreshPanel();
                    }

                    public void citrus() {}
                });

                // The starting enabled state matches what the listener above sets for the stored
                // flag. The two background views read their alpha from isEnabled, which has just
                // been set, so the result is the same.
                rightButtonSwitch.setEnabled(settings.isLockedLayout());
                positionSpinner.setEnabled(settings.isLockedLayout());
                fontFamilyView.setEnabled(settings.isLockedLayout());
                fontStyleSpinner.setEnabled(settings.isLockedLayout());
                labelColorView.setEnabled(settings.isLockedLayout());
                labelColorView.setAlpha(settings.isLockedLayout() ? 1f : 0.2f);
                shadowColorView.setEnabled(settings.isLockedLayout());
                shadowColorView.setAlpha(settings.isLockedLayout() ? 1f : 0.2f);
                backgroundColorView.setEnabled(settings.isLockedLayout());
                backgroundColorView.setAlpha(backgroundColorView.isEnabled() ? 1f : 0.2f);
                backgroundShadowColorView.setEnabled(settings.isLockedLayout());
                backgroundShadowColorView.setAlpha(backgroundShadowColorView.isEnabled() ? 1f : 0.2f);
                fontFamilyView.setText(labelFont.getSource());
                // Opens a font picker. OK, when isAvailable(), builds a new FontSpec for the panel
                // label: a pick whose spec starts with "priv:" keeps that family. Any other pick
                // is copied from "temp" to "actionPanel" and named through a "pers:actionPanel:"
                // spec. Both keep the current style number. A null pick changes nothing, and the
                // picker is dismissed in every case.
                fontFamilyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final FontPickerDialog fontPicker = new FontPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()));
                        showDialog(fontPicker);
                        fontPicker.findViewById(R.id.id_fontpicker_dialog_button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                    FontSpec selectedFont = fontPicker.getSelectedFont();
                                    if (selectedFont != null) {
                                        if (selectedFont.getSpec().startsWith("priv:")) {
                                            // With family sans-serif, current style 1 and source
                                            // Sans, the new spec is "priv:sans-serif:1:Sans".
                                            settings.setLabelStyle(new FontSpec(application, "priv:" + selectedFont.getFamily() + ":" + settings.getLabelStyle().getStyle() + ":" + selectedFont.getSource()));
                                        } else {
                                            // Moves the picked font from "temp" to "actionPanel" before
                                            // building a "pers:actionPanel:..." spec that names it there.
                                            Persistence.copyFont(application, "temp", "actionPanel");
                                            settings.setLabelStyle(new FontSpec(application, "pers:" + "actionPanel" + ":" + settings.getLabelStyle().getStyle() + ":" + selectedFont.getSource()));
                                        }
                                        fontFamilyView.setText(selectedFont.getSource());
                                        refreshPanel();
                                    }
                                } else {
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }
                                fontPicker.dismiss();
                            }

                            public void citrus() {}
                        });
                    }

                    public void citrus() {}
                });

                // Spinner positions 0 to 3 are normal, bold, italic and bold-italic, the same
                // order as the Typeface values NORMAL 0, BOLD 1, ITALIC 2 and BOLD_ITALIC 3. That
                // is why setSelection can take getStyle() directly.
                List<String> fontStyles = new ArrayList<>();
                fontStyles.add("normal");
                fontStyles.add("bold");
                fontStyles.add("italic");
                fontStyles.add("bold-italic");
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, fontStyles);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fontStyleSpinner.setAdapter(adapter);
                fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A selection equal to the stored style is ignored, which also covers the
                        // callback a Spinner sends for the setSelection made during setup. When
                        // unavailable, the spinner is set back to the stored style and the get-pro
                        // dialog opens.
                        if (position != currentStyleIndex()) {
                            if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                int style = Typeface.NORMAL;
                                switch (position) {
                                    case 1:
                                        style = Typeface.BOLD;
                                        break;
                                    case 2:
                                        style = Typeface.ITALIC;
                                        break;
                                    case 3:
                                        style = Typeface.BOLD_ITALIC;
                                        break;
                                }
                                // The prefix of the current spec decides the new one: "priv:"
                                // stays "priv:", and anything else becomes "pers:". Only the style
                                // field changes; family and source are reused. Example:
                                // "priv:serif:0:Serif" with bold picked becomes
                                // "priv:serif:1:Serif".
                                if (settings.getLabelStyle().getSpec().startsWith("priv:")) {
                                    settings.setLabelStyle(new FontSpec(application, "priv:" + settings.getLabelStyle().getFamily() + ":" + style + ":" + settings.getLabelStyle().getSource()));
                                } else {
                                    settings.setLabelStyle(new FontSpec(application, "pers:" + settings.getLabelStyle().getFamily() + ":" + style + ":" + settings.getLabelStyle().getSource()));
                                }

                                refreshPanel();
                            } else {
                                fontStyleSpinner.setSelection(settings.getLabelStyle().getStyle());
                                ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                            }
                        }
                    }

                    // Maps the stored style to its spinner position. Any other style gives 4,
                    // which no position equals, so any pick counts as a change.
                    private int currentStyleIndex() {
                        switch (settings.getLabelStyle().getStyle()) {
                            case Typeface.NORMAL:
                                return 0;
                            case Typeface.BOLD:
                                return 1;
                            case Typeface.ITALIC:
                                return 2;
                            case Typeface.BOLD_ITALIC:
                                return 3;
                        }
                        return 4;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                    public void citrus() {}
                });
                fontStyleSpinner.setSelection(settings.getLabelStyle().getStyle());

                // Position spinner: index 0 is the top string and index 1 the bottom string,
                // matching the gravity mapping in the listener below.
                List<String> positions = new ArrayList<>();
                positions.add(getResources().getString(R.string.top));
                positions.add(getResources().getString(R.string.bottom));

                ArrayAdapter<String> positionAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, positions);
                positionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                positionSpinner.setAdapter(positionAdapter);
                positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 stores Gravity.TOP and 1 stores Gravity.BOTTOM through
                        // setPageHeight. A stored value other than these has index -1, so any pick
                        // counts as a change. When unavailable, the spinner goes back: TOP gives
                        // 0, anything else 1.
                        if (position != currentGravityIndex()) {
                            if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                int gravity = 0;
                                switch (position) {
                                    case 0:
                                        gravity = Gravity.TOP;
                                        break;
                                    case 1:
                                        gravity = Gravity.BOTTOM;
                                        break;
                                }
                                settings.setPageHeight(gravity);
                                refreshPanel();
                            } else {
                                positionSpinner.setSelection(settings.getPageHeight() == Gravity.TOP ? 0 : 1);
                                ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                            }
                        }
                    }

                    private int currentGravityIndex() {
                        switch (settings.getPageHeight()) {
                            case Gravity.TOP:
                                return 0;
                            case Gravity.BOTTOM:
                                return 1;
                        }

                        return -1;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                    public void citrus() {}
                });
                // Any stored value other than Gravity.TOP shows as bottom.
                positionSpinner.setSelection(settings.getPageHeight() == Gravity.TOP ? 0 : 1);

                // The label color view edits getPressedImage. OK writes the color only when
                // isAvailable(); otherwise it opens the get-pro dialog and leaves settings
                // unchanged. The picker is dismissed in both cases.
                labelColorView.setColor(settings.getPressedImage());
                labelColorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog colorDialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), settings.getPressedImage(), DefaultStyles.BLUE_GRAY_STYLE, true, true);
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
                        colorDialog.getWindow().setLayout((int) dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                        showDialog(colorDialog);
                        colorDialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                    labelColorView.setColor(colorDialog.getColor());
                                    settings.setPressedImage(colorDialog.getColor());
                                    refreshPanel();
                                } else {
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }
                                colorDialog.dismiss();
                            }

                            public void citrus() {}
                        });
                    }

                    public void citrus() {}
                });

                // The shadow color view edits getFocusedImage through the same gated OK path as
                // the label color, starting from CLEAR_STYLE.
                shadowColorView.setColor(settings.getFocusedImage());
                shadowColorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog colorDialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), settings.getFocusedImage(), DefaultStyles.CLEAR_STYLE, true, true);
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
                        colorDialog.getWindow().setLayout((int) dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                        showDialog(colorDialog);
                        colorDialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                    shadowColorView.setColor(colorDialog.getColor());
                                    settings.setFocusedImage(colorDialog.getColor());
                                    refreshPanel();
                                } else {
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }
                                colorDialog.dismiss();
                            }

                            public void citrus() {}
                        });
                    }

                    public void citrus() {}
                });

                // The background color view edits getBackgroundImage. This picker and the selected
                // background picker below write without an isAvailable() check, which matches
                // onPause, where neither of their frames gets the pro_only_top marker.
                backgroundColorView.setColor(settings.getBackgroundImage());
                backgroundColorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog colorDialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), settings.getBackgroundImage(), DefaultStyles.EMPTY_STYLE, true, true);
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
                        colorDialog.getWindow().setLayout((int) dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                        showDialog(colorDialog);
                        colorDialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backgroundColorView.setColor(colorDialog.getColor());
                                colorDialog.dismiss();
                                settings.setBackgroundImage(colorDialog.getColor());
                                refreshPanel();
                            }

                            public void citrus() {}
                        });
                    }

                    public void citrus() {}
                });

                backgroundShadowColorView.setColor(settings.getSelectedBackground());
                backgroundShadowColorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog colorDialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), settings.getSelectedBackground(), DefaultStyles.RED_SHADOW_STYLE, true, true);
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
                        colorDialog.getWindow().setLayout((int) dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                        showDialog(colorDialog);
                        colorDialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backgroundShadowColorView.setColor(colorDialog.getColor());
                                colorDialog.dismiss();
                                settings.setSelectedBackground(colorDialog.getColor());
                                refreshPanel();
                            }

                            public void citrus() {}
                        });
                    }

                    public void citrus() {}
                });

                // The drawer is shown at once (duration 0) as the panel's live preview.
                application.getLauncherData().getCurrentScreen().getAppDrawerAdapter().animateTransition(activity, true, 0, null, null, true);
                // onResume here is this object's override, so refreshPanel runs before the home
                // background is set and once more at the end of this method.
                onResume(v);

                home.setClipBounds(new Rect(
                        dragLayer.getPaddingLeft(),
                        dragLayer.getPaddingTop(),
                        dragLayer.getWidth() - dragLayer.getPaddingRight(),
                        dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(
                        new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(),
                        dragLayer.getPaddingTop(),
                        dragLayer.getPaddingRight(),
                        dragLayer.getPaddingBottom()));

                refreshPanel();

                // Opens the action panel frame in the drawer layout so the panel is visible in the
                // preview; onClosed closes it and hides the frame.
                appDrawer.getDrawerLayout().setDrawerOpen(appDrawer.findViewById(R.id.id_drawer_action_panel_frame));
            }

            // Shows the drawer at once through the stored transition with duration 0, after
            // resetting it to INVISIBLE, then hides the folder and all docks.
            @Override
            public void onSettingsOpening(View v) {
                resetView(appDrawer, View.INVISIBLE);
                settings.getAppDrawerAdapter().animateTransition(activity, true, 0, null, null, true);
                activity.getFolderFragment().setVisibility(View.GONE);

                activity.getDockFragment().setVisibility(View.GONE);
                activity.getLeftDockFragment().setVisibility(View.GONE);
                activity.getRightDockFragment().setVisibility(View.GONE);
            }

            @Override
            public void citrus() {}

            // Marks the position, font family, font style, label color and shadow color frames
            // when isAvailable() is false. The on switch, the right button switch and the two
            // background colors get no marker.
            @Override
            public void onPause(View v) {
                boolean isAvailable = ((LauncherApplication) activity.getApplication()).isAvailable();
                v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_position_frame).setBackgroundResource(isAvailable ? 0 : R.drawable.pro_only_top);
                v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_fontfamily_frame).setBackgroundResource(isAvailable ? 0 : R.drawable.pro_only_top);
                v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_fontstyle_frame).setBackgroundResource(isAvailable ? 0 : R.drawable.pro_only_top);
                v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_labelcolor_frame).setBackgroundResource(isAvailable ? 0 : R.drawable.pro_only_top);

                v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_shadowcolor_frame).setBackgroundResource(isAvailable ? 0 : R.drawable.pro_only_top);
            }

            // Resuming only redraws the panel from settings; the controls keep their own state.
            @Override
            public void onResume(View v) {
                refreshPanel();
            }

            @Override
            public void onPreviewLayoutEnd(View v) {
                home.setClipBounds(new Rect(
                        dragLayer.getPaddingLeft(),
                        dragLayer.getPaddingTop(),
                        dragLayer.getWidth() - dragLayer.getPaddingRight(),
                        dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(
                        new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(),
                        dragLayer.getPaddingTop(),
                        dragLayer.getPaddingRight(),
                        dragLayer.getPaddingBottom()));
            }

            // After the usual view reset, restores the eight captured values when not applied and
            // clears the home clip and background. It then closes and hides the action panel frame
            // and sets the system bars back to the theme colors.
            @Override
            public void onClosed(View v) {
                View contentFragment = (View) appDrawer.getContentFragment();
                FragmentScreen fragmentScreen = ((FragmentAppDrawer.AppDrawerContent) contentFragment).getFragmentScreen();
                ViewFixedGridLayout gridLayout = fragmentScreen.getGridLayout();
                View titleView = appDrawer.getTitleView();

                resetView(desktop, View.VISIBLE);
                resetView(dock, View.VISIBLE);
                resetView(fixedDock, View.VISIBLE);
                resetView(appDrawer, View.INVISIBLE);
                resetView(contentFragment, View.VISIBLE);
                resetView(fragmentScreen, View.VISIBLE);
                resetView(gridLayout, View.VISIBLE);
                resetView(titleView, View.VISIBLE);

                // Restore the values saved when the panel was opened
                if (isInteractive()) {
                    settings.setLockedLayout(lockedLayout);
                    settings.setBackgroundImage(backgroundImage);
                    settings.setSelectedBackground(selectedBackground);
                    settings.setLabelStyle(labelFont);
                    settings.setPressedImage(pressedImage);
                    settings.setFocusedImage(focusedImage);
                    settings.setMaxItems(maxItems);
                    settings.setPageHeight(pageHeight);
                }

                home.setClipBounds(null);
                home.setBackground(null);

                appDrawer.getDrawerLayout().setDrawerClosed(appDrawer.findViewById(R.id.id_drawer_action_panel_frame));
                appDrawer.findViewById(R.id.id_drawer_action_panel_frame).setVisibility(View.GONE);

                // Both bar colors are resolved from themeConfig's status bar and navigation bar
                // swatches for the application.
                systemBars.setSystemBarColors(themeConfig.getStatusBarColor().resolveColor(application), themeConfig.getNavigationBarColor().resolveColor(application));
            }

            // Shared preview step after each change: rebuild the drawer, then set the action panel
            // open or closed to match isLockedLayout, then call popState(10) on the application.
            private void refreshPanel() {
                appDrawer.initializeViews(false, true, false);
                appDrawer.setActionPanelOpen(settings.isLockedLayout(), false);
                application.popState(10);
            }

            // Rebuilds the drawer once the dialog is cleaned up, so it reflects whatever values
            // settings holds at that point.
            @Override
            public void onCleanup(View v) {
                appDrawer.initializeViews(false, true, false);
            }

            // Writes the default panel values into settings: on, 3 items, transparent and red
            // shadow backgrounds, sans-serif-condensed style 0, blue gray label and clear shadow.
            // The controls are updated to match.
            @Override
            public void onReset(View v) {
                settings.setLockedLayout(true);
                settings.setMaxItems(3);
                settings.setBackgroundImage(DefaultStyles.TRANSPARENT_STYLE);
                settings.setSelectedBackground(DefaultStyles.RED_SHADOW_STYLE);
                settings.setLabelStyle(new FontSpec(application, "priv:sans-serif-condensed:0:Sans serif condensed"));
                settings.setPressedImage(DefaultStyles.BLUE_GRAY_STYLE);
                settings.setFocusedImage(DefaultStyles.CLEAR_STYLE);

                // Setting the switches fires their listeners when the state changes; they write
                // the same values again and call refreshPanel. setSelection(0) is ignored by the
                // style listener because the new spec already has style 0.
                enabledSwitch.setChecked(true);
                rightButtonSwitch.setChecked(true);
                fontFamilyView.setText(settings.getLabelStyle().getSource());
                fontStyleSpinner.setSelection(0);
                labelColorView.setColor(DefaultStyles.BLUE_GRAY_STYLE);
                shadowColorView.setColor(DefaultStyles.CLEAR_STYLE);
                backgroundColorView.setColor(DefaultStyles.TRANSPARENT_STYLE);
                backgroundShadowColorView.setColor(DefaultStyles.RED_SHADOW_STYLE);

                refreshPanel();
            }

            @Override
            public void onApply(View v) {
                setInteractive(false);
                appDrawer.initializeViews(false, true, false);
                Persistence.save(application, settings, false);
            }

            // Control references looked up in onViewInflated and used by the listeners, onReset
            // and the enabled logic.
            private Switch enabledSwitch;
            private Switch rightButtonSwitch;
            private TextView fontFamilyView;
            private Spinner positionSpinner;
            private Spinner fontStyleSpinner;
            private ColorView labelColorView;
            private ColorView shadowColorView;
            private ColorView backgroundColorView;
            private ColorView backgroundShadowColorView;

            // Background and selected background swatches on open, restored with the other values
            // in onClosed.
            private Swatch backgroundImage;
            private Swatch selectedBackground;
        });
    }




    /**
     * Turns the card behind the drawer on or off (isReady and setReady) and sets its color
     * (getEmptyIcon and setEmptyIcon). Both go into settings at once with a drawer rebuild, and
     * onClosed puts the originals back unless applied. The color is gated by isAvailable(); the
     * switch is not.
     */
    private void showCardDialog() {

        showSettings(R.layout.settings_dialog_appdrawer_card, new SettingsDialogCallbacks() {

            private Switch enableSwitch;
            private ColorView colorView;
            // Card state on open, restored by onClosed when the dialog is not applied.
            private boolean originalEnabled;
            private Swatch originalColor;

            @Override
            public void onViewInflated(View anchorView) {

                originalEnabled = settings.isReady();
                originalColor = settings.getEmptyIcon();

                onPause(anchorView);

                enableSwitch = (Switch) anchorView.findViewById(R.id.id_settings_dialog_card_enable);
                colorView = (ColorView) anchorView.findViewById(R.id.id_settings_dialog_card_color);

                // The switch writes setReady, rebuilds the drawer, and enables the color view only
                // while on, at 0.2 alpha when off.
                enableSwitch.setChecked(settings.isReady());
                enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        settings.setReady(isChecked);
                        appDrawer.initializeViews(false, true, false);

                        colorView.setEnabled(isChecked);
                        colorView.setAlpha(colorView.isEnabled() ? 1 : 0.2f);
                    }
                });

                colorView.setEnabled(settings.isReady());
                colorView.setAlpha(colorView.isEnabled() ? 1 : 0.2f);
                colorView.setColor(settings.getEmptyIcon());
                colorView.setOnClickListener(new View.OnClickListener() {

                    public void citrus() {}

                    @Override
                    public void onClick(View v) {

                        final ColorPickerDialog colorPicker = new ColorPickerDialog(
                                activity.getAccentContext(themeConfig.isDarkTheme()),
                                settings.getEmptyIcon(), DefaultStyles.WHITE_SOLID_STYLE, true, true);

                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
                        colorPicker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                        showDialog(colorPicker);

                        colorPicker.findViewById(R.id.id_settings_dialog_color_button_ok)
                                .setOnClickListener(new View.OnClickListener() {

                                    public void citrus() {}

                                    @Override
                                    public void onClick(View v) {

                                        // When unavailable the color is not written and the
                                        // get-pro dialog opens; the picker is dismissed either
                                        // way.
                                        if (((LauncherApplication) activity.getApplication()).isAvailable()) {

                                            settings.setEmptyIcon(colorPicker.getColor());

                                            appDrawer.initializeViews(false, true, false);

                                            // update color view
                                            colorView.setColor(colorPicker.getColor());

                                        } else ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                        colorPicker.dismiss();
                                    }
                                });
                    }
                });

                // refresh
                application.getLauncherData().getCurrentScreen().getAppDrawerAdapter().animateTransition(activity, true, 0, null, null, true);

                onResume(anchorView);

                // set screen clip and background
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getWidth() - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));

                // The drawer is rebuilt once more after the home clip and background are set, so
                // the card shows over the new background.
                appDrawer.initializeViews(false, true, false);
            }

            @Override
            public void onSettingsOpening(View anchorView) {

                BaseSettingsDialog.resetView(appDrawer, View.INVISIBLE);

                settings.getAppDrawerAdapter().animateTransition(activity, true, 0, null, null, true);

                activity.getFolderFragment().setVisibility(View.GONE);

                activity.getDockFragment().setVisibility(View.GONE);

                activity.getLeftDockFragment().setVisibility(View.GONE);

                activity.getRightDockFragment().setVisibility(View.GONE);
            }

            @Override
            public void citrus() {}

            @Override
            public void onPause(View anchorView) {

                anchorView.findViewById(R.id.id_settings_dialog_card_color_frame)
                        .setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ?
                                0 : R.drawable.pro_only_top);
            }

            @Override
            public void onPreviewLayoutEnd(View previewFragment) {

                // set screen clip and background
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(),
                        dragLayer.getWidth() - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));
            }

            @Override
            public void onClosed(View previewFragment) {

                // reset views
                BaseSettingsDialog.resetView(desktop, View.VISIBLE);
                BaseSettingsDialog.resetView(dock, View.VISIBLE);
                BaseSettingsDialog.resetView(fixedDock, View.VISIBLE);
                BaseSettingsDialog.resetView(appDrawer, View.INVISIBLE);

                FragmentAppDrawer.AppDrawerContent appDrawerFragment = (FragmentAppDrawer.AppDrawerContent) appDrawer.getContentFragment();
                BaseSettingsDialog.resetView((View) appDrawerFragment, View.VISIBLE);

                FragmentScreen appDrawerScreen = appDrawerFragment.getFragmentScreen();
                BaseSettingsDialog.resetView(appDrawerScreen, View.VISIBLE);

                ViewFixedGridLayout grid = appDrawerScreen.getGridLayout();
                BaseSettingsDialog.resetView(grid, View.VISIBLE);
                BaseSettingsDialog.resetView(appDrawer.getTitleView(), View.VISIBLE);

                // Both card values go back only when the dialog was not applied.
                if (isInteractive()) {

                    settings.setEmptyIcon(originalColor);
                    settings.setReady(originalEnabled);
                }

                home.setClipBounds(null);
                home.setBackground(null);
            }

            @Override
            public void onCleanup(View anchorView) {

                appDrawer.initializeViews(false, true, false);
            }

            // Turns the card off and sets a white color in both the controls and settings.
            // setChecked(false) fires the switch listener when it was on, which also disables the
            // color view.
            @Override
            public void onReset(View anchorView) {

                enableSwitch.setChecked(false);

                colorView.setColor(DefaultStyles.WHITE_STYLE);

                settings.setReady(false);
                settings.setEmptyIcon(DefaultStyles.WHITE_STYLE);

                appDrawer.initializeViews(false, true, false);
            }

            @Override
            public void onApply(View anchorView) {

                setInteractive(false);

                appDrawer.initializeViews(false, true, false);

                Persistence.save(application, settings, false);
            }
        });
    }

    /**
     * Sets the drawer's rows and columns for the current orientation with two NumberPickers, each
     * from 2 to 25. Every change is written into both animationState and animationConfig and the
     * drawer is rebuilt, with grid lines drawn while the dialog is open. The four values read on
     * open are put back into both objects unless applied.
     */
    private void showGridSizeDialog() {

        showSettings(R.layout.settings_dialog_gridsize, new SettingsDialogCallbacks() {

            private ViewFixedGridLayout grid;
            private int portraitRows;
            private int portraitColumns;

            private int landscapeRows;
            private int landscapeColumns;

            private NumberPicker rowPicker, columnPicker;
            private TextView titleTextView;
            private TextView note;

            @Override
            public void onViewInflated(View anchorView) {

                FragmentScreen screenFragment = appDrawer.getContentFragment().getFragmentScreen();
                grid = screenFragment.getGridLayout();

                // Taken from getListHost(), the same getter setActive uses for animationState. The
                // restore in onClosed writes these four into both host objects.
                portraitRows = settings.getListHost().getPortraitRows();
                portraitColumns = settings.getListHost().getPortraitColumns();

                landscapeRows = settings.getListHost().getLandscapeRows();
                landscapeColumns = settings.getListHost().getLandscapeColumns();

                // Grid lines are drawn while sizing; onClosed turns them off again.
                grid.setDrawGrid(true);

                // The left column, its header and the right filler of this layout are hidden,
                // which leaves only the row and column pickers.
                View leftItem = anchorView.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_left_left);
                leftItem.setVisibility(View.GONE);

                View header = anchorView.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_left_header);
                header.setVisibility(View.GONE);

                View rightItem = anchorView.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_right_empty);
                rightItem.setVisibility(View.GONE);

                titleTextView = (TextView) anchorView.findViewById(R.id.id_settings_dialog_gridsize_title);
                // The title is settings_gridsize plus "  -  " plus portrait or landscape, so it
                // names the orientation the pickers edit.
                titleTextView.setText(activity.getResources().getText(R.string.settings_gridsize).toString()
                        + "  -  " + (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

                note = (TextView) anchorView.findViewById(R.id.id_settings_dialog_gridsize_note);
                note.setText(getResources().getString(R.string.settings_gridsize_note2));

                rowPicker = (NumberPicker) anchorView.findViewById(R.id.id_settings_dialog_gridsize_rows);
                // Range 2 to 25 without wrap: scrolling past 25 stops there instead of jumping
                // back to 2.
                rowPicker.setMinValue(2);
                rowPicker.setMaxValue(25);
                rowPicker.setWrapSelectorWheel(false);
                rowPicker.setValue(deviceMetrics.isPortrait() ? animationState.getPortraitRows() : animationState.getLandscapeRows());

                rowPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                        // Only the current orientation's value changes, and the other orientation
                        // keeps its own rows. Both host objects get the same value, so they stay
                        // equal.
                        if (deviceMetrics.isPortrait()) {

                            animationState.setPortraitRows(newVal);
                            animationConfig.setPortraitRows(newVal);

                        } else {

                            animationState.setLandscapeRows(newVal);
                            animationConfig.setLandscapeRows(newVal);
                        }

                        appDrawer.initializeViews(false, true, false);
                    }
                });

                columnPicker = (NumberPicker) anchorView.findViewById(R.id.id_settings_dialog_gridsize_columns);
                columnPicker.setMinValue(2);
                columnPicker.setMaxValue(25);
                columnPicker.setWrapSelectorWheel(false);
                columnPicker.setValue(deviceMetrics.isPortrait() ? animationState.getPortraitColumns() : animationState.getLandscapeColumns());

                columnPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                        if (deviceMetrics.isPortrait()) {

                            animationState.setPortraitColumns(newVal);
                            animationConfig.setPortraitColumns(newVal);

                        } else {

                            animationState.setLandscapeColumns(newVal);
                            animationConfig.setLandscapeColumns(newVal);
                        }

                        appDrawer.initializeViews(false, true, false);
                    }
                });

                // refresh
                application.getLauncherData().getCurrentScreen().getAppDrawerAdapter().animateTransition(activity, true, 0, null, null, true);

                onResume(anchorView);

                // set screen clip and background
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getWidth() - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));
            }

            @Override
            public void onSettingsOpening(View anchorView) {

                BaseSettingsDialog.resetView(appDrawer, View.INVISIBLE);

                settings.getAppDrawerAdapter().animateTransition(activity, true, 0, null, null, true);

                activity.getFolderFragment().setVisibility(View.GONE);

                activity.getDockFragment().setVisibility(View.GONE);

                activity.getLeftDockFragment().setVisibility(View.GONE);

                activity.getRightDockFragment().setVisibility(View.GONE);
            }

            @Override
            public void citrus() {}

            // Reads the pickers and title again for the current orientation, so after a rotation
            // they show that orientation's rows and columns.
            @Override
            public void onResume(View anchorView) {

                rowPicker.setValue(deviceMetrics.isPortrait() ? animationState.getPortraitRows() : animationState.getLandscapeRows());
                columnPicker.setValue(deviceMetrics.isPortrait() ? animationState.getPortraitColumns() : animationState.getLandscapeColumns());

                titleTextView.setText(activity.getResources().getText(R.string.settings_gridsize).toString()
                        + "  -  " + (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));
            }

            @Override
            public void onPreviewLayoutEnd(View previewFragment) {

                // set screen clip and background
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getWidth() - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));
            }

            // Turns off the grid lines, resets the views, restores all four values in both hosts
            // when not applied, clears the home background and rebuilds the drawer.
            @Override
            public void onClosed(View previewFragment) {

                grid.setDrawGrid(false);

                // reset views
                BaseSettingsDialog.resetView(desktop, View.VISIBLE);
                BaseSettingsDialog.resetView(dock, View.VISIBLE);
                BaseSettingsDialog.resetView(fixedDock, View.VISIBLE);
                BaseSettingsDialog.resetView(appDrawer, View.INVISIBLE);

                FragmentAppDrawer.AppDrawerContent appDrawerFragment = (FragmentAppDrawer.AppDrawerContent) appDrawer.getContentFragment();
                BaseSettingsDialog.resetView((View) appDrawerFragment, View.VISIBLE);

                FragmentScreen appDrawerScreen = appDrawerFragment.getFragmentScreen();
                BaseSettingsDialog.resetView(appDrawerScreen, View.VISIBLE);

                ViewFixedGridLayout grid = appDrawerScreen.getGridLayout();
                BaseSettingsDialog.resetView(grid, View.VISIBLE);
                BaseSettingsDialog.resetView(appDrawer.getTitleView(), View.VISIBLE);

                if (isInteractive()) {

                    // restore persisted state
                    animationState.setPortraitRows(portraitRows);
                    animationState.setPortraitColumns(portraitColumns);
                    animationState.setLandscapeRows(landscapeRows);
                    animationState.setLandscapeColumns(landscapeColumns);

                    animationConfig.setPortraitRows(portraitRows);
                    animationConfig.setPortraitColumns(portraitColumns);
                    animationConfig.setLandscapeRows(landscapeRows);
                    animationConfig.setLandscapeColumns(landscapeColumns);
                }

                home.setClipBounds(null);
                home.setBackground(null);

                appDrawer.initializeViews(false, true, false);
            }

            // Loads the device default rows and columns for both orientations into both hosts,
            // then shows the current orientation's defaults. NumberPicker.setValue does not call
            // the value change listener, so the drawer is rebuilt at the end.
            @Override
            public void onReset(View anchorView) {

                // restore default state
                animationState.setPortraitRows(deviceMetrics.getDefaultPortraitRows());
                animationState.setPortraitColumns(deviceMetrics.getDefaultPortraitColumns());
                animationConfig.setPortraitRows(deviceMetrics.getDefaultPortraitRows());
                animationConfig.setPortraitColumns(deviceMetrics.getDefaultPortraitColumns());

                animationState.setLandscapeRows(deviceMetrics.getDefaultLandscapeRows());
                animationState.setLandscapeColumns(deviceMetrics.getDefaultLandscapeColumns());
                animationConfig.setLandscapeRows(deviceMetrics.getDefaultLandscapeRows());
                animationConfig.setLandscapeColumns(deviceMetrics.getDefaultLandscapeColumns());

                if (deviceMetrics.isPortrait()) {

                    rowPicker.setValue(deviceMetrics.getDefaultPortraitRows());
                    columnPicker.setValue(deviceMetrics.getDefaultPortraitColumns());

                } else {

                    rowPicker.setValue(deviceMetrics.getDefaultLandscapeRows());
                    columnPicker.setValue(deviceMetrics.getDefaultLandscapeColumns());
                }

                appDrawer.initializeViews(false, true, false);
            }

            @Override
            public void onApply(View anchorView) {

                // make permanent
                setInteractive(false);

                appDrawer.initializeViews(false, true, false);

                Persistence.save(application, settings, false);
            }
        });
    }


	/**
	 * Sets the drawer's margins with two sliders: horizontal sets left and right to one value,
	 * vertical sets top and bottom. Values are pixels in steps of paddingStep and go to settings
	 * live, one orientation at a time. Both orientations' originals are kept and restored unless
	 * applied. When isAvailable() is false, letting go of a slider puts both orientations back.
	 */
	private void showMarginDialog() {
		showSettings(R.layout.settings_dialog_margin, new SettingsDialogCallbacks() {
			
			private TextView titleText;
			private SettingsSeekBar horizontalSlider;
			private SettingsSeekBar verticalSlider;
			private SeekBar.OnSeekBarChangeListener horizontalSliderListener;
			private SeekBar.OnSeekBarChangeListener verticalSliderListener;
			private ViewFixedGridLayout gridLayout;
			
			// One slider step is 2 dp in pixels, for example 6 px at density 3; slider progress
			// times this step is the margin.
			private final int paddingStep = deviceMetrics.dpToPx(2.0F);
			
			// Arrays in settings order left, top, right, bottom. The originals serve restore and
			// rollback; the working arrays hold the edits for both orientations and are what
			// onApply writes.
			private int[] originalPortraitPadding;
			private int[] originalLandscapePadding;
			
			private int[] workingPortraitPadding;
			private int[] workingLandscapePadding;
			
			@Override
			public void onViewInflated(final View view) {
				
				gridLayout = appDrawer.getContentFragment().getFragmentScreen().getGridLayout();
				
				originalPortraitPadding	 = new int[] { settings.getPortraitPaddingLeft(), settings.getPortraitPaddingTop(), settings.getPortraitPaddingRight(), settings.getPortraitPaddingBottom() };
				originalLandscapePadding = new int[] { settings.getLandscapePaddingLeft(), settings.getLandscapePaddingTop(), settings.getLandscapePaddingRight(), settings.getLandscapePaddingBottom() };

				workingPortraitPadding = new int[] {
					settings.getPortraitPaddingLeft(), settings.getPortraitPaddingTop(),
					settings.getPortraitPaddingRight(), settings.getPortraitPaddingBottom()
				};
				
				workingLandscapePadding = new int[] {
					settings.getLandscapePaddingLeft(), settings.getLandscapePaddingTop(),
					settings.getLandscapePaddingRight(), settings.getLandscapePaddingBottom()
				};

				onPause(view);
				
				gridLayout.setDrawGrid(true);
				
				titleText = (TextView) view.findViewById(R.id.id_settings_dialog_padding_title);
				titleText.setText(activity.getResources().getText(R.string.settings_margin).toString() + "  -  " +	(deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));
				
				horizontalSlider = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_padding_horiz);
				// The maximum number of steps is min(drawer width / 2, 100 dp) / 2 / step. For a
				// 1080 px drawer at density 3 that is min(540, 300) = 300, / 2 = 150, / 6 = 25
				// steps, so left and right can each reach 150 px.
				int maxLeftRight = Math.min(
					appDrawer.getWidth() / 2,
					deviceMetrics.dpToPx(100.0F)
				) / 2 / paddingStep;
				horizontalSlider.setMax(maxLeftRight);
				// Progress starts from the current orientation's left margin divided by the step,
				// so 60 px at a 6 px step is 10. A margin that is not a multiple of the step is
				// rounded down.
				horizontalSlider.setProgress((deviceMetrics.isPortrait() ? settings.getPortraitPaddingLeft() : settings.getLandscapePaddingLeft()) / paddingStep);
				horizontalSlider.setCalloutUpward(false);
				horizontalSliderListener = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					// On release, when isAvailable() is false, settings goes back to the originals
					// for both orientations, the drawer is rebuilt, and the slider moves to the
					// restored left margin.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if(((LauncherApplication) activity.getApplication()).isAvailable()) {
							return;
						}
						
						// Margins are a pro feature: free users get the old values back
						settings.setPortraitPadding(originalPortraitPadding);
						settings.setLandscapePadding(originalLandscapePadding);
						
						appDrawer.initializeViews(false, true, false);
						
						horizontalSlider.setProgress((deviceMetrics.isPortrait() ? settings.getPortraitPaddingLeft() : settings.getLandscapePaddingLeft()) / paddingStep);
						((LauncherApplication) activity.getApplication()).showGetProDialog(true);	
					}

					@Override
					public void onProgressChanged(
						SeekBar seekBar,
						int progress,
						boolean fromUser
					) {
					
						// Progress is turned into pixels here, and both sides of the axis get the
						// same value. Progress 10 at 6 px gives left = right = 60.
						progress *= paddingStep;
						
						if(deviceMetrics.isPortrait()) {
							workingPortraitPadding[0] = progress;
							workingPortraitPadding[2] = progress;
							settings.setPortraitPadding(workingPortraitPadding);
						} else {
							workingLandscapePadding[0] = progress;
							workingLandscapePadding[2] = progress;
							settings.setLandscapePadding(workingLandscapePadding);
						}
						
						// The margins are pushed with updateLayoutMargins on every progress step,
						// not with a full initializeViews.
						appDrawer.updateLayoutMargins();
						
					}
				};
				
				horizontalSlider.setOnSeekBarChangeListener(horizontalSliderListener);
				
				verticalSlider	 = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_padding_vert);
				// Same formula on the height. A 1920 px drawer at density 3 gives min(960, 300) =
				// 300, / 2 = 150, / 6 = 25 steps.
				int maxTopBottom = Math.min(
					appDrawer.getHeight() / 2,
					deviceMetrics.dpToPx(100.0F
				)) / 2 / paddingStep;
				verticalSlider.setMax(maxTopBottom);
				verticalSlider.setProgress((deviceMetrics.isPortrait() ? settings.getPortraitPaddingTop() : settings.getLandscapePaddingTop()) / paddingStep);
				verticalSliderListener = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if(((LauncherApplication) activity.getApplication()).isAvailable()) {
							return;
						}
						
						settings.setPortraitPadding(originalPortraitPadding);
						settings.setLandscapePadding(originalLandscapePadding);
						
						appDrawer.initializeViews(false, true, false);
						
						verticalSlider.setProgress((deviceMetrics.isPortrait() ? settings.getPortraitPaddingTop() : settings.getLandscapePaddingTop()) / paddingStep);
						((LauncherApplication) activity.getApplication()).showGetProDialog(true);	
					}

					@Override
					public void onProgressChanged(
						SeekBar seekBar,
						int progress,
						boolean fromUser
					) {
					
						progress *= paddingStep;
						
						if(deviceMetrics.isPortrait()) {
							workingPortraitPadding[1] = progress;
							workingPortraitPadding[3] = progress;
							settings.setPortraitPadding(workingPortraitPadding);
						} else {
							workingLandscapePadding[1] = progress;
							workingLandscapePadding[3] = progress;
							settings.setLandscapePadding(workingLandscapePadding);
						}
						
						appDrawer.updateLayoutMargins();
						
					}
				};
				
				verticalSlider.setOnSeekBarChangeListener(verticalSliderListener);
				
				home.setClipBounds(new Rect(
					dragLayer.getPaddingLeft(),
					dragLayer.getPaddingTop(),
					dragLayer.getWidth() - dragLayer.getPaddingRight(),
					dragLayer.getHeight() - dragLayer.getPaddingBottom()
				));
				home.setBackground(new InsetDrawable(
					new ColorDrawable(settings.getDragImage().resolveColor(application)),
					dragLayer.getPaddingLeft(),
					dragLayer.getPaddingTop(),
					dragLayer.getPaddingRight(),
					dragLayer.getPaddingBottom()
				));
			}

			@Override
			public void onSettingsOpening(View view) {
				resetView(appDrawer, View.INVISIBLE);

				settings.getAppDrawerAdapter().animateTransition(
					activity,
					true,
					0,
					null,
					null,
					true
				);

				activity.getFolderFragment().setVisibility(View.GONE);
				activity.getDockFragment().setVisibility(View.GONE);
				activity.getLeftDockFragment().setVisibility(View.GONE);
				activity.getRightDockFragment().setVisibility(View.GONE);
			}

			@Override
			public void citrus() {
			}

			@Override
			public void onPause(View view) {
				view.findViewById(R.id.id_settings_dialog_margin_slidercluster_left).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_dialog_margin_slidercluster_right).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			}
			
			// Updates the title now and fits the sliders again three animation frames later. By
			// then the drawer has had frames to lay out in the new orientation, so getWidth and
			// getHeight give its new size.
			@Override
			public void onOrientationChanged(View view) {
				titleText.setText(activity.getResources().getText(R.string.settings_margin).toString() + "  -  " +	(deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));
				
				dragLayer.postOnAnimation(new Runnable() {
					
					@Override
					public void run() {
						dragLayer.postOnAnimation(new Runnable() {
							
							@Override
							public void run() {
								dragLayer.postOnAnimation(new Runnable() {
									
									@Override
									public void run() {
										int maxLeftRight = Math.min(
											appDrawer.getWidth() / 2,
											deviceMetrics.dpToPx(100.0F
										)) / 2 / paddingStep;
										int maxTopBottom = Math.min(
											appDrawer.getHeight() / 2,
											deviceMetrics.dpToPx(100.0F
										)) / 2 / paddingStep;
										
										// The listeners are detached while max and progress
										// change. Otherwise setMax could clamp the progress and
										// its callback would write the clamped value into the
										// working array. They are attached again afterwards.
										horizontalSlider.setOnSeekBarChangeListener(null);
										verticalSlider.setOnSeekBarChangeListener(null);
										
										verticalSlider.setMax(maxTopBottom);
										horizontalSlider.setMax(maxLeftRight);
										
										// The working array of the new orientation is pushed into
										// settings, so the preview shows the edits kept for that
										// orientation.
										if(deviceMetrics.isPortrait()) {
											horizontalSlider.setProgress(workingPortraitPadding[0] / paddingStep);
											verticalSlider.setProgress(workingPortraitPadding[1] / paddingStep);
											settings.setPortraitPadding(workingPortraitPadding);
										} else {
											horizontalSlider.setProgress(workingLandscapePadding[0] / paddingStep);
											verticalSlider.setProgress(workingLandscapePadding[1] / paddingStep);
											settings.setLandscapePadding(workingLandscapePadding);
										}
										
										horizontalSlider.setOnSeekBarChangeListener(horizontalSliderListener);
										verticalSlider.setOnSeekBarChangeListener(verticalSliderListener);
										
										appDrawer.updateLayoutMargins();
									}
								});
							}
						});
					}
				});
				
			}
			
			@Override
			public void onPreviewLayoutEnd(View view) {
				home.setClipBounds(new Rect(
					dragLayer.getPaddingLeft(),
					dragLayer.getPaddingTop(),
					dragLayer.getWidth() - dragLayer.getPaddingRight(),
					dragLayer.getHeight() - dragLayer.getPaddingBottom()
				));
				home.setBackground(new InsetDrawable(
					new ColorDrawable(settings.getDragImage().resolveColor(application)),
					dragLayer.getPaddingLeft(),
					dragLayer.getPaddingTop(),
					dragLayer.getPaddingRight(),
					dragLayer.getPaddingBottom()
				));
			}
			
			@Override
			public void onClosed(View view) {
				
				gridLayout.setDrawGrid(false);
				
				View appDrawerContentView = (View) appDrawer.getContentFragment();
				FragmentScreen appDrawerFragmentScreen = ((FragmentAppDrawer.AppDrawerContent) appDrawerContentView).getFragmentScreen();
				ViewFixedGridLayout appDrawerGridLayout = appDrawerFragmentScreen.getGridLayout();
				View appDrawerTitleView = appDrawer.getTitleView();
				
				resetView(desktop, View.VISIBLE);
				resetView(dock, View.VISIBLE);
				resetView(fixedDock, View.VISIBLE);
				resetView(appDrawer, View.INVISIBLE);
				resetView(appDrawerContentView, View.VISIBLE);
				resetView(appDrawerFragmentScreen, View.VISIBLE);
				resetView(appDrawerGridLayout, View.VISIBLE);
				resetView(appDrawerTitleView, View.VISIBLE);
				
				if(isInteractive()) {
					settings.setPortraitPadding(originalPortraitPadding);
					settings.setLandscapePadding(originalLandscapePadding);
				}
				
				home.setClipBounds(null);
				home.setBackground(null);
				
				appDrawer.initializeViews(false, true, false);
			}

			// Default margins come from getDrawerCellPadding, four values in the same left, top,
			// right, bottom order, used for both orientations. The sliders still have their
			// listeners, so setProgress also runs through onProgressChanged.
			@Override
			public void onReset(View view) {
				final int[] paddings = deviceMetrics.getDrawerCellPadding();
				
				workingPortraitPadding[0] = paddings[0];
				workingPortraitPadding[1] = paddings[1];
				workingPortraitPadding[2] = paddings[2];
				workingPortraitPadding[3] = paddings[3];
				workingLandscapePadding[0] = paddings[0];
				workingLandscapePadding[1] = paddings[1];
				workingLandscapePadding[2] = paddings[2];
				workingLandscapePadding[3] = paddings[3];

				if(deviceMetrics.isPortrait()) {
					horizontalSlider.setProgress(workingPortraitPadding[0] / paddingStep);
					verticalSlider.setProgress(workingPortraitPadding[1] / paddingStep);
				} else {
					horizontalSlider.setProgress(workingLandscapePadding[0] / paddingStep);
					verticalSlider.setProgress(workingLandscapePadding[1] / paddingStep);
				}
				
				settings.setPortraitPadding(workingPortraitPadding);
				settings.setLandscapePadding(workingLandscapePadding);

				appDrawer.updateLayoutMargins();
			}

			// Writes both working arrays, not only the current orientation's, so edits made before
			// a rotation are kept.
			@Override
			public void onApply(View view) {
				
				setInteractive(false);

				settings.setPortraitPadding(workingPortraitPadding);
				settings.setLandscapePadding(workingLandscapePadding);

				appDrawer.initializeViews(false, true, false);
					
				Persistence.save(
					application,
					settings,
					false
				);
			}
			
		});
	
	}
	


    // Icon and label settings dialog with a live preview icon; changes go to the
    // screen's data first and are written to the settings only on apply.
    private void showIconLabelDialog() {
        // Each edit goes into dataScreen, the SpanGrid of the drawer screen, and a single sample
        // icon in the overlay shows it. onApply copies the values into settings and into the
        // SpanGrid of matching screen items; onClosed puts the captured values back when not
        // applied.
        showSettings(R.layout.settings_dialog_iconlabel, new SettingsDialogCallbacks() {

            // Slider steps in pixels: icon size moves 10 px per step, label size 2 px per step.
            final int iconSizeStep  = 10;
            final int labelSizeStep = 2;

            // dataScreen is the live SpanGrid that the preview reads. The eleven fields after it
            // hold its values on open: spacing is the icon size, reverse the label flag, fixed
            // single line and mode the label size. family, source and style are the font's parts,
            // then swatch, locked, maxColumns and overlay.
            private FragmentScreen                    fragmentScreen;
            private SpanGrid                          dataScreen;
            private int                               spacing;
            private boolean                           reverse;
            private boolean                           fixed;
            private int                               mode;
            private String                            family;
            private String                            source;
            private int                               style;
            private Swatch                            swatch;
            private boolean                           locked;
            private int                               maxColumns;
            private Swatch                            overlay;
            private LabeledIconView                   labeledIconView;
            private SettingsSeekBar                   iconSizeBar;
            private Switch                            labelEnabledSwitch;
            private Switch                            singleLineSwitch;
            private SettingsSeekBar                   labelSizeBar;
            private TextView                          fontFamilyView;
            private Spinner                           fontStyleSpinner;
            private ColorView                         labelColorView;
            private Switch                            shadowSwitch;
            private SettingsSeekBar                   shadowSizeBar;
            private ColorView                         shadowColorView;

            @Override
            public void citrus() { }

            // Marks the font family, font style, label color and shadow color frames when
            // isAvailable() is false; the size sliders and switches get no marker.
            @Override
            public void onPause(View view) {
                view.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor_frame).setBackgroundResource(!((LauncherApplication) activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);
            }

            @Override
            public void onViewInflated(View view) {
                fragmentScreen = appDrawer.getContentFragment().getFragmentScreen();
                dataScreen = fragmentScreen.getDataScreen();
                spacing = dataScreen.getIconSize();
                reverse = dataScreen.isLabelEnabled();
                fixed = dataScreen.isLabelSingleLine();
                mode = dataScreen.getLabelSize();
                family = dataScreen.getLabelFont().getFamily();
                source = dataScreen.getLabelFont().getSource();
                style = dataScreen.getLabelFont().getStyle();
                swatch = dataScreen.getLabelColor();
                locked = dataScreen.isLocked();
                maxColumns = dataScreen.getMaxColumns();
                overlay = dataScreen.getOverlay();
                onPause(view);
                iconSizeBar = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_iconlabel_iconsize);
                labelEnabledSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_iconlabel_labelenable);
                singleLineSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_iconlabel_labelsingleline);
                labelSizeBar = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_iconlabel_labelsize);
                fontFamilyView = (TextView) view.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily);
                fontStyleSpinner = (Spinner) view.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle);
                labelColorView = (ColorView) view.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor);
                shadowSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_iconlabel_shadowenable);
                shadowSizeBar = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_iconlabel_shadowsize);
                shadowColorView = (ColorView) view.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor);
                // The preview is one icon for this activity's own component. It uses an AppItem
                // with id 0 and an IconLabelItem at cell 0,0 spanning 1x1, with the label "str:"
                // plus the app name resource. The icon is "app:" plus the flattened component name
                // at 150 dp.
                final AppItem appItem = new AppItem(activity.getComponentName(), 0L);
                IconLabelItem gridItem = new IconLabelItem(themeConfig, null, appItem, 0, 0, 1, 1, true,
                        new LabelLoader(application, "str:" + getResources().getString(R.string.lpp_name)),
                        new IconLoader(application, application.getLauncherData(), "app:" + activity.getComponentName().flattenToShortString(), deviceMetrics.dpToPx(150.0f), false, false, false, false));
                labeledIconView = new LabeledIconView(activity, fragmentScreen, gridItem);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                // SettingsViewAppDrawer.this.overlay is the view's overlay frame; plain overlay
                // here would be this object's Swatch field. The background is the drawer color,
                // layered under the card color when the card is on (isReady).
                SettingsViewAppDrawer.this.overlay.addView(labeledIconView, layoutParams);
                if (settings.isReady()) SettingsViewAppDrawer.this.overlay.setBackground(new LayerDrawable(
                        new Drawable[] { new ColorDrawable(settings.getDragImage().resolveColor(application)), new ColorDrawable(settings.getEmptyIcon().resolveColor(application)) }));
                else SettingsViewAppDrawer.this.overlay.setBackgroundColor(settings.getDragImage().resolveColor(application));
                // Icon size = 20 dp + progress * 10 px. At density 2 the maximum is 260 / 10 = 26
                // steps, so sizes run from 40 to 300 px; a stored 100 px starts the bar at (100 -
                // 40) / 10 = 6.
                iconSizeBar.setMax(deviceMetrics.dpToPx(130.0f) / iconSizeStep);
                iconSizeBar.setProgress((dataScreen.getIconSize() - deviceMetrics.dpToPx(20.0f)) / iconSizeStep);
                iconSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int gridGutter = deviceMetrics.dpToPx(20.0f) + progress * iconSizeStep;
                        dataScreen.setIconSize(gridGutter);
                        // setExpanded(false) followed by requestLayout redraws the preview icon
                        // with the new value; every control below repeats this pair.
                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}

                });
                // The label switch writes setLabelEnabled and turns every other label and shadow
                // control on or off with it; the two color views also drop to 0.2 alpha.
                labelEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dataScreen.setLabelEnabled(isChecked);
                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                        singleLineSwitch.setEnabled(isChecked);
                        labelSizeBar.setEnabled(isChecked);
                        labelColorView.setEnabled(isChecked);
                        labelColorView.setAlpha(isChecked ? 1.0f : 0.2f);
                        fontFamilyView.setEnabled(isChecked);
                        fontStyleSpinner.setEnabled(isChecked);
                        shadowSwitch.setEnabled(isChecked);
                        shadowSizeBar.setEnabled(isChecked);
                        shadowColorView.setEnabled(isChecked);
                        shadowColorView.setAlpha(isChecked ? 1.0f : 0.2f);
                    }

                });
                // settings.isShowBadges() is where onApply stores the label flag, so the controls
                // start from the last applied value.
                labelEnabledSwitch.setChecked(settings.isShowBadges());
                singleLineSwitch.setEnabled(settings.isShowBadges());
                labelSizeBar.setEnabled(settings.isShowBadges());
                labelColorView.setEnabled(settings.isShowBadges());
                labelColorView.setAlpha(settings.isShowBadges() ? 1.0f : 0.2f);
                fontFamilyView.setEnabled(settings.isShowBadges());
                fontStyleSpinner.setEnabled(settings.isShowBadges());
                shadowSwitch.setEnabled(settings.isShowBadges());
                shadowSizeBar.setEnabled(settings.isShowBadges());
                shadowColorView.setEnabled(settings.isShowBadges());
                shadowColorView.setAlpha(settings.isShowBadges() ? 1.0f : 0.2f);
                singleLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dataScreen.setLabelSingleLine(isChecked);
                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                    }

                });
                // isShowShadows is where onApply stores the single-line flag, so this switch
                // starts from the last applied value.
                singleLineSwitch.setChecked(settings.isShowShadows());
                // The bar bounds come from TextSizeUtils.fitTextSize for 10 dp and 50 dp with the
                // current font. With minSize 20 and maxSize 100 the bar has 40 steps, and size =
                // 20 + 2 * progress.
                final int minSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10.0f), dataScreen.getLabelFont().getTypeface());
                final int maxSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(50.0f), dataScreen.getLabelFont().getTypeface());
                labelSizeBar.setMax((maxSize - minSize) / labelSizeStep);
                labelSizeBar.setProgress((dataScreen.getLabelSize() - minSize) / labelSizeStep);
                labelSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int textSize = minSize + progress * labelSizeStep;
                        dataScreen.setLabelSize(textSize);
                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}

                });
                fontFamilyView.setText(source);
                // Same font picker flow as the action panel, but into dataScreen. A "priv:" pick
                // keeps its family; any other pick is copied from "temp" to "appDrawer" and named
                // "pers:appDrawer:" plus style and source. A null pick changes nothing.
                fontFamilyView.setOnClickListener(new View.OnClickListener() {

                    public void citrus() {}

                    @Override
                    public void onClick(View v) {
                        final FontPickerDialog fontpicker = new FontPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()));
                        showDialog(fontpicker);
                        fontpicker.findViewById(R.id.id_fontpicker_dialog_button_ok).setOnClickListener(new View.OnClickListener() {

                            public void citrus() {}

                            @Override
                            public void onClick(View v) {
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                    FontSpec fontSpec = fontpicker.getSelectedFont();
                                    if (fontSpec != null) {
                                        if (fontSpec.getSpec().startsWith("priv:"))
                                            dataScreen.setLabelFont(new FontSpec(application,
                                                    "priv:" + fontSpec.getFamily() + ":" + dataScreen.getLabelFont().getStyle() + ":" + fontSpec.getSource()));
                                        else {
                                            Persistence.copyFont(application, "temp", "appDrawer");
                                            dataScreen.setLabelFont(new FontSpec(application,
                                                    "pers:appDrawer:" + dataScreen.getLabelFont().getStyle() + ":" + fontSpec.getSource()));
                                        }
                                        labeledIconView.setExpanded(false);
                                        labeledIconView.requestLayout();
                                        fontFamilyView.setText(fontSpec.getSource());
                                    }
                                } else ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                fontpicker.dismiss();
                            }

                        });
                    }

                });
                List<String> styles = new ArrayList<>();
                styles.add("normal");
                styles.add("bold");
                styles.add("italic");
                styles.add("bold-italic");
                ArrayAdapter<String> styleAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, styles);
                styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fontStyleSpinner.setAdapter(styleAdapter);
                fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Maps the font's style to its spinner position. Any other style gives 4, so
                    // any pick counts as a change.
                    private int currentPosition() {
                        switch (dataScreen.getLabelFont().getStyle()) {
                            default :
                                return 4;
                            case Typeface.NORMAL:
                                return 0;
                            case Typeface.BOLD:
                                return 1;
                            case Typeface.ITALIC:
                                return 2;
                            case Typeface.BOLD_ITALIC:
                                return 3;
                        }
                    }

                    public void citrus() {}

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position != currentPosition()) {
                            if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                // Maps the position back to a Typeface style. The default branch
                                // shares the NORMAL case, so an unexpected position also gives
                                // NORMAL.
                                final int style;
                                switch (position) {
                                    default:
                                    case 0:
                                        style = Typeface.NORMAL;
                                        break;
                                    case 1:
                                        style = Typeface.BOLD;
                                        break;
                                    case 2:
                                        style = Typeface.ITALIC;
                                        break;
                                    case 3:
                                        style = Typeface.BOLD_ITALIC;
                                        break;
                                }
                                if (dataScreen.getLabelFont().getSpec().startsWith("priv:"))
                                    dataScreen.setLabelFont(new FontSpec(application,
                                            "priv:" + dataScreen.getLabelFont().getFamily() + ":" + style + ":" + dataScreen.getLabelFont().getSource()));
                                else dataScreen.setLabelFont(new FontSpec(application,
                                        "pers:" + dataScreen.getLabelFont().getFamily() + ":" + style + ":" + dataScreen.getLabelFont().getSource()));
                                labeledIconView.setExpanded(false);
                                labeledIconView.requestLayout();
                            } else {
                                // When unavailable, the spinner goes back to the style of
                                // settings.getIconStyle(), the font onApply stores, and the
                                // get-pro dialog opens.
                                fontStyleSpinner.setSelection(settings.getIconStyle().getStyle());
                                ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}

                });
                fontStyleSpinner.setSelection(settings.getIconStyle().getStyle());
                // getLabelTypeface is the swatch onApply fills from the label color, so the label
                // color view starts from the last applied color.
                labelColorView.setColor(settings.getLabelTypeface());
                labelColorView.setOnClickListener(new View.OnClickListener() {

                    public void citrus() {}

                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog colorpicker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), settings.getLabelTypeface(), DefaultStyles.LABEL_COLOR, true, true);
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300.0f), getWidth());
                        colorpicker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        showDialog(colorpicker);
                        colorpicker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

                            public void citrus() {}

                            @Override
                            public void onClick(View v) {
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                    labelColorView.setColor(colorpicker.getColor());
                                    dataScreen.setLabelColor(colorpicker.getColor());
                                    labeledIconView.setExpanded(false);
                                    labeledIconView.requestLayout();
                                } else ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                colorpicker.dismiss();
                            }

                        });
                    }

                });
                // The shadow switch writes dataScreen.setLocked; onApply stores that value through
                // setDragEnabled.
                shadowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dataScreen.setLocked(isChecked);
                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                    }

                });
                shadowSwitch.setChecked(settings.isShowShadows());
                // Maximum 23 with value = progress + 2 gives 2 to 25, stored through
                // setMaxColumns. A stored 5 starts at progress 3.
                shadowSizeBar.setMax(23);
                shadowSizeBar.setProgress(dataScreen.getMaxColumns() - 2);
                shadowSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        dataScreen.setMaxColumns(progress + 2);
                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }

                });
                // getLabelFont here is the swatch onApply fills from the overlay, so the shadow
                // color view starts from the last applied value.
                shadowColorView.setColor(settings.getLabelFont());
                shadowColorView.setOnClickListener(new View.OnClickListener() {

                    public void citrus() {}

                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog colorpicker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), settings.getLabelFont(), DefaultStyles.SHADOW_COLOR, true, true);
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300.0f), getWidth());
                        colorpicker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        showDialog(colorpicker);
                        colorpicker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

                            public void citrus() {}

                            @Override
                            public void onClick(View v) {
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                    shadowColorView.setColor(colorpicker.getColor());
                                    dataScreen.setOverlay(colorpicker.getColor());
                                    labeledIconView.setExpanded(false);
                                    labeledIconView.requestLayout();
                                } else ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                colorpicker.dismiss();
                            }

                        });
                    }

                });
            }

            // Writes the defaults into dataScreen, then updates the controls from it. Controls
            // whose value changes fire their listeners, which write the same values back and
            // redraw the preview.
            @Override
            public void onReset(View view) {
                dataScreen.setIconSize(deviceMetrics.getIconSize());
                dataScreen.setLabelEnabled(true);
                dataScreen.setLabelSingleLine(true);
                dataScreen.setLabelSize(deviceMetrics.getDefaultLabelSize());
                dataScreen.setLabelFont(deviceMetrics.getFont());
                dataScreen.setLabelColor(DefaultStyles.LABEL_COLOR);
                dataScreen.setLocked(false);
                dataScreen.setOverlay(DefaultStyles.SHADOW_COLOR);
                dataScreen.setMaxColumns(5);
                final int minSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10.0f), dataScreen.getLabelFont().getTypeface());
                iconSizeBar.setProgress((dataScreen.getIconSize() - deviceMetrics.dpToPx(20.0f)) / iconSizeStep);
                labelEnabledSwitch.setChecked(dataScreen.isLabelEnabled());
                singleLineSwitch.setChecked(dataScreen.isLabelSingleLine());
                labelSizeBar.setProgress((dataScreen.getLabelSize() - minSize) / labelSizeStep);
                fontFamilyView.setText(dataScreen.getLabelFont().getSource());
                fontStyleSpinner.setSelection(0);
                labelColorView.setColor(dataScreen.getLabelColor());
                shadowSwitch.setChecked(dataScreen.isLocked());
                shadowSizeBar.setProgress(dataScreen.getMaxColumns() - 2);
                shadowColorView.setColor(dataScreen.getOverlay());
                labeledIconView.setExpanded(false);
                labeledIconView.requestLayout();
            }

            // Copies nine preview values into settings under their stored names. The SpanGrid of
            // every current screen item whose info type is 1 is then overwritten with the same
            // values. The drawer is rebuilt with its third flag true and settings is saved.
            @Override
            public void onApply(View view) {
                setInteractive(false);
                settings.setIconPadding(dataScreen.getIconSize());
                settings.setShowBadges(dataScreen.isLabelEnabled());
                settings.setShowShadows(dataScreen.isLabelSingleLine());
                settings.setLabelSize(dataScreen.getLabelSize());
                settings.setIconStyle(dataScreen.getLabelFont());
                settings.setLabelTypeface(dataScreen.getLabelColor());
                settings.setDragEnabled(dataScreen.isLocked());
                settings.setIconSpacing(dataScreen.getMaxColumns());
                settings.setLabelFont(dataScreen.getOverlay());
                // The items come from the current screen of the launcher data, which is the same
                // screen setActive stored in settings.
                for (com.pritavan.app.launcherpp.freemium.grid.GridItem gridItem : application.getLauncherData().getCurrentScreen().getItems())
                    if (gridItem.getInfo().getType() == 1) {
                        SpanGrid spanGrid = ((GridItem) gridItem.getInfo()).getPosition();
                        spanGrid.setIconSize(dataScreen.getIconSize());
                        spanGrid.setLabelEnabled(dataScreen.isLabelEnabled());
                        spanGrid.setLabelSingleLine(dataScreen.isLabelSingleLine());
                        spanGrid.setLabelSize(dataScreen.getLabelSize());
                        spanGrid.setLabelFont(dataScreen.getLabelFont());
                        spanGrid.setLabelColor(dataScreen.getLabelColor());
                        spanGrid.setLocked(dataScreen.isLocked());
                        spanGrid.setMaxColumns(dataScreen.getMaxColumns());
                        spanGrid.setOverlay(dataScreen.getOverlay());
                    }
                appDrawer.initializeViews(false, true, true);
                Persistence.save(application, settings, false);
            }

            @Override
            public void onClosed(View view) {
                if (isInteractive()) {
                    dataScreen.setIconSize(spacing);
                    dataScreen.setLabelEnabled(reverse);
                    dataScreen.setLabelSingleLine(fixed);
                    dataScreen.setLabelSize(mode);
                    // The font is rebuilt from the captured parts as "priv:" + family + ":" +
                    // style + ":" + source.
                    dataScreen.setLabelFont(new FontSpec(application, "priv:" + family + ":" + style + ":" + source));
                    dataScreen.setLabelColor(swatch);
                    dataScreen.setLocked(locked);
                    dataScreen.setMaxColumns(maxColumns);
                    dataScreen.setOverlay(overlay);
                }
            }

        });
    }

	
	
	/**
	 * When isAvailable(), flips the switch, stores the value with setShowLabels, saves and
	 * rebuilds the drawer. Otherwise the switch is forced on, the get-pro dialog opens, and
	 * settings is not changed.
	 */
	private void toggleSuggestions() {
		Switch drawer = (Switch) findViewById(R.id.id_settings_appdrawer_suggestions_switch);
		if (((LauncherApplication) activity.getApplication()).isAvailable()) {
			boolean showLabels = !drawer.isChecked();
			drawer.setChecked(showLabels);
			settings.setShowLabels(showLabels);
			Persistence.save(application, settings, false);
			appDrawer.initializeViews(false, true, false);
		} else {
			drawer.setChecked(true);
			((LauncherApplication) activity.getApplication()).showGetProDialog(true);
		}
	}
	
	/**
	 * Edits the page scroll mode (0 normal, 1 infinite), the elasticity (0 to 1) and the edge
	 * shade (0 none, 1 gradient, 2 shadow) on animationState. Changes are live. onClosed restores
	 * the three saved values unless applied, and onApply refreshes the drawer and saves.
	 */
	private void showPageScrollDialog() {
		showSettings(R.layout.settings_dialog_pagescrolling, new SettingsDialogCallbacks() {
			// The elasticity slider has 100 positions, 0 to 99, and elasticity = progress / 99.
			final int maxProgress = 99;
			private int savedMode;
			private float savedElasticity;
			private int savedShade;
			private RadioGroup modeGroup;
			private RadioButton infiniteModeButton;
			private RadioButton normalModeButton;
			private SettingsSeekBar elasticitySeekBar;
			private Spinner shadeSpinner;
			@Override
			public void onViewInflated(View content) {
				// save state
				savedMode = animationState.getScrollMode();
				savedElasticity = animationState.getElasticity();
				savedShade = animationState.getScrollShade();
				
				onPause(content);
				
				// hook
				infiniteModeButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_pagescroll_radio_mode_infinite);
				modeGroup = (RadioGroup) content.findViewById(R.id.id_settings_dialog_pagescroll_radiogroup_mode);
				normalModeButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_pagescroll_radio_mode_normal);
				elasticitySeekBar = (SettingsSeekBar) content.findViewById(R.id.id_settings_dialog_pagescroll_elasticity);
				shadeSpinner = (Spinner) content.findViewById(R.id.id_settings_dialog_pagescroll_spinner_shade);
				
				// mode
				switch (animationState.getScrollMode()) {
				// Normal mode enables elasticity and shade; infinite mode disables both. A mode
				// other than 0 or 1 checks no radio and leaves them as inflated.
				case 0:
					normalModeButton.setChecked(true);
					elasticitySeekBar.setEnabled(true);
					shadeSpinner.setEnabled(true);
					shadeSpinner.setAlpha(1f);
					break;
				case 1:
					infiniteModeButton.setChecked(true);
					elasticitySeekBar.setEnabled(false);
					shadeSpinner.setEnabled(false);
					shadeSpinner.setAlpha(0.2f);
					break;
				}
				modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void citrus() {}

					@Override
					public void onCheckedChanged(RadioGroup group, int id) {
						switch (id) {
						case R.id.id_settings_dialog_pagescroll_radio_mode_infinite:
							animationState.setScrollMode(1);
							elasticitySeekBar.setEnabled(false);
							shadeSpinner.setEnabled(false);
							shadeSpinner.setAlpha(0.2f);
							break;
						case R.id.id_settings_dialog_pagescroll_radio_mode_normal:
							animationState.setScrollMode(0);
							elasticitySeekBar.setEnabled(true);
							shadeSpinner.setEnabled(true);
							shadeSpinner.setAlpha(1f);
							break;
						}
					}
				});
				
				// elasticity
				elasticitySeekBar.setMax(maxProgress);
				// An elasticity of 0.5 shows as (int)(0.5 * 99) = 49.
				elasticitySeekBar.setProgress((int) (animationState.getElasticity() * maxProgress));
				elasticitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void citrus() {}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// pro-only option: revert the change and offer the upgrade
						if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
							((LauncherApplication) activity.getApplication()).showGetProDialog(true);
							elasticitySeekBar.setProgress((int) (animationState.getElasticity() * maxProgress));
						}
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Elasticity follows the slider live. Progress 0 disables the shade
						// spinner, the same rule applied at the end of onViewInflated.
						animationState.setElasticity((float) progress / maxProgress);
						if (progress == 0) {
							shadeSpinner.setEnabled(false);
							shadeSpinner.setAlpha(0.2f);
						} else {
							shadeSpinner.setEnabled(true);
							shadeSpinner.setAlpha(1f);
						}
					}
				});
				
				// shades
				shadeSpinner.setAdapter(new BaseAdapter() {
					LayoutInflater inflater;
					{
						inflater = LayoutInflater.from(activity);
					}
					public void citrus() {}

					@Override
					public int getCount() {
						return 3;
					}
					@Override
					public Object getItem(int index) {
						// getItem returns null; the spinner only uses positions and ids.
						return null;
					}
					@Override
					public long getItemId(int index) {
						return index;
					}
					// Builds a new view for every position instead of reusing convertView, which
					// is why the lint warning is suppressed. Position 0 has no background and the
					// text none, 1 the gradient drawable and 2 the shadow drawable, each with a 5
					// dp top margin. BaseAdapter's dropdown views also come from this method.
					@SuppressLint("ViewHolder")
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						convertView = inflater.inflate(R.layout.layout_pagescroll_shade, parent, false);
						
						((FrameLayout.LayoutParams) convertView.findViewById(R.id.id_layout_pagescroll_shade_root).getLayoutParams()).topMargin = deviceMetrics.dpToPx(5f);
						
						TextView preview = (TextView) convertView.findViewById(R.id.id_layout_pagescroll_shade_preview);
						switch (position) {
						case 0:
							preview.setBackground(null);
							preview.setText(getResources().getString(R.string.none));
							break;
						case 1:
							preview.setBackground(getResources().getDrawable(R.drawable.shade_gradient_right));
							preview.setText(getResources().getString(R.string.gradient));
							break;
						case 2:
							preview.setBackground(getResources().getDrawable(R.drawable.shade_shadow_right));
							preview.setText(getResources().getString(R.string.shadow));
							break;
						}
						
						return convertView;
					}
				});
				shadeSpinner.setSelection(animationState.getScrollShade());
				shadeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					boolean initialSelection = true;

					public void citrus() {}

					@Override
					public void onItemSelected(AdapterView<?> adapterView, View content, int position, long id) {
						// Only a real change is handled, so the callback for a setSelection at the
						// same index is ignored. When available, the shade goes to animationState
						// and straight to the paginated pager.
						if (animationState.getScrollShade() != position) {
							if (((LauncherApplication) activity.getApplication()).isAvailable()) {
								animationState.setScrollShade(position);
								// Pushed to the drawer's pager right away, so the change shows
								// before Apply.
								((FragmentAppDrawerPaginated) appDrawer.getContentFragment()).getViewPager().setPageScrollShade(animationState.getScrollShade());
							} else {
								shadeSpinner.setSelection(animationState.getScrollShade());
								((LauncherApplication) activity.getApplication()).showGetProDialog(true);
							}
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						
					}
				});
				// Sets the shade spinner's starting state from the stored elasticity: disabled and
				// dimmed at 0, usable otherwise.
				if (animationState.getElasticity() == 0) {
					shadeSpinner.setEnabled(false);
					shadeSpinner.setAlpha(0.2f);
				} else {
					shadeSpinner.setEnabled(true);
					shadeSpinner.setAlpha(1f);
				}
			}
			// Sets normal mode, elasticity 0.5 and no shade in animationState and updates the
			// controls to match. The slider's listener runs for the new progress.
			@Override
			public void onReset(View content) {
				animationState.setScrollMode(0);
				animationState.setElasticity(0.5f);
				animationState.setScrollShade(0);
				normalModeButton.setChecked(true);
				elasticitySeekBar.setProgress(24);
				shadeSpinner.setSelection(animationState.getScrollShade());
			}
			@Override
			public void onPause(View content) {
				content.findViewById(R.id.id_settings_dialog_pagescroll_elasticity_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				content.findViewById(R.id.id_settings_dialog_pagescroll_spinner_shade_frame).setBackgroundResource(!((LauncherApplication) activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);
			}
			// Calls refresh(true, true, false, false, false, false) on the drawer so it takes the
			// scroll settings, then saves.
			@Override
			public void onApply(View content) {
				setInteractive(false);
				appDrawer.refresh(true, true, false, false, false, false);
				Persistence.save(application, settings, false);
			}
			@Override
			public void onClosed(View content) {
				if (isInteractive()) {
					// restore state
					animationState.setScrollMode(savedMode);
					animationState.setElasticity(savedElasticity);
					animationState.setScrollShade(savedShade);
				}
			}
			@Override
			public void citrus() {};
		});
	}
	
	/**
	 * Picks the page transformer for the paginated drawer from eleven effects and previews it on
	 * two pages, A and B, in a PageTransformFrame that scrolls back and forth. Choices go into
	 * animationState at once. onApply also gives the transformer to the drawer's pager in
	 * paginated mode and saves; onClosed restores the original unless applied.
	 */
	private void showPageTransitionDialog() {
		showSettings(R.layout.settings_dialog_pagetransition, new SettingsDialogCallbacks() {
			private PageTransformer transformer;
			private FrameLayout previewContainer;
			private RadioGroup effectGroup;
			private ValueAnimator animator;
			private RadioButton simpleSlideButton;
			private RadioButton fadeSlideButton;
			private RadioButton crossFadeButton;
			private RadioButton cylinderInButton;
			private RadioButton cylinderOutButton;
			private RadioButton cubeInButton;
			private RadioButton cubeOutButton;
			private RadioButton stackButton;
			private RadioButton flipButton;
			private RadioButton carouselButton;
			private RadioButton accordionButton;
			
			// Type codes 0 to 10 map in order to simple slide, fade slide, cross fade, cylinder
			// in, cylinder out, cube in, cube out, stack, flip, carousel and accordion. Any other
			// code checks nothing. The listener also calls this to undo a gated pick.
			private void selectCurrentEffect() {
				if (animationState.getPageTransformer().getType() == 0) {
					simpleSlideButton.setChecked(true);
				} else if (1 == animationState.getPageTransformer().getType()) {
					fadeSlideButton.setChecked(true);
				} else if (2 == animationState.getPageTransformer().getType()) {
					crossFadeButton.setChecked(true);
				} else if (3 == animationState.getPageTransformer().getType()) {
					cylinderInButton.setChecked(true);
				} else if (4 == animationState.getPageTransformer().getType()) {
					cylinderOutButton.setChecked(true);
				} else if (5 == animationState.getPageTransformer().getType()) {
					cubeInButton.setChecked(true);
				} else if (6 == animationState.getPageTransformer().getType()) {
					cubeOutButton.setChecked(true);
				} else if (7 == animationState.getPageTransformer().getType()) {
					stackButton.setChecked(true);
				} else if (8 == animationState.getPageTransformer().getType()) {
					flipButton.setChecked(true);
				} else if (9 == animationState.getPageTransformer().getType()) {
					carouselButton.setChecked(true);
				} else if (10 == animationState.getPageTransformer().getType()) {
					accordionButton.setChecked(true);
				}
			}
			
			@Override
			public void onViewInflated(View content) {
				transformer = animationState.getPageTransformer();
				
				onPause(content);
				
				// label A
				final TextView labelA = new TextView(activity);
				labelA.setBackgroundResource(R.drawable.page_hover);
				labelA.setGravity(Gravity.CENTER);
				labelA.setText("A");
				labelA.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceMetrics.dpToPx(70f));
				labelA.setTextColor(0xff000000);
				// Each label is drawn as its own hardware layer, so the transformer's changes to
				// alpha, rotation and scale apply to a cached layer.
				labelA.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				
				// label B
				final TextView labelB = new TextView(activity);
				labelB.setBackgroundResource(R.drawable.page_hover);
				labelB.setGravity(Gravity.CENTER);
				labelB.setText("B");
				labelB.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceMetrics.dpToPx(70f));
				labelB.setTextColor(0xff000000);
				labelB.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				
				// The frame gets the current transformer and both labels, with the tiled checker
				// background behind them.
				final PageTransformFrame transformFrame = new PageTransformFrame(activity);
				transformFrame.setBackgroundResource(R.drawable.tiled_checker);
				transformFrame.setPageTransformer(animationState.getPageTransformer());
				transformFrame.addView(labelA);
				transformFrame.addView(labelB);
				previewContainer = (FrameLayout) content.findViewById(R.id.id_settings_dialog_scrolleffect_preview);
				previewContainer.addView(transformFrame);
				
				// hook
				simpleSlideButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_simpleslide);
				fadeSlideButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_fadeslide);
				crossFadeButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_crossfade);
				cylinderInButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_cylinderin);
				cylinderOutButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_cylinderout);
				cubeInButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_cubein);
				cubeOutButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_cubeout);
				stackButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_stack);
				flipButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_flip);
				carouselButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_carousel);
				accordionButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_accordion);
				
				selectCurrentEffect();
				
				// listen to scrolling effect changes
				effectGroup = (RadioGroup) content.findViewById(R.id.id_settings_dialog_scrolleffect_radiogroup);
				// Sets a new transformer for the checked effect. Flip, carousel and accordion need
				// isAvailable(); otherwise the previous radio is checked again and the method
				// returns before the preview changes.
				final RadioGroup.OnCheckedChangeListener effectListener = new RadioGroup.OnCheckedChangeListener() {
					public void citrus() {}

					@Override
					public void onCheckedChanged(RadioGroup group, int id) {
						switch (id) {
						case R.id.id_settings_dialog_scrolleffect_radio_simpleslide:
							animationState.setPageTransformer(new VisibilityTransformer());
							break;
						case R.id.id_settings_dialog_scrolleffect_radio_fadeslide:
							animationState.setPageTransformer(new FadeTransformer());
							break;
						case R.id.id_settings_dialog_scrolleffect_radio_crossfade:
							// Radio ids and class names do not match by name: simple slide is
							// VisibilityTransformer, fade slide FadeTransformer, cross fade
							// FadeSlideTransformer and cylinder in RotateLeftTransformer. Stack is
							// DepthPageTransformer, carousel FadeRotateTransformer and accordion
							// ZoomOutTransformer.
							animationState.setPageTransformer(new com.pritavan.app.launcherpp.freemium.view.transition.FadeSlideTransformer());
							break;
						case R.id.id_settings_dialog_scrolleffect_radio_cylinderin:
							animationState.setPageTransformer(new com.pritavan.app.launcherpp.freemium.view.transition.RotateLeftTransformer());
							break;
						case R.id.id_settings_dialog_scrolleffect_radio_cylinderout:
							animationState.setPageTransformer(new RotateRightTransformer());
							break;
						case R.id.id_settings_dialog_scrolleffect_radio_cubein:
							animationState.setPageTransformer(new com.pritavan.app.launcherpp.freemium.view.transition.CubeInTransformer());
							break;
						case R.id.id_settings_dialog_scrolleffect_radio_cubeout:
							animationState.setPageTransformer(new com.pritavan.app.launcherpp.freemium.view.transition.CubeOutTransformer());
							break;
						case R.id.id_settings_dialog_scrolleffect_radio_stack:
							animationState.setPageTransformer(new DepthPageTransformer());
							break;
						case R.id.id_settings_dialog_scrolleffect_radio_flip:
							// pro-only effect: restore the previous selection and offer the upgrade
							if (((LauncherApplication) activity.getApplication()).isAvailable()) {
								animationState.setPageTransformer(new FlipTransformer());
							} else {
								selectCurrentEffect();
								((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								return;
							}
							break;
						case R.id.id_settings_dialog_scrolleffect_radio_carousel:
							if (((LauncherApplication) activity.getApplication()).isAvailable()) {
								animationState.setPageTransformer(new com.pritavan.app.launcherpp.freemium.view.transition.FadeRotateTransformer());
							} else {
								selectCurrentEffect();
								((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								return;
							}
							break;
						case R.id.id_settings_dialog_scrolleffect_radio_accordion:
							if (((LauncherApplication) activity.getApplication()).isAvailable()) {
								animationState.setPageTransformer(new com.pritavan.app.launcherpp.freemium.view.transition.ZoomOutTransformer());
							} else {
								selectCurrentEffect();
								((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								return;
							}
							break;
						}
						
						// The new transformer goes onto the frame, then both labels get their
						// pivot, scale, rotation, translation, alpha and z reset. A property the
						// old transformer set, such as rotationY, would otherwise stay if the new
						// one never touches it.
						transformFrame.setPageTransformer(animationState.getPageTransformer());
						
						labelA.setAlpha(1);
						// The pivot is the label's center, for example 150 for a label 300 px
						// wide.
						labelA.setPivotX(labelA.getWidth() / 2);
						labelA.setPivotY(labelA.getHeight() / 2);
						labelA.setScaleX(1);
						labelA.setScaleY(1);
						labelA.setRotation(0);
						labelA.setRotationX(0);
						labelA.setRotationY(0);
						labelA.setTranslationX(0);
						labelA.setTranslationY(0);
						labelA.setZ(0);
						labelB.setAlpha(1);
						labelB.setPivotX(labelB.getWidth() / 2);
						labelB.setPivotY(labelB.getHeight() / 2);
						labelB.setScaleX(1);
						labelB.setScaleY(1);
						labelB.setRotation(0);
						labelB.setRotationX(0);
						labelB.setRotationY(0);
						labelB.setTranslationX(0);
						labelB.setTranslationY(0);
						labelB.setZ(0);
					}
				};
				effectGroup.setOnCheckedChangeListener(effectListener);
				
				// animate scroll
				if (animator != null) {
					animator.cancel();
				}
				// Scroll preview: scrollX = progress * frame width, from 0 to the full width in
				// 1000 ms and back, repeating. At 0.5 on a 600 px frame, scrollX is 300.
				animator = ValueAnimator.ofFloat(0, 1);
				animator.setDuration(1000);
				animator.setInterpolator(DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR);
				animator.setRepeatCount(ValueAnimator.INFINITE);
				animator.setRepeatMode(ValueAnimator.REVERSE);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void citrus() {}

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float progress = (Float) animation.getAnimatedValue();
						transformFrame.setScrollX((int) (progress * transformFrame.getWidth()));
					}
				});
				animator.start();
			}
			// Checks cylinder out, whose listener sets a RotateRightTransformer. The direct set
			// below covers the case where that radio was already checked and the listener does not
			// run.
			@Override
			public void onReset(View content) {
				cylinderOutButton.setChecked(true);
				animationState.setPageTransformer(new RotateRightTransformer());
			}
			@Override
			public void onPause(View content) {
				content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_flip).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_carousel).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_accordion).setBackgroundResource(!((LauncherApplication) activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);
			}
			// The transformer stored in animationState is the one saved; the pager change below
			// applies only to the paginated drawer.
			@Override
			public void onApply(View content) {
				// layout mode 1 is the paginated app drawer
				if (settings.getLayoutMode() == 1) {
					((FragmentAppDrawerPaginated) appDrawer.getContentFragment()).getViewPager().setPageTransformer(animationState.getPageTransformer());
				}
				setInteractive(false);
				Persistence.save(application, settings, false);
			}
			// Stops the preview animator in every case; the transformer is restored only when not
			// applied.
			@Override
			public void onClosed(View content) {
				if (animator != null) {
					animator.cancel();
					animator = null;
				}
			
				if (isInteractive()) {
					animationState.setPageTransformer(transformer);
				}
			}
			@Override
			public void citrus() {};
		});
	}


    /**
     * Chooses the page indicator layout (none, circles, sticks, bars or line) and its color. A
     * live indicator with five pages sweeps back and forth in the overlay frame. The drawer's own
     * indicator is updated when paginatedDrawer is set, which happens only in layout mode 1. The
     * name and color are restored on close unless applied.
     */
    private void showPageIndicatorDialog() {
        showSettings(R.layout.settings_dialog_pageindicator, new SettingsDialogCallbacks() {

            private ColorView colorView;
            private RadioGroup radioGroup;
            private RadioButton noneRadio, circlesRadio, sticksRadio, barsRadio, lineRadio;
            // Set only in paginated mode and null otherwise; every drawer update below checks it
            // first.
            private FragmentAppDrawerPaginated paginatedDrawer;

            private PageIndicator pageIndicator;
            private String pageIndicatorName;
            private Swatch originalSwatch;

            private ValueAnimator animator;

            // Builds the preview again from nothing. The stored name is looked up as a layout
            // resource, and the indicator gets the current color, five pages and a new animator.
            // An empty name means none: the overlay stays empty and pageIndicator is null.
            private void updatePreview(FrameLayout overlay) {
                overlay.removeAllViews();
                if (!"".equals(animationState.getPageIndicator())) {
                    pageIndicator = (PageIndicator) LayoutInflater.from(activity).inflate(getResources().getIdentifier(animationState.getPageIndicator(), "layout", SettingsViewAppDrawer.this.activity.getPackageName()), null);
                    pageIndicator.setup(Gravity.CENTER_VERTICAL);
                    pageIndicator.setColor(animationState.getPageIndicatorColor());
                    pageIndicator.setPageCount(5);
                    pageIndicator.onAttach();
                    if (animator != null) {
                        animator.cancel();
                    }
                    // Runs from 0 to 6.28 (about two pi) in 2000 ms, linear and repeating. The
                    // position is (sin(v) + 1) / 2 * 4: 2 at v = 0, 4 at pi/2 and 0 at 3pi/2, so
                    // the indicator sweeps from page 0 to page 4.
                    animator = ValueAnimator.ofFloat(0.0f, 6.28f);
                    animator.setDuration(2000L);
                    animator.setInterpolator(DefaultStyles.LINEAR_INTERPOLATOR);
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (pageIndicator != null) {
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

            // Checks the radio for the stored name; an empty name also disables and dims the color
            // view. A name other than the five leaves the check as it is, and the color view is
            // enabled only by the radio listener.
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
                paginatedDrawer = settings.getLayoutMode() == 1 ?
                        (FragmentAppDrawerPaginated) appDrawer.getContentFragment() : null;
                pageIndicatorName = animationState.getPageIndicator();
                originalSwatch = animationState.getPageIndicatorColor();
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
                // The preview animator pauses while the picker is open and resumes when it is
                // dismissed, by OK or otherwise.
                colorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog dialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), animationState.getPageIndicatorColor(), DefaultStyles.LIGHT_GRAY_STYLE, true, true);
                        final float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
                        dialog.getWindow().setLayout((int) dialogWidth, -2);
                        showDialog(dialog);
                        if (animator != null) {
                            animator.pause();
                        }
                        dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When available, the color goes into animationState, the preview
                                // is rebuilt with it, and the drawer's indicator is updated.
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
                        // Runs on any dismissal, so popState(20) and the animator resume happen
                        // whether or not a color was stored.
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
                // Every change first enables the color view, and none disables it again. Choosing
                // none needs isAvailable(); otherwise updateSelection checks the stored choice
                // again and the method returns before the preview changes. Any choice that is kept
                // rebuilds the preview and rebinds the paginated drawer.
                final RadioGroup.OnCheckedChangeListener onCheckedChangeCallback = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        colorView.setEnabled(true);
                        colorView.setAlpha(1f);
                        switch (checkedId) {
                            case R.id.id_settings_dialog_pageindicator_radio_none:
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
                // The overlay shows the drawer background color behind the preview indicator.
                overlay.setBackgroundColor(settings.getDragImage().resolveColor(application));
                appDrawer.initializeViews(false, true, false);
            }

            // Marks the none radio and the color frame when isAvailable() is false; the four named
            // styles are not gated.
            @Override
            public void onPause(View dialogView) {
                dialogView.findViewById(R.id.id_settings_dialog_pageindicator_radio_none).setBackgroundResource(
                        ((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                dialogView.findViewById(R.id.id_settings_dialog_pageindicator_color_frame).setBackgroundResource(
                        !((LauncherApplication) activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);
            }

            // Cancels and drops the preview animator in every case. When not applied, it restores
            // the name and color and updates the drawer's indicator.
            @Override
            public void onClosed(View dialogView) {
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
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
                appDrawer.initializeViews(false, true, false);
            }

            // The defaults are circles in white. Checking the circles radio runs the listener with
            // the old color when the check changes; the name and color are then set directly and
            // the preview is built again in white.
            @Override
            public void onReset(View dialogView) {
                circlesRadio.setChecked(true);
                animationState.setPageIndicator("pageindicator_circles");
                animationState.setPageIndicatorColor(DefaultStyles.WHITE_STYLE);
                colorView.setColor(animationState.getPageIndicatorColor());
                updatePreview(overlay);
                if (paginatedDrawer != null) {
                    paginatedDrawer.bind(false, true);
                }
            }

            // Name and color are already in animationState, so applying only blocks the restore
            // and saves.
            @Override
            public void onApply(View dialogView) {
                setInteractive(false);
                Persistence.save(application, settings, false);
            }
        });
    }

	
	// Settings dialog for the scroll track, the alphabet index and the callout of the app drawer.
	private void showScrollTrackSettings() {

		// The callbacks change animationConfig's track, thumb, alphabet and callout options live.
		// The layout mode and sort are forced for the preview, and onCleanup puts them back.
		showSettings(R.layout.settings_dialog_appdrawer_scrolltrack, new SettingsDialogCallbacks() {

			// Ten animationConfig values saved on open and restored by onClosed unless applied.
			// savedLayoutMode and savedSortType are restored by onCleanup in every case.
			private boolean savedShowTrack;
			private Swatch savedTrackColor;
			private Swatch savedThumbColor;
			private boolean savedAlphabetsShow;
			private Swatch savedAlphabetNormal;
			private Swatch savedAlphabetHighlighted;
			private Swatch savedAlphabetBackground;
			private boolean savedCalloutShow;
			private Swatch savedCalloutBackground;
			private Swatch savedCalloutText;
			private Switch trackSwitch;
			private ColorView trackColorView;
			private ColorView thumbColorView;
			private int savedLayoutMode;
			private int savedSortType;
			private Switch alphabetsSwitch;
			private ColorView alphabetNormalView;
			private ColorView alphabetHighlightedView;
			private ColorView alphabetBackgroundView;
			private Switch calloutSwitch;
			private ColorView calloutBackgroundView;
			private ColorView calloutTextView;
			// Kept in a field so the track and alphabet listeners can detach it and attach it
			// again around their own changes to the callout switch.
			private CompoundButton.OnCheckedChangeListener calloutListener;

			@Override
			public void onViewInflated(View view) {

				// Keep the current values so that they can be restored when the dialog is cancelled.
				savedLayoutMode = settings.getLayoutMode();
				savedSortType = settings.getSortType();
				
				savedShowTrack = animationConfig.isScrollTrackShown();
				savedTrackColor = animationConfig.getScrollTrackColor();
				savedThumbColor = animationConfig.getThumbColor();
				savedAlphabetsShow = animationConfig.isAlphabetsShown();
				savedAlphabetNormal = animationConfig.getAlphabetsNormalColor();
				savedAlphabetHighlighted = animationConfig.getAlphabetsHighlightedColor();
				savedAlphabetBackground = animationConfig.getAlphabetsBackgroundColor();
				savedCalloutShow = animationConfig.isCalloutShown();
				savedCalloutBackground = animationConfig.getCalloutBackgroundColor();
				savedCalloutText = animationConfig.getCalloutTextColor();
				
				// Preview the drawer with layout mode 0 and sort type 1 while the dialog is open.
				settings.setLayoutMode(0);
				settings.applySort(themeConfig, 1);
				appDrawer.initializeViews(false, true, false);
				((FragmentAppDrawerScrolling) appDrawer.getContentFragment()).resetScroll();
				// The callout is set visible or gone after the rebuild, to match the stored flag.
				setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
				
				onPause(view);
				
				trackSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_scrolltrack_show);
				trackColorView = (ColorView) view.findViewById(R.id.id_settings_dialog_scrolltrack_color);
				thumbColorView = (ColorView) view.findViewById(R.id.id_settings_dialog_thumb_color);
				alphabetsSwitch = (Switch) view.findViewById(R.id.id_settings_alphabets_show);
				alphabetNormalView = (ColorView) view.findViewById(R.id.id_settings_alphabets_normal_color);
				alphabetHighlightedView = (ColorView) view.findViewById(R.id.id_settings_alphabets_highlighted_color);
				alphabetBackgroundView = (ColorView) view.findViewById(R.id.id_settings_alphabets_background_color);
				calloutSwitch = (Switch) view.findViewById(R.id.id_settings_callout_show);
				calloutBackgroundView = (ColorView) view.findViewById(R.id.id_settings_callout_background_color);
				calloutTextView = (ColorView) view.findViewById(R.id.id_settings_callout_text_color);
				
				trackColorView.setEnabled(animationConfig.isScrollTrackShown());
				trackColorView.setAlpha(trackColorView.isEnabled() ? 1f : 0.2f);
				thumbColorView.setEnabled(animationConfig.isScrollTrackShown());
				thumbColorView.setAlpha(thumbColorView.isEnabled() ? 1f : 0.2f);
				alphabetNormalView.setEnabled(animationConfig.isAlphabetsShown());
				alphabetNormalView.setAlpha(alphabetNormalView.isEnabled() ? 1f : 0.2f);
				alphabetHighlightedView.setEnabled(animationConfig.isAlphabetsShown());
				alphabetHighlightedView.setAlpha(alphabetHighlightedView.isEnabled() ? 1f : 0.2f);
				alphabetBackgroundView.setEnabled(animationConfig.isAlphabetsShown());
				alphabetBackgroundView.setAlpha(alphabetBackgroundView.isEnabled() ? 1f : 0.2f);
				// The callout switch is usable only while the track or the alphabets are shown,
				// and it shows checked only when it is usable and the callout flag is set.
				// Example: track off, alphabets on and callout on gives enabled and checked. Both
				// off gives disabled and unchecked, while animationConfig keeps callout true.
				calloutSwitch.setEnabled(animationConfig.isScrollTrackShown() || animationConfig.isAlphabetsShown());
				calloutSwitch.setChecked(calloutSwitch.isEnabled() && animationConfig.isCalloutShown());
				calloutBackgroundView.setEnabled(calloutSwitch.isEnabled() && animationConfig.isCalloutShown());
				// Both callout color alphas test calloutBackgroundView.isEnabled(); both views
				// were given the same enabled value just above.
				calloutBackgroundView.setAlpha(calloutSwitch.isEnabled() && calloutBackgroundView.isEnabled() ? 1f : 0.2f);
				calloutTextView.setEnabled(calloutSwitch.isEnabled() && animationConfig.isCalloutShown());
				calloutTextView.setAlpha(calloutSwitch.isEnabled() && calloutBackgroundView.isEnabled() ? 1f : 0.2f);
				
				trackSwitch.setChecked(animationConfig.isScrollTrackShown());
				trackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						animationConfig.setScrollTrackShown(isChecked);
						// The callout listener is detached here because calloutSwitch.setChecked
						// below would otherwise run it. It would then write setCalloutShown(false)
						// whenever the switch becomes disabled, losing the stored callout choice.
						// It is attached again before the rebuild.
						calloutSwitch.setOnCheckedChangeListener(null);
						trackColorView.setEnabled(isChecked);
						trackColorView.setAlpha(trackColorView.isEnabled() ? 1f : 0.2f);
						thumbColorView.setEnabled(animationConfig.isScrollTrackShown());
						thumbColorView.setAlpha(thumbColorView.isEnabled() ? 1f : 0.2f);
						calloutSwitch.setEnabled(animationConfig.isScrollTrackShown() || animationConfig.isAlphabetsShown());
						calloutSwitch.setChecked(calloutSwitch.isEnabled() && animationConfig.isCalloutShown());
						calloutBackgroundView.setEnabled(calloutSwitch.isEnabled() && animationConfig.isCalloutShown());
						calloutBackgroundView.setAlpha(calloutSwitch.isEnabled() && calloutBackgroundView.isEnabled() ? 1f : 0.2f);
						calloutTextView.setEnabled(calloutSwitch.isEnabled() && animationConfig.isCalloutShown());
						calloutTextView.setAlpha(calloutSwitch.isEnabled() && calloutBackgroundView.isEnabled() ? 1f : 0.2f);
						calloutSwitch.setOnCheckedChangeListener(calloutListener);
						appDrawer.initializeViews(false, true, false);
						// Visibility follows the switch's checked state, which is false whenever
						// neither the track nor the alphabets are shown.
						setCalloutVisibility(calloutSwitch.isChecked() ? View.VISIBLE : View.GONE);
					}
				});
				trackColorView.setColor(animationConfig.getScrollTrackColor());
				trackColorView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
								animationConfig.getScrollTrackColor(),
								DefaultStyles.SOFT_GRAY_STYLE,
								true,
								true);
				        final float dialogWidth = Math.min(deviceMetrics.dpToPx(300f), getWidth());
				        picker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);	
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Every color picker in this dialog uses this OK path. When
								// available, it stores the color in animationConfig, rebuilds the
								// drawer, applies the callout visibility after the rebuild and
								// updates the ColorView. Otherwise it opens the get-pro dialog.
								// The picker is dismissed in both cases.
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									animationConfig.setScrollTrackColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									trackColorView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});
					}
				});

				thumbColorView.setColor(animationConfig.getThumbColor());
				thumbColorView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
								animationConfig.getThumbColor(),
								DefaultStyles.PALE_YELLOW_STYLE,
								true,
								true);
				        final float dialogWidth = Math.min(deviceMetrics.dpToPx(300f), getWidth());
				        picker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);				
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									animationConfig.setThumbColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									thumbColorView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});					
					}
				});

				alphabetsSwitch.setChecked(animationConfig.isAlphabetsShown());
				alphabetsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						animationConfig.setAlphabetsShown(isChecked);
						calloutSwitch.setOnCheckedChangeListener(null);
						alphabetNormalView.setEnabled(isChecked);
						alphabetNormalView.setAlpha(alphabetNormalView.isEnabled() ? 1f : 0.2f);
						alphabetHighlightedView.setEnabled(isChecked);
						alphabetHighlightedView.setAlpha(alphabetHighlightedView.isEnabled() ? 1f : 0.2f);
						alphabetBackgroundView.setEnabled(isChecked);
						alphabetBackgroundView.setAlpha(alphabetBackgroundView.isEnabled() ? 1f : 0.2f);
						calloutSwitch.setEnabled(animationConfig.isScrollTrackShown() || animationConfig.isAlphabetsShown());
						calloutSwitch.setChecked(calloutSwitch.isEnabled() && animationConfig.isCalloutShown());
						calloutBackgroundView.setEnabled(calloutSwitch.isEnabled() && animationConfig.isCalloutShown());
						calloutBackgroundView.setAlpha(calloutSwitch.isEnabled() && calloutBackgroundView.isEnabled() ? 1f : 0.2f);
						calloutTextView.setEnabled(calloutSwitch.isEnabled() && animationConfig.isCalloutShown());
						calloutTextView.setAlpha(calloutSwitch.isEnabled() && calloutBackgroundView.isEnabled() ? 1f : 0.2f);
						calloutSwitch.setOnCheckedChangeListener(calloutListener);
						appDrawer.initializeViews(false, true, false);
						setCalloutVisibility(calloutSwitch.isChecked() ? View.VISIBLE : View.GONE);
					}
				});
				alphabetNormalView.setColor(animationConfig.getAlphabetsNormalColor());
				alphabetNormalView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
								animationConfig.getAlphabetsNormalColor(),
								DefaultStyles.ALPHABET_NORMAL_STYLE,
								true,
								true);
				        final float dialogWidth = Math.min(deviceMetrics.dpToPx(300f), getWidth());
				        picker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);	
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									animationConfig.setAlphabetsNormalColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									alphabetNormalView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});					
					}
				});
				alphabetHighlightedView.setColor(animationConfig.getAlphabetsHighlightedColor());
				alphabetHighlightedView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
								animationConfig.getAlphabetsHighlightedColor(),
								DefaultStyles.PALE_YELLOW_STYLE,
								true,
								true);
				        final float dialogWidth = Math.min(deviceMetrics.dpToPx(300f), getWidth());
				        picker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);	
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									animationConfig.setAlphabetsHighlightedColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									alphabetHighlightedView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});					
					}
				});
				alphabetBackgroundView.setColor(animationConfig.getAlphabetsBackgroundColor());
				alphabetBackgroundView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
								animationConfig.getAlphabetsBackgroundColor(),
								DefaultStyles.SOFT_GRAY_STYLE,
								true,
								true);
				        final float dialogWidth = Math.min(deviceMetrics.dpToPx(300f), getWidth());
				        picker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);	
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									animationConfig.setAlphabetsBackgroundColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									alphabetBackgroundView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});					
					}
				});
				
				// Writes the callout flag and turns both callout color views on or off, at 0.2
				// alpha when off, then rebuilds and shows or hides the callout.
				calloutListener = new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						animationConfig.setCalloutShown(isChecked);
						calloutBackgroundView.setEnabled(isChecked);
						calloutBackgroundView.setAlpha(calloutBackgroundView.isEnabled() ? 1f : 0.2f);
						calloutTextView.setEnabled(isChecked);
						calloutTextView.setAlpha(calloutTextView.isEnabled() ? 1f : 0.2f);
						appDrawer.initializeViews(false, true, false);
						setCalloutVisibility(isChecked ? View.VISIBLE : View.GONE);
					}
				};
				// Set before the listener is attached, so this does not call setCalloutShown.
				calloutSwitch.setChecked(animationConfig.isCalloutShown());
				calloutSwitch.setOnCheckedChangeListener(calloutListener);
				calloutBackgroundView.setColor(animationConfig.getCalloutBackgroundColor());
				calloutBackgroundView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
								animationConfig.getCalloutBackgroundColor(),
								DefaultStyles.DARK_OVERLAY_STYLE,
								true,
								true);
				        final float dialogWidth = Math.min(deviceMetrics.dpToPx(300f), getWidth());
				        picker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);	
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									animationConfig.setCalloutBackgroundColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									calloutBackgroundView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});					
					}
				});
				calloutTextView.setColor(animationConfig.getCalloutTextColor());
				calloutTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
								animationConfig.getCalloutTextColor(),
								DefaultStyles.CALLOUT_TEXT_STYLE,
								true,
								true);
				        final float dialogWidth = Math.min(deviceMetrics.dpToPx(300f), getWidth());
				        picker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);	
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									animationConfig.setCalloutTextColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									calloutTextView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});					
					}
				});
				
				// The drawer contents are reloaded before onResume so the preview lists the apps
				// under the preview sort.
				application.getLauncherData().getCurrentScreen().getAppDrawerAdapter().animateTransition(activity, true, 0, 
						null, null, true);
				onResume(view);
				home.setClipBounds(
						new Rect(
								dragLayer.getPaddingLeft(), 
								dragLayer.getPaddingTop(), 
								dragLayer.getWidth()-dragLayer.getPaddingRight(),
								dragLayer.getHeight()-dragLayer.getPaddingBottom()
								)
						);
				home.setBackground(
						new InsetDrawable(
								new ColorDrawable(
										settings.getDragImage().resolveColor(application)),
										dragLayer.getPaddingLeft(),
										dragLayer.getPaddingTop(),
										dragLayer.getPaddingRight(),
										dragLayer.getPaddingBottom()));
				// The drawer is rebuilt again after the home clip and background are set, followed
				// by the callout visibility, as after every rebuild in this dialog.
				appDrawer.initializeViews(false, true, false);
				setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
			
			}
			
			// Shows or hides the scrolling fragment's callout and resets its alpha to 1,
			// translation to 0 and scale to 1, so it appears at rest in the preview. The cast
			// holds because onViewInflated switched to layout mode 0.
			private void setCalloutVisibility(int visibility) {
				final View callout = ((FragmentAppDrawerScrolling) appDrawer.getContentFragment()).getCalloutView();
				callout.setAlpha(1f);
				callout.setVisibility(visibility);
				callout.setTranslationX(0);
				callout.setTranslationY(0);
				callout.setScaleX(1);
				callout.setScaleY(1);
			}
			
			// Landscape is taken as not portrait according to deviceMetrics; the activity argument
			// is not used.
			@Override
			public boolean isLandscape(LauncherActivity activity) {
				return !deviceMetrics.isPortrait();
			}

			@Override
			public void onSettingsOpening(View view) {
				resetView(appDrawer, View.INVISIBLE);
				settings.getAppDrawerAdapter().animateTransition(activity, true, 0, null, null, true);
				activity.getFolderFragment().setVisibility(View.GONE);
				activity.getDockFragment().setVisibility(View.GONE);
				activity.getLeftDockFragment().setVisibility(View.GONE);
				activity.getRightDockFragment().setVisibility(View.GONE);
			}

			@Override
			public void citrus() {
			}

			@Override
			public void onPause(View view) {
				view.findViewById(R.id.id_settings_dialog_scrolltrack_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_dialog_thumb_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_alphabets_normal_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_alphabets_highlighted_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_alphabets_background_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_callout_background_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_callout_text_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			}

			// Applies the callout visibility again at the start of a preview layout pass.
			@Override
			public void onPreviewLayoutStart(View view) {
				setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onPreviewLayoutEnd(View view) {
				home.setClipBounds(
						new Rect(
								dragLayer.getPaddingLeft(), 
								dragLayer.getPaddingTop(), 
								dragLayer.getWidth()-dragLayer.getPaddingRight(),
								dragLayer.getHeight()-dragLayer.getPaddingBottom()
								)
						);
				home.setBackground(
						new InsetDrawable(
								new ColorDrawable(
										settings.getDragImage().resolveColor(application)),
										dragLayer.getPaddingLeft(),
										dragLayer.getPaddingTop(),
										dragLayer.getPaddingRight(),
										dragLayer.getPaddingBottom()));
			
			}

			// Resets the views as the other dialogs do, restores the ten animationConfig values
			// when not applied, and clears the home clip and background.
			@Override
			public void onClosed(View view) {
				View contentFragment = (View) appDrawer.getContentFragment();
				FragmentScreen fragmentScreen = ((FragmentAppDrawer.AppDrawerContent) contentFragment).getFragmentScreen();
				ViewFixedGridLayout gridLayout = fragmentScreen.getGridLayout();
				View appDrawerTitle = appDrawer.getTitleView();
				resetView(desktop, View.VISIBLE);
				resetView(dock, View.VISIBLE);
				resetView(fixedDock, View.VISIBLE);
				resetView(appDrawer, View.INVISIBLE);
				resetView(contentFragment, View.VISIBLE);
				resetView(fragmentScreen, View.VISIBLE);
				resetView(gridLayout, View.VISIBLE);
				resetView(appDrawerTitle, View.VISIBLE);

				if (isInteractive()) {
					animationConfig.setScrollTrackShown(savedShowTrack);
					animationConfig.setScrollTrackColor(savedTrackColor);
					animationConfig.setThumbColor(savedThumbColor);
					animationConfig.setAlphabetsShown(savedAlphabetsShow);
					animationConfig.setAlphabetsNormalColor(savedAlphabetNormal);
					animationConfig.setAlphabetsHighlightedColor(savedAlphabetHighlighted);
					animationConfig.setAlphabetsBackgroundColor(savedAlphabetBackground);
					animationConfig.setCalloutShown(savedCalloutShow);
					animationConfig.setCalloutBackgroundColor(savedCalloutBackground);
					animationConfig.setCalloutTextColor(savedCalloutText);
				}
				home.setClipBounds(null);
				home.setBackground(null);
			}

			// Layout mode and sort go back to their values on open whether or not the dialog was
			// applied, since they were changed only for the preview. The drawer is then rebuilt.
			@Override
			public void onCleanup(View view) {
				settings.setLayoutMode(savedLayoutMode);
				settings.applySort(themeConfig, savedSortType);
				appDrawer.initializeViews(false, true, false);
			}

			// Writes the defaults into animationConfig and updates the controls. Each switch whose
			// state changes runs its listener, which works out the enabled states again and
			// rebuilds.
			@Override
			public void onReset(View view) {
				animationConfig.setScrollTrackShown(true);
				animationConfig.setScrollTrackColor(DefaultStyles.SOFT_GRAY_STYLE);
				animationConfig.setThumbColor(DefaultStyles.PALE_YELLOW_STYLE);
				animationConfig.setAlphabetsShown(true);
				animationConfig.setAlphabetsNormalColor(DefaultStyles.ALPHABET_NORMAL_STYLE);
				animationConfig.setAlphabetsHighlightedColor(DefaultStyles.PALE_YELLOW_STYLE);
				animationConfig.setAlphabetsBackgroundColor(DefaultStyles.SOFT_GRAY_STYLE);
				animationConfig.setCalloutShown(true);
				animationConfig.setCalloutBackgroundColor(DefaultStyles.DARK_OVERLAY_STYLE);
				animationConfig.setCalloutTextColor(DefaultStyles.CALLOUT_TEXT_STYLE);
				trackSwitch.setChecked(animationConfig.isScrollTrackShown());
				trackColorView.setColor(animationConfig.getScrollTrackColor());
				thumbColorView.setColor(animationConfig.getThumbColor());
				calloutSwitch.setChecked(animationConfig.isCalloutShown());
				calloutBackgroundView.setColor(animationConfig.getCalloutBackgroundColor());
				calloutTextView.setColor(animationConfig.getCalloutTextColor());
				alphabetsSwitch.setChecked(animationConfig.isAlphabetsShown());
				alphabetNormalView.setColor(animationConfig.getAlphabetsNormalColor());
				alphabetHighlightedView.setColor(animationConfig.getAlphabetsHighlightedColor());
				alphabetBackgroundView.setColor(animationConfig.getAlphabetsBackgroundColor());
				appDrawer.initializeViews(false, true, false);
				setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
			
			}

			@Override
			public void onApply(View view) {
				setInteractive(false);
				appDrawer.initializeViews(false, true, false);
				Persistence.save(application, settings, false);
			}
			
		});
	
	}
	

	/**
	 * Opens an apps picker whose check state is each app's pinned flag. The extra inflated view
	 * holds a switch bound to settings.isAllowOverlap(). Confirm, when available, writes pins and
	 * slots, saves and rebuilds. Reset clears the switch, saves the launcher data and refreshes.
	 */
	private void showHiddenAppsDialog() {
		View settings_view = LayoutInflater.from(activity).inflate(R.layout.settings_layout_appdrawer_hiddenapps_nohide, null);
		final Switch enable = (Switch) settings_view.findViewById(R.id.id_settings_dialog_appdrawer_tags_row_enabled);

		enable.setChecked(settings.isAllowOverlap());
		showDialog(new AppsPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
				new AppsPickerDialog.AppsPickerListener() {
					@Override
					public void onReset(AppsPickerDialog appsPickerDialog) {
						enable.setChecked(false);
						Persistence.saveLauncher(application, themeConfig);
						appDrawer.refresh(true, false, false, false, false, false);
					}
					// Every app is listed (accepts returns true), starts checked when pinned, and
					// has no default check.
					@Override
					public boolean isInitiallyChecked(IconLabelItem entry) {
						return ((AppItem) entry.getInfo()).isPinned();
					}

					@Override
					public boolean isDefaultChecked(IconLabelItem entry) {
						return false;
					}
					@Override
					public boolean accepts(IconLabelItem entry) {
						return true;
					}
					@Override
					public void onConfirm(AppsPickerDialog appsPickerDialog) {
						if (((LauncherApplication) activity.getApplication()).isAvailable()) {
							ArrayList<AppsPickerDialog.AppEntry> entries = appsPickerDialog.getEntries();
							// findTask(4) gives the progress object the slots belong to. The slot
							// is removed from every entry and added back only to checked ones, so
							// the final slots follow the confirmed checks.
							LauncherLayout.TaskProgress progress = settings.findTask(4);

							for (AppsPickerDialog.AppEntry entry : entries) {
								AppItem appItem = (AppItem) entry.app.getInfo();
								appItem.setPinned(entry.checked);
								appItem.removeSlot(progress);
								if (entry.checked) {
									appItem.addSlot(progress);
								}
							}
							// Item changes are saved with the flag true. The switch value is then
							// stored, the launcher data saved, the items arranged and the drawer
							// refreshed.
							Persistence.save(application, settings, true);

							settings.setAllowOverlap(enable.isChecked());
							Persistence.saveLauncher(application, themeConfig);
							settings.arrangeItems(application, themeConfig, true);
							appDrawer.refresh(true, false, false, false, false, false);
						} else {
							((LauncherApplication) activity.getApplication()).showGetProDialog(true);
						}
						appsPickerDialog.dismiss();
					}
					@Override
					public void onToggleAll(AppsPickerDialog appsPickerDialog) {}

					@Override
					public void citrus() {}
				}, settings_view));
	}

	/**
	 * Opens the tags layout with a SettingsViewAppDrawer$8 instance, built from this view, as its
	 * callbacks.
	 */
	private void showTagsDialog() {

		showSettings(R.layout.settings_dialog_appdrawer_tags, new SettingsViewAppDrawer$8(this));
	}

	@Override
	public void citrus() {}

	
	/**
	 * Each activation reads activity, drag layer, device metrics, theme data, the current screen
	 * and its grid and list hosts again, so the dialogs work on the current objects. Every row's
	 * click then goes to onClick, and the rows are set to the stored state.
	 */
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if(active) {
			activity = (LauncherActivity) getContext();
			dragLayer = activity.getDragLayer();
			deviceMetrics = application.getSettings();
			
			themeConfig = application.getLauncherData();
			settings = application.getLauncherData().getCurrentScreen();
			animationConfig = settings.getGridHost();
			animationState = settings.getListHost();
			
			findViewById(R.id.id_settings_appdrawer_slide).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_position).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_entryexit).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_type).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_arrow).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_minimizedcolor).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_background).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_actionpanel).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_card).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_grid_size).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_margin).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_iconlabel).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_suggestions).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_pagescrolling).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_pagetransition).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_pageindicator).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_scrolltrack).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_hiddenapps).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_tags).setOnClickListener(this);

			
			((Switch) findViewById(R.id.id_settings_appdrawer_slide_switch)).setChecked(settings.isAutoArrange());
			// With auto-arrange off, the position, arrow, minimized color and background rows are
			// disabled at 0.2 alpha.
			findViewById(R.id.id_settings_appdrawer_position).setEnabled(settings.isAutoArrange());
			findViewById(R.id.id_settings_appdrawer_position).setAlpha(settings.isAutoArrange() ? 1 : .2f);
			findViewById(R.id.id_settings_appdrawer_arrow).setEnabled(settings.isAutoArrange());
			findViewById(R.id.id_settings_appdrawer_arrow).setAlpha(settings.isAutoArrange() ? 1 : .2f);
			findViewById(R.id.id_settings_appdrawer_minimizedcolor).setEnabled(settings.isAutoArrange());
			findViewById(R.id.id_settings_appdrawer_minimizedcolor).setAlpha(settings.isAutoArrange() ? 1 : .2f);
			findViewById(R.id.id_settings_appdrawer_background).setEnabled(settings.isAutoArrange());
			findViewById(R.id.id_settings_appdrawer_background).setAlpha(settings.isAutoArrange() ? 1 : .2f);


			((Switch) findViewById(R.id.id_settings_appdrawer_arrow_switch)).setChecked(settings.isCompactMode());

			((ColorView) findViewById(R.id.id_settings_dialog_appdrawer_minimizedcolor_colorview)).setColor(settings.getDefaultIcon());
			((ColorView) findViewById(R.id.id_settings_dialog_appdrawer_background_colorview)).setColor(settings.getDragImage());
			((Switch) findViewById(R.id.id_settings_appdrawer_suggestions_switch)).setChecked(settings.isShowLabels());

			// 0: scrolling drawer, 1: paginated drawer
			switch(settings.getLayoutMode()) {
				case 0:
					findViewById(R.id.id_settings_appdrawer_scrolling).setAlpha(1f);
					findViewById(R.id.id_settings_appdrawer_paginated).setAlpha(.2f);
					findViewById(R.id.id_settings_appdrawer_pagescrolling).setEnabled(false);
					findViewById(R.id.id_settings_appdrawer_pagetransition).setEnabled(false);
					findViewById(R.id.id_settings_appdrawer_pageindicator).setEnabled(false);
					findViewById(R.id.id_settings_appdrawer_scrolltrack).setEnabled(true);
					break;
				case 1:
					findViewById(R.id.id_settings_appdrawer_scrolling).setAlpha(.2f);
					findViewById(R.id.id_settings_appdrawer_paginated).setAlpha(1f);
					findViewById(R.id.id_settings_appdrawer_pagescrolling).setEnabled(true);
					findViewById(R.id.id_settings_appdrawer_pagetransition).setEnabled(true);
					findViewById(R.id.id_settings_appdrawer_pageindicator).setEnabled(true);
					findViewById(R.id.id_settings_appdrawer_scrolltrack).setEnabled(false);
					break;
			}
		}
		// The suggestions and hidden apps rows get the pro_only_top marker when isAvailable() is
		// false. These two lines run on every call, with or without activation.
		findViewById(R.id.id_settings_appdrawer_suggestions_frame).setBackgroundResource(((LauncherApplication)activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		findViewById(R.id.id_settings_appdrawer_hiddenapps_frame).setBackgroundResource(((LauncherApplication)activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
	}
	
	/**
	 * Sends a row click by view id. The slide, arrow and suggestions rows toggle and save at once,
	 * and the other rows open their dialog. An id not listed does nothing.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.id_settings_appdrawer_slide:
				toggleSlideSwitch();
			break;
			case R.id.id_settings_appdrawer_position:
				showPositionDialog();
			break;
			case R.id.id_settings_appdrawer_entryexit:
                showEntryExitDialog();
                break;
            case R.id.id_settings_appdrawer_type:
                showAppDrawerTypeDialog();
                break;
			case R.id.id_settings_appdrawer_arrow:
				toggleArrowSwitch();
			break;
			case R.id.id_settings_appdrawer_minimizedcolor:
				showMinimizedColorDialog();
			break;
			case R.id.id_settings_appdrawer_background:
				showBackgroundColorDialog();
			break;
			case R.id.id_settings_appdrawer_suggestions:
				toggleSuggestions();
				break;
			case R.id.id_settings_appdrawer_actionpanel:
				showActionPanelSettings();
				break;
			case R.id.id_settings_appdrawer_card:
				showCardDialog();
				break;
			case R.id.id_settings_appdrawer_grid_size:
				showGridSizeDialog();
				break;
			case R.id.id_settings_appdrawer_margin:
				showMarginDialog();
				break;
			case R.id.id_settings_appdrawer_iconlabel:
				showIconLabelDialog();
				break;
			case R.id.id_settings_appdrawer_pagescrolling:
				showPageScrollDialog();
				break;
			case R.id.id_settings_appdrawer_pagetransition:
				showPageTransitionDialog();
				break;
			case R.id.id_settings_appdrawer_pageindicator:
				showPageIndicatorDialog();
				break;
			case R.id.id_settings_appdrawer_scrolltrack:
				showScrollTrackSettings();
				break;
			case R.id.id_settings_appdrawer_hiddenapps:
				showHiddenAppsDialog();
				break;
			case R.id.id_settings_appdrawer_tags:
				showTagsDialog();
			break;
		}

	}
}
