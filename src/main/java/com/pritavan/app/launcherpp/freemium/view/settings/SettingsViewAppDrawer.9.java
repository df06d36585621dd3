package com.pritavan.app.launcherpp.freemium.view.settings;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.layout.ScreenLayout;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.scrolling.FragmentAppDrawerScrolling;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;

public class SettingsViewAppDrawer extends BaseSettingsDialog {

	LauncherLayout settings;
	Rect bounds = new Rect();
	private ScreenLayout animationConfig;
	
	// Settings dialog for the scroll track, the alphabet index and the callout of the app drawer.
	private void showScrollTrackSettings() {

		showSettings(R.layout.settings_dialog_appdrawer_scrolltrack, new SettingsDialogCallbacks() {

			// Snapshot of the config, written back by onClosed on cancel. The layout mode and sort
			// type are restored separately in onCleanup.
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
				settings.applySort(preferences, 1);
				appDrawer.initializeViews(false, true, false);
				((FragmentAppDrawerScrolling) appDrawer.getContentFragment()).resetScroll();
				setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
				
				// Called here so the pro-only badges are correct as soon as the dialog appears,
				// not only after a later pause.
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
				
				// Color pickers whose feature is off are disabled and dimmed to 0.2 alpha. The
				// same rule is reapplied in each switch handler.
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
				// The callout only makes sense on top of the track or the alphabet index, so its
				// switch is enabled only while one of them is shown.
				calloutSwitch.setEnabled(animationConfig.isScrollTrackShown() || animationConfig.isAlphabetsShown());
				// A disabled callout switch is always shown unchecked, even when the config still
				// has the callout on.
				calloutSwitch.setChecked(calloutSwitch.isEnabled() && animationConfig.isCalloutShown());
				calloutBackgroundView.setEnabled(calloutSwitch.isEnabled() && animationConfig.isCalloutShown());
				calloutBackgroundView.setAlpha(calloutSwitch.isEnabled() && calloutBackgroundView.isEnabled() ? 1f : 0.2f);
				calloutTextView.setEnabled(calloutSwitch.isEnabled() && animationConfig.isCalloutShown());
				calloutTextView.setAlpha(calloutSwitch.isEnabled() && calloutBackgroundView.isEnabled() ? 1f : 0.2f);
				
				trackSwitch.setChecked(animationConfig.isScrollTrackShown());
				// The listener is attached after the initial setChecked so that loading the
				// current value does not fire it.
				trackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						animationConfig.setScrollTrackShown(isChecked);
						// The callout listener is detached while the switch is set from code.
						// Otherwise unchecking it here, when both the track and the alphabets are
						// off, would write setCalloutShown(false) into the config and lose the
						// user's callout choice. With it detached, the choice comes back once
						// either one is turned on again.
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
						// calloutListener is assigned further down in onViewInflated. This handler
						// runs only on a later user toggle or from onReset, both after that
						// assignment, so the listener reattached here is never null.
						calloutSwitch.setOnCheckedChangeListener(calloutListener);
						appDrawer.initializeViews(false, true, false);
						// The callout visibility follows the switch's checked state, not the
						// config, so a disabled switch also hides the callout in the preview.
						setCalloutVisibility(calloutSwitch.isChecked() ? View.VISIBLE : View.GONE);
					}
				});
				trackColorView.setColor(animationConfig.getScrollTrackColor());
				trackColorView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final ColorPickerDialog picker = new ColorPickerDialog(activity.applyTheme(preferences.getDialogTheme()),
								animationConfig.getScrollTrackColor(),
								DefaultStyles.SOFT_GRAY_STYLE,
								true,
								true);
				        // The picker is 300dp wide, capped at this view's width. At density 3,
				        // 300dp is 900px, so on a 720px-wide view the picker is 720px.
				        final float dialogWidth = Math.min(deviceMetrics.dpToPx(300f), getWidth());
				        picker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);	
						showDialog(picker);
						// The OK handler is attached only after showDialog has been called on the
						// picker.
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Non-pro users can open the picker and choose a color, but OK
								// only shows the upgrade prompt and the color is discarded. The
								// picker is dismissed in both branches.
								if (((LauncherApplication) activity.getApplication()).isPro()) {
									animationConfig.setScrollTrackColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									trackColorView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showUpgrade(true);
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
						final ColorPickerDialog picker = new ColorPickerDialog(activity.applyTheme(preferences.getDialogTheme()),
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
								if (((LauncherApplication) activity.getApplication()).isPro()) {
									animationConfig.setThumbColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									thumbColorView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showUpgrade(true);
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
						// Detached for the same reason as in the track handler, so disabling the
						// callout switch here never overwrites the saved callout setting in the
						// config.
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
						final ColorPickerDialog picker = new ColorPickerDialog(activity.applyTheme(preferences.getDialogTheme()),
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
								if (((LauncherApplication) activity.getApplication()).isPro()) {
									animationConfig.setAlphabetsNormalColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									alphabetNormalView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showUpgrade(true);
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
						final ColorPickerDialog picker = new ColorPickerDialog(activity.applyTheme(preferences.getDialogTheme()),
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
								if (((LauncherApplication) activity.getApplication()).isPro()) {
									animationConfig.setAlphabetsHighlightedColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									alphabetHighlightedView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showUpgrade(true);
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
						final ColorPickerDialog picker = new ColorPickerDialog(activity.applyTheme(preferences.getDialogTheme()),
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
								if (((LauncherApplication) activity.getApplication()).isPro()) {
									animationConfig.setAlphabetsBackgroundColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									alphabetBackgroundView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showUpgrade(true);
								}
								picker.dismiss();
							}
						});					
					}
				});
				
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
				// The state is set before the listener is attached, so this initial setChecked
				// does not write back to the config or rebuild the drawer.
				calloutSwitch.setChecked(animationConfig.isCalloutShown());
				calloutSwitch.setOnCheckedChangeListener(calloutListener);
				calloutBackgroundView.setColor(animationConfig.getCalloutBackgroundColor());
				calloutBackgroundView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final ColorPickerDialog picker = new ColorPickerDialog(activity.applyTheme(preferences.getDialogTheme()),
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
								if (((LauncherApplication) activity.getApplication()).isPro()) {
									animationConfig.setCalloutBackgroundColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									calloutBackgroundView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showUpgrade(true);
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
						final ColorPickerDialog picker = new ColorPickerDialog(activity.applyTheme(preferences.getDialogTheme()),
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
								if (((LauncherApplication) activity.getApplication()).isPro()) {
									animationConfig.setCalloutTextColor(picker.getColor());
									appDrawer.initializeViews(false, true, false);
									setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
									calloutTextView.setColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showUpgrade(true);
								}
								picker.dismiss();
							}
						});					
					}
				});
				
				// The drawer contents are reloaded before onShown so the preview lists the apps
				// under the preview sort.
				application.getLauncherData().getAppDrawerLayout().getAppDrawerAdapter().reload(activity, true, 0, 
						null, null, true);
				onShown(view);
				// The home view is clipped to the dragLayer area inside its padding. For a
				// 1080x1920 dragLayer with padding 0, 63, 0, 126 the clip is Rect(0, 63, 1080,
				// 1794).
				home.setClipBounds(
						new Rect(
								dragLayer.getPaddingLeft(), 
								dragLayer.getPaddingTop(), 
								dragLayer.getWidth()-dragLayer.getPaddingRight(),
								dragLayer.getHeight()-dragLayer.getPaddingBottom()
								)
						);
				// The InsetDrawable uses the same padding as the clip, so the color fills exactly
				// the visible area.
				home.setBackground(
						new InsetDrawable(
								new ColorDrawable(
										settings.getDragImage().resolve(application)),
										dragLayer.getPaddingLeft(),
										dragLayer.getPaddingTop(),
										dragLayer.getPaddingRight(),
										dragLayer.getPaddingBottom()));
				// A final rebuild after the reload and the clip setup, followed by reapplying the
				// callout visibility from the config.
				appDrawer.initializeViews(false, true, false);
				setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
			
			}
			
			// Resets alpha, translation and scale as well as visibility, so the callout always
			// appears at rest in the preview, whatever state a previous animation left it in.
			private void setCalloutVisibility(int visibility) {
				final View callout = ((FragmentAppDrawerScrolling) appDrawer.getContentFragment()).getCalloutView();
				callout.setAlpha(1f);
				callout.setVisibility(visibility);
				callout.setTranslationX(0);
				callout.setTranslationY(0);
				callout.setScaleX(1);
				callout.setScaleY(1);
			}
			
			@Override
			public boolean isLandscape(LauncherActivity activity) {
				// Landscape here means any orientation the device metrics do not report as
				// portrait.
				return !deviceMetrics.isPortrait();
			}

			@Override
			public void onSettingsOpening(View view) {
				// Only the app drawer is previewed: the folder and all docks are hidden while the
				// settings are open.
				resetView(appDrawer, View.INVISIBLE);
				settings.getAppDrawerAdapter().reload(activity, true, 0, null, null, true);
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
				// Resource 0 clears the background. Non-pro users see the pro_only_top badge
				// behind each color frame. This is rerun on pause so the badges follow the current
				// pro status.
				view.findViewById(R.id.id_settings_dialog_scrolltrack_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_dialog_thumb_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_alphabets_normal_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_alphabets_highlighted_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_alphabets_background_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_callout_background_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_callout_text_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
			}

			@Override
			public void onPreviewLayoutStart(View view) {
				setCalloutVisibility(animationConfig.isCalloutShown() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onPreviewLayoutEnd(View view) {
				// The clip and background are recomputed from the current dragLayer size and
				// padding each time a preview layout ends.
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
										settings.getDragImage().resolve(application)),
										dragLayer.getPaddingLeft(),
										dragLayer.getPaddingTop(),
										dragLayer.getPaddingRight(),
										dragLayer.getPaddingBottom()));
			
			}

			@Override
			public void onClosed(View view) {
				View contentFragment = (View) appDrawer.getContentFragment();
				FragmentScreen fragmentScreen = ((FragmentAppDrawer.AppDrawerContent) contentFragment).getFragmentScreen();
				ViewFixedGridLayout gridLayout = fragmentScreen.getGridLayout();
				View appDrawerTitle = appDrawer.getTitleView();
				// The desktop, the docks and the drawer's inner views are set back to their normal
				// visibility. The drawer itself stays invisible.
				resetView(desktop, View.VISIBLE);
				resetView(dock, View.VISIBLE);
				resetView(fixedDock, View.VISIBLE);
				resetView(appDrawer, View.INVISIBLE);
				resetView(contentFragment, View.VISIBLE);
				resetView(fragmentScreen, View.VISIBLE);
				resetView(gridLayout, View.VISIBLE);
				resetView(appDrawerTitle, View.VISIBLE);

				// onApply clears the interactive flag, so this branch runs only when the dialog
				// closes without applying. The values kept in onViewInflated are then written back
				// and the preview edits are dropped.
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
				// The clip and background set for the preview are removed so the home view draws
				// normally after the dialog closes.
				home.setClipBounds(null);
				home.setBackground(null);
			}

			@Override
			public void onCleanup(View view) {
				// The layout mode and sort type are restored on every close, whether applied or
				// not, because onViewInflated changed them for the preview.
				settings.setLayoutMode(savedLayoutMode);
				settings.applySort(preferences, savedSortType);
				appDrawer.initializeViews(false, true, false);
			}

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
				// The config is reset before the switches are set, so any listener these calls
				// fire already reads the defaults. CompoundButton fires only on an actual state
				// change, so a switch that was already checked triggers nothing. The explicit
				// rebuild at the end covers that case.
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
				// Clearing the interactive flag is what tells onClosed to keep the edited values
				// instead of restoring the snapshot.
				setInteractive(false);
				appDrawer.initializeViews(false, true, false);
				// Persists the settings object at the moment Apply is pressed.
				Persistence.save(application, settings, false);
			}
			
		});
	
	}
	

}
