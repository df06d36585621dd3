/*
 * Wraps one activity component as a launcher action. perform builds a main launcher intent aimed
 * at that component and passes it to the launcher activity. getLabel reads the activity's label
 * from the package manager.
 */
package com.pritavan.app.launcherpp.freemium.actions;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;

public class AppLaunchAction extends LauncherAction {
    private LauncherApplication application;
    private ComponentName componentName;
    
    public AppLaunchAction(LauncherApplication application, ComponentName componentName) {
        super(TYPE_APP_LAUNCH);
        this.application = application;
        this.componentName = componentName;
    }
    
    @Override
    public boolean perform(View triggerView) {
        // ACTION_MAIN with CATEGORY_LAUNCHER, plus NEW_TASK and RESET_TASK_IF_NEEDED, starts the
        // app the way a home screen does, so an app that is already running comes forward in its
        // own task.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchIntent.setComponent(componentName);
        // With no live launcher activity nothing is launched, yet perform still returns true.
        if(application.getActivity()!=null)
            application.getActivity().launchActivity(triggerView, launchIntent);
        
        return true;
    }

    @Override
    public String getLabel() {
        // Stays null when the component cannot be resolved, for example after the app is
        // uninstalled, because getActivityInfo then throws and the catch leaves label unset.
        String label = null;
        try {
            PackageManager packageManager = application.getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
            label = activityInfo.loadLabel(packageManager).toString();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        
        return label;
    }
    
    public ComponentName getComponentName() {
        return componentName;
    }
}
