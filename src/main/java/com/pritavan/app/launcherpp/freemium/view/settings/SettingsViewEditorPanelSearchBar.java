/*
 * Edits a search-bar panel's offset, vertical and horizontal alignment, and color from a settings
 * dialog. setViewPanelHolder reads the current values from the holder's ResourceItem and
 * PanelSearchBar, then wires a seek bar, two spinners, a color swatch and reset and OK buttons.
 * The controls write straight into the ResourceItem and re-lay out the holder, so changes show
 * live. It also stores a revert runnable that closes over the original values, and onPrepare runs
 * it; OK saves the grid and clears revertOnDismiss so that revert does nothing.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.panel.PanelSearchBar;
import com.pritavan.app.launcherpp.freemium.view.screen.PanelScreenItem;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;

import java.util.ArrayList;
import java.util.List;

public class SettingsViewEditorPanelSearchBar extends BaseSettingsDialog
{
    /**
     * Remembered so setActive can bind the controls again to the same panel.
     */
    private PanelScreenItem panelHolder;

    /**
     * Built by setViewPanelHolder around that call's captured original values; null until the
     * first bind.
     */
    private Runnable revertAction;
    /**
     * Stays true until OK is pressed, so revertAction restores the originals only for edits that
     * were not saved.
     */
    private boolean revertOnDismiss = true;

    public SettingsViewEditorPanelSearchBar(Context context)
    {
        super(context);
    }

    public SettingsViewEditorPanelSearchBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SettingsViewEditorPanelSearchBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onPrepare()
    {
        // Before any holder is bound there is nothing to revert.
        if (revertAction != null)
        {
            revertAction.run();
        }
    }

    @Override
    public void setActive(boolean active)
    {
        super.setActive(active);

        // Binding again rebuilds every listener and recaptures the "original" values from the
        // item's current state.
        if (panelHolder != null)
        {
            setViewPanelHolder(panelHolder);
        }
    }

    @Override
    public void onClick(View v)
    {
    }

    public void setViewPanelHolder(final PanelScreenItem holder)
    {
        this.panelHolder = holder;

        // Assumes the holder's first child is the search bar; any other child makes this cast
        // throw.
        final PanelSearchBar panel = (PanelSearchBar) holder.getChildAt(0);
        final ResourceItem resourceItem = (ResourceItem) holder.getDataScreenItem();

        // Without the pro check passing, the padding and color sections get an overlay drawable; 0
        // clears it.
        findViewById(R.id.id_editor_panel_searchbar_padding_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
        findViewById(R.id.id_editor_panel_searchbar_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);

        // Snapshot taken before any listener runs, used by the non-pro rollback and by
        // revertAction. The row index holds the panel's offset in pixels.
        final int originalSpanX = resourceItem.getSpanX();
        final int originalCellSize = resourceItem.getCellSize();
        final int originalPadding = resourceItem.getRowIndex();
        final Swatch originalColor = panel.getColor();
        // The offset runs from -paddingUnit/2 to +paddingUnit/2 and is mapped onto progress 0..99.
        final int paddingUnit = application.getSettings().dpToPx(40.0F);

        final SettingsSeekBar sbPadding = (SettingsSeekBar) findViewById(R.id.id_editor_panel_searchbar_padding);
        sbPadding.setMax(0x63);
        // With paddingUnit 120 px, offset 0 gives (60+0)*99/120 = 49 after integer division, and
        // progress 49 maps back to 49*120/99-60 = -1, so a round trip can shift the offset by a
        // pixel.
        sbPadding.setProgress((paddingUnit / 2 + resourceItem.getRowIndex()) * 0x63 / paddingUnit);

        sbPadding.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Fades the settings UI back in once dragging ends, and only then removes the
                // checker background from the panel.
                activity.getSettingsFragment().animate().alpha(1f).withEndAction(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        holder.setBackgroundResource(0);
                    }
                });

                // Without the pro check passing, the drag is undone: the original offset and seek
                // bar position are restored and the upgrade dialog is shown.
                if (!((LauncherApplication) activity.getApplication()).isAvailable())
                {
                    resourceItem.setRowIndex(originalPadding);

                    holder.forceLayout();
                    holder.requestLayout();

                    sbPadding.setProgress((paddingUnit / 2 + originalPadding) * 0x63 / paddingUnit);

                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Shows a checker behind the panel and hides the settings UI so the panel can be
                // seen while dragging.
                holder.setBackgroundResource(R.drawable.tiled_checker);

                activity.getSettingsFragment().animate().alpha(0f).withEndAction(null);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress 0 gives -paddingUnit/2 and 99 gives +paddingUnit/2 (with paddingUnit
                // 120: 99*120/99-60 = 60).
                resourceItem.setRowIndex(progress * paddingUnit / 0x63 - paddingUnit / 2);

                holder.forceLayout();
                holder.requestLayout();
            }
        });

        // The list order fixes the spinner positions that the listener below maps to cell-size
        // codes.
        List<String> values1 = new ArrayList<String>();
        values1.add(getResources().getString(R.string.top));
        values1.add(getResources().getString(R.string.center));
        values1.add(getResources().getString(R.string.bottom));

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, values1);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final Spinner spAlignVertical = (Spinner) findViewById(R.id.id_editor_panel_searchbar_alignment_vertical);
        spAlignVertical.setAdapter(adapter1);
        spAlignVertical.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // The first callback comes from the initial selection, not from the user
            private boolean skipInitial = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (skipInitial)
                {
                    skipInitial = false;
                }
                else
                {
                    // Position 0 (top) stores 48, 1 (center) stores 16 and 2 (bottom) stores 80.
                    switch (position)
                    {
                        case 0:
                            resourceItem.setCellSize(48);
                            break;

                        case 1:
                            resourceItem.setCellSize(16);
                            break;

                        case 2:
                            resourceItem.setCellSize(80);
                            break;
                    }

                    holder.forceLayout();
                    holder.requestLayout();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Reverse of the mapping above. Any other value leaves the spinner at its first entry, and
        // the skipped first callback means the item is not overwritten.
        switch (resourceItem.getCellSize())
        {
            case 16:
                spAlignVertical.setSelection(1);
                break;
            case 48:
                spAlignVertical.setSelection(0);
                break;
            case 80:
                spAlignVertical.setSelection(2);
                break;
        }

        List<String> values2 = new ArrayList<String>();
        values2.add(getResources().getString(R.string.left));
        values2.add(getResources().getString(R.string.center));
        values2.add(getResources().getString(R.string.right));

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, values2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final Spinner spAlignHorizontal = (Spinner) findViewById(R.id.id_editor_panel_searchbar_alignment_horizontal);
        spAlignHorizontal.setAdapter(adapter2);
        spAlignHorizontal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // The first callback comes from the initial selection, not from the user
            private boolean skipInitial = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (skipInitial)
                {
                    skipInitial = false;
                }
                else
                {
                    // Position 0 (left) stores span 3, 1 (center) stores 1 and 2 (right) stores 5.
                    switch (position)
                    {
                        case 0:
                            resourceItem.setSpanX(3);
                            break;

                        case 1:
                            resourceItem.setSpanX(1);
                            break;

                        case 2:
                            resourceItem.setSpanX(5);
                            break;
                    }

                    holder.forceLayout();
                    holder.requestLayout();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Reverse of the span mapping. Values other than 1, 3 or 5 leave the spinner on its first
        // entry.
        switch (resourceItem.getSpanX())
        {
            case 1:
                spAlignHorizontal.setSelection(1);
                break;
            case 3:
                spAlignHorizontal.setSelection(0);
                break;
            case 5:
                spAlignHorizontal.setSelection(2);
                break;
        }

        // The swatch holds the pending color; the panel itself receives it only when OK is
        // pressed.
        final ColorView view = (ColorView) findViewById(R.id.id_editor_panel_searchbar_color);
        view.setColor(panel.getColor());
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker starts from the panel's applied color, not from a color picked
                // earlier and still pending in the swatch.
                final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), panel.getColor(), DefaultStyles.WHITE_FILL_STYLE, true, true);

                // The dialog is 300dp wide, or narrower if the settings fragment is narrower.
                float dialogWidth = Math.min(application.getSettings().dpToPx(300.0F), activity.getSettingsFragment().getWidth());

                picker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                showDialog(picker);

                // The OK button is looked up after showDialog so it is taken from the picker's
                // shown layout. Without the pro check passing, the swatch keeps its color, and the
                // picker closes either way.
                picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (((LauncherApplication) activity.getApplication()).isAvailable())
                        {
                            view.setColor(picker.getColor());
                        }
                        else
                        {
                            ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                        }

                        picker.dismiss();
                    }
                });
            }
        });

        findViewById(R.id.id_editor_panel_searchbar_button_reset).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // paddingUnit/2 maps to the middle of the bar. Setting the progress calls
                // onProgressChanged, which may store -1 rather than 0, so the row index is set to
                // 0 explicitly afterwards.
                sbPadding.setProgress(paddingUnit / 2 * 0x63 / paddingUnit);
                spAlignHorizontal.setSelection(1);
                // The spinner selections only update the displayed entries; the span and cell size
                // are also set directly so the layout changes at once. Reset stages the white
                // color in the swatch only.
                spAlignVertical.setSelection(1);
                view.setColor(DefaultStyles.WHITE_STYLE);
                resourceItem.setSpanX(1);
                resourceItem.setCellSize(16);
                resourceItem.setRowIndex(0);

                holder.forceLayout();
                holder.requestLayout();
            }
        });

        findViewById(R.id.id_editor_panel_searchbar_button_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Commits the staged color, then saves the whole grid, so the offset and alignment
                // edits are saved too.
                panel.setColor(view.getColor());

                Persistence.saveScreen(application, resourceItem.getGrid());

                // Cleared before the fragment is removed so a later revertAction call keeps the
                // saved values.
                revertOnDismiss = false;

                activity.removeFragmentSettings();

                holder.setExpanded(false);
            }
        });

        // Restores the span, cell size, offset and color captured when the holder was bound, then
        // collapses the holder and lays it out again.
        revertAction = new Runnable()
        {
            @Override
            public void run()
            {
                if (revertOnDismiss)
                {
                    resourceItem.setSpanX(originalSpanX);
                    resourceItem.setCellSize(originalCellSize);
                    resourceItem.setRowIndex(originalPadding);

                    panel.setColor(originalColor);

                    holder.setExpanded(false);

                    holder.forceLayout();
                    holder.requestLayout();
                }
            }
        };
    }
}
