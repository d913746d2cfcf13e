/*
 * Queues a subtitle download through the system DownloadManager and sends the stored session and
 * CSRF cookies as a Cookie header, so the request carries the logged-in session. The file name is
 * the title with forbidden characters stripped plus ".srt". The folder is either the custom path
 * preference or the default folder under external storage. Missing cookies, unwritable storage or
 * any exception produce a toast instead of a download.
 */
package com.prirolor.xsubs.general;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.prirolor.xsubs.R;

import java.io.File;

public class DownloadFile {
    private final Context _context;

    public DownloadFile(Context context){
        this._context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void downloadfile(String url,String title) {
        SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        // Both cookies default to empty, and an empty value for either one sends control to the
        // not-connected warning at the end.
        String cookie_sessionid = shared_preferences.getString("Cookie_sessionid", "");
        String cookie_csrftoken = shared_preferences.getString("Cookie_csrftoken", "");

        Boolean pref_change_path = shared_preferences.getBoolean("pref_change_path", false);
        // The custom path is appended directly to the storage root's path string, so it needs a
        // leading slash to become a separate folder.
        String pref_custom_path = shared_preferences.getString("pref_custom_path", "/Downloads/Xsubs");

        Boolean pref_hide_notification = shared_preferences.getBoolean("pref_hide_notification", false);

        if (!cookie_sessionid.equals("") && !cookie_csrftoken.equals("")) {
            try {
                File sd =  Environment.getExternalStorageDirectory();
                if (sd.canWrite()) {

                    // Fix to avoid writing files with forbidden chars
                    title = title.replace("\\","")
                            .replace("/","")
                            .replace(":","")
                            .replace("*","")
                            .replace("?","")
                            .replace("\"","")
                            .replace("<","")
                            .replace(">","")
                            .replace("|","")
                            .replace("%","")
                            .trim();

                    // By this point the title has lost \ / : * ? " < > | and %. For example,
                    // "Show: Pilot?" becomes "Show Pilot", then "Show Pilot.srt" below.
                    File direct_check_only;

                    if (pref_change_path) {
                        direct_check_only = new File(Environment.getExternalStorageDirectory().getPath() + pref_custom_path);
                    } else {
                        direct_check_only = new File(Environment.getExternalStorageDirectory().getPath() + "/Downloads/Xsubs");
                    }

                    if (!direct_check_only.exists()) {
                        // mkdirs also creates any missing parent folders, so a nested custom path
                        // works on first use.
                        direct_check_only.mkdirs();
                    }

                    DownloadManager download_manager = (DownloadManager) _context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri download_Uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(download_Uri);

                    // The destination is the chosen folder plus the cleaned title and ".srt". The
                    // CSRF token and session id are joined into a single Cookie header value.
                    request.setDescription("Xsubs Downloader")
                            .setTitle(title)
                            .setDestinationUri(Uri.fromFile(new File(direct_check_only, title + ".srt"))).addRequestHeader("Cookie", "csrftoken=" + cookie_csrftoken + "; sessionid=" + cookie_sessionid);

                    if (!pref_hide_notification){
                        // Below Honeycomb the older running-notification call is used. From
                        // Honeycomb on, the notification stays visible after completion. When the
                        // hide preference is on, this block is skipped and DownloadManager's
                        // default applies.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            request.setShowRunningNotification(true);
                        } else {
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        }
                    }

                    download_manager.enqueue(request);
                } else {
                    Toast.makeText(_context, _context.getString(R.string.sd_state_failed), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // Any exception is reported with the same storage-failure message as an unwritable
                // card. That includes a malformed URL or a null download service, which fails on
                // enqueue.
                Toast.makeText(_context, _context.getString(R.string.sd_state_failed), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(_context, _context.getResources().getString(R.string.warning_not_connected), Toast.LENGTH_SHORT).show();
        }
    }
}
