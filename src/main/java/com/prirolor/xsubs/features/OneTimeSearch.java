/*
 * Checks a subtitle site's XML index once for new subtitles of the series stored in the local
 * SQLite tables, shows them in a list and offers downloads. onCreate checks connectivity and picks
 * the lite index (index.xml, SearchOLD) or the grouped index (indexg.xml, SearchNEW) from the
 * inherited pref_lite_search flag. The background task records each new title in mynotifysubs, so
 * a later run skips it, and appends eight strings per new subtitle to array_list_contact_series.
 * onPostExecute saves run statistics in SharedPreferences, then create_contact_series turns each
 * eight-string entry into a four-string row. Click, context-menu and download handlers index rows
 * as position*4 in that list, or position*8 in the raw list.
 */
package com.prirolor.xsubs.features;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.adapters.AdapterNotification;
import com.prirolor.xsubs.browse.BrowserEpisodes;
import com.prirolor.xsubs.browse.BrowserSeasons;
import com.prirolor.xsubs.browse.DetailActivityEpisodesDetails;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.DownloadFile;
import com.prirolor.xsubs.general.SQLiteAdapter;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OneTimeSearch extends NavigationDrawer implements AdapterView.OnItemClickListener {

    /**
     * Index URL chosen in onCreate before the task starts; doInBackground reads it from the worker
     * thread.
     */
    private String url;
    /**
     * array_list_syncs, array_list_teams and array_list_rlsid are scratch lists rebuilt for each
     * subg element; they line up by index, so entry w of each belongs to the same release.
     * array_list_all_new_subs collects new titles for the history text. array_list_contact_series
     * holds eight strings per new subtitle: ssnnum, srsid, epsid, ssnid, rlsid, team, format,
     * title. The two download lists are parallel title/URL lists filled by the save-all menu
     * action.
     */
    private final ArrayList<String> array_list_syncs = new ArrayList<>(), array_list_all_new_subs = new ArrayList<>(),
            array_list_teams = new ArrayList<>(),
            array_list_rlsid = new ArrayList<>(), array_list_contact_series = new ArrayList<>(),
            array_list_download_list_title = new ArrayList<>(), array_list_download_list_url = new ArrayList<>();
    /**
     * List of result rows; its adapter is set only after a search with new subtitles.
     */
    private ListView list_view_result;
    /**
     * Database helper created inside doInBackground and closed in its finally block.
     */
    private SQLiteAdapter sq_lite_adapter;
    /**
     * Kept in a field so the progress dialog's cancel button can reach the running task.
     */
    private SearchOLD search_old;
    /**
     * Same role as search_old, for the grouped-index task.
     */
    private SearchNEW search_new;
    /**
     * query holds the SQL text last built by a search; for_recent_history is the list of new
     * titles joined with "<br><br>" and saved as LastSubsHistory.
     */
    private String query = "", for_recent_history = "";
    /**
     * Four strings per displayed row, built by create_contact_series: title, cover URL, episode
     * XML URL, download URL or "". Row n starts at index n*4.
     */
    private final ArrayList<String> array_list_complete_contact_series = new ArrayList<>();
    /**
     * Table and column names spliced into every SQL string built by the search tasks.
     */
    private static final String TABLE_MY_SERIES = "myseries", COLUMN_SERIE = "serie", COLUMN_INDEX = "sindex", TABLE_MY_SYNCS = "mysyncs",
            COLUMN_SYNCS = "syncs", TABLE_MY_NOTIFY_SUBS = "mynotifysubs", COLUMN_NOTIFY_SUBS = "notifysubs";
    /**
     * Context-menu ids double as the menu order. The two request codes go to requestPermissions
     * and are matched again in onRequestPermissionsResult; they share values with menu ids, but
     * the two kinds of id never meet.
     */
    private final int CONTEXT_MENU_DOWNLOAD_SUB = 1, CONTEXT_MENU_GO_TO_SEASONS = 2, CONTEXT_MENU_GO_TO_SEASON_EPISODES = 3,
            PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_SINGLE_FILE = 1, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_MULTIPLE_FILES = 2;
    /**
     * Start index (row*4) of the row picked for a single download, kept so the permission callback
     * can download the same row after the user answers.
     */
    private int permission_position;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The drawer layout must exist before this screen's content view is added into it.
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The screen's own layout is inflated without a parent and put into the drawer at index 0,
        // so it becomes the drawer's first child, the main content.
        final View view = inflater.inflate(R.layout.activity_one_time_search, null, false);
        drawer_layout.addView(view, 0);
        list_view_result = (ListView) findViewById(R.id.lv_result);
        list_view_result.setOnItemClickListener(this);
        // Long-press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list_view_result);
        final ConnectionDetector cd = new ConnectionDetector(this);
        final Boolean is_internet_present = cd.is_connecting_to_internet();
        // Without a connection no task runs; the toast is shown and the activity closes at once.
        if (is_internet_present) {
            // pref_lite_search false selects the grouped index handled by SearchNEW; true selects
            // the flat index handled by SearchOLD.
            if (!pref_lite_search) {
                url = xsubs_url + "indexg.xml";
                search_new = null;
                // The new task is stored before execute so the cancel button in its progress
                // dialog can find it.
                search_new = new SearchNEW();
                search_new.execute();
            } else {
                url = xsubs_url + "index.xml";
                search_old = null;
                search_old = new SearchOLD();
                search_old.execute();
            }
        } else {
            // Nothing can be shown offline, so the screen ends here instead of staying empty.
            Toast.makeText(this, getResources().getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();
            OneTimeSearch.this.finish();
        }
    }

    /**
     * Opens the detail screen for a tapped row, passing slot 2 of that row, the episode XML URL.
     * For row 3 the index is 3*4+2 = 14. Connectivity is checked again on each tap.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        final Boolean is_internet_present = cd.is_connecting_to_internet();
        if (is_internet_present) {
            final Intent intent = new Intent(OneTimeSearch.this, DetailActivityEpisodesDetails.class);
            intent.putExtra("EPISODE_URL", array_list_complete_contact_series.get((position * 4) + 2));
            startActivity(intent);
        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the flat four-per-row list to AdapterNotification. It is called only from
     * create_contact_series, after the list is complete.
     */
    private void setAdapterToListview() {
        final AdapterNotification adapter_notification = new AdapterNotification(this, array_list_complete_contact_series);
        list_view_result.setAdapter(adapter_notification);
    }

    /**
     * Reuses the seasons browser menu; this screen handles only action_save_all_subs and passes
     * every other item to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser_seasons, menu);
        return true;
    }

    /**
     * Save-all action: gathers every row that has a download URL and asks the user to confirm
     * before downloading them. Both stored cookies must be non-empty, otherwise only the
     * warning_not_connected toast appears.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save_all_subs:
                final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
                final String cookie_sessionid = shared_preferences.getString("Cookie_sessionid", ""),
                        cookie_csrftoken = shared_preferences.getString("Cookie_csrftoken", "");
                if (!cookie_sessionid.equals("") && !cookie_csrftoken.equals("")) {
                    // Cleared first so repeated taps do not queue the same files twice.
                    array_list_download_list_title.clear();
                    array_list_download_list_url.clear();
                    // Keeps rows whose slot 3 is not empty. With three rows where row 1 has "" as
                    // its URL, the lists receive rows 0 and 2 only.
                    for (int i = 0; i < array_list_complete_contact_series.size() / 4; i++) {
                        if (!array_list_complete_contact_series.get((i * 4) + 3).equals("")) {
                            array_list_download_list_title.add(array_list_complete_contact_series.get(i * 4));
                            array_list_download_list_url.add(array_list_complete_contact_series.get((i * 4) + 3));
                        }
                    }
                    // No row has a download URL, so no dialog is shown.
                    if (array_list_download_list_title.size() < 1) {
                        Toast.makeText(getBaseContext(),
                                getBaseContext().getResources().getString(R.string.no_available_downloads),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The folder is only shown in the dialog text; download_all_files does not
                        // pass it to DownloadFile.
                        String path = Environment.getExternalStorageDirectory().getPath() + "/Downloads/Xsubs";
                        final Boolean pref_change_path = shared_preferences.getBoolean("pref_change_path", false);
                        final String pref_custom_path = shared_preferences.getString("pref_custom_path", "/Downloads/Xsubs");
                        // With pref_change_path on, the custom path, "/Downloads/Xsubs" by
                        // default, is appended to the external storage directory.
                        if (pref_change_path) {
                            path = Environment.getExternalStorageDirectory().getPath() + pref_custom_path;
                        }
                        String message_text = "";
                        // Each title is listed with ".srt" and a blank line, e.g.
                        // "A.srt\n\nB.srt\n\n".
                        for (int w = 0; w < array_list_download_list_title.size(); w++) {
                            message_text += array_list_download_list_title.get(w) + ".srt\n\n";
                        }
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme);
                        // The message is the count in parentheses between two string resources,
                        // then the folder, then the file list.
                        builder.setMessage(getBaseContext().getResources().getString(R.string.download_list_title_1) + " (" +
                                array_list_download_list_title.size() + ") " + getBaseContext().getResources().getString(R.string.download_list_title_2)
                                + " " + path + "\n\n" + message_text).setPositiveButton(getBaseContext().getResources().
                                getString(R.string.start_download), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Downloads need API level GINGERBREAD or higher; older devices
                                // only get a toast.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                    // From API level M the write permission is granted at run
                                    // time. When it is missing the request goes out and the
                                    // download resumes in onRequestPermissionsResult under the
                                    // multiple-files code.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_MULTIPLE_FILES);
                                        } else {
                                            download_all_files();
                                        }
                                    } else {
                                        download_all_files();
                                    }
                                } else {
                                    Toast.makeText(getBaseContext(),
                                            getBaseContext().getResources().getString(R.string.requires_android_version_gingerbread),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // The dialog closes in every branch, also while the permission
                                // prompt is still open.
                                dialog.cancel();
                            }
                        }).setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    Toast.makeText(getBaseContext(),
                            getBaseContext().getResources().getString(R.string.warning_not_connected), Toast.LENGTH_SHORT).show();
                }
                // The action counts as handled whether or not a dialog was shown.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the same three-entry long-press menu for every row; each entry's order equals its id.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getBaseContext().getResources().getString(R.string.options));
        menu.add(Menu.NONE, CONTEXT_MENU_DOWNLOAD_SUB, CONTEXT_MENU_DOWNLOAD_SUB, getBaseContext().getResources().getString(R.string.download_sub));
        menu.add(Menu.NONE, CONTEXT_MENU_GO_TO_SEASONS, CONTEXT_MENU_GO_TO_SEASONS, getBaseContext().getResources().getString(R.string.goto_seasons));
        menu.add(Menu.NONE, CONTEXT_MENU_GO_TO_SEASON_EPISODES, CONTEXT_MENU_GO_TO_SEASON_EPISODES, getBaseContext().getResources().getString(R.string.goto_episodes));
    }

    /**
     * Acts on the long-pressed row, info.position. The same number indexes both lists because
     * create_contact_series makes row n from raw entry n, in order.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The list was registered with registerForContextMenu, so the menu info is an
        // AdapterContextMenuInfo carrying the row position.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case CONTEXT_MENU_DOWNLOAD_SUB:
                // Slot 3 of the row is "" when the release had no rlsid, so there is nothing to
                // fetch.
                if (array_list_complete_contact_series.get((info.position * 4) + 3).equals("")) {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_download_file),
                            Toast.LENGTH_LONG).show();
                } else {
                    final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    // This path is only shown in the dialog and, unlike in the save-all action,
                    // has no storage directory prefix.
                    String path = "/Downloads/Xsubs";
                    final Boolean pref_change_path = shared_preferences.getBoolean("pref_change_path", false);
                    final String pref_custom_path = shared_preferences.getString("pref_custom_path", "/Downloads/Xsubs");
                    if (pref_change_path) {
                        path = pref_custom_path;
                    }
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme);
                    // The dialog offers in-app download (positive button) or the browser (negative
                    // button), and shows the target folder and the file name, title plus ".srt".
                    builder.setMessage(getBaseContext().getResources().getString(R.string.choose_download_mode) + "\n\n"
                            + getBaseContext().getResources().getString(R.string.in_app) + "\n\n" +
                            getBaseContext().getResources().getString(R.string.save_as) + " " + path +
                            "\n\n" + getBaseContext().getResources().getString(R.string.save_as_2) + " " +
                            array_list_complete_contact_series.get(info.position * 4) + ".srt")
                            .setPositiveButton(getBaseContext().getResources().getString(R.string.in_app), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                        // Saved before any permission request, since the answer
                                        // arrives in a separate callback.
                                        permission_position = info.position * 4;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // Same permission gate as the save-all action, but
                                            // with the single-file request code.
                                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_SINGLE_FILE);
                                            } else {
                                                download_file(permission_position);
                                            }
                                        } else {
                                            download_file(permission_position);
                                        }
                                    } else {
                                        Toast.makeText(getBaseContext(),
                                                getBaseContext().getResources().getString(R.string.requires_android_version_gingerbread),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.cancel();
                                }
                            }).setNegativeButton(getBaseContext().getResources().getString(R.string.browser), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            final Uri uri = Uri.parse(array_list_complete_contact_series.get(info.position * 4 + 3));
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                return true;
            case CONTEXT_MENU_GO_TO_SEASONS:
                // Raw entry slot 1 is srsid. For row 2 the index is 2*8+1 = 17.
                final Intent intent = new Intent(this, BrowserSeasons.class);
                intent.putExtra("SRSID", array_list_contact_series.get(info.position * 8 + 1));
                startActivity(intent);
                return true;
            case CONTEXT_MENU_GO_TO_SEASON_EPISODES:
                // Passes srsid (slot 1) and ssnid (slot 3) of the raw entry, so the episodes
                // screen opens on that series' season.
                final Intent intent_season = new Intent(this, BrowserEpisodes.class);
                intent_season.putExtra("theSRSID", array_list_contact_series.get(info.position * 8 + 1));
                intent_season.putExtra("theSSNID", array_list_contact_series.get(info.position * 8 + 3));
                startActivity(intent_season);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Continues the download the permission prompt interrupted. An empty grantResults array counts
     * as a denial and only shows the explanation dialog.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_SINGLE_FILE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission_position still holds the row chosen before the prompt appeared.
                    download_file(permission_position);
                } else {
                    alert_dialog(getResources().getString(R.string.permission_write_external_storage_needed));
                }
                break;
            }
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_MULTIPLE_FILES: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the download lists built by the save-all action before the prompt.
                    download_all_files();
                } else {
                    alert_dialog(getResources().getString(R.string.permission_write_external_storage_needed));
                }
                break;
            }
        }
    }

    /**
     * Doubles every single quote so the text can sit inside a quoted SQL literal: "Grey's" becomes
     * "Grey''s".
     */
    private String quotes_check(final String text) {
        final String fixed_text = text.replace("'", "''");
        return fixed_text;
    }

    /**
     * Turns each eight-string raw entry into a four-string row, then shows the list. Integer
     * division sets the row count, so 16 raw strings give 2 rows.
     */
    private void create_contact_series() {
        final Integer number_of_subs = array_list_contact_series.size() / 8;
        for (int i = 0; i < number_of_subs; i++) {
            // Row slot 0 is the display title from raw slot 7.
            array_list_complete_contact_series.add(array_list_contact_series.get((i * 8) + 7));
            // Cover URL is "pix/cvr/s" + srsid + "_" + ssnnum + ".jpg"; srsid "12" with ssnnum "3"
            // gives pix/cvr/s12_3.jpg under xsubs_url.
            array_list_complete_contact_series.add(xsubs_url + "pix/cvr/s" + array_list_contact_series.get(i * 8 + 1) + "_"
                    + array_list_contact_series.get(i * 8) + ".jpg");
            // The episode folder name is two letters derived from the episode id
            final Integer epsid = Integer.parseInt(array_list_contact_series.get(i * 8 + 2));
            // mod2 is bits 5 to 12 of epsid, that is (epsid/32)%256; mod4 and mod3 are its high
            // and low four bits. For epsid 1000: mod1 = 8, mod2 = 992/32 = 31, mod3 = 15, mod4 =
            // 1. Ids that differ by a multiple of 8192 share a folder. Each epsid must be a
            // decimal integer, as parseInt throws otherwise.
            final Integer mod1 = epsid % 32, mod2 = ((epsid - mod1) / 32) % 256, mod3 = mod2 % 16, mod4 = (mod2 - mod3) / 16;
            final String mask = "qwrtpsdfgjklzxcv";
            // Each four-bit value picks one of the 16 mask characters; for 1000, index 1 and index
            // 15 give "wv".
            final String first_letter = Character.toString(mask.charAt(mod4)), second_letter = Character.toString(mask.charAt(mod3));
            array_list_complete_contact_series.add(xsubs_url + "episode/" + first_letter + second_letter + "/"
                    + array_list_contact_series.get(i * 8 + 2) + ".xml");
            // An empty rlsid in raw slot 4 gives an empty download slot; the click and menu
            // handlers test for that "".
            if (array_list_contact_series.get(i * 8 + 4).equals("")) {
                array_list_complete_contact_series.add("");
            } else {
                array_list_complete_contact_series.add(xsubs_url + "xthru/getsub/" + array_list_contact_series.get((i * 8) + 4));
            }
        }
        // The context menu is registered a second time here; registering again only repeats the
        // setup done in onCreate.
        setAdapterToListview();
        registerForContextMenu(list_view_result);
    }

    /**
     * Modal message with a single OK button; setCancelable(false) stops back-press or an outside
     * tap from closing it.
     */
    private void alert_dialog(final String message) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
    }

    /**
     * pos is the start index of a row, so pos+3 is its download URL and pos is its title, passed
     * to DownloadFile as URL then name.
     */
    private void download_file(final int pos) {
        final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        final Boolean is_internet_present = cd.is_connecting_to_internet();
        if (is_internet_present) {
            final DownloadFile download_file = new DownloadFile(getApplicationContext());
            download_file.downloadfile(array_list_complete_contact_series.get(pos + 3), array_list_complete_contact_series.get(pos));
        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts one DownloadFile per entry of the parallel lists filled by the save-all action; it
     * must run after those lists are built.
     */
    private void download_all_files() {
        final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        final Boolean is_internet_present = cd.is_connecting_to_internet();
        if (is_internet_present) {
            for (int e = 0; e < array_list_download_list_title.size(); e++) {
                final DownloadFile download_file = new DownloadFile(getApplicationContext());
                download_file.downloadfile(array_list_download_list_url.get(e), array_list_download_list_title.get(e));
            }
        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Search over the grouped index. It keeps only subtitles of series found in myseries that are
     * not yet in mynotifysubs, writing each one found there. The UI thread reads the shared lists
     * only in onPostExecute.
     */
    class SearchNEW extends AsyncTask<String, Void, ArrayList<String>> {
        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable by back-press or an outside tap, so the button added below is the
            // only way to stop the search.
            progress_dialog = new ProgressDialog(OneTimeSearch.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            progress_dialog.dismiss();
                            // cancel(true) may interrupt the worker thread; AsyncTask then calls
                            // onCancelled, which closes the activity, instead of onPostExecute.
                            if (search_new != null) {
                                search_new.cancel(true);
                            }
                        }
                    });
            progress_dialog.show();
        }

        /**
         * Returns a list of markers that onPostExecute reads: "Exception Caught" on a network
         * failure, a single "" when no subtitle group or entry was found, otherwise one or more
         * "Success Search!". Returns null when cancelled before it starts.
         */
        public ArrayList<String> doInBackground(final String... params) {
            ArrayList<String> array_list_result = new ArrayList<>();
            if (!isCancelled()) {
                try {
                    // Clears what a previous run may have left, since these lists are fields
                    // shared with the UI thread.
                    array_list_all_new_subs.clear();
                    array_list_teams.clear();
                    array_list_rlsid.clear();
                    array_list_contact_series.clear();
                    for_recent_history = "";
                    // Counts sname elements across every examined subg; zero means the index held
                    // no entries at all.
                    int i = 0;
                    // A failed or slow fetch, past the 8000 ms timeout, throws IOException and
                    // lands in the catch below.
                    final Document doc = Jsoup.connect(url).timeout(8000).get();
                    if (doc != null) {
                        // One database connection serves every lookup and insert of this run; the
                        // finally block closes it.
                        sq_lite_adapter = new SQLiteAdapter(OneTimeSearch.this);
                        sq_lite_adapter.openToRead();
                        // With pref_autosearch_only_new only the two "New" groups are read;
                        // otherwise the else branch adds the two "Sync" groups as well.
                        if (pref_autosearch_only_new) {
                            final Elements group_elements = doc.select("sublgroups[downame=48h New],sublgroups[downame=Week New]");
                            for (final Element group_element : group_elements) {
                                // Each subg element describes one episode with one or more
                                // releases.
                                final Elements big_elements = group_element.select("subg");
                                for (final Element big_element : big_elements) {
                                    // Reset for every subg, so values from the previous episode
                                    // never leak into this one.
                                    String str_sname = "", str_enumber = "", str_etitle = "", str_ssnnum = "", str_srsid = "", str_epsid = "", str_ssnid = "";
                                    array_list_syncs.clear();
                                    array_list_teams.clear();
                                    array_list_rlsid.clear();
                                    final Elements title_elements = big_element.select("sname");
                                    for (final Element title_element : title_elements) {
                                        // When a subg has several sname elements, the last one
                                        // wins and each one adds to i.
                                        str_sname = title_element.text();
                                        i++;
                                    }
                                    final Elements number_elements = big_element.select("enumber");
                                    for (final Element number_element : number_elements) {
                                        str_enumber = number_element.text();
                                    }
                                    final Elements etitle_elements = big_element.select("etitle");
                                    for (final Element etitle_element : etitle_elements) {
                                        str_etitle = etitle_element.text();
                                    }
                                    // The fmt, team and sr loops build lists in document order, so
                                    // index w of each describes the same release as long as every
                                    // release has all three.
                                    final Elements fmt_elements = big_element.select("fmt");
                                    for (final Element fmt_element : fmt_elements) {
                                        array_list_syncs.add(fmt_element.text());
                                    }
                                    final Elements team_elements = big_element.select("team");
                                    for (final Element team_element : team_elements) {
                                        array_list_teams.add(team_element.text());
                                    }
                                    final Elements sr_elements = big_element.select("sr");
                                    for (final Element sr_element : sr_elements) {
                                        if (sr_element.attr("rlsid") != null) {
                                            array_list_rlsid.add(sr_element.attr("rlsid"));
                                        } else {
                                            array_list_rlsid.add("");
                                        }
                                    }
                                    // Series and episode ids come from the sgt element; if there
                                    // are several, the last one's attributes are kept.
                                    final Elements sgt_elements = big_element.select("sgt");
                                    for (final Element sgt_element : sgt_elements) {
                                        if (sgt_element.attr("ssnnum") != null) {
                                            str_ssnnum = sgt_element.attr("ssnnum");
                                        } else {
                                            str_ssnnum = "";
                                        }
                                        if (sgt_element.attr("srsid") != null) {
                                            str_srsid = sgt_element.attr("srsid");
                                        } else {
                                            str_srsid = "";
                                        }
                                        if (sgt_element.attr("epsid") != null) {
                                            str_epsid = sgt_element.attr("epsid");
                                        } else {
                                            str_epsid = "";
                                        }
                                        if (sgt_element.attr("ssnid") != null) {
                                            str_ssnid = sgt_element.attr("ssnid");
                                        } else {
                                            str_ssnid = "";
                                        }
                                    }
                                    // Looks the series up by name in myseries; an empty result
                                    // means the user does not follow it and the episode is
                                    // skipped.
                                    final String quotes_sname = quotes_check(str_sname);
                                    query = "SELECT " + COLUMN_SERIE + " , id FROM " + TABLE_MY_SERIES + " WHERE " + COLUMN_SERIE +
                                            " like '" + quotes_sname + "'";
                                    final ArrayList<String> array_list_get_serie_id = sq_lite_adapter.search_one_row_return_results(query, "id", false);
                                    if (array_list_get_serie_id.size() > 0) {
                                        // Reads the sync formats stored for the series, matched on
                                        // sindex against the first id found.
                                        query = "SELECT " + COLUMN_SYNCS + " , " + COLUMN_INDEX + " FROM " + TABLE_MY_SYNCS + " WHERE " +
                                                COLUMN_INDEX + " like '" + array_list_get_serie_id.get(0) + "'";
                                        final ArrayList<String> array_list_get_serie_syncs =
                                                sq_lite_adapter.search_one_row_return_results(query, COLUMN_SYNCS, false);
                                        // No stored formats: the episode is reported once under
                                        // its plain title, e.g. "Show 1x02 Pilot" from sname,
                                        // enumber and etitle.
                                        if (array_list_get_serie_syncs.size() == 0) {
                                            final String full_sub = str_sname + " " + str_enumber + " " + str_etitle;
                                            final String quote_full_sub = quotes_check(full_sub);
                                            // The stored entry must be this whole title; one stored
                                            // with a " (sync)" suffix does not count. LIKE in SQLite
                                            // ignores ASCII case and treats % and _ in the title as
                                            // wildcards.
                                            query = "SELECT " + COLUMN_NOTIFY_SUBS + " FROM " + TABLE_MY_NOTIFY_SUBS + " WHERE " +
                                                    COLUMN_NOTIFY_SUBS + " like '" + quote_full_sub + "'";
                                            final ArrayList<String> array_list_notify_result =
                                                    sq_lite_adapter.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
                                            // Not yet recorded, so it is inserted now; this insert
                                            // is what keeps later runs from reporting the same
                                            // title again.
                                            if (array_list_notify_result.size() == 0) {
                                                query = "INSERT INTO " + TABLE_MY_NOTIFY_SUBS + "(" + COLUMN_NOTIFY_SUBS + ") VALUES ('"
                                                        + quote_full_sub + "')";
                                                sq_lite_adapter.execute_query(query);
                                                array_list_all_new_subs.add(full_sub);
                                                // The eight raw slots; rlsid, team and format stay
                                                // "" here, so the row gets no download URL.
                                                array_list_contact_series.add(str_ssnnum);
                                                array_list_contact_series.add(str_srsid);
                                                array_list_contact_series.add(str_epsid);
                                                array_list_contact_series.add(str_ssnid);
                                                array_list_contact_series.add("");
                                                array_list_contact_series.add("");
                                                array_list_contact_series.add("");
                                                array_list_contact_series.add(full_sub);
                                            }
                                        } else {
                                            // With stored formats, each release whose fmt equals a
                                            // stored format is reported as title + " (format)". A
                                            // format listed twice matches the row just inserted
                                            // and is skipped.
                                            for (int w = 0; w < array_list_syncs.size(); w++) {
                                                for (int e = 0; e < array_list_get_serie_syncs.size(); e++) {
                                                    if (array_list_syncs.get(w).equals(array_list_get_serie_syncs.get(e))) {
                                                        final String full_sub_with_sync = str_sname + " " + str_enumber + " " + str_etitle + " (" +
                                                                array_list_get_serie_syncs.get(e) + ")";
                                                        final String quote_full_sub = quotes_check(full_sub_with_sync);
                                                        query = "SELECT " + COLUMN_NOTIFY_SUBS + " FROM " + TABLE_MY_NOTIFY_SUBS + " WHERE " +
                                                                COLUMN_NOTIFY_SUBS + " like '" + quote_full_sub + "'";
                                                        final ArrayList<String> array_list_notify_result =
                                                                sq_lite_adapter.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
                                                        if (array_list_notify_result.size() == 0) {
                                                            query = "INSERT INTO " + TABLE_MY_NOTIFY_SUBS + "(" + COLUMN_NOTIFY_SUBS + ") VALUES ('" +
                                                                    quote_full_sub + "')";
                                                            sq_lite_adapter.execute_query(query);
                                                            array_list_all_new_subs.add(full_sub_with_sync);
                                                            array_list_contact_series.add(str_ssnnum);
                                                            array_list_contact_series.add(str_srsid);
                                                            array_list_contact_series.add(str_epsid);
                                                            array_list_contact_series.add(str_ssnid);
                                                            // Slots 4 to 6 come from the same index w as the
                                                            // matching format, tying the download to that
                                                            // release.
                                                            array_list_contact_series.add(array_list_rlsid.get(w));
                                                            array_list_contact_series.add(array_list_teams.get(w));
                                                            array_list_contact_series.add(array_list_syncs.get(w));
                                                            array_list_contact_series.add(full_sub_with_sync);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Added once per matched group element, not per entry, so any
                                // matched group makes the first marker "Success Search!".
                                array_list_result.add("Success Search!");
                            }
                        } else {
                            // Same loop as the branch above, over both the New and the Sync
                            // groups.
                            final Elements group_elements = doc.select("sublgroups[downame=48h New],sublgroups[downame=Week New]," +
                                    "sublgroups[downame=48h Sync],sublgroups[downame=Week Sync]");
                            for (final Element group_element : group_elements) {
                                final Elements big_elements = group_element.select("subg");
                                for (final Element big_element : big_elements) {
                                    String str_sname = "", str_enumber = "", str_etitle = "", str_ssnnum = "", str_srsid = "", str_epsid = "", str_ssnid = "";
                                    array_list_syncs.clear();
                                    array_list_teams.clear();
                                    array_list_rlsid.clear();
                                    final Elements title_elements = big_element.select("sname");
                                    for (final Element title_element : title_elements) {
                                        str_sname = title_element.text();
                                        i++;
                                    }
                                    final Elements number_elements = big_element.select("enumber");
                                    for (final Element number_element : number_elements) {
                                        str_enumber = number_element.text();
                                    }
                                    final Elements etitle_elements = big_element.select("etitle");
                                    for (final Element etitle_element : etitle_elements) {
                                        str_etitle = etitle_element.text();
                                    }
                                    final Elements fmt_elements = big_element.select("fmt");
                                    for (final Element fmt_element : fmt_elements) {
                                        array_list_syncs.add(fmt_element.text());
                                    }
                                    final Elements team_elements = big_element.select("team");
                                    for (final Element team_element : team_elements) {
                                        array_list_teams.add(team_element.text());
                                    }
                                    final Elements sr_elements = big_element.select("sr");
                                    for (final Element sr_element : sr_elements) {
                                        if (sr_element.attr("rlsid") != null) {
                                            array_list_rlsid.add(sr_element.attr("rlsid"));
                                        } else {
                                            array_list_rlsid.add("");
                                        }
                                    }
                                    final Elements sgt_elements = big_element.select("sgt");
                                    for (final Element sgt_element : sgt_elements) {
                                        if (sgt_element.attr("ssnnum") != null) {
                                            str_ssnnum = sgt_element.attr("ssnnum");
                                        } else {
                                            str_ssnnum = "";
                                        }
                                        if (sgt_element.attr("srsid") != null) {
                                            str_srsid = sgt_element.attr("srsid");
                                        } else {
                                            str_srsid = "";
                                        }
                                        if (sgt_element.attr("epsid") != null) {
                                            str_epsid = sgt_element.attr("epsid");
                                        } else {
                                            str_epsid = "";
                                        }
                                        if (sgt_element.attr("ssnid") != null) {
                                            str_ssnid = sgt_element.attr("ssnid");
                                        } else {
                                            str_ssnid = "";
                                        }
                                    }
                                    final String quotes_sname = quotes_check(str_sname);
                                    query = "SELECT " + COLUMN_SERIE + " , id FROM " + TABLE_MY_SERIES + " WHERE " + COLUMN_SERIE +
                                            " like '" + quotes_sname + "'";
                                    final ArrayList<String> array_list_get_serie_id = sq_lite_adapter.search_one_row_return_results(query, "id", false);
                                    if (array_list_get_serie_id.size() > 0) {
                                        query = "SELECT " + COLUMN_SYNCS + " , " + COLUMN_INDEX + " FROM " + TABLE_MY_SYNCS + " WHERE " +
                                                COLUMN_INDEX + " like '" + array_list_get_serie_id.get(0) + "'";
                                        final ArrayList<String> array_list_get_serie_syncs = sq_lite_adapter.search_one_row_return_results(query, COLUMN_SYNCS, false);
                                        if (array_list_get_serie_syncs.size() == 0) {
                                            final String full_sub = str_sname + " " + str_enumber + " " + str_etitle;
                                            final String quote_full_sub = quotes_check(full_sub);
                                            query = "SELECT " + COLUMN_NOTIFY_SUBS + " FROM " + TABLE_MY_NOTIFY_SUBS + " WHERE " +
                                                    COLUMN_NOTIFY_SUBS + " like '" + quote_full_sub + "'";
                                            final ArrayList<String> array_list_notify_result = sq_lite_adapter.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
                                            if (array_list_notify_result.size() == 0) {
                                                query = "INSERT INTO " + TABLE_MY_NOTIFY_SUBS + "(" + COLUMN_NOTIFY_SUBS + ") VALUES ('" + quote_full_sub + "')";
                                                sq_lite_adapter.execute_query(query);
                                                array_list_all_new_subs.add(full_sub);
                                                array_list_contact_series.add(str_ssnnum);
                                                array_list_contact_series.add(str_srsid);
                                                array_list_contact_series.add(str_epsid);
                                                array_list_contact_series.add(str_ssnid);
                                                array_list_contact_series.add("");
                                                array_list_contact_series.add("");
                                                array_list_contact_series.add("");
                                                array_list_contact_series.add(full_sub);
                                            }
                                        } else {
                                            for (int w = 0; w < array_list_syncs.size(); w++) {
                                                for (int e = 0; e < array_list_get_serie_syncs.size(); e++) {
                                                    if (array_list_syncs.get(w).equals(array_list_get_serie_syncs.get(e))) {
                                                        final String full_sub_with_sync = str_sname + " " + str_enumber + " " + str_etitle + " (" + array_list_get_serie_syncs.get(e) + ")";
                                                        final String quote_full_sub = quotes_check(full_sub_with_sync);
                                                        query = "SELECT " + COLUMN_NOTIFY_SUBS + " FROM " + TABLE_MY_NOTIFY_SUBS + " WHERE " + COLUMN_NOTIFY_SUBS + " like '" + quote_full_sub + "'";
                                                        final ArrayList<String> array_list_notify_result = sq_lite_adapter.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
                                                        if (array_list_notify_result.size() == 0) {
                                                            query = "INSERT INTO " + TABLE_MY_NOTIFY_SUBS + "(" + COLUMN_NOTIFY_SUBS + ") VALUES ('" + quote_full_sub + "')";
                                                            sq_lite_adapter.execute_query(query);
                                                            array_list_all_new_subs.add(full_sub_with_sync);
                                                            array_list_contact_series.add(str_ssnnum);
                                                            array_list_contact_series.add(str_srsid);
                                                            array_list_contact_series.add(str_epsid);
                                                            array_list_contact_series.add(str_ssnid);
                                                            array_list_contact_series.add(array_list_rlsid.get(w));
                                                            array_list_contact_series.add(array_list_teams.get(w));
                                                            array_list_contact_series.add(array_list_syncs.get(w));
                                                            array_list_contact_series.add(full_sub_with_sync);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Same per-group marker as in the New-only branch.
                                array_list_result.add("Success Search!");
                            }
                        }
                        // Two titles A and B give "A<br><br>B<br><br>".
                        if (array_list_all_new_subs.size() > 0) {
                            for (int r = 0; r < array_list_all_new_subs.size(); r++) {
                                for_recent_history += array_list_all_new_subs.get(r) + "<br><br>";
                            }
                        }
                        // No sname anywhere: if no group matched, the result is just [""], which
                        // onPostExecute reports as no results.
                        if (i == 0) {
                            array_list_result.add("");
                        }
                    } else {
                        array_list_result.add("");
                    }
                } catch (IOException e) {
                    array_list_result.add("Exception Caught");
                } finally {
                    // Runs on success, failure and cancellation; the null check covers a fetch
                    // that failed before the adapter was created.
                    if (sq_lite_adapter != null) sq_lite_adapter.close();
                }
                return array_list_result;
            }
            // Cancelled before starting; onCancelled runs instead of onPostExecute, so this null
            // is never read.
            array_list_result = null;
            return array_list_result;
        }

        /**
         * A cancelled search leaves nothing to show, so the screen closes.
         */
        @Override
        protected void onCancelled() {
            OneTimeSearch.this.finish();
        }

        /**
         * Dismisses the progress dialog, then takes one of three paths from the markers: page
         * error, no results, or success. Each path writes DoAsSoonAs "0" and commits before any
         * finish. Failures add one to TimesSkipped and store LastFailedAutoSearch.
         */
        @Override
        protected void onPostExecute(final ArrayList<String> result) {
            if (progress_dialog != null) {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }
            final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(OneTimeSearch.this);
            final SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();
            // Only the first marker is checked; the catch is the only place that adds "Exception
            // Caught".
            if (result.get(0).equalsIgnoreCase("Exception Caught")) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
                final Integer times_skipped = shared_preferences.getInt("TimesSkipped", 0);
                final String last_failed_update = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " " +
                        getBaseContext().getResources().getString(R.string.last_time_manual_update);
                shared_preferences_editor.putInt("TimesSkipped", times_skipped + 1);
                shared_preferences_editor.putString("LastFailedAutoSearch", last_failed_update);
                shared_preferences_editor.putString("DoAsSoonAs", "0");
                shared_preferences_editor.commit();
                OneTimeSearch.this.finish();
            } else if (result.get(0).equals("") && result.size() == 1) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
                final Integer times_skipped = shared_preferences.getInt("TimesSkipped", 0);
                final String last_failed_update = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " " +
                        getBaseContext().getResources().getString(R.string.last_time_manual_update);
                shared_preferences_editor.putInt("TimesSkipped", times_skipped + 1);
                shared_preferences_editor.putString("LastFailedAutoSearch", last_failed_update);
                shared_preferences_editor.putString("DoAsSoonAs", "0");
                shared_preferences_editor.commit();
                OneTimeSearch.this.finish();
            } else {
                final String last_time_update = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " " +
                        getBaseContext().getResources().getString(R.string.last_time_manual_update);
                Integer times_run = shared_preferences.getInt("TimesRun", 0);
                times_run++;
                shared_preferences_editor.putString("LastAutoSearch", last_time_update);
                shared_preferences_editor.putInt("TimesRun", times_run);
                shared_preferences_editor.putString("DoAsSoonAs", "0");
                // LastSubsHistory is overwritten only when this run found new titles, so an empty
                // run keeps the previous history.
                if (!for_recent_history.equals("")) {
                    shared_preferences_editor.putString("LastSubsHistory", for_recent_history);
                }
                shared_preferences_editor.commit();
                // Each new subtitle has eight raw strings: 24 strings give 3 and the plural text,
                // 8 give 1 and the singular text.
                if (array_list_contact_series.size() > 0) {
                    if ((array_list_contact_series.size() / 8) > 1) {
                        Toast.makeText(getBaseContext(), (array_list_contact_series.size() / 8) + " " + getBaseContext().getResources().getString(R.string.new_subs_sql2), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), (array_list_contact_series.size() / 8) + " " + getBaseContext().getResources().getString(R.string.new_sub_sql2), Toast.LENGTH_SHORT).show();
                    }
                    // The activity stays open to show the list only on this path; every other path
                    // finishes it.
                    create_contact_series();
                } else {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_new_subs_found), Toast.LENGTH_LONG).show();
                    OneTimeSearch.this.finish();
                }
            }
        }
    }

    /**
     * Same search over the flat index: it reads every subg with no group filter and uses stitle
     * where SearchNEW uses enumber. Titles are built as sname + " " + stitle + etitle, with no
     * separator before etitle.
     */
    class SearchOLD extends AsyncTask<String, Void, ArrayList<String>> {
        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the fetch; only its cancel button, wired to search_old, can stop the
            // task.
            progress_dialog = new ProgressDialog(OneTimeSearch.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            progress_dialog.dismiss();
                            if (search_old != null) {
                                search_old.cancel(true);
                            }
                        }
                    });
            progress_dialog.show();
        }

        /**
         * Returns the same markers as SearchNEW, but "Success Search!" is added once per subg, so
         * any entry in the index makes the first marker a success.
         */
        public ArrayList<String> doInBackground(final String... params) {
            ArrayList<String> array_list_result = new ArrayList<>();
            if (!isCancelled()) {
                try {
                    array_list_all_new_subs.clear();
                    array_list_teams.clear();
                    array_list_rlsid.clear();
                    array_list_contact_series.clear();
                    for_recent_history = "";
                    // In this task the fetch comes before the counter is set; a fetch failure
                    // jumps to the catch and skips both.
                    final Document doc = Jsoup.connect(url).timeout(8000).get();
                    int i = 0;
                    if (doc != null) {
                        sq_lite_adapter = new SQLiteAdapter(OneTimeSearch.this);
                        sq_lite_adapter.openToRead();
                        // Every subg in the document, whatever group contains it.
                        final Elements big_elements = doc.select("subg");
                        for (final Element big_element : big_elements) {
                            String str_sname = "", str_stitle = "", str_etitle = "", str_ssnnum = "", str_srsid = "", str_epsid = "", str_ssnid = "";
                            array_list_syncs.clear();
                            array_list_teams.clear();
                            array_list_rlsid.clear();
                            final Elements title_elements = big_element.select("sname");
                            for (final Element title_element : title_elements) {
                                str_sname = title_element.text();
                                i++;
                            }
                            // stitle is read here, where the grouped index supplies enumber.
                            final Elements number_elements = big_element.select("stitle");
                            for (final Element number_element : number_elements) {
                                str_stitle = number_element.text();
                            }
                            final Elements etitle_elements = big_element.select("etitle");
                            for (final Element etitle_element : etitle_elements) {
                                str_etitle = etitle_element.text();
                            }
                            final Elements fmt_elements = big_element.select("fmt");
                            for (final Element fmt_element : fmt_elements) {
                                array_list_syncs.add(fmt_element.text());
                            }
                            final Elements team_elements = big_element.select("team");
                            for (final Element team_element : team_elements) {
                                array_list_teams.add(team_element.text());
                            }
                            final Elements sr_elements = big_element.select("sr");
                            for (final Element sr_element : sr_elements) {
                                if (sr_element.attr("rlsid") != null) {
                                    array_list_rlsid.add(sr_element.attr("rlsid"));
                                } else {
                                    array_list_rlsid.add("");
                                }
                            }
                            final Elements sgt_elements = big_element.select("sgt");
                            for (final Element sgt_element : sgt_elements) {
                                if (sgt_element.attr("ssnnum") != null) {
                                    str_ssnnum = sgt_element.attr("ssnnum");
                                } else {
                                    str_ssnnum = "";
                                }
                                if (sgt_element.attr("srsid") != null) {
                                    str_srsid = sgt_element.attr("srsid");
                                } else {
                                    str_srsid = "";
                                }
                                if (sgt_element.attr("epsid") != null) {
                                    str_epsid = sgt_element.attr("epsid");
                                } else {
                                    str_epsid = "";
                                }
                                if (sgt_element.attr("ssnid") != null) {
                                    str_ssnid = sgt_element.attr("ssnid");
                                } else {
                                    str_ssnid = "";
                                }
                            }
                            // Same follow check as SearchNEW: the episode counts only if its
                            // series name matches a row in myseries.
                            final String quotes_sname = quotes_check(str_sname);
                            query = "SELECT " + COLUMN_SERIE + " , id FROM " + TABLE_MY_SERIES + " WHERE " + COLUMN_SERIE + " like '" + quotes_sname + "'";
                            final ArrayList<String> array_list_get_serie_id = sq_lite_adapter.search_one_row_return_results(query, "id", false);
                            if (array_list_get_serie_id.size() > 0) {
                                query = "SELECT " + COLUMN_SYNCS + " , " + COLUMN_INDEX + " FROM " + TABLE_MY_SYNCS + " WHERE " + COLUMN_INDEX + " like '" + array_list_get_serie_id.get(0) + "'";
                                final ArrayList<String> array_list_get_serie_syncs = sq_lite_adapter.search_one_row_return_results(query, COLUMN_SYNCS, false);
                                if (array_list_get_serie_syncs.size() == 0) {
                                    // "A", "B" and "C" as sname, stitle and etitle give "A BC";
                                    // this exact text is what mynotifysubs must already hold for
                                    // the entry to be skipped.
                                    final String full_sub = str_sname + " " + str_stitle + str_etitle;
                                    final String quote_full_sub = quotes_check(full_sub);
                                    query = "SELECT " + COLUMN_NOTIFY_SUBS + " FROM " + TABLE_MY_NOTIFY_SUBS + " WHERE " + COLUMN_NOTIFY_SUBS + " like '" + quote_full_sub + "'";
                                    final ArrayList<String> array_list_notify_result = sq_lite_adapter.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
                                    // First sighting: record it and add eight raw slots with empty
                                    // release fields.
                                    if (array_list_notify_result.size() == 0) {
                                        query = "INSERT INTO " + TABLE_MY_NOTIFY_SUBS + "(" + COLUMN_NOTIFY_SUBS + ") VALUES ('" + quote_full_sub + "')";
                                        sq_lite_adapter.execute_query(query);
                                        array_list_all_new_subs.add(full_sub);
                                        array_list_contact_series.add(str_ssnnum);
                                        array_list_contact_series.add(str_srsid);
                                        array_list_contact_series.add(str_epsid);
                                        array_list_contact_series.add(str_ssnid);
                                        array_list_contact_series.add("");
                                        array_list_contact_series.add("");
                                        array_list_contact_series.add("");
                                        array_list_contact_series.add(full_sub);
                                    }
                                } else {
                                    // Each release whose format equals a stored format is reported
                                    // once under title + " (format)".
                                    for (int w = 0; w < array_list_syncs.size(); w++) {
                                        for (int e = 0; e < array_list_get_serie_syncs.size(); e++) {
                                            if (array_list_syncs.get(w).equals(array_list_get_serie_syncs.get(e))) {
                                                final String full_sub_with_sync = str_sname + " " + str_stitle + str_etitle + " (" + array_list_get_serie_syncs.get(e) + ")";
                                                final String quote_full_sub = quotes_check(full_sub_with_sync);
                                                query = "SELECT " + COLUMN_NOTIFY_SUBS + " FROM " + TABLE_MY_NOTIFY_SUBS + " WHERE " + COLUMN_NOTIFY_SUBS + " like '" + quote_full_sub + "'";
                                                final ArrayList<String> array_list_notify_result = sq_lite_adapter.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
                                                if (array_list_notify_result.size() == 0) {
                                                    query = "INSERT INTO " + TABLE_MY_NOTIFY_SUBS + "(" + COLUMN_NOTIFY_SUBS + ") VALUES ('" + quote_full_sub + "')";
                                                    sq_lite_adapter.execute_query(query);
                                                    array_list_all_new_subs.add(full_sub_with_sync);
                                                    array_list_contact_series.add(str_ssnnum);
                                                    array_list_contact_series.add(str_srsid);
                                                    array_list_contact_series.add(str_epsid);
                                                    array_list_contact_series.add(str_ssnid);
                                                    // Release fields taken from index w, matching the
                                                    // format that matched.
                                                    array_list_contact_series.add(array_list_rlsid.get(w));
                                                    array_list_contact_series.add(array_list_teams.get(w));
                                                    array_list_contact_series.add(array_list_syncs.get(w));
                                                    array_list_contact_series.add(full_sub_with_sync);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // One marker per subg, added whether or not the episode was new.
                            array_list_result.add("Success Search!");
                        }
                        if (array_list_all_new_subs.size() > 0) {
                            for (int r = 0; r < array_list_all_new_subs.size(); r++) {
                                for_recent_history += array_list_all_new_subs.get(r) + "<br><br>";
                            }
                        }
                        // No sname found means no subg existed either, so the result is [""] and
                        // is reported as no results.
                        if (i == 0) {
                            array_list_result.add("");
                        }
                    } else {
                        array_list_result.add("");
                    }
                } catch (IOException e) {
                    // Network failure or timeout marker, read by onPostExecute.
                    array_list_result.add("Exception Caught");
                } finally {
                    // The connection opened after the fetch is closed in every outcome.
                    if (sq_lite_adapter != null) sq_lite_adapter.close();
                }
                return array_list_result;
            }
            // Only reached when cancelled before work began; onCancelled handles that case.
            array_list_result = null;
            return array_list_result;
        }

        @Override
        protected void onCancelled() {
            // Closes the screen once the search is cancelled.
            OneTimeSearch.this.finish();
        }

        /**
         * Same three outcomes and stored keys as SearchNEW.onPostExecute.
         */
        @Override
        protected void onPostExecute(final ArrayList<String> result) {
            if (progress_dialog != null) {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }
            final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(OneTimeSearch.this);
            final SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();
            // Page error: counts a skipped run, stamps the failure time and closes.
            if (result.get(0).equalsIgnoreCase("Exception Caught")) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
                final Integer times_skipped = shared_preferences.getInt("TimesSkipped", 0);
                final String last_updated_failed = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " " +
                        getBaseContext().getResources().getString(R.string.last_time_manual_update);
                shared_preferences_editor.putInt("TimesSkipped", times_skipped + 1);
                shared_preferences_editor.putString("LastFailedAutoSearch", last_updated_failed);
                shared_preferences_editor.putString("DoAsSoonAs", "0");
                shared_preferences_editor.commit();
                OneTimeSearch.this.finish();
            } else if (result.get(0).equals("") && result.size() == 1) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
                final Integer times_skipped = shared_preferences.getInt("TimesSkipped", 0);
                final String last_failed_update = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " " +
                        getBaseContext().getResources().getString(R.string.last_time_manual_update);
                shared_preferences_editor.putInt("TimesSkipped", times_skipped + 1);
                shared_preferences_editor.putString("LastFailedAutoSearch", last_failed_update);
                shared_preferences_editor.putString("DoAsSoonAs", "0");
                shared_preferences_editor.commit();
                OneTimeSearch.this.finish();
            } else {
                final String last_time_update = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " " +
                        getBaseContext().getResources().getString(R.string.last_time_manual_update);
                Integer times_run = shared_preferences.getInt("TimesRun", 0);
                times_run++;
                shared_preferences_editor.putString("LastAutoSearch", last_time_update);
                shared_preferences_editor.putInt("TimesRun", times_run);
                shared_preferences_editor.putString("DoAsSoonAs", "0");
                // Previous history is kept when nothing new was found.
                if (!for_recent_history.equals("")) {
                    shared_preferences_editor.putString("LastSubsHistory", for_recent_history);
                }
                shared_preferences_editor.commit();
                // Count is raw strings divided by eight; a single subtitle gets the singular
                // message.
                if (array_list_contact_series.size() > 0) {
                    if ((array_list_contact_series.size() / 8) > 1) {
                        Toast.makeText(getBaseContext(), (array_list_contact_series.size() / 8) + " " + getBaseContext().getResources().getString(R.string.new_subs_sql2), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), (array_list_contact_series.size() / 8) + " " + getBaseContext().getResources().getString(R.string.new_sub_sql2), Toast.LENGTH_SHORT).show();
                    }
                    // Fills the list and keeps the activity open for the user.
                    create_contact_series();
                } else {
                    // Successful run with nothing new to show: a toast, then the screen closes.
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_new_subs_found), Toast.LENGTH_LONG).show();
                    OneTimeSearch.this.finish();
                }
            }
        }
    }

}
