/*
 * Holds a launcher action that fires a stored intent or, when no intent is stored, launches the
 * icon store's shortcut that matches a component and a name. The label is fixed at construction
 * and is never looked up.
 */
package com.pritavan.app.launcherpp.freemium.actions;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;

public class IntentAction extends LauncherAction {
    private LauncherApplication application;
    private ComponentName componentName;
    private Intent intent;
    private String name;
    private String label;
    
    public IntentAction(LauncherApplication application, ComponentName componentName, Intent intent, String name, String label) {
        super(TYPE_INTENT);
        this.application = application;
        this.componentName = componentName;
        this.intent = intent;
        this.name = name;
        this.label = label;
    }
    
    @Override
    public boolean perform(View triggerView) {
        // A stored intent takes priority; componentName and name are used only when intent is
        // null.
        if(intent!=null) {
            // If the launcher activity is gone, the intent is dropped and true is still returned.
            if(application.getActivity()!=null)
                application.getActivity().launchActivity(triggerView, intent);
        }
        else {
            // The entry that findShortcut returns is used without a null check, so an entry for
            // componentName and name must exist.
            application.getIconStore().findShortcut(componentName, name).launch(triggerView);
        }
        
        return true;
    }

    @Override
    public String getLabel() {
        return label;
    }
    
    public ComponentName getComponentName() {
        return componentName;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getName() {
        return name;
    }
}
