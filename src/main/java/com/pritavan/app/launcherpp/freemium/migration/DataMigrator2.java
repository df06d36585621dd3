/*
 * Upgrades the launcher's stored data from the v_002 folder layout to v_003 inside the app's files
 * directory. When v_002 is absent, DataMigrator runs first, and the work goes ahead only if v_002
 * exists afterwards. Most subfolders and every screen_ entry are copied unchanged into a staging
 * folder, migrator_temp. The app drawer settings file is instead re-serialised field by field with
 * one extra tag entry added. Finally v_002 is deleted and the staging folder is renamed to v_003,
 * so the drawer rewrite has to happen while v_002 still exists.
 */
package com.pritavan.app.launcherpp.freemium.migration;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.defaults.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DataMigrator2 {

    /**
     * Static lists of panel ids that migrate reads: for primary, secondary and tertiary ids, each
     * panel's data folder is copied into staging.
     */
    private static ArrayList<Integer> primaryPanelIds = new ArrayList<Integer>();
    private static ArrayList<Integer> secondaryPanelIds = new ArrayList<Integer>();
    private static ArrayList<Integer> tertiaryPanelIds = new ArrayList<Integer>();
    /**
     * For ids in the empty and hidden lists, migrate only creates the panel's directory in staging
     * and copies nothing into it.
     */
    private static ArrayList<Integer> emptyPanelIds = new ArrayList<Integer>();
    private static ArrayList<Integer> hiddenPanelIds = new ArrayList<Integer>();

    public static void migrate(LauncherApplication application) {

        File oldDir = new File(application.getFilesDir() + "/v_002/");
        // The older migrator runs only when there is no v_002 folder; the existence test is
        // repeated below because this method continues only if v_002 is present after that call.
        if (!oldDir.exists()) {
            DataMigrator.migrate(application);
        }
        // With no v_002 even after the older migrator, nothing is staged, deleted or renamed.
        if (!oldDir.exists()) return;

        //noinspection ResultOfMethodCallIgnored
        new File(application.getFilesDir() + "/migrator_temp/").mkdirs();
        //noinspection ResultOfMethodCallIgnored
        new File(application.getFilesDir() + "/migrator_temp/bitmaps").mkdirs();
        //noinspection ResultOfMethodCallIgnored
        new File(application.getFilesDir() + "/migrator_temp/fonts").mkdirs();

        // Every copy targets migrator_temp, so v_002 is only read until it is deleted after the
        // app drawer rewrite.
        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/app_drawer_custom_sort_data"),
                new File(application.getFilesDir() + "/migrator_temp/" +
                        "app_drawer_custom_sort_data"));
        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/bitmaps"),
                new File(application.getFilesDir() + "/migrator_temp/bitmaps"));
        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/fonts"),
                new File(application.getFilesDir() + "/migrator_temp/fonts"));
        // Copies the whole panels tree; the per-id loops below then work inside the same staging
        // panels folder.
        FileUtils.copyRecursively(new File(application.getFilesDir() + "/v_002/panels"),
                new File(application.getFilesDir() + "/migrator_temp/panels"));

        // For each id, the panel directory is created first, so that the folder exists before that
        // panel's data subfolder is copied into it.
        for (Integer primaryPanelId : primaryPanelIds) {
            //noinspection ResultOfMethodCallIgnored
            new File(application.getFilesDir() + "/migrator_temp/panels/" + primaryPanelId + "/").mkdirs();
            FileUtils.copyRecursively(new File(
                    application.getFilesDir() + "/v_002/panels/" + primaryPanelId + "/data"),
                    new File(application.getFilesDir() + "/migrator_temp/panels/" + primaryPanelId +
                            "/data"));
        }

        for (Integer primaryPanelId : secondaryPanelIds) {
            //noinspection ResultOfMethodCallIgnored
            new File(application.getFilesDir() + "/migrator_temp/panels/" + primaryPanelId +
                    "/").mkdirs();
            FileUtils.copyRecursively(new File(
                    application.getFilesDir() + "/v_002/panels/" + primaryPanelId + "/data"),
                    new File(application.getFilesDir() + "/migrator_temp/panels/" + primaryPanelId +
                            "/data"));
        }

        for (Integer primaryPanelId : tertiaryPanelIds) {
            //noinspection ResultOfMethodCallIgnored
            new File(application.getFilesDir() + "/migrator_temp/panels/" + primaryPanelId +
                    "/").mkdirs();
            FileUtils.copyRecursively(new File(
                    application.getFilesDir() + "/v_002/panels/" + primaryPanelId + "/data"),
                    new File(application.getFilesDir() + "/migrator_temp/panels/" + primaryPanelId +
                            "/data"));
        }

        // Empty panels get only a bare directory in staging; no files are copied for them here.
        for (Integer primaryPanelId : emptyPanelIds) {
            //noinspection ResultOfMethodCallIgnored
            new File(application.getFilesDir() + "/migrator_temp/panels/" + primaryPanelId +
                    "/").mkdirs();
        }

        for (Integer primaryPanelId : hiddenPanelIds) {
            //noinspection ResultOfMethodCallIgnored
            new File(application.getFilesDir() + "/migrator_temp/panels/" + primaryPanelId +
                    "/").mkdirs();
        }

        // The remaining areas (launcher, home, desktop, the docks, drawer contents, widget drawer,
        // popup menu) are carried over byte for byte under the same names.
        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/launcher"),
                new File(application.getFilesDir() + "/migrator_temp/launcher"));

        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/home"),
                new File(application.getFilesDir() + "/migrator_temp/home"));
        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/desktop"),
                new File(application.getFilesDir() + "/migrator_temp/desktop"));
        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/dock"),
                new File(application.getFilesDir() + "/migrator_temp/dock"));
        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/left_dock"),
                new File(application.getFilesDir() + "/migrator_temp/left_dock"));
        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/right_dock"),
                new File(application.getFilesDir() + "/migrator_temp/right_dock"));
        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/top_dock"),
                new File(application.getFilesDir() + "/migrator_temp/top_dock"));

        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/appdrawer_contents"),
                new File(application.getFilesDir() + "/migrator_temp/appdrawer_contents"));

        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/widgetdrawer"),
                new File(application.getFilesDir() + "/migrator_temp/widgetdrawer"));
        FileUtils.copyRecursively(new File(
                application.getFilesDir() + "/v_002/popupmenu"),
                new File(application.getFilesDir() + "/migrator_temp/popupmenu"));

        // Picks every top-level entry of v_002 whose name starts with screen_, whether file or
        // folder; for example v_002/screen_0 is copied to migrator_temp/screen_0.
        for (File file : (new File(application.getFilesDir() + "/v_002/")).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith("screen_");
            }
        })) {

            FileUtils.copyRecursively(file, new File(application.getFilesDir() +
                    "/migrator_temp/" + file.getName()));
        }

        // The appdrawer file is not copied verbatim like the others. It is rewritten here, and
        // this must come before the deletion below because it reads v_002/appdrawer.
        migrateAppDrawer(application);

        try {
            // A failed delete is only printed; the method still goes on to rename the staging
            // folder to v_003.
            FileUtils.delete(new File(application.getFilesDir() + "/v_002/"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //noinspection ResultOfMethodCallIgnored
        new File(application.getFilesDir() + "/migrator_temp/").renameTo(new File
                (application.getFilesDir() + "/v_003/"));
    }

    /**
     * Reads five ints from the input and writes them back in the same order, moving 20 bytes
     * unchanged; callers use it for any run of five consecutive int fields.
     */
    private static void copyFiveInts(DataInputStream dis, DataOutputStream dos) throws IOException {
        dos.writeInt(dis.readInt());
        dos.writeInt(dis.readInt());
        dos.writeInt(dis.readInt());
        dos.writeInt(dis.readInt());
        dos.writeInt(dis.readInt());
    }

    /**
     * Copies v_002/appdrawer into migrator_temp/appdrawer by reading and writing each field with
     * the same type, in the exact order of the stored format. The only change is one new tag entry
     * placed at the front of the tag list. Reading one field with the wrong type or width would
     * shift every following field, so this sequence has to match the format exactly.
     */
    private static void migrateAppDrawer(LauncherApplication application) {

        File oldFile, newFile;
        DataInputStream dis = null;
        DataOutputStream dos = null;

        oldFile = new File(application.getFilesDir() + "/v_002/appdrawer");
        newFile = new File(application.getFilesDir() + "/migrator_temp/appdrawer");

        try {

            // If the old file is missing, FileInputStream throws here before the output is opened,
            // so no new appdrawer file is created and both streams stay null in finally.
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(oldFile)));
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(newFile)));

            // Booleans take one byte each and ints four; the copy keeps each field's type, so
            // field widths stay the same.
            dos.writeBoolean(dis.readBoolean());
            dos.writeBoolean(dis.readBoolean());

            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());

            copyFiveInts(dis, dos);

            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());

            dos.writeBoolean(dis.readBoolean());
            dos.writeBoolean(dis.readBoolean());
            // readUTF reads a two-byte length followed by modified UTF-8 bytes, and writeUTF
            // writes the same form, so strings pass through unchanged.
            dos.writeUTF(dis.readUTF());

            dos.writeInt(dis.readInt());

            copyFiveInts(dis, dos);

            dos.writeBoolean(dis.readBoolean());
            dos.writeInt(dis.readInt());

            copyFiveInts(dis, dos);

            dos.writeBoolean(dis.readBoolean());
            dos.writeBoolean(dis.readBoolean());
            dos.writeBoolean(dis.readBoolean());

            copyFiveInts(dis, dos);
            copyFiveInts(dis, dos);

            dos.writeUTF(dis.readUTF());

            copyFiveInts(dis, dos);
            copyFiveInts(dis, dos);

            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());

            copyFiveInts(dis, dos);

            dos.writeBoolean(dis.readBoolean());

            copyFiveInts(dis, dos);

            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());

            // one extra entry, the hidden tag, is written ahead of the existing ones
            int numOfRedundantPanels = dis.readInt();
            // For example, a stored count of 2 becomes 3: the hidden entry is written first, then
            // the loop copies the two old entries after it.
            dos.writeInt(numOfRedundantPanels + 1);

            // Each tag entry is a UTF string followed by three booleans; the new entry takes its
            // text from the app's string resources at migration time, with flags true, false,
            // true.
            dos.writeUTF(application.getResources().getString(R.string.tag_hidden));
            dos.writeBoolean(true);
            dos.writeBoolean(false);
            dos.writeBoolean(true);

            // Copies the old entries in their original order behind the inserted one, keeping the
            // same four-field layout per entry.
            for (int u = 0; u < numOfRedundantPanels; u++) {

                dos.writeUTF(dis.readUTF());
                dos.writeBoolean(dis.readBoolean());
                dos.writeBoolean(dis.readBoolean());
                dos.writeBoolean(dis.readBoolean());
            }

            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());

            dos.writeBoolean(dis.readBoolean());
            copyFiveInts(dis, dos);
            copyFiveInts(dis, dos);
            dos.writeBoolean(dis.readBoolean());
            copyFiveInts(dis, dos);
            copyFiveInts(dis, dos);
            copyFiveInts(dis, dos);
            dos.writeBoolean(dis.readBoolean());
            copyFiveInts(dis, dos);
            copyFiveInts(dis, dos);

            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            dos.writeInt(dis.readInt());
            // The one float in the record; reading it as a float keeps the next int aligned and
            // carries its bit pattern across unchanged.
            dos.writeFloat(dis.readFloat());
            dos.writeInt(dis.readInt());
            dos.writeUTF(dis.readUTF());

            copyFiveInts(dis, dos);

            dos.writeInt(dis.readInt());

            // A count-prefixed list of strings: the count is written unchanged, then exactly that
            // many UTF strings are copied.
            int availableExecutorsCount = dis.readInt();
            dos.writeInt(availableExecutorsCount);

            for (int k = 0; k < availableExecutorsCount; k++) {
                dos.writeUTF(dis.readUTF());
            }

            // Last field copied; no bytes after this int are carried into the new file.
            dos.writeInt(dis.readInt());

        } catch (Exception e) {
            // Any failure, such as an EOFException from a file shorter than this layout, is only
            // printed. The new file keeps whatever fields were written before it, because closing
            // the output stream flushes its buffer.
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so an error while closing the input still lets
            // the output close and flush.
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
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
