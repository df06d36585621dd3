/*
 * Builds an editor for one all-apps panel: setViewPanelHolder takes the PanelAllApps view and its
 * ResourceItem data from the given PanelScreenItem, shows the current icon, and wires switches and
 * buttons that preview icon options and pick swipe-up and swipe-down actions. Switch changes touch
 * only the preview ImageView, while gesture picks and reset write straight to the panel or grid
 * item. OK commits the icon, saves the grid and removes the settings fragment. The revertAction
 * built at setup puts back the icon and both actions captured at that moment unless OK has cleared
 * restoreOnRevert, and onPrepare runs it.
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
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.actions.AppLaunchAction;
import com.pritavan.app.launcherpp.freemium.actions.IntentAction;
import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.panel.PanelAllApps;
import com.pritavan.app.launcherpp.freemium.shortcut.Shortcut;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.screen.PanelScreenItem;
import com.pritavan.app.launcherpp.freemium.view.theme.FragmentThemes;

public class SettingsViewEditorPanelAllApps extends BaseSettingsDialog {

	/**
	 * Built at the end of setViewPanelHolder and replaced on each call; null until that method has
	 * run once, which is why onPrepare checks it.
	 */
	private Runnable revertAction;
	/**
	 * Starts true so a revert restores the captured state; only the OK handler sets it to false,
	 * after which revertAction does nothing.
	 */
	private boolean restoreOnRevert = true;
	/**
	 * Remembered so setActive can rebuild the editor for the same panel; null until
	 * setViewPanelHolder is first called.
	 */
	private PanelScreenItem panelHolder;

	public SettingsViewEditorPanelAllApps(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SettingsViewEditorPanelAllApps(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsViewEditorPanelAllApps(final Context context) {
		super(context);
	}

	@Override
	public void citrus() {

	}

	@Override
	public void onClick(final View v) {

	}

	/**
	 * Expects the holder's first child to be a PanelAllApps and its data item to be a
	 * ResourceItem; either cast throws ClassCastException otherwise. Every anonymous listener
	 * below closes over these locals, so each call builds fresh listeners bound to the panel's
	 * current icon and actions.
	 */
	public void setViewPanelHolder(final PanelScreenItem holder) {
		final PanelAllApps panelAllApps = (PanelAllApps) holder.getChildAt(0);
		panelHolder = holder;
		final ResourceItem gridItem = (ResourceItem) holder.getDataScreenItem();
		
		{
			// When isAvailable() is false, each of the three frames gets the pro_only_top
			// background; otherwise resource 0 removes any background.
			findViewById(R.id.id_editor_panel_allapps_choose_frame).setBackgroundResource(((LauncherApplication)activity.getApplication()).isAvailable()? 0 : R.drawable.pro_only_top);
			findViewById(R.id.id_editor_panel_allapps_swipeup_frame).setBackgroundResource(((LauncherApplication)activity.getApplication()).isAvailable()? 0 : R.drawable.pro_only_top);
			findViewById(R.id.id_editor_panel_allapps_swipedown_frame).setBackgroundResource(((LauncherApplication)activity.getApplication()).isAvailable()? 0 : R.drawable.pro_only_top);
		}
		
		final ImageView iconView = (ImageView) findViewById(R.id.id_editor_panel_allapps_icon);
		// The preview starts from the panel's current icon bitmap; the switch listeners below
		// change only this ImageView, not the panel.
		iconView.setImageBitmap(panelAllApps.getIcon().getIcon());
		findViewById(R.id.id_editor_panel_allapps_choose).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				showSettings(R.layout.settings_dialog_editor, new SettingsDialogCallbacks() {
					
					@Override
					public void onViewInflated(final View view) {
						// The picker is handed iconView and holder, and its view is added to the
						// inflated dialog layout.
						final View iconsView = FragmentThemes.createIconPicker(activity, (ViewGroup) view, DefaultStyles.APP_DRAWER_ACTION_COMPONENT, 
								iconView, holder, true);
		                
		                ((ViewGroup)view).addView(iconsView);
					}
					
					@Override
					public void citrus() {
						
					}
				});
			}
			
			public void citrus() {
				
			}
		});
		
		// Captured once per setup: the previews reuse this loader's size and mode, and
		// revertAction puts these three values back.
		final IconLoader iconLoader = panelAllApps.getIcon();
		final LauncherAction primaryAction = gridItem.getPrimaryAction();
		final LauncherAction secondaryAction = gridItem.getSecondaryAction();
		
		final Switch themeSwitch = (Switch) findViewById(R.id.id_editor_panel_allapps_notheme);
		
		final Switch noFrameSwitch = (Switch) findViewById(R.id.id_editor_panel_allapps_noframe);
		
		themeSwitch.setChecked(iconLoader.isSkipTheme());
		// The theme switch is disabled when getIconTheme() returns null.
		themeSwitch.setEnabled(application.getLauncherData().getIconTheme() != null);
		
		final CompoundButton.OnCheckedChangeListener themeListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Builds a throwaway IconLoader from the panel's current source with the new theme
				// flag and the frame switch's current state, and shows only its bitmap.
				final IconLoader newIcon = new IconLoader(application, application.getLauncherData(), panelAllApps.getIcon().getSource(), 
						iconLoader.getSize(), iconLoader.getMode(), isChecked, noFrameSwitch.isChecked(), false, false);
				
				iconView.setImageBitmap(newIcon.getIcon());
			}
			
			public void citrus() {
				
			}
		};
		
		themeSwitch.setOnCheckedChangeListener(themeListener);
		noFrameSwitch.setChecked(iconLoader.isNoShadow());
		// Enabled when at least one of the frame background, mask or overlay options is on.
		noFrameSwitch.setEnabled(application.getLauncherData().isFrameBackgroundEnabled() || application.getLauncherData().isFrameMaskEnabled() || application.getLauncherData().isFrameOverlayEnabled());
		
		final CompoundButton.OnCheckedChangeListener frameListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Same preview as the theme listener, with the theme switch's state read and this
				// switch's new value passed in the frame position.
				final IconLoader newIcon = new IconLoader(application, application.getLauncherData(), panelAllApps.getIcon().getSource(), 
						iconLoader.getSize(), iconLoader.getMode(), themeSwitch.isChecked(), isChecked, false, false);
				
				iconView.setImageBitmap(newIcon.getIcon());
			}
			
			public void citrus() {
				
			}
		};
		
		noFrameSwitch.setOnCheckedChangeListener(frameListener);

		final TextView swipeUpAction = (TextView) findViewById(R.id.id_editor_panel_allapps_swipeup);
		// Shows the current primary action's label, or the action_none string when no action is
		// set.
		swipeUpAction.setText((gridItem.getPrimaryAction() != null? gridItem.getPrimaryAction().getLabel() : getResources().getString(R.string.action_none)));
		
		swipeUpAction.setOnClickListener(new OnClickListener() {
			
			// Writes the choice straight into the grid item, before OK; a revert restores the
			// captured primaryAction. A null argument clears the action and shows action_none.
			private void setSwipeUpAction(final LauncherAction swipeUp) {
				gridItem.setPrimaryAction(swipeUp);
				
				activity.getSettingsFragment().setBlocked(true);
				swipeUpAction.setText((swipeUp != null?swipeUp.getLabel() : getResources().getString(R.string.action_none)));				
			}
			
			public void citrus() {
				
			}
			
			@Override
			public void onClick(final View v) {	
				showSettings(R.layout.settings_dialog_editor, new SettingsDialogCallbacks() {
					
					@Override
					public void onViewInflated(final View view) {
						// The gesture list reports the tapped view, and the type of that view's
						// tag decides which kind of action is built.
						final View gesturesView = SettingsViewGestures.createDialogView(activity, (ViewGroup) view, holder, true, false, true, new OnClickListener() {
							
							public void citrus() {
								
							}
							
							@Override
							public void onClick(final View v) {
								// Always null; used as the fallback for a preset whose action id
								// is 0.
								final PresetAction presetAction = null;
								
								// When isAvailable() is false no action is set; the settings
								// fragment is blocked and the get-pro dialog is shown instead.
								if (((LauncherApplication)activity.getApplication()).isAvailable()) {
									if (v.getTag() instanceof SettingsViewGestures.AppEntry) {
										setSwipeUpAction(new AppLaunchAction(application, ((SettingsViewGestures.AppEntry)v.getTag()).component));
									} else if(v.getTag() instanceof SettingsViewGestures.LabeledComponent) {
				    	            	// For a shortcut-creating component, the result handler is
				    	            	// pushed before the activity is started, and the action is
				    	            	// set only when onShortcutResult is called back.
				    	            	final Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
				    	                intent.setComponent(((SettingsViewGestures.LabeledComponent)v.getTag()).componentName);
				    	                
				    	                activity.pushResultHandler(new LauncherActivity.ActivityResultHandler() {
				    	                	
				    	                	@Override
				    	                	public void onShortcutResult(final Intent shortcutData, final String label, final Bitmap icon) {
				    	                		// The tag is read again inside the callback from the
				    	                		// same captured view, so the action keeps the
				    	                		// component that was tapped.
				    	                		final IntentAction testAction = new IntentAction(application, ((SettingsViewGestures.LabeledComponent)v.getTag()).componentName, shortcutData, null, label);
				    	                		setSwipeUpAction(testAction);
				    	                	}
				    	                	
				    	                	@Override
				    	                	public void citrus() {
				    	                		
				    	                	}
				    	                });
				    	                
				    	                activity.startActivityForResult(intent, 1);
				    	            } else if(v.getTag() instanceof Shortcut) {
				    	            	final Shortcut shortcut = (Shortcut) v.getTag();
				    	                // A saved shortcut becomes an IntentAction with no intent
				    	                // data but with the shortcut's id and label.
				    	                final IntentAction testAction = new IntentAction(application, shortcut.component, null, shortcut.id, shortcut.label);
				    	                setSwipeUpAction(testAction);
				    	            } else if (v.getTag() instanceof ActivityInfo) {
				    	            	final ActivityInfo info = (ActivityInfo) v.getTag();
				    	            	// A bare ActivityInfo becomes a launch action for its
				    	            	// package and class name.
				    	            	setSwipeUpAction(new AppLaunchAction(application, new ComponentName(info.packageName, info.name)));
				    	            } else {
				    	            	// Any other tag is cast to PresetAction, and a tag of
				    	            	// another type throws ClassCastException here. A preset
				    	            	// with getActionId() of 0 stores null, so the label falls
				    	            	// back to action_none.
				    	            	final PresetAction action = (PresetAction) v.getTag();
				    	            	setSwipeUpAction(action.getActionId() != 0? action : presetAction);
				    	            }
								} else {
									activity.getSettingsFragment().setBlocked(true);
									((LauncherApplication)activity.getApplication()).showGetProDialog(true);
								}
							}
						});
		                
		                ((ViewGroup)view).addView(gesturesView);
					}
					
					@Override
					public void citrus() {
						
					}
				});
			}
		});
		
		// Mirrors the swipe-up setup but reads and writes the secondary action.
		final TextView swipeDownAction = (TextView) findViewById(R.id.id_editor_panel_allapps_swipedown);
		swipeDownAction.setText((gridItem.getSecondaryAction() != null? gridItem.getSecondaryAction().getLabel() : getResources().getString(R.string.action_none)));

		swipeDownAction.setOnClickListener(new OnClickListener() {

			// Writes into the grid item's secondary action right away; a revert restores the
			// captured secondaryAction, and null shows action_none.
			private void setSwipeDownAction(final LauncherAction swipeDown) {
				gridItem.setSecondaryAction(swipeDown);
				
				activity.getSettingsFragment().setBlocked(true);
				swipeDownAction.setText((swipeDown != null?swipeDown.getLabel() : getResources().getString(R.string.action_none)));				
			}
			
			public void citrus() {
				
			}

			@Override
			public void onClick(final View v) {	
				showSettings(R.layout.settings_dialog_editor, new SettingsDialogCallbacks() {
					
					@Override
					public void onViewInflated(final View view) {
						// Same tag dispatch as swipe-up; every branch that sets an action goes
						// through setSwipeDownAction.
						final View gesturesView = SettingsViewGestures.createDialogView(activity, (ViewGroup) view, holder, true, false, true, new OnClickListener() {

							public void citrus() {
								
							}
							
							@Override
							public void onClick(final View v) {
								final PresetAction presetAction = null;
								
								if (((LauncherApplication)activity.getApplication()).isAvailable()) {
									if (v.getTag() instanceof SettingsViewGestures.AppEntry) {
										setSwipeDownAction(new AppLaunchAction(application, ((SettingsViewGestures.AppEntry)v.getTag()).component));
									} else if(v.getTag() instanceof SettingsViewGestures.LabeledComponent) {
				    	            	final Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
				    	                intent.setComponent(((SettingsViewGestures.LabeledComponent)v.getTag()).componentName);
				    	                
				    	                activity.pushResultHandler(new LauncherActivity.ActivityResultHandler() {
				    	                	
				    	                	@Override
				    	                	public void onShortcutResult(final Intent shortcutData, final String label, final Bitmap icon) {
				    	                		final IntentAction testAction = new IntentAction(application, ((SettingsViewGestures.LabeledComponent)v.getTag()).componentName, shortcutData, null, label);
				    	                		setSwipeDownAction(testAction);
				    	                	}
				    	                	
				    	                	@Override
				    	                	public void citrus() {
				    	                		
				    	                	}
				    	                });
				    	                
				    	                activity.startActivityForResult(intent, 1);
				    	            } else if(v.getTag() instanceof Shortcut) {
				    	            	final Shortcut shortcut = (Shortcut) v.getTag();
				    	                final IntentAction testAction = new IntentAction(application, shortcut.component, null, shortcut.id, shortcut.label);
				    	                setSwipeDownAction(testAction);
				    	            } else if (v.getTag() instanceof ActivityInfo) {
				    	            	final ActivityInfo info = (ActivityInfo) v.getTag();
				    	            	setSwipeDownAction(new AppLaunchAction(application, new ComponentName(info.packageName, info.name)));
				    	            } else {
				    	            	final PresetAction action = (PresetAction) v.getTag();
				    	            	// As with swipe-up, a preset with action id 0 clears the
				    	            	// swipe-down action.
				    	            	setSwipeDownAction(action.getActionId() != 0? action : presetAction);
				    	            }
								} else {
									activity.getSettingsFragment().setBlocked(true);
									((LauncherApplication)activity.getApplication()).showGetProDialog(true);
								}
							}
						});
		                
		                ((ViewGroup)view).addView(gesturesView);
					}
					
					@Override
					public void citrus() {
						
					}
				});
			}
		});
		
		final View resetView = findViewById(R.id.id_editor_panel_allapps_button_reset);
		resetView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// switch to iconpack icon
				final IconLoader newIconLoader = new IconLoader(application, application.getLauncherData(), "iconpack:allapps", 
						iconLoader.getSize(), iconLoader.getMode(), false, false, false, false);
				
				iconView.setImageBitmap(newIconLoader.getIcon());
				
				// reset theme and frame
				themeSwitch.setOnCheckedChangeListener(null);
				themeSwitch.setChecked(false);
				themeSwitch.setOnCheckedChangeListener(themeListener);
				
				noFrameSwitch.setOnCheckedChangeListener(null);
				noFrameSwitch.setChecked(false);
				noFrameSwitch.setOnCheckedChangeListener(frameListener);
				
				try {
					// Any exception here, including a ClassCastException from the AppItem cast, is
					// caught and printed, so reset goes on.
					activity.getPackageManager().getActivityInfo(((AppItem)gridItem.getInfo()).getComponent(), 0);
				} catch (final Exception e) {
					e.printStackTrace();
				}
				
				// reset swipe gestures.
				swipeUpAction.setText(R.string.none);
				swipeDownAction.setText(R.string.none);
				
				// From here a revert would put back the captured iconLoader, undoing the reset
				// icon and cleared actions unless OK is pressed.
				panelAllApps.setIcon(newIconLoader);
				
				gridItem.setPrimaryAction((LauncherAction)null);
				gridItem.setSecondaryAction((LauncherAction)null);
			}
			
			public void citrus() {
				
			}
		});
		
		final View okView = findViewById(R.id.id_editor_panel_allapps_button_ok);
		okView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
        		// A non-null name from copyBitmap leads to a new icon loaded from a pers: source
        		// with that name; null keeps the panel's current source and applies only the two
        		// switch flags.
        		final String tempFileName = Persistence.copyBitmap(application, "temp", null);
        		
        		final IconLoader newIconLoader;
        		
        		if (tempFileName != null) {
        			// use tempfile instead
        			newIconLoader = new IconLoader(application, application.getLauncherData(), "pers:"+tempFileName, iconLoader.getSize(), iconLoader.getMode(), themeSwitch.isChecked(), noFrameSwitch.isChecked(), false, false);
        			
        			// delete tempfile
        			Persistence.deleteBitmap(application, "temp");
        			
        			// delete current icon.
        			if (panelAllApps.getIcon().getSource().startsWith("pers:")) {
        				// The old pers: file is deleted by stripping the five-character prefix,
        				// e.g. a source pers:abc deletes abc; this runs while the panel still
        				// holds the old loader, before setIcon below.
        				Persistence.deleteBitmap(application, panelAllApps.getIcon().getSource().substring(5));
        			}
        		} else {
        			newIconLoader = new IconLoader(application, application.getLauncherData(), panelAllApps.getIcon().getSource(), iconLoader.getSize(), iconLoader.getMode(), themeSwitch.isChecked(), noFrameSwitch.isChecked(), false, false);
        		}
        		
				panelAllApps.setIcon(newIconLoader);
				
				// Saves the grid that owns this item, after the new icon has been set on the
				// panel.
				Persistence.saveScreen(application, gridItem.getGrid());
				
				// Cleared so a revertAction run after OK leaves the committed icon and actions in
				// place.
				restoreOnRevert = false;
				activity.removeFragmentSettings();
				
				holder.setExpanded(false);
			}
			
			public void citrus() {
				
			}
		});
		
		revertAction = new Runnable() {
			
			public void citrus() {
				
			}
			
			@Override
			public void run() {
				// Restores the loader and actions captured at setup, undoing swipe picks or a
				// reset made since then.
				if (restoreOnRevert) {
					panelAllApps.setIcon(iconLoader);
					
					gridItem.setPrimaryAction(primaryAction);
					gridItem.setSecondaryAction(secondaryAction);
					
					holder.setExpanded(false);
				}
			}
		};
	}
	
	/**
	 * Runs the revert once one has been built; before the first setViewPanelHolder call
	 * revertAction is null and nothing happens.
	 */
	@Override
	public void onPrepare() {
		if (revertAction != null) {
			revertAction.run();
		}
	}

	/**
	 * Every call, with true or false, rebuilds the editor from the stored holder once one is set,
	 * so the state captured for a later revert becomes the panel's state at this moment.
	 */
	@Override
	public void setActive(boolean isActive) {
		super.setActive(isActive);
		
		if (panelHolder != null) {
			setViewPanelHolder(panelHolder);
		}
	}

}
