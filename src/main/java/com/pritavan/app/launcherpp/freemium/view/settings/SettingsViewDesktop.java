/*
 * Builds the desktop section of the settings screen, in which each of eight rows opens its own
 * settings dialog. setActive(true) must run first: it loads the shared DataDesktop into settings
 * and routes the row clicks to onClick, which picks a show...Dialog method. Each method passes
 * showSettings a layout and a SettingsDialogCallbacks object. That object snapshots the current
 * values in onViewInflated and pushes edits to the live desktop as the user makes them, so the
 * desktop previews the change. onClosed writes the snapshot back while the dialog is still
 * interactive. onApply clears that flag and saves through Persistence, so the later restore is
 * skipped. Paid-only controls are checked with isAvailable(): when it is false they revert and
 * show the upgrade prompt, and onPause paints a pro_only_top marker behind them.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.android.util.dialog.FontPickerDialog;
import com.pritavan.android.util.text.TextSizeUtils;
import com.pritavan.android.util.view.PageTransformer;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.view.pageindicator.PageIndicator;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;
import com.pritavan.app.launcherpp.freemium.view.settings.view.PageTransformFrame;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;
import com.pritavan.app.launcherpp.freemium.view.settings.view.WallpaperLimitsPreview;
import com.pritavan.app.launcherpp.freemium.view.transition.CubeInTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.CubeOutTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.DepthPageTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.FadeRotateTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.FadeSlideTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.FadeTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.FlipTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.RotateLeftTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.RotateRightTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.VisibilityTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.ZoomOutTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Desktop settings page; each show...Dialog method builds one anonymous callback object whose
 * fields live only while its dialog is open, while the settings field below is shared by all of
 * them.
 */
public class SettingsViewDesktop extends BaseSettingsDialog
		{
		/**
		 * Desktop settings object that every dialog reads and writes in place; it is null until
		 * setActive(true) fetches it, so no dialog can open before that.
		 */
		private DataDesktop settings;
		
		public SettingsViewDesktop(Context context, AttributeSet attrs, int defStyle)
			{
			super(context, attrs, defStyle);
			}
		
		public SettingsViewDesktop(Context context, AttributeSet attrs)
			{
			super(context, attrs);
			}
		
		public SettingsViewDesktop(Context context)
			{
			super(context);
			}
		
		/**
		 * Page scrolling dialog: mode (normal or infinite), elasticity and edge shade, each pushed
		 * straight to the desktop view pager as it changes.
		 */
		private void showPageScrollDialog()
			{
			showSettings(R.layout.settings_dialog_pagescrolling, new SettingsDialogCallbacks()
				{
				// Values captured when the dialog opens, so onClosed can put them back if the
				// dialog is dismissed without applying.
				private int					mode;
				private float				elasticity;
				private int					shade;
				
				private RadioGroup			modeGroup;
				private RadioButton			normalRadio;
				private RadioButton			infiniteRadio;
				
				private SettingsSeekBar	elasticitySeekBar;
				private Spinner			shadeSpinner;
				
				// Elasticity is stored as a float from 0 to 1 and shown as progress from 0 to 99;
				// 0.5 becomes (int) 49.5 = 49, and progress 49 maps back to about 0.495.
				final int						maxProgress	= 99;
				
				@Override
				public void onViewInflated(View contentView)
					{
					mode = settings.getPageScrollMode();
					elasticity = settings.getPageScrollElasticity();
					shade = settings.getPageScrollShade();
					
					// Sets the pro-only markers before the controls are wired; the same method is
					// used as the onPause callback.
					onPause(contentView);
					
					infiniteRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_pagescroll_radio_mode_infinite);
					modeGroup = (RadioGroup) contentView.findViewById(R.id.id_settings_dialog_pagescroll_radiogroup_mode);
					normalRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_pagescroll_radio_mode_normal);
					elasticitySeekBar = (SettingsSeekBar) contentView.findViewById(R.id.id_settings_dialog_pagescroll_elasticity);
					shadeSpinner = (Spinner) contentView.findViewById(R.id.id_settings_dialog_pagescroll_spinner_shade);
					
					// Paging Mode control
					
					switch (settings.getPageScrollMode())
						{
						// Mode 0 is normal paging and mode 1 is infinite. Infinite disables
						// elasticity and shade and dims the shade spinner to 0.2 alpha. Any other
						// stored value leaves both radios unchecked.
						case 0:
							normalRadio.setChecked(true);
							elasticitySeekBar.setEnabled(true);
							shadeSpinner.setEnabled(true);
							shadeSpinner.setAlpha(1);
							break;
						case 1:
							infiniteRadio.setChecked(true);
							elasticitySeekBar.setEnabled(false);
							shadeSpinner.setEnabled(false);
							shadeSpinner.setAlpha(0.2f);
							break;
						}
					
					// Writes the new mode to settings first and then pushes it to the pager, so
					// pager and settings stay equal after each toggle.
					modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
						{
						@Override
						public void onCheckedChanged(RadioGroup modeGroup, int radio)
							{
							switch (radio)
								{
								case R.id.id_settings_dialog_pagescroll_radio_mode_normal:
									settings.setPageScrollMode(0);
									elasticitySeekBar.setEnabled(true);
									shadeSpinner.setEnabled(true);
									shadeSpinner.setAlpha(1);
									break;
								case R.id.id_settings_dialog_pagescroll_radio_mode_infinite:
									settings.setPageScrollMode(1);
									elasticitySeekBar.setEnabled(false);
									shadeSpinner.setEnabled(false);
									shadeSpinner.setAlpha(0.2f);
									break;
								}
							
							desktop.getDekstopViewPager().setPageScrollMode(settings.getPageScrollMode());
							}
						});
					
					// Elasticity control
					
					elasticitySeekBar.setMax(maxProgress);
					// Starting progress is truncated from the stored float, e.g. 0.25 * 99 = 24.75
					// becomes 24.
					elasticitySeekBar.setProgress((int) (settings.getPageScrollElasticity() * maxProgress));
					elasticitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
						@Override
						public void onStopTrackingTouch(SeekBar seekBar)
							{
							// Elasticity is a paid feature. onProgressChanged stores nothing while
							// it is unavailable, so the stored value is still the old one and the
							// bar snaps back to it here before the upgrade prompt shows.
							if ( ! ((LauncherApplication) activity.getApplication()).isAvailable())
								{
								((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								elasticitySeekBar.setProgress((int) (settings.getPageScrollElasticity() * maxProgress));
								}
							}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar)
							{
							}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
							{
							if (((LauncherApplication) activity.getApplication()).isAvailable())
								{
								// Progress is divided by 99, e.g. 24 gives about 0.242, and that
								// is pushed to the pager at once.
								settings.setPageScrollElasticity((progress) / (float) maxProgress);
								desktop.getDekstopViewPager().setPageScrollElasticity(settings.getPageScrollElasticity());
								// With zero elasticity the shade has nothing to act on, so the
								// shade spinner is disabled and dimmed; any other value enables it
								// again.
								if (progress == 0)
									{
									shadeSpinner.setEnabled(false);
									shadeSpinner.setAlpha(0.2f);
									}
								else
									{
									shadeSpinner.setEnabled(true);
									shadeSpinner.setAlpha(1);
									}
								}
							}
						});
					
					// Page Shade control
					
					shadeSpinner.setAdapter(new BaseAdapter()
						{
						// Fixed three-entry adapter. Positions 0, 1 and 2 are none, gradient and
						// shadow, and the position itself is the stored shade value.
						LayoutInflater inflater = LayoutInflater.from(activity);
						
						@Override
						@SuppressLint("ViewHolder")
						public View getView(int position, View convertView, ViewGroup parent)
							{
							// Inflates a fresh row every time without reusing convertView, which
							// is why the ViewHolder lint warning is suppressed, and adds a 5dp top
							// margin to the row root.
							View view = inflater.inflate(R.layout.layout_pagescroll_shade, parent, false);
							((FrameLayout.LayoutParams) view.findViewById(R.id.id_layout_pagescroll_shade_root).getLayoutParams()).topMargin = deviceMetrics
								.dpToPx(5f);
							TextView previewText = (TextView) view.findViewById(R.id.id_layout_pagescroll_shade_preview);
							switch (position)
								{
								case 0:
									previewText.setBackground(null);
									previewText.setText(getResources().getString(R.string.none));
									break;
								case 1:
									previewText.setBackground(getResources().getDrawable(R.drawable.shade_gradient_right));
									previewText.setText(getResources().getString(R.string.gradient));
									break;
								case 2:
									previewText.setBackground(getResources().getDrawable(R.drawable.shade_shadow_right));
									previewText.setText(getResources().getString(R.string.shadow));
									break;
								}
							return view;
							}
						
						@Override
						public long getItemId(int position)
							{
							return position;
							}
						
						@Override
						public Object getItem(int position)
							{
							// The spinner works only with positions, so no item object is needed.
							return null;
							}
						
						@Override
						public int getCount()
							{
							return 3;
							}
						});
					// Selects the stored shade before the listener is attached. The listener's
					// equality check also makes any later initial selection callback do nothing.
					shadeSpinner.setSelection(settings.getPageScrollShade());
					shadeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
							{
							// Acts only when the position differs from the stored shade, which
							// turns the revert below and the initial callback into no-ops.
							if (settings.getPageScrollShade() != position)
								if (((LauncherApplication) activity.getApplication()).isAvailable())
									{
									settings.setPageScrollShade(position);
									desktop.getDekstopViewPager().setPageScrollShade(settings.getPageScrollShade());
									}
								else
									{
									// Puts the spinner back on the stored shade when the feature
									// is unavailable. That selection hits the equality check above
									// and stores nothing.
									shadeSpinner.setSelection(settings.getPageScrollShade());
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
									}
							}
						
						@Override
						public void onNothingSelected(AdapterView<?> parent)
							{
							}
						});
					
					// Shade availability also follows elasticity when the dialog opens, the same
					// rule the progress listener applies later.
					if (settings.getPageScrollElasticity() == 0)
						{
						shadeSpinner.setEnabled(false);
						shadeSpinner.setAlpha(0.2f);
						}
					else
						{
						shadeSpinner.setEnabled(true);
						shadeSpinner.setAlpha(1);
						}
					}
				
				// Shows the pro_only_top background behind the elasticity and shade frames when
				// the paid features are unavailable; resource 0 removes the background.
				@Override
				public void onPause(View contentView)
					{
					contentView.findViewById(R.id.id_settings_dialog_pagescroll_elasticity_frame)
						.setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
					
					contentView.findViewById(R.id.id_settings_dialog_pagescroll_spinner_shade_frame)
						.setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
					}
				
				@Override
				public void onClosed(View contentView)
					{
					// The interactive flag is still set only if onApply has not run, so this
					// restores the opening snapshot both in settings and on the pager.
					if (isInteractive())
						{
						settings.setPageScrollMode(mode);
						settings.setPageScrollElasticity(elasticity);
						settings.setPageScrollShade(shade);
						desktop.getDekstopViewPager().setPageScrollMode(settings.getPageScrollMode());
						desktop.getDekstopViewPager().setPageScrollElasticity(settings.getPageScrollElasticity());
						desktop.getDekstopViewPager().setPageScrollShade(settings.getPageScrollShade());
						}
					}
				
				@Override
				public void onReset(View contentView)
					{
					// Default values: normal mode, elasticity 0.5, no shade. They go to the pager
					// and then to the controls.
					settings.setPageScrollMode(0);
					settings.setPageScrollElasticity(0.5f);
					settings.setPageScrollShade(0);
					desktop.getDekstopViewPager().setPageScrollMode(settings.getPageScrollMode());
					desktop.getDekstopViewPager().setPageScrollElasticity(settings.getPageScrollElasticity());
					desktop.getDekstopViewPager().setPageScrollShade(settings.getPageScrollShade());
					normalRadio.setChecked(true);
					elasticitySeekBar.setProgress(24);
					shadeSpinner.setSelection(settings.getPageScrollShade());
					}
				
				@Override
				public void onApply(View contentView)
					{
					// Clearing the interactive flag makes the later onClosed keep the edited
					// values instead of restoring the snapshot.
					setInteractive(false);
					Persistence.saveDesktop(application, settings);
					}
				});
			}
		
		/**
		 * Page transition dialog: a radio list of eleven effects. A looping preview scrolls
		 * between two fake pages A and B with the selected transformer.
		 */
		private void showPageTransitionDialog()
			{
			showSettings(R.layout.settings_dialog_pagetransition, new SettingsDialogCallbacks()
				{
				// Transformer in use when the dialog opened, restored by onClosed unless the
				// dialog was applied.
				private PageTransformer				pageTransformer;
				
				private RadioGroup					group;
				private RadioButton					simpleSlideRadio;
				private RadioButton					fadeSlideRadio;
				private RadioButton					crossFadeRadio;
				private RadioButton					cylinderInRadio;
				private RadioButton					cylinderOutRadio;
				private RadioButton					cubeInRadio;
				private RadioButton					cubeOutRadio;
				private RadioButton					stackRadio;
				private RadioButton					flipRadio;
				private RadioButton					carouselRadio;
				private RadioButton					accordionRadio;
				private FrameLayout					previewContainer;
				
				// Endless preview animation; it is cancelled on close so it does not keep running
				// after the dialog is gone.
				private ValueAnimator				animator;
				
				// Checks the radio that matches the stored transformer type, from 0 (simple slide)
				// to 10 (accordion). Any other type checks nothing. The group listener also calls
				// it to undo a refused pro choice.
				private void checkCurrentTransformer()
					{
					// Set current mode
					if (settings.getPageTransformer().getType() == 0)
						simpleSlideRadio.setChecked(true);
					else if (1 == settings.getPageTransformer().getType())
						fadeSlideRadio.setChecked(true);
					else if (2 == settings.getPageTransformer().getType())
						crossFadeRadio.setChecked(true);
					else if (3 == settings.getPageTransformer().getType())
						cylinderInRadio.setChecked(true);
					else if (4 == settings.getPageTransformer().getType())
						cylinderOutRadio.setChecked(true);
					else if (5 == settings.getPageTransformer().getType())
						cubeInRadio.setChecked(true);
					else if (6 == settings.getPageTransformer().getType())
						cubeOutRadio.setChecked(true);
					else if (7 == settings.getPageTransformer().getType())
						stackRadio.setChecked(true);
					else if (8 == settings.getPageTransformer().getType())
						flipRadio.setChecked(true);
					else if (9 == settings.getPageTransformer().getType())
						carouselRadio.setChecked(true);
					else if (10 == settings.getPageTransformer().getType())
						accordionRadio.setChecked(true);
					}
				
				@Override
				public void onViewInflated(View contentView)
					{
					// Keeps the very instance held in settings, because the listener replaces it
					// with new objects rather than changing it.
					pageTransformer = settings.getPageTransformer();
					onPause(contentView);
					
					// Page hover animation
					
					final TextView pageA = new TextView(activity);
					pageA.setBackgroundResource(R.drawable.page_hover);
					pageA.setGravity(Gravity.CENTER);
					pageA.setText("A");
					pageA.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceMetrics.dpToPx(70f));
					pageA.setTextColor(Color.BLACK);
					pageA.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					
					final TextView pageB = new TextView(activity);
					pageB.setBackgroundResource(R.drawable.page_hover);
					pageB.setGravity(Gravity.CENTER);
					pageB.setText("B");
					pageB.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceMetrics.dpToPx(70f));
					pageB.setTextColor(Color.BLACK);
					pageB.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					
					// The preview frame shows the current transformer over a checkered background
					// and holds both pages side by side.
					final PageTransformFrame previewFrame = new PageTransformFrame(activity);
					previewFrame.setBackgroundResource(R.drawable.tiled_checker);
					previewFrame.setPageTransformer(settings.getPageTransformer());
					previewFrame.addView(pageA);
					previewFrame.addView(pageB);
					
					previewContainer = (FrameLayout) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_preview);
					previewContainer.addView(previewFrame);
					
					// Radios
					
					simpleSlideRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_simpleslide);
					fadeSlideRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_fadeslide);
					crossFadeRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_crossfade);
					cylinderInRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_cylinderin);
					cylinderOutRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_cylinderout);
					cubeInRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_cubein);
					cubeOutRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_cubeout);
					stackRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_stack);
					flipRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_flip);
					carouselRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_carousel);
					accordionRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_accordion);
					
					// The radio is checked before the group listener exists, so opening the dialog
					// does not swap in a new transformer.
					checkCurrentTransformer();
					
					// Available effects
					
					group = (RadioGroup) contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radiogroup);
					RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener()
						{
						@Override
						public void onCheckedChanged(RadioGroup group, int radio)
							{
							// Each radio sets a new transformer instance. Flip, carousel and
							// accordion are paid. When they are unavailable, the stored radio is
							// checked again and the method returns, so pager and preview keep the
							// old effect.
							switch (radio)
								{
								case R.id.id_settings_dialog_scrolleffect_radio_simpleslide:
									settings.setPageTransformer(new VisibilityTransformer());
									break;
								case R.id.id_settings_dialog_scrolleffect_radio_fadeslide:
									settings.setPageTransformer(new FadeTransformer());
									break;
								case R.id.id_settings_dialog_scrolleffect_radio_crossfade:
									settings.setPageTransformer(new FadeSlideTransformer());
									break;
								case R.id.id_settings_dialog_scrolleffect_radio_cylinderin:
									settings.setPageTransformer(new RotateLeftTransformer());
									break;
								case R.id.id_settings_dialog_scrolleffect_radio_cylinderout:
									settings.setPageTransformer(new RotateRightTransformer());
									break;
								case R.id.id_settings_dialog_scrolleffect_radio_cubein:
									settings.setPageTransformer(new CubeInTransformer());
									break;
								case R.id.id_settings_dialog_scrolleffect_radio_cubeout:
									settings.setPageTransformer(new CubeOutTransformer());
									break;
								case R.id.id_settings_dialog_scrolleffect_radio_stack:
									settings.setPageTransformer(new DepthPageTransformer());
									break;
								case R.id.id_settings_dialog_scrolleffect_radio_flip:
									if (((LauncherApplication) activity.getApplication()).isAvailable())
										settings.setPageTransformer(new FlipTransformer());
									else
										{
										checkCurrentTransformer();
										((LauncherApplication) activity.getApplication()).showGetProDialog(true);
										return;
										}
									break;
								case R.id.id_settings_dialog_scrolleffect_radio_carousel:
									if (((LauncherApplication) activity.getApplication()).isAvailable())
										settings.setPageTransformer(new FadeRotateTransformer());
									else
										{
										checkCurrentTransformer();
										((LauncherApplication) activity.getApplication()).showGetProDialog(true);
										return;
										}
									break;
								case R.id.id_settings_dialog_scrolleffect_radio_accordion:
									if (((LauncherApplication) activity.getApplication()).isAvailable())
										settings.setPageTransformer(new ZoomOutTransformer());
									else
										{
										checkCurrentTransformer();
										((LauncherApplication) activity.getApplication()).showGetProDialog(true);
										return;
										}
									break;
								}
							
							// The new transformer goes to the desktop pager and the preview frame.
							// Both pages are then reset to neutral alpha, scale, rotation,
							// translation and Z with centred pivots, so no value left by the
							// previous effect stays on screen.
							desktop.getDekstopViewPager().setPageTransformer(settings.getPageTransformer());
							previewFrame.setPageTransformer(settings.getPageTransformer());
							
							pageA.setAlpha(1);
							pageA.setPivotX(pageA.getWidth() / 2);
							pageA.setPivotY(pageA.getHeight() / 2);
							pageA.setScaleX(1);
							pageA.setScaleY(1);
							pageA.setRotation(0);
							pageA.setRotationX(0);
							pageA.setRotationY(0);
							pageA.setTranslationX(0);
							pageA.setTranslationY(0);
							pageA.setZ(0);
							
							pageB.setAlpha(1);
							pageB.setPivotX(pageB.getWidth() / 2);
							pageB.setPivotY(pageB.getHeight() / 2);
							pageB.setScaleX(1);
							pageB.setScaleY(1);
							pageB.setRotation(0);
							pageB.setRotationX(0);
							pageB.setRotationY(0);
							pageB.setTranslationX(0);
							pageB.setTranslationY(0);
							pageB.setZ(0);
							}
						};
					group.setOnCheckedChangeListener(groupListener);
					
					// Demonstration
					
					if (animator != null)
						animator.cancel();
					// Runs 0 to 1 over one second and back again (REVERSE) forever, with
					// accelerate-decelerate easing, so the preview swings to the second page and
					// back.
					animator = ValueAnimator.ofFloat(0, 1);
					animator.setDuration(1000);
					animator.setInterpolator(DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR);
					animator.setRepeatCount(ValueAnimator.INFINITE);
					animator.setRepeatMode(ValueAnimator.REVERSE);
					
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
						{
						@Override
						public void onAnimationUpdate(ValueAnimator animation)
							{
							float factor = (Float) animation.getAnimatedValue();
							// Scrolls from 1% to 99% of the frame width. For a width of 500:
							// padding = 5, and scrollX goes from 5 to 5 + 490 = 495. This keeps a
							// sliver of both pages in the transition at the ends.
							int padding = previewFrame.getWidth() * 1 / 100;
							previewFrame.setScrollX(padding + (int) (previewFrame.getWidth() * 98 / 100 * factor));
							}
						});
					animator.start();
					}
				
				// Marks the three paid effects with the pro_only_top background when they are
				// unavailable.
				@Override
				public void onPause(View contentView)
					{
					contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_flip).setBackgroundResource(((LauncherApplication) activity
						.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
					contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_carousel).setBackgroundResource(((LauncherApplication) activity
						.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
					contentView.findViewById(R.id.id_settings_dialog_scrolleffect_radio_accordion).setBackgroundResource(((LauncherApplication) activity
						.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
					}
				
				@Override
				public void onClosed(View contentView)
					{
					// Stops the endless preview before anything else; the animator is nulled so a
					// reopened dialog starts fresh.
					if (animator != null)
						{
						animator.cancel();
						animator = null;
						}
					// Without apply, the opening transformer goes back into settings and onto the
					// pager.
					if (isInteractive())
						{
						settings.setPageTransformer(pageTransformer);
						desktop.getDekstopViewPager().setPageTransformer(settings.getPageTransformer());
						}
					}
				
				@Override
				public void onReset(View contentView)
					{
					// Checking cylinder-out runs the group listener, which also updates the
					// preview. The explicit set then makes sure settings and pager hold
					// RotateRightTransformer even if that radio was already checked.
					cylinderOutRadio.setChecked(true);
					settings.setPageTransformer(new RotateRightTransformer());
					desktop.getDekstopViewPager().setPageTransformer(settings.getPageTransformer());
					}
				
				@Override
				public void onApply(View contentView)
					{
					setInteractive(false);
					Persistence.saveDesktop(application, settings);
					}
				});
			}
		
		/**
		 * Wallpaper scrolling dialog: mode (none, normal or reversed) plus left and right scroll
		 * limits kept separately for portrait and landscape and edited in a range preview.
		 */
		private void showWallpaperScrollDialog()
			{
			showSettings(R.layout.settings_dialog_dektop_wallpaperscrolling, new SettingsDialogCallbacks()
				{
				// Values at dialog open. onClosed restores them unless apply ran.
				private int						savedMode;
				private float					savedPortraitLeft;
				private float					savedPortraitRight;
				private float					savedLandscapeLeft;
				private float					savedLandscapeRight;
			
				// Working copy of the four limits: 0 and 1 are portrait left and right, 2 and 3
				// are landscape left and right. The preview shows one orientation at a time, and
				// the hidden one's values wait here.
				private float[]				limits;
				
				private RadioGroup			group;
				private RadioButton			noneRadio;
				private RadioButton			normalRadio;
				private RadioButton			reversedRadio;
				
				private WallpaperLimitsPreview	limitsPreview;
				private Spinner			orientationSpinner;
				
				@Override
				public void onViewInflated(View contentView)
					{
					savedMode = settings.getWallpaperScrollMode();
					savedPortraitLeft = settings.getWallpaperPortraitLeft();
					savedPortraitRight = settings.getWallpaperPortraitRight();
					savedLandscapeLeft = settings.getWallpaperLandscapeLeft();
					savedLandscapeRight = settings.getWallpaperLandscapeRight();
					limits = new float[]
						{ savedPortraitLeft, savedPortraitRight, savedLandscapeLeft, savedLandscapeRight };
					
					onPause(contentView);
					
					limitsPreview = (WallpaperLimitsPreview) contentView.findViewById(R.id.id_settings_dialog_desktop_desktop_wallpaperscroll_limits);
					orientationSpinner = (Spinner) contentView.findViewById(R.id.id_settings_dialog_desktop_desktop_wallpaperscroll_orientation);
					noneRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_desktop_desktop_wallpaperscroll_radio_none);
					normalRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_desktop_desktop_wallpaperscroll_radio_normal);
					reversedRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_desktop_desktop_wallpaperscroll_radio_reversed);
					group = (RadioGroup) contentView.findViewById(R.id.id_settings_dialog_desktop_desktop_wallpaperscroll_radiogroup);
					
					// The preview starts on the device's current orientation, matching the spinner
					// selection set below.
					limitsPreview.setPortraitSelected(deviceMetrics.isPortrait());
					limitsPreview.setOnRangeChangedListener(new WallpaperLimitsPreview.OnRangeDragListener()
						{
						@Override
						public void onDragStart()
							{
							}
						
						@Override
						public void onDragEnd()
							{
							// Range editing is paid. When the drag ends without availability, the
							// preview snaps back to the limits saved for the orientation shown in
							// the spinner.
							if ( ! ((LauncherApplication) activity.getApplication()).isAvailable())
								{
								limitsPreview.setPositionLeft(orientationSpinner.getSelectedItemPosition() == 0 ? limits[0] : limits[2]);
								limitsPreview.setPositionRight(orientationSpinner.getSelectedItemPosition() == 0 ? limits[1] : limits[3]);
								((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
							}
						});
					
					// Spinner position 0 is portrait and 1 is landscape; the listener and the
					// limit indexes depend on this order.
					List<String> items = new ArrayList<String>();
					items.add(SettingsViewDesktop.this.getResources().getString(R.string.portrait));
					items.add(SettingsViewDesktop.this.getResources().getString(R.string.landscape));
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(SettingsViewDesktop.this.getContext(), android.R.layout.simple_spinner_item, items);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					orientationSpinner.setAdapter(adapter);
					orientationSpinner.setSelection(deviceMetrics.isPortrait() ? 0 : 1);
					orientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
						// The first callback only reflects the starting selection, so it saves
						// nothing. The preview then just loads its values below.
						boolean firstSelection = true;
						
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
							{
							if (firstSelection)
								firstSelection = false;
							else
								{
								// A change to portrait means the preview was showing landscape, so
								// its handles are saved into slots 2 and 3; a change to landscape
								// saves them into 0 and 1.
								if (position == 0)
									{
									limits[2] = limitsPreview.getPositionLeft();
									limits[3] = limitsPreview.getPositionRight();
									}
								else
									{
									limits[0] = limitsPreview.getPositionLeft();
									limits[1] = limitsPreview.getPositionRight();
									}
								}
							
							
							// Loads the newly chosen orientation. For example, choosing landscape
							// sets the handles to limits[2] and limits[3].
							limitsPreview.setPortraitSelected(position == 0);
							limitsPreview.setPositionLeft(position == 0 ? limits[0] : limits[2]);
							limitsPreview.setPositionRight(position == 0 ? limits[1] : limits[3]);
							}
						
						@Override
						public void onNothingSelected(AdapterView<?> parent)
							{
							}
						});
					
					// Mode 0 is none, 1 normal, 2 reversed. With none, the orientation spinner and
					// limits preview are disabled and dimmed to 0.2, since limits have no effect.
					switch (settings.getWallpaperScrollMode())
						{
						case 1:
							normalRadio.setChecked(true);
							orientationSpinner.setEnabled(true);
							limitsPreview.setEnabled(true);
							limitsPreview.setAlpha(1);
							break;
						case 0:
							noneRadio.setChecked(true);
							orientationSpinner.setEnabled(false);
							limitsPreview.setEnabled(false);
							limitsPreview.setAlpha(0.2f);
							break;
						case 2:
							reversedRadio.setChecked(true);
							orientationSpinner.setEnabled(true);
							limitsPreview.setEnabled(true);
							limitsPreview.setAlpha(1);
							break;
						}
					
					// Only the mode changes here; the limits reach settings in onApply and the
					// layout refresh happens there.
					RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener()
						{
						@Override
						public void onCheckedChanged(RadioGroup group, int radio)
							{
							switch (radio)
								{
								case R.id.id_settings_dialog_desktop_desktop_wallpaperscroll_radio_normal:
									settings.setWallpaperScrollMode(1);
									orientationSpinner.setEnabled(true);
									limitsPreview.setEnabled(true);
									limitsPreview.setAlpha(1);
									break;
								case R.id.id_settings_dialog_desktop_desktop_wallpaperscroll_radio_none:
									settings.setWallpaperScrollMode(0);
									orientationSpinner.setEnabled(false);
									limitsPreview.setEnabled(false);
									limitsPreview.setAlpha(0.2f);
									break;
								case R.id.id_settings_dialog_desktop_desktop_wallpaperscroll_radio_reversed:
									settings.setWallpaperScrollMode(2);
									orientationSpinner.setEnabled(true);
									limitsPreview.setEnabled(true);
									limitsPreview.setAlpha(1);
									break;
								}
							}
						};
					group.setOnCheckedChangeListener(groupListener);
					}
				
				@Override
				public void onPause(View contentView)
					{
					// Marks the limits frame with the pro_only_top background when range editing
					// is unavailable.
					contentView.findViewById(R.id.id_settings_dialog_desktop_desktop_wallpaperscroll_limits_frame)
						.setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
					}
				
				@Override
				public void onClosed(View contentView)
					{
					// Restores the mode and all four limits. The limits are written to settings
					// only by onApply.
					if (isInteractive())
						{
						settings.setWallpaperScrollMode(savedMode);
						settings.setWallpaperPortraitLeft(savedPortraitLeft);
						settings.setWallpaperPortraitRight(savedPortraitRight);
						settings.setWallpaperLandscapeLeft(savedLandscapeLeft);
						settings.setWallpaperLandscapeRight(savedLandscapeRight);
						}
					}
				
				@Override
				public void onReset(View contentView)
					{
					// Resets both orientations to the full range 0..1 and normal mode. Checking
					// the radio runs the listener, which sets mode 1.
					limits[0] = 0;
					limits[1] = 1;
					limits[2] = 0;
					limits[3] = 1;
					
					normalRadio.setChecked(true);
					limitsPreview.setPositionLeft(0);
					limitsPreview.setPositionRight(1);
					limitsPreview.invalidate();
					}
				
				@Override
				public void onApply(View contentView)
					{
					// Clears the interactive flag and refreshes the desktop layout before the
					// limits are written back.
					setInteractive(false);
					
					desktop.refreshLayout(false, true, false, false);
					
					// Override the current range
					if (limitsPreview.isPortrait())
						{
						// The spinner listener saves only the orientation being left, so the one
						// still on screen is captured here from the preview handles.
						limits[0] = limitsPreview.getPositionLeft();
						limits[1] = limitsPreview.getPositionRight();
						}
					else
						{
						limits[2] = limitsPreview.getPositionLeft();
						limits[3] = limitsPreview.getPositionRight();
						}
					
					settings.setWallpaperPortraitLeft(limits[0]);
					settings.setWallpaperPortraitRight(limits[1]);
					settings.setWallpaperLandscapeLeft(limits[2]);
					settings.setWallpaperLandscapeRight(limits[3]);
					
					// Persist
					Persistence.saveDesktop(application, settings);
					}
				});
			}
		
		/**
		 * Wallpaper picker dialog: a "show list" radio plus one radio for each activity that
		 * handles ACTION_SET_WALLPAPER.
		 */
		private void showWallpaperPickerDialog()
			{
			showSettings(R.layout.settings_dialog_dektop_wallpaperpicker, new SettingsDialogCallbacks()
				{
				// Picker stored when the dialog opened, written back by onClosed unless apply ran.
				private ComponentName	currentComponent;
				private RadioGroup		group;
				private RadioButton		showListRadio;
				
				@Override
				public void onViewInflated(View contentView)
					{
					currentComponent = settings.getWallpaperPicker();
					
					group = (RadioGroup) contentView.findViewById(R.id.id_settings_dialog_desktop_wallpaperpicker_radiogroup);
					showListRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_desktop_wallpaperpicker_radio_showlist);
					
					// Asks the package manager for every activity that handles
					// ACTION_SET_WALLPAPER. buttons, ids and components are sized to that count
					// and share an index once the list is sorted.
					Intent wallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
					final PackageManager pm = activity.getPackageManager();
					List<ResolveInfo> pickerList = pm.queryIntentActivities(wallpaper, 0);
					RadioButton[] buttons = new RadioButton[pickerList.size()];
					int[] ids = new int[pickerList.size()];
					
					ComponentName[] components = new ComponentName[pickerList.size()];
					
					// With no matching activity only an error alert shows and no radios are added,
					// so the arrays stay empty and only "show list" can be picked.
					if (pickerList.size() == 0)
						{
						new AlertDialog.Builder(activity).setTitle(R.string.error).setMessage(R.string.message_no_wallpaper_picker)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							{
							@Override
							public void onClick(DialogInterface anotherDialog, int anotherWhich)
								{
								}
							}).setIcon(android.R.drawable.ic_dialog_alert).show();
						}
					else
						{
						// Sorts the pickers by visible label, ignoring case, so the radios appear
						// alphabetically and the three arrays follow that order.
						Collections.sort(pickerList, new Comparator<ResolveInfo>()
							{
							private int compareLabels(ResolveInfo a, ResolveInfo b)
								{
								String label_a = a.loadLabel(pm).toString();
								String label_b = b.loadLabel(pm).toString();
								
								if (label_a != null && label_b != null)
									return label_a.compareToIgnoreCase(label_b);
								else if (label_a == null)
									return -1;
								else
									return 1;
								}
							
							@Override
							public int compare(ResolveInfo lhs, ResolveInfo rhs)
								{
								return compareLabels(lhs, rhs);
								}
							});
						
						for (int index = 0; index < pickerList.size(); index++)
							{
							final ResolveInfo info = pickerList.get(index);
							// The component built from package and activity name is what gets
							// stored when this radio is chosen.
							components[index] = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
							CharSequence label = info.loadLabel(pm);
							
							// Wraps the real icon in a drawable that reports a 35dp size.
							// setCompoundDrawablesWithIntrinsicBounds then draws every icon at
							// 35dp, and bounds are passed on to the wrapped icon.
							Drawable icon = new ColorDrawable()
								{
								private Drawable	mIcon	= info.loadIcon(pm);
								
								@Override
								public int getIntrinsicWidth()
									{
									return deviceMetrics.dpToPx(35f);
									}
								
								@Override
								public int getIntrinsicHeight()
									{
									return deviceMetrics.dpToPx(35f);
									}
								
								@Override
								public void draw(Canvas canvas)
									{
									mIcon.draw(canvas);
									}
								
								@Override
								public void setBounds(int left, int top, int right, int bottom)
									{
									super.setBounds(left, top, right, bottom);
									mIcon.setBounds(left, top, right, bottom);
									}
								};
							
							// Generated view ids give each dynamic radio a distinct id; the ids
							// array maps a checked id back to its component.
							ids[index] = View.generateViewId();
							buttons[index] = new RadioButton(activity);
							buttons[index].setText(label);
							buttons[index].setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
							buttons[index].setCompoundDrawablePadding(deviceMetrics.dpToPx(5f));
							buttons[index].setEllipsize(TextUtils.TruncateAt.END);
							buttons[index].setMaxLines(1);
							buttons[index].setId(ids[index]);
							buttons[index].setTextAppearance(activity, android.R.style.TextAppearance_Medium);
							
							RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
								RadioGroup.LayoutParams.WRAP_CONTENT);
							// 5dp above and below each radio, full width, no weight, so the list
							// stacks evenly.
							params.bottomMargin = params.topMargin = deviceMetrics.dpToPx(5f);
							params.weight = 0;
							group.addView(buttons[index], params);
							}
						}
					
					// NONE_COMPONENT means "show list". Any other stored picker is searched among
					// the listed activities and its radio is checked. If none matches, nothing is
					// checked and a toast says the picker was not found.
					if ( ! currentComponent.equals(DefaultStyles.NONE_COMPONENT))
						{
						boolean found = false;
						for (int index = 0; index < components.length && ! found; index++)
							if (currentComponent.equals(components[index]))
								{
								buttons[index].setChecked(true);
								found = true;
								}
						
						if ( ! found)
							{
							group.clearCheck();
							Toast.makeText(activity, R.string.message_selected_picker_not_found, Toast.LENGTH_SHORT).show();
							}
						}
					else showListRadio.setChecked(true);
					
					RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener()
						{
						@Override
						public void onCheckedChanged(RadioGroup group, int radio)
							{
							// "Show list" stores NONE_COMPONENT. Otherwise a linear search of ids
							// finds the checked radio and stores the component at that index.
							if (radio == R.id.id_settings_dialog_desktop_wallpaperpicker_radio_showlist)
								settings.setWallpaperPicker(DefaultStyles.NONE_COMPONENT);
							else for (int index = 0; index < ids.length; index++)
								if (ids[index] == radio)
									{
									settings.setWallpaperPicker(components[index]);
									break;
									}
							}
						};
					group.setOnCheckedChangeListener(groupListener);
					}
				
				@Override
				public void onClosed(View contentView)
					{
					// Puts back the picker from dialog open unless the dialog was applied.
					if (isInteractive()) settings.setWallpaperPicker(currentComponent);
					}
				
				@Override
				public void onReset(View contentView)
					{
					// Default is "show list", stored as NONE_COMPONENT.
					settings.setWallpaperPicker(DefaultStyles.NONE_COMPONENT);
					showListRadio.setChecked(true);
					}
				
				@Override
				public void onApply(View contentView)
					{
					setInteractive(false);
					Persistence.saveDesktop(application, settings);
					}
				});
			}
		
		/**
		 * Grid size dialog: row and column pickers resize the current screen's grid live. Items
		 * are shifted when the grid shrinks from the trailing side, and onApply shifts the other
		 * screens the same way.
		 */
		private void showGridSizeDialog()
			{
			showSettings(R.layout.settings_dialog_gridsize, new SettingsDialogCallbacks()
				{
				private FragmentScreen	screen;
				private ViewFixedGridLayout	gridLayout;
				private SpanGrid			dataScreen;
				// Free rows and columns at each edge, reduced to the smallest value found on any
				// desktop screen, so no screen can lose occupied cells.
				private int freeLeft, freeTop, freeRight, freeBottom;
				
				private NumberPicker		rowPicker;
				private NumberPicker		columnPicker;
				
				private int currentRows, currentColumns;
				// Shift applied to item coordinates when the grid shrinks past the free bottom
				// rows or right columns; onApply reuses it for the other screens.
				private int rowOffset, columnOffset;
				private GridItem[] items;
				// Item coordinates when the dialog opened, stored in pairs: entry 2i is item i's
				// first coordinate and 2i+1 its second. Each resize places items from these
				// values, so changes never add up.
				private int[] startPositions;
				
				@Override
				public void onViewInflated(View contentView)
					{
					screen = desktop.getCurrentFragmentScreen();
					gridLayout = screen.getGridLayout();
					dataScreen = screen.getDataScreen();
					
					// getFreeEdges fills left, top, right, bottom in that order, as the
					// assignments below read them.
					int edges[] = new int[4];
					
					dataScreen.getFreeEdges(edges);
					freeLeft = edges[0];
					freeTop = edges[1];
					freeRight = edges[2];
					freeBottom = edges[3];
					
					// Takes the minimum of each free edge over all other screens. For example, if
					// this screen has 2 free top rows and another has 0, freeTop becomes 0.
					for (int index = 0, size = desktop.getDekstopViewPager().getScreenCount(); index < size; index++)
						{
						FragmentScreen anotherScreen = desktop.getDekstopViewPager().getScreen(index);
						if (anotherScreen != screen)
							{
							anotherScreen.getDataScreen().getFreeEdges(edges);
							if (edges[0] < freeLeft) freeLeft = edges[0];
							if (edges[1] < freeTop) freeTop = edges[1];
							if (edges[2] < freeRight) freeRight = edges[2];
							if (edges[3] < freeBottom) freeBottom = edges[3];
							}
						}
					
					items = dataScreen.getItems();
					startPositions = new int[items.length * 2];
					for (int index = 0; index < items.length; index++)
						{
						startPositions[index * 2] = items[index].getX(null);
						startPositions[index * 2 + 1] = items[index].getY((SpanGrid) null);
						}
					
					// Original grid size, used for the offset math and restored by onClosed.
					currentRows = dataScreen.getRowCount();
					currentColumns = dataScreen.getColumnCount();
					
					gridLayout.setDrawGrid(true);
					
					// Hides parts of the shared grid-size layout that this dialog does not use and
					// sets the desktop-specific note.
					contentView.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_left_left).setVisibility(View.GONE);
					contentView.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_left_header).setVisibility(View.GONE);
					contentView.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_right_empty).setVisibility(View.GONE);
					
					((TextView) contentView.findViewById(R.id.id_settings_dialog_gridsize_note)).setText(R.string.settings_gridsize_note_desktop);
					
					rowPicker = (NumberPicker) contentView.findViewById(R.id.id_settings_dialog_gridsize_rows);
					// Rows may shrink only by the free edge rows, never below 1, and grow up to
					// 25. With 5 rows, freeTop 1 and freeBottom 2 the minimum is 2.
					rowPicker.setMinValue(Math.max(1, currentRows - freeTop - freeBottom));
					rowPicker.setMaxValue(25);
					rowPicker.setWrapSelectorWheel(false);
					rowPicker.setValue(dataScreen.getRowCount());
					rowPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
						{
						@Override
						public void onValueChange(NumberPicker picker, int oldVal, int newVal)
							{
							// Resizes, then works out how far items must move: with 5 rows,
							// freeBottom 1 and a new value of 3, rowOffset = 5 - 1 - 3 = 1.
							// rowOffset comes off each item's first coordinate and columnOffset
							// off its second.
							dataScreen.resize(newVal, dataScreen.getColumnCount());
							rowOffset = 0;
							if (newVal < currentRows - freeBottom) rowOffset = currentRows - freeBottom - newVal;
							for (int index = 0; index < items.length; index ++)
								items[index].place(null, startPositions[index * 2] - rowOffset, startPositions[index * 2 + 1] - columnOffset);
							// Redraws the current screen from the resized grid with a fade.
							screen.refreshItemsWithFade(dataScreen, false, false, false, false);
							}
						});
					
					columnPicker = (NumberPicker) contentView.findViewById(R.id.id_settings_dialog_gridsize_columns);
					columnPicker.setMinValue(Math.max(1, currentColumns - freeLeft - freeRight));
					columnPicker.setMaxValue(25);
					columnPicker.setWrapSelectorWheel(false);
					columnPicker.setValue(dataScreen.getColumnCount());
					columnPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
						{
						@Override
						public void onValueChange(NumberPicker picker, int oldVal, int newVal)
							{
							dataScreen.resize(dataScreen.getRowCount(), newVal);
							columnOffset = 0;
							// Same rule for columns: with 6 columns, freeRight 0 and a new value
							// of 4, columnOffset = 2.
							if (newVal < currentColumns - freeRight) columnOffset = currentColumns - freeRight - newVal;
							for (int index = 0; index < items.length; index ++)
								items[index].place(null, startPositions[index * 2] - rowOffset, startPositions[index * 2 + 1] - columnOffset);
							screen.refreshItemsWithFade(dataScreen, false, false, false, false);
							}
						});
					}
				
				@Override
				public void onSettingsOpening(View contentView)
					{
					// Hides the docks, the popup menu and the buttons band so the whole grid shows
					// while it is edited.
					activity.getDockFragment().setVisibility(View.GONE);
					activity.getPopupMenuFragment().setMenuShown(false, null, false);
					activity.getFixedDockFragment().setVisibility(View.GONE);
					activity.getButtonsBandFragment().setVisibility(View.GONE);
					}
				
				@Override
				public void onClosed(View contentView)
					{
					// Turns the grid overlay off in every case, applied or not.
					gridLayout.setDrawGrid(false);
					
					// Without apply, restores the stored grid size and puts every item back at its
					// opening position, then refreshes all screens.
					if (isInteractive())
						{
						settings.setGridSize(currentRows, currentColumns);
						for (int index = 0; index < items.length; index ++)
							items[index].place(null, startPositions[index * 2], startPositions[index * 2 + 1]);
						
						desktop.refreshScreens(false, false, false);
						}
					}
				
				@Override
				public void onReset(View contentView)
					{
					// Reset is allowed only if the default size still holds all occupied cells on
					// both axes. With 6 rows, freeTop 0 and freeBottom 1, a default of 5 rows
					// works (5 <= 5), but 4 would show the failure toast with the default size.
					if (currentRows - freeTop - freeBottom <= deviceMetrics.getDefaultRows() && currentColumns - freeLeft - freeRight <= deviceMetrics.getDefaultColumns())
						{
						// NumberPicker.setValue does not call the change listener, so the offsets,
						// item placement and resize that the listener would do are repeated here.
						rowPicker.setValue(deviceMetrics.getDefaultRows());
						columnPicker.setValue(deviceMetrics.getDefaultColumns());
						
						rowOffset = 0;
						if (deviceMetrics.getDefaultRows() < currentRows - freeBottom) rowOffset = currentRows - freeBottom - deviceMetrics.getDefaultRows();
						for (int index = 0; index < items.length; index ++)
							items[index].place(null, startPositions[index * 2] - rowOffset, startPositions[index * 2 + 1] - columnOffset);
						columnOffset = 0;
						if (deviceMetrics.getDefaultColumns() < currentColumns - freeRight) columnOffset = currentColumns - freeRight - deviceMetrics.getDefaultColumns();
						for (int index = 0; index < items.length; index ++)
							items[index].place(null, startPositions[index * 2] - rowOffset, startPositions[index * 2 + 1] - columnOffset);
						dataScreen.resize(deviceMetrics.getDefaultRows(), deviceMetrics.getDefaultColumns());
						
						screen.refreshItemsWithFade(dataScreen, false, false, false, false);
						}
					else Toast.makeText(activity, getResources().getString(R.string.settings_gridsize_reset_failed) + " (" + deviceMetrics.getDefaultRows() + " x " + deviceMetrics.getDefaultColumns() + ")", Toast.LENGTH_SHORT).show();
					}
				
				@Override
				public void onApply(View contentView)
					{
					setInteractive(false);
					
					// Stores the size now held by the edited screen, then moves the other screens'
					// items by the same offsets from their current positions.
					settings.setGridSize(dataScreen.getRowCount(), dataScreen.getColumnCount());
					
					// Shift the items of the other screens by the same offsets
					for (int index = 0, size = desktop.getDekstopViewPager().getScreenCount(); index < size; index ++)
						{
						FragmentScreen anotherScreen = desktop.getDekstopViewPager().getScreen(index);
						if (anotherScreen != screen)
							{
							SpanGrid another = anotherScreen.getDataScreen();
							GridItem[] anotherItems = another.getItems();
							for (int itemIndex = 0; itemIndex < anotherItems.length; itemIndex ++)
								anotherItems[itemIndex].place(null, anotherItems[itemIndex].getX(another) - rowOffset, anotherItems[itemIndex].getY(another) - columnOffset);
							anotherScreen.refreshItemsWithFade(another, false, false, false, false);
							}
						}
					desktop.refreshScreens(false, false, false);
					
					// Persist
					Persistence.saveDesktop(application, settings);
					// Saves the desktop and then each screen grid, since items on every screen may
					// have moved.
					SpanGrid[] additionalGrids = settings.getScreens();
					for (SpanGrid additionalGrid : additionalGrids) Persistence.saveScreen(application, additionalGrid);
					}
				});
			}
		
		/**
		 * Margin dialog: two seek bars set equal left/right and top/bottom desktop margins.
		 * Portrait and landscape keep separate values, and the bars edit the orientation in use.
		 */
		private void showMarginDialog() {
        showSettings(R.layout.settings_dialog_margin, new SettingsDialogCallbacks() {
            private TextView titleView;
            private ViewFixedGridLayout gridLayout;

            private SettingsSeekBar horizontalSeek;
            private SettingsSeekBar verticalSeek;
            private SeekBar.OnSeekBarChangeListener horizontalListener;
            private SeekBar.OnSeekBarChangeListener verticalListener;
            // Margins change in 2dp steps and progress counts steps. At density 2 one step is 4px,
            // so a 24px margin shows as progress 6.
            private final int step = deviceMetrics.dpToPx(2f);

            // Originals undo the dialog; the padding arrays are working copies. All four are in
            // left, top, right, bottom order.
            private int[] originalPortrait;
            private int[] originalLandscape;
            private int[] portraitPadding;
            private int[] landscapePadding;
            
            @Override
            public void onViewInflated(View contentView)
            {
                gridLayout = desktop.getCurrentFragmentScreen().getGridLayout();

                originalPortrait = new int[]{settings.getPortraitMarginLeft(), settings.getPortraitMarginTop(), settings.getPortraitMarginRight(), settings.getPortraitMarginBottom()};
                originalLandscape = new int[]{settings.getLandscapeMarginLeft(), settings.getLandscapeMarginTop(), settings.getLandscapeMarginRight(), settings.getLandscapeMarginBottom()};

                portraitPadding = new int[]{settings.getPortraitMarginLeft(), settings.getPortraitMarginTop(), settings.getPortraitMarginRight(), settings.getPortraitMarginBottom()};
                landscapePadding = new int[]{settings.getLandscapeMarginLeft(), settings.getLandscapeMarginTop(), settings.getLandscapeMarginRight(), settings.getLandscapeMarginBottom()};

                onPause(contentView);
                
                // Shows the cell grid on the current screen so the margin changes are visible.
                gridLayout.setDrawGrid(true);

                titleView = (TextView) contentView.findViewById(R.id.id_settings_dialog_padding_title);
                // The title names the orientation being edited, since only that orientation's
                // margins move.
                titleView.setText(activity.getResources().getText(R.string.settings_margin).toString()
                        + "  -  " + (deviceMetrics.isPortrait() ?
                        activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

                // Horizontal
                horizontalSeek = (SettingsSeekBar) contentView.findViewById(R.id.id_settings_dialog_padding_horiz);
                // Horizontal margin is capped at half of min(half the desktop width, 100dp). At
                // density 3 with width 1080: min(540, 300) = 300, /2 = 150, /6px step = 25 steps.
                int horizontalMax = (Math.min(desktop.getWidth() / 2, deviceMetrics.dpToPx(100f))) / 2 / step;
                horizontalSeek.setMax(horizontalMax);
        		horizontalSeek.setProgress((deviceMetrics.isPortrait() ?
                        settings.getPortraitMarginLeft() : settings.getLandscapeMarginLeft()) / step);
            	horizontalSeek.setCalloutUpward(false);
                horizontalListener = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Margins are paid. onProgressChanged previews without checking, so
                        // releasing the bar without availability puts back both orientations'
                        // originals, refreshes and moves the bar back before the prompt.
                        if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
                            settings.setPortraitMargins(originalPortrait);
                            settings.setLandscapeMargins(originalLandscape);
                            desktop.refreshScreens(false, false, false);
                            horizontalSeek.setProgress(((deviceMetrics.isPortrait() ?
                                    settings.getPortraitMarginLeft() : settings.getLandscapeMarginLeft()) / step));
                            ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // One value is written to both sides, e.g. progress 5 with a 6px step
                        // gives 30px left and right.
                        int value = step * progress;
                        if (deviceMetrics.isPortrait()) {
                            portraitPadding[0] = value;
                            portraitPadding[2] = value;
                            settings.setPortraitMargins(portraitPadding);
                        } else {
                            landscapePadding[0] = value;
                            landscapePadding[2] = value;
                            settings.setLandscapeMargins(landscapePadding);
                        }
                        // Pushes the changed margins to the screens at once for live preview.
                        desktop.updateScreenMargins();
                    }
                };
                horizontalSeek.setOnSeekBarChangeListener(horizontalListener);

                // Vertical
                verticalSeek = (SettingsSeekBar) contentView.findViewById(R.id.id_settings_dialog_padding_vert);
                // Same cap as the horizontal one, using the desktop height.
                int verticalMax = (Math.min(desktop.getHeight() / 2, deviceMetrics.dpToPx(100f))) / 2 / step;
                verticalSeek.setMax(verticalMax);
                verticalSeek.setProgress((deviceMetrics.isPortrait() ?
                        settings.getPortraitMarginTop() : settings.getLandscapeMarginTop()) / step);
                verticalListener = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
                            settings.setPortraitMargins(originalPortrait);
                            settings.setLandscapeMargins(originalLandscape);
                            desktop.refreshScreens(false, false, false);
                            verticalSeek.setProgress(((deviceMetrics.isPortrait() ?
                                    settings.getPortraitMarginTop() : settings.getLandscapeMarginTop()) / step));
                            ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Top and bottom are written together from one step count.
                        int value = step * progress;
                        if (deviceMetrics.isPortrait()) {
                            portraitPadding[1] = value;
                            portraitPadding[3] = value;
                            settings.setPortraitMargins(portraitPadding);
                        } else {
                            landscapePadding[1] = value;
                            landscapePadding[3] = value;
                            settings.setLandscapeMargins(landscapePadding);
                        }
                        desktop.updateScreenMargins();
                    }
                };
                verticalSeek.setOnSeekBarChangeListener(verticalListener);
            }

            @Override
            public void onSettingsOpening(View contentView) {
                // Hides the docks, menu and buttons band so the margins can be seen across the
                // whole desktop.
                activity.getDockFragment().setVisibility(View.GONE);
                activity.getPopupMenuFragment().setMenuShown(false, null, false);
                activity.getFixedDockFragment().setVisibility(View.GONE);
                activity.getButtonsBandFragment().setVisibility(View.GONE);
            }

            @Override
            public void onPause(View contentView) {
                // Marks both slider clusters with the pro_only_top background when margins are
                // unavailable.
                contentView.findViewById(R.id.id_settings_dialog_margin_slidercluster_left).setBackgroundResource
                        (((LauncherApplication) activity.getApplication()).isAvailable () ? 0 : R.drawable.pro_only_top);
                contentView.findViewById(R.id.id_settings_dialog_margin_slidercluster_right).setBackgroundResource
                        (((LauncherApplication) activity.getApplication()).isAvailable () ? 0 : R.drawable.pro_only_top);
            }

            @Override
            public void onOrientationChanged(View contentView) {
                // Renames the title for the new orientation at once; the seek limits wait until
                // the desktop has its new size.
                titleView.setText(activity.getResources().getText(R.string.settings_margin).toString()
                        + "  -  " + (deviceMetrics.isPortrait() ?
                        activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

                // Three nested postOnAnimation calls defer the recalculation by three animation
                // frames. The maxima below read desktop's width and height, which must reflect
                // the new orientation before they are used.
                dragLayer.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        dragLayer.postOnAnimation(new Runnable() {
                            @Override
                            public void run() {

                                dragLayer.postOnAnimation(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Recalculate maximum value
                                        int horizontalMax = (Math.min(desktop.getWidth() / 2, deviceMetrics.dpToPx(100f))) / 2 / step;
                                        int verticalMax = (Math.min(desktop.getHeight() / 2, deviceMetrics.dpToPx(100f))) / 2 / step;

                                        // Set maximum value
                                        horizontalSeek.setOnSeekBarChangeListener(null);
                                        verticalSeek.setOnSeekBarChangeListener(null);
                                        verticalSeek.setMax(verticalMax);
                                        horizontalSeek.setMax(horizontalMax);

                                        // Set current value
                                        if (deviceMetrics.isPortrait()) {
                                            // Shows the new orientation's own saved values and
                                            // pushes them to settings.
                                            horizontalSeek.setProgress(portraitPadding[0] / step);
                                            verticalSeek.setProgress(portraitPadding[1] / step);
                                            settings.setPortraitMargins(portraitPadding);
                                        } else {
                                            horizontalSeek.setProgress(landscapePadding[0] / step);
                                            verticalSeek.setProgress(landscapePadding[1] / step);
                                            settings.setLandscapeMargins(landscapePadding);
                                        }
                                        horizontalSeek.setOnSeekBarChangeListener(horizontalListener);
                                        verticalSeek.setOnSeekBarChangeListener(verticalListener);
                                        desktop.updateScreenMargins();
                                    }
                                });
                            }
                        });
                    }
                });

            }

            @Override
            public void onClosed(View contentView) {
                // Grid drawing always ends. The snapshot is restored only when not applied, and
                // the margin update runs in both cases.
                gridLayout.setDrawGrid(false);
                if (isInteractive()) {
                    settings.setPortraitMargins(originalPortrait);
                    settings.setLandscapeMargins(originalLandscape);
                    desktop.refreshScreens(false, false, false);
                }
                desktop.updateScreenMargins();
            }

            @Override
            public void onReset(View contentView) {
                // Both orientations get the device's default padding. The bars show the current
                // orientation; their listeners copy the left and top values to the opposite sides,
                // and then both arrays are written to settings.
                int[] defaultPadding = deviceMetrics.getDesktopCellPadding();

                portraitPadding[0] = defaultPadding[0];
                portraitPadding[1] = defaultPadding[1];
                portraitPadding[2] = defaultPadding[2];
                portraitPadding[3] = defaultPadding[3];

                landscapePadding[0] = defaultPadding[0];
                landscapePadding[1] = defaultPadding[1];
                landscapePadding[2] = defaultPadding[2];
                landscapePadding[3] = defaultPadding[3];

                if (deviceMetrics.isPortrait()) {
                    horizontalSeek.setProgress((portraitPadding[0]) / step);
                    verticalSeek.setProgress((portraitPadding[1]) / step);
                } else {
                    horizontalSeek.setProgress((landscapePadding[0]) / step);
                    verticalSeek.setProgress((landscapePadding[1]) / step);
                }

                settings.setPortraitMargins(portraitPadding);
                settings.setLandscapeMargins(landscapePadding);
                desktop.updateScreenMargins();
            }

            @Override
            public void onApply(View contentView) {
                // Writes both orientations' working values, not only the one on screen, then
                // refreshes and saves the desktop and every screen grid.
                setInteractive(false);
                // Persist both portrait and landscape
                settings.setPortraitMargins(portraitPadding);
                settings.setLandscapeMargins(landscapePadding);
                desktop.refreshScreens(false, false, false);
                Persistence.saveDesktop(application, settings);
                SpanGrid[] additionalGrids = settings.getScreens();
				for (SpanGrid additionalGrid : additionalGrids) Persistence.saveScreen(application, additionalGrid);
            }
        });
		}
		
		/**
		 * Icon and label dialog: icon size, label on/off, single line, size, font, style and
		 * color, plus shadow settings. Changes go to the current screen's grid and to a sample
		 * icon in the overlay; onApply copies them to the desktop settings.
		 */
		private void showIconLabelDialog()
			{
			showSettings(R.layout.settings_dialog_iconlabel, new SettingsDialogCallbacks()
				{
				private SpanGrid		dataScreen;
				private FragmentScreen screen;
				// Icon size moves 10px per step and label size 2 units per step.
				final int				iconStep	= 10;
				final int				labelStep	= 2;
				
				private LabeledIconView labeledView;
				
				private SettingsSeekBar iconSizeSeek;
				private Switch labelEnableSwitch;
				private Switch singleLineSwitch;
				private SettingsSeekBar labelSizeSeek;
				private ColorView labelColorView;
				private Switch shadowEnableSwitch;
				private SettingsSeekBar shadowSizeSeek;
				private ColorView shadowColorView;
				private Spinner fontStyleSpinner;
				private TextView fontFamilyView;
				
				private String fontFamily;
				private String fontSource;
				private int fontStyle;
				private int labelSize;
				private Swatch labelColor;
				
				private boolean labelEnabled;
				private boolean labelSingleLine;
				private boolean shadowEnabled;
				private int shadowSize;
				private Swatch shadowColor;
				// The fields below are a snapshot of the current screen grid; onClosed writes them
				// back unless the dialog was applied.
				private int iconSize;
				
				@Override
				public void onViewInflated(View contentView)
					{
					screen = desktop.getCurrentFragmentScreen();
					dataScreen = screen.getDataScreen();
					
					iconSize = dataScreen.getIconSize();
					labelEnabled = dataScreen.isLabelEnabled();
					labelSingleLine = dataScreen.isLabelSingleLine();
					labelSize = dataScreen.getLabelSize();
					fontFamily = dataScreen.getLabelFont().getFamily();
					fontSource = dataScreen.getLabelFont().getSource();
					fontStyle = dataScreen.getLabelFont().getStyle();
					labelColor = dataScreen.getLabelColor();
					// The shadow values come from the grid's isLocked, getMaxColumns and
					// getOverlay; the shadow controls below write through the matching setters.
					shadowEnabled = dataScreen.isLocked();
					shadowSize = dataScreen.getMaxColumns();
					shadowColor = dataScreen.getOverlay();
					
					onPause(contentView);
					
					iconSizeSeek = (SettingsSeekBar) contentView.findViewById(R.id.id_settings_dialog_iconlabel_iconsize);
					labelEnableSwitch = (Switch) contentView.findViewById(R.id.id_settings_dialog_iconlabel_labelenable);
					singleLineSwitch = (Switch) contentView.findViewById(R.id.id_settings_dialog_iconlabel_labelsingleline);
					labelSizeSeek = (SettingsSeekBar) contentView.findViewById(R.id.id_settings_dialog_iconlabel_labelsize);
					fontFamilyView = (TextView) contentView.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily);
					fontStyleSpinner = (Spinner) contentView.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle);
					
					labelColorView = (ColorView) contentView.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor);
					shadowEnableSwitch = (Switch) contentView.findViewById(R.id.id_settings_dialog_iconlabel_shadowenable);
					shadowSizeSeek = (SettingsSeekBar) contentView.findViewById(R.id.id_settings_dialog_iconlabel_shadowsize);
					shadowColorView = (ColorView) contentView.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor);
					
					// The sample is this launcher's own entry, labelled with the app name, with an
					// icon loaded at 150dp, centred in the overlay so every change shows on it.
					AppItem labeledIconData = new AppItem(activity.getComponentName(), 0L);
					IconLabelItem gridItem = new IconLabelItem(themeConfig, null, labeledIconData, 0, 0, 1, 1, true, new LabelLoader(application, "str:" + getResources().getString(R.string.lpp_name)), new IconLoader(application, application.getLauncherData(), "app:" + activity.getComponentName().flattenToShortString(), deviceMetrics.dpToPx(150f), false, false, false, false));
					labeledView = new LabeledIconView(activity, screen, gridItem);
					
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					overlay.addView(labeledView, params);
					
					// Icon size control
					iconSizeSeek.setMax(deviceMetrics.dpToPx(130f) / iconStep);
					iconSizeSeek.setProgress((dataScreen.getIconSize() - deviceMetrics.dpToPx(20f)) / iconStep);
					iconSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
						@Override
						public void onStopTrackingTouch(SeekBar seekBar)
							{
							}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar)
							{
							}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
							{
							int value = deviceMetrics.dpToPx(20f) + progress * iconStep;
							
							dataScreen.setIconSize(value);
							// setExpanded(false) and requestLayout re-measure the sample after
							// each change; the other controls repeat this pair.
							labeledView.setExpanded(false);
							labeledView.requestLayout();
							}
						});
					
					// Label enable & single line controls
					labelEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
							dataScreen.setLabelEnabled(isChecked);
							labeledView.setExpanded(false);
							labeledView.requestLayout();
							singleLineSwitch.setEnabled(isChecked);
							labelSizeSeek.setEnabled(isChecked);
							labelColorView.setEnabled(isChecked);
							labelColorView.setAlpha(isChecked ? 1 : 0.2f);
							fontFamilyView.setEnabled(isChecked);
							fontStyleSpinner.setEnabled(isChecked);
							shadowEnableSwitch.setEnabled(isChecked);
							shadowSizeSeek.setEnabled(isChecked);
							shadowColorView.setEnabled(isChecked);
							shadowColorView.setAlpha(isChecked ? 1 : 0.2f);
							}
						});
					// The listener is already attached, so checking the switch writes the value to
					// the grid only when it changes. The lines that follow set the dependent
					// controls directly for the case where it does not change.
					labelEnableSwitch.setChecked(settings.isLabelEnabled());
					singleLineSwitch.setEnabled(settings.isLabelEnabled());
					labelSizeSeek.setEnabled(settings.isLabelEnabled());
					labelColorView.setEnabled(settings.isLabelEnabled());
					labelColorView.setAlpha(settings.isLabelEnabled() ? 1 : 0.2f);
					fontFamilyView.setEnabled(settings.isLabelEnabled());
					fontStyleSpinner.setEnabled(settings.isLabelEnabled());
					shadowEnableSwitch.setEnabled(settings.isLabelEnabled());
					shadowSizeSeek.setEnabled(settings.isLabelEnabled());
					shadowColorView.setEnabled(settings.isLabelEnabled());
					shadowColorView.setAlpha(settings.isLabelEnabled() ? 1 : 0.2f);
					singleLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
							dataScreen.setLabelSingleLine(isChecked);
							labeledView.setExpanded(false);
							labeledView.requestLayout();
							}
						});
					singleLineSwitch.setChecked(settings.isLabelSingleLine());
					
					// Label size control
					final int minLabelSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10f), dataScreen.getLabelFont().getTypeface());
					final int maxLabelSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(50f), dataScreen.getLabelFont().getTypeface());
					labelSizeSeek.setMax((maxLabelSize - minLabelSize) / labelStep);
					labelSizeSeek.setProgress((dataScreen.getLabelSize() - minLabelSize) / labelStep);
					labelSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
						@Override
						public void onStopTrackingTouch(SeekBar seekBar)
							{
							}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar)
							{
							}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
							{
							int value = minLabelSize + progress * labelStep;
							
							dataScreen.setLabelSize(value);
							labeledView.setExpanded(false);
							labeledView.requestLayout();
							}
						});
					
					// Label Font Family & Style control
					fontFamilyView.setText(fontSource);
					fontFamilyView.setOnClickListener(new View.OnClickListener()
						{
						@Override
						public void onClick(View v)
							{
							// Font picker. On OK, when available, the grid's label font becomes a
							// spec of the form prefix:family:style:source. Private fonts keep
							// their family. Any other font is copied from temp to desktop and
							// named pers:desktop. The current style is kept, and the dialog closes
							// either way.
							final FontPickerDialog dialog = new FontPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()));
							showDialog(dialog);
							dialog.findViewById(R.id.id_fontpicker_dialog_button_ok).setOnClickListener(new View.OnClickListener()
								{
								@Override
								public void onClick(View v)
									{
									if (((LauncherApplication) activity.getApplication()).isAvailable())
										{
										FontSpec fontSpec = dialog.getSelectedFont();
										if (fontSpec != null)
											{
											if (fontSpec.getSpec().startsWith("priv:"))
												dataScreen.setLabelFont(new FontSpec(application, "priv:" + fontSpec.getFamily() + ":" + dataScreen.getLabelFont().getStyle() + ":" + fontSpec.getSource()));
											else
												{
												Persistence.copyFont(application, "temp", "desktop");
												dataScreen.setLabelFont(new FontSpec(application, "pers:desktop:" + dataScreen.getLabelFont().getStyle() + ":" + fontSpec.getSource()));
												}
											labeledView.setExpanded(false);
											labeledView.requestLayout();
											fontFamilyView.setText(fontSpec.getSource());
											}
										}
									else ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
									dialog.dismiss();
									}
								});
							}
						});
					
					// The list order matches the Typeface constants NORMAL 0, BOLD 1, ITALIC 2,
					// BOLD_ITALIC 3, so a style value works directly as a spinner position.
					List<String> stylesList = new ArrayList<String>();
					stylesList.add("normal");
					stylesList.add("bold");
					stylesList.add("italic");
					stylesList.add("bold-italic");
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(SettingsViewDesktop.this.getContext(), android.R.layout.simple_spinner_item, stylesList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					fontStyleSpinner.setAdapter(adapter);
					fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
						// Turns the grid's font style into a spinner position. An unknown style
						// gives 4, which matches no row, so any selection counts as a change.
						private int currentStyle()
							{
							int currentPosition;
							switch (dataScreen.getLabelFont().getStyle())
								{
								case Typeface.NORMAL:
									currentPosition = 0;
									break;
								case Typeface.BOLD:
									currentPosition = 1;
									break;
								case Typeface.ITALIC:
									currentPosition = 2;
									break;
								case Typeface.BOLD_ITALIC:
									currentPosition = 3;
									break;
								default:
									currentPosition = 4;
								}
							return currentPosition;
							}
						
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
							{
							// Same-position callbacks, such as the initial selection or a revert,
							// do nothing; an unavailable change jumps back to the stored style and
							// shows the prompt.
							if (position != currentStyle())
								if (((LauncherApplication) activity.getApplication()).isAvailable())
									{
									int fontStyle = Typeface.NORMAL;
									switch (position)
										{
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
									// Rebuilds the spec with the new style and keeps the priv: or
									// pers: prefix of the current font.
									if (dataScreen.getLabelFont().getSpec().startsWith("priv:"))
										dataScreen.setLabelFont(new FontSpec(application, "priv:" + dataScreen.getLabelFont().getFamily() + ":" + fontStyle + ":" + dataScreen.getLabelFont().getSource()));
									else
										dataScreen.setLabelFont(new FontSpec(application, "pers:" + dataScreen.getLabelFont().getFamily() + ":" + fontStyle + ":" + dataScreen.getLabelFont().getSource()));
									labeledView.setExpanded(false);
									labeledView.requestLayout();
									}
								else
									{
									fontStyleSpinner.setSelection(settings.getLabelFont().getStyle());
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
									}
							}
						
						@Override
						public void onNothingSelected(AdapterView<?> parent)
							{
							}
						});
					// Set after the listener is attached; if it matches currentStyle the callback
					// does nothing.
					fontStyleSpinner.setSelection((settings.getLabelFont().getStyle()));
					
					// Label Color control
					labelColorView.setColor(settings.getLabelColor());
					labelColorView.setOnClickListener(new View.OnClickListener()
						{
						@Override
						public void onClick(View v)
							{
							// Color picker starts at the stored label color, is at most 300dp wide
							// or this view's width, and writes on OK only when available.
							final ColorPickerDialog dialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), settings.getLabelColor(), DefaultStyles.WHITE_OUTLINE_STYLE, true, true);
							float maxWidth = Math.min(deviceMetrics.dpToPx(300f), getWidth());
							dialog.getWindow().setLayout((int) maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
							showDialog(dialog);
							dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener()
								{
								@Override
								public void onClick(View v)
									{
									if (((LauncherApplication) activity.getApplication()).isAvailable())
										{
										labelColorView.setColor(dialog.getColor());
										dataScreen.setLabelColor(dialog.getColor());
										labeledView.setExpanded(false);
										labeledView.requestLayout();
										}
									else ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
									dialog.dismiss();
									}
								});
							}
						});
					
					// Shadow enable control
					shadowEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
							// The shadow switch writes through setLocked on the grid, the same
							// field the snapshot read with isLocked.
							dataScreen.setLocked(isChecked);
							labeledView.setExpanded(false);
							labeledView.requestLayout();
							}
						});
					shadowEnableSwitch.setChecked(settings.isShadowEnabled());
					
					// Shadow size control
					shadowSizeSeek.setMax(23);
					shadowSizeSeek.setProgress((dataScreen.getMaxColumns() - 2));
					shadowSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
						@Override
						public void onStopTrackingTouch(SeekBar seekBar)
							{
							}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar)
							{
							}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
							{
							dataScreen.setMaxColumns(progress + 2);
							labeledView.setExpanded(false);
							labeledView.requestLayout();
							}
						});
					
					// Shadow Color control
					shadowColorView.setColor(settings.getShadowColor());
					shadowColorView.setOnClickListener(new View.OnClickListener()
						{
						@Override
						public void onClick(View v)
							{
							// Same picker flow for the shadow color, which the grid stores through
							// setOverlay.
							final ColorPickerDialog dialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), settings.getShadowColor(), DefaultStyles.RED_OUTLINE_STYLE, true, true);
							float maxWidth = Math.min(deviceMetrics.dpToPx(300f), getWidth());
							dialog.getWindow().setLayout((int) maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
							showDialog(dialog);
							dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener()
								{
								@Override
								public void onClick(View v)
									{
									if (((LauncherApplication) activity.getApplication()).isAvailable())
										{
										shadowColorView.setColor(dialog.getColor());
										dataScreen.setOverlay(dialog.getColor());
										labeledView.setExpanded(false);
										labeledView.requestLayout();
										}
									else ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
									dialog.dismiss();
									}
								});
							}
						});
					}
				
				@Override
				public void onPause(View contentView)
					{
					// Marks the font family, font style, label color and shadow color frames with
					// the pro_only_top background when unavailable.
					contentView.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily_frame).setBackgroundResource(((LauncherApplication) activity
						.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
					contentView.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle_frame).setBackgroundResource(((LauncherApplication) activity
						.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
					contentView.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor_frame).setBackgroundResource(((LauncherApplication) activity
						.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
					contentView.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor_frame).setBackgroundResource(((LauncherApplication) activity
						.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
					}
				
				@Override
				public void onClosed(View contentView)
					{
					// Restore all values
					if (isInteractive())
						{
						// Writes the opened values back to the grid and rebuilds the font spec
						// from the saved family, style and source with the priv: prefix.
						dataScreen.setIconSize(iconSize);
						dataScreen.setLabelEnabled(labelEnabled);
						dataScreen.setLabelSingleLine(labelSingleLine);
						dataScreen.setLabelSize(labelSize);
						dataScreen.setLabelFont(new FontSpec(application, "priv:" + fontFamily + ":" + fontStyle + ":" + fontSource));
						dataScreen.setLabelColor(labelColor);
						dataScreen.setLocked(shadowEnabled);
						dataScreen.setMaxColumns(shadowSize);
						dataScreen.setOverlay(shadowColor);
						}
					}
				
				@Override
				public void onReset(View contentView)
					{
					// Default values go into the grid first. The controls are then moved to match,
					// with the label-size minimum recomputed for the default font, and shadow size
					// 5 shows as progress 3.
					dataScreen.setIconSize(deviceMetrics.getIconSize());
					dataScreen.setLabelEnabled(true);
					dataScreen.setLabelSingleLine(true);
					dataScreen.setLabelSize(deviceMetrics.getDefaultLabelSize());
					dataScreen.setLabelFont(deviceMetrics.getFont());
					dataScreen.setLabelColor(DefaultStyles.WHITE_OUTLINE_STYLE);
					dataScreen.setLocked(true);
					dataScreen.setMaxColumns(5);
					dataScreen.setOverlay(DefaultStyles.RED_OUTLINE_STYLE);
					
					int minLabelSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10f), dataScreen.getLabelFont().getTypeface());
					iconSizeSeek.setProgress((deviceMetrics.getIconSize() - deviceMetrics.dpToPx(20f)) / iconStep);
					labelEnableSwitch.setChecked(true);
					singleLineSwitch.setChecked(true);
					labelSizeSeek.setProgress(((deviceMetrics.getDefaultLabelSize()) - minLabelSize) / labelStep);
					fontFamilyView.setText(dataScreen.getLabelFont().getSource());
					fontStyleSpinner.setSelection(0);
					labelColorView.setColor(DefaultStyles.WHITE_OUTLINE_STYLE);
					shadowEnableSwitch.setChecked(true);
					shadowSizeSeek.setProgress((dataScreen.getMaxColumns() - 2));
					shadowColorView.setColor(DefaultStyles.RED_OUTLINE_STYLE);
					
					labeledView.setExpanded(false);
					labeledView.requestLayout();
					}
				
				@Override
				public void onApply(View contentView)
					{
					// Copies every grid value into the desktop settings, refreshes the screens and
					// layout, then saves the desktop and each screen grid.
					setInteractive(false);
					// Persist
					settings.setIconSize(dataScreen.getIconSize());
					settings.setLabelEnabled(dataScreen.isLabelEnabled());
					settings.setLabelSingleLine(dataScreen.isLabelSingleLine());
					settings.setLabelSize(dataScreen.getLabelSize());
					settings.setLabelFont(dataScreen.getLabelFont());
					settings.setLabelColor(dataScreen.getLabelColor());
					settings.setShadowEnabled(dataScreen.isLocked());
					settings.setShadowSize(dataScreen.getMaxColumns());
					settings.setShadowColor(dataScreen.getOverlay());
					desktop.refreshScreens(false, true, false);
					desktop.refreshLayout(false, true, false, false);
					Persistence.saveDesktop(application, settings);
					SpanGrid[] additionalGrids = settings.getScreens();
					for (SpanGrid additionalGrid : additionalGrids) Persistence.saveScreen(application, additionalGrid);
					}
				});
			}
		
		/**
		 * Page indicator dialog: style radios (none, circles, sticks, bars, line) and a color,
		 * previewed as an animated five-page indicator in the overlay.
		 */
		private void showPageIndicatorDialog()
			{
			showSettings(R.layout.settings_dialog_pageindicator, new SettingsDialogCallbacks()
				{
				private String	savedIndicator;
				private Swatch	savedColor;
				
				private RadioGroup		group;
				private RadioButton	noneRadio;
				private RadioButton	circlesRadio;
				private RadioButton	sticksRadio;
				private RadioButton	barsRadio;
				private RadioButton	lineRadio;
				
				private ColorView		colorView;
				
				private PageIndicator	indicator;
				// Preview animation; applyIndicator replaces it on each rebuild and onClosed
				// cancels it.
				private ValueAnimator	animator;
				
				// Rebuilds the preview. An empty name means no indicator. Any other name is a
				// layout resource name, inflated and set up for five pages with a new animator;
				// the desktop paint is then set up again.
				private void applyIndicator(FrameLayout container)
					{
					container.removeAllViews();
					if ( ! "".equals(settings.getPageIndicator()))
						{
						indicator = (PageIndicator) LayoutInflater.from(activity).inflate(
							getResources().getIdentifier(settings.getPageIndicator(), "layout", activity.getPackageName()), null);
						indicator.setup(Gravity.CENTER_VERTICAL);
						indicator.setColor(settings.getPageIndicatorColor());
						indicator.setPageCount(5);
						indicator.onAttach();
						
						// Start animation
						if (animator != null) animator.cancel();
						// Angle sweeps 0 to 6.28 every 2s, linearly and forever. Position = 4 *
						// (sin + 1) / 2 covers 0..4: angle 0 gives 2, pi/2 gives 4 and 3pi/2 gives
						// 0.
						animator = ValueAnimator.ofFloat(0, 6.28f);
						animator.setDuration(2000);
						animator.setInterpolator(DefaultStyles.LINEAR_INTERPOLATOR);
						animator.setRepeatCount(ValueAnimator.INFINITE);
						
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
							{
							@Override
							public void onAnimationUpdate(ValueAnimator animation)
								{
								// Choosing none clears indicator but leaves the earlier animator
								// running, so this null check is needed.
								if (indicator != null)
									{
									float angle = (Float) animation.getAnimatedValue();
									float sin = (float) Math.sin(angle) + 1;
									indicator.setScrollPosition(4 * (sin / 2));
									}
								}
							});
						animator.start();
						
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						params.gravity = Gravity.CENTER;
						container.addView((View) indicator, params);
						}
					else indicator = null;
					
					activity.getDesktopFragment().initPaint();
					}
				
				// Checks the radio for the stored style. Color is dimmed and disabled only for
				// "none", and an unknown name checks nothing.
				private void checkCurrentStyle()
					{
					if ("".equals(settings.getPageIndicator()))
						{
						noneRadio.setChecked(true);
						colorView.setEnabled(false);
						colorView.setAlpha(0.2f);
						}
					else if ("pageindicator_circles".equals(settings.getPageIndicator()))
						{
						circlesRadio.setChecked(true);
						colorView.setEnabled(true);
						colorView.setAlpha(1);
						}
					else if ("pageindicator_sticks".equals(settings.getPageIndicator()))
						{
						sticksRadio.setChecked(true);
						colorView.setEnabled(true);
						colorView.setAlpha(1);
						}
					else if ("pageindicator_bars".equals(settings.getPageIndicator()))
						{
						barsRadio.setChecked(true);
						colorView.setEnabled(true);
						colorView.setAlpha(1);
						}
					else if ("pageindicator_line".equals(settings.getPageIndicator()))
						{
						lineRadio.setChecked(true);
						colorView.setEnabled(true);
						colorView.setAlpha(1);
						}
					}
				
				@Override
				public void onViewInflated(View contentView)
					{
					// Style and color at dialog open, restored by onClosed unless applied.
					savedIndicator = settings.getPageIndicator();
					savedColor = settings.getPageIndicatorColor();
					
					onPause(contentView);
					
					colorView = (ColorView) contentView.findViewById(R.id.id_settings_dialog_pageindicator_color);
                    group = (RadioGroup) contentView.findViewById(R.id.id_settings_dialog_pageindicator_radiogroup);
                    noneRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_pageindicator_radio_none);
                    circlesRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_pageindicator_radio_circles);
                    sticksRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_pageindicator_radio_sticks);
                    barsRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_pageindicator_radio_bars);
                    lineRadio = (RadioButton) contentView.findViewById(R.id.id_settings_dialog_pageindicator_radio_line);

                    colorView.setColor(settings.getPageIndicatorColor());
					colorView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            final ColorPickerDialog dialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), settings.getPageIndicatorColor(), DefaultStyles.WHITE_BORDER_STYLE, true, true);
                            float maxWidth = Math.min(deviceMetrics.dpToPx(300f), getWidth());
                            dialog.getWindow().setLayout((int) maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            showDialog(dialog);
							// The preview animation stops while the color picker is open and
							// resumes on dismiss.
							if (animator != null) animator.pause();
							
                            dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (((LauncherApplication) activity.getApplication()).isAvailable())
	                                    {
		                                    // When available, stores the chosen color and rebuilds
		                                    // the preview with it before the color swatch and
		                                    // desktop paint are updated.
		                                    settings.setPageIndicatorColor(dialog.getColor());
		                                    applyIndicator(overlay);
		                                    colorView.setColor(settings.getPageIndicatorColor());
	                                        desktop.initPaint();
		                                }
                                    else ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                    dialog.dismiss();
                                }
                            });
                            
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                            {
								@Override
								public void onDismiss(DialogInterface dialog)
									{
									application.popState(20);
									if (animator != null) animator.resume();
									}
							});
                        }
                    });
					
					// Hiding the indicator is the paid choice. If it is unavailable the stored
					// style is checked again and the method returns before the preview rebuild.
					// Every other style applies at once and enables the color control.
					RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int radio) {
                            switch (radio) {
                                case R.id.id_settings_dialog_pageindicator_radio_none:
                                    if (((LauncherApplication) activity.getApplication()).isAvailable())
	                                    {
                                        settings.setPageIndicator("");
                                        colorView.setEnabled(false);
                                        colorView.setAlpha(0.2f);
                                    	}
                                    else
										{
										checkCurrentStyle();
										((LauncherApplication) activity.getApplication()).showGetProDialog(true);
										return;
										}
                                    break;
                                case R.id.id_settings_dialog_pageindicator_radio_circles:
                                    settings.setPageIndicator("pageindicator_circles");
                                    colorView.setEnabled(true);
                                    colorView.setAlpha(1);
                                    break;
                                case R.id.id_settings_dialog_pageindicator_radio_sticks:
                                    settings.setPageIndicator("pageindicator_sticks");
                                    colorView.setEnabled(true);
                                    colorView.setAlpha(1);
                                    break;
                                case R.id.id_settings_dialog_pageindicator_radio_bars:
                                    settings.setPageIndicator("pageindicator_bars");
                                    colorView.setEnabled(true);
                                    colorView.setAlpha(1);
                                    break;
                                case R.id.id_settings_dialog_pageindicator_radio_line:
                                    settings.setPageIndicator("pageindicator_line");
                                    colorView.setEnabled(true);
                                    colorView.setAlpha(1);
                                    break;
                            }
                            applyIndicator(overlay);
                            desktop.refreshLayout(false, true, false, false);
                        }
                    };
					group.setOnCheckedChangeListener(groupListener);
					
					// The group listener is already attached, so this check can run it with the
					// stored style; applyIndicator then draws the preview.
					checkCurrentStyle();
					applyIndicator(overlay);
					}
				
				@Override
				public void onPause(View contentView)
					{
					contentView.findViewById(R.id.id_settings_dialog_pageindicator_radio_none).setBackgroundResource(((LauncherApplication) activity
						.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
					contentView.findViewById(R.id.id_settings_dialog_pageindicator_color_frame).setBackgroundResource(((LauncherApplication) activity
						.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
					}
				
				@Override
				public void onClosed(View contentView)
					{
					// The endless preview stops and is nulled whether or not the dialog was
					// applied.
					if (animator != null)
						{
						animator.cancel();
						animator = null;
						}
					if (isInteractive())
						{
						// Puts back the style and color from dialog open and sets up the desktop
						// paint again.
						settings.setPageIndicator(savedIndicator);
						settings.setPageIndicatorColor(savedColor);
						desktop.initPaint();
						}
					}
				
				@Override
				public void onReset(View contentView)
					{
					// Default is the line indicator in WHITE_STYLE. The preview and desktop layout
					// are rebuilt at once.
					lineRadio.setChecked(true);
					settings.setPageIndicator("pageindicator_line");
					settings.setPageIndicatorColor(DefaultStyles.WHITE_STYLE);
					colorView.setColor(settings.getPageIndicatorColor());
					applyIndicator(overlay);
					desktop.refreshLayout(false, true, false, false);
					}
				
				@Override
				public void onApply(View contentView)
					{
					setInteractive(false);
					Persistence.saveDesktop(application, settings);
					}
				});
			}
		
		/**
		 * Called when the page becomes active. It loads the shared desktop settings and routes all
		 * eight rows to onClick; the dialogs depend on settings being loaded here.
		 */
		@Override
		public void setActive(boolean active)
			{
			super.setActive(active);
			if (active)
				{
				settings = application.getLauncherData().getDesktop();
				findViewById(R.id.id_settings_desktop_pagescrolling).setOnClickListener(this);
				findViewById(R.id.id_settings_desktop_pagetransition).setOnClickListener(this);
				findViewById(R.id.id_settings_desktop_wallpaperscrolling).setOnClickListener(this);
				findViewById(R.id.id_settings_desktop_wallpaperpicker).setOnClickListener(this);
				findViewById(R.id.id_settings_desktop_grid_size).setOnClickListener(this);
				findViewById(R.id.id_settings_desktop_padding).setOnClickListener(this);
				findViewById(R.id.id_settings_desktop_iconlabel).setOnClickListener(this);
				findViewById(R.id.id_settings_desktop_pageindicator).setOnClickListener(this);
				}
			}
		
		/**
		 * Opens the dialog for the clicked row; any other id is ignored.
		 */
		@Override
		public void onClick(View v)
			{
			switch (v.getId())
				{
				case R.id.id_settings_desktop_pagescrolling:
					showPageScrollDialog();
					break;
				case R.id.id_settings_desktop_pagetransition:
					showPageTransitionDialog();
					break;
				case R.id.id_settings_desktop_iconlabel:
					showIconLabelDialog();
					break;
				case R.id.id_settings_desktop_wallpaperscrolling:
					showWallpaperScrollDialog();
					break;
				case R.id.id_settings_desktop_wallpaperpicker:
					showWallpaperPickerDialog();
					break;
				case R.id.id_settings_desktop_grid_size:
					showGridSizeDialog();
					break;
				case R.id.id_settings_desktop_padding:
					showMarginDialog();
					break;
				case R.id.id_settings_desktop_pageindicator:
					showPageIndicatorDialog();
					break;
				}
			}
		}
