package com.pritavan.app.launcherpp.freemium.view.settings;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;

public class SettingsViewAppDrawer extends BaseSettingsDialog {

	LauncherLayout settings;

	private void showMarginDialog() {
		showSettings(R.layout.settings_dialog_margin, new SettingsDialogCallbacks() {
			
			private TextView titleText;
			private SettingsSeekBar horizontalSlider;
			private SettingsSeekBar verticalSlider;
			private SeekBar.OnSeekBarChangeListener horizontalSliderListener;
			private SeekBar.OnSeekBarChangeListener verticalSliderListener;
			private ViewFixedGridLayout gridLayout;
			
			// Slider units are steps of 2dp, so progress times this value gives pixels. Stored
			// paddings that are not a multiple of the step show rounded down on the slider.
			private final int paddingStep = deviceMetrics.dpToPx(2.0F);
			
			// The originals are copied into separate arrays so that the working arrays can be
			// edited freely and the start values can still be restored on cancel or for free
			// users.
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

				// This is called here so the pro-only backgrounds are set when the dialog opens,
				// not only on pause.
				onPause(view);
				
				gridLayout.setDrawGrid(true);
				
				titleText = (TextView) view.findViewById(R.id.id_settings_dialog_padding_title);
				titleText.setText(activity.getResources().getText(R.string.settings_margin).toString() + "  -  " +	(deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));
				
				horizontalSlider = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_padding_horiz);
				// Each side can take at most half of the smaller of half the drawer width and
				// 100dp. For example, if dpToPx(100) is 400 and the step is 8, a 1080 px wide
				// drawer gives min(540, 400) / 2 / 8 = 25 steps, or 200 px per side.
				int maxLeftRight = Math.min(
					appDrawer.getWidth() / 2,
					deviceMetrics.dpToPx(100.0F)
				) / 2 / paddingStep;
				horizontalSlider.setMax(maxLeftRight);
				horizontalSlider.setProgress((deviceMetrics.isPortrait() ? settings.getPortraitPaddingLeft() : settings.getLandscapePaddingLeft()) / paddingStep);
				horizontalSlider.setCalloutUpward(false);
				horizontalSliderListener = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Users with access keep their changes, and nothing is reverted.
						if(((LauncherApplication) activity.getApplication()).isAvailable()) {
							return;
						}
						
						// Margins are a pro feature: free users get the old values back
						settings.setPortraitPadding(originalPortraitPadding);
						settings.setLandscapePadding(originalLandscapePadding);
						
						appDrawer.initializeViews(false, true, false);
						
						// Setting the progress here also fires onProgressChanged with the listener
						// still attached, so the working array for the current orientation is
						// written back to the original value too.
						horizontalSlider.setProgress((deviceMetrics.isPortrait() ? settings.getPortraitPaddingLeft() : settings.getLandscapePaddingLeft()) / paddingStep);
						((LauncherApplication) activity.getApplication()).showGetProDialog(true);	
					}

					@Override
					public void onProgressChanged(
						SeekBar seekBar,
						int progress,
						boolean fromUser
					) {
					
						// Left and right (indices 0 and 2) always get the same value. Array order
						// is left, top, right, bottom.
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
						
						appDrawer.updateLayoutMargins();
						
					}
				};
				
				horizontalSlider.setOnSeekBarChangeListener(horizontalSliderListener);
				
				verticalSlider	 = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_padding_vert);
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
					
						// Top and bottom (indices 1 and 3) always get the same value.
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
				
				// The home view is clipped and given the drawer colour inside the drag layer's
				// padding. The same step is repeated after each preview layout, because those
				// paddings can change.
				home.setClipBounds(new Rect(
					dragLayer.getPaddingLeft(),
					dragLayer.getPaddingTop(),
					dragLayer.getWidth() - dragLayer.getPaddingRight(),
					dragLayer.getHeight() - dragLayer.getPaddingBottom()
				));
				home.setBackground(new InsetDrawable(
					new ColorDrawable(settings.getDrawerBackground().getColor(application)),
					dragLayer.getPaddingLeft(),
					dragLayer.getPaddingTop(),
					dragLayer.getPaddingRight(),
					dragLayer.getPaddingBottom()
				));
			}

			@Override
			public void onSettingsOpening(View view) {
				// The drawer is reset but kept invisible until the transition below shows it as a
				// preview.
				resetView(appDrawer, View.INVISIBLE);

				settings.getAppDrawerTransition().apply(
					activity,
					true,
					0,
					null,
					null,
					true
				);

				// System bar backgrounds, the page indicator and the search bar are hidden so they
				// do not cover the drawer margins.
				activity.getStatusBarBackground().setVisibility(View.GONE);
				activity.getNavigationBarBackground().setVisibility(View.GONE);
				activity.getPageIndicator().setVisibility(View.GONE);
				activity.getSearchBar().setVisibility(View.GONE);
			}

			@Override
			public void citrus() {
			}

			@Override
			public void onPause(View view) {
				// With access, resource 0 clears the background. Without access, the slider
				// clusters are marked as pro-only.
				view.findViewById(R.id.id_settings_dialog_margin_slidercluster_left).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				view.findViewById(R.id.id_settings_dialog_margin_slidercluster_right).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			}
			
			@Override
			public void onOrientationChanged(View view) {
				titleText.setText(activity.getResources().getText(R.string.settings_margin).toString() + "  -  " +	(deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));
				
				// This runs three animation frames later so the drawer's width and height reflect
				// the new orientation before the slider maxima are computed from them.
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
										
										// Both listeners are detached while the maxima and
										// positions are reset, because setMax can clamp the
										// progress and setProgress fires onProgressChanged, which
										// would otherwise overwrite the working arrays with values
										// rounded to the old range.
										horizontalSlider.setOnSeekBarChangeListener(null);
										verticalSlider.setOnSeekBarChangeListener(null);
										
										verticalSlider.setMax(maxTopBottom);
										horizontalSlider.setMax(maxLeftRight);
										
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
					new ColorDrawable(settings.getDrawerBackground().getColor(application)),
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
				
				// All views touched by the preview are reset, and the drawer is hidden again.
				resetView(desktop, View.VISIBLE);
				resetView(dock, View.VISIBLE);
				resetView(fixedDock, View.VISIBLE);
				resetView(appDrawer, View.INVISIBLE);
				resetView(appDrawerContentView, View.VISIBLE);
				resetView(appDrawerFragmentScreen, View.VISIBLE);
				resetView(appDrawerGridLayout, View.VISIBLE);
				resetView(appDrawerTitleView, View.VISIBLE);
				
				// onApply clears the interactive flag before closing, so only a dialog closed
				// without applying gets the original paddings back.
				if(isInteractive()) {
					settings.setPortraitPadding(originalPortraitPadding);
					settings.setLandscapePadding(originalLandscapePadding);
				}
				
				home.setClipBounds(null);
				home.setBackground(null);
				
				appDrawer.initializeViews(false, true, false);
			}

			@Override
			public void onReset(View view) {
				// The same defaults go to both orientations. Only the current orientation's values
				// are shown on the sliders.
				final int[] paddings = deviceMetrics.getDefaultPadding();
				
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
				
				// Both orientations are written again here, because the setProgress calls above
				// only update the current orientation through the listeners, and only when the
				// progress changes.
				settings.setPortraitPadding(workingPortraitPadding);
				settings.setLandscapePadding(workingLandscapePadding);

				appDrawer.updateLayoutMargins();
			}

			@Override
			public void onApply(View view) {
				
				// This must come before closing so that onClosed keeps the applied paddings
				// instead of restoring the originals.
				setInteractive(false);

				settings.setPortraitPadding(workingPortraitPadding);
				settings.setLandscapePadding(workingLandscapePadding);

				appDrawer.initializeViews(false, true, false);
					
				// Only an applied result is written to storage. Cancelling leaves the saved
				// settings untouched.
				Persistence.save(
					application,
					settings,
					false
				);
			}
			
		});
	
	}
	
}
