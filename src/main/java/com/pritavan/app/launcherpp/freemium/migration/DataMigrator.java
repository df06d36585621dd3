/*
 * Converts the launcher's saved settings from the v_001 layout under the app's files directory
 * into the v_002 layout, field by field. migrate copies three items unchanged into a migrator_temp
 * staging directory. Each other migrate method opens one v_001 file as a DataInputStream and
 * writes the converted form under the same name in migrator_temp, reading fields in exactly the
 * order the old layout stored them. migrateScreen is reached from the desktop and dock files and
 * from nested screen panels, and it records type-4 panel ids in static lists that migrate reads
 * afterwards to convert each panel's data file. Last, v_001 is deleted and migrator_temp is
 * renamed to v_002, so the whole conversion runs only while v_001 exists.
 */
package com.pritavan.app.launcherpp.freemium.migration;

import android.view.Gravity;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.defaults.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DataMigrator {

	/**
	 * These lists hold panel ids that migrateScreen collects from type-4 panels, one list per
	 * value of the panel's first int, 0 to 4; each element is the panel's second int, which names
	 * a directory under panels/. Because they are static and are filled only while screens are
	 * migrated, migrate must iterate them after every screen file has been converted.
	 */
	private static ArrayList<Integer> panelIdsType1 = new ArrayList<Integer>();
	private static ArrayList<Integer> panelIdsType0 = new ArrayList<Integer>();
	private static ArrayList<Integer> panelIdsType4 = new ArrayList<Integer>();
	private static ArrayList<Integer> panelIdsType3 = new ArrayList<Integer>();
	private static ArrayList<Integer> panelIdsType2 = new ArrayList<Integer>();
	
	// Wraps a single value in the newer entry layout, filling the remaining fields with fixed defaults.
	private static void writeDefaultEntry(int rgb, DataOutputStream output) throws IOException {
		// The old single int becomes five ints: 0, the given value, 1, 0, 0. Each call therefore
		// writes 20 bytes where v_001 held 4; for example, rgb = 7 is written as 0, 7, 1, 0, 0.
		output.writeInt(0);
		
		output.writeInt(rgb);
		output.writeInt(1);
		output.writeInt(0);
		output.writeInt(0);
	}
	
	/**
	 * The conversion runs only when the v_001 directory exists; if it is absent, nothing under the
	 * files directory is touched.
	 */
	public static void migrate(LauncherApplication app) {
		if(new File(app.getFilesDir() + "/v_001/").exists()) {
			// The staging directory and its bitmaps and fonts subdirectories are created first so
			// the copies and writers below have a place to write. mkdirs returns false without
			// throwing if a directory already exists or cannot be made.
			new File(app.getFilesDir() + "/migrator_temp/").mkdirs();
			new File(app.getFilesDir() + "/migrator_temp/bitmaps").mkdirs();
			new File(app.getFilesDir() + "/migrator_temp/fonts").mkdirs();
			
			// These three items are copied unchanged. Everything else is rewritten field by field
			// by the calls that follow.
			FileUtils.copyRecursively(new File(app.getFilesDir() + "/v_001/app_drawer_custom_sort_data"), new File(app.getFilesDir() + "/migrator_temp/app_drawer_custom_sort_data"));
			FileUtils.copyRecursively(new File(app.getFilesDir() + "/v_001/bitmaps"), new File(app.getFilesDir() + "/migrator_temp/bitmaps"));
			FileUtils.copyRecursively(new File(app.getFilesDir() + "/v_001/fonts"), new File(app.getFilesDir() + "/migrator_temp/fonts"));
			
			// The migrate calls below each open one v_001 file and catch any Exception themselves.
			// A missing or truncated file therefore leaves at most a partial output file, and the
			// remaining steps still run.
			migrateLauncher(app);
			migrateHome(app);
			// migrateDesktop and the four dock migrators call migrateScreen, which fills the
			// panelIds lists that the loops below read, so these calls must stay ahead of those
			// loops.
			migrateDesktop(app);
			
			migrateDock(app);
			migrateLeftDock(app);
			migrateRightDock(app);
			migrateTopDock(app);
			
			migrateAppDrawer(app);
			migrateAppDrawerContents(app);
			
			migrateWidgetDrawer(app);
			
			// The popup menu file is built from fixed values, with no v_001 counterpart.
			writePopupMenu(app);
			
			// This loop rewrites the data file of each panel recorded with first int 1. Fields are
			// copied in order with their own types, except for two single ints widened by
			// writeDefaultEntry, and the file ends in a counted list of strings.
			for(int panelId : panelIdsType1) {
				new File(app.getFilesDir() + "/migrator_temp/panels/" + panelId + "/").mkdirs();
				
				File originFile = new File(app.getFilesDir() + "/v_001/panels/" + panelId + "/data");
				File destinationFile = new File(app.getFilesDir() + "/migrator_temp/panels/" + panelId + "/data");
				
				DataOutputStream output = null;
				DataInputStream input = null;
				
				try {
					// The streams are opened inside the try so that a missing source file is
					// printed and skipped. Output is opened only after input succeeds, so no
					// destination file is created when the source is absent.
					input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
					output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
					
					output.writeBoolean(input.readBoolean());
					
					output.writeInt(input.readInt());
					output.writeInt(input.readInt());
					output.writeInt(input.readInt());
					
					output.writeBoolean(input.readBoolean());
					output.writeInt(input.readInt());
					
					output.writeBoolean(input.readBoolean());
					// This int, and the one three reads later, are widened into the five-int entry
					// form.
					writeDefaultEntry(input.readInt(), output);
					output.writeBoolean(input.readBoolean());
					output.writeBoolean(input.readBoolean());
					writeDefaultEntry(input.readInt(), output);
					
					output.writeInt(input.readInt());
					
					output.writeUTF(input.readUTF());
					
					// A length of -1 stands for no list: it is copied, but no strings follow it.
					// Any other value is copied and followed by that many strings, so a length of
					// 2 copies two UTF strings after it, and 0 or any other negative value copies
					// none.
					int length = input.readInt();
					
					output.writeInt(length);
					
					if( length != -1 ) {
						for( int i = 0; i < length; i++ ) {
							output.writeUTF((input.readUTF()));
						}
					}
				} catch (Exception e) {
					// A failure stops only this panel. The loop goes on with the next id, and
					// close in the finally block flushes whatever was already written for this
					// one.
					e.printStackTrace();
				} finally {
					if (input != null)
						try { input.close(); } catch (IOException e) { e.printStackTrace(); }
	
					if (output != null)
						try { output.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
			
			// Panels recorded with first int 0 keep a string, two ints and a boolean, and gain a
			// trailing boolean that is written as false.
			for(int panelId : panelIdsType0) {
				new File(app.getFilesDir() + "/migrator_temp/panels/" + panelId + "/").mkdirs();
				
				File originFile = new File(app.getFilesDir() + "/v_001/panels/" + panelId + "/data");
				File destinationFile = new File(app.getFilesDir() + "/migrator_temp/panels/" + panelId + "/data");
				
				DataOutputStream output = null;
				DataInputStream input = null;
				
				try {
					input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
					output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
					
					output.writeUTF(input.readUTF());
					output.writeInt(input.readInt());
					output.writeInt(input.readInt());
					output.writeBoolean(input.readBoolean());
					output.writeBoolean(false);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (input != null)
						try { input.close(); } catch (IOException e) { e.printStackTrace(); }
	
					if (output != null)
						try { output.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
			
			// Panels recorded with first int 4 hold one int, which is widened into the five-int
			// entry form.
			for(int panelId : panelIdsType4) {
				new File(app.getFilesDir() + "/migrator_temp/panels/" + panelId + "/").mkdirs();
				
				File originFile = new File(app.getFilesDir() + "/v_001/panels/" + panelId + "/data");
				File destinationFile = new File(app.getFilesDir() + "/migrator_temp/panels/" + panelId + "/data");
				
				DataOutputStream output = null;
				DataInputStream input = null;
				
				try {
					input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
					output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
					
					writeDefaultEntry(input.readInt(), output);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (input != null)
						try { input.close(); } catch (IOException e) { e.printStackTrace(); }
	
					if (output != null)
						try { output.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
			
			// Panels recorded with first int 3 or 2 only get an empty directory in the staging
			// tree; no data file is read or written for them.
			for(int panelId : panelIdsType3) {
				new File(app.getFilesDir() + "/migrator_temp/panels/" + panelId + "/").mkdirs();
			}
			
			for(int panelId : panelIdsType2) {
				new File(app.getFilesDir() + "/migrator_temp/panels/" + panelId + "/").mkdirs();
			}
			
			// v_001 is deleted only after all conversions have run. An exception here is printed,
			// and the rename below still happens.
			try {
				FileUtils.delete(new File(app.getFilesDir() + "/v_001/"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// renameTo returns a boolean that is ignored here; when it succeeds, the staged tree
			// becomes v_002 in a single step.
			new File(app.getFilesDir() + "/migrator_temp/").renameTo(new File(app.getFilesDir() + "/v_002/"));
		}
	}
	
	/**
	 * Converts one screen_<id> file and, through type-1 panels, every screen nested in it; the id
	 * comes from the desktop list, a dock file or a parent panel. The header is copied with two
	 * single ints widened, and then each panel record is converted according to its type int.
	 */
	private static void migrateScreen(LauncherApplication app, int id) {
		File originFile = new File(app.getFilesDir() + "/v_001/" + "screen_" + id);
		File destinationFile = new File(app.getFilesDir() + "/migrator_temp/" + "screen_" + id);
		
		DataOutputStream output = null;
		DataInputStream input = null;
		
		try {
			// As in the panel loops, output is opened only after input opens, so a missing
			// screen_<id> produces no staged file.
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			
			output.writeUTF(input.readUTF());
			output.writeInt(input.readInt());
			// Here, and again after the following boolean and int, a single int becomes a five-int
			// entry.
			writeDefaultEntry(input.readInt(), output);
			
			output.writeBoolean(input.readBoolean());
			output.writeInt(input.readInt());
			
			writeDefaultEntry(input.readInt(), output);
			
			// The count is copied once and drives the loop. A count of 0 or less leaves just the
			// header and the count in the output.
			int panelCount = input.readInt();
			
			output.writeInt(panelCount);
			
			for(int i = 0; i < panelCount; ++i) {
				// Every panel starts with a boolean, four ints and two tagged values, all copied
				// unchanged, before the type int that selects the rest of its layout.
				output.writeBoolean(input.readBoolean());
				
				output.writeInt(input.readInt());
				output.writeInt(input.readInt());
				output.writeInt(input.readInt());
				output.writeInt(input.readInt());
				
				copyTypedValue(input, output);
				copyTypedValue(input, output);

				int panelType = input.readInt();
				
				// Types 0, 1 and 3 each gain a boolean written as false after their first boolean.
				// A type outside 0 to 4 copies nothing further for that panel.
				output.writeInt(panelType);
				
				if(panelType == 0) {
					// The first string passes through writeMappedString, so the two known res:<id>
					// values are renamed and every other string is copied as it is.
					writeMappedString(input.readUTF(), output);
					
					output.writeBoolean(input.readBoolean());
					output.writeBoolean(false);
					
					output.writeInt(input.readInt());
					
					output.writeUTF(input.readUTF());
					output.writeUTF(input.readUTF());
					
				} else if(panelType == 1) { // contains a nested screen
					// Type 1 carries an extra tagged value before the same string-and-boolean
					// start as type 0, and further on it widens three ints into five-int entries.
					copyTypedValue(input, output);

					writeMappedString(input.readUTF(), output);
					
					output.writeBoolean(input.readBoolean());
					output.writeBoolean(false);
					
					output.writeInt(input.readInt());
					
					output.writeBoolean(input.readBoolean());
					output.writeBoolean(input.readBoolean());
					
					output.writeInt(input.readInt());
					
					output.writeUTF(input.readUTF());
					
					output.writeLong(input.readLong());
					
					writeDefaultEntry(input.readInt(), output);
					writeDefaultEntry(input.readInt(), output);
					writeDefaultEntry(input.readInt(), output);
					
					output.writeInt(input.readInt());
					output.writeInt(input.readInt());
					output.writeInt(input.readInt());
					
					output.writeBoolean(input.readBoolean());
					output.writeBoolean(input.readBoolean());
					
					// The nested screen id is copied, and that screen's file is migrated at once,
					// recursively, while this file's streams are still open. Type-4 panels found
					// in the nested screen are added to the same static lists.
					int screenLayoutId = input.readInt();
					
					output.writeInt(screenLayoutId);
					
					migrateScreen(app, screenLayoutId);
					
				} else if(panelType == 2) {
					
					// Type 2 is copied unchanged: one string and four ints.
					output.writeUTF(input.readUTF());
					
					output.writeInt(input.readInt());
					output.writeInt(input.readInt());
					output.writeInt(input.readInt());
					output.writeInt(input.readInt());
					
				} else if(panelType == 3) {
					// Type 3 begins like type 0, including the inserted false, and then copies one
					// more boolean and string.
					writeMappedString(input.readUTF(), output);
					
					output.writeBoolean(input.readBoolean());
					output.writeBoolean(false);
					
					output.writeInt(input.readInt());
					
					output.writeUTF(input.readUTF());
					output.writeUTF(input.readUTF());
					
					output.writeBoolean(input.readBoolean());
					
					output.writeUTF(input.readUTF());
					
				} else if(panelType == 4) { // remembers the panel so its data file is migrated later
					// Type 4 copies its five ints unchanged but also keeps the first two: first
					// selects a list, and second is the panel id whose data file migrate converts
					// later. For example, first = 1 and second = 12 adds 12 to panelIdsType1, and
					// migrate later rewrites panels/12/data with the type-1 layout. A first value
					// outside 0 to 4 is copied but not recorded.
					int first = input.readInt();
					int second = input.readInt();
					
					output.writeInt(first);
					output.writeInt(second);
					
					output.writeInt(input.readInt());
					
					output.writeInt(input.readInt());
					output.writeInt(input.readInt());
					
					switch(first) {
					case 0:
						panelIdsType0.add(second);
						break;
					case 1:
						panelIdsType1.add(second);
						break;
					case 2:
						panelIdsType2.add(second);
						break;
					case 3:
						panelIdsType3.add(second);
						break;
					case 4:
						panelIdsType4.add(second);
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any read or write failure, including reaching end of file, ends this screen. Panels
			// already written stay in the output; panels not yet reached are absent from it.
			e.printStackTrace();
		} finally {
			if (input != null)
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }

			if (output != null)
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	// Copies a value that is prefixed by its type tag.
	private static void copyTypedValue(DataInputStream input, DataOutputStream output) throws IOException {
		// The tag is copied first, followed only by the payload it selects: none for 0, an int for
		// 1, a string for 2, and a string, a boolean and two strings for 3. For any other tag,
		// only the tag is copied. For example, tag 2 with "ab" writes 4 bytes of tag, a 2-byte UTF
		// length and 2 bytes of text.
		int type = input.readInt();
		
		output.writeInt(type);
		
		switch(type) {
        case 0:
            break;
        case 1:
            output.writeInt(input.readInt());
            break;
        case 2:
            output.writeUTF(input.readUTF());
            break;
        case 3:
            output.writeUTF(input.readUTF());
            output.writeBoolean(input.readBoolean());
            output.writeUTF(input.readUTF());
            output.writeUTF(input.readUTF());
            break;
		}
	}
	
	// Replaces known "res:<id>" references with resource names; other strings are copied unchanged.
	private static void writeMappedString(String original, DataOutputStream output) throws IOException {
		// Only strings that begin with res: are parsed. The rest after the four-character prefix
		// must be a decimal int, otherwise parseInt throws NumberFormatException, which reaches
		// the calling migrator's catch and ends that file. The number is compared with this
		// build's R.drawable values: res: followed by the value of R.drawable.drop_remove becomes
		// res:ic_folder_icon_circle, and numbers matching neither constant are written back
		// unchanged.
		if(original.startsWith("res:")) {
			int res = Integer.parseInt(original.substring(4));

			switch(res) {
			case R.drawable.drop_remove:
				output.writeUTF("res:ic_folder_icon_circle");
				break;
			
			case R.drawable.ic_settings_action_goto_default_desktop:
				output.writeUTF("res:ic_watch_demo");
				break;
			default:
				output.writeUTF(original);
			}
		} else {
			output.writeUTF(original);
		}
	}
	
	/**
	 * Converts the launcher file, which mixes copied fields, widened ints, one replaced int,
	 * blocks of new constant values and a run of discarded ints. The output order is the v_002
	 * layout, so adding or removing any write shifts every field after it.
	 */
	private static void migrateLauncher(LauncherApplication app) {
		File originFile = new File(app.getFilesDir() + "/v_001/" + "launcher");
		File destinationFile = new File(app.getFilesDir() + "/migrator_temp/" + "launcher");
		
		DataInputStream input = null;
		DataOutputStream output = null;
		
		try {
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
			
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			output.writeInt(input.readInt());
			output.writeBoolean(input.readBoolean());
			
			writeDefaultEntry(input.readInt(), output);
			writeDefaultEntry(input.readInt(), output);
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeFloat(input.readFloat());
			
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			
			output.writeInt(input.readInt());
			
			// The old int in this slot is read and dropped. In its place, the output gets the
			// value returned by app.getSettings().dpToPx(25f).
			input.readInt();
			
			output.writeInt(app.getSettings().dpToPx(25f));
			
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			
			// This string is remapped. The false written after the next two booleans is a new
			// field with no v_001 counterpart.
			writeMappedString(input.readUTF(), output);
			
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(false);
			writeDefaultEntry(input.readInt(), output);
			writeDefaultEntry(input.readInt(), output);
			writeDefaultEntry(input.readInt(), output);
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			output.writeUTF(input.readUTF());
			output.writeInt(input.readInt());
			writeDefaultEntry(input.readInt(), output);
			
			output.writeBoolean(input.readBoolean());
			output.writeInt(input.readInt());
			writeDefaultEntry(input.readInt(), output);
			
			// Two tagged values are copied, eight new ints of 0 are written, and then nine more
			// tagged values are copied from the input.
			copyTypedValue(input, output);
			copyTypedValue(input, output);
			
			output.writeInt(0);
			output.writeInt(0);
			output.writeInt(0);
			output.writeInt(0);
			output.writeInt(0);
			output.writeInt(0);
			output.writeInt(0);
			output.writeInt(0);
			
			copyTypedValue(input, output);
			copyTypedValue(input, output);
			copyTypedValue(input, output);
			copyTypedValue(input, output);
			copyTypedValue(input, output);
			copyTypedValue(input, output);
			copyTypedValue(input, output);
			copyTypedValue(input, output);
			copyTypedValue(input, output);
			
			// After one copied string, the three resource strings and the booleans and float
			// groups that follow are new fields with constant values; none of them are read from
			// the input.
			output.writeUTF(input.readUTF());
			
			output.writeUTF("res:frame_bkg_04");
			output.writeUTF("res:frame_mask_01");
			output.writeUTF("res:frame_overlay_01");
			
			output.writeBoolean(false);
			output.writeBoolean(false);
			
			output.writeFloat(0f);
			output.writeFloat(0f);
			output.writeFloat(1f);
			output.writeFloat(1f);
			output.writeFloat(0f);
			output.writeFloat(0f);
			output.writeFloat(0f);
			output.writeFloat(0f);
			output.writeFloat(0f);
			output.writeFloat(1f);
			
			output.writeFloat(1f);
			output.writeFloat(0f);
			output.writeFloat(0f);
			output.writeFloat(0f);
			
			output.writeBoolean(false);
			
			output.writeFloat(0f);
			output.writeFloat(0f);
			output.writeFloat(0.85f);
			output.writeFloat(0.85f);
			output.writeFloat(0f);
			output.writeFloat(0f);
			output.writeFloat(0f);
			
			output.writeBoolean(false);
			output.writeBoolean(false);
			
			output.writeFloat(0f);
			output.writeFloat(0f);
			output.writeFloat(1f);
			output.writeFloat(1f);
			output.writeFloat(0f);
			output.writeFloat(0f);
			output.writeFloat(0f);
			
			// Seven old ints are read and thrown away so later reads stay aligned with v_001. Nine
			// copies of appLabelColor take their place, so the field counts differ between input
			// and output here.
			input.readInt();
			input.readInt();
			input.readInt();
			input.readInt();
			input.readInt();
			input.readInt();
			input.readInt();
			
			int appLabelColor = 0xFF8F8F8F;
			
			output.writeInt(appLabelColor);
			output.writeInt(appLabelColor);
			output.writeInt(appLabelColor);
			output.writeInt(appLabelColor);
			output.writeInt(appLabelColor);
			output.writeInt(appLabelColor);
			output.writeInt(appLabelColor);
			output.writeInt(appLabelColor);
			output.writeInt(appLabelColor);
			
			
			// These last three fields come from the input that follows the discarded ints.
			writeDefaultEntry(input.readInt(), output);
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }

			if (output != null)
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * The home file holds a single boolean, which is copied unchanged.
	 */
	private static void migrateHome(LauncherApplication app) {
		File originFile = new File(app.getFilesDir() + "/v_001/" + "home");
		File destinationFile = new File(app.getFilesDir() + "/migrator_temp/" + "home");
		
		DataInputStream input = null;
		DataOutputStream output = null;
		
		try {
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));

			output.writeBoolean(input.readBoolean());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }

			if (output != null)
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Copies the desktop settings with four single ints widened, then reads the list of screen ids
	 * and migrates each screen file as its id is copied.
	 */
	private static void migrateDesktop(LauncherApplication app) {
		File originFile = new File(app.getFilesDir() + "/v_001/" + "desktop");
		File destinationFile = new File(app.getFilesDir() + "/migrator_temp/" + "desktop");
		
		DataInputStream input = null;
		DataOutputStream output = null;
		
		try {
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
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
			
			output.writeUTF(input.readUTF());
			output.writeInt(input.readInt());
			writeDefaultEntry(input.readInt(), output);
			
			output.writeBoolean(input.readBoolean());
			output.writeInt(input.readInt());
			
			writeDefaultEntry(input.readInt(), output);
			
			output.writeInt(input.readInt());
			
			output.writeFloat(input.readFloat());
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			
			output.writeFloat(input.readFloat());
			output.writeFloat(input.readFloat());
			output.writeFloat(input.readFloat());
			output.writeFloat(input.readFloat());
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			
			output.writeUTF(input.readUTF());
			
			writeDefaultEntry(input.readInt(), output);
			
			output.writeUTF(input.readUTF());
			
			// Each id in this list names a screen_<id> file. For a count of 3, the loop copies
			// three ids and calls migrateScreen three times, in file order.
			int listCount = input.readInt();
			output.writeInt(listCount);
			
			for(int i = 0; i < listCount; ++i) {
				int id = input.readInt();
				output.writeInt(id);
				
				migrateScreen(app, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }

			if (output != null)
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Copies the dock header of one boolean and eighteen ints, then reorders the background and
	 * divider fields, and finally migrates the dock's own screen.
	 */
	private static void migrateDock(LauncherApplication app) {
		File originFile = new File(app.getFilesDir() + "/v_001/" + "dock");
		File destinationFile = new File(app.getFilesDir() + "/migrator_temp/" + "dock");
		
		DataInputStream input = null;
		DataOutputStream output = null;
		
		try {
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
			
			output.writeBoolean(input.readBoolean());
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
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
			
			output.writeUTF(input.readUTF());
			output.writeInt(input.readInt());
			writeDefaultEntry(input.readInt(), output);
			
			output.writeBoolean(input.readBoolean());
			output.writeInt(input.readInt());
			
			writeDefaultEntry(input.readInt(), output);
			
			// bgColor and dividerColor0 are held back so that the boolean read between them is
			// written first. The four entries then follow in the order bgColor, 0, dividerColor0,
			// 0; the two zero entries are new.
			int bgColor = input.readInt();
			
			output.writeBoolean(input.readBoolean());
			
			int dividerColor0 = input.readInt();
			
			writeDefaultEntry(bgColor, output);
			writeDefaultEntry(0, output);
			writeDefaultEntry(dividerColor0, output);
			writeDefaultEntry(0, output);
			
			// The last int names the screen file that holds the dock's contents. That file is
			// migrated after this file's fields are written, but before these streams close.
			int homeScreenId = input.readInt();
			
			output.writeInt(homeScreenId);
			
			migrateScreen(app, homeScreenId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }

			if (output != null)
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Copies one boolean and fourteen ints, then mixed fields in which four single ints are
	 * widened, and finally copies the screen id and migrates that screen.
	 */
	private static void migrateLeftDock(LauncherApplication app) {
		File originFile = new File(app.getFilesDir() + "/v_001/" + "left_dock");
		File destinationFile = new File(app.getFilesDir() + "/migrator_temp/" + "left_dock");
		
		DataInputStream input = null;
		DataOutputStream output = null;
		
		try {
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
			
			output.writeBoolean(input.readBoolean());
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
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
			
			output.writeUTF(input.readUTF());
			output.writeInt(input.readInt());
			writeDefaultEntry(input.readInt(), output);
			
			output.writeBoolean(input.readBoolean());
			output.writeInt(input.readInt());
			
			writeDefaultEntry(input.readInt(), output);
			
			writeDefaultEntry(input.readInt(), output);
			
			output.writeBoolean(input.readBoolean());
			
			writeDefaultEntry(input.readInt(), output);
			
			int homeScreenId = input.readInt();
			
			output.writeInt(homeScreenId);
			
			migrateScreen(app, homeScreenId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }

			if (output != null)
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Reads and writes the same field sequence as migrateLeftDock, only from right_dock.
	 */
	private static void migrateRightDock(LauncherApplication app) {
		File originFile = new File(app.getFilesDir() + "/v_001/" + "right_dock");
		File destinationFile = new File(app.getFilesDir() + "/migrator_temp/" + "right_dock");
		
		DataInputStream input = null;
		DataOutputStream output = null;
		
		try {
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
			
			output.writeBoolean(input.readBoolean());
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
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
			
			output.writeUTF(input.readUTF());
			output.writeInt(input.readInt());
			writeDefaultEntry(input.readInt(), output);
			
			output.writeBoolean(input.readBoolean());
			output.writeInt(input.readInt());
			
			writeDefaultEntry(input.readInt(), output);
			
			writeDefaultEntry(input.readInt(), output);
			
			output.writeBoolean(input.readBoolean());
			
			writeDefaultEntry(input.readInt(), output);
			
			int homeScreenId = input.readInt();
			
			output.writeInt(homeScreenId);
			
			migrateScreen(app, homeScreenId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }

			if (output != null)
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Follows the side-dock layout without the boolean between the last two widened ints, so it
	 * widens three ints before the screen id.
	 */
	private static void migrateTopDock(LauncherApplication app) {
		File originFile = new File(app.getFilesDir() + "/v_001/" + "top_dock");
		File destinationFile = new File(app.getFilesDir() + "/migrator_temp/" + "top_dock");
		
		DataInputStream input = null;
		DataOutputStream output = null;
		
		try {
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
			
			output.writeBoolean(input.readBoolean());
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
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
			
			output.writeUTF(input.readUTF());
			output.writeInt(input.readInt());
			writeDefaultEntry(input.readInt(), output);
			
			output.writeBoolean(input.readBoolean());
			output.writeInt(input.readInt());
			
			writeDefaultEntry(input.readInt(), output);
			
			writeDefaultEntry(input.readInt(), output);
			
			int homeScreenId = input.readInt();
			
			output.writeInt(homeScreenId);
			
			migrateScreen(app, homeScreenId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }

			if (output != null)
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Converts the app drawer settings, where v_002 stores several old fields at new positions.
	 * Values read early are held in locals and written later, so the reads must keep the v_001
	 * order even though the writes do not.
	 */
	private static void migrateAppDrawer(LauncherApplication app) {
		File originFile = new File(app.getFilesDir() + "/v_001/" + "appdrawer");
		File destinationFile = new File(app.getFilesDir() + "/migrator_temp/" + "appdrawer");
		
		DataInputStream input = null;
		DataOutputStream output = null;
		
		try {
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
			
			output.writeBoolean(input.readBoolean());
			output.writeBoolean(input.readBoolean());
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			writeDefaultEntry(input.readInt(), output);
			// These three values are read now but written only after the scroll fields further
			// down.
			String category = input.readUTF();
			int bgColorCode1 = input.readInt();
			int bgColorCode2 = input.readInt();
			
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
			
			output.writeUTF(input.readUTF());
			output.writeInt(input.readInt());
			writeDefaultEntry(input.readInt(), output);
			output.writeBoolean(input.readBoolean());
			output.writeInt(input.readInt());
			writeDefaultEntry(input.readInt(), output);
			
			output.writeBoolean(input.readBoolean());
			
			output.writeBoolean(input.readBoolean());
			
			// These three ints are read together here. In the output, a copied boolean comes
			// first, then isScrolling and scrollSpeedMode as entries, the held category and
			// background codes, three new ints, and scrollSpeedValue last.
			int isScrolling = input.readInt();
			int scrollSpeedMode = input.readInt();
			int scrollSpeedValue = input.readInt();
			
			output.writeBoolean(input.readBoolean());
			writeDefaultEntry(isScrolling, output);
			writeDefaultEntry(scrollSpeedMode, output);
			output.writeUTF(category);
			writeDefaultEntry(bgColorCode1, output);
			writeDefaultEntry(bgColorCode2, output);
			
			// getDimension returns a float number of pixels, and the cast drops any fraction, so
			// 56.7 becomes 56.
			output.writeInt((int)app.getResources().getDimension(R.dimen.actionbar_title_height));
			
			// Gravity.TOP and the 3 after it are new fields with fixed values.
			output.writeInt(Gravity.TOP);
			
			output.writeInt(3);
			
			writeDefaultEntry(scrollSpeedValue, output);
			
			output.writeBoolean(input.readBoolean());

			writeDefaultEntry(input.readInt(), output);
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			
			// Each of the blockCount records is a string followed by three booleans, all copied
			// unchanged.
			int blockCount = input.readInt();
			output.writeInt(blockCount);
			
			for(int i = 0; i < blockCount; ++i) {
				output.writeUTF(input.readUTF());
				
				output.writeBoolean(input.readBoolean());
				output.writeBoolean(input.readBoolean());
				output.writeBoolean(input.readBoolean());
			}
			
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());

			// These four values are read in sequence and written with duplication:
			// scrollFingerIsVisible twice, and bgColor and color each as two entries, with a fixed
			// 0xFF000000 entry written between them.
			boolean scrollFingerIsVisible = input.readBoolean();
			boolean eyeCandy = input.readBoolean();
			int bgColor = input.readInt();
			int color = input.readInt();
			
			output.writeBoolean(scrollFingerIsVisible);

			writeDefaultEntry(bgColor, output);
			
			writeDefaultEntry(color, output);
			output.writeBoolean(scrollFingerIsVisible);
			
			writeDefaultEntry(0xFF000000, output);
			writeDefaultEntry(color, output);
			writeDefaultEntry(bgColor, output);
			
			output.writeBoolean(eyeCandy);
			
			// Two more ints become entries. The remaining fields are copied with their own types,
			// except for one more widened int after the string.
			writeDefaultEntry(input.readInt(), output);
			writeDefaultEntry(input.readInt(), output);
			
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());

			output.writeInt(input.readInt());
			output.writeInt(input.readInt());
			output.writeInt(input.readInt());

			output.writeFloat(input.readFloat());
			
			output.writeInt(input.readInt());
			
			output.writeUTF(input.readUTF());
			writeDefaultEntry(input.readInt(), output);
			
			output.writeInt(input.readInt());
			
			// customCatCount strings follow the count; a count of 0 copies nothing more before the
			// final int.
			int customCatCount = input.readInt();
			output.writeInt(customCatCount);
			
			for(int i = 0; i < customCatCount; ++i) {
				output.writeUTF(input.readUTF());
			}
			
			output.writeInt(input.readInt());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }

			if (output != null)
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Converts the list of app drawer entries. A type int selects either a short layout for type 0
	 * or a longer layout for every other type, and the longer layout ends in a counted list of
	 * records shaped like type 0.
	 */
	private static void migrateAppDrawerContents(LauncherApplication app) {
		File originFile = new File(app.getFilesDir() + "/v_001/" + "appdrawer_contents");
		File destinationFile = new File(app.getFilesDir() + "/migrator_temp/" + "appdrawer_contents");
		
		DataInputStream input = null;
		DataOutputStream output = null;
		
		try {
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
			
			int contentCount = input.readInt();
			
			output.writeInt(contentCount);
			
			for(int i = 0; i < contentCount; ++i) {
				int type = input.readInt();
				
				output.writeInt(type);
				
				// A type-0 entry is a string, two longs and a counted list of strings, then a
				// string, a remapped string, a boolean, a new false and an int.
				if(type == 0) {
					output.writeUTF(input.readUTF());
					output.writeLong(input.readLong());
					output.writeLong(input.readLong());
					
					int includedAppCount = input.readInt();
					
					output.writeInt(includedAppCount);
					
					for(int j = 0; j < includedAppCount; ++j) {
						output.writeUTF(input.readUTF());
					}
					
					output.writeUTF(input.readUTF());
					
					writeMappedString(input.readUTF(), output);
					
					output.writeBoolean(input.readBoolean());
					output.writeBoolean(false);
					
					output.writeInt(input.readInt());
				} else {
					// Any nonzero type, including negatives, uses this layout. It matches the
					// type-1 panel fields in migrateScreen, except that there is no leading tagged
					// value and the int before the count is copied without any screen being
					// migrated.
					writeMappedString(input.readUTF(), output);
					
					output.writeBoolean(input.readBoolean());
					output.writeBoolean(false);
					
					output.writeInt(input.readInt());
					
					output.writeBoolean(input.readBoolean());
					output.writeBoolean(input.readBoolean());
					
					output.writeInt(input.readInt());
					
					output.writeUTF(input.readUTF());
					
					output.writeLong(input.readLong());
					
					writeDefaultEntry(input.readInt(), output);
					writeDefaultEntry(input.readInt(), output);
					writeDefaultEntry(input.readInt(), output);
					
					output.writeInt(input.readInt());
					output.writeInt(input.readInt());
					output.writeInt(input.readInt());
					
					output.writeBoolean(input.readBoolean());
					output.writeBoolean(input.readBoolean());
					
					output.writeInt(input.readInt());
					
					// packageDatalength records follow. For 2, the loop copies two records, each
					// with its own nestedCount strings.
					int packageDatalength = input.readInt();
					
					output.writeInt(packageDatalength);
					
					// Nested entries use the same layout as type 0 entries
					for (int j = 0; j < packageDatalength; j++) {
						output.writeUTF(input.readUTF());
						output.writeLong(input.readLong());
						output.writeLong(input.readLong());
						
						int nestedCount = input.readInt();
						
						output.writeInt(nestedCount);
						
						for (int k = 0; k < nestedCount; k++) {
							output.writeUTF(input.readUTF());
						}
						
						output.writeUTF(input.readUTF());
						
						writeMappedString(input.readUTF(), output);
						
						output.writeBoolean(input.readBoolean());
						output.writeBoolean(false);
						
						output.writeInt(input.readInt());
					}
					
				}
			}
			
		} catch (Exception e) {
			// An exception ends the whole contents file at the current entry; entries already
			// written stay in the output.
			e.printStackTrace();
		} finally {
			if (input != null)
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }

			if (output != null)
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * The widget drawer file holds a single int, which is copied unchanged.
	 */
	private static void migrateWidgetDrawer(LauncherApplication app) {
		File originFile = new File(app.getFilesDir() + "/v_001/" + "widgetdrawer");
		File destinationFile = new File(app.getFilesDir() + "/migrator_temp/" + "widgetdrawer");
		
		DataInputStream input = null;
		DataOutputStream output = null;
		
		try {
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(originFile)));
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
			
			output.writeInt(input.readInt());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }

			if (output != null)
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Creates the popupmenu file in the staging directory from scratch, writing the int 1 and then
	 * true.
	 */
	private static void writePopupMenu(LauncherApplication app) {
		File destinationFile = new File(app.getFilesDir() + "/migrator_temp/" + "popupmenu");

		DataOutputStream output = null;
		
		try {
			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)));
			
			output.writeInt(1);
			output.writeBoolean(true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered stream flushes both values to the file; a failure at this point
			// is only printed.
			if (output != null)
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
}
