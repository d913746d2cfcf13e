/*
 * Downloads a file by URL to the root of external storage. Once DownloadManager reports that same
 * download complete, it asks the user whether to install the file as an Android package. A one-off
 * receiver, registered after enqueue, matches the completion broadcast against the returned id and
 * unregisters itself on a match, so each call leads to at most one dialog. The stored context
 * serves both the receiver and the AlertDialog, so it has to be one a dialog can be shown on.
 */
package com.prirolor.xsubs.general;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.prirolor.xsubs.R;

import java.io.File;

public class DownloadFileVersion {
    private final Context _context;

    public DownloadFileVersion(Context context){
        this._context = context;
    }

    public void download_file_version(String url,final String title) {
        try {
            File sd =  Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {

                DownloadManager download_manager = (DownloadManager) _context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri download_Uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(download_Uri);

                // The title is used directly as the file name under the storage root, and the
                // install step rebuilds the same path from it.
                request.setDescription(_context.getString(R.string.app_name))
                        .setTitle(title)
                        .setDestinationUri(Uri.fromFile(new File(sd, title)));

                final long download_id = download_manager.enqueue(request);

                IntentFilter intent_filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                BroadcastReceiver broadcast_receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctxt, Intent intent) {
                        // Completion broadcasts for other downloads are ignored, and the receiver
                        // stays registered until its own id arrives.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == download_id) {
                            // Unregistering before showing the dialog keeps any later completion
                            // broadcast from opening it again.
                            _context.unregisterReceiver(this);
                            dialog_install_new_version(title);
                        }
                    }
                };
                _context.registerReceiver(broadcast_receiver, intent_filter);

            } else {
                show_toast(_context.getString(R.string.sd_state_failed));
            }
        } catch (Exception ex) {
            show_toast(_context.getString(R.string.sd_state_failed));
        }
    }

    private void show_toast(String message){
        Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
    }

    private void dialog_install_new_version(final String file_name){

        new AlertDialog.Builder(_context)
                .setCancelable(false)
                .setMessage(_context.getResources().getString(R.string.prompt_install_new_version))
                .setPositiveButton(_context.getResources().getString(R.string.dialog_install), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent_install = new Intent(Intent.ACTION_VIEW);
                        // The path is rebuilt as storage root + "/" + file name, matching the
                        // destination set in download_file_version. The MIME type marks the file
                        // as an APK for the package installer.
                        intent_install.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + file_name)), "application/vnd.android.package-archive");
                        // NEW_TASK lets the installer start even when the stored context is not an
                        // activity.
                        intent_install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        _context.startActivity(intent_install);
                    }
                })
                .setNegativeButton(_context.getResources().getString(R.string.dialog_cancel), null)
                .show();
    }
}
