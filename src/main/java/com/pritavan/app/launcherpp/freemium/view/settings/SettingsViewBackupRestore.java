/*
 * A settings panel that wires five buttons to backup, restore, reset-all, reset-settings and
 * restart actions. Backup writes a five-byte header and then a zip of the persistence directory to
 * a caller-supplied file descriptor. Restore checks that header, resets persisted data, unzips the
 * entries under the files directory and offers a restart. The backup and restore buttons do not
 * run these static methods themselves; they open DocumentsActivity with an IS_BACKUP flag. The
 * reset dialogs run the reset on a worker thread while the settings view fades out, and a lock
 * with a done flag holds the restart until the fade has ended.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavan.app.launcherpp.freemium.DocumentsActivity;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SettingsViewBackupRestore extends BaseSettingsDialog implements View.OnClickListener
{


	public SettingsViewBackupRestore(Context context)
	{
		super(context);
	}

	public SettingsViewBackupRestore(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SettingsViewBackupRestore(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Writes the header bytes straight to the buffered stream before wrapping it in
	 * ZipOutputStream, so the zip data starts at byte five, which is where restore begins reading.
	 * Any exception is caught and reported with a failure toast instead of being rethrown.
	 */
	public static void backup(Context context, FileDescriptor fileDescriptor)
	{
		try
		{
			File directory = new File(context.getFilesDir() + Persistence.rootPath);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileDescriptor));
			// file header: "LPP", version 1.0
			bos.write(new byte[] { 'L', 'P', 'P', 0x1, 0x0 });
			ZipOutputStream zipOutputStream = new ZipOutputStream(bos);
			// The prefix length is that of the directory's parent, so each entry name keeps a
			// leading separator and the backed-up directory's own name.
			zipDirectory(directory, directory.getParent().length(), zipOutputStream);
			// Closing the zip stream writes the zip's central directory and closes the buffered
			// and file streams beneath it; without this the archive would be incomplete.
			zipOutputStream.close();

			Toast.makeText(context, R.string.settings_backuprestore_backup_message_success, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(context, R.string.settings_backuprestore_backup_message_failure, Toast.LENGTH_SHORT).show();
		}

	}

	private void openBackupDocuments(View view)
	{
		final Intent intent = new Intent(activity, DocumentsActivity.class);
		intent.putExtra("IS_BACKUP", true);
		activity.startActivity(intent);
	}

	public static void restore(final LauncherActivity activity, FileDescriptor fileDescriptor)
	{
		try
		{
			File filesDirectory = activity.getFilesDir();
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileDescriptor));

			byte[] fileHeader = new byte[5];
			// Reads exactly the header length from the buffered stream, so the ZipInputStream
			// created below starts at the first zip byte.
			bis.read(fileHeader, 0, 5);
			if (fileHeader[0] == 'L' && fileHeader[1] == 'P' && fileHeader[2] == 'P' && fileHeader[3] == 0x1 && fileHeader[4] == 0x0)
			{
				// Persistence.resetAll runs only after the header matches, so a file with the
				// wrong header leaves current data untouched.
				Persistence.resetAll((LauncherApplication) activity.getApplication());
				ZipInputStream zipInputStream = new ZipInputStream(bis);
				unzip(zipInputStream, filesDirectory);

				// The restored files take effect only when the user confirms, which restarts the
				// application through LauncherApplication.restart.
				new AlertDialog.Builder(activity)
				.setMessage(activity.getResources().getString(R.string.settings_backuprestore_restore_message_success))
				.setPositiveButton(activity.getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int button)
							{
								((LauncherApplication) activity.getApplication()).restart();
							}
						}).show();
			}
			else
			{
				Toast.makeText(activity, R.string.settings_backuprestore_restore_message_failure_invalid, Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(activity, R.string.settings_backuprestore_restore_message_failure, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Walks the tree depth-first and adds a zip entry only for regular files. Directories get no
	 * entry of their own, so empty directories are not recorded.
	 */
	private static void zipDirectory(File directory, int prefixLength, ZipOutputStream zipOutputStream) throws IOException
	{
		File[] list = directory.listFiles();
		for (File file : list)
		{
			if (file.isDirectory())
				zipDirectory(file, prefixLength, zipOutputStream);
			else
			{
				byte data[] = new byte[2048];
				String unmodifiedFilePath = file.getPath();
				// For example, if the parent path is 20 characters long, the first 20 characters
				// of each file path are dropped and the separator that follows is kept.
				String relativePath = unmodifiedFilePath.substring(prefixLength);
				FileInputStream fileInputStream = new FileInputStream(unmodifiedFilePath);
				BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);
				ZipEntry entry = new ZipEntry(relativePath);

				zipOutputStream.putNextEntry(entry);
				int count;
				while ((count = bufferedInputStream.read(data, 0, 2048)) != -1)
					zipOutputStream.write(data, 0, count);

				bufferedInputStream.close();
			}
		}
	}

	/**
	 * Reads entries until getNextEntry returns null. Directory entries only create folders; file
	 * entries are copied in 2048-byte chunks, each to a path checked by resolveEntry.
	 */
	private static void unzip(ZipInputStream zipInputStream, File targetDirectory) throws IOException
	{
		ZipEntry zipentry;
		while ((zipentry = zipInputStream.getNextEntry()) != null)
		{
			String name = zipentry.getName();
			if (zipentry.isDirectory())
				resolveEntry(targetDirectory, name).mkdirs();
			else
			{
				File file = resolveEntry(targetDirectory, name);
				file.getParentFile().mkdirs();
				// Any file already at this path is deleted and recreated, so the entry's bytes
				// replace it rather than being added to it.
				file.delete();
				file.createNewFile();

				int count;
				byte data[] = new byte[2048];
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file), 2048);
				while ((count = zipInputStream.read(data, 0, 2048)) != -1)
					bufferedOutputStream.write(data, 0, count);

				bufferedOutputStream.close();
				// closeEntry ends the current entry so the next getNextEntry call moves on to the
				// following one.
				zipInputStream.closeEntry();
			}
		}
		// Closing the zip stream also closes the buffered stream and the descriptor's file stream
		// opened in restore.
		zipInputStream.close();
	}

	/**
	 * Returns the file for an entry name only if its canonical path is the target directory or
	 * lies beneath it. Otherwise it throws IOException, which restore turns into the failure
	 * toast.
	 */
	private static File resolveEntry(File targetDirectory, String name) throws IOException
	{
		// Plain concatenation expects the name to begin with a separator, as the names written by
		// zipDirectory do.
		File file = new File(targetDirectory.getPath() + name);
		String basePath = targetDirectory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator stops a sibling such as "files2" from passing as being inside
		// "files".
		if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator))
			throw new IOException("Zip entry outside of target directory: " + name);
		return file;
	}

	private void openRestoreDocuments(View view)
	{
		final Intent intent = new Intent(activity, DocumentsActivity.class);
		intent.putExtra("IS_BACKUP", false);
		activity.startActivity(intent);
	}

	/**
	 * Shows a yes/no warning. Only the positive button does anything; "no" falls through the
	 * switch and the dialog just closes.
	 */
	private void confirmResetAll(View view)
	{
		DialogInterface.OnClickListener confirmCallback = new DialogInterface.OnClickListener()
		{
			// Each listener has its own done flag and lock, which are shared between the reset
			// thread and the fade-out end action of one confirmation.
			private boolean done;

			private Object lock = new Object();

			public void onClick(DialogInterface dialog, int button)
			{
				switch (button)
				{
				case DialogInterface.BUTTON_POSITIVE:
					// Defers the work to the next animation frame on the drag layer, so the
					// dialog's dismissal is handled first.
					dragLayer.postOnAnimation(new Runnable()
					{
						public void run()
						{
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									// The reset runs on this worker thread while the fade-out
									// plays on the UI thread.
									Persistence.resetAll(application);

									// wait until the fade-out animation has finished
									synchronized (lock)
									{
										// done is checked under the lock, so if the fade ends
										// before the reset, the notify is not lost and the thread
										// goes straight to restart. If the wait is interrupted, it
										// restarts anyway.
										if (!done)
										{
											try
											{
												lock.wait();
											}
											catch (InterruptedException e)
											{
												e.printStackTrace();
											}
										}

										// restart is posted to the UI thread because this code
										// runs on the worker thread.
										activity.runOnUiThread(new Runnable()
										{
											public void run()
											{
												((LauncherApplication) activity.getApplication()).restart();
											}
										});
									}
								}
							}).start();

							TextView loading = (TextView) dragLayer.findViewById(R.id.id_loading);
							loading.setText(R.string.message_resetting);
							loading.setVisibility(View.VISIBLE);
							loading.setAlpha(0f);
							loading.animate().alpha(1f).setDuration(300);

							// The 300 ms fade matches the loading label's fade-in. Its end action
							// sets done and wakes the waiting reset thread.
							activity.getSettingsFragment().animate().alpha(0f).setDuration(300).withEndAction(new Runnable()
							{
								@Override
								public void run()
								{
									synchronized (lock)
									{
										done = true;
										lock.notifyAll();
									}
								}
							});
						}
					});
					break;
				}
			}
		};

		new AlertDialog.Builder(activity)
		.setTitle(getResources().getString(R.string.warning))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(getResources().getString(R.string.settings_backuprestore_resetall_message))
		.setPositiveButton(getResources().getString(android.R.string.yes), confirmCallback)
		.setNegativeButton(getResources().getString(android.R.string.no), confirmCallback)
		.show();
	}

	/**
	 * Follows the same confirm, fade, wait and restart sequence as confirmResetAll, but calls
	 * Persistence.resetSettings with the application's launcher data.
	 */
	private void confirmResetSettings(View view)
	{
		DialogInterface.OnClickListener confirmCallback = new DialogInterface.OnClickListener()
		{
			private boolean done;

			private Object lock = new Object();

			public void onClick(DialogInterface dialog, int button)
			{
				switch (button)
				{
				case DialogInterface.BUTTON_POSITIVE:
					dragLayer.postOnAnimation(new Runnable()
					{
						public void run()
						{
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									Persistence.resetSettings(application,
											application.getLauncherData());

									// wait until the fade-out animation has finished
									synchronized (lock)
									{
										if (!done)
										{
											try
											{
												lock.wait();
											}
											catch (InterruptedException e)
											{
												e.printStackTrace();
											}
										}
										activity.runOnUiThread(new Runnable()
										{
											public void run()
											{
												((LauncherApplication) activity.getApplication()).restart();
											}
										});
									}
								}
							}).start();
							TextView loading = (TextView) dragLayer.findViewById(R.id.id_loading);
							loading.setText(R.string.message_resetting);
							loading.setVisibility(View.VISIBLE);
							loading.setAlpha(0f);
							loading.animate().alpha(1f).setDuration(300);

							activity.getSettingsFragment().animate().alpha(0f).setDuration(300).withEndAction(new Runnable()
							{
								@Override
								public void run()
								{
									synchronized (lock)
									{
										done = true;
										lock.notifyAll();
									}
								}
							});
						}
					});
					break;
				}
			}
		};

		new AlertDialog.Builder(activity)
		.setTitle(getResources().getString(R.string.warning))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(getResources().getString(R.string.settings_backuprestore_resetsettings_message))
		.setPositiveButton(getResources().getString(android.R.string.yes), confirmCallback)
		.setNegativeButton(getResources().getString(android.R.string.no), confirmCallback)
		.show();
	}

	/**
	 * No reset work is needed here, so there is no worker thread or lock; the restart runs
	 * directly in the fade-out's end action.
	 */
	private void confirmRestart(View view)
	{
		DialogInterface.OnClickListener confirmCallback = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int button)
			{
				switch (button)
				{
				case DialogInterface.BUTTON_POSITIVE:
					dragLayer.postOnAnimation(new Runnable()
					{
						public void run()
						{
							TextView loading = (TextView) dragLayer.findViewById(R.id.id_loading);
							loading.setText(R.string.message_restarting);
							loading.setVisibility(View.VISIBLE);
							loading.setAlpha(0f);
							loading.animate().alpha(1f).setDuration(300).withEndAction(null);

							activity.getSettingsFragment().animate().alpha(0f).setDuration(300).withEndAction(new Runnable()
							{
								@Override
								public void run()
								{
									((LauncherApplication) activity.getApplication()).restart();
								}
							});
						}
					});
					break;
				}
			}
		};

		new AlertDialog.Builder(activity)
		.setTitle(getResources().getString(R.string.warning))
		.setMessage(getResources().getString(R.string.settings_backuprestore_restart_message))
		.setPositiveButton(getResources().getString(android.R.string.yes), confirmCallback)
		.setNegativeButton(getResources().getString(android.R.string.no), confirmCallback)
		.show();
	}

	/**
	 * Click listeners are attached only when the panel becomes active. The pro-only backgrounds
	 * are updated on every call.
	 */
	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);

		if (active)
		{
			findViewById(R.id.id_settings_backuprestore_backup).setOnClickListener(this);
			findViewById(R.id.id_settings_backuprestore_restore).setOnClickListener(this);
			findViewById(R.id.id_settings_backuprestore_resetall).setOnClickListener(this);
			findViewById(R.id.id_settings_backuprestore_resetsettings).setOnClickListener(this);
			findViewById(R.id.id_settings_backuprestore_restart).setOnClickListener(this);
		}

		// Both frames use the same isAvailable test, written in opposite forms: a 0 resource
		// clears the background, and pro_only_top marks the option as locked.
		findViewById(R.id.id_settings_backuprestore_restore_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		findViewById(R.id.id_settings_backuprestore_resetsettings_frame).setBackgroundResource(!((LauncherApplication) activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);

	}

	/**
	 * Dispatches on the clicked view's id. Ids that match none of the cases are ignored.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.id_settings_backuprestore_backup:
			openBackupDocuments(view);
			break;

		case R.id.id_settings_backuprestore_restore:
			// Restore, like reset-settings below, runs only when isAvailable is true; otherwise
			// the get-pro dialog is shown.
			if (((LauncherApplication) activity.getApplication()).isAvailable())
				openRestoreDocuments(view);
			else
				((LauncherApplication) activity.getApplication()).showGetProDialog(true);
			break;

		case R.id.id_settings_backuprestore_resetall:
			confirmResetAll(view);
			break;

		case R.id.id_settings_backuprestore_resetsettings:
			if (((LauncherApplication) activity.getApplication()).isAvailable())
				confirmResetSettings(view);
			else
				((LauncherApplication) activity.getApplication()).showGetProDialog(true);
			break;

		case R.id.id_settings_backuprestore_restart:
			confirmRestart(view);
			break;
		}
	}
}
