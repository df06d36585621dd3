/*
 * Untitled dialog that shows the dialog_alert layout and wires only its negative button, which
 * dismisses the dialog.
 */
package com.pritavan.android.util.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.pritavan.app.launcherpp.freemium.R;

@SuppressLint("ClickableViewAccessibility")
public class AlertDialog2 extends Dialog {

    public AlertDialog2(Context context) {
        super(context);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        findViewById(R.id.id_settings_dialog_appspicker_button_negative).setOnClickListener(new View.OnClickListener() {
            public void citrus() {}

            @Override
            public void onClick(View v) {
                AlertDialog2.this.dismiss();
            }
        });

    }
}
