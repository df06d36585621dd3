/*
 * Binds the controls of an editor panel to a PanelAppsList held as the first child of a
 * PanelScreenItem. setViewPanelHolder reads the list's current values, sets each control from them
 * and attaches listeners that write every change straight into the list, then re-layout or refresh
 * the holder so the edit shows live. Changes to gated settings are rolled back to the captured
 * values, and showGetProDialog is shown, when isAvailable() returns false. The OK button copies
 * the background swatch into the list, saves the grid through Persistence.saveScreen and clears
 * revertPending. onPrepare runs revertAction, which puts the captured values back while
 * revertPending is still true.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritavan.android.util.dialog.AppsPickerDialog;
import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.android.util.dialog.FontPickerDialog;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.panel.PanelAppsList;
import com.pritavan.app.launcherpp.freemium.view.screen.PanelScreenItem;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;

import java.util.ArrayList;
import java.util.List;

public class SettingsViewEditorPanelAppsList extends BaseSettingsDialog
{
	/**
	 * While true, revertAction restores the values captured at bind time. Each constructor sets
	 * it, and only the OK handler clears it.
	 */
	private boolean revertPending;
	
	/**
	 * Holder from the last setViewPanelHolder call, kept so that setActive can bind it again.
	 */
	private PanelScreenItem panelItem;
	
	/**
	 * revertPending starts true, so leaving the editor without pressing OK lets onPrepare undo the
	 * live edits.
	 */
	public SettingsViewEditorPanelAppsList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		revertPending = true;
	}
	
	public SettingsViewEditorPanelAppsList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		revertPending = true;
	}
	
	public SettingsViewEditorPanelAppsList(Context context)
	{
		super(context);
		
		revertPending = true;
	}
	
	/**
	 * Clicks on the panel itself do nothing; each control gets its own listener in
	 * setViewPanelHolder.
	 */
	@Override public void onClick(View x)
	{
	}
	
	@Override
	public void onPrepare()
	{
		// revertAction is null until setViewPanelHolder has run once, so preparing an unbound
		// editor does nothing.
		if(revertAction != null) revertAction.run();
	}
	
	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);
		// Binding again reads the list's values once more and replaces every listener and
		// revertAction, so the snapshot then holds the values current at this moment.
		if(panelItem != null) setViewPanelHolder(panelItem);
	}
	
	/**
	 * Built at the end of setViewPanelHolder; it captures that call's snapshot locals and the list
	 * they came from.
	 */
	private Runnable revertAction;
	
	public void setViewPanelHolder(PanelScreenItem item)
	{
		this.panelItem = item;
		// The holder's child at index 0 must be a PanelAppsList and its data item a ResourceItem,
		// or these casts throw ClassCastException.
		final PanelAppsList appsList = (PanelAppsList) item.getChildAt(0);
		final ResourceItem dataScreenItem = (ResourceItem) item.getDataScreenItem();
		
		// When isAvailable() is false, each gated setting's frame gets the pro_only_top
		// background; otherwise resource 0 clears the background.
		findViewById(R.id.id_editor_panel_appslist_icon_alignment_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		findViewById(R.id.id_editor_panel_appslist_icon_size_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		findViewById(R.id.id_editor_panel_appslist_label_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		findViewById(R.id.id_settings_dialog_iconlabel_labelsize_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		findViewById(R.id.id_settings_dialog_iconlabel_fontfamily_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		findViewById(R.id.id_settings_dialog_iconlabel_fontstyle_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		findViewById(R.id.id_editor_panel_appslist_background_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		
		// Values captured before any listener is attached; revertAction and the rollback branches
		// in the listeners restore from these, not from the live list.
		int iconGravity = appsList.getIconGravity();
		final int iconSize = appsList.getIconSize();
		final boolean scrollbarEnabled = appsList.getScrollbarEnabled();
		int scrollbarGravity = appsList.getScrollbarGravity();
		final boolean fastScrollEnabled = appsList.getFastScrollEnabled();
		final Swatch backgroundColor = appsList.getBackgroundColor();
		final boolean dividerEnabled = appsList.getDividerEnabled();
		final boolean labelsEnabled = appsList.getLabelsEnabled();
		final int labelSize = appsList.getLabelSize();
		appsList.getLabelColor();
		appsList.getLabelFont().getFamily();
		final String labelFontSource = appsList.getLabelFont().getSource();
		appsList.getLabelFont().getStyle();
		appsList.getComponentNames();
		
		// All controls are looked up once and captured by the listeners below, which enable,
		// disable or reset one another.
		final CheckBox iconsEnabledBox = (CheckBox) findViewById(R.id.id_editor_panel_appslist_apps_icon_enabled);
		final Spinner iconAlignmentSpinner = (Spinner) findViewById(R.id.id_editor_panel_appslist_icon_alignment);
		final SettingsSeekBar iconSizeSeekBar = (SettingsSeekBar) findViewById(R.id.id_editor_panel_appslist_icon_size);
		final CheckBox labelsEnabledBox = (CheckBox) findViewById(R.id.id_editor_panel_appslist_apps_label_enabled);
		final ColorView labelColorView = (ColorView) findViewById(R.id.id_editor_panel_appslist_label_color);
		final SettingsSeekBar labelSizeSeekBar = (SettingsSeekBar) findViewById(R.id.id_settings_dialog_iconlabel_labelsize);
		final TextView fontFamilyView = (TextView) findViewById(R.id.id_settings_dialog_iconlabel_fontfamily);
		final Spinner fontStyleSpinner = (Spinner) findViewById(R.id.id_settings_dialog_iconlabel_fontstyle);
		final CheckBox scrollbarEnabledBox = (CheckBox) findViewById(R.id.id_editor_panel_appslist_scrollbar_enable);
		final Spinner scrollbarAlignmentSpinner = (Spinner) findViewById(R.id.id_editor_panel_appslist_scrollbar_alignment);
		final CheckBox fastScrollBox = (CheckBox) findViewById(R.id.id_editor_panel_appslist_scrollbar_fastscroll);
		final ColorView backgroundColorView = (ColorView) findViewById(R.id.id_editor_panel_appslist_background_color);
		final CheckBox dividerBox = (CheckBox) findViewById(R.id.id_editor_panel_appslist_background_divider);
		final SettingsSeekBar marginSeekBar = (SettingsSeekBar) findViewById(R.id.id_editor_panel_appslist_margin);
		
		// apps_icon_enabled
		
		iconsEnabledBox.setChecked(appsList.getIconsEnabled());
		// Turning icons off also disables the alignment spinner and size slider, since those
		// settings have no effect without icons.
		iconsEnabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked)
			{
				appsList.setIconsEnabled(checked);
				iconAlignmentSpinner.setEnabled(checked);
				iconSizeSeekBar.setEnabled(checked);
			}

			public void citrus() {}
		});
		
		// setChecked ran before the listener was attached and fired nothing, so the dependent
		// controls' enabled state is set here by hand.
		iconAlignmentSpinner.setEnabled(appsList.getIconsEnabled());
		iconSizeSeekBar.setEnabled(appsList.getIconsEnabled());
		
		// icon_align
		
		final List<String> alignments = new ArrayList<String>();
		
		// Positions must stay 0 for left and 1 for right to match gravityToIndex and the switch
		// below.
		alignments.add(getResources().getString(R.string.left));
		alignments.add(getResources().getString(R.string.right));
		
		final ArrayAdapter<String> alignmentAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, alignments);
		alignmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		iconAlignmentSpinner.setAdapter(alignmentAdapter);
		iconAlignmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Returns -1 for any gravity other than LEFT or RIGHT, so every spinner position then
			// counts as a change.
			private int gravityToIndex(int gravity)
			{
				return gravity == Gravity.LEFT ? 0 : gravity == Gravity.RIGHT ? 1 : -1;
			}
			
			public void citrus() {}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// A Spinner also reports programmatic selections, such as the one made below while
				// binding. Comparing with the list's current gravity turns those echoes into
				// no-ops. For example, a list at RIGHT with setSelection(1) gives position 1,
				// which equals index 1, so nothing happens.
				if(position != gravityToIndex(appsList.getIconGravity()))
				{
					if(((LauncherApplication) activity.getApplication()).isAvailable())
					{
						switch(position)
						{
						case 0: appsList.setIconGravity(Gravity.LEFT); break;
						case 1: appsList.setIconGravity(Gravity.RIGHT); break;
						}
					}
					else
					{
						// Rolls back to the gravity captured at bind time. The setSelection call
						// fires this listener again, but the position then matches and the call
						// returns without looping.
						appsList.setIconGravity(iconGravity);
						iconAlignmentSpinner.setSelection(gravityToIndex(iconGravity));
						((LauncherApplication) activity.getApplication()).showGetProDialog(true);
					}
					
					// Gravity changes the holder's measured layout, so it must be re-measured
					// rather than just redrawn.
					item.forceLayout();
					item.requestLayout();
				}
			}
			
			@Override public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		switch(appsList.getIconGravity())
		{
		case Gravity.LEFT: iconAlignmentSpinner.setSelection(0); break;
		case Gravity.RIGHT: iconAlignmentSpinner.setSelection(1); break;
		}
		
		// icon_size
		
		final int minIconSize = application.getSettings().dpToPx(20f);
		final int iconSizeRange = application.getSettings().dpToPx(150f) / 2 - minIconSize;
		
		iconSizeSeekBar.setMax(99);
		// Progress is scaled into 0..99 with integer division. At a density of 2, a 95px icon
		// gives (95−40)*99/110 = 49, and 49 maps back to 40 + 110*49/99 = 94px, so a round trip
		// can lose a pixel.
		iconSizeSeekBar.setProgress((appsList.getIconSize() - minIconSize) * 99 / iconSizeRange);
		iconSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void citrus() {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// fromUser is ignored, so setProgress calls from the rollback and reset paths also
				// write a size into the list.
				int iconSize = minIconSize + iconSizeRange * progress / 99;
				
				appsList.setIconSize(iconSize);
				
				item.forceLayout();
				item.requestLayout();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// While the thumb is dragged, the settings fragment fades out and the holder gets
				// a checkerboard background, so the resized panel stays visible.
				item.setBackgroundResource(R.drawable.tiled_checker);
				activity.getSettingsFragment().animate().alpha(0f).withEndAction(null);
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The checkerboard is cleared only after the fade-in finishes, through the
				// animation's end action.
				activity.getSettingsFragment().animate().alpha(1f).withEndAction(new Runnable()
				{
					@Override public void run() { item.setBackgroundResource(0); }
					
					public void citrus() {}
				});
				
				// Gated check happens on release, so the user sees the preview during the drag
				// before the size is put back to the bind-time value.
				if(!((LauncherApplication) activity.getApplication()).isAvailable())
				{
					appsList.setIconSize(iconSize);
					iconSizeSeekBar.setProgress((iconSize - minIconSize) * 99 / iconSizeRange);
					item.forceLayout();
					item.requestLayout();
					((LauncherApplication) activity.getApplication()).showGetProDialog(true);
				}
			}
		});
		
		// label_enabled
		
		labelsEnabledBox.setChecked(appsList.getLabelsEnabled());
		labelsEnabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked)
			{
				// Label color, size, font family and font style all follow the labels toggle; the
				// color swatch is also dimmed to 0.2 alpha when off.
				appsList.setLabelsEnabled(checked);
				labelColorView.setEnabled(checked);
				labelColorView.setAlpha(checked ? 1f : 0.2f);
				labelSizeSeekBar.setEnabled(checked);
				fontFamilyView.setEnabled(checked);
				fontStyleSpinner.setEnabled(checked);
			}

			public void citrus() {}
		});
		
		// label_color
		
		labelColorView.setEnabled(appsList.getLabelsEnabled());
		labelColorView.setAlpha(appsList.getLabelsEnabled() ? 1f : 0.2f);
		labelSizeSeekBar.setEnabled(appsList.getLabelsEnabled());
		fontFamilyView.setEnabled(appsList.getLabelsEnabled());
		fontStyleSpinner.setEnabled(appsList.getLabelsEnabled());
		
		labelColorView.setColor(appsList.getLabelColor());
		labelColorView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The picker opens on the list's current label color, not on the swatch shown in
				// this panel.
				final ColorPickerDialog colorDialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
						appsList.getLabelColor(),
						DefaultStyles.WHITE_OUTLINE_STYLE, true, true);

				// Dialog width is 300dp, capped at this editor view's width on narrow screens.
				float colorDialogWidth = Math.min(deviceMetrics.dpToPx(300f), getWidth());
				colorDialog.getWindow().setLayout((int) colorDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				showDialog(colorDialog);

				// Only the picker's OK button applies the color; the dialog is dismissed whether
				// or not the color was applied.
				colorDialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v)
							{
								if(((LauncherApplication) activity.getApplication()).isAvailable())
								{
									labelColorView.setColor(colorDialog.getColor());
									appsList.setLabelColor(colorDialog.getColor());
									// Label color is applied by refresh rather than a re-layout,
									// since it does not change item size.
									appsList.refresh();
								}
								else
								{
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								
								colorDialog.dismiss();
							}
							public void citrus() {}
						});
			}

			public void citrus() {}
		});
		
		// label_size
		
		final int labelSizeMin = deviceMetrics.dpToPx(10f);
		final int labelSizeRange = deviceMetrics.dpToPx(30f) - labelSizeMin;
		
		labelSizeSeekBar.setMax(99);
		labelSizeSeekBar.setProgress((appsList.getLabelSize() - labelSizeMin) * 99 / labelSizeRange);
		labelSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void citrus() {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				int labelSize = labelSizeMin + labelSizeRange * progress / 99;
				
				appsList.setLabelSize(labelSize);
				// Label size is applied through refresh, while icon size and margin instead
				// re-layout the holder.
				appsList.refresh();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				item.setBackgroundResource(R.drawable.tiled_checker);
				activity.getSettingsFragment().animate().alpha(0f).withEndAction(null);
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				activity.getSettingsFragment().animate().alpha(1f).withEndAction(new Runnable()
				{
					@Override public void run() { item.setBackgroundResource(0); }
					
					public void citrus() {}
				});
				
				if(!((LauncherApplication) activity.getApplication()).isAvailable())
				{
					// Restores the label size captured at bind time and moves the slider to match
					// before showing showGetProDialog.
					appsList.setLabelSize(labelSize);
					labelSizeSeekBar.setProgress((labelSize - labelSizeMin) * 99 / labelSizeRange);
					appsList.refresh();
					((LauncherApplication) activity.getApplication()).showGetProDialog(true);
				}
			}
		});
		
		// font_family
		
		fontFamilyView.setText(labelFontSource);
		fontFamilyView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final FontPickerDialog fontDialog = new FontPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()));
				showDialog(fontDialog);

				fontDialog.findViewById(R.id.id_fontpicker_dialog_button_ok).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View button)
							{
								if(((LauncherApplication) activity.getApplication()).isAvailable())
								{
									FontSpec font = fontDialog.getSelectedFont();
									
									if(font != null)
									{
										// Specs take the form prefix:family:style:source. A picked
										// "priv:" font keeps its family and source; any other font
										// is first copied from "temp" to "dock" by
										// Persistence.copyFont and referred to as "pers:dock:". In
										// both cases the list's current style is kept. For
										// example, family F with current style 1 gives "priv:F:1:"
										// followed by the source.
										if(font.getSpec().startsWith("priv:"))
										{
											appsList.setLabelFont(new FontSpec(application, "priv:" + font.getFamily() + ":" + appsList.getLabelFont().getStyle() + ":" + font.getSource()));
										}
										else
										{
											Persistence.copyFont(application, "temp", "dock");
											appsList.setLabelFont(new FontSpec(application, "pers:dock:" + appsList.getLabelFont().getStyle() + ":" + font.getSource()));
										}
										
										appsList.refresh();
										// Shows the font's source, the same field the view is
										// given when binding.
										fontFamilyView.setText(font.getSource());
									}
								}
								else
								{
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								
								fontDialog.dismiss();
							}

							public void citrus() {}
						});
			}

			public void citrus() {}
		});
		
		// font_style
		
		final List<String> styles = new ArrayList<String>();
		
		// Order matches Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC (0 to 3), so a style
		// constant doubles as a spinner position, as the setSelection calls below rely on.
		styles.add("normal");
		styles.add("bold");
		styles.add("italic");
		styles.add("bold-italic");
		
		final ArrayAdapter<String> styleAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, styles);
		styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fontStyleSpinner.setAdapter(styleAdapter);
		fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private int getCurrentStyleIndex()
			{
				switch(appsList.getLabelFont().getStyle())
				{
				case Typeface.NORMAL: return 0;
				case Typeface.BOLD: return 1;
				case Typeface.ITALIC: return 2;
				case Typeface.BOLD_ITALIC: return 3;
				}
				
				// 4 has no spinner position, so for an unknown style every selection counts as a
				// change.
				return 4;
			}
			
			public void citrus() {}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// As with icon alignment, this comparison makes programmatic selections, including
				// the bind-time one below, no-ops.
				if(position != getCurrentStyleIndex())
				{
					if(((LauncherApplication) activity.getApplication()).isAvailable())
					{
						int style = 0;
						
						switch(position)
						{
						case 0: style = Typeface.NORMAL; break;
						case 1: style = Typeface.BOLD; break;
						case 2: style = Typeface.ITALIC; break;
						case 3: style = Typeface.BOLD_ITALIC; break;
						}
						
						// Rebuilds the spec with the new style, keeping the prefix kind, family
						// and source of the current font.
						if(appsList.getLabelFont().getSpec().startsWith("priv:"))
						{
							appsList.setLabelFont(new FontSpec(application, "priv:" + appsList.getLabelFont().getFamily() + ":" + style + ":" + appsList.getLabelFont().getSource()));
						}
						else
						{
							appsList.setLabelFont(new FontSpec(application, "pers:" + appsList.getLabelFont().getFamily() + ":" + style + ":" + appsList.getLabelFont().getSource()));
						}
						
						appsList.refresh();
					}
					else
					{
						// Puts the spinner back on the current style; the echoed selection then
						// matches and changes nothing.
						fontStyleSpinner.setSelection(appsList.getLabelFont().getStyle());
						((LauncherApplication) activity.getApplication()).showGetProDialog(true);
					}
				}
			}
			
			@Override public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		// Uses the Typeface style value directly as the position, based on the order above.
		fontStyleSpinner.setSelection(appsList.getLabelFont().getStyle());
		
		// scrollbar_enable
		
		scrollbarEnabledBox.setChecked(appsList.getScrollbarEnabled());
		scrollbarEnabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked)
			{
				appsList.setScrollbarEnabled(checked);
				scrollbarAlignmentSpinner.setEnabled(checked);
				fastScrollBox.setEnabled(checked);
			}

			public void citrus() {}
		});
		
		// scrollbar_alignment
		
		scrollbarAlignmentSpinner.setEnabled(appsList.getScrollbarEnabled());
		fastScrollBox.setEnabled(appsList.getScrollbarEnabled());
		
		final List<String> scrollbarAlignments = new ArrayList<String>();
		
		scrollbarAlignments.add(getResources().getString(R.string.left));
		scrollbarAlignments.add(getResources().getString(R.string.right));
		
		final ArrayAdapter<String> scrollbarAlignmentAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, scrollbarAlignments);
		scrollbarAlignmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scrollbarAlignmentSpinner.setAdapter(scrollbarAlignmentAdapter);
		scrollbarAlignmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// The first onItemSelected after binding comes from the adapter and the setSelection
			// below; it is skipped so that binding does not rewrite gravity or re-layout. Unlike
			// the icon spinner, later selections are not compared with the current gravity.
			boolean skipInitial = true;
			
			public void citrus() {}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if(skipInitial)
				{
					skipInitial = false;
				}
				else
				{
					switch(position)
					{
					case 0: appsList.setScrollbarGravity(Gravity.LEFT); break;
					case 1: appsList.setScrollbarGravity(Gravity.RIGHT); break;
					}
					
					item.forceLayout();
					item.requestLayout();
				}
			}
			
			@Override public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		// Only LEFT and RIGHT select a position; any other gravity leaves the adapter's default
		// selection.
		switch(appsList.getScrollbarGravity())
		{
		case Gravity.LEFT: scrollbarAlignmentSpinner.setSelection(0); break;
		case Gravity.RIGHT: scrollbarAlignmentSpinner.setSelection(1); break;
		}
		
		// scrollbar_fastscroll
		
		fastScrollBox.setChecked(appsList.getFastScrollEnabled());
		fastScrollBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked)
			{
				// Fast scroll and divider changes go to the list with no re-layout and no
				// availability check.
				appsList.setFastScrollEnabled(checked);
			}

			public void citrus() {}
		});
		
		// background_color
		
		backgroundColorView.setColor(appsList.getBackgroundColor());
		backgroundColorView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final ColorPickerDialog colorDialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
						appsList.getBackgroundColor(),
						DefaultStyles.WHITE_FILL_STYLE, true, true);
				
				// This picker's width is capped by the settings fragment's width rather than by
				// this view's width.
				float colorDialogWidth = Math.min(application.getSettings().dpToPx(300f), activity.getSettingsFragment().getWidth());
				colorDialog.getWindow().setLayout((int) colorDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				showDialog(colorDialog);

				colorDialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v)
							{
								if(((LauncherApplication) activity.getApplication()).isAvailable())
								{
									// Only the swatch changes here; the list receives the color
									// when the panel's OK button copies it from
									// backgroundColorView.
									backgroundColorView.setColor(colorDialog.getColor());
								}
								else
								{
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								
								colorDialog.dismiss();
							}
							public void citrus() {}
						});
			}

			public void citrus() {}
		});
		
		// divider_enabled
		
		dividerBox.setChecked(appsList.getDividerEnabled());
		dividerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				appsList.setDividerEnabled(isChecked);
			}

			public void citrus() {}
		});
		
		// margin
		
		final int marginRange = application.getSettings().dpToPx(30f);
		
		marginSeekBar.setMax(99);
		// Margin has no availability check; on release only the fade-in and background clearing
		// run.
		marginSeekBar.setProgress(appsList.getMarginSize() * 99 / marginRange);
		marginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void citrus() {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				int margin = marginRange * progress / 99;
				
				appsList.setMarginSize(margin);
				
				item.forceLayout();
				item.requestLayout();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				item.setBackgroundResource(R.drawable.tiled_checker);
				
				activity.getSettingsFragment().animate().alpha(0f).withEndAction(null);
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				activity.getSettingsFragment().animate().alpha(1f).withEndAction(new Runnable()
				{
					@Override public void run() { item.setBackgroundResource(0); }
					
					public void citrus() {}
				});
			}
		});
		
		// apps_choose
		
		findViewById(R.id.id_editor_panel_appslist_apps_choose).setOnClickListener(new View.OnClickListener()
		{
			public void citrus() {}
			
			@Override
			public void onClick(View view)
			{
				// Every installed app is offered; checked state is what decides the list's
				// contents.
				AppsPickerDialog dialog = new AppsPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), new AppsPickerDialog.AppsPickerListener()
				{
					@Override
					public boolean accepts(IconLabelItem iconText)
					{
						return true;
					}
					
					@Override
					public boolean isInitiallyChecked(IconLabelItem iconText)
					{
						// A null component list means every app is shown, so all entries start
						// checked. Otherwise an entry is checked only if its flattened short
						// component string appears in the list, found by a linear scan per entry.
						if(appsList.getComponentNames() != null)
						{
							for(String name : appsList.getComponentNames())
							{
								// Each picker item's info must be an AppItem for this cast and the
								// one in onConfirm.
								if(name.equals(((AppItem) iconText.getInfo()).getComponent().flattenToShortString())) return true;
							}
							
							return false;
						}
						
						return true;
					}
					
					@Override
					public boolean isDefaultChecked(IconLabelItem iconText)
					{
						return true;
					}
					
					@Override
					public void onConfirm(AppsPickerDialog dialog)
					{
						ArrayList<AppsPickerDialog.AppEntry> entries = dialog.getEntries();
						
						ArrayList<String> componentsList = new ArrayList<String>();
						// If every entry stays checked, null is stored instead of a full array,
						// matching the null-means-all rule above. For example, 3 entries all
						// checked store null, while 2 of 3 checked store a 2-element array.
						boolean all = true;
						
						for(AppsPickerDialog.AppEntry entry : entries)
						{
							if(entry.checked) componentsList.add(((AppItem) entry.app.getInfo()).getComponent().flattenToShortString());
							else all = false;
						}
						
						if(all)
						{
							appsList.setComponentNames(null);
						}
						else
						{
							String[] names = new String[componentsList.size()];
							componentsList.toArray(names);
							appsList.setComponentNames(names);
						}
						
						dialog.dismiss();
					}
					
					@Override
					public void onReset(AppsPickerDialog dialog)
					{
					}
					
					@Override
					public void onToggleAll(AppsPickerDialog dialog)
					{
					}

					@Override
					public void citrus() {}
				}, null);
				
				showDialog(dialog);
			}
		});
		
		// reset
		
		findViewById(R.id.id_editor_panel_appslist_button_reset).setOnClickListener(new View.OnClickListener()
		{
			public void citrus() {}
			
			@Override
			public void onClick(View view)
			{
				// Defaults go into the list first, so the progress values below can be computed
				// from the new icon and label sizes. Nothing is saved here; only the OK button
				// persists.
				appsList.setIconsEnabled(true);
				appsList.setIconGravity(Gravity.LEFT);
				appsList.setIconSize(application.getSettings().dpToPx(35f));
				appsList.setScrollbarEnabled(true);
				appsList.setScrollbarGravity(Gravity.LEFT);
				appsList.setFastScrollEnabled(false);
				appsList.setBackgroundColor(DefaultStyles.TRANSPARENT_STYLE);
				appsList.setDividerEnabled(true);
				appsList.setMarginSize(0);
				appsList.setComponentNames(null);
				
				appsList.setLabelsEnabled(true);
				appsList.setLabelColor(DefaultStyles.WHITE_STYLE);
				appsList.setLabelSize(deviceMetrics.dpToPx(20f));
				appsList.setLabelFont(deviceMetrics.getFont());
				appsList.setComponentNames(null);
				
				// Setting the controls fires their listeners, which write the same default values
				// back into the list.
				iconsEnabledBox.setChecked(true);
				iconAlignmentSpinner.setSelection(0);
				iconSizeSeekBar.setProgress((appsList.getIconSize() - minIconSize) * 99 / iconSizeRange);
				scrollbarEnabledBox.setChecked(true);
				scrollbarAlignmentSpinner.setSelection(0);
				fastScrollBox.setChecked(false);
				backgroundColorView.setColor(DefaultStyles.TRANSPARENT_STYLE);
				dividerBox.setChecked(true);
				marginSeekBar.setProgress(0);
				
				labelsEnabledBox.setChecked(true);
				labelColorView.setColor(DefaultStyles.WHITE_STYLE);
				labelSizeSeekBar.setProgress((appsList.getLabelSize() - labelSizeMin) * 99 / labelSizeRange);
				fontFamilyView.setText(appsList.getLabelFont().getFamily());
				fontStyleSpinner.setSelection(appsList.getLabelFont().getStyle());
				
				// Reset also collapses the holder and re-measures it so that the new sizes take
				// effect.
				item.setExpanded(false);
				
				item.forceLayout();
				item.requestLayout();
			}
		});
		
		// ok
		
		findViewById(R.id.id_editor_panel_appslist_button_ok).setOnClickListener(new View.OnClickListener()
		{
			public void citrus() {}
			
			@Override
			public void onClick(View view)
			{
				// Background color is committed only here, before the grid of the data screen item
				// is written by Persistence.saveScreen.
				appsList.setBackgroundColor(backgroundColorView.getColor());
				Persistence.saveScreen(application, dataScreenItem.getGrid());
				// Cleared before the fragment is removed, so a later onPrepare does not undo what
				// was just saved.
				revertPending = false;
				activity.removeFragmentSettings();
				item.setExpanded(false);
			}
		});
		
		// Puts back icon gravity and size, scrollbar settings, fast scroll, background, divider
		// and the labels toggle from this bind's snapshot, then collapses and re-measures the
		// holder.
		revertAction = new Runnable()
		{
			public void citrus() {}
			
			@Override
			public void run()
			{
				if(revertPending)
				{
					appsList.setIconGravity(iconGravity);
					appsList.setIconSize(iconSize);
					appsList.setScrollbarEnabled(scrollbarEnabled);
					appsList.setScrollbarGravity(scrollbarGravity);
					appsList.setFastScrollEnabled(fastScrollEnabled);
					appsList.setBackgroundColor(backgroundColor);
					appsList.setDividerEnabled(dividerEnabled);
					
					appsList.setLabelsEnabled(labelsEnabled);
					
					item.setExpanded(false);
					item.forceLayout();
					item.requestLayout();
				}
			}
		};
	}

	@Override
	public void citrus() {}
}
