/*
 * Edits one folder placed on a launcher screen and stores the result. setViewFolder binds the
 * panel to a FolderItemView: it captures the folder's WidgetGridItem and GridItem values into
 * final locals, fills the switches, text field and colour views from them, and wires listeners
 * that write most edits straight into those live objects, so the folder changes as the user works.
 * The OK button rebuilds the icon and label, saves the folder grid and its host through
 * Persistence, and turns the revert off; otherwise the runnable built from the captured values,
 * run from onPrepare, puts them back. The backdrop, preview-mode, cell-size and icon-and-label
 * sub-dialogs, opened through showSettings, follow one pattern: capture on open, edit live,
 * restore on close while still interactive, and on apply clear the interactive flag and save.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.android.util.dialog.FontPickerDialog;
import com.pritavan.android.util.text.TextSizeUtils;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;
import com.pritavan.app.launcherpp.freemium.view.theme.FragmentThemes;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the bound folder and its revert runnable between setViewFolder and the close path. Every
 * sub-dialog reaches the folder through hostFolder, so setViewFolder must have run before any of
 * them is opened.
 */
public class SettingsViewEditorFolder extends BaseSettingsDialog
{
    /**
     * Folder being edited; set by setViewFolder and read again by setActive, by the OK handler and
     * by each sub-dialog to find the grid item and the screen that has to be saved.
     */
    private FolderItemView hostFolder;
    /**
     * Element-by-element copy of the folder grid's item array, taken afresh each time
     * setViewFolder binds, so this field holds its own array rather than the grid's.
     */
    com.pritavan.app.launcherpp.freemium.grid.GridItem[] folderItems;
    /**
     * Runnable created at the end of setViewFolder that writes the captured values back into the
     * live items; it stays null until the first binding, which is why onPrepare checks it before
     * running it.
     */
    private Runnable revertAction;
    /**
     * Starts true and is cleared only by the OK button, so any later run of revertAction keeps the
     * edits that were just saved instead of putting the captured values back.
     */
    private boolean revertOnDismiss = true;

    /**
     * The constructors only forward to BaseSettingsDialog; nothing is bound and no listener exists
     * until setViewFolder is called with a folder.
     */
    public SettingsViewEditorFolder(Context context)
    {
        super(context);
    }

    public SettingsViewEditorFolder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SettingsViewEditorFolder(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the runnable from the most recent binding, which restores the folder's captured values
     * unless OK has cleared revertOnDismiss; before any binding there is nothing to restore and
     * the call does nothing.
     */
    @Override
    public void onPrepare()
    {
        if (revertAction != null)
        {
            revertAction.run();
        }
    }

    @Override
    public void setActive(boolean active)
    {
        // Activation re-binds the stored folder: setViewFolder rebuilds every listener and
        // captures fresh values from the live items, so edits still held in dataItem and gridItem
        // at this moment become the new baseline that a revert returns to.
        super.setActive(active);

        if (hostFolder != null)
        {
            this.setViewFolder(hostFolder);
        }
    }

    @Override
    public void citrus() {}

    @Override
    public void onClick(View v)
    {

    }

    /**
     * Binds the panel to one folder. All values are read into final locals before any listener is
     * attached, because both revertAction and the OK handler need the values from before the edit.
     * Most controls write into dataItem or gridItem at once; the no-theme and no-frame switches
     * only redraw the preview image and are read back when OK rebuilds the icon loader.
     */
    public void setViewFolder(final FolderItemView folder)
    {
        this.hostFolder = folder;
        // The folder's screen item is cast to WidgetGridItem and its info to GridItem; an item of
        // any other type would throw ClassCastException here, before anything is bound.
        final WidgetGridItem dataItem = (WidgetGridItem) hostFolder.getDataScreenItem();
        final GridItem gridItem = (GridItem) dataItem.getInfo();
        // getPosition returns the folder's own SpanGrid, whose items are copied one by one into
        // the freshly sized folderItems array.
        final com.pritavan.app.launcherpp.freemium.grid.GridItem[] gridItems = gridItem.getPosition().getItems();
        folderItems = new com.pritavan.app.launcherpp.freemium.grid.GridItem[gridItems.length];

        for (int i = 0; i < gridItems.length; i++)
        {
            folderItems[i] = gridItems[i];
        }

        // Captured values. The getters cross over: getLabel returns the IconLoader and getIcon the
        // LabelLoader, isVisible holds the icon-enabled flag and isSelected the hide-preview flag,
        // while getFirst and getSecond are the screen and border colours.
        final IconLoader iconLoader = dataItem.getLabel();
        final boolean iconEnabled = dataItem.isVisible();
        final boolean hidePreview = dataItem.isSelected();
        final boolean labelIconized = gridItem.isLabelIconized();
        final boolean labelOpened = gridItem.isLabelOpened();
        final LabelLoader labelLoader = dataItem.getIcon();
        final Swatch screenColor = gridItem.getFirst();
        final Swatch borderColor = gridItem.getSecond();
        // Any of the three captured actions may be null; revertAction sets them back exactly as
        // read, null included.
        final LauncherAction swipeUpAction = dataItem.getPrimaryAction();
        final LauncherAction swipeDownAction = dataItem.getSecondaryAction();
        final LauncherAction clickAction = dataItem.getAction();

        // When isAvailable() is false each of these frames gets the pro_only_top background, and
        // resource 0 clears the background when it is true. The check runs again on every binding,
        // so a change in availability shows after setActive.
        this.findViewById(R.id.id_editor_folder_choose_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
        this.findViewById(R.id.id_editor_folder_screencolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
        this.findViewById(R.id.id_editor_folder_bordercolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
        this.findViewById(R.id.id_editor_folder_swipeup_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
        this.findViewById(R.id.id_editor_folder_swipedown_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
        this.findViewById(R.id.id_editor_folder_click_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);

        // Screen type 5 is the dock
        final boolean inDock = folder.getHostFragmentScreen().getDataScreen().getType() == 5;

        // In the dock the three gesture rows and the cell-size row are hidden, and the label row
        // gets a 15dp top margin with the label content aligned bottom-right.
        if (inDock)
        {
            this.findViewById(R.id.id_editor_folder_gesture_swipeup_row).setVisibility(GONE);
            this.findViewById(R.id.id_editor_folder_gesture_swipedown_row).setVisibility(GONE);
            this.findViewById(R.id.id_editor_folder_gesture_click_row).setVisibility(GONE);
            this.findViewById(R.id.id_editor_folder_row_cellsize).setVisibility(GONE);
            ((LinearLayout.LayoutParams)findViewById(R.id.id_editor_folder_label_content_row).getLayoutParams()).topMargin = deviceMetrics.dpToPx(15f);
            ((LinearLayout.LayoutParams)findViewById(R.id.id_editor_folder_label_content).getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }

        final ImageView iconView = (ImageView) this.findViewById(R.id.id_editor_folder_icon);
        final Switch iconSwitch = (Switch) this.findViewById(R.id.id_editor_folder_icon_switch);
        final Button chooseButton = (Button) this.findViewById(R.id.id_editor_folder_choose);
        final Switch noThemeSwitch = (Switch) this.findViewById(R.id.id_editor_folder_notheme);
        final Switch noFrameSwitch = (Switch) this.findViewById(R.id.id_editor_folder_noframe);
        final Switch hidePreviewSwitch = (Switch) this.findViewById(R.id.id_editor_folder_hidepreview);
        final Button previewButton = (Button) this.findViewById(R.id.id_editor_folder_preview);
        final Switch labelIconizedSwitch = (Switch) this.findViewById(R.id.id_editor_folder_label_iconized);
        final Switch labelOpenedSwitch = (Switch) this.findViewById(R.id.id_editor_folder_label_opened);
        final EditText labelEdit = (EditText) this.findViewById(R.id.id_editor_folder_label);
        final TextView swipeUpView = (TextView) this.findViewById(R.id.id_editor_folder_swipeup);
        final TextView swipeDownView = (TextView) this.findViewById(R.id.id_editor_folder_swipedown);
        final TextView clickView = (TextView) this.findViewById(R.id.id_editor_folder_click);
        final ColorView screenColorView = (ColorView) this.findViewById(R.id.id_editor_folder_screencolor);
        final ColorView borderColorView = (ColorView) this.findViewById(R.id.id_editor_folder_bordercolor);
        final Button appsButton = (Button) this.findViewById(R.id.id_editor_folder_apps);
        final Button cellSizeButton = (Button) this.findViewById(R.id.id_editor_folder_cellsize);
        final Button iconLabelButton = (Button) this.findViewById(R.id.id_editor_folder_iconlabel);
        final Button backdropButton = (Button) this.findViewById(R.id.id_editor_folder_backdrop);

        // The preview image starts from the stored IconLoader's bitmap; the icon picker and the
        // theme and frame switches change only this image until OK.
        iconView.setImageBitmap(dataItem.getLabel().getIcon());
        chooseButton.setOnClickListener(new View.OnClickListener()
        {
            public void citrus() {}

            @Override
            public void onClick(View v)
            {
                // Opens the icon picker in a nested settings dialog; createIconPicker is given the
                // preview image and the folder, and the OK handler later looks for a bitmap stored
                // under "temp".
                showSettings(R.layout.settings_dialog_editor, new SettingsDialogCallbacks()
                {
                    @Override
                    public void onViewInflated(View view)
                    {
                        View pickerView = FragmentThemes.createIconPicker(activity, (ViewGroup) view, DefaultStyles.FOLDER_COMPONENT, iconView, folder, true);
                        ((ViewGroup) view).addView(pickerView);
                    }

                    @Override
                    public void citrus() {}
                });
            }
        });

        // The switch is set before its listener is attached, so this initial state does not write
        // into dataItem.
        iconSwitch.setChecked(dataItem.isVisible());
        final CompoundButton.OnCheckedChangeListener iconSwitchListener = new CompoundButton.OnCheckedChangeListener()
        {
            public void citrus() {}

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Writes the icon-enabled flag straight into dataItem and enables the choose
                // button only while the icon is on.
                dataItem.setVisible(isChecked);
                chooseButton.setEnabled(isChecked);
            }
        };
        iconSwitch.setOnCheckedChangeListener(iconSwitchListener);
        // The button's starting state is set by hand with the same rule the listener uses, because
        // the listener did not run for the initial setChecked.
        chooseButton.setEnabled(dataItem.isVisible());

        noThemeSwitch.setChecked(iconLoader.isSkipTheme());
        // The no-theme switch can only be used while an icon theme is set in the launcher data;
        // its starting state comes from the stored loader.
        noThemeSwitch.setEnabled(application.getLauncherData().getIconTheme() != null);

        final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
        {
            public void citrus() {}

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Builds a throwaway IconLoader from the current source, size and mode, using the
                // new no-theme value and the frame switch's current state, purely to redraw
                // iconView; dataItem keeps its loader until OK rebuilds it from both switches.
                IconLoader iconLoader1 = new IconLoader(application, application.getLauncherData(), dataItem.getLabel().getSource(), iconLoader.getSize(), iconLoader.getMode(), isChecked, noFrameSwitch.isChecked(), false, false);
                iconView.setImageBitmap(iconLoader1.getIcon());
            }
        };
        noThemeSwitch.setOnCheckedChangeListener(listener);

        noFrameSwitch.setChecked(iconLoader.isNoShadow());
        // The frame switch is enabled only when at least one of the frame background, mask or
        // overlay settings is on in the launcher data.
        noFrameSwitch.setEnabled(application.getLauncherData().isFrameBackgroundEnabled() || application.getLauncherData().isFrameMaskEnabled() || application.getLauncherData().isFrameOverlayEnabled());

        final CompoundButton.OnCheckedChangeListener noFrameListener = new CompoundButton.OnCheckedChangeListener()
        {
            public void citrus() {}

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Mirror of the theme listener: the new frame value with the theme switch's
                // current state, drawn into the preview only.
                IconLoader iconLoader1 = new IconLoader(application, application.getLauncherData(), dataItem.getLabel().getSource(), iconLoader.getSize(), iconLoader.getMode(), noThemeSwitch.isChecked(), isChecked, false, false);
                iconView.setImageBitmap(iconLoader1.getIcon());
            }
        };
        noFrameSwitch.setOnCheckedChangeListener(noFrameListener);

        hidePreviewSwitch.setChecked(dataItem.isSelected());
        final CompoundButton.OnCheckedChangeListener hidePreviewListener = new CompoundButton.OnCheckedChangeListener()
        {
            public void citrus() {}

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Writes the hide-preview flag straight into dataItem; the preview-mode button is
                // enabled only while this flag is off.
                dataItem.setSelected(isChecked);
                previewButton.setEnabled(!isChecked);
            }
        };
        hidePreviewSwitch.setOnCheckedChangeListener(hidePreviewListener);
        // Same rule as the listener for the starting state, since setChecked ran before the
        // listener was attached.
        previewButton.setEnabled(!dataItem.isSelected());
        previewButton.setOnClickListener(new View.OnClickListener()
        {
            public void citrus() {}

            @Override
            public void onClick(View v)
            {
                // Opens the preview-mode dialog on the live data item, so each choice made there
                // applies to this folder at once.
                openPreviewDialog(dataItem);
            }
        });

        labelIconizedSwitch.setChecked(gridItem.isLabelIconized());
        final CompoundButton.OnCheckedChangeListener labelIconizedListener = new CompoundButton.OnCheckedChangeListener()
        {
            public void citrus() {}

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The label field stays editable while either label flag is on. Each listener
                // reads the other flag from gridItem, which already holds that switch's latest
                // value, so the two switches stay consistent in any order.
                gridItem.setLabelIconized(isChecked);
                labelEdit.setEnabled(isChecked || gridItem.isLabelOpened());
            }
        };
        labelIconizedSwitch.setOnCheckedChangeListener(labelIconizedListener);

        labelOpenedSwitch.setChecked(gridItem.isLabelOpened());
        final CompoundButton.OnCheckedChangeListener labelOpenedListener = new CompoundButton.OnCheckedChangeListener()
        {
            public void citrus() {}

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                gridItem.setLabelOpened(isChecked);
                labelEdit.setEnabled(gridItem.isLabelIconized() || isChecked);
            }
        };
        labelOpenedSwitch.setOnCheckedChangeListener(labelOpenedListener);

        // Starting enabled state uses the same either-flag rule, since both switches were set
        // before their listeners were attached.
        labelEdit.setEnabled(gridItem.isLabelOpened() || gridItem.isLabelIconized());
        // The field starts from the LabelLoader's text; OK compares the trimmed edit with the
        // label captured at binding to decide whether to replace the loader.
        labelEdit.setText(dataItem.getIcon().getLabel());

        // A null swipe action shows the action_none caption; a null click action shows
        // action_folder_open instead.
        swipeUpView.setText(dataItem.getPrimaryAction() != null ? dataItem.getPrimaryAction().getLabel() : this.getResources().getString(R.string.action_none));
        // Each action row gets its own listener object, built with this editor, the folder, the
        // data item and the text view it captions.
        swipeUpView.setOnClickListener(new SettingsViewEditorFolder$2(this, folder, dataItem, swipeUpView));

        swipeDownView.setText(dataItem.getSecondaryAction() != null ? dataItem.getSecondaryAction().getLabel() : this.getResources().getString(R.string.action_none));
        swipeDownView.setOnClickListener(new SettingsViewEditorFolder$24(this, folder, dataItem, swipeDownView));

        clickView.setText(dataItem.getAction() != null ? dataItem.getAction().getLabel() : this.getResources().getString(R.string.action_folder_open));
        clickView.setOnClickListener(new SettingsViewEditorFolder$3(this, folder, dataItem, clickView));

        // The swatch starts from the stored screen colour, and the picker below writes back to
        // both the swatch and gridItem.
        screenColorView.setColor(gridItem.getFirst());
        screenColorView.setOnClickListener(new View.OnClickListener()
        {
            public void citrus() {}

            @Override
            public void onClick(View v)
            {
                // The picker opens on the stored screen colour, with DefaultStyles.SCREEN_COLOR as
                // its default, in the accent context for the current dark or light theme.
                final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), gridItem.getFirst(), DefaultStyles.SCREEN_COLOR, true, true);
                picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener()
                {
                    public void citrus() {}

                    @Override
                    public void onClick(View v)
                    {
                        // The chosen colour goes into the swatch and gridItem only when
                        // isAvailable() is true; otherwise the get-pro dialog is shown and the
                        // colour is left unchanged. The picker is dismissed in both cases.
                        if (((LauncherApplication) activity.getApplication()).isAvailable())
                        {
                            screenColorView.setColor(picker.getColor());
                            gridItem.setFirst(picker.getColor());
                        }
                        else
                        {
                            ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                        }
                        picker.dismiss();
                    }
                });

                SettingsViewEditorFolder.this.showDialog(picker);
            }
        });

        // Border colour works the same way as the screen colour, stored through setSecond instead
        // of setFirst.
        borderColorView.setColor(gridItem.getSecond());
        borderColorView.setOnClickListener(new View.OnClickListener()
        {
            public void citrus() {}

            @Override
            public void onClick(View v)
            {
                // Same gated flow as the screen colour picker, with DefaultStyles.BORDER_COLOR as
                // the default.
                final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), gridItem.getSecond(), DefaultStyles.BORDER_COLOR, true, true);
                picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener()
                {
                    public void citrus() {}

                    @Override
                    public void onClick(View v)
                    {
                        if (((LauncherApplication) activity.getApplication()).isAvailable())
                        {
                            borderColorView.setColor(picker.getColor());
                            gridItem.setSecond(picker.getColor());
                        }
                        else
                        {
                            ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                        }
                        picker.dismiss();
                    }
                });

                SettingsViewEditorFolder.this.showDialog(picker);
            }
        });

        backdropButton.setOnClickListener(new View.OnClickListener()
        {
            public void citrus() {}

            @Override
            public void onClick(View v)
            {
                // The backdrop colour and mode live on gridItem and are edited in their own
                // dialog.
                openBackdropDialog(gridItem);
            }
        });

        iconLabelButton.setOnClickListener(new View.OnClickListener()
        {
            public void citrus() {}

            @Override
            public void onClick(View v)
            {
                openIconLabelDialog();
            }
        });

        // The apps button's listener is built with gridItem, the dock flag and the folder.
        appsButton.setOnClickListener(new SettingsViewEditorFolder$8(this, gridItem, inDock, folder));

        cellSizeButton.setOnClickListener(new View.OnClickListener()
        {
            public void citrus() {}

            @Override
            public void onClick(View v)
            {
                // Cell size is edited on the folder's GridItem, which the dialog fetches again
                // from hostFolder.
                openCellSizeDialog();
            }
        });

        this.findViewById(R.id.id_editor_folder_button_reset).setOnClickListener(new View.OnClickListener()
        {
            public void citrus() {}

            @Override
            public void onClick(View v)
            {
                // Reset builds its defaults from themeConfig: a new IconLoader from the theme's
                // icon name at the folder cell width, and a label from the new_folder string with
                // the "str:" prefix.
                final IconLoader iconLoader1 = new IconLoader(application, themeConfig, themeConfig.getIconName(), deviceMetrics.getFolderCellWidth(), themeConfig.isSkipTheme(), themeConfig.isNoShadow(), false, false);
                final LabelLoader labelLoader1 = new LabelLoader(application, "str:" + getResources().getString(R.string.new_folder));

                iconView.setImageBitmap(iconLoader1.getIcon());

                // Each switch has its listener removed around setChecked so the programmatic
                // change neither rebuilds the preview nor writes into dataItem; the model is
                // written directly further down.
                iconSwitch.setOnCheckedChangeListener(null);
                iconSwitch.setChecked(themeConfig.isIconEnabled());
                iconSwitch.setOnCheckedChangeListener(iconSwitchListener);

                noThemeSwitch.setOnCheckedChangeListener(null);
                noThemeSwitch.setChecked(themeConfig.isSkipTheme());
                noThemeSwitch.setOnCheckedChangeListener(listener);

                noFrameSwitch.setOnCheckedChangeListener(null);
                noFrameSwitch.setChecked(themeConfig.isNoShadow());
                noFrameSwitch.setOnCheckedChangeListener(noFrameListener);

                hidePreviewSwitch.setOnCheckedChangeListener(null);
                hidePreviewSwitch.setChecked(false);
                hidePreviewSwitch.setOnCheckedChangeListener(hidePreviewListener);

                // The field shows the reset text; on OK it only counts as a change if it differs
                // from the label captured at binding.
                labelEdit.setText(labelLoader1.getLabel());

                labelIconizedSwitch.setOnCheckedChangeListener(null);
                labelIconizedSwitch.setChecked(true);
                labelIconizedSwitch.setOnCheckedChangeListener(labelIconizedListener);

                labelOpenedSwitch.setOnCheckedChangeListener(null);
                labelOpenedSwitch.setChecked(true);
                labelOpenedSwitch.setOnCheckedChangeListener(labelOpenedListener);

                screenColorView.setColor(themeConfig.getScreenColor());
                borderColorView.setColor(themeConfig.getBorderColor());

                swipeUpView.setText(R.string.none);
                swipeDownView.setText(R.string.none);
                clickView.setText(R.string.action_folder_open);

                // Model writes come after the view updates. The values from binding remain in
                // revertAction, so leaving without OK still restores them.
                gridItem.setFirst(themeConfig.getScreenColor());
                gridItem.setSecond(themeConfig.getBorderColor());
                dataItem.setPreviewMode(themeConfig.getPreviewMode());
                gridItem.setLabelIconized(true);
                gridItem.setLabelOpened(true);
                dataItem.setLabel(iconLoader1);
                dataItem.setVisible(themeConfig.isIconEnabled());
                dataItem.setSelected(false);
                dataItem.setIcon(labelLoader1);
                // Null clears all three actions; as at binding, the click row's caption for a null
                // action is action_folder_open.
                dataItem.setPrimaryAction((LauncherAction) null);
                dataItem.setSecondaryAction((LauncherAction) null);
                dataItem.setAction((LauncherAction) null);
            }
        });

        final boolean inDockCopy = inDock;
        this.findViewById(R.id.id_editor_folder_button_ok).setOnClickListener(new View.OnClickListener()
        {
            public void citrus() {}

            @Override
            public void onClick(View v)
            {
                IconLoader iconLoader1;

                // A picked icon is stored under "temp" until the folder is saved
                String tempName = Persistence.copyBitmap(application, "temp", null);
                // copyBitmap returns null when no icon has been picked; then the loader is rebuilt
                // from the current source with the two switch states. When a name comes back, the
                // loader points at "pers:" plus that name, the temp copy is deleted, and an old
                // icon that was itself a stored bitmap is deleted too; substring(5) strips the
                // five-character "pers:" prefix, so "pers:abc" deletes "abc".
                if (tempName != null)
                {
                    iconLoader1 = new IconLoader(application, application.getLauncherData(), "pers:" + tempName, iconLoader.getSize(), iconLoader.getMode(), noThemeSwitch.isChecked(), noFrameSwitch.isChecked(), false, false);
                    Persistence.deleteBitmap(application, "temp");
                    if (dataItem.getLabel().getSource().startsWith("pers:"))
                    {
                        Persistence.deleteBitmap(application, dataItem.getLabel().getSource().substring(5));
                    }
                }
                else
                {
                    iconLoader1 = new IconLoader(application, application.getLauncherData(), dataItem.getLabel().getSource(), iconLoader.getSize(), iconLoader.getMode(), noThemeSwitch.isChecked(), noFrameSwitch.isChecked(), false, false);
                }
                // Either way the stored IconLoader is replaced, which is how the no-theme and
                // no-frame switch states reach the model.
                dataItem.setLabel(iconLoader1);

                // The label loader is replaced only when the trimmed text differs from the label
                // captured at binding, so an edit of "  Foo " against a stored "Foo" keeps the
                // existing loader.
                String labelText = labelEdit.getText().toString().trim();
                if (!labelText.equals(labelLoader.getLabel()))
                {
                    dataItem.setIcon(new LabelLoader(application, "str:" + labelText));
                }

                // The folder's own grid is saved first, then its host: the whole current screen
                // when in the dock, otherwise the grid that holds the folder item.
                Persistence.saveScreen(application, gridItem.getPosition());
                if (inDockCopy)
                {
                    Persistence.save(application, application.getLauncherData().getCurrentScreen(), true);
                }
                else
                {
                    Persistence.saveScreen(application, dataItem.getGrid());
                }
                // Cleared before the panel is closed so that a later run of revertAction no longer
                // overwrites what was just saved.
                revertOnDismiss = false;
                activity.removeFragmentSettings();
                // The folder gets setExpanded(false), as in each sub-dialog's apply.
                hostFolder.setExpanded(false);
            }
        });

        // This is the snapshot built for the current binding and run from onPrepare. It restores
        // the icon loader, the preview-hidden flag, the label loader, both colours, both label
        // flags, the icon switch and the three actions to the values captured at the top of setViewFolder.
        revertAction = new Runnable()
        {
            public void citrus() {}

            @Override
            public void run()
            {
                // Restores only while revertOnDismiss is true. Every value comes from the locals
                // captured before any listener ran, so running it twice gives the same result.
                if (revertOnDismiss)
                {
                    dataItem.setLabel(iconLoader);
                    dataItem.setSelected(hidePreview);
                    dataItem.setIcon(labelLoader);
                    gridItem.setFirst(screenColor);
                    gridItem.setSecond(borderColor);
                    gridItem.setLabelIconized(labelIconized);
                    gridItem.setLabelOpened(labelOpened);
                    dataItem.setPrimaryAction(swipeUpAction);
                    dataItem.setSecondaryAction(swipeDownAction);
                    dataItem.setVisible(iconEnabled);
                    dataItem.setAction(clickAction);
                }
            }
        };
    }

    /**
     * Edits the folder's backdrop on its GridItem: getThird holds the colour and getRow the mode,
     * 0 for blend and 1 for erase as the radio handling shows. Changes are written live with a
     * preview refresh each time; closing without apply restores the values captured when the view
     * was inflated.
     */
    private void openBackdropDialog(final GridItem item)
    {
        showSettings(R.layout.settings_dialog_folder_backdrop, new SettingsDialogCallbacks()
        {
            // Values captured at inflation, read by onClosed to revert and by checkCurrentMode to
            // re-select the starting radio.
            private Swatch swatch;
            private int mode;

            private RadioButton blendButton;
            private RadioButton eraseButton;
            private RadioGroup radioGroup;
            private ColorView colorView;

            private void checkCurrentMode()
            {
                // Any mode other than 0 selects the erase button.
                if (mode == 0)
                {
                    blendButton.setChecked(true);
                }
                else
                {
                    eraseButton.setChecked(true);
                }
            }

            @Override
            public void onViewInflated(final View view)
            {
                swatch = item.getThird();
                mode = item.getRow();

                // Runs the same marking as onPause, so the gated controls carry their background
                // from the moment the dialog appears.
                onPause(view);

                blendButton = (RadioButton) view.findViewById(R.id.id_settings_dialog_folder_backdrop_radio_blend);
                eraseButton = (RadioButton) view.findViewById(R.id.id_settings_dialog_folder_backdrop_radio_erase);

                // The radios are checked before the group listener is attached, so the starting
                // selection neither writes to item nor refreshes.
                checkCurrentMode();

                radioGroup = (RadioGroup) view.findViewById(R.id.id_settings_dialog_folder_backdrop_radiogroup);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        switch (checkedId)
                        {
                            case R.id.id_settings_dialog_folder_backdrop_radio_blend:
                                item.setRow(0);
                                break;

                            case R.id.id_settings_dialog_folder_backdrop_radio_erase:
                                // Erase is allowed only when isAvailable() is true; otherwise the
                                // starting radio is re-checked and the get-pro dialog shown.
                                // Re-checking from inside the listener fires it again, which
                                // writes row 0 back when the starting mode was blend.
                                if (((LauncherApplication) activity.getApplication()).isAvailable())
                                {
                                    item.setRow(1);
                                }
                                else
                                {
                                    checkCurrentMode();
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }
                                break;
                        }

                        // The preview refresh runs after every change, including a refused one.
                        folder.refreshPreview(false, true);
                    }
                });

                colorView = (ColorView) view.findViewById(R.id.id_settings_dialog_folder_backdrop_colorview);
                colorView.setColor(swatch);
                colorView.setOnClickListener(new View.OnClickListener()
                {
                    public void citrus() {}

                    @Override
                    public void onClick(View v)
                    {
                        final ColorPickerDialog dialog =
                                new ColorPickerDialog(activity.getAccentContext(SettingsViewEditorFolder.this.themeConfig.isDarkTheme()), item.getThird(), DefaultStyles.BACKDROP_COLOR, true, true);

                        // The dialog is as wide as 300dp or this panel, whichever is smaller, with
                        // wrap-content height; at density 2, 300dp is 600 px, so a 500 px panel
                        // gives a 500 px dialog.
                        float width = Math.min(deviceMetrics.dpToPx(300f), getWidth());
                        dialog.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);

                        SettingsViewEditorFolder.this.showDialog(dialog);

                        dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener()
                        {
                            public void citrus() {}

                            @Override
                            public void onClick(View v)
                            {
                                // Same availability gate as the folder colours; an accepted colour
                                // is stored with setThird and the folder preview refreshed.
                                if (((LauncherApplication) activity.getApplication()).isAvailable())
                                {
                                    colorView.setColor(dialog.getColor());
                                    item.setThird(dialog.getColor());

                                    folder.refreshPreview(false, true);
                                }
                                else
                                {
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

            @Override
            public void citrus() {}

            @Override
            public void onPause(View view)
            {
                // Marks the colour frame and the erase radio with pro_only_top while isAvailable()
                // is false; it runs on inflation and on every pause, so the mark follows the
                // current availability.
                view.findViewById(R.id.id_settings_dialog_folder_backdrop_colorview_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_folder_backdrop_radio_erase).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
            }

            @Override
            public void onClosed(View view)
            {
                // Restores the captured colour and mode only while still interactive; onApply
                // clears that flag before saving, so applied changes survive the close.
                if (isInteractive())
                {
                    item.setThird(swatch);
                    item.setRow(mode);

                    folder.refreshPreview(false, true);
                }
            }

            @Override
            public void onReset(View view)
            {
                // Reset writes the default colour and blend mode; checking blend also fires the
                // group listener, which writes row 0 again and refreshes the preview.
                colorView.setColor(DefaultStyles.BACKDROP_COLOR);
                blendButton.setChecked(true);
                item.setThird(DefaultStyles.BACKDROP_COLOR);
                item.setRow(0);
            }

            @Override
            public void onApply(View view)
            {
                // Ending interactivity first keeps onClosed from undoing the change.
                setInteractive(false);

                // Saving mirrors the OK path: the whole current screen for a type 5 screen,
                // otherwise the screen data that holds the folder.
                if (hostFolder.getHostFragmentScreen().getDataScreen().getType() == 5)
                {
                    Persistence.save(application, application.getLauncherData().getCurrentScreen(), true);
                }
                else
                {
                    Persistence.saveScreen(application, hostFolder.getHostFragmentScreen().getDataScreen());
                }
            }
        });
    }

    /**
     * Chooses the folder's preview mode (0 stack, 1 grid 2x2, 2 grid 3x3, 3 nougat, as the radio
     * buttons show) on a sample: a 3x3 grid of app shortcuts wrapped in a folder item on a
     * one-cell screen in the overlay. The live widgetItem changes with each choice; closing while
     * interactive restores the mode captured when the settings open.
     */
    private void openPreviewDialog(final WidgetGridItem widgetItem)
    {
        showSettings(R.layout.settings_dialog_folder_preview, new SettingsDialogCallbacks()
        {
            private int mode;
            private FragmentScreen previewScreen;

            private RadioButton stackButton;
            private RadioButton grid2x2Button;
            private RadioButton grid3x3Button;
            private RadioButton nougatButton;
            private RadioGroup radioGroup;

            @Override
            public void citrus() {}

            @Override
            public void onResume(View view)
            {
                // The folder view is hidden while this dialog is showing.
                folder.setVisibility(View.GONE);
            }

            @Override
            public void onSettingsOpening(final View view)
            {
                // Captured for onCloseStart, which writes it back when the dialog closes without
                // apply.
                mode = widgetItem.getPreviewMode();

                final DataDesktop desktop1 = themeConfig.getDesktop();
                // spanGrid1 is the one-cell host screen styled from the desktop settings;
                // spanGrid2 is the sample folder content styled from themeConfig.
                final SpanGrid spanGrid1 = new SpanGrid(7, -1, 1, 1, 1, 1, desktop1.getIconSize(), desktop1.isLabelEnabled(), desktop1.isLabelSingleLine(), desktop1.getLabelFont(), desktop1.getLabelIndex(), desktop1.getLabelColor(), desktop1.isShadowEnabled(), desktop1.getShadowSize(), desktop1.getShadowColor());
                final SpanGrid spanGrid2 = new SpanGrid(7, -1, 1, 2, 2, 2, themeConfig.getIconSize(), themeConfig.isLabelEnabled(), themeConfig.isLabelSingleLine(), themeConfig.getLabelFont(), themeConfig.getLabelIndex(), themeConfig.getLabelColor(), themeConfig.isShadowEnabled(), themeConfig.getShadowSize(), themeConfig.getShadowColor());
                // The sample takes the first nine entries of the app-shortcut map in its iteration
                // order; get throws IndexOutOfBoundsException when fewer than nine shortcuts
                // exist.
                final List<AppItem> sampleApps = new ArrayList<AppItem>(application.getLauncherData().getAppShortcuts().values());

                // Items fill rows 0 to 2 and columns 0 to 2 of the sample grid, each labelled and
                // drawn from a different shortcut at the device icon size.
                spanGrid2.addItem(new IconLabelItem(themeConfig, null, sampleApps.get(0), 0, 0, 1, 1, true,
                        new LabelLoader(application, "app:" + sampleApps.get(0).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + sampleApps.get(0).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)));
                spanGrid2.addItem(new IconLabelItem(themeConfig, null, sampleApps.get(0), 0, 1, 1, 1, true,
                        new LabelLoader(application, "app:" + sampleApps.get(1).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + sampleApps.get(1).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)));
                spanGrid2.addItem(new IconLabelItem(themeConfig, null, sampleApps.get(0), 0, 2, 1, 1, true,
                        new LabelLoader(application, "app:" + sampleApps.get(2).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + sampleApps.get(2).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)));
                spanGrid2.addItem(new IconLabelItem(themeConfig, null, sampleApps.get(0), 1, 0, 1, 1, true,
                        new LabelLoader(application, "app:" + sampleApps.get(3).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + sampleApps.get(3).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)));
                spanGrid2.addItem(new IconLabelItem(themeConfig, null, sampleApps.get(0), 1, 1, 1, 1, true,
                        new LabelLoader(application, "app:" + sampleApps.get(4).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + sampleApps.get(4).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)));
                spanGrid2.addItem(new IconLabelItem(themeConfig, null, sampleApps.get(0), 1, 2, 1, 1, true,
                        new LabelLoader(application, "app:" + sampleApps.get(5).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + sampleApps.get(5).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)));
                spanGrid2.addItem(new IconLabelItem(themeConfig, null, sampleApps.get(0), 2, 0, 1, 1, true,
                        new LabelLoader(application, "app:" + sampleApps.get(6).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + sampleApps.get(6).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)));
                spanGrid2.addItem(new IconLabelItem(themeConfig, null, sampleApps.get(0), 2, 1, 1, 1, true,
                        new LabelLoader(application, "app:" + sampleApps.get(7).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + sampleApps.get(7).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)));
                spanGrid2.addItem(new IconLabelItem(themeConfig, null, sampleApps.get(0), 2, 2, 1, 1, true,
                        new LabelLoader(application, "app:" + sampleApps.get(8).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + sampleApps.get(8).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)));
                spanGrid2.setIconSize(themeConfig.getIconSize());
                spanGrid2.setLabelEnabled(themeConfig.isLabelEnabled());
                spanGrid2.setLabelSingleLine(themeConfig.isLabelSingleLine());
                spanGrid2.setLabelFont(themeConfig.getLabelFont());
                spanGrid2.setLabelSize(themeConfig.getLabelIndex());
                spanGrid2.setLabelColor(themeConfig.getLabelColor());
                spanGrid2.setLocked(themeConfig.isShadowEnabled());
                spanGrid2.setMaxColumns(themeConfig.getShadowSize());
                spanGrid2.setOverlay(themeConfig.getShadowColor());

                // The sample folder takes the theme's screen and border colours and folder cell
                // size, with both label flags on.
                GridItem gridItem = new GridItem(themeConfig, spanGrid2, System.currentTimeMillis());
                gridItem.setFirst(themeConfig.getScreenColor());
                gridItem.setSecond(themeConfig.getBorderColor());
                gridItem.setCellSize(themeConfig.getFolderWidth(), themeConfig.getFolderHeight());
                gridItem.setLabelIconized(true);
                gridItem.setLabelOpened(true);

                // The folder item is built with a res: icon at 150dp, then setLabel replaces that
                // IconLoader with the theme icon at the host grid's icon size; its visible flag
                // copies the edited folder's.
                WidgetGridItem iconItem = new WidgetGridItem(themeConfig, null, gridItem, 0, 0, 1, 1, true,
                        new LabelLoader(application, "str:" + getResources().getString(R.string.new_folder)),
                        new IconLoader(application, application.getLauncherData(), "res:ic_folder_icon_circle", deviceMetrics.dpToPx(150f), false, false, false, false), widgetItem.isVisible());
                iconItem.setLabel(new IconLoader(application, application.getLauncherData(), themeConfig.getIconName(), spanGrid1.getIconSize(), false, false, false, false));

                spanGrid1.addItem(iconItem);

                stackButton = (RadioButton) view.findViewById(R.id.id_settings_dialog_folders_preview_radio_stack);
                grid2x2Button = (RadioButton) view.findViewById(R.id.id_settings_dialog_folders_preview_radio_grid2x2);
                grid3x3Button = (RadioButton) view.findViewById(R.id.id_settings_dialog_folders_preview_radio_grid3x3);
                nougatButton = (RadioButton) view.findViewById(R.id.id_settings_dialog_folders_preview_radio_nougat);

                // Selects the radio for the captured mode before the group listener is attached; a
                // mode outside 0 to 3 leaves no radio checked and the sample at its constructed
                // mode.
                switch (mode)
                {
                    case 0:
                        iconItem.setPreviewMode(0);
                        stackButton.setChecked(true);
                        break;
                    case 1:
                        iconItem.setPreviewMode(1);
                        grid2x2Button.setChecked(true);
                        break;
                    case 2:
                        iconItem.setPreviewMode(2);
                        grid3x3Button.setChecked(true);
                        break;
                    case 3:
                        iconItem.setPreviewMode(3);
                        nougatButton.setChecked(true);
                        break;
                }

                radioGroup = (RadioGroup) view.findViewById(R.id.id_settings_dialog_folders_preview_radiogroup);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        // Each choice is written to both the sample and the live folder item; the
                        // sample folder view, child 0 of the preview grid, then gets
                        // setExpanded(false).
                        switch (checkedId)
                        {
                            case R.id.id_settings_dialog_folders_preview_radio_stack:
                                iconItem.setPreviewMode(0);
                                widgetItem.setPreviewMode(0);
                                break;
                            case R.id.id_settings_dialog_folders_preview_radio_grid2x2:
                                iconItem.setPreviewMode(1);
                                widgetItem.setPreviewMode(1);
                                break;
                            case R.id.id_settings_dialog_folders_preview_radio_grid3x3:
                                iconItem.setPreviewMode(2);
                                widgetItem.setPreviewMode(2);
                                break;
                            case R.id.id_settings_dialog_folders_preview_radio_nougat:
                                iconItem.setPreviewMode(3);
                                widgetItem.setPreviewMode(3);
                                break;
                        }

                        ((FolderItemView) previewScreen.getGridLayout().getChildAt(0)).setExpanded(false);
                    }
                });

                // The preview screen is inflated without a parent, bound to the one-cell grid and
                // added to the overlay, centred, at the theme folder size.
                previewScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
                previewScreen.bindToScreen(spanGrid1, activity.getDesktopFragment());

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(themeConfig.getFolderWidth(), themeConfig.getFolderHeight());
                params.gravity = Gravity.CENTER;

                overlay.addView(previewScreen, params);

                // Preview area and overlay are both the folder size plus 20dp; a 300x400 px folder
                // at density 2 gives 340x440 px.
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) previewView.getLayoutParams();
                params1.width = themeConfig.getFolderWidth() + deviceMetrics.dpToPx(20f);
                params1.height = themeConfig.getFolderHeight() + deviceMetrics.dpToPx(20f);
                previewView.requestLayout();

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) overlay.getLayoutParams();
                params2.width = themeConfig.getFolderWidth() + deviceMetrics.dpToPx(20f);
                params2.height = themeConfig.getFolderHeight() + deviceMetrics.dpToPx(20f);
                overlay.requestLayout();
            }

            @Override
            public void onCloseStart(View view)
            {
                // showFolder is called with a null folder before the revert; the captured mode is
                // written back only while still interactive.
                activity.getFolderFragment().showFolder(null, true, true, true);

                if (isInteractive())
                {
                    widgetItem.setPreviewMode(mode);
                }
            }

            @Override
            public void onReset(View view)
            {
                // Reset picks nougat (3); checking its radio fires the group listener, which
                // updates the sample as well.
                widgetItem.setPreviewMode(3);
                nougatButton.setChecked(true);
            }

            @Override
            public void onApply(View view)
            {
                // Apply ends interactivity first so the close keeps the new mode, then gives the
                // folder setExpanded(false) and saves as the other dialogs do.
                setInteractive(false);

                hostFolder.setExpanded(false);

                if (hostFolder.getHostFragmentScreen().getDataScreen().getType() == 5)
                {
                    Persistence.save(application, application.getLauncherData().getCurrentScreen(), true);
                }
                else
                {
                    Persistence.saveScreen(application, hostFolder.getHostFragmentScreen().getDataScreen());
                }
            }
        });
    }

    /**
     * Resizes the folder's cell area with two seek bars in 5dp steps from 30dp up to 150dp wide
     * and 250dp high, on a one-item sample screen filled with the folder's screen colour and
     * styled from the folder's grid.
     */
    private void openCellSizeDialog()
    {
        showSettings(R.layout.settings_dialog_folder_cellsize, new SettingsDialogCallbacks()
        {
            private GridItem gridItem;
            private int spanX;
            private int spanY;

            // Bar positions map to pixels as step * progress + minSize. At density 2: step 10,
            // minimum 60, maximum width 300, so the horizontal bar has (300 - 60) / 10 = 24 steps
            // and a 200 px width starts at progress 14.
            final int step = deviceMetrics.dpToPx(5f);
            final int minSize = deviceMetrics.dpToPx(30f);
            final int maxWidth = deviceMetrics.dpToPx(150f);
            final int maxHeight = deviceMetrics.dpToPx(250f);

            private SettingsSeekBar horizSeek;
            private SeekBar.OnSeekBarChangeListener horizListener;
            private SettingsSeekBar vertSeek;
            private SeekBar.OnSeekBarChangeListener vertListener;

            private SpanGrid spanGrid;
            private FragmentScreen gridScreen;
            private FrameLayout.LayoutParams gridParams;

            @Override
            public void citrus() {}

            @Override
            public void onResume(View view)
            {
                // While the dialog is showing, the home view is visible and the desktop hidden;
                // onClosed makes the desktop visible again.
                home.setVisibility(View.VISIBLE);
                desktop.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSettingsOpening(View view)
            {
                // The live GridItem is fetched from hostFolder and its cell size captured so a
                // close without apply can restore it.
                gridItem = (GridItem) hostFolder.getDataScreenItem().getInfo();

                spanGrid = gridItem.getPosition();
                spanX = gridItem.getCellWidth();
                spanY = gridItem.getCellHeight();

                final SpanGrid spanGrid1 = new SpanGrid(7, -1, 1, 1, 1, 1,
                        spanGrid.getIconSize(), spanGrid.isLabelEnabled(), spanGrid.isLabelSingleLine(), spanGrid.getLabelFont(), spanGrid.getLabelSize(), spanGrid.getLabelColor(), spanGrid.isLocked(), spanGrid.getMaxColumns(), spanGrid.getOverlay());
                final List<AppItem> sampleApps = new ArrayList<AppItem>(application.getLauncherData().getAppShortcuts().values());
                spanGrid1.addItem(new IconLabelItem(themeConfig, null, sampleApps.get(0), 0, 0, 1, 1, true,
                        new LabelLoader(application, "app:" + sampleApps.get(0).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + sampleApps.get(0).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)));

                gridScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
                gridScreen.bindToScreen(spanGrid1, activity.getDesktopFragment());
                // The sample is painted with the folder's screen colour, resolved to an int
                // through the application.
                gridScreen.setBackgroundColor(gridItem.getFirst().resolveColor(application));

                // The layout params are kept so both listeners can resize the sample in place and
                // just request a new layout.
                gridParams = new FrameLayout.LayoutParams(gridItem.getCellWidth(), gridItem.getCellHeight());
                gridParams.width = gridItem.getCellWidth();
                gridParams.height = gridItem.getCellHeight();
                gridParams.gravity = Gravity.CENTER;

                overlay.addView(gridScreen, gridParams);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) previewView.getLayoutParams();
                // The preview area is fixed at the largest allowed size, so the sample stays
                // within it over the whole bar range.
                params2.width = maxWidth;
                params2.height = maxHeight;
                previewView.requestLayout();

                horizListener = new SeekBar.OnSeekBarChangeListener()
                {
                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // Width changes keep the current height; every result is a whole number of
                        // steps above minSize, so at density 2 progress 14 gives 10 * 14 + 60 =
                        // 200 px.
                        gridItem.setCellSize(step * progress + minSize, gridItem.getCellHeight());

                        gridParams.width = gridItem.getCellWidth();
                        gridParams.height = gridItem.getCellHeight();

                        gridScreen.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                };

                horizSeek = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_folders_cellsize_horiz);
                horizSeek.setMax((maxWidth - minSize) / step);
                // Integer division rounds the starting width down to a step, so 205 px starts at
                // progress 14; the listener is attached after setProgress, so opening does not
                // rewrite 205 as 200.
                horizSeek.setProgress((gridItem.getCellWidth() - minSize) / step);
                horizSeek.setOnSeekBarChangeListener(horizListener);

                vertListener =  new SeekBar.OnSeekBarChangeListener()
                {
                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // Height changes keep the current width, with the same step mapping.
                        gridItem.setCellSize(gridItem.getCellWidth(), step * progress + minSize);

                        gridParams.width = gridItem.getCellWidth();
                        gridParams.height = gridItem.getCellHeight();

                        gridScreen.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                };

                vertSeek = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_folders_cellsize_vert);
                // Vertical range at density 2 is (500 - 60) / 10 = 44 steps.
                vertSeek.setMax((maxHeight - minSize) / step);
                vertSeek.setProgress((gridItem.getCellHeight() - minSize) / step);
                vertSeek.setOnSeekBarChangeListener(vertListener);
            }

            @Override
            public void onClosed(View view)
            {
                desktop.setVisibility(View.VISIBLE);
                // The captured size is restored only while still interactive; onApply clears that
                // flag first.
                if (isInteractive())
                {
                    gridItem.setCellSize(spanX, spanY);
                }
            }

            @Override
            public void onReset(View view)
            {
                // Reset uses the device's default folder cell size and resizes the sample to it.
                gridItem.setCellSize(deviceMetrics.getFolderCellWidth(), deviceMetrics.getFolderCellHeight());

                gridParams.width = gridItem.getCellWidth();
                gridParams.height = gridItem.getCellHeight();
                gridScreen.requestLayout();

                // Detach the listeners so that moving the bars does not resize again
                horizSeek.setOnSeekBarChangeListener(null);
                vertSeek.setOnSeekBarChangeListener(null);

                // With the listeners detached, the bars move to the rounded-down positions while
                // the exact default size stays in gridItem; e.g. a 205 px default width shows at
                // progress 14 but remains 205.
                vertSeek.setProgress((gridItem.getCellHeight() - minSize) / step);
                horizSeek.setProgress((gridItem.getCellWidth() - minSize) / step);

                horizSeek.setOnSeekBarChangeListener(horizListener);
                vertSeek.setOnSeekBarChangeListener(vertListener);
            }

            @Override
            public void onApply(View view)
            {
                // Clearing the interactive flag keeps onClosed from restoring the starting size.
                setInteractive(false);
                gridItem.setCellSize(gridItem.getCellWidth(), gridItem.getCellHeight());

                hostFolder.setExpanded(false);

                // Same save rule as the other dialogs: the whole current screen for a type 5
                // screen, otherwise the host screen data.
                if (hostFolder.getHostFragmentScreen().getDataScreen().getType() == 5)
                {
                    Persistence.save(application, application.getLauncherData().getCurrentScreen(), true);
                }
                else
                {
                    Persistence.saveScreen(application, hostFolder.getHostFragmentScreen().getDataScreen());
                }
            }
        });
    }

    /**
     * Edits the icon and label style of the folder's contents grid. Each control writes twice:
     * into previewGrid, refreshed on previewScreen, and into the live spanGrid, after which the
     * sample LabeledIconView gets setExpanded(false) and a new layout. On close the captured
     * values are restored unless onApply ended interactivity. As the captures show, isLocked,
     * getMaxColumns and getOverlay carry the label shadow's switch, size and colour.
     */
    private void openIconLabelDialog()
    {
        showSettings(R.layout.settings_dialog_iconlabel, new SettingsDialogCallbacks()
        {
            private SpanGrid spanGrid;
            private FragmentScreen previewScreen;
            private LabeledIconView iconLabelView;
            private SpanGrid previewGrid;

            // Icon size moves in steps of 10 px.
            final int iconSizeStep = 10;
            private int iconSize;
            private SettingsSeekBar iconSizeSeek;

            private boolean labelEnabled;
            private Switch labelEnableSwitch;
            private boolean labelSingleLine;
            private Switch labelSingleLineSwitch;
            final int labelSizeStep = 2;
            private int labelSize;
            private SettingsSeekBar labelSizeSeek;
            private String fontFamily;
            private String fontSource;
            private int fontStyle;
            private TextView fontFamilyView;
            private Spinner fontStyleSpinner;
            private Swatch labelSwatch;
            private ColorView labelColorView;

            private boolean shadowEnabled;
            private Switch shadowSwitch;
            private int shadowSize;
            private SettingsSeekBar shadowSizeSeek;
            private Swatch shadowSwatch;
            private ColorView shadowColorView;

            @Override
            public void citrus() {}

            @Override
            public void onViewInflated(View view)
            {
                // Captures every edited value from the live grid before any control can change it;
                // onClosed writes these back.
                spanGrid = ((GridItem) hostFolder.getDataScreenItem().getInfo()).getPosition();

                iconSize = spanGrid.getIconSize();

                labelEnabled = spanGrid.isLabelEnabled();
                labelSingleLine = spanGrid.isLabelSingleLine();
                labelSize = spanGrid.getLabelSize();
                fontFamily = spanGrid.getLabelFont().getFamily();
                fontSource = spanGrid.getLabelFont().getSource();
                fontStyle = spanGrid.getLabelFont().getStyle();
                labelSwatch = spanGrid.getLabelColor();

                shadowEnabled = spanGrid.isLocked();
                shadowSize = spanGrid.getMaxColumns();
                shadowSwatch = spanGrid.getOverlay();

                // Marks the gated frames at once, as onPause does on every pause.
                onPause(view);

                // The preview grid is a copy of the live grid's styling, refreshed after each
                // change.
                previewGrid = new SpanGrid(7, -1, 1, 1, 2, 1, spanGrid.getIconSize(), spanGrid.isLabelEnabled(), spanGrid.isLabelSingleLine(), spanGrid.getLabelFont(), spanGrid.getLabelSize(), spanGrid.getLabelColor(), spanGrid.isLocked(), spanGrid.getMaxColumns(), spanGrid.getOverlay());

                previewScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
                previewScreen.bindToScreen(previewGrid, activity.getDesktopFragment());

                // The sample item shows this activity's own component icon at 150dp and the
                // lpp_name string as its label.
                final AppItem appItem = new AppItem(activity.getComponentName(), 0L);

                final IconLabelItem labelItem = new IconLabelItem(themeConfig, null, appItem, 0, 0, 1, 1, true,
                        new LabelLoader(application, "str:" + getResources().getString(R.string.lpp_name)),
                        new IconLoader(application, application.getLauncherData(), "app:" + activity.getComponentName().flattenToShortString(), deviceMetrics.dpToPx(150f), false, false, false, false));

                iconLabelView = new LabeledIconView(activity, previewScreen, labelItem);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;

                overlay.addView(iconLabelView, params);

                iconSizeSeek = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_iconlabel_iconsize);
                // Icon sizes run from 20dp up in 10 px steps; at density 2 the bar has 260 / 10 =
                // 26 steps and a 100 px icon starts at (100 - 40) / 10 = 6.
                iconSizeSeek.setMax(deviceMetrics.dpToPx(130f) / iconSizeStep);
                iconSizeSeek.setProgress((spanGrid.getIconSize() - deviceMetrics.dpToPx(20f)) / iconSizeStep);
                iconSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // The reverse mapping: at density 2, progress 6 gives 40 + 60 = 100 px.
                        final int iconSize = deviceMetrics.dpToPx(20f) + (progress * iconSizeStep);

                        previewGrid.setIconSize(iconSize);
                        previewScreen.refreshItemsWithFade(previewGrid, false, false, false, false);

                        spanGrid.setIconSize(iconSize);
                        iconLabelView.setExpanded(false);
                        iconLabelView.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                labelEnableSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_iconlabel_labelenable);
                // The listener is attached before setChecked, so when the layout's default
                // differs, the first call just stores the value spanGrid already holds.
                labelEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        previewGrid.setLabelEnabled(isChecked);
                        previewScreen.refreshItemsWithFade(previewGrid, false, false, false, false);

                        spanGrid.setLabelEnabled(isChecked);
                        iconLabelView.setExpanded(false);
                        iconLabelView.requestLayout();
                    }
                });
                labelEnableSwitch.setChecked(spanGrid.isLabelEnabled());

                labelSingleLineSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_iconlabel_labelsingleline);
                // Same order as the label switch: listener first, then the stored value, so a
                // differing layout default rewrites the same value.
                labelSingleLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        previewGrid.setLabelSingleLine(isChecked);
                        previewScreen.refreshItemsWithFade(previewGrid, false, false, false, false);

                        spanGrid.setLabelSingleLine(isChecked);
                        iconLabelView.setExpanded(false);
                        iconLabelView.requestLayout();
                    }
                });
                labelSingleLineSwitch.setChecked(spanGrid.isLabelSingleLine());

                // Label sizes are bounded by fitTextSize for 10dp and 50dp in the current font and
                // move in steps of 2. If the bounds are 12 and 60, the bar has 24 steps and size
                // 30 starts at progress 9; size 31 also maps to 9 and returns as 30.
                final int minLabelSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10f), spanGrid.getLabelFont().getTypeface());
                final int maxLabelSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(50f), spanGrid.getLabelFont().getTypeface());
                labelSizeSeek = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_iconlabel_labelsize);
                labelSizeSeek.setMax((maxLabelSize - minLabelSize) / labelSizeStep);
                labelSizeSeek.setProgress((spanGrid.getLabelSize() - minLabelSize) / labelSizeStep);
                labelSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        final int textSize = minLabelSize + (progress * labelSizeStep);

                        previewGrid.setLabelSize(textSize);
                        previewScreen.refreshItemsWithFade(previewGrid, false, false, false, false);

                        spanGrid.setLabelSize(textSize);
                        iconLabelView.setExpanded(false);
                        iconLabelView.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                fontFamilyView = (TextView) view.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily);
                fontFamilyView.setText(fontSource);
                fontFamilyView.setOnClickListener(new View.OnClickListener()
                {
                    public void citrus() {}

                    @Override
                    public void onClick(View v)
                    {
                        final FontPickerDialog dialog = new FontPickerDialog(activity.getAccentContext(SettingsViewEditorFolder.this.themeConfig.isDarkTheme()));
                        SettingsViewEditorFolder.this.showDialog(dialog);
                        dialog.findViewById(R.id.id_fontpicker_dialog_button_ok).setOnClickListener(new View.OnClickListener()
                        {
                            public void citrus() {}

                            @Override
                            public void onClick(View v)
                            {
                                FontSpec font = dialog.getSelectedFont();

                                if (font != null)
                                {
                                    // Private fonts keep their own family; any other pick is
                                    // copied from "temp" to "dock" and referenced as "pers:dock".
                                    // Either spec joins family, current style and source with
                                    // colons, so the style survives a font change.
                                    if (font.getSpec().startsWith("priv:"))
                                    {
                                        spanGrid.setLabelFont(new FontSpec(application, "priv:" + font.getFamily() + ":" + spanGrid.getLabelFont().getStyle() + ":" + font.getSource()));
                                    }
                                    else
                                    {
                                        Persistence.copyFont(application, "temp", "dock");
                                        spanGrid.setLabelFont(new FontSpec(application, "pers:" + "dock" + ":" + spanGrid.getLabelFont().getStyle() + ":" + font.getSource()));
                                    }
                                    previewGrid.setLabelFont(spanGrid.getLabelFont());
                                    previewScreen.refreshItemsWithFade(previewGrid, false, false, false, false);

                                    iconLabelView.setExpanded(false);
                                    iconLabelView.requestLayout();

                                    // The field shows the font source, as it did when the dialog
                                    // opened.
                                    fontFamilyView.setText(font.getSource());
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                });

                // The entries follow the Typeface constant order (NORMAL 0, BOLD 1, ITALIC 2,
                // BOLD_ITALIC 3), which lets the stored style double as the spinner position.
                List<String> fontStyles = new ArrayList<String>();
                fontStyles.add("normal");
                fontStyles.add("bold");
                fontStyles.add("italic");
                fontStyles.add("bold-italic");

                final ArrayAdapter<String> adapter  = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fontStyles);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fontStyleSpinner = (Spinner) view.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle);
                fontStyleSpinner.setAdapter(adapter);
                fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    // The first call comes from the initial selection, not from the user
                    boolean skipFirst = true;

                    public void citrus() {}

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (skipFirst)
                        {
                            skipFirst = false;
                        }
                        else
                        {
                            int fontStyle;
                            switch (position)
                            {
                                // Any unexpected position falls back to normal.
                                default:
                                case 0:
                                    fontStyle = Typeface.NORMAL;
                                    break;
                                case 1:
                                    fontStyle = Typeface.BOLD;
                                    break;
                                case 2:
                                    fontStyle = Typeface.ITALIC;
                                    break;
                                case 3:
                                    fontStyle = Typeface.BOLD_ITALIC;
                                    break;
                            }

                            // The style is replaced inside the current spec, keeping its prefix,
                            // family and source.
                            if (spanGrid.getLabelFont().getSpec().startsWith("priv:"))
                            {
                                spanGrid.setLabelFont(new FontSpec(application, "priv:" + spanGrid.getLabelFont().getFamily() + ":" + fontStyle + ":" + spanGrid.getLabelFont().getSource()));
                            }
                            else
                            {
                                spanGrid.setLabelFont(new FontSpec(application, "pers:" + spanGrid.getLabelFont().getFamily() + ":" + fontStyle + ":" + spanGrid.getLabelFont().getSource()));
                            }
                            previewGrid.setLabelFont(spanGrid.getLabelFont());
                            previewScreen.refreshItemsWithFade(previewGrid, false, false, false, false);

                            iconLabelView.setExpanded(false);
                            iconLabelView.requestLayout();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });

                // Uses the stored style as the position, relying on the Typeface order above.
                fontStyleSpinner.setSelection(spanGrid.getLabelFont().getStyle());

                labelColorView = (ColorView) view.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor);
                labelColorView.setColor(spanGrid.getLabelColor());
                labelColorView.setOnClickListener(new View.OnClickListener()
                {
                    public void citrus() {}

                    @Override
                    public void onClick(View v)
                    {
                        final ColorPickerDialog dialog =
                                new ColorPickerDialog(activity.getAccentContext(SettingsViewEditorFolder.this.themeConfig.isDarkTheme()), spanGrid.getLabelColor(), DefaultStyles.LABEL_COLOR, true, true);

                        float width = Math.min(deviceMetrics.dpToPx(300f), getWidth());
                        dialog.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);

                        SettingsViewEditorFolder.this.showDialog(dialog);

                        dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener()
                        {
                            public void citrus() {}

                            @Override
                            public void onClick(View v)
                            {
                                // The chosen colour goes to the swatch, the preview grid and the
                                // live grid; the dialog is dismissed first, but its colour is
                                // still read afterwards.
                                labelColorView.setColor(dialog.getColor());
                                dialog.dismiss();

                                previewGrid.setLabelColor(dialog.getColor());
                                previewScreen.refreshItemsWithFade(previewGrid, false, false, false, false);

                                spanGrid.setLabelColor(dialog.getColor());
                                iconLabelView.setExpanded(false);
                                iconLabelView.requestLayout();
                            }
                        });
                    }
                });

                shadowSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_iconlabel_shadowenable);
                shadowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        previewGrid.setLocked(isChecked);
                        previewScreen.refreshItemsWithFade(previewGrid, false, false, false, false);

                        spanGrid.setLocked(isChecked);
                        iconLabelView.setExpanded(false);
                        iconLabelView.requestLayout();
                    }
                });
                shadowSwitch.setChecked(spanGrid.isLocked());

                shadowSizeSeek = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_iconlabel_shadowsize);
                // Shadow size runs from 2 to 25: progress is size minus 2, so a size of 5 sits at
                // progress 3.
                shadowSizeSeek.setMax(23);
                shadowSizeSeek.setProgress(spanGrid.getMaxColumns() - 2);
                shadowSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // Both grids get progress plus 2, the inverse of the starting position
                        // above.
                        previewGrid.setMaxColumns(progress + 2);
                        previewScreen.refreshItemsWithFade(previewGrid, false, false, false, false);

                        spanGrid.setMaxColumns(progress + 2);

                        iconLabelView.setExpanded(false);
                        iconLabelView.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                shadowColorView = (ColorView) view.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor);
                shadowColorView.setColor(spanGrid.getOverlay());
                shadowColorView.setOnClickListener(new View.OnClickListener()
                {
                    public void citrus() {}

                    @Override
                    public void onClick(View v)
                    {
                        final ColorPickerDialog dialog =
                                new ColorPickerDialog(activity.getAccentContext(SettingsViewEditorFolder.this.themeConfig.isDarkTheme()), spanGrid.getOverlay(), DefaultStyles.LABEL_SHADOW_COLOR, true, true);

                        float width = Math.min(deviceMetrics.dpToPx(300f), getWidth());
                        dialog.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);

                        SettingsViewEditorFolder.this.showDialog(dialog);

                        dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener()
                        {
                            public void citrus() {}

                            @Override
                            public void onClick(View v)
                            {
                                // Same flow as the label colour, stored through setOverlay.
                                shadowColorView.setColor(dialog.getColor());
                                dialog.dismiss();

                                previewGrid.setOverlay(dialog.getColor());
                                previewScreen.refreshItemsWithFade(previewGrid, false, false, false, false);

                                spanGrid.setOverlay(dialog.getColor());
                                iconLabelView.setExpanded(false);
                                iconLabelView.requestLayout();
                            }
                        });
                    }
                });
            }

            @Override
            public void onPause(View view)
            {
                // While isAvailable() is false the font family, font style, label colour and
                // shadow colour frames get the pro_only_top background.
                view.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
            }

            @Override
            public void onClosed(View view)
            {
                // Restores every captured value only while still interactive; onApply clears the
                // flag before saving.
                if (isInteractive())
                {
                    spanGrid.setIconSize(iconSize);

                    spanGrid.setLabelEnabled(labelEnabled);
                    spanGrid.setLabelSingleLine(labelSingleLine);
                    spanGrid.setLabelSize(labelSize);
                    // The font is rebuilt from the captured family, style and source with the
                    // "priv:" prefix.
                    spanGrid.setLabelFont(new FontSpec(application, "priv:" + fontFamily + ":" + fontStyle + ":" + fontSource));
                    spanGrid.setLabelColor(labelSwatch);

                    spanGrid.setLocked(shadowEnabled);
                    spanGrid.setMaxColumns(shadowSize);
                    spanGrid.setOverlay(shadowSwatch);
                }
            }

            @Override
            public void onReset(View view)
            {
                // Reset writes the device and DefaultStyles defaults into the live grid, then the
                // same values into the preview grid.
                spanGrid.setIconSize(deviceMetrics.getIconSize());

                spanGrid.setLabelEnabled(true);
                spanGrid.setLabelSingleLine(true);
                spanGrid.setLabelSize(deviceMetrics.getDefaultLabelSize());
                spanGrid.setLabelFont(deviceMetrics.getFont());
                spanGrid.setLabelColor(DefaultStyles.LABEL_COLOR);

                spanGrid.setLocked(true);
                spanGrid.setMaxColumns(5);
                spanGrid.setOverlay(DefaultStyles.LABEL_SHADOW_COLOR);


                previewGrid.setIconSize(deviceMetrics.getIconSize());
                previewGrid.setLabelEnabled(true);
                previewGrid.setLabelSingleLine(true);
                previewGrid.setLabelSize(deviceMetrics.getDefaultLabelSize());
                previewGrid.setLabelFont(deviceMetrics.getFont());
                previewGrid.setLabelColor(DefaultStyles.LABEL_COLOR);

                previewGrid.setLocked(true);
                previewGrid.setMaxColumns(5);
                previewGrid.setOverlay(DefaultStyles.LABEL_SHADOW_COLOR);

                previewScreen.refreshItemsWithFade(previewGrid, false, false, false, false);

                // The lower label bound is recomputed for the reset font so the bar position
                // matches the new default size.
                final int minLabelSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10f), spanGrid.getLabelFont().getTypeface());

                // Moving the bars and switches here fires their listeners whenever a value
                // changes, which writes the rounded values into both grids again.
                iconSizeSeek.setProgress((deviceMetrics.getIconSize() - deviceMetrics.dpToPx(20f)) / iconSizeStep);

                labelEnableSwitch.setChecked(true);
                labelSingleLineSwitch.setChecked(true);
                labelSizeSeek.setProgress((deviceMetrics.getDefaultLabelSize() - minLabelSize) / labelSizeStep);
                fontFamilyView.setText(spanGrid.getLabelFont().getSource());
                // Selecting position 0 fires the spinner listener when the position changes, which
                // rebuilds the spec with the normal style.
                fontStyleSpinner.setSelection(0);
                labelColorView.setColor(DefaultStyles.LABEL_COLOR);

                shadowSwitch.setChecked(true);
                // getMaxColumns is 5 after the reset above, so the bar moves to 3.
                shadowSizeSeek.setProgress(spanGrid.getMaxColumns() - 2);
                shadowColorView.setColor(DefaultStyles.LABEL_SHADOW_COLOR);

                iconLabelView.setExpanded(false);
                iconLabelView.requestLayout();
            }

            @Override
            public void onApply(View view)
            {
                // Ending interactivity first keeps onClosed from restoring the captured style.
                setInteractive(false);

                spanGrid.setIconSize(spanGrid.getIconSize());

                spanGrid.setLabelEnabled(spanGrid.isLabelEnabled());
                spanGrid.setLabelSingleLine(spanGrid.isLabelSingleLine());
                spanGrid.setLabelSize(spanGrid.getLabelSize());
                spanGrid.setLabelFont(spanGrid.getLabelFont());
                spanGrid.setLabelColor(spanGrid.getLabelColor());

                spanGrid.setLocked(spanGrid.isLocked());
                spanGrid.setMaxColumns(spanGrid.getMaxColumns());
                spanGrid.setOverlay(spanGrid.getOverlay());

                // Only the folder's contents grid is saved here, without its host screen.
                Persistence.saveScreen(application, spanGrid);
            }
        });
    }
}
