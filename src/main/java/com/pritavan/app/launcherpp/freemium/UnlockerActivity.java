/*
 * Shows a blank activity over the lock screen that turns the screen on, asks to dismiss the
 * keyguard, then closes itself without animation. Its content view's draw posts four nested frame
 * callbacks, and the last finishes the activity.
 */
package com.pritavan.app.launcherpp.freemium;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class UnlockerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Draws its own transparent status bar instead of using a translucent one.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // These flags turn the screen on, show the window over the lock screen, request keyguard
        // dismissal, and keep the screen on while it is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.setContentView(new View(this) {
            @Override
            public void onDraw(Canvas canvas) {

                // Each postOnAnimation waits one more frame, so finish runs four frames after the
                // first draw, giving the window and keyguard dismissal time to take effect.
                postOnAnimation(new Runnable() {
                    @Override
                    public void run() {

                        postOnAnimation(new Runnable() {
                            @Override
                            public void run() {

                                postOnAnimation(new Runnable() {
                                    @Override
                                    public void run() {

                                        postOnAnimation(new Runnable() {
                                            @Override
                                            public void run() {

                                                UnlockerActivity.this.finish();
                                                // Passing 0 for both animations closes the activity
                                                // with no exit transition.
                                                UnlockerActivity.this.overridePendingTransition(0, 0);
                                            }
                                        });

                                    }
                                });

                            }
                        });
                    }
                });
            }
        });
    }
}
