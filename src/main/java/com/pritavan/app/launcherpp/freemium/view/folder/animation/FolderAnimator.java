/*
 * Base for the folder open and close animations, with a static factory that hands out one shared
 * instance per type, created on first request. Subclasses implement animate, which starts the open
 * or close animation for a folder item. They also implement draw, which paints onto the folder
 * background's canvas while that animation runs. setHardwareLayer is the common helper that
 * switches hardware layers on or off for every desktop screen grid, the four dock grids and one
 * extra view.
 */
package com.pritavan.app.launcherpp.freemium.view.folder.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.view.desktop.DesktopViewPager;
import com.pritavan.app.launcherpp.freemium.view.desktop.FragmentDesktop;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentFixedDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentLeftDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentRightDock;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;

public abstract class FolderAnimator {
    /**
     * These instances are shared by every caller in the process, so any state a subclass keeps in
     * fields is shared too.
     */
    private static FolderAnimator revealInstance, alternateInstance;

    public static FolderAnimator getAnimator(LauncherApplication application,
                                             int lastType) {
        FolderAnimator animator = null;
        // 0 gives the reveal animator and 1 the other subclass; any other value returns null.
        switch (lastType) {
            case 0:
                if (revealInstance == null) {
                    revealInstance = new FolderRevealAnimator(application);
                }
                animator = revealInstance;
                break;
            case 1:
                if (alternateInstance == null) {
                    alternateInstance = new FolderAnimator2(application);
                }
                animator = alternateInstance;
                break;
        }
        return animator;
    }

    public abstract void draw(LauncherActivity activity, Canvas canvas,
                              Paint clearPaint);

    /**
     * Each fragment fetched here must be non-null. The loop covers screens 0 to getScreenCount -
     * 1, and the given view gets LAYER_TYPE_HARDWARE when hardware is true and LAYER_TYPE_NONE
     * otherwise. The reveal animator calls it with true when an animation starts and with false
     * when it completes.
     */
    protected void setHardwareLayer(LauncherActivity activity, View view,
                                    boolean hardware) {
        FragmentDesktop desktop = activity.getDesktopFragment();
        FragmentDock dock = activity.getDockFragment();
        FragmentLeftDock leftDock = activity.getLeftDockFragment();
        FragmentRightDock rightDock = activity.getRightDockFragment();
        FragmentFixedDock fixedDock = activity.getFixedDockFragment();
        DesktopViewPager pagerDesktop = desktop.getDekstopViewPager();
        for (int i = 0, n = pagerDesktop.getScreenCount(); i < n; i++) {
            FragmentScreen screen = pagerDesktop.getScreen(i);
            screen.getGridLayout().setHardwareLayer(hardware, (Object) null);
        }
        dock.getFragmentScreen().getGridLayout().setHardwareLayer(hardware, (Object) null);
        leftDock.getFragmentScreen().getGridLayout().setHardwareLayer(hardware, (Object) null);
        rightDock.getFragmentScreen().getGridLayout().setHardwareLayer(hardware, (Object) null);
        fixedDock.getFragmentScreen().getGridLayout().setHardwareLayer(hardware, (Object) null);
        view.setLayerType(
                hardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE,
                null);
    }

    public abstract void animate(LauncherActivity activity,
                                 FolderItemView folderItem, boolean open,
                                 boolean vertical, boolean both,
                                 boolean animate, int duration);

    public void citrus() {}

}
