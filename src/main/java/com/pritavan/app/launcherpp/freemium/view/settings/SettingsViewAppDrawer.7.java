package com.pritavan.app.launcherpp.freemium.view.settings;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.pritavan.android.util.view.PageTransformer;
import com.pritavan.app.launcherpp.freemium.Interpolators;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.layout.PagedLayout;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.paginated.FragmentAppDrawerPaginated;
import com.pritavan.app.launcherpp.freemium.view.transition.DepthPageTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.FadeTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.FlipTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.RotateRightTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.VisibilityTransformer;
import com.pritavan.app.launcherpp.freemium.view.settings.view.PageTransformFrame;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;

public class SettingsViewAppDrawer extends BaseSettingsDialog {

	com.pritavan.app.launcherpp.freemium.layout.LauncherLayout settings;
	private PagedLayout animationState;
	
	Rect bounds = new Rect();
	
	/**
	 * Flips the switch and stores its new state through setShowLabels, then saves and refreshes
	 * the drawer.
	 */
	private void toggleSuggestions() {
		Switch drawer = (Switch) findViewById(R.id.id_settings_appdrawer_suggestions_switch);
		if (((LauncherApplication) activity.getApplication()).isAvailable()) {
			boolean showLabels = !drawer.isChecked();
			drawer.setChecked(showLabels);
			settings.setShowLabels(showLabels);
			// The settings are persisted before the drawer refresh.
			Persistence.save(application, settings, false);
			appDrawer.refresh(false, true, false);
		} else {
			// Without pro the switch is forced back to checked and no setting is saved.
			drawer.setChecked(true);
			((LauncherApplication) activity.getApplication()).showGetProDialog(true);
		}
	}
	
	/**
	 * Opens the page-scroll dialog. It saves the current mode, elasticity and shade first, so that
	 * closing without applying can put them back.
	 */
	private void showPageScrollDialog() {
		showSettings(R.layout.settings_dialog_pagescrolling, new SettingsDialogCallbacks() {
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
				
				// Runs the pro-only badge logic once at inflate, since onPause is otherwise called
				// only by the dialog.
				onPause(content);
				
				// hook
				infiniteModeButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_pagescroll_radio_mode_infinite);
				modeGroup = (RadioGroup) content.findViewById(R.id.id_settings_dialog_pagescroll_radiogroup_mode);
				normalModeButton = (RadioButton) content.findViewById(R.id.id_settings_dialog_pagescroll_radio_mode_normal);
				elasticitySeekBar = (SettingsSeekBar) content.findViewById(R.id.id_settings_dialog_pagescroll_elasticity);
				shadeSpinner = (Spinner) content.findViewById(R.id.id_settings_dialog_pagescroll_spinner_shade);
				
				// mode
				switch (animationState.getScrollMode()) {
				// Mode 0 is normal and 1 is infinite. Infinite scrolling disables elasticity and
				// shade. Any other value leaves no radio checked and the controls as they are.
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
				// Attached after the initial setChecked, so loading the current mode does not
				// write it back to animationState.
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
				// Elasticity runs from 0 to 1 and maps onto progress 0..99, truncated. For
				// example, 0.5 becomes (int) 49.5 = 49.
				elasticitySeekBar.setProgress((int) (animationState.getElasticity() * maxProgress));
				// Registered after setProgress, so the initial position does not call
				// setElasticity.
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
						// Inverse of the mapping above. For example, progress 24 gives 24 / 99 ≈
						// 0.242.
						animationState.setElasticity((float) progress / maxProgress);
						// With zero elasticity the shade choice is greyed out and disabled.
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
						return null;
					}
					@Override
					public long getItemId(int index) {
						return index;
					}
					@SuppressLint("ViewHolder")
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// A new row is inflated on every call and convertView is ignored, hence
						// the ViewHolder lint suppression.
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
				// The stored shade is selected before the listener is attached.
				shadeSpinner.setSelection(animationState.getScrollShade());
				shadeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					boolean initialSelection = true;

					public void citrus() {}

					@Override
					public void onItemSelected(AdapterView<?> adapterView, View content, int position, long id) {
						// Acts only when the position differs from the stored shade. This keeps
						// the spinner's initial callback and the revert below from saving anything
						// or prompting again.
						if (animationState.getScrollShade() != position) {
							if (((LauncherApplication) activity.getApplication()).isAvailable()) {
								animationState.setScrollShade(position);
								// Pushed to the desktop pager right away, so the change shows
								// before Apply.
								desktop.getDekstopViewPager().setPageScrollShade(animationState.getScrollShade());
							} else {
								// Snaps back to the stored shade. The callback this causes matches
								// the stored value, so the guard above ignores it.
								shadeSpinner.setSelection(animationState.getScrollShade());
								((LauncherApplication) activity.getApplication()).showGetProDialog(true);
							}
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						
					}
				});
				// Runs after the mode block, so at open the elasticity value alone decides the
				// shade spinner's enabled state and alpha.
				if (animationState.getElasticity() == 0) {
					shadeSpinner.setEnabled(false);
					shadeSpinner.setAlpha(0.2f);
				} else {
					shadeSpinner.setEnabled(true);
					shadeSpinner.setAlpha(1f);
				}
			}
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
				// The pro_only_top background marks a pro-only control while isAvailable() is
				// false. It is re-evaluated on pause so the badge clears once the option becomes
				// available.
				content.findViewById(R.id.id_settings_dialog_pagescroll_elasticity_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				content.findViewById(R.id.id_settings_dialog_pagescroll_spinner_shade_frame).setBackgroundResource(!((LauncherApplication) activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);
			}
			@Override
			public void onApply(View content) {
				// Clearing the interactive flag makes onClosed keep the edited values instead of
				// restoring the saved ones.
				setInteractive(false);
				appDrawer.rebuild(true, true, false, false, false, false);
				Persistence.save(application, settings, false);
			}
			@Override
			public void onClosed(View content) {
				// Still interactive means Apply was not pressed, so the values saved at inflate
				// are restored.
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
	 * Opens the page-transition dialog. The transformer in use at open is kept and restored on
	 * close unless Apply ran.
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
			
			// Transformer ids 0..10 map to the buttons in this order. An unknown id leaves the
			// selection unchanged. This is also used to undo a refused pro-only choice.
			private void selectCurrentEffect() {
				if (animationState.getPageTransformer().getId() == 0) {
					simpleSlideButton.setChecked(true);
				} else if (1 == animationState.getPageTransformer().getId()) {
					fadeSlideButton.setChecked(true);
				} else if (2 == animationState.getPageTransformer().getId()) {
					crossFadeButton.setChecked(true);
				} else if (3 == animationState.getPageTransformer().getId()) {
					cylinderInButton.setChecked(true);
				} else if (4 == animationState.getPageTransformer().getId()) {
					cylinderOutButton.setChecked(true);
				} else if (5 == animationState.getPageTransformer().getId()) {
					cubeInButton.setChecked(true);
				} else if (6 == animationState.getPageTransformer().getId()) {
					cubeOutButton.setChecked(true);
				} else if (7 == animationState.getPageTransformer().getId()) {
					stackButton.setChecked(true);
				} else if (8 == animationState.getPageTransformer().getId()) {
					flipButton.setChecked(true);
				} else if (9 == animationState.getPageTransformer().getId()) {
					carouselButton.setChecked(true);
				} else if (10 == animationState.getPageTransformer().getId()) {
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
				// Hardware layers keep the per-frame transforms on the preview labels cheap.
				labelA.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				
				// label B
				final TextView labelB = new TextView(activity);
				labelB.setBackgroundResource(R.drawable.page_hover);
				labelB.setGravity(Gravity.CENTER);
				labelB.setText("B");
				labelB.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceMetrics.dpToPx(70f));
				labelB.setTextColor(0xff000000);
				labelB.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				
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
				
				// Selected before the listener is attached, so showing the current effect does not
				// replace the transformer.
				selectCurrentEffect();
				
				// listen to scrolling effect changes
				effectGroup = (RadioGroup) content.findViewById(R.id.id_settings_dialog_scrolleffect_radiogroup);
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
								// Re-checking the previous button fires this listener again for
								// that id. That reinstalls its effect and resets the labels. The
								// return skips the rest for the refused id.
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
						
						// The preview frame follows every accepted change immediately, before
						// Apply.
						transformFrame.setPageTransformer(animationState.getPageTransformer());
						
						// Every property an effect may have changed is put back to neutral, with
						// the pivot at the centre. Otherwise rotation, scale, alpha or offsets
						// left by the previous effect would carry into the new one.
						labelA.setAlpha(1);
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
				// Loops forever, going 0→1 over one second and back, so the preview keeps
				// scrolling between A and B.
				animator = ValueAnimator.ofFloat(0, 1);
				animator.setDuration(1000);
				animator.setInterpolator(Interpolators.ACCELERATE_DECELERATE_INTERPOLATOR);
				animator.setRepeatCount(ValueAnimator.INFINITE);
				animator.setRepeatMode(ValueAnimator.REVERSE);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void citrus() {}

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float progress = (Float) animation.getAnimatedValue();
						// The scroll offset is progress times the frame width. For example, 0.5 on
						// a 300 px frame gives scrollX 150.
						transformFrame.setScrollX((int) (progress * transformFrame.getWidth()));
					}
				});
				animator.start();
			}
			@Override
			public void onReset(View content) {
				// Reset picks cylinder-out, backed by RotateRightTransformer.
				cylinderOutButton.setChecked(true);
				animationState.setPageTransformer(new RotateRightTransformer());
			}
			@Override
			public void onPause(View content) {
				content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_flip).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_carousel).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				content.findViewById(R.id.id_settings_dialog_scrolleffect_radio_accordion).setBackgroundResource(!((LauncherApplication) activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);
			}
			@Override
			public void onApply(View content) {
				// layout mode 1 is the paginated app drawer
				if (settings.getLayoutMode() == 1) {
					((FragmentAppDrawerPaginated) appDrawer.getContentFragment()).getViewPager().setPageTransformer(animationState.getPageTransformer());
				}
				// Same rule as the scroll dialog: once applied, onClosed keeps the new
				// transformer.
				setInteractive(false);
				Persistence.save(application, settings, false);
			}
			@Override
			public void onClosed(View content) {
				// The animator repeats infinitely, so it must be stopped here or it keeps updating
				// a detached frame.
				if (animator != null) {
					animator.cancel();
					animator = null;
				}
			
				if (isInteractive()) {
					// Not applied, so the transformer captured at inflate goes back into
					// animationState.
					animationState.setPageTransformer(transformer);
				}
			}
			@Override
			public void citrus() {};
		});
	}
}
