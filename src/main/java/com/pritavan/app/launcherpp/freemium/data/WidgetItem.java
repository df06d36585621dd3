/*
 * Holds an app widget entry: the AppWidgetProviderInfo given at construction, plus span counts,
 * width, height and configured and resizable flags that callers fill in through setters. It passes
 * type code 2 to LauncherItem.
 */
package com.pritavan.app.launcherpp.freemium.data;

import android.appwidget.AppWidgetProviderInfo;

public class WidgetItem extends LauncherItem {

    private AppWidgetProviderInfo providerInfo;

    private int spanX;

    private int spanY;

    private int width;

    private int height;

    private boolean configured;

    private boolean resizable;


    /**
     * Only the provider info is set here, so spans and sizes read as 0 and both flags as false
     * until the setters run.
     */
    public WidgetItem(AppWidgetProviderInfo providerInfo) {
        super(2);
        this.providerInfo = providerInfo;
    }

    public AppWidgetProviderInfo getProviderInfo() {
        return providerInfo;
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSpanX() {
        return spanX;
    }

    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    @Override
    public void citrus() {}

}
