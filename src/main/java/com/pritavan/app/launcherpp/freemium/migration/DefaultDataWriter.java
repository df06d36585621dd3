/*
 * Moves the launcher's saved data from the v_003 folder into a v_004 layout by building it in a
 * migrator_temp folder, then deleting v_003 and renaming the temp folder to v_004. migrate drives
 * the whole path: most folders are copied as they are, each screen_ file is also parsed by
 * loadPanelIds to learn which panel ids belong to which panel class, and the left and right dock
 * files are rewritten field by field. The five static id lists are the state shared between
 * loadPanelIds, which fills them, and migrate, which reads them, so the panel copy loops must run
 * after the screen loop. skipTypedValue and copyBounds help step through or copy the binary
 * DataInputStream layout.
 */
package com.pritavan.app.launcherpp.freemium.migration;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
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

/*
 * Data migrator from version 003 to version 004
 */

public class DefaultDataWriter {

	/**
	 * Panel ids grouped by panel class and filled by loadPanelIds; they are static and never
	 * cleared here, so they hold ids from every screen file read in this process.
	 */
	private static ArrayList<Integer> appsListPanelIds = new ArrayList<Integer>();
	private static ArrayList<Integer> allAppsPanelIds = new ArrayList<Integer>();
	private static ArrayList<Integer> searchBarPanelIds = new ArrayList<Integer>();
	private static ArrayList<Integer> clockPanelIds = new ArrayList<Integer>();
	private static ArrayList<Integer> pillPanelIds = new ArrayList<Integer>();
	
	//*******************************************************************************************************************
	
 	public static void migrate(LauncherApplication iApplication) {
 		// If v_003 is absent, DataMigrator2.migrate is called and the folder is checked again;
 		// only when v_003 exists after that does this method go on, otherwise it returns without
 		// writing anything.
 		File oldDataDir = new File(iApplication.getFilesDir() + "/v_003/");
 		if (oldDataDir.exists()==false) {
 			DataMigrator2.migrate(iApplication);
 		}
 		if (oldDataDir.exists()==false) {
 			return;
 		}
 		
 		// Output is built in migrator_temp and only renamed to v_004 at the very end, so v_004
 		// appears only after every copying step has run.
 		File dataStoreDir = new File(iApplication.getFilesDir() + "/migrator_temp/");
 		dataStoreDir.mkdirs();
 		new File(iApplication.getFilesDir() + "/migrator_temp/bitmaps").mkdirs();
 		new File(iApplication.getFilesDir() + "/migrator_temp/fonts").mkdirs();
 		
 		FileUtils.copyRecursively(new File(iApplication.getFilesDir() + "/v_003//app_drawer_custom_sort_data"), new File(iApplication.getFilesDir() + "/migrator_temp/app_drawer_custom_sort_data"));
 		FileUtils.copyRecursively(new File(iApplication.getFilesDir() + "/v_003/bitmaps"), new File(iApplication.getFilesDir() + "/migrator_temp/bitmaps"));
 		FileUtils.copyRecursively(new File(iApplication.getFilesDir() + "/v_003/fonts"), new File(iApplication.getFilesDir() + "/migrator_temp/fonts"));
 		
 		// Only entries whose names start with screen_ are taken; each is copied first and then
 		// parsed from its copy.
 		File[] screenDirs = new File(iApplication.getFilesDir() + "/v_003/").listFiles(
 				new FileFilter() {
 					@Override
 					public boolean accept(File pathname) {
 						return pathname.getName().startsWith("screen_");
 					}
 				});
 		
 		for (File screenDir: screenDirs) {
 			File destdir = new File(iApplication.getFilesDir() + "/migrator_temp/" + screenDir.getName());
 			FileUtils.copyRecursively(screenDir, destdir);
 			// loadPanelIds throws on any read failure, which ends migrate here: v_003 is then not
 			// deleted and migrator_temp is left partly filled.
 			loadPanelIds(destdir);
 		}
 		
 		// In v_003, panel data is keyed by id alone. Here it is grouped by panel class under the
 		// v_004 folder names b (all apps), c (apps list), d (clock), e (pill) and f (search bar),
 		// e.g. an apps-list panel with id 7 moves from v_003/panels/7/data to
 		// migrator_temp/panels/c/7/data. Migrator renames these folders to class names.
 		for (Integer id : appsListPanelIds) {
 			new File(iApplication.getFilesDir() + "/migrator_temp/panels/c/" + id + "/").mkdirs();
 			FileUtils.copyRecursively(
 					new File(iApplication.getFilesDir() + "/v_003/panels/"+ id + "/data"),  
 					new File(iApplication.getFilesDir() + "/migrator_temp/panels/c/" + id + "/data"));
 		}
 		
 		for (Integer id : allAppsPanelIds) {
 			new File(iApplication.getFilesDir() + "/migrator_temp/panels/b/" + id + "/").mkdirs();
 			FileUtils.copyRecursively(
 					new File(iApplication.getFilesDir() + "/v_003/panels/"+ id + "/data"),  
 					new File(iApplication.getFilesDir() + "/migrator_temp/panels/b/" + id + "/data"));
 		}
 		
 		for (Integer id : searchBarPanelIds) {
 			new File(iApplication.getFilesDir() + "/migrator_temp/panels/f/" + id + "/").mkdirs();
 			FileUtils.copyRecursively(
 					new File(iApplication.getFilesDir() + "/v_003/panels/"+ id + "/data"),  
 					new File(iApplication.getFilesDir() + "/migrator_temp/panels/f/" + id + "/data"));
 		}
 		
 		// Clock and pill panels get only an empty id folder; none of their v_003 panel data is
 		// copied.
 		for (Integer id : clockPanelIds) {
 			new File(iApplication.getFilesDir() + "/migrator_temp/panels/d/" + id).mkdirs();
 		}
 		
 		for (Integer id : pillPanelIds) {
 			new File(iApplication.getFilesDir() + "/migrator_temp/panels/e/" + id).mkdirs();
 		}
 		
 		FileUtils.copyRecursively(new File(iApplication.getFilesDir() + "/v_003/launcher"), new File(iApplication.getFilesDir() + "/migrator_temp/launcher"));
 		FileUtils.copyRecursively(new File(iApplication.getFilesDir() + "/v_003/home"), new File(iApplication.getFilesDir() + "/migrator_temp/home"));
 		FileUtils.copyRecursively(new File(iApplication.getFilesDir() + "/v_003/desktop"), new File(iApplication.getFilesDir() + "/migrator_temp/desktop"));
 		FileUtils.copyRecursively(new File(iApplication.getFilesDir() + "/v_003/dock"), new File(iApplication.getFilesDir() + "/migrator_temp/dock"));
 		FileUtils.copyRecursively(new File(iApplication.getFilesDir() + "/v_003/top_dock"), new File(iApplication.getFilesDir() + "/migrator_temp/top_dock"));
 		FileUtils.copyRecursively(new File(iApplication.getFilesDir() + "/v_003/appdrawer"), new File(iApplication.getFilesDir() + "/migrator_temp/appdrawer"));
 		FileUtils.copyRecursively(new File(iApplication.getFilesDir() + "/v_003/appdrawer_contents"), new File(iApplication.getFilesDir() + "/migrator_temp/appdrawer_contents"));
 		FileUtils.copyRecursively(new File(iApplication.getFilesDir() + "/v_003/widgetdrawer"), new File(iApplication.getFilesDir() + "/migrator_temp/widgetdrawer"));
 		FileUtils.copyRecursively(new File(iApplication.getFilesDir() + "/v_003/popupmenu"), new File(iApplication.getFilesDir() + "/migrator_temp/popupmenu"));
 		// The dock files are rewritten rather than copied because their field layout differs
 		// between the two versions.
 		migrateLeftDock(iApplication);
 		migrateRightDock(iApplication);
 		
 		// A failed delete is only printed, and the rename below still runs.
 		try {
 			FileUtils.delete(new File(iApplication.getFilesDir() + "/v_003/"));
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		// Runs even when earlier steps failed with only a printed error, such as a missing dock
 		// file.
 		new File(iApplication.getFilesDir() + "/migrator_temp/").renameTo(new File(iApplication.getFilesDir() + "/v_004/"));
 	}
 	// Skips a value prefixed by its type tag
 	private static void skipTypedValue(DataInputStream is) throws IOException {
		// An unknown tag consumes only the tag itself, so later reads stay aligned only for tags 0
		// to 3.
		int type = is.readInt();
		switch (type) {
		case 0:
			break;
		case 1:
			is.readInt();
			break;
		case 2:
			is.readUTF();
			break;
		case 3:
			is.readUTF();
			is.readBoolean();
			is.readUTF();
			is.readUTF();
			break;
		}
	}
	/**
	 * Copies five consecutive ints unchanged from the old stream to the new one.
	 */
	private static void copyBounds(DataInputStream is, DataOutputStream os) throws IOException {
		os.writeInt(is.readInt());
		os.writeInt(is.readInt());
		os.writeInt(is.readInt());
		os.writeInt(is.readInt());
		os.writeInt(is.readInt());
	}
	// Reads a screen file and collects the ids of the panels it references, by panel type
	private static void loadPanelIds(File _aDataFile)   {
		DataInputStream is = null;
		try {
			is = new DataInputStream(new BufferedInputStream(new FileInputStream(_aDataFile)));
			// Header fields are read and discarded only to move the stream to the item list;
			// DataInputStream has no field markers, so each read must match the writer's order and
			// size exactly, and one wrong read shifts every later value.
			is.readInt();
			is.readInt();
			is.readInt();
			is.readInt();
			is.readInt();
			is.readInt();
			is.readInt();
			is.readBoolean();
			is.readBoolean();
			is.readUTF();
			
			is.readInt();
			is.readInt();
			is.readInt();
			is.readInt();
			is.readInt();
			is.readInt();
			is.readBoolean();

			is.readInt();
			is.readInt();
			is.readInt();
			is.readInt();
			is.readInt();
			is.readInt();
			
			// Each item starts with a flag, four ints and two typed values, then a kind tag; kinds
			// 0 to 3 are skipped by their fixed layouts and only kind 4 names a panel, while an
			// unknown kind reads nothing more.
			int aScreenCount = is.readInt();
			for (int i=0; i < aScreenCount; i++) {
				is.readBoolean();
				is.readInt();
				is.readInt();
				is.readInt();
				is.readInt();
				skipTypedValue(is);
				skipTypedValue(is);
			
				switch (is.readInt()) {
				case 0:
					is.readUTF();
					is.readBoolean();
					is.readBoolean();
					is.readInt();
					is.readUTF();
					is.readUTF();
					break;
				case 1:
					skipTypedValue(is);
					is.readUTF();
					is.readBoolean();
					is.readBoolean();
					is.readInt();
					is.readBoolean();
					is.readBoolean();
					is.readInt();
					is.readUTF();
					is.readLong();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readBoolean();
					is.readBoolean();
					is.readInt();
					break;
				case 2:
					is.readUTF();
					is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					break;
				case 3:
					is.readUTF();
					is.readBoolean();
					is.readBoolean();
					is.readInt();
					is.readUTF();
					is.readUTF();
					is.readBoolean();
					is.readUTF();
					break;
				case 4:
					// Kind 4 holds the panel type and id followed by three more ints; e.g. type 1
					// with id 7 puts 7 into appsListPanelIds, which migrate later copies to
					// panels/c/7. A type outside 0 to 4 is read but recorded nowhere.
					int type = is.readInt();
					int panelId = is.readInt();
					is.readInt();
					is.readInt();
					is.readInt();
					switch (type) {
					
					case 0:
						allAppsPanelIds.add(panelId);
						break;
					
					case 1:
						appsListPanelIds.add(panelId);
						break;
					
					case 2:
						pillPanelIds.add(panelId);
						break;
					
					case 3:
						clockPanelIds.add(panelId);
						break;
					
					case 4:
						searchBarPanelIds.add(panelId);
						break;
					
					}
					break;
				}
				
				
			}
			
		} catch (Exception e) {
			// Any failure, including a truncated file, is rethrown unchecked, which stops migrate
			// instead of letting it continue with an incomplete id list.
			throw new RuntimeException(e);
		} finally {
			if (is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Copies the v_003 left_dock file into migrator_temp field by field in the same order,
	 * widening one value into two. If the input is missing, opening it fails before the output is
	 * created, the error is printed and no left_dock is written; a read failure midway leaves a
	 * truncated output file.
	 */
	private static void migrateLeftDock(LauncherApplication iApplication)  {
		DataInputStream is = null;
		DataOutputStream os = null;
		File infile = new File(iApplication.getFilesDir() + "/v_003/left_dock");
		File outfile = new File(iApplication.getFilesDir() + "/migrator_temp/left_dock");
		try {
			is = new DataInputStream(new BufferedInputStream(new FileInputStream(infile)));
			os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outfile)));

			os.writeBoolean(is.readBoolean());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			// the old format holds one value where the new one holds two
			int textPaddingVertical = is.readInt();
			os.writeInt(textPaddingVertical);
			os.writeInt(textPaddingVertical);
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeBoolean(is.readBoolean());
			os.writeBoolean(is.readBoolean());
			os.writeUTF(is.readUTF());
			os.writeInt(is.readInt());
			copyBounds(is, os);
			os.writeBoolean(is.readBoolean());
			os.writeInt(is.readInt());
			copyBounds(is, os);
			copyBounds(is, os);
			os.writeBoolean(is.readBoolean());
			copyBounds(is, os);
			os.writeInt(is.readInt());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Closing os flushes the BufferedOutputStream; without it the written bytes could stay
			// in the buffer and the file would be empty or short.
			if (os!=null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same rewrite as migrateLeftDock, for the right_dock file; the two field sequences are
	 * identical, so a layout change in one needs the same change in the other.
	 */
	private static void migrateRightDock(LauncherApplication iApplication)  {
		DataInputStream is = null;
		DataOutputStream os = null;
		File infile = new File(iApplication.getFilesDir() + "/v_003/right_dock");
		File outfile = new File(iApplication.getFilesDir() + "/migrator_temp/right_dock");
		try {
			is = new DataInputStream(new BufferedInputStream(new FileInputStream(infile)));
			os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outfile)));

			os.writeBoolean(is.readBoolean());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			// the old format holds one value where the new one holds two
			int textPaddingVertical = is.readInt();
			os.writeInt(textPaddingVertical);
			os.writeInt(textPaddingVertical);
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeInt(is.readInt());
			os.writeBoolean(is.readBoolean());
			os.writeBoolean(is.readBoolean());
			os.writeUTF(is.readUTF());
			os.writeInt(is.readInt());
			copyBounds(is, os);
			os.writeBoolean(is.readBoolean());
			os.writeInt(is.readInt());
			copyBounds(is, os);
			copyBounds(is, os);
			os.writeBoolean(is.readBoolean());
			copyBounds(is, os);
			os.writeInt(is.readInt());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os!=null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
 }
