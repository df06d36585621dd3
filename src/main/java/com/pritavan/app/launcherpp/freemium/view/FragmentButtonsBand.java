package com.pritavan.app.launcherpp.freemium.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavan.android.util.bitmap.BitmapUtils;
import com.pritavan.android.util.transition.TransitionFactory;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Bar of edit-mode buttons (wallpaper, themes, widgets, settings). The constructors only call
 * super, so every field stays null until setup(true) has run.
 */
@SuppressLint("InflateParams")
public class FragmentButtonsBand extends LinearLayout {

	private LauncherActivity activity;
	private LauncherApplication application;
	private LauncherData settings;
	private DragLayer dragLayer;
	private View widgetButton;
	private View themesButton;
	private View wallpaperButton;
	private View settingsButton;
	
	/**
	 * Non-null only while the multi-entry wallpaper picker dialog is open. isPickerShowing and
	 * dismissPicker rely on this.
	 */
	private Dialog wallpaperDialog;
	
	public FragmentButtonsBand(Context context) {
		super(context);
	}
	
	public FragmentButtonsBand(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	
	/**
	 * Returns false when the package manager throws NameNotFoundException for the name.
	 */
	private boolean isPackageInstalled(String packageName) {
		PackageManager pm = activity.getPackageManager();
	    boolean appInstalled = false;
	    try {
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        appInstalled = true;
	    } catch (PackageManager.NameNotFoundException e) {
	        appInstalled = false;
	    }
	    
		return appInstalled;
	}

	/**
	 * Pops the state 15 that was pushed when the picker opened. Dialog.dismiss does not fire the
	 * cancel listener, so the state is popped only once. A second call does nothing because the
	 * field is cleared.
	 */
	public void dismissPicker() {
		if(wallpaperDialog !=null) {
			application.popState(15);
		    wallpaperDialog.dismiss();
		    wallpaperDialog = null;
		}
	}
	
	/**
	 * Only init == true binds views and listeners. A call with false does nothing.
	 */
	public void setup(boolean init) {
		if(init)		{
			activity = (LauncherActivity)getContext();
			application = (LauncherApplication) activity.getApplicationContext();
			dragLayer = activity.getDragLayer();
			settings = application.getLauncherData();
			
			wallpaperButton = findViewById(R.id.wallpaper_button);
			wallpaperButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Clicks take effect only while the application state is 3. Other states
					// ignore them.
					if(application.getState() == 3) {
						TransitionManager.beginDelayedTransition(activity.getDropViewsFragment(), TransitionFactory.createFadeTransition(application.getLauncherData(), null, null));
						activity.getDropViewsFragment().setButtonVisibilities(View.GONE, View.GONE, View.GONE);
					
						final ComponentName wallpaperComponent = application.getLauncherData().getDesktop().getWallpaperComponent();
						// A stored picker is launched directly only if it is not NONE_COMPONENT
						// and its package is still installed. Otherwise fall back to listing every
						// ACTION_SET_WALLPAPER handler.
						if(!DefaultStyles.NONE_COMPONENT.equals(wallpaperComponent) && isPackageInstalled(wallpaperComponent.getPackageName())) {
							final Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
							intent.setComponent(wallpaperComponent);
							activity.startActivity(intent);
						}
						else {
							// While the picker dialog exists, a second tap does nothing. This
							// stops state 15 from being pushed twice.
							if(wallpaperDialog==null)	{
								if(!DefaultStyles.NONE_COMPONENT.equals(wallpaperComponent)) {
									// The toast appears only when a chosen picker was configured
									// but its package is gone.
									Toast.makeText(activity, R.string.message_selected_picker_not_found, Toast.LENGTH_SHORT).show();
								}
								// Back and Home stay blocked until the picker dialog's onShow
								// releases them.
								activity.setBackAndHomeKeysBlocked(true);
								
								final Intent intent1 = new Intent(Intent.ACTION_SET_WALLPAPER);
								final PackageManager packageManager = activity.getPackageManager();
							    final List<ResolveInfo> wallpaperActivitiesList = packageManager.queryIntentActivities(intent1, 0);
							    if (0 == wallpaperActivitiesList.size()) // No wallpaper setter activity found !
							    	(new AlertDialog.Builder(activity)).setTitle("Error").setMessage("No wallpaper activity found !").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {										
										public void onClick(DialogInterface dialog, int which) {
										}
									}).setIcon(android.R.drawable.ic_dialog_alert).show();							
								else if (1 == wallpaperActivitiesList.size()) {
									final ResolveInfo singleWallpaperInfo = wallpaperActivitiesList.get(0);
									intent1.setComponent(new ComponentName(singleWallpaperInfo.activityInfo.packageName, singleWallpaperInfo.activityInfo.name));
									activity.startActivity(intent1);
								}
								else {
									// Balanced by popState in onCancel or in dismissPicker.
									application.pushState(15);
																		
									wallpaperDialog = new Dialog(activity.getAccentContext(settings.isDarkTheme()));
									wallpaperDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										
										@Override										
										public void onCancel(DialogInterface dialog) {
											application.popState(15);
											wallpaperDialog = null;
										}
									});
									
									wallpaperDialog.setOnShowListener(new DialogInterface.OnShowListener() {
										@Override											
										public void onShow(DialogInterface dialog) {
											activity.setBackAndHomeKeysBlocked(false);
										}
									});

									// Rows are ordered by label, ignoring case, so "gallery" sorts
									// before "Live Wallpapers".
									Collections.sort(wallpaperActivitiesList, new Comparator(){
										@Override
										public int compare(Object o1, Object o2) {										
											return compareLabels((ResolveInfo) o1, (ResolveInfo) o2);
										}
										public int compareLabels(ResolveInfo lhs, ResolveInfo rhs) {
											final String l1 = lhs.loadLabel(packageManager).toString();
											final String l2 = rhs.loadLabel(packageManager).toString();
											if (l1 != null && l2 != null) {
												return l1.compareToIgnoreCase(l2);
											}

											return (l1 == null) ? -1 : 1;
										}
									});
									
									final LayoutInflater wallpaperPickerInflater = LayoutInflater.from(activity);									
									View pickerView = wallpaperPickerInflater.inflate(R.layout.dialog_wallpaper_picker, null);
									final LinearLayout wallpaperPickerList = (LinearLayout) pickerView.findViewById(R.id.id_wallpaper_picker_list);
									for (int i = 0; i < wallpaperActivitiesList.size(); i++) {										
										final ResolveInfo ap = wallpaperActivitiesList.get(i);
	
										// The list is not changed after sorting, so this index
										// still selects the same ResolveInfo when the delayed
										// launch runs.
										final int index = i;
										final View layoutView = wallpaperPickerInflater.inflate(R.layout.layout_wallpaper_picker_row, null);
										layoutView.setOnClickListener(new View.OnClickListener() {
											@Override											
											public void onClick(View v) {
												// After 200 ms the picker is dismissed and its state
												// popped before the chosen activity starts.
												dragLayer.postDelayed(new Runnable() {
													
													@Override													
													public void run() {
														dismissPicker();
													
														final Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
														final ResolveInfo info = wallpaperActivitiesList.get(index);
														intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
														activity.startActivity(intent);
													}
												}, 200);
											}
										});
										
										final TextView title = (TextView) layoutView.findViewById(R.id.dialog_wallpaper_picker_row_label);
										CharSequence label = ap.loadLabel(packageManager);
										// Non-breaking spaces are stripped and the label is
										// trimmed. A null label shows the no_name string.
										title.setText(label!=null ? label.toString().replaceAll("\u00A0", "").trim() : getResources().getString(R.string.no_name));
										
										final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
										itemParams.topMargin = itemParams.bottomMargin = application.getSettings().dpToPx(5f);
										itemParams.weight = 0f;
										wallpaperPickerList.addView(layoutView, itemParams);
										
										final ImageView icon1 = (ImageView) layoutView.findViewById(R.id.dialog_wallpaper_picker_row_icon);
										icon1.setImageBitmap(BitmapUtils.toBitmap(ap.loadIcon(packageManager), application.getSettings().dpToPx(30f), settings));
									}
									
									// requestWindowFeature must come before setContentView.
									// Android rejects it once content is set.
									wallpaperDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									wallpaperDialog.setContentView(pickerView);
									// A color of 0 is fully transparent, so only the inflated
									// layout's own background is visible.
									wallpaperDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
									wallpaperDialog.show();
								}
							}
						}
					}
				}
			});
	
			themesButton = findViewById(R.id.themes_button);
			themesButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(application.getState() == 3) {
						// Keys stay blocked when the themes fragment opens. They are not released
						// here.
						activity.setBackAndHomeKeysBlocked(true);
						activity.addFragmentThemes();
						activity.getThemesFragment().setAutoExit(false);
					}
				}
			});
			
			widgetButton = findViewById(R.id.widget_button);
			widgetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(application.getState() == 3) {
						if(application.getState() == 3) {
							activity.setBackAndHomeKeysBlocked(true);
							activity.getWidgetDrawerFragment().setActive(true);
							// The picker animation lasts 300 ms times the animation scale, e.g. a
							// scale of 0.5 gives 150 ms. The runnable unblocks Back and Home when
							// it finishes.
							application.getLauncherData().getWidgetDrawer().getFilter().animate(
									activity, 
									true, 
									(int)(300f * application.getLauncherData().getAnimationScale()), 
									widgetButton, 
									new Runnable() {										
										@Override
										public void run() {							
											activity.setBackAndHomeKeysBlocked(false);
										}
									},
									false
							);
						}
					}	
				}
			});
			
			settingsButton = findViewById(R.id.settings_button);
			settingsButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(application.getState() == 3) {
						activity.setBackAndHomeKeysBlocked(true);
						activity.addFragmentSettings(settingsButton, null, true);
					}
				}
			});
		}		
	}

	
	public boolean isPickerShowing() {
		return wallpaperDialog != null;
	}

	public View getButtonSettings() {
		return settingsButton;
	}

	public View getButtonThemes() {
		return themesButton;
	}

	public View getButtonWidgets() {
		return widgetButton;
	}


}
