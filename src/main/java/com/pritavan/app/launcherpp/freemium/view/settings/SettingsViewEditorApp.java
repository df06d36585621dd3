/*
 * Edits a single app entry shown by a LabeledIconView: its icon, theme and frame flags, label text
 * and the actions for swiping up and down. setViewAppIcon binds the editor to a view, remembers
 * the item's original icon loader, label loader and both actions, and wires every control to
 * closures that share that item. Swipe choices and the reset button write to the item straight
 * away. The OK button builds the final loaders, saves the screen and marks the editor inactive.
 * onPrepare runs pendingAction, which puts the remembered values back unless OK was pressed first.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.actions.AppLaunchAction;
import com.pritavan.app.launcherpp.freemium.actions.IntentAction;
import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.shortcut.Shortcut;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.theme.FragmentThemes;

/**
 * Settings panel that edits one app item. setViewAppIcon must run before onPrepare does anything,
 * because pendingAction stays null until then.
 */
public class SettingsViewEditorApp extends BaseSettingsDialog {

	/**
	 * Restore step built by setViewAppIcon. It holds the item's values as they were when the view
	 * was bound.
	 */
	private Runnable pendingAction;
	/**
	 * The icon view being edited. It is kept so that setActive can rebind it and the OK handler
	 * can reach its screen for saving.
	 */
	private LabeledIconView hostScreen;
	
	/**
	 * Cleared only by the OK handler. Once it is false, pendingAction no longer undoes the edits.
	 */
	private boolean active = true;

	public SettingsViewEditorApp(Context context) {
		super(context);
	}
	
	public SettingsViewEditorApp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsViewEditorApp(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs the restore step when one exists. If OK was not pressed, the item's loaders and actions
	 * revert to the values captured at binding.
	 */
	@Override
	public void onPrepare() {
		
		if (pendingAction != null) {
			pendingAction.run();
		}
	}

	@Override
	public void citrus() {
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Rebinding on each activation calls setViewAppIcon again. That refreshes the controls and
	 * recaptures the item's current values as the new restore point.
	 */
	@Override
	public void setActive(boolean isActive) {
		super.setActive(isActive);
		if (hostScreen != null) {
			setViewAppIcon(hostScreen);
		}
	}
	
	/**
	 * Loads the item's state into the controls and attaches their handlers. It also replaces
	 * pendingAction, so only the most recent binding is ever restored.
	 */
	public void setViewAppIcon(final LabeledIconView iconView) {
		
		hostScreen = iconView;
		
		// The cast assumes the view holds an IconLabelItem. Note the naming: getLabel returns the
		// IconLoader and getIcon returns the LabelLoader, and the setters follow the same pairing.
		final IconLabelItem item = (IconLabelItem) hostScreen.getDataScreenItem();
		final IconLoader iconLoader = item.getLabel();
		final LabelLoader labelLoader = item.getIcon();
		// These originals are held by the closures below, so reset and OK can reuse the size and
		// mode, and pendingAction can restore them.
		final LauncherAction primaryAction = item.getPrimaryAction();
		final LauncherAction secondaryAction = item.getSecondaryAction();

		// When isAvailable() is false, the choose, swipe-up and swipe-down frames get the
		// pro_only_top background. When it is true, resource 0 clears any background.
		findViewById(R.id.id_editor_app_choose_frame).setBackgroundResource(((LauncherApplication)activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		findViewById(R.id.id_editor_app_swipeup_frame).setBackgroundResource(((LauncherApplication)activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		findViewById(R.id.id_editor_app_swipedown_frame).setBackgroundResource(((LauncherApplication)activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);

		// While the app drawer fragment is in edit mode, the whole swipes frame is hidden.
		if (activity.getAppDrawerFragment().isInEditMode()) {
			findViewById(R.id.id_editor_app_swipes_frame).setVisibility(View.GONE);
		}
		
		final ImageView appIconView = (ImageView) findViewById(R.id.id_editor_app_icon);
		appIconView.setImageBitmap(item.getLabel().getIcon());
		
		// Opens an editor dialog whose content is the icon picker for this app's component. The
		// picker receives both the preview ImageView and the icon view.
		findViewById(R.id.id_editor_app_choose).setOnClickListener(new OnClickListener() {
			
			public void citrus() {
			}

			@Override
			public void onClick(View v) {

				showSettings(R.layout.settings_dialog_editor, new SettingsDialogCallbacks() {
					
					@Override
					public void onViewInflated(View v) {
						View dialog = FragmentThemes.createIconPicker(activity, 
								(ViewGroup) v, 
								((AppItem)item.getInfo()).getComponent(), 
								appIconView,
								iconView,
								true);
						((ViewGroup)v).addView(dialog);
					}

					@Override
					public void citrus() {
					}
				});				
			}
		});

		final Switch noThemeSwitch = (Switch) findViewById(R.id.id_editor_app_notheme);
		final Switch noFrameSwitch = (Switch) findViewById(R.id.id_editor_app_noframe);

		// The no-theme switch starts from the item's skip-theme flag. It can only be toggled when
		// an icon theme is set.
		noThemeSwitch.setChecked(iconLoader.isSkipTheme());
		noThemeSwitch.setEnabled(application.getLauncherData().getIconTheme() != null);
		final CompoundButton.OnCheckedChangeListener themeListener = new CompoundButton.OnCheckedChangeListener() {

			public void citrus() {
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Preview only. The loader is rebuilt from the current source, size and mode,
				// combining the new no-theme value with the no-frame switch's state, and only the
				// ImageView is updated. The item changes only when OK is pressed.
				IconLoader newIcon = new IconLoader(application, 
						application.getLauncherData(), 
						item.getLabel().getSource(),
						iconLoader.getSize(),
						iconLoader.getMode(),
						isChecked,
						noFrameSwitch.isChecked(),
						false,
						false);			
				appIconView.setImageBitmap(newIcon.getIcon());
			}
		};
		noThemeSwitch.setOnCheckedChangeListener(themeListener);

		noFrameSwitch.setChecked(iconLoader.isNoShadow());
		// The no-frame switch is enabled only when at least one of the frame background, mask or
		// overlay features is on.
		noFrameSwitch.setEnabled(application.getLauncherData().isFrameBackgroundEnabled() || application.getLauncherData().isFrameMaskEnabled() || application.getLauncherData().isFrameOverlayEnabled());
		final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {

			public void citrus() {
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Same preview as the theme listener, with the roles reversed. Here the no-theme
				// value is read from its switch.
				IconLoader newIcon = new IconLoader(application, 
						application.getLauncherData(), 
						item.getLabel().getSource(),
						iconLoader.getSize(),
						iconLoader.getMode(),
						noThemeSwitch.isChecked(),
						isChecked,
						false,
						false);			
				appIconView.setImageBitmap(newIcon.getIcon());
			} 
		};
		noFrameSwitch.setOnCheckedChangeListener(switchListener);

		final EditText labelEdit = (EditText) findViewById(R.id.id_editor_app_label);
		// Fills the edit box from the item's current label. On OK this text is compared with the
		// app's own label.
		labelEdit.setText(item.getIcon().getLabel());
		
		final TextView swipeUpView = (TextView) findViewById(R.id.id_editor_app_swipeup);
		// Shows the current swipe-up action's label, or the "none" string when there is no action.
		swipeUpView.setText(item.getPrimaryAction() != null ? item.getPrimaryAction().getLabel() : getResources().getString(R.string.action_none));
		swipeUpView.setOnClickListener(new OnClickListener() {
			
			public void citrus() {
			}

			@Override
			public void onClick(View view) {
				showSettings(R.layout.settings_dialog_editor, new SettingsDialogCallbacks() {
					
					@Override
					public void onViewInflated(final View v) {
						
						// Fills the dialog with a chooser. The handler below decides what to do
						// from the class of the clicked view's tag.
						View choosePanel = SettingsViewGestures.createDialogView(activity, (ViewGroup) v, iconView, true, false, true, new OnClickListener() {
							
							public void citrus() {
							}

							@Override
							public void onClick(View v) {
								// While isAvailable() is false, no action is assigned. The
								// settings fragment is blocked instead and the get-pro dialog is
								// shown.
								if (((LauncherApplication)activity.getApplication()).isAvailable()) {
									if (v.getTag() instanceof SettingsViewGestures.AppEntry) {
										setAction(new AppLaunchAction(application, ((SettingsViewGestures.AppEntry)v.getTag()).component));
									}				
									else if (v.getTag() instanceof SettingsViewGestures.LabeledComponent) {
										Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
										intent.setComponent(((SettingsViewGestures.LabeledComponent)v.getTag()).componentName);

										// The result handler is pushed before the activity starts,
										// so the shortcut result can reach it. The IntentAction is
										// built only inside onShortcutResult, from the returned
										// intent and name.
										activity.pushResultHandler(new LauncherActivity.ActivityResultHandler() {
											@Override
											public void onShortcutResult(Intent result, String name, Bitmap icon) {
												setAction(new IntentAction(application, ((SettingsViewGestures.LabeledComponent)v.getTag()).componentName, result, null, name));
											}

											@Override
											public void citrus() {
											}
										});
										activity.startActivityForResult(intent, 1);	
									}	
									else if (v.getTag() instanceof Shortcut) {
										Shortcut shortcut = (Shortcut) v.getTag();
										setAction(new IntentAction(application, shortcut.component, null, shortcut.id, shortcut.label));
									}
									else if (v.getTag() instanceof ActivityInfo) {
										ActivityInfo info = (ActivityInfo) v.getTag();
										setAction(new AppLaunchAction(application, new ComponentName(info.packageName, info.name)));
									}
									else {
										// Any other tag is assumed to be a PresetAction. A preset
										// whose action id is 0 clears the gesture: setAction(null)
										// shows the "none" text.
										PresetAction preset = (PresetAction) v.getTag();
										setAction(preset.getActionId() != 0 ? preset : null);
									}
								}
								else {
									activity.getSettingsFragment().setBlocked(true);
									((LauncherApplication)activity.getApplication()).showGetProDialog(true);
								}
							}
						});

						((ViewGroup) v).addView(choosePanel);
					}

					@Override
					public void citrus() {
					}
					
					// Writes the action to the item right away and updates the text view. A later
					// onPrepare undoes this only while the editor is still active.
					void setAction(LauncherAction action) {
						item.setPrimaryAction(action);
						activity.getSettingsFragment().setBlocked(true);
						swipeUpView.setText(action != null ? action.getLabel() : getResources().getString(R.string.action_none));
					}
				});				
			}
		});

		final TextView swipeDownView = (TextView) findViewById(R.id.id_editor_app_swipedown);
		swipeDownView.setText(item.getSecondaryAction() != null ? item.getSecondaryAction().getLabel() : getResources().getString(R.string.action_none));
		// Mirrors the swipe-up chooser, except that each choice is stored with setSecondaryAction
		// and shown in the swipe-down view.
		swipeDownView.setOnClickListener(new OnClickListener() {
			
			public void citrus() {
			}

			@Override
			public void onClick(View view) {
				showSettings(R.layout.settings_dialog_editor, new SettingsDialogCallbacks() {
					
					@Override
					public void onViewInflated(final View v) {
						View choosePanel = SettingsViewGestures.createDialogView(activity, (ViewGroup) v, iconView, true, false, true, new OnClickListener() {
							
							public void citrus() {
							}

							@Override
							public void onClick(View v) {
								if (((LauncherApplication)activity.getApplication()).isAvailable()) {
									if (v.getTag() instanceof SettingsViewGestures.AppEntry) {
										setAction(new AppLaunchAction(application, ((SettingsViewGestures.AppEntry)v.getTag()).component));
									}				
									else if (v.getTag() instanceof SettingsViewGestures.LabeledComponent) {
										Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
										intent.setComponent(((SettingsViewGestures.LabeledComponent)v.getTag()).componentName);

										activity.pushResultHandler(new LauncherActivity.ActivityResultHandler() {
											@Override
											public void onShortcutResult(Intent result, String name, Bitmap icon) {
												setAction(new IntentAction(application, ((SettingsViewGestures.LabeledComponent)v.getTag()).componentName, result, null, name));
											}

											@Override
											public void citrus() {
											}
										});
										activity.startActivityForResult(intent, 1);	
									}						
									else if (v.getTag() instanceof Shortcut) {
										Shortcut shortcut = (Shortcut) v.getTag();
										setAction(new IntentAction(application, shortcut.component, null, shortcut.id, shortcut.label));
									}
									else if (v.getTag() instanceof ActivityInfo) {
										ActivityInfo info = (ActivityInfo) v.getTag();
										setAction(new AppLaunchAction(application, new ComponentName(info.packageName, info.name)));
									}
									else {
										PresetAction preset = (PresetAction) v.getTag();
										setAction(preset.getActionId() != 0 ? preset : null);
									}
								}
								else {
									activity.getSettingsFragment().setBlocked(true);
									((LauncherApplication)activity.getApplication()).showGetProDialog(true);
								}
							}
						});

						((ViewGroup) v).addView(choosePanel);
					}

					@Override
					public void citrus() {
					}
					
					void setAction(LauncherAction action) {
						item.setSecondaryAction(action);
						activity.getSettingsFragment().setBlocked(true);
						swipeDownView.setText(action != null ? action.getLabel() : getResources().getString(R.string.action_none));
					}
				});				
			}
		});

		// Reset rebuilds the default icon from the component with every flag off. The source has
		// the form "app:" plus the short flattened name, for example "app:com.example/.Main".
		findViewById(R.id.id_editor_app_button_reset).setOnClickListener(new OnClickListener() {
			
			public void citrus() {
			}

			@Override
			public void onClick(View v) {

				IconLoader newIcon = new IconLoader(application, 
						application.getLauncherData(), 
						"app:" + ((AppItem)item.getInfo()).getComponent().flattenToShortString(),
						iconLoader.getSize(),
						iconLoader.getMode(),
						false,
						false,
						false,
						false);			
				appIconView.setImageBitmap(newIcon.getIcon());			
				
				// Each listener is detached before setChecked(false) and reattached afterwards.
				// Without this, unchecking a switch would fire a preview that could overwrite the
				// fresh default icon.
				noThemeSwitch.setOnCheckedChangeListener(null);
				noThemeSwitch.setChecked(false);
				noThemeSwitch.setOnCheckedChangeListener(themeListener);
				noFrameSwitch.setOnCheckedChangeListener(null);
				noFrameSwitch.setChecked(false);
				noFrameSwitch.setOnCheckedChangeListener(switchListener);

				// Reloads the label from the package manager. If the lookup fails, for example
				// because the component is gone, the stack trace is printed and the edit box keeps
				// its text.
				try {
					PackageManager manager = activity.getPackageManager();
					ActivityInfo info = manager.getActivityInfo(((AppItem)item.getInfo()).getComponent(), 0);
					labelEdit.setText(info.loadLabel(manager));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				swipeUpView.setText(R.string.none);
				swipeDownView.setText(R.string.none);
				
				// The new icon and cleared actions go to the item immediately. The label loader is
				// not touched here; the reloaded text only takes effect through OK.
				item.setLabel(newIcon);
				item.setPrimaryAction((LauncherAction)null);
				item.setSecondaryAction((LauncherAction)null);
			}
		});

		// Commits the edit: builds the final icon and label loaders, saves the screen, then closes
		// the settings fragment and collapses the icon.
		findViewById(R.id.id_editor_app_button_ok).setOnClickListener(new OnClickListener() {
			
			public void citrus() {
			}

			@Override
			public void onClick(View v) {

				IconLoader newIcon = null;
				
				// Copies the bitmap stored under "temp" to a persisted key. When a key comes back,
				// the new icon loads from "pers:" plus that key; when it is null, the current
				// source is kept. Either way, the switches' flags are applied.
				String persKey = Persistence.copyBitmap(application, "temp", null);
				if (persKey != null) {

					newIcon = new IconLoader(application, 
							application.getLauncherData(), 
							"pers:" + persKey,
							iconLoader.getSize(),
							iconLoader.getMode(),
							noThemeSwitch.isChecked(),
							noFrameSwitch.isChecked(),
							false,
							false);	
					
					Persistence.deleteBitmap(application, "temp");
					// When the old source was itself persisted, its bitmap is deleted.
					// substring(5) removes the five-character "pers:" prefix, so "pers:abc"
					// deletes key "abc".
					if (item.getLabel().getSource().startsWith("pers:")) {
						Persistence.deleteBitmap(application, item.getLabel().getSource().substring(5));
					}
				}
				else {
					newIcon = new IconLoader(application, 
							application.getLauncherData(), 
							item.getLabel().getSource(),
							iconLoader.getSize(),
							iconLoader.getMode(),
							noThemeSwitch.isChecked(),
							noFrameSwitch.isChecked(),
							false,
							false);
				}
				
				item.setLabel(newIcon);

				
				// Loads the app's default label so the typed text can be compared with it.
				LabelLoader newLabel = new LabelLoader(application, "app:" + ((AppItem)item.getInfo()).getComponent().flattenToShortString());
				
				String customText = labelEdit.getText().toString().trim();
				// The text is trimmed first. If the app is labelled "Mail", typing " Mail " keeps
				// the app-backed loader. "My Mail" instead stores the fixed source "str:My Mail".
				if (customText.equals(newLabel.getLabel())) {
					item.setIcon(newLabel);
				}
				else {
					item.setIcon(new LabelLoader(application, "str:" + customText));
				} 
				
				// Type 5 screens (the app drawer) are saved with the drawer. All others are saved as a
				// regular screen.
				if (hostScreen.getHostFragmentScreen().getDataScreen().getType() == 5) {
					// Persistence.save is called with the launcher's current screen and the flag
					// true.
					Persistence.save(application, application.getLauncherData().getCurrentScreen(), true);
				}
				else {
					Persistence.saveScreen(application, hostScreen.getHostFragmentScreen().getDataScreen());
				}
				// Set before the fragment is removed, so the later restore in pendingAction leaves
				// the committed values alone.
				active = false;
				activity.removeFragmentSettings();
				hostScreen.setExpanded(false);
			}
		});
		
		// Puts the four captured originals back onto the item. It runs from onPrepare and has no
		// effect once OK has cleared active.
		pendingAction = new Runnable() {
			
			public void citrus() {
			}

			@Override
			public void run() {
				if (active) {
					item.setLabel(iconLoader);
					item.setIcon(labelLoader);
					item.setPrimaryAction(primaryAction);
					item.setSecondaryAction(secondaryAction);
				}
			}
		};
	}

}
