/*
 * Opens the colour, font and apps pickers on a launcher started through TestLauncher with its
 * default apps installed. Each test drives one picker by typing, clicking or selecting and checks
 * what it reports. TestLauncher.idle runs after show and after each change, so queued work
 * finishes before the assertions.
 */
package com.pritavan.android.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.TestLauncher;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

/** J38: the colour, font and apps pickers, opened on the started launcher as its settings open them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerDialogsTest
{
    /**
     * Started afresh by startLauncher before each test. Its accent context is the one every picker
     * is built with.
     */
    private LauncherActivity activity;
    
    @Before
    public void startLauncher()
    {
        // The apps go in before the launcher starts, so the apps picker has
        // TestLauncher.DEFAULT_APPS to list.
        TestLauncher.installDefaultApps();
        activity = TestLauncher.startHome().get();
    }
    
    @Test
    public void colorPickerTakesAHexColourAndResetsToTheDefault()
    {
        // The dialog starts from a Swatch whose colour is opaque red, 0xffff0000.
        final ColorPickerDialog dialog = new ColorPickerDialog(activity.getAccentContext(false),
                new Swatch(0, 0xffff0000, 1, 0, 0), DefaultStyles.TRANSLUCENT_STYLE, true, true);
        dialog.show();
        TestLauncher.idle(100);
        
        ((TextView) dialog.findViewById(R.id.id_settings_dialog_color_hex)).setText("8000ff00");
        // Eight hex digits set the alpha too, so 8000ff00 is read as 0x8000ff00, half-transparent
        // green.
        assertEquals(0x8000ff00, dialog.getColor().getColor());
        
        dialog.findViewById(R.id.id_settings_dialog_color_button_reset).performClick();
        // Reset gives 0x80000000 with auto 0, not the red the dialog opened with. So reset
        // restores a default, not the starting colour.
        assertEquals(0x80000000, dialog.getColor().getColor());
        assertEquals(0, dialog.getColor().getAuto());
        
        // The modifier mode is pro: a free user's choice reverts and the get-pro dialog opens.
        final Spinner mode = (Spinner) dialog.findViewById(R.id.id_settings_dialog_color_modifier_mode);
        mode.setSelection(1);
        TestLauncher.idle(100);
        // The spinner is back at position 0 and the modifier is still 0, so the pro choice never
        // reached the colour.
        assertEquals(0, mode.getSelectedItemPosition());
        assertEquals(0, dialog.getColor().getModifier());
        // The get-pro dialog is the most recent alert dialog Robolectric recorded.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
    
    @Test
    public void fontPickerPreviewsAndReturnsAPickedFamily()
    {
        final FontPickerDialog dialog = new FontPickerDialog(activity.getAccentContext(false));
        dialog.show();
        TestLauncher.idle(100);
        final View ok = dialog.findViewById(R.id.id_fontpicker_dialog_button_ok);
        // OK stays disabled until a font is picked.
        assertFalse(ok.isEnabled());
        
        final String light = activity.getString(R.string.font_family_sans_serif_light);
        // Finds the row by its localised label text anywhere in the dialog's views and clicks
        // every match.
        for (TextView label : TestLauncher.findAll(dialog.getWindow().getDecorView(), TextView.class))
        {
            if (light.equals(label.getText().toString()))
                label.performClick();
        }
        // The family reported is the platform name sans-serif-light, while the preview title shows
        // the localised label.
        assertEquals("sans-serif-light", dialog.getSelectedFont().getFamily());
        assertEquals(light, ((TextView) dialog.findViewById(R.id.id_fontpicker_dialog_preview_title)).getText().toString());
        assertTrue(ok.isEnabled());
    }
    
    @Test
    public void appsPickerListsTheDrawerAppsByLabelAndTogglesThemAll()
    {
        final List<String> calls = new ArrayList<>();
        // The listener accepts every app, checks none at first or by default, and records each
        // callback it receives.
        final AppsPickerDialog dialog = new AppsPickerDialog(activity.getAccentContext(false), new AppsPickerDialog.AppsPickerListener()
        {
            @Override
            public boolean accepts(IconLabelItem app)
            {
                return true;
            }
            
            @Override
            public boolean isInitiallyChecked(IconLabelItem app)
            {
                return false;
            }
            
            @Override
            public boolean isDefaultChecked(IconLabelItem app)
            {
                return false;
            }
            
            @Override
            public void onToggleAll(AppsPickerDialog dialog)
            {
                calls.add("toggle");
            }
            
            @Override
            public void onReset(AppsPickerDialog dialog)
            {
                calls.add("reset");
            }
            
            @Override
            public void onConfirm(AppsPickerDialog dialog)
            {
                calls.add("confirm");
            }
        }, null);
        dialog.show();
        TestLauncher.idle(100);
        
        final List<AppsPickerDialog.AppEntry> entries = dialog.getEntries();
        // Every app is accepted, so there is one entry for each default app.
        assertEquals(TestLauncher.DEFAULT_APPS.length, entries.size());
        // Entries are ordered by label, so Browser comes first.
        assertEquals("Browser", entries.get(0).app.getIcon().getLabel());
        
        // Toggle-all turns every unchecked entry on and calls onToggleAll, then OK calls
        // onConfirm.
        dialog.findViewById(R.id.id_settings_dialog_appspicker_button_toggleall).performClick();
        dialog.findViewById(R.id.id_settings_dialog_appspicker_button_ok).performClick();
        for (AppsPickerDialog.AppEntry entry : entries)
            assertTrue(entry.checked);
        // Only toggle and confirm are recorded, in that order, so onReset never ran.
        assertEquals("[toggle, confirm]", calls.toString());
    }
}
