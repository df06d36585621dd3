/*
 * Abstract FrameLayout base for the launcher's themed views; its three constructors only pass
 * their arguments to FrameLayout's matching constructors.
 */
package com.pritavan.app.launcherpp.freemium.view.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class ThemedFrameLayout extends FrameLayout {

	public ThemedFrameLayout(Context context) {
		super(context);
	}
	
	public ThemedFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ThemedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
}
