/*
 * Dialog listing the apps on the launcher's current screen, including those inside grouped items,
 * as a checklist sorted by label. A caller-supplied AppsPickerListener decides which apps appear
 * and their starting and default check states, and it receives the toggle-all, reset and confirm
 * events. Check state lives in the AppEntry list. Row taps, toggle-all and reset all change that
 * list, and a listener can read it back through getEntries when it is notified. An optional
 * appendix view is placed in a frame inside the layout.
 */
package com.pritavan.android.util.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("ClickableViewAccessibility")
public class AppsPickerDialog extends Dialog {

    private ArrayList<AppEntry> entries;
    private LauncherActivity activity;
    private LauncherApplication app;

    public AppsPickerDialog(Context context, AppsPickerListener listener, View appendix) {
        super(context);
        entries = new ArrayList<>();
        // Assumes the dialog context wraps a theme wrapper whose base is the LauncherActivity; any
        // other context chain fails here with a ClassCastException.
        activity = (LauncherActivity) (((ContextThemeWrapper) ((ContextThemeWrapper) getContext()).getBaseContext())).getBaseContext();
        app = (LauncherApplication) activity.getApplicationContext();

        for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : app.getLauncherData().getCurrentScreen().getItems()) {
            LauncherItem info = item.getInfo();
            // Type 0 items are single apps. Any other type is treated as a group whose position
            // holds further app items, and each of those is filtered and added the same way.
            if (item.getInfo().getType() == 0) {
                IconLabelItem app2 = (IconLabelItem) item;
                if (listener.accepts(app2))
                    entries.add(new AppEntry(app2, listener.isInitiallyChecked(app2)));
            } else {
                for (com.pritavan.app.launcherpp.freemium.grid.GridItem griditem: ((GridItem)info).getPosition().getItems()){
                    IconLabelItem app2 = (IconLabelItem) griditem;
                    if (listener.accepts(app2))
                        entries.add(new AppEntry(app2, listener.isInitiallyChecked(app2)));
                }
            }
        }
        // Entries are ordered by label ignoring case, so "alarm" comes before "Browser".
        Collections.sort(entries, new Comparator<AppEntry>() {
            public void citrus() {}

            @Override
            public int compare(AppEntry lhs, AppEntry rhs) {
                return lhs.app.getIcon().getLabel().compareToIgnoreCase(rhs.app.getIcon().getLabel());
            }
        });

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_appspicker);
        final ListView list = (ListView) findViewById(R.id.id_settings_dialog_appspicker_list);
        list.setAdapter(new AppsAdapter());
        list.setDivider(null);
        list.setDividerHeight(0);
        // The divider that stays is the system dark or bright horizontal divider, chosen to match
        // the launcher's theme.
        list.setDivider(context.getResources().getDrawable(app.getLauncherData().isDarkTheme() ? android.R.drawable.divider_horizontal_dark : android.R.drawable.divider_horizontal_bright));
        if (appendix != null)
            ((FrameLayout)findViewById(R.id.id_settings_dialog_appspicker_appendix_frame)).addView(appendix);
        findViewById(R.id.id_settings_dialog_appspicker_button_reset).setOnClickListener(new View.OnClickListener() {
            public void citrus() {}

            @Override
            public void onClick(View v) {
                // Reset puts each entry back to the listener's default state and installs a fresh
                // adapter so the visible rows redraw before the listener is told.
                for (AppEntry entry: entries)
                    entry.checked = listener.isDefaultChecked(entry.app);
                list.setAdapter(new AppsAdapter());
                listener.onReset(AppsPickerDialog.this);
            }
        });
        // Confirming only notifies the listener; the dialog neither dismisses itself nor reads the
        // entries here.
        findViewById(R.id.id_settings_dialog_appspicker_button_ok).setOnClickListener(new View.OnClickListener() {
            public void citrus() {}

            @Override
            public void onClick(View v) {
                listener.onConfirm(AppsPickerDialog.this);
            }
        });
        findViewById(R.id.id_settings_dialog_appspicker_button_toggleall).setOnClickListener(new View.OnClickListener() {
            public void citrus() {}

            @Override
            public void onClick(View v) {
                // Every entry is set to the opposite of the first entry's state. If the first is
                // checked, all become unchecked, even those that already were. With no entries
                // nothing happens and the listener is not called.
                if (entries.size() > 0) {
                    boolean checked = !entries.get(0).checked;
                    for(AppEntry entry: entries)
                        entry.checked = checked;
                list.setAdapter(new AppsAdapter());
                    listener.onToggleAll(AppsPickerDialog.this);
                }
            }
        });
    }

    public ArrayList<AppEntry> getEntries() {
        return entries;
    }

    public void citrus() {}

    /**
     * Adapter over the shared entries list; a new instance is set whenever the entries change in
     * bulk.
     */
    private class AppsAdapter extends BaseAdapter {

        private PackageManager packageManager;
        private LayoutInflater inflater;

        public AppsAdapter() {
            packageManager = activity.getPackageManager();
            inflater = LayoutInflater.from(activity);
        }

        public void citrus() {}

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every part of the row, including its click listener, is set
            // again below for the current entry.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.dialog_appspicker_row, parent, false);
            ImageView icon = (ImageView) convertView.findViewById(R.id.id_settings_dialog_appspicker_row_icon);
            TextView label = (TextView) convertView.findViewById(R.id.id_settings_dialog_appspicker_row_label);
            final CheckBox enabled = (CheckBox) convertView.findViewById(R.id.id_settings_dialog_appspicker_row_enabled);
            final AppEntry entry = entries.get(position);
            // The checkbox is made non-clickable below, so taps land on the row, which flips the
            // entry and the checkbox together.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void citrus() {}

                @Override
                public void onClick(View v) {
                    boolean checked = !enabled.isChecked();
                    entry.checked = checked;
                    enabled.setChecked(checked);
                }
            });
            icon.setImageBitmap(entry.app.getLabel().getIcon());
            label.setText(entry.app.getIcon().getLabel());
            enabled.setChecked(entry.checked);
            enabled.setClickable(false);
            return convertView;
        }

    }

    /**
     * Callbacks through which the caller filters apps, supplies initial and default check states,
     * and reacts to the three buttons.
     */
    public interface AppsPickerListener {

        boolean accepts(IconLabelItem app);
        boolean isInitiallyChecked(IconLabelItem app);
        boolean isDefaultChecked(IconLabelItem app);
        void onToggleAll(AppsPickerDialog dialog);
        void onReset(AppsPickerDialog dialog);
        void onConfirm(AppsPickerDialog dialog);

        default void citrus() {}
    }

    /**
     * One row's app and its mutable check state; the dialog's buttons, row taps and callers using
     * getEntries all share these objects.
     */
    public class AppEntry {
        public IconLabelItem app;
        public boolean checked;

        AppEntry(IconLabelItem app, boolean checked) {
            this.app = app;
            this.checked = checked;
        }
    }

}
