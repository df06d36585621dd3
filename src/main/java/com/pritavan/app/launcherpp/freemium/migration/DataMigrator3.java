/*
 * Converts the launcher's stored data from the v_005 directory layout to v_006. Most files and
 * folders are copied unchanged into a migrator_temp directory. The appdrawer and
 * appdrawer_contents binary files are rewritten field by field. migrateAppDrawer fills two static
 * maps, tab title to new sort index and flagged names, which migrateAppDrawerContents then reads,
 * so it must run first. When copying ends, v_005 is deleted, migrator_temp is renamed to v_006 and
 * the maps are cleared.
 */
package com.pritavan.app.launcherpp.freemium.migration;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.defaults.FileUtils;
import com.pritavan.app.launcherpp.freemium.panel.PanelAllApps;
import com.pritavan.app.launcherpp.freemium.panel.PanelAppsList;
import com.pritavan.app.launcherpp.freemium.panel.PanelClock;
import com.pritavan.app.launcherpp.freemium.panel.PanelPill;
import com.pritavan.app.launcherpp.freemium.panel.PanelSearchBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class DataMigrator3 {
	
	
	/**
	 * Maps each tab title to the integer index written for it in the new appdrawer file. It is
	 * filled while tabs are migrated and used to turn each item's tab names into indices; a
	 * duplicate title keeps the last index put.
	 */
	private static HashMap<String, Integer> sortIndexByName = new HashMap<String, Integer>();
	/**
	 * Holds the names read from the old appdrawer file's flagged list; only key presence matters,
	 * because every value put is true.
	 */
	private static HashMap<String, Boolean> flaggedNames = new HashMap<String, Boolean>();

	/**
	 * Runs the whole conversion. If no v_005 directory exists even after the older migrator has
	 * run, it only clears the maps.
	 */
	public static void migrate(LauncherApplication context) {

		// check 005
		File srcDir = new File(context.getFilesDir() + "/v_005/");
		// An older layout is first handed to Migrator; the existence check is repeated afterwards
		// because that call may or may not create v_005.
		if(!srcDir.exists()){
			Migrator.migrate(context);
		}
		if(srcDir.exists()){		
		
			// Output is built in a separate directory, so v_005 keeps its content until every copy
			// and rewrite has run.
			File destDir = new File(context.getFilesDir() + "/migrator_temp/");
			destDir.mkdirs();
			
			// migrate
			// - app_drawer_custom_sort_data
			FileUtils.copyRecursively(new File(context.getFilesDir() + "/v_005/app_drawer_custom_sort_data"), new File(context.getFilesDir() + "/migrator_temp/app_drawer_custom_sort_data"));
			// - screens
			File[] screens = new File(context.getFilesDir() + "/v_005/").listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					// Keeps only entries whose name begins with screen_, so each screen is copied
					// under its own name.
					return pathname.getName().startsWith("screen_");
				}
			});
			for(File screen : screens){
				FileUtils.copyRecursively(screen, new File(context.getFilesDir() + "/migrator_temp/" + screen.getName()));
			}
			// - panels content
			FileUtils.copyRecursively(
					new File(context.getFilesDir() + "/v_005/panels/" + PanelAppsList.class.getSimpleName()),
					new File(context.getFilesDir() + "/migrator_temp/panels/" + PanelAppsList.class.getSimpleName())
			);
			FileUtils.copyRecursively(
					new File(context.getFilesDir() + "/v_005/panels/" + PanelAllApps.class.getSimpleName()),
					new File(context.getFilesDir() + "/migrator_temp/panels/" + PanelAllApps.class.getSimpleName())
			);
			FileUtils.copyRecursively(
					new File(context.getFilesDir() + "/v_005/panels/" + PanelSearchBar.class.getSimpleName()),
					new File(context.getFilesDir() + "/migrator_temp/panels/" + PanelSearchBar.class.getSimpleName())
			);
			FileUtils.copyRecursively(
					new File(context.getFilesDir() + "/v_005/panels/" + PanelClock.class.getSimpleName()),
					new File(context.getFilesDir() + "/migrator_temp/panels/" + PanelClock.class.getSimpleName())
			);
			FileUtils.copyRecursively(
					new File(context.getFilesDir() + "/v_005/panels/" + PanelPill.class.getSimpleName()),
					new File(context.getFilesDir() + "/migrator_temp/panels/" + PanelPill.class.getSimpleName())
			);
			// - other items
			FileUtils.copyRecursively(new File(context.getFilesDir() + "/v_005/bitmaps"), new File(context.getFilesDir() + "/migrator_temp/bitmaps"));
			FileUtils.copyRecursively(new File(context.getFilesDir() + "/v_005/fonts"), new File(context.getFilesDir() + "/migrator_temp/fonts"));
			FileUtils.copyRecursively(new File(context.getFilesDir() + "/v_005/launcher"), new File(context.getFilesDir() + "/migrator_temp/launcher"));
			FileUtils.copyRecursively(new File(context.getFilesDir() + "/v_005/home"), new File(context.getFilesDir() + "/migrator_temp/home"));
			FileUtils.copyRecursively(new File(context.getFilesDir() + "/v_005/desktop"), new File(context.getFilesDir() + "/migrator_temp/desktop"));
			FileUtils.copyRecursively(new File(context.getFilesDir() + "/v_005/dock"), new File(context.getFilesDir() + "/migrator_temp/dock"));
			FileUtils.copyRecursively(new File(context.getFilesDir() + "/v_005/left_dock"), new File(context.getFilesDir() + "/migrator_temp/left_dock"));
			FileUtils.copyRecursively(new File(context.getFilesDir() + "/v_005/right_dock"), new File(context.getFilesDir() + "/migrator_temp/right_dock"));
			FileUtils.copyRecursively(new File(context.getFilesDir() + "/v_005/top_dock"), new File(context.getFilesDir() + "/migrator_temp/top_dock"));
			
			// - app drawer settings and contents
			migrateAppDrawer(context);
			// Must follow migrateAppDrawer, which fills the sortIndexByName and flaggedNames maps
			// that this call looks up.
			migrateAppDrawerContents(context);
            
            // - widget drawer
            FileUtils.copyRecursively(new File(context.getFilesDir() + "/v_005/widgetdrawer"), new File(context.getFilesDir() + "/migrator_temp/widgetdrawer"));
            // - popup menu
			FileUtils.copyRecursively(new File(context.getFilesDir() + "/v_005/popupmenu"), new File(context.getFilesDir() + "/migrator_temp/popupmenu"));
			
			// The old directory is deleted before the rename. A failure here is only printed, so
			// the rename still runs.
			try {
				FileUtils.delete(new File(context.getFilesDir() + "/v_005/"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The temporary directory becomes the new v_006 directory.
			destDir.renameTo(new File(context.getFilesDir() + "/v_006/"));
			
		}
		// Cleared on every call, including when no migration happened, so a later call starts from
		// empty maps.
		sortIndexByName.clear();
		flaggedNames.clear();
	}
	
	/**
	 * Copies five consecutive ints (20 bytes) unchanged. It is used wherever the old and new
	 * layouts share a run of five ints, so each call must sit exactly where such a run occurs.
	 */
	private static void copyFiveInts(DataOutputStream output, DataInputStream input) throws IOException {
		output.writeInt(input.readInt());
		output.writeInt(input.readInt());
		output.writeInt(input.readInt());
		output.writeInt(input.readInt());
		output.writeInt(input.readInt());
    }
	
	/**
	 * Rewrites the appdrawer settings file. Values are copied one by one in the exact order they
	 * were stored, because DataInputStream has no field markers: one read of the wrong type or
	 * size shifts every later value. Only the tab list and the flagged-name list change shape. Any
	 * exception stops the copy and leaves the destination holding only what was written so far.
	 */
	private static void migrateAppDrawer(LauncherApplication context) {
		DataInputStream input = null;
		DataOutputStream output = null;
		try {
			File srcFile = new File(context.getFilesDir() + "/v_005/appdrawer");
			File destFile = new File(context.getFilesDir() + "/migrator_temp/appdrawer");
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(srcFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			copyFiveInts(output, input);
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			// readUTF and writeUTF both use a two-byte length followed by modified UTF-8, so
			// strings pass through byte for byte.
			output.writeUTF(input.readUTF());
			output.writeInt(input.readInt());
			copyFiveInts(output, input);
			output.writeBoolean(input.readBoolean());
			output.writeInt(input.readInt());
			copyFiveInts(output, input);
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			copyFiveInts(output, input);
			copyFiveInts(output, input);
			output.writeUTF(input.readUTF());
			copyFiveInts(output, input);
			copyFiveInts(output, input);
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			copyFiveInts(output, input);
			output.writeBoolean(input.readBoolean());
			copyFiveInts(output, input);
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			// The tab count is written back unchanged, so the new file lists the same number of
			// tabs.
			int tabs = input.readInt();
			output.writeInt(tabs);
			for(int i=0;i<tabs;i++){
				String title = input.readUTF();
				boolean visible = input.readBoolean();
				boolean showName = input.readBoolean();
				// The predefined flag is read but not written. The new format stores an index in
				// its place, after showName.
				boolean predefined = input.readBoolean();

				output.writeUTF(title);
				output.writeBoolean(visible);
				output.writeBoolean(showName);
				// predefined tabs get fixed indices, custom tabs are numbered from 100
				int newIndex = 0;
				// Predefined tabs map by title, with two accepted spellings each, to 1 through 4,
				// and any other predefined title gets 0. Custom tabs use their position plus 100,
				// so a custom third tab (i = 2) gets 102 and never falls in 0 to 4.
				if(predefined){
					if("ALL APPS".equals(title) || "ВСЕ ПРИЛОЖЕНИЯ".equals(title)){
						newIndex = 1;
					}else if("PRELOADED".equals(title) || "ПРЕДЗАГРУЗКА".equals(title)){
						newIndex = 2;
					}else if("DOWNLOADED".equals(title) || "СКАЧАНО".equals(title)){
						newIndex = 3;
					}else if("HIDDEN".equals(title) || "ВСКРЫТЫЙ".equals(title)){
						newIndex = 4;
					}else{
						newIndex = 0;
					}
				}else{
					newIndex = i + 100;
				}
				output.writeInt(newIndex);
				// Recorded so migrateAppDrawerContents can replace each tab name with this index.
				sortIndexByName.put(title, newIndex);
			}
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeBoolean(input.readBoolean());
			copyFiveInts(output, input);
			copyFiveInts(output, input);
			output.writeBoolean(input.readBoolean());
			copyFiveInts(output, input);
			copyFiveInts(output, input);
			copyFiveInts(output, input);
			output.writeBoolean(input.readBoolean());
			copyFiveInts(output, input);
			copyFiveInts(output, input);
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeFloat(input.readFloat());
			output.writeInt(input.readInt());
			output.writeUTF(input.readUTF());
			copyFiveInts(output, input);
			output.writeInt(input.readInt());
			// flagged names are read but not written to the new format
			int flaggedCount = input.readInt();
			for(int i=0;i<flaggedCount;i++){
				// Each name becomes a key, so duplicate names collapse into one entry.
				flaggedNames.put(input.readUTF(), true);
			}
			// The int after the flagged list is copied, so the new file holds one int where the
			// old file held a count and its names.
			output.writeInt(input.readInt());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(input!=null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Closing the output flushes its buffer; without it the last buffered bytes would not
			// reach the destination file.
			if(output!=null){
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Rewrites the per-item app drawer data. Each entry starts with a type: type 0 is a single app
	 * record. Any other type is a record with its own header fields and a nested list of app
	 * records in the same form as type 0. App records drop two longs, gain a flagged boolean taken
	 * from flaggedNames, and store tab indices instead of tab names.
	 */
	private static void migrateAppDrawerContents(LauncherApplication context) {
		DataInputStream input = null;
		DataOutputStream output = null;
		try {
			File srcFile = new File(context.getFilesDir() + "/v_005/appdrawer_contents");
			File destFile = new File(context.getFilesDir() + "/migrator_temp/appdrawer_contents");
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(srcFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
			int itemsCount = input.readInt();
			output.writeInt(itemsCount);
			for(int i=0;i<itemsCount;i++){
				int itemType = input.readInt();
				output.writeInt(itemType);
				if(itemType == 0){
						String itemName=input.readUTF();
						output.writeUTF(itemName);
	
						// two longs of the old format are dropped
						input.readLong();
						input.readLong();
	
						// An app whose name appeared in the old flagged list is written as true;
						// any other is written as false.
						boolean isFlagged = flaggedNames.get(itemName) != null;
						output.writeBoolean(isFlagged);
	
						int size=input.readInt();
						output.writeInt(size);
	
						// tab names are replaced by their new indices
						for(int j=0;j<size;j++){
							String toSaveName = input.readUTF();
							// Each tab name must have been recorded by migrateAppDrawer. A name
							// missing from sortIndexByName gives null, which throws on unboxing,
							// and the catch below then ends the copy.
							output.writeInt(sortIndexByName.get(toSaveName));
						}
	
						// These five values are all read before any is written, and they are
						// written back in the same order they were read.
						String user = input.readUTF();
	
						String intent = input.readUTF();
						boolean specialIcon = input.readBoolean();
						boolean usePackageManagerIcon = input.readBoolean();
						int type = input.readInt();
	
						output.writeUTF(user);
						output.writeUTF(intent);
						output.writeBoolean(specialIcon);
						output.writeBoolean(usePackageManagerIcon);
						output.writeInt(type);
					} else {
						// Non-zero types keep their header fields in the same order; only the
						// nested app records are changed.
						String title = input.readUTF();
						boolean isFolder = input.readBoolean();
						boolean showNotification = input.readBoolean();
						int flag = input.readInt();
						boolean isToolsApp = input.readBoolean();
						boolean ignoreAppRestrictions = input.readBoolean();
						int visibleHeight = input.readInt();
						
						output.writeUTF(title);
						output.writeBoolean(isFolder);
						output.writeBoolean(showNotification);
						output.writeInt(flag);
						output.writeBoolean(isToolsApp);
						output.writeBoolean(ignoreAppRestrictions);
						output.writeInt(visibleHeight);
						
						output.writeUTF(input.readUTF());
						output.writeLong(input.readLong());
						
						copyFiveInts(output, input);
						copyFiveInts(output, input);
						copyFiveInts(output, input);
						output.writeInt(input.readInt());
						output.writeInt(input.readInt());
						output.writeInt(input.readInt());
						
						output.writeBoolean(input.readBoolean());
						output.writeBoolean(input.readBoolean());
						output.writeInt(input.readInt());
						
						// The nested app records that follow are each converted exactly like a
						// type 0 item above.
						int packagesSize = input.readInt();
						output.writeInt(packagesSize);
						for (int j = 0; j < packagesSize; j++) {
							String name = input.readUTF();
							output.writeUTF(name);
							
							// two longs of the old format are dropped
							input.readLong();
							input.readLong();
							
							boolean isFlagged = flaggedNames.get(name) != null;
							output.writeBoolean(isFlagged);
							
							int kind = input.readInt();
							output.writeInt(kind);
							for(int k=0;k<kind;k++){
								String toSaveName = input.readUTF();
								output.writeInt(sortIndexByName.get(toSaveName));
							}
							
							String user2 = input.readUTF();
							String intent2 = input.readUTF();
							boolean specialIcon = input.readBoolean();
							boolean usePackageManagerIcon = input.readBoolean();
							int type = input.readInt();
							
							output.writeUTF(user2);
							output.writeUTF(intent2);
							output.writeBoolean(specialIcon);
							output.writeBoolean(usePackageManagerIcon);
							output.writeInt(type);
						}
					}
			}
		} catch (Exception e) {
			// An exception is only printed; migrate carries on and still renames the temporary
			// directory.
			e.printStackTrace();
		} finally {
			if(input!=null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Closing flushes the buffered output here as well.
			if(output!=null){
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
