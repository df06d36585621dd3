/*
 * Opens the system document picker to pick where a backup is written or which backup file is
 * restored, then passes the chosen file's descriptor to SettingsViewBackupRestore. The IS_BACKUP
 * extra picks between creating a document and opening one. onActivityResult runs the backup or
 * restore on the launcher activity held by LauncherApplication and finishes either way.
 */
package com.pritavan.app.launcherpp.freemium;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import com.pritavan.app.launcherpp.freemium.view.settings.SettingsViewBackupRestore;

public class DocumentsActivity extends Activity {

    /**
     * Request codes that route the picker result to backup or restore; other codes go to super.
     */
    private static final int BROWSE_FILE_LPP_BACKUP = 12345;
    private static final int BROWSE_FILE_LPP_RESTORE = 12346;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        boolean isBackup = getIntent().getBooleanExtra("IS_BACKUP", false);
        if (isBackup) {
            // Creating a document lets the user choose a location, with "Backup.lpp" offered as
            // the default file name.
            Intent browseIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            browseIntent.addCategory(Intent.CATEGORY_OPENABLE);
            browseIntent.putExtra(Intent.EXTRA_TITLE, "Backup.lpp");
            browseIntent.setType("*/*");
            // If no picker handles the intent, nothing is started and this activity closes.
            if (browseIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(browseIntent, BROWSE_FILE_LPP_BACKUP);
            } else {
                finish();
            }
        } else {
            Intent browseIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            browseIntent.addCategory(Intent.CATEGORY_OPENABLE);
            browseIntent.setType("*/*");
            if (browseIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(browseIntent, BROWSE_FILE_LPP_RESTORE);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        final LauncherActivity activity = ((LauncherApplication) getApplicationContext()).getActivity();

        if (activity == null) {
            Log.e("DocumentsActivity", "onActivityResult LauncherActivity is null ");
        }

        if (requestCode == BROWSE_FILE_LPP_BACKUP) {

            if (resultCode == RESULT_OK && data != null) {
                try {
                    final Uri uri = data.getData();

                    // Opened in write mode for backup and read mode for restore; the descriptor is
                    // closed after the backup or restore call returns.
                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
                    SettingsViewBackupRestore.backup(activity, pfd.getFileDescriptor());
                    pfd.close();
                    finish();
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when the picker is cancelled, returns no data, or the backup throws; the
            // toast shows the result code, so a cancel (RESULT_CANCELED) reads "Code: 0".
            Log.e("DocumentsActivity", "BROWSE_FILE_LPP_BACKUP failed: " + resultCode);
            Toast.makeText(this, getResources().getString(R.string.settings_backuprestore_backup_message_failure) + "  Code: " + resultCode, Toast.LENGTH_SHORT).show();
            finish();

        } else if (requestCode == BROWSE_FILE_LPP_RESTORE) {

            if (resultCode == RESULT_OK && data != null) {
                try {
                    final Uri uri = data.getData();

                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
                    SettingsViewBackupRestore.restore(activity, pfd.getFileDescriptor());
                    pfd.close();
                    finish();
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Same failure path for restore: the error is logged, a toast shows the code, and the
            // activity finishes.
            Log.e("DocumentsActivity", "BROWSE_FILE_LPP_RESTORE failed: " + resultCode);
            Toast.makeText(this, getResources().getString(R.string.settings_backuprestore_restore_message_failure) + "  Code: " + resultCode, Toast.LENGTH_SHORT).show();
            finish();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
