/*
 * Base for the app drawer transitions: create maps a type number to a subclass, and the shared
 * methods put the desktop, docks and drawer into their shown or hidden end state.
 * updateViewsVisibility sets the final visibilities and the drawer background color, and
 * subclasses call it before and after their animations. animateTransition here applies the whole
 * change at once: the launcher state push or pop, the drag layer color, the dock visibilities and
 * the system bar colors. The subclasses shown fall back to it when the duration is 0.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer.transition;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.desktop.FragmentDesktop;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentFixedDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentLeftDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentRightDock;
import com.pritavan.app.launcherpp.freemium.view.settings.BaseSettingsDialog;

public abstract class AppDrawerTransition {

    /**
     * Returns null for any type outside 0 to 4, so callers must check the result. The two
     * subclasses shown return from getType the number that creates them here (Fade 0, Animator 1).
     */
    public static AppDrawerTransition create(int type) {
        AppDrawerTransition transition;
        switch (type) {
            case 0: transition = new FadeTransition(); break;
            case 1: transition = new AnimatorTransition(); break;
            case 2: transition = new FlipTransition(); break;
            case 3: transition = new ScaleTransition(); break;
            case 4: transition = new AppDrawerTransition2(); break;
            default: transition = null;
        }

        return transition;
    }

    public abstract int getType();

    /**
     * With show true, the desktop and docks get INVISIBLE and the drawer gets VISIBLE. With show
     * false, the desktop gets VISIBLE, each dock gets VISIBLE or GONE by its enabled setting, and
     * the drawer gets INVISIBLE. The content frame gets VISIBLE in both cases.
     */
    public void updateViewsVisibility(LauncherActivity activity,
                                      boolean show) {
        LauncherApplication context = (LauncherApplication) activity.getApplicationContext();

        FragmentDesktop desktop =
                activity.getDesktopFragment();
        FragmentDock dock =
                activity.getDockFragment();
        View fakeDock =
                activity.getFakeDockFragment();
        FragmentFixedDock fixedDock =
                activity.getFixedDockFragment();
        FragmentAppDrawer drawer =
                activity.getAppDrawerFragment();
        FrameLayout panel = drawer.getContentFrame();

        if (show) {
            BaseSettingsDialog.resetView(desktop, View.INVISIBLE);
            BaseSettingsDialog.resetView(dock, View.INVISIBLE);
            BaseSettingsDialog.resetView(fakeDock, View.INVISIBLE);
            BaseSettingsDialog.resetView(fixedDock, View.INVISIBLE);
            BaseSettingsDialog.resetView(drawer, View.VISIBLE);
            BaseSettingsDialog.resetView(panel, View.VISIBLE);
        } else {
            BaseSettingsDialog.resetView(desktop, View.VISIBLE);
            BaseSettingsDialog.resetView(dock, context.getLauncherData().getDockSettings().isEnabled() ? View.VISIBLE : View.GONE);
            BaseSettingsDialog.resetView(fakeDock, context.getLauncherData().getCurrentScreen().isAutoArrange() ? View.VISIBLE : View.GONE);
            BaseSettingsDialog.resetView(fixedDock, context.getLauncherData().getFixedDock().isEnabled() ? View.VISIBLE : View.GONE);
            BaseSettingsDialog.resetView(drawer, View.INVISIBLE);
            BaseSettingsDialog.resetView(panel, View.VISIBLE);
        }
        // This runs after the branch, so the fake dock follows the auto-arrange setting even when
        // showing. For example, with auto-arrange on and show true, the fake dock is first passed
        // INVISIBLE above and then set VISIBLE here.
        fakeDock.setVisibility(context.getLauncherData().getCurrentScreen().isAutoArrange() ? View.VISIBLE : View.GONE);

        // On every call, showing or hiding, the drawer background becomes the current screen's
        // drag image color.
        drawer.setBackgroundColor(context.getLauncherData().getCurrentScreen().getDragImage().resolveColor(context));
    }

    /**
     * Applies the change with no animation; duration, sourceView and targetView are accepted but
     * not read here.
     */
    public boolean animateTransition(LauncherActivity activity,
                                     final boolean show,
                                     int duration,
                                     View sourceView, View targetView,
                                     boolean skipState) {
        LauncherApplication context = (LauncherApplication) activity.getApplicationContext();
        LauncherData launcherData = context.getLauncherData();
        LauncherLayout currentScreen = launcherData.getCurrentScreen();

        DragLayer dragLayer = activity.getDragLayer();
        FragmentAppDrawer drawer =
                activity.getAppDrawerFragment();
        FragmentDock dock =
                activity.getDockFragment();
        FragmentLeftDock leftDock =
                activity.getLeftDockFragment();
        FragmentRightDock rightDock =
                activity.getRightDockFragment();
        FragmentFixedDock fixedDock =
                activity.getFixedDockFragment();
        updateViewsVisibility(activity, show);

        if (show) {
            // The empty-drawer message appears only when the drawer has no items. It is passed
            // false here, where the animated subclasses pass true.
            if (drawer.getDataAppDrawer().getItems().length == 0) {
                drawer.setMessageVisibility(View.VISIBLE, false);
            }

            // Showing paints the drag layer with the drawer color; hiding makes it transparent
            // again.
            dragLayer.setBackgroundColor(currentScreen.getDragImage().resolveColor(context));

            // Unless skipState is set, state 9 is pushed on show and popped on hide, the same as
            // in the animated subclasses.
            if (!skipState) {
                context.pushState(9);
            }
        } else {
            drawer.setMessageVisibility(View.GONE, false);

            dragLayer.setBackgroundColor(Color.TRANSPARENT);

            if (!skipState) {
                context.popState(9);
            }
        }
        // Here a disabled dock becomes INVISIBLE and keeps its space, whereas
        // updateViewsVisibility and the subclasses' hide paths use GONE.
        dock.setVisibility(launcherData.getDockSettings().isEnabled() ? View.VISIBLE : View.INVISIBLE);
        leftDock.setVisibility(launcherData.getLeftDock().isEnabled() ? View.VISIBLE : View.INVISIBLE);
        rightDock.setVisibility(launcherData.getRightDock().isEnabled() ? View.VISIBLE : View.INVISIBLE);
        fixedDock.setVisibility(launcherData.getFixedDock().isEnabled() ? View.VISIBLE : View.INVISIBLE);

        activity.getFakeDockFragment().animate(show);

        activity.updateSystemUi(context.getLauncherData(),
                show && ColorUtils.isLightOpaque(drawer.getDataAppDrawer().getDragImage().resolveColor(context)));

        // systemNavigationBarColor starts as the configured navigation bar color and is replaced
        // by the dock's primary color only in the case below.
        int navigationBarColor = launcherData.getNavigationBarColor().resolveColor(context);
        int systemNavigationBarColor = navigationBarColor;
        // A transparent navigation bar takes the dock background when the dock sits on the edge
        if (navigationBarColor == Color.TRANSPARENT
                && launcherData.getDockSettings().isEnabled() && launcherData.getDockSettings().isAffectNavigationBar() && dock.isDockedOnEdge()) {
            systemNavigationBarColor = launcherData.getDockSettings().getPrimaryColor().resolveColor(context);
        }

        // Example: with a transparent navigation bar and an enabled dock that affects it and sits
        // on the edge, a hide passes the dock's primary color and a show passes transparent. With
        // any non-transparent configured color, that color is passed on both show and hide.
        activity.getSystemBarsFragment().setSystemBarColors(launcherData.getStatusBarColor().resolveColor(context),
                navigationBarColor == Color.TRANSPARENT && show ? Color.TRANSPARENT : systemNavigationBarColor);
        return true;
    }

    public abstract View getTargetView();
}
