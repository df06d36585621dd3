/*
 * A seek bar whose callout label shows the progress rescaled to the range 0 to 99, whatever the
 * bar's maximum is.
 */
package com.pritavan.app.launcherpp.freemium.view.settings.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pritavan.android.util.view.CalloutSeekBar;

public class SettingsSeekBar extends CalloutSeekBar
{
    public SettingsSeekBar(Context context)
    {
        this(context, null);
    }

    public SettingsSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public SettingsSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        this(context, attrs, defStyle, 0);
    }

    public SettingsSeekBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected String getCalloutText()
    {
        // Integer math truncates: with max 200 and progress 100 this gives 100*99/200 = 49.
        return "" + (getProgress() * 99 / getMax());
    }
}
