/*
 * Edits the placement of one home-screen widget: a seek bar shifts its row offset, two spinners
 * choose fixed cell-size and span values for vertical and horizontal alignment, and a button opens
 * the widget provider's configuration activity. setViewWidget binds every control to the
 * WidgetItem behind the given WidgetView and records its span, cell size and row index. Each
 * change is written to the item at once and followed by a relayout of the view. Pressing OK saves
 * the item's grid and keeps the edit; otherwise the restore callback, run from onPrepare, writes
 * the recorded values back. setActive repeats the binding for the current widget and takes fresh
 * backups.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.grid.WidgetItem;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.screen.WidgetView;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;

import java.util.ArrayList;
import java.util.List;

public class SettingsViewEditorWidget extends BaseSettingsDialog
{
    /**
     * Last widget handed to setViewWidget; setActive uses it to bind the controls again.
     */
    private WidgetView widget;
    /**
     * Stays null until setViewWidget has run once, so onPrepare does nothing before then.
     */
    private Runnable restoreCallback;
    /**
     * Starts true, and only the OK button sets it to false, so leaving by any other path reverts
     * the edits.
     */
    private boolean restoreOnExit = true;

    public SettingsViewEditorWidget(Context context)
    {
        super(context);
    }

    public SettingsViewEditorWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SettingsViewEditorWidget(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onPrepare()
    {
        // Runs the callback from the latest setViewWidget call, which reverts the span, cell size
        // and row index unless OK was pressed.
        if (restoreCallback != null)
        {
            restoreCallback.run();
        }
    }

    @Override
    public void setActive(boolean active)
    {
        super.setActive(active);
        // Binding again replaces every listener and takes the backups from the item's current
        // values, not from the values it had when the editor first opened.
        if (widget != null)
        {
            setViewWidget(widget);
        }
    }

    @Override
    public void onClick(View v)
    {

    }

    public void setViewWidget(final WidgetView widget)
    {
        this.widget = widget;
        // The view's item is expected to be a grid WidgetItem, and its info must be the
        // data-package WidgetItem that supplies the AppWidgetProviderInfo; any other type fails
        // the cast.
        final WidgetItem item = (WidgetItem) this.widget.getDataScreenItem();
        final AppWidgetProviderInfo providerInfo = ((com.pritavan.app.launcherpp.freemium.data.WidgetItem) item.getInfo()).getProviderInfo();

        // When isAvailable() is false the padding frame gets the pro-only background, and 0
        // removes any background otherwise.
        findViewById(R.id.id_editor_widget_padding_frame).setBackgroundResource(((LauncherApplication) this.activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);

        final int backupSpanX = item.getSpanX();
        final int backupCellSize = item.getCellSize();
        final int backupRowIndex = item.getRowIndex();
        // The range is 40 dp in pixels, and the 0..99 seek bar maps linearly onto row offsets from
        // -range/2 to +range/2.
        final int range = this.application.getSettings().dpToPx(40.0f);
        final SettingsSeekBar padding = (SettingsSeekBar) findViewById(R.id.id_editor_widget_padding);
        padding.setMax(99);
        // Converts the row offset to slider progress with integer math. For example, if dpToPx(40)
        // gives 80 and the row index is 0, the progress is 99 * 40 / 80 = 49.
        padding.setProgress(99 * (item.getRowIndex() + (range / 2)) / range);
        padding.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // This is the inverse of the mapping above. With range 80, progress 49 gives 49 *
                // 80 / 99 - 40 = 40 - 40 = 0, progress 0 gives -40 and progress 99 gives +40.
                int newRowValue = ((progress * range) / 99) - (range / 2);
                item.setRowIndex(newRowValue);
                // forceLayout followed by requestLayout makes the widget measure and lay out again
                // with the new row index.
                widget.forceLayout();
                widget.requestLayout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // While dragging, the widget shows a checker background and the settings fragment
                // fades out, so the new position can be seen.
                widget.setBackgroundResource(R.drawable.tiled_checker);
                SettingsViewEditorWidget.this.activity.getSettingsFragment().animate().alpha(0.0f).withEndAction(null);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The fragment fades back in, and the checker background is removed only when the
                // animation has finished.
                SettingsViewEditorWidget.this.activity.getSettingsFragment().animate().alpha(1.0f).withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        widget.setBackgroundResource(0);
                    }
                });
                // When isAvailable() is false the drag still previews, but on release the row
                // index and slider go back to their backed-up values and the get-pro dialog opens.
                if (!((LauncherApplication) activity.getApplication()).isAvailable())
                {
                    item.setRowIndex(backupRowIndex);
                    widget.forceLayout();
                    widget.requestLayout();
                    padding.setProgress(99 * (backupRowIndex + (range / 2)) / range);
                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                }
            }
        });

        List<String> tempCellSizes = new ArrayList<>();
        tempCellSizes.add(getResources().getString(R.string.top));
        tempCellSizes.add(getResources().getString(R.string.center));
        tempCellSizes.add(getResources().getString(R.string.bottom));
        ArrayAdapter<String> cellSizeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, tempCellSizes);
        cellSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner cellSize = (Spinner) findViewById(R.id.id_editor_widget_alignment_vertical);
        cellSize.setAdapter(cellSizeAdapter);
        cellSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // The first onItemSelected call is ignored because the Spinner reports its initial
            // selection, and that report must not overwrite the item's cell size.
            boolean skipFirstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (skipFirstSelection)
                {
                    skipFirstSelection = false;
                }
                else
                {
                    // Maps the spinner entries Top, Center and Bottom to cell sizes 48, 16 and 80.
                    switch (position)
                    {
                        case 0:
                        {
                            item.setCellSize(48);
                            break;
                        }
                        case 1:
                        {
                            item.setCellSize(16);
                            break;
                        }
                        case 2:
                        {
                            item.setCellSize(80);
                            break;
                        }
                    }
                    widget.forceLayout();
                    widget.requestLayout();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        // Selects the entry that matches the current cell size. A value other than 16, 48 or 80
        // leaves the spinner on its default first entry.
        switch (item.getCellSize())
        {
            case 16:
            {
                cellSize.setSelection(1);
                break;
            }
            case 48:
            {
                cellSize.setSelection(0);
                break;
            }
            case 80:
            {
                cellSize.setSelection(2);
                break;
            }
        }

        List<String> tempSpans = new ArrayList<>();
        tempSpans.add(getResources().getString(R.string.left));
        tempSpans.add(getResources().getString(R.string.center));
        tempSpans.add(getResources().getString(R.string.right));
        ArrayAdapter<String> spanXAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, tempSpans);
        spanXAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spanX = (Spinner) findViewById(R.id.id_editor_widget_alignment_horizontal);
        spanX.setAdapter(spanXAdapter);
        spanX.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            boolean skipFirstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (skipFirstSelection)
                {
                    skipFirstSelection = false;
                }
                else
                {
                    // Maps the spinner entries Left, Center and Right to spans 3, 1 and 5.
                    switch (position)
                    {
                        case 0:
                        {
                            item.setSpanX(3);
                            break;
                        }
                        case 1:
                        {
                            item.setSpanX(1);
                            break;
                        }
                        case 2:
                        {
                            item.setSpanX(5);
                            break;
                        }
                    }
                    widget.forceLayout();
                    widget.requestLayout();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        // Selects the entry that matches the current span. Any other value leaves the first entry
        // selected.
        switch (item.getSpanX())
        {
            case 1:
            {
                spanX.setSelection(1);
                break;
            }
            case 3:
            {
                spanX.setSelection(0);
                break;
            }
            case 5:
            {
                spanX.setSelection(2);
                break;
            }
        }

        Button config = (Button) findViewById(R.id.id_editor_widget_config);
        // The button works only when the provider declares a configuration activity.
        config.setEnabled(providerInfo.configure != null);
        config.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (providerInfo.configure != null)
                {
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                    intent.setComponent(providerInfo.configure);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, item.getAppWidgetId());
                    // Starts the provider's configure screen for this widget's id with request
                    // code 3, then pushes a handler on the activity, and that handler's
                    // onSecondRequestGranted collapses the widget.
                    activity.startActivityForResult(intent, 3);
                    activity.pushResultHandler(new LauncherActivity.ActivityResultHandler()
                    {
                        @Override
                        public void citrus()
                        {
                        }

                        @Override
                        public void onSecondRequestGranted()
                        {
                            widget.setExpanded(false);
                        }
                    });
                }
            }
        });

        findViewById(R.id.id_editor_widget_button_reset).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Moves the slider to the middle and both spinners to Center, then sets the item
                // values directly. The explicit setRowIndex(0) matters because of rounding: with
                // range 60 the progress is 99 * 30 / 60 = 49, which maps back to 49 * 60 / 99 - 30
                // = -1.
                padding.setProgress(99 * (range / 2) / range);
                spanX.setSelection(1);
                cellSize.setSelection(1);
                item.setSpanX(1);
                item.setCellSize(16);
                item.setRowIndex(0);
                widget.forceLayout();
                widget.requestLayout();
            }
        });
        findViewById(R.id.id_editor_widget_button_ok).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Saves the whole grid that contains the item, then clears restoreOnExit before
                // closing, so the restore callback keeps the edits.
                Persistence.saveScreen(application, item.getGrid());
                restoreOnExit = false;
                activity.removeFragmentSettings();
            }
        });

        // Undoes unsaved edits when the editor is left without pressing OK
        restoreCallback = new Runnable()
        {
            @Override
            public void run()
            {
                // The backups are the values the item had when setViewWidget was last called.
                if (restoreOnExit)
                {
                    item.setSpanX(backupSpanX);
                    item.setCellSize(backupCellSize);
                    item.setRowIndex(backupRowIndex);
                    widget.forceLayout();
                    widget.requestLayout();
                }
            }
        };
    }

    @Override
    public void citrus()
    {
    }
}
