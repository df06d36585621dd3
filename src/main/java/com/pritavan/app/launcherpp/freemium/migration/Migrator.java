/*
 * Upgrades the launcher's stored data from the v_004 directory layout to v_005. migrate first
 * makes sure v_004 exists by calling DefaultDataWriter.migrate when it is absent. It then copies
 * each known subtree into migrator_temp, renaming the panel folders from single letters to panel
 * class names. writeLauncherSettings copies the launcher settings file and appends new values to
 * it, using writeBounds for each swatch. Finally v_004 is deleted and migrator_temp is renamed to
 * v_005, so the new directory name appears only after every copy and append has run.
 */
package com.pritavan.app.launcherpp.freemium.migration;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.defaults.FileUtils;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.panel.PanelAllApps;
import com.pritavan.app.launcherpp.freemium.panel.PanelAppsList;
import com.pritavan.app.launcherpp.freemium.panel.PanelClock;
import com.pritavan.app.launcherpp.freemium.panel.PanelPill;
import com.pritavan.app.launcherpp.freemium.panel.PanelSearchBar;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;

public class Migrator {

	public static void migrate(LauncherApplication application) {
		// The same File object is used for both existence checks below, so the second check sees
		// anything the default writer created.
		File v004 = new File(application.getFilesDir() + "/v_004/");
		if (!v004.exists()) {
			DefaultDataWriter.migrate(application);
		}

		// This re-checks existence instead of using an else, so a v_004 created by migrate
		// is migrated in the same call.
		if (v004.exists()) {
			File tempDir = new File(application.getFilesDir() + "/migrator_temp/");
			// The temp directory is created up front so the copies have a parent directory and the
			// final rename has a source.
			tempDir.mkdirs();

			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/app_drawer_custom_sort_data"), new File(application.getFilesDir() + "/migrator_temp/app_drawer_custom_sort_data"));

			// Only entries whose names start with "screen_" pass the filter, and each one is
			// copied under its unchanged name.
			File[] screens = new File(application.getFilesDir() + "/v_004/").listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().startsWith("screen_");
				}
			});

			for (File screen : screens) {
				FileUtils.copyRecursively(screen, new File(application.getFilesDir() + "/migrator_temp/" + screen.getName()));
			}

			// Each one-letter panel folder maps to a panel class's simple name, so v_004/panels/c
			// becomes migrator_temp/panels/PanelAppsList. Renaming one of these classes changes
			// the target path.
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/panels/c"), new File(application.getFilesDir() + "/migrator_temp/panels/" + PanelAppsList.class.getSimpleName()));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/panels/b"), new File(application.getFilesDir() + "/migrator_temp/panels/" + PanelAllApps.class.getSimpleName()));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/panels/f"), new File(application.getFilesDir() + "/migrator_temp/panels/" + PanelSearchBar.class.getSimpleName()));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/panels/d"), new File(application.getFilesDir() + "/migrator_temp/panels/" + PanelClock.class.getSimpleName()));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/panels/e"), new File(application.getFilesDir() + "/migrator_temp/panels/" + PanelPill.class.getSimpleName()));

			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/bitmaps"), new File(application.getFilesDir() + "/migrator_temp/bitmaps"));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/fonts"), new File(application.getFilesDir() + "/migrator_temp/fonts"));

			// This reads the launcher file from v_004, so it must run before the delete below.
			writeLauncherSettings(application);

			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/home"), new File(application.getFilesDir() + "/migrator_temp/home"));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/desktop"), new File(application.getFilesDir() + "/migrator_temp/desktop"));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/dock"), new File(application.getFilesDir() + "/migrator_temp/dock"));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/left_dock"), new File(application.getFilesDir() + "/migrator_temp/left_dock"));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/right_dock"), new File(application.getFilesDir() + "/migrator_temp/right_dock"));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/top_dock"), new File(application.getFilesDir() + "/migrator_temp/top_dock"));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/appdrawer"), new File(application.getFilesDir() + "/migrator_temp/appdrawer"));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/appdrawer_contents"), new File(application.getFilesDir() + "/migrator_temp/appdrawer_contents"));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/widgetdrawer"), new File(application.getFilesDir() + "/migrator_temp/widgetdrawer"));
			FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_004/popupmenu"), new File(application.getFilesDir() + "/migrator_temp/popupmenu"));

			try {
				// Failures here are only printed, so the rename below still runs.
				FileUtils.delete(new File(application.getFilesDir() + "/v_004/"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			tempDir.renameTo(new File(application.getFilesDir() + "/v_005/"));
		}
	}

	/**
	 * Writes five ints in this order: auto, color, kind, tint, modifier, which is 20 bytes per
	 * swatch. Any reader must consume them in the same order.
	 */
	private static void writeBounds(DataOutputStream dos, Swatch swatch) throws IOException {
		dos.writeInt(swatch.getAuto());
		dos.writeInt(swatch.getColor());
		dos.writeInt(swatch.getKind());
		dos.writeInt(swatch.getTint());
		dos.writeInt(swatch.getModifier());
	}

	/**
	 * Copies the old settings file unchanged and then appends the new fields after its last byte,
	 * so older fields keep their offsets.
	 */
	private static void writeLauncherSettings(LauncherApplication application) {
		File settingsFile = new File(application.getFilesDir() + "/v_004/launcher");
		File settingsFileDestination = new File(application.getFilesDir() + "/migrator_temp/launcher");

		FileUtils.copyRecursively(settingsFile, settingsFileDestination);

		DataOutputStream dos = null;
		try {
			// Append the new settings to the copied settings file
			dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(settingsFileDestination, true)));

			// The appended block is, in order: two booleans, three floats, two swatches, one pixel
			// int, one swatch, one pixel int and two swatches. That totals 2 + 12 + 100 + 8 = 122
			// bytes, and its layout must match whatever reads the file.
			dos.writeBoolean(true);
			dos.writeBoolean(false);
			dos.writeFloat(1.0f);
			dos.writeFloat(0.0f);
			dos.writeFloat(0.8f);
			writeBounds(dos, DefaultStyles.PALE_YELLOW_STYLE);
			writeBounds(dos, DefaultStyles.WHITE_STYLE);
			// Sizes are stored as pixels, computed once at migration time through the settings'
			// dpToPx, not as dp.
			dos.writeInt(application.getSettings().dpToPx(1.0f));
			writeBounds(dos, DefaultStyles.DARK_RED_STYLE);
			dos.writeInt(application.getSettings().dpToPx(15.0f));
			writeBounds(dos, DefaultStyles.WHITE_STYLE);
			writeBounds(dos, DefaultStyles.TRANSPARENT_STYLE);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// dos stays null if opening the stream threw. Closing it flushes the buffered bytes,
			// which otherwise might never reach the file.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
