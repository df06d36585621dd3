/*
 * Edits a single home-screen shortcut inside a settings dialog: its icon, its theme and frame
 * toggles, its label, and the actions bound to swiping up and down on it. setViewShortcut reads
 * the shortcut's IntentItem, fills the widgets and wires every listener. The toggles and the reset
 * button only change the preview, or the item in memory. The OK button builds the final icon and
 * label loaders, saves the grid through Persistence and closes the settings fragment. Every other
 * path leaves the changes to restoreAction, which onPrepare runs to put back the values captured
 * when setViewShortcut bound the item.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.pritavan.app.launcherpp.freemium.data.ShortcutItem;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.view.screen.ShortcutView;
import com.pritavan.app.launcherpp.freemium.view.theme.FragmentThemes;

/**
 * Holds the shortcut being edited, plus a restore callback whose captured originals are rebuilt on
 * each call to setViewShortcut.
 */
public class SettingsViewEditorShortcut extends BaseSettingsDialog {

	/**
	 * Kept so that setActive can bind the same shortcut again; stays null until setViewShortcut is
	 * first called.
	 */
	private ShortcutView shortcut;
	/**
	 * Built at the end of setViewShortcut, so onPrepare does nothing before a shortcut has been
	 * bound.
	 */
	private Runnable restoreAction;
	/**
	 * Starts true and is cleared only by the OK button; once it is false, restoreAction leaves the
	 * item as confirmed.
	 */
	private boolean shouldRestore = true;

	public SettingsViewEditorShortcut(Context context) {
		super(context);
	}

	public SettingsViewEditorShortcut(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsViewEditorShortcut(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Rolls back any unconfirmed edits by running restoreAction, whose own check on shouldRestore
	 * decides whether it changes anything.
	 */
	@Override
	public void onPrepare() {
		if (this.restoreAction != null)
			this.restoreAction.run();
	}

	/**
	 * Binding again reloads the widgets from the item's current values, and those values also
	 * become the new originals that restoreAction puts back.
	 */
	@Override
	public void setActive(boolean isActive) {
		super.setActive(isActive);
		if (this.shortcut != null)
			this.setViewShortcut(this.shortcut);
	}

	@Override
	public void citrus() {}

	/**
	 * Must run before the dialog is used, because every listener and the restore callback close
	 * over this item and these widgets.
	 */
	public void setViewShortcut(final ShortcutView shortcutView) {

		this.shortcut = shortcutView;

		// The cast assumes the shortcut's screen item is an IntentItem; any other item type throws
		// ClassCastException here.
		final IntentItem item = (IntentItem) shortcutView.getDataScreenItem();

		final ImageView icon = (ImageView) this.findViewById(R.id.id_editor_shortcut_icon);
		icon.setImageBitmap(item.getHandler().getIcon());

		// In the free version each gated frame gets the pro_only_top background; in the full
		// version, resource 0 clears the background.
		this.findViewById(R.id.id_editor_shortcut_choose_frame).setBackgroundResource(((LauncherApplication) this.activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		this.findViewById(R.id.id_editor_shortcut_swipeup_frame).setBackgroundResource(((LauncherApplication) this.activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		this.findViewById(R.id.id_editor_shortcut_swipedown_frame).setBackgroundResource(((LauncherApplication) this.activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		
		// Opens a nested settings dialog that hosts the icon picker for this shortcut's component.
		this.findViewById(R.id.id_editor_shortcut_choose).setOnClickListener(new OnClickListener() {

			public void citrus() {}

			@Override
			public void onClick(View v) {

				SettingsViewEditorShortcut.this.showSettings(R.layout.settings_dialog_editor, new BaseSettingsDialog.SettingsDialogCallbacks() {

					@Override
					public void onViewInflated(View view) {
						// The picker gets the preview ImageView and the shortcut view, so a chosen
						// image can show in this dialog straight away.
						View picker = FragmentThemes.createIconPicker(SettingsViewEditorShortcut.this.activity, (ViewGroup) view, ((ShortcutItem) item.getInfo()).getComponent(), icon, shortcutView, true);
						((ViewGroup) view).addView(picker);
					}

					@Override
					public void citrus() {}

				});
			}
		});

		// These four values are captured before any edit, and restoreAction and the reset button
		// later write them back.
		IconLoader iconLoader = item.getHandler();
		LabelLoader descriptor = item.getDescriptor();
		final LauncherAction swipeUp = item.getPrimaryAction();
		final LauncherAction swipeDown = item.getSecondaryAction();

		final Switch noTheme = (Switch) this.findViewById(R.id.id_editor_shortcut_notheme);
		final Switch noFrame = (Switch) this.findViewById(R.id.id_editor_shortcut_noframe);

		noTheme.setChecked(iconLoader.isSkipTheme());
		// Skipping the theme has an effect only when an icon theme is set, so the switch is
		// disabled when there is none.
		noTheme.setEnabled(this.application.getLauncherData().getIconTheme() != null);
		// Rebuilds a preview icon from the current source, taking this switch's new state and the
		// other switch's current state; the item itself is not changed until OK.
		final CompoundButton.OnCheckedChangeListener noThemeListener = new CompoundButton.OnCheckedChangeListener() {
			public void citrus() {}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				IconLoader newIconLoader = new IconLoader(SettingsViewEditorShortcut.this.application, SettingsViewEditorShortcut.this.application.getLauncherData(), item.getHandler().getSource(), iconLoader.getSize(), iconLoader.getMode(), isChecked, noFrame.isChecked(), false, false);
				icon.setImageBitmap(newIconLoader.getIcon());
			}
		};
		noTheme.setOnCheckedChangeListener(noThemeListener);

		noFrame.setChecked(iconLoader.isNoShadow());
		// The no-frame switch is enabled when any of frame mask, icon shadow or frame background
		// is turned on.
		noFrame.setEnabled(this.application.getLauncherData().isFrameMaskEnabled() || this.application.getLauncherData().isIconShadowEnabled() || this.application.getLauncherData().isFrameBackgroundEnabled());
		final CompoundButton.OnCheckedChangeListener noFrameListener = new CompoundButton.OnCheckedChangeListener() {
			public void citrus() {}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				IconLoader newIconLoader = new IconLoader(SettingsViewEditorShortcut.this.application, SettingsViewEditorShortcut.this.application.getLauncherData(), item.getHandler().getSource(), iconLoader.getSize(), iconLoader.getMode(), noTheme.isChecked(), isChecked, false, false);
				icon.setImageBitmap(newIconLoader.getIcon());
			}
		};
		noFrame.setOnCheckedChangeListener(noFrameListener);

		final EditText label = (EditText) this.findViewById(R.id.id_editor_shortcut_label);
		label.setText(item.getDescriptor().getLabel());

		final TextView swipeUpText = (TextView) this.findViewById(R.id.id_editor_shortcut_swipeup);
		// With no primary action set, the text shows the action_none string.
		swipeUpText.setText((item.getPrimaryAction() != null) ? item.getPrimaryAction().getLabel() : this.getResources().getString(R.string.action_none));
		swipeUpText.setOnClickListener(new OnClickListener() {

			// Sets the swipe-up action on the item at once, so only restoreAction can undo it; it
			// also blocks the settings fragment and refreshes the text.
			final void setAction(LauncherAction action) {
				item.setPrimaryAction(action);

				SettingsViewEditorShortcut.this.activity.getSettingsFragment().setBlocked(true);

				swipeUpText.setText((action != null) ? action.getLabel() : SettingsViewEditorShortcut.this.getResources().getString(R.string.action_none));
			}

			public void citrus() {}

			@Override
			public void onClick(View v) {

				SettingsViewEditorShortcut.this.showSettings(R.layout.settings_dialog_editor, new BaseSettingsDialog.SettingsDialogCallbacks() {

					@Override
					public void onViewInflated(final View view) {

						// Builds the gesture action list, whose entry views carry tags of
						// different types; the listener below turns each tag into a
						// LauncherAction.
						View findAction = SettingsViewGestures.createDialogView(SettingsViewEditorShortcut.this.activity, (ViewGroup) view, shortcutView, true, false, true, new OnClickListener() {

							public void citrus() {}

							@Override
							public void onClick(View entryView) {

								// Choosing an action is only possible in the full version
								if (((LauncherApplication) SettingsViewEditorShortcut.this.activity.getApplication()).isAvailable()) {
									// Dispatch follows the tag type: AppEntry and ActivityInfo
									// give an AppLaunchAction, LabeledComponent and Shortcut give
									// an IntentAction, and any other tag is treated as a
									// PresetAction.
									if (entryView.getTag() instanceof SettingsViewGestures.AppEntry) {
										AppLaunchAction appLaunch = new AppLaunchAction(SettingsViewEditorShortcut.this.application, ((SettingsViewGestures.AppEntry) entryView.getTag()).component);
										setAction(appLaunch);
									}
									else if (entryView.getTag() instanceof SettingsViewGestures.LabeledComponent) {
										// A LabeledComponent stands for an activity that builds a
										// shortcut, so it is started with ACTION_CREATE_SHORTCUT
										// and its result is awaited.
										Intent shortcut = new Intent(Intent.ACTION_CREATE_SHORTCUT);
										shortcut.setComponent(((SettingsViewGestures.LabeledComponent) entryView.getTag()).componentName);
										// The result handler is pushed before the activity starts,
										// so it is already registered when the result comes back;
										// it wraps the returned intent and label into the action.
										SettingsViewEditorShortcut.this.activity.pushResultHandler(new LauncherActivity.ActivityResultHandler() {

											@Override
											public void onShortcutResult(Intent data, String label, Bitmap bitmap) {
												IntentAction shortcutAction = new IntentAction(SettingsViewEditorShortcut.this.application, ((SettingsViewGestures.LabeledComponent) entryView.getTag()).componentName, data, null, label);
												setAction(shortcutAction);
											}

											@Override
											public void citrus() {}

										});
										// Request code 1 goes with this shortcut-creation request.
										SettingsViewEditorShortcut.this.activity.startActivityForResult(shortcut, 1);
									}
									else if (entryView.getTag() instanceof Shortcut) {
										Shortcut shortcut = (Shortcut) entryView.getTag();
										// A Shortcut entry becomes an IntentAction from its
										// component, id and label, with no intent.
										IntentAction customAction = new IntentAction(SettingsViewEditorShortcut.this.application, shortcut.component, null, shortcut.id, shortcut.label);
										setAction(customAction);
									}
									else if (entryView.getTag() instanceof ActivityInfo) {
										ActivityInfo activityInfo = (ActivityInfo) entryView.getTag();
										// The ActivityInfo's package and class names form the
										// component to launch.
										AppLaunchAction activityLaunch = new AppLaunchAction(SettingsViewEditorShortcut.this.application, new ComponentName(activityInfo.packageName, activityInfo.name));
										setAction(activityLaunch);
									}
									else {
										// A preset with action id 0 clears the gesture: null is
										// stored, and the text falls back to action_none.
										PresetAction presetAction = (PresetAction) entryView.getTag();
										setAction((presetAction.getActionId() != 0) ? presetAction : null);
									}
								}
								else {
									// In the free version, picking an entry blocks the settings
									// fragment and offers the upgrade dialog instead of setting an
									// action.
									SettingsViewEditorShortcut.this.activity.getSettingsFragment().setBlocked(true);
									((LauncherApplication) SettingsViewEditorShortcut.this.activity.getApplication()).showGetProDialog(true);
								}
							}
						});
						((ViewGroup) view).addView(findAction);
					}

					@Override
					public void citrus() {}

				});
			}
		});

		final TextView swipeDownText = (TextView) this.findViewById(R.id.id_editor_shortcut_swipedown);
		// The swipe-down row repeats the swipe-up logic, but reads and writes the item's secondary
		// action.
		swipeDownText.setText((item.getSecondaryAction() != null) ? item.getSecondaryAction().getLabel() : this.getResources().getString(R.string.action_none));
		swipeDownText.setOnClickListener(new OnClickListener() {

			// Same as the swipe-up setAction, but for the secondary action.
			final void setAction(LauncherAction action) {
				item.setSecondaryAction(action);

				SettingsViewEditorShortcut.this.activity.getSettingsFragment().setBlocked(true);

				swipeDownText.setText((action != null) ? action.getLabel() : SettingsViewEditorShortcut.this.getResources().getString(R.string.action_none));
			}

			public void citrus() {}

			@Override
			public void onClick(View v) {

				SettingsViewEditorShortcut.this.showSettings(R.layout.settings_dialog_editor, new BaseSettingsDialog.SettingsDialogCallbacks() {

					@Override
					public void onViewInflated(final View view) {

						// Same picker and tag dispatch as the swipe-up row; only the setAction it
						// calls differs.
						View findAction = SettingsViewGestures.createDialogView(SettingsViewEditorShortcut.this.activity, (ViewGroup) view, shortcutView, true, false, true, new OnClickListener() {

							public void citrus() {}

							@Override
							public void onClick(View entryView) {

								// Choosing an action is only possible in the full version
								if (((LauncherApplication) SettingsViewEditorShortcut.this.activity.getApplication()).isAvailable()) {
									if (entryView.getTag() instanceof SettingsViewGestures.AppEntry) {
										AppLaunchAction appLaunch = new AppLaunchAction(SettingsViewEditorShortcut.this.application, ((SettingsViewGestures.AppEntry) entryView.getTag()).component);
										setAction(appLaunch);
									}
									else if (entryView.getTag() instanceof SettingsViewGestures.LabeledComponent) {
										Intent shortcut = new Intent(Intent.ACTION_CREATE_SHORTCUT);
										shortcut.setComponent(((SettingsViewGestures.LabeledComponent) entryView.getTag()).componentName);
										SettingsViewEditorShortcut.this.activity.pushResultHandler(new LauncherActivity.ActivityResultHandler() {

											@Override
											public void onShortcutResult(Intent data, String label, Bitmap bitmap) {
												IntentAction shortcutAction = new IntentAction(SettingsViewEditorShortcut.this.application, ((SettingsViewGestures.LabeledComponent) entryView.getTag()).componentName, data, null, label);
												setAction(shortcutAction);
											}

											@Override
											public void citrus() {}

										});
										SettingsViewEditorShortcut.this.activity.startActivityForResult(shortcut, 1);
									}
									else if (entryView.getTag() instanceof Shortcut) {
										Shortcut shortcut = (Shortcut) entryView.getTag();
										IntentAction customAction = new IntentAction(SettingsViewEditorShortcut.this.application, shortcut.component, null, shortcut.id, shortcut.label);
										setAction(customAction);
									}
									else if (entryView.getTag() instanceof ActivityInfo) {
										ActivityInfo activityInfo = (ActivityInfo) entryView.getTag();
										AppLaunchAction activityLaunch = new AppLaunchAction(SettingsViewEditorShortcut.this.application, new ComponentName(activityInfo.packageName, activityInfo.name));
										setAction(activityLaunch);
									}
									else {
										PresetAction presetAction = (PresetAction) entryView.getTag();
										setAction((presetAction.getActionId() != 0) ? presetAction : null);
									}
								}
								else {
									SettingsViewEditorShortcut.this.activity.getSettingsFragment().setBlocked(true);
									((LauncherApplication) SettingsViewEditorShortcut.this.activity.getApplication()).showGetProDialog(true);
								}
							}
						});
						((ViewGroup) view).addView(findAction);
					}

					@Override
					public void citrus() {}

				});
			}
		});

		this.findViewById(R.id.id_editor_shortcut_button_reset).setOnClickListener(new OnClickListener() {

			public void citrus() {}

			@Override
			public void onClick(View v) {

				// Builds a loader from the original source with all flags false, so the preview
				// drops any theme or frame override.
				IconLoader newIconLoader = new IconLoader(SettingsViewEditorShortcut.this.application, SettingsViewEditorShortcut.this.application.getLauncherData(), iconLoader.getSource(), iconLoader.getSize(), iconLoader.getMode(), false, false, false, false);
				icon.setImageBitmap(newIconLoader.getIcon());

				// Each listener is detached while its switch is reset, because setChecked would
				// otherwise fire it and build the preview icon again.
				noTheme.setOnCheckedChangeListener(null);
				noTheme.setChecked(false);
				noTheme.setOnCheckedChangeListener(noThemeListener);

				noFrame.setOnCheckedChangeListener(null);
				noFrame.setChecked(false);
				noFrame.setOnCheckedChangeListener(noFrameListener);

				// The label goes back to the original descriptor's text, not to an empty field.
				label.setText(descriptor.getLabel());

				swipeUpText.setText(R.string.none);
				swipeDownText.setText(R.string.none);

				// Reset writes straight to the item but saves nothing; the grid is saved only by
				// OK.
				item.setHandler(newIconLoader);
				item.setDescriptor(descriptor);
				item.setPrimaryAction((LauncherAction) null);
				item.setSecondaryAction((LauncherAction) null);
			}
		});

		this.findViewById(R.id.id_editor_shortcut_button_ok).setOnClickListener(new OnClickListener() {

			public void citrus() {}

			@Override
			public void onClick(View v) {

				// copyBitmap gives back a key for a newly picked image, or null when there is
				// none; then the current source is kept and only the two switch states are
				// applied.
				IconLoader newIconLoader = null;
				// A newly picked image is stored under the temporary key
				String tempKey = Persistence.copyBitmap(SettingsViewEditorShortcut.this.application, "temp", null);
				if (tempKey != null) {
					newIconLoader = new IconLoader(SettingsViewEditorShortcut.this.application, SettingsViewEditorShortcut.this.application.getLauncherData(), "pers:" + tempKey, iconLoader.getSize(), iconLoader.getMode(), noTheme.isChecked(), noFrame.isChecked(), false, false);
					Persistence.deleteBitmap(SettingsViewEditorShortcut.this.application, "temp");
					// The old bitmap is deleted only if the old source is a persisted one;
					// substring(5) strips the five-character "pers:" prefix, so "pers:abc" deletes
					// "abc".
					if (item.getHandler().getSource().startsWith("pers:"))
						Persistence.deleteBitmap(SettingsViewEditorShortcut.this.application, item.getHandler().getSource().substring(5));
				}
				else
					newIconLoader = new IconLoader(SettingsViewEditorShortcut.this.application, SettingsViewEditorShortcut.this.application.getLauncherData(), item.getHandler().getSource(), iconLoader.getSize(), iconLoader.getMode(), noTheme.isChecked(), noFrame.isChecked(), false, false);
				item.setHandler(newIconLoader);

				// The label is trimmed and prefixed, so "  Mail " is stored as "str:Mail".
				LabelLoader newDescriptor = new LabelLoader(SettingsViewEditorShortcut.this.application, "str:" + label.getText().toString().trim());
				item.setDescriptor(newDescriptor);

				// Saves the whole grid the item belongs to, which writes the handler, descriptor
				// and any actions chosen earlier in this dialog.
				Persistence.saveScreen(SettingsViewEditorShortcut.this.application, item.getGrid());

				// Cleared before the fragment is removed, so a later onPrepare keeps the confirmed
				// changes.
				SettingsViewEditorShortcut.this.shouldRestore = false;

				// Closes the settings and collapses the shortcut view that was being edited.
				SettingsViewEditorShortcut.this.activity.removeFragmentSettings();
				shortcutView.setExpanded(false);
			}
		});

		// Puts back the original icon, label and gestures unless the changes were confirmed
		this.restoreAction = new Runnable() {
			public void citrus() {}

			@Override
			public void run() {
				// Puts back the icon loader, descriptor and both gesture actions as they were when
				// this shortcut was last bound.
				if (SettingsViewEditorShortcut.this.shouldRestore) {
					item.setHandler(iconLoader);
					item.setDescriptor(descriptor);
					item.setPrimaryAction(swipeUp);
					item.setSecondaryAction(swipeDown);
				}
			}
		};

	}

	@Override
	public void onClick(View v) {}

}
