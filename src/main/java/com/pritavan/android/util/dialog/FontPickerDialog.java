/*
 * Dialog for choosing a font from three pager pages: built-in system families, fonts carried by
 * installed theme packages, and .ttf files browsed on external storage. Picking an entry on any
 * page sets selectedFont to a FontSpec, previews its name, icon and sample text, and enables the
 * OK button; callers read the choice through getSelectedFont. The theme list is built on a
 * background LooperThread and handed to the UI thread. The storage page keeps currentDir, so row
 * taps can descend into folders and the back key can climb back up to the storage root.
 */
package com.pritavan.android.util.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.android.util.thread.LooperThread;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.theme.ThemePackage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

@SuppressLint("ClickableViewAccessibility")
public class FontPickerDialog extends Dialog {

    private ViewPager pager;
    private LinearLayout fontsLayout;
    private View themesView;
    private LauncherActivity activity;
    private ListView filesList;
    private File currentDir;
    private LauncherApplication app;
    private ScreenMetrics settings;
    private TextView emptyMessage;
    private ListView systemList;
    private View previewCluster;
    private ImageView previewIcon;
    private TextView previewTitle;
    private FontSpec selectedFont;
    private TextView previewText;
    private View okButton;

    @SuppressWarnings("deprecation")
    public FontPickerDialog(Context context) {
        super(context);
        // Expects the context chain to end in the LauncherActivity, as the apps picker does; other
        // contexts fail with a ClassCastException.
        activity = (LauncherActivity) (((ContextThemeWrapper) ((ContextThemeWrapper) getContext()).getBaseContext())).getBaseContext();
        app = (LauncherApplication) activity.getApplicationContext();
        settings = app.getSettings();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_font_picker);
        previewCluster = findViewById(R.id.id_fontpicker_dialog_preview_cluster);
        previewIcon = (ImageView) findViewById(R.id.id_fontpicker_dialog_preview_icon);
        previewTitle = (TextView) findViewById(R.id.id_fontpicker_dialog_preview_title);
        previewText = (TextView) findViewById(R.id.id_fontpicker_dialog_preview);
        okButton = findViewById(R.id.id_fontpicker_dialog_button_ok);
        ((PagerTabStrip) findViewById(R.id.id_fontpicker_dialog_titlestrip)).setTabIndicatorColor(app.getLauncherData().getAccentColor().resolveColor(app));
        fontsLayout = new LinearLayout(activity);
        fontsLayout.setOrientation(LinearLayout.VERTICAL);

        // families and familyNames are parallel arrays: entry i of one pairs with entry i of the
        // other, so both must change together.
        final String[] families = new String[]{
                "sans-serif",
                "sans-serif-light",
                "sans-serif-condensed"
        };
        final int[] familyNames = new int[]{
                R.string.font_family_sans_serif,
                R.string.font_family_sans_serif_light,
                R.string.font_family_sans_serif_condensed
        };
        for (int i = 0; i < families.length; i++) {
            TextView label = new TextView(activity);
            label.setText(activity.getResources().getString(familyNames[i]));
            label.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
            label.setTextColor(ColorUtils.getThemeColor(activity, android.R.attr.textColorSecondary));
            label.setTypeface(Typeface.create(families[i], Typeface.NORMAL));
            label.setPadding(0, settings.dpToPx(8.0F), 0, settings.dpToPx(8.0F));
            // A final copy of i lets the click listener capture this row's index.
            final int index = i;
            label.setOnClickListener(new View.OnClickListener() {
                public void citrus() {}

                @Override
                public void onClick(View v) {
                    // The spec string joins the priv prefix, the family, 0 and the localized
                    // display name, for example priv:sans-serif-light:0: followed by that name;
                    // FontSpec interprets it.
                    selectedFont = new FontSpec(app, "priv:" + families[index] + ":0:" + activity.getResources().getString(familyNames[index]));
                    previewIcon.setImageDrawable(activity.getDrawable(R.drawable.thumbnail));
                    previewTitle.setText(activity.getResources().getString(familyNames[index]));
                    previewText.setTypeface(selectedFont.getTypeface());
                    previewCluster.setVisibility(View.VISIBLE);
                    okButton.setEnabled(true);
                }
            });
            fontsLayout.addView(label);
        }
        // The storage page starts at the external storage root, which onBackPressed treats as the
        // top it will not climb above.
        currentDir = Environment.getExternalStorageDirectory();
        filesList = new ListView(activity);
        filesList.setAdapter(new FileListAdapter(currentDir));
        filesList.setDivider(null);
        filesList.setDividerHeight(0);
        // As with the theme list below, the divider that stays is the dark or bright system one
        // matching the launcher theme.
        filesList.setDivider(context.getResources().getDrawable(app.getLauncherData().isDarkTheme() ? android.R.drawable.divider_horizontal_dark : android.R.drawable.divider_horizontal_bright));

        // Inflated with no parent; the pager attaches it when page 1 is instantiated.
        themesView = LayoutInflater.from(activity).inflate(R.layout.layout_listview, null);
        emptyMessage = (TextView) themesView.findViewById(R.id.id_layout_listview_message);
        systemList = (ListView) themesView.findViewById(R.id.id_layout_listview_list);
        systemList.setDivider(null);
        systemList.setDividerHeight(0);
        systemList.setDivider(context.getResources().getDrawable(app.getLauncherData().isDarkTheme() ? android.R.drawable.divider_horizontal_dark : android.R.drawable.divider_horizontal_bright));
        // The empty view stands in whenever the list has no items, including before loading
        // finishes.
        systemList.setEmptyView(emptyMessage);
        // The monitor is held across start() and wait(), so a notify the new thread sends on that
        // monitor can only arrive after wait() has released the lock, and it cannot be missed. An
        // exception during the wait is printed and construction goes on.
        LooperThread looper = new LooperThread(true);
        synchronized (looper) {
            looper.start();
            try {
                looper.wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Loading theme packages runs on the looper thread, and the finished adapter is installed
        // on the UI thread, since views may only be touched there.
        looper.post(new Runnable() {
            public void citrus() {}

            @Override
            public void run() {
                final ThemeListAdapter adapter = new ThemeListAdapter(activity);
                activity.runOnUiThread(new Runnable() {
                    public void citrus() {}

                    @Override
                    public void run() {
                        systemList.setAdapter(adapter);
                        // The nothing-available text is set only once loading has shown the list
                        // to be empty.
                        if (adapter.getCount() == 0)
                            emptyMessage.setText(R.string.message_nothing_available);
                    }
                });
            }
        });
        pager = (ViewPager) findViewById(R.id.id_fontpicker_dialog_viewpager);
        // With only three pages, a limit of 3 keeps all of them instantiated, so each page's
        // single view stays attached while the dialog is open.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View v, Object o) {
                // instantiateItem returns the page view itself, so an identity check is the match.
                return v == o;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Page titles: 0 is internal, 1 is themes and 2 is storage; any other position
                // yields null.
                CharSequence title = null;
                switch (position) {
                    case 0:
                        title = activity.getResources().getString(R.string.internal);
                        break;
                    case 1:
                        title = activity.getResources().getString(R.string.themes);
                        break;
                    case 2:
                        title = activity.getResources().getString(R.string.storage);
                        break;
                }
                return title;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page reuses a view built in the constructor rather than inflating a new
                // one.
                Object created = null;
                switch (position) {
                    case 0:
                        container.addView(fontsLayout);
                        created = fontsLayout;
                        break;
                    case 1:
                        container.addView(themesView);
                        created = themesView;
                        break;
                    case 2:
                        container.addView(filesList);
                        created = filesList;
                        break;
                }
                return created;
            }

            public void citrus() {}
        });
        findViewById(R.id.id_fontpicker_dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            public void citrus() {}

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Null until the user picks a font; each later pick replaces it.
     */
    public FontSpec getSelectedFont() {
        return selectedFont;
    }

    public void citrus() {}

    @Override
    public void onBackPressed() {
        // On the storage page below the root, back moves currentDir to its parent and reloads the
        // list; at the root, or on other pages, it falls back to the normal close. For example,
        // from a Fonts folder under the root, one back press returns to the root and a second
        // closes the dialog.
        if (pager.getCurrentItem() >= 2 && !currentDir.equals(Environment.getExternalStorageDirectory())) {
            currentDir = currentDir.getParentFile();
            filesList.setAdapter(new FileListAdapter(currentDir));
        } else {
            super.onBackPressed();
        }
    }

    private class FileListAdapter extends BaseAdapter {

        private File[] files;
        private LayoutInflater inflater;

        /**
         * Lists the directory's subfolders and its files ending in .ttf, .TTF or .Ttf; other
         * casings such as .tTf are left out.
         */
        public FileListAdapter(File baseDir) {
            files = baseDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory() || pathname.getName().endsWith(".ttf") || pathname.getName().endsWith(".TTF") || pathname.getName().endsWith(".Ttf");
                }

                public void citrus() {}
            });
            // listFiles returns null for directories that cannot be read
            if (files == null)
                files = new File[0];
            // Folders and fonts are sorted together by name ignoring case, without putting folders
            // first.
            Arrays.sort(files, new Comparator<File>() {
                public void citrus() {}

                @Override
                public int compare(File lhs, File rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
            inflater = LayoutInflater.from(activity);
        }

        public void citrus() {}

        @Override
        public int getCount() {
            return files.length;
        }

        @Override
        public Object getItem(int position) {
            return files[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.dialog_filepicker_row, parent, false);
            ImageView icon = (ImageView) convertView.findViewById(R.id.id_settings_dialog_filepicker_row_icon);
            TextView label = (TextView) convertView.findViewById(R.id.id_settings_dialog_filepicker_row_label);
            // The tapped file is read from the row's tag, which is set below for the current
            // position, so a recycled row acts on the file it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void citrus() {}

                @Override
                public void onClick(View v) {
                    File file = (File) v.getTag();
                    // Tapping a folder descends into it and replaces the adapter. Tapping a font
                    // copies it into persistence under the name temp and builds a spec for that
                    // copy, keeping the file name for display.
                    if (file.isDirectory()) {
                        currentDir = file;
                        filesList.setAdapter(new FileListAdapter(file));
                    } else {
                        try {
                            InputStream in = new BufferedInputStream(new FileInputStream(file));
                            Persistence.saveFont(app, in, "temp");
                            selectedFont = new FontSpec(app, "pers:temp:0:" + file.getName());
                            in.close();
                            previewIcon.setImageDrawable(activity.getDrawable(R.drawable.ic_ttf));
                            previewTitle.setText(file.getName());
                            previewText.setTypeface(selectedFont.getTypeface());
                            previewCluster.setVisibility(View.VISIBLE);
                            okButton.setEnabled(true);
                        } catch (Throwable thr) {
                            thr.printStackTrace();
                        }
                    }
                }
            });
            icon.setImageResource(files[position].isDirectory() ? R.drawable.themed_ic_settings_folders : R.drawable.ic_ttf);
            if (files[position].isDirectory())
                label.setText(files[position].getName());
            else
                label.setText(files[position].getName().substring(0, files[position].getName().length() - 4));
            convertView.setTag(files[position]);
            return convertView;
        }
    }

    private class ThemeListAdapter extends BaseAdapter {

        private ThemePackage[] themes;
        private LayoutInflater inflater;

        /**
         * Runs on the looper thread and keeps only the packages that carry a theme font.
         */
        public ThemeListAdapter(LauncherActivity activity) {
            inflater = LayoutInflater.from(activity);
            ThemePackage[] all = ThemePackage.loadAll(activity);
            ArrayList<ThemePackage> fonts = new ArrayList<ThemePackage>(all.length);
            for (ThemePackage theme: all)
                if (theme.hasThemeFont())
                    fonts.add(theme);
            themes = new ThemePackage[fonts.size()];
            fonts.toArray(themes);
        }

        public void citrus() {}

        @Override
        public int getCount() {
            return themes.length;
        }

        @Override
        public Object getItem(int position) {
            return themes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.layout_themes_row, parent, false);
            ImageView icon = (ImageView) convertView.findViewById(R.id.id_themes_row_icon);
            TextView label = (TextView) convertView.findViewById(R.id.id_themes_row_label);
            label.setText(themes[position].label);
            icon.setImageDrawable(themes[position].icon);
            // position is captured as final and the listener is rebuilt on every getView call, so
            // a recycled row acts on the theme it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void citrus() {}

                @Override
                public void onClick(View v) {
                    try {
                        // The theme is applied with these flags first. The spec then names the
                        // same persisted temp entry that the storage page writes, labelled with
                        // the theme name. Any failure is printed, and the preview is not updated.
                        themes[position].applyTheme(activity, false, false, true, false, false);
                                selectedFont = new FontSpec(app, "pers:temp:0:" + themes[position].label);
                                previewIcon.setImageDrawable(themes[position].icon);
                                previewTitle.setText(themes[position].label);
                                previewText.setTypeface(selectedFont.getTypeface());
                                previewCluster.setVisibility(View.VISIBLE);
                                okButton.setEnabled(true);
                    } catch (Throwable thr) {
                        thr.printStackTrace();
                    }
                }
            });
            return convertView;
        }

    }

}
