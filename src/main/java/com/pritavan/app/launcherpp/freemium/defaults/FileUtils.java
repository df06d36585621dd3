/*
 * Recursive file helpers: one deletes a file or a whole directory tree, and the other copies a
 * file or tree to a new place, creating directories as it goes.
 */
package com.pritavan.app.launcherpp.freemium.defaults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void delete(File file) {
		// Children are deleted first so the directory is empty by the time its own delete runs.
		if (file.isDirectory()) {
			for (File child : file.listFiles())
				delete(child);
		}

		file.delete();
	}

	public static void copyRecursively(File from, File to) {
		InputStream is = null;

		OutputStream os = null;

		if (from.isDirectory()) {
			if (!to.exists())
				to.mkdirs();

			String[] children = from.list();

			for (String child : children)
				copyRecursively(new File(from, child), new File(to, child));
		} else {
			try {
				is = new FileInputStream(from);

				os = new FileOutputStream(to);

				byte[] buffer = new byte[1024];

				int length = 0;

				// Copies in 1024-byte chunks until read returns -1 at end of stream; any error is
				// printed, not thrown.
				while ((length = is.read(buffer)) > 0)
					os.write(buffer, 0, length);
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException exception) {
						exception.printStackTrace();
					}
				}

				if (os != null) {
					try {
						os.close();
					} catch (IOException exception) {
						exception.printStackTrace();
					}
				}
			}
		}
	}
}
