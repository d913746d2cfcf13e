/*
 * Shows the episodes of one season. onCreate builds the season XML address from the series and
 * season ids in the intent, and the inner Parse task downloads and parses it with Jsoup off the
 * main thread. Parse fills lists shared with the activity: an eight-value record per episode, plus
 * paired title and download-address lists for each published release. When the task finishes,
 * create_contact_episodes turns each record into six display values for the list adapter, and
 * tapping a row opens that episode's XML address. The options menu offers to download every
 * published release, asking for storage permission first on Android 6.0 and later.
 */
package com.prirolor.xsubs.browse;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.adapters.AdapterAllEpisodes;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.DownloadFile;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class BrowserEpisodes extends NavigationDrawer implements AdapterView.OnItemClickListener {

    /**
     * Season XML address set in onCreate and read by Parse.doInBackground; Parse starts only after
     * it is set.
     */
    private String url;

    /**
     * Per-release scratch lists for the current subg element, cleared before each one; index i in
     * all four refers to the i-th sr element.
     */
    private final ArrayList<String> array_list_published_on = new ArrayList<>();
    private final ArrayList<String> array_list_rlsid = new ArrayList<>();
    private final ArrayList<String> array_list_syncs = new ArrayList<>();
    private final ArrayList<String> array_list_teams = new ArrayList<>();
    /**
     * Flat list holding eight strings per episode in this order: etitle, totalhits attribute,
     * ssnnum, srsid, epsid, ssnid, joined team/format text, airdate. It grows across all subg
     * elements.
     */
    private final ArrayList<String> array_list_contact_episodes = new ArrayList<>();
    /**
     * Flat list of six display strings per episode built by create_contact_episodes: title, cover
     * URL, episode XML URL, airdate, team/format text, totalhits value.
     */
    private final ArrayList<String> array_list_complete_contact_episodes = new ArrayList<>();
    /**
     * Paired with the URL list below: both get one entry for each published release, in the same
     * order, so index i of each describes the same file.
     */
    private final ArrayList<String> array_list_all_download_sub_title = new ArrayList<>();
    private final ArrayList<String> array_list_all_download_sub_url = new ArrayList<>();

    private ListView list_view;

    /**
     * Kept so the progress dialog's cancel button can reach the running task.
     */
    private Parse parse;

    /**
     * Request code sent with requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressWarnings("all") View contentView = inflater.inflate(R.layout.list_view_general, null, false);
        drawer_layout.addView(contentView, 0);

        // Without extras there are no ids to build an address from, so the activity closes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // Example: SRSID 12 and SSNID 34 give xsubs_url + "series/12/34.xml".
            url = xsubs_url + "series/" + bundle.getString("theSRSID") + "/" + bundle.getString("theSSNID") + ".xml";

            list_view = (ListView) findViewById(R.id.lv);
            list_view.setOnItemClickListener(this);

            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean is_internet_present = cd.is_connecting_to_internet();
            // Parsing starts only when a connection is reported; otherwise the user is told and
            // the screen closes.
            if (is_internet_present) {
                parse = null;
                parse = new Parse();
                parse.execute();
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(this, DetailActivityEpisodesDetails.class);
        // Each row takes six entries in the complete list and the episode XML URL is the third, so
        // row 3 reads index 3 * 6 + 2 = 20.
        intent.putExtra("EPISODE_URL", array_list_complete_contact_episodes.get(position * 6 +  2));
        startActivity(intent);
    }

    private void setAdapterToListview() {
        AdapterAllEpisodes adapter = new AdapterAllEpisodes(this, array_list_complete_contact_episodes);
        list_view.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser_seasons, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save_all_subs:
                // Both stored cookies default to an empty string; if either is empty the download
                // is refused with a warning.
                SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String cookie_sessionid = shared_preferences.getString("Cookie_sessionid", "");
                String cookie_csrftoken = shared_preferences.getString("Cookie_csrftoken", "");
                if (cookie_sessionid.equals("") || cookie_csrftoken.equals("")) {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.warning_not_connected), Toast.LENGTH_SHORT).show();
                } else if (array_list_all_download_sub_title.size() < 1) {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_available_downloads_details), Toast.LENGTH_LONG).show();
                } else {
                    // Folder shown in the confirmation dialog: the default under external storage,
                    // or the custom suffix when pref_change_path is on.
                    String path = Environment.getExternalStorageDirectory().getPath() + "/Downloads/Xsubs";
                    Boolean pref_change_path = shared_preferences.getBoolean("pref_change_path", false);
                    String pref_custom_path = shared_preferences.getString("pref_custom_path", "/Downloads/Xsubs");
                    if (pref_change_path) {
                        path = Environment.getExternalStorageDirectory().getPath() + pref_custom_path;
                    }
                    String message_text = "";
                    // Lists each download title with ".srt" appended, separated by blank lines.
                    for (int i = 0; i < array_list_all_download_sub_title.size(); i++) {
                        message_text = message_text + array_list_all_download_sub_title.get(i) + ".srt\n\n";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getBaseContext().getResources().getString(R.string.download_list_title_1) + " (" + array_list_all_download_sub_title.size() + ") " + getBaseContext().getResources().getString(R.string.download_list_title_2) + " " + path + "\n\n" + message_text)
                            .setPositiveButton(getBaseContext().getResources().getString(R.string.start_download), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Follow permission guidelines for Android 6.0 + devices
                                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                            } else {
                                                download_files();
                                            }
                                        } else {
                                            download_files();
                                        }
                                    } else {
                                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.requires_android_version_gingerbread), Toast.LENGTH_SHORT).show();
                                    }
                                    // The dialog closes whichever branch ran, including while the
                                    // permission request is still pending.
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // An empty result array means the request was interrupted, so it is treated like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download_files();
                } else {
                    alert_dialog(getResources().getString(R.string.permission_write_external_storage_needed));
                }
        }
    }

    //AsyncTask to parse the season page url
    class Parse extends AsyncTask<String, Void, ArrayList<String>> {

        /**
         * Blocking dialog shown while the page loads; it is not cancelable by back, only by its
         * own button.
         */
        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = new ProgressDialog(BrowserEpisodes.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            // Dismisses the dialog and cancels the task, which makes onCancelled run instead of
            // onPostExecute and close the activity.
            progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    if (parse != null) {
                        parse.cancel(true);
                    }
                }
            });
            progress_dialog.show();
        }

        @Override
        public ArrayList<String> doInBackground(String... params) {
            ArrayList<String> array_list_result = new ArrayList<>();
            // A task cancelled before it starts work returns null; AsyncTask then calls
            // onCancelled, not onPostExecute.
            if (!isCancelled()) {
                try {
                    // Fetches and parses the season page, giving up after 8000 ms; a timeout
                    // surfaces as an IOException.
                    Document doc = Jsoup.connect(url)
                            .timeout(8000)
                            .get();

                    int i = 0;

                    if (doc != null) {

                        String str_serie = "";
                        // With several pagetitle elements the last one wins.
                        for (Element serie_element : doc.select("pagetitle")) {
                            str_serie = serie_element.text();
                        }

                        String str_season = "";
                        int second_tag = 0;
                        // The second title element holds the season name; the first is skipped,
                        // and an empty string remains if fewer than two exist.
                        for (Element season_element : doc.select("title")) {
                            second_tag++;
                            if (second_tag == 2) {
                                str_season = season_element.text();
                            }
                        }

                        String str_title = str_serie + " " + str_season;

                        // Each subg element is one episode and produces one eight-value record
                        // plus its published downloads.
                        for (Element e_big : doc.select("subg")) {
                            array_list_published_on.clear();
                            array_list_rlsid.clear();
                            array_list_teams.clear();
                            array_list_syncs.clear();

                            String str_etitle = "";
                            String str_cover_image = "";

                            String str_season_number = "";
                            String str_srsid = "";
                            String str_epsid = "";
                            String str_ssnid = "";

                            String str_team_with_sync = "";
                            String str_airdate = "";

                            for (Element e_sub_element : e_big.select("etitle")) {
                                str_etitle = e_sub_element.text();
                            }
                            // Reads the episode attributes from sgt; with several sgt elements the
                            // last one's values are kept.
                            for (Element e_sub_element : e_big.select("sgt")) {
                                if (e_sub_element.attr("totalhits") != null) {
                                    str_cover_image = e_sub_element.attr("totalhits");
                                } else {
                                    str_cover_image = "";
                                }
                                if (e_sub_element.attr("airdate") != null) {
                                    str_airdate = e_sub_element.attr("airdate");
                                } else {
                                    str_airdate = "";
                                }
                                if (e_sub_element.attr("ssnnum") != null) {
                                    str_season_number = e_sub_element.attr("ssnnum");
                                } else {
                                    str_season_number = "";
                                }
                                if (e_sub_element.attr("srsid") != null) {
                                    str_srsid = e_sub_element.attr("srsid");
                                } else {
                                    str_srsid = "";
                                }
                                if (e_sub_element.attr("epsid") != null) {
                                    str_epsid = e_sub_element.attr("epsid");
                                } else {
                                    str_epsid = "";
                                }
                                if (e_sub_element.attr("ssnid") != null) {
                                    str_ssnid = e_sub_element.attr("ssnid");
                                } else {
                                    str_ssnid = "";
                                }
                            }
                            // Each sr element is one release; its team and fmt texts are appended
                            // in step, so the lists stay aligned only if every sr has exactly one
                            // of each.
                            for (Element e_sub_element : e_big.select("sr")) {
                                if (e_sub_element.attr("published_on") != null) {
                                    array_list_published_on.add(e_sub_element.attr("published_on"));
                                } else {
                                    array_list_published_on.add("");
                                }

                                if (e_sub_element.attr("rlsid") != null) {
                                    array_list_rlsid.add(e_sub_element.attr("rlsid"));
                                } else {
                                    array_list_rlsid.add("");
                                }

                                for (Element e_sub_sub_element : e_sub_element.select("team")) {
                                    array_list_teams.add(e_sub_sub_element.text());
                                }

                                for (Element e_sub_sub_element : e_sub_element.select("fmt")) {
                                    array_list_syncs.add(e_sub_sub_element.text());
                                }

                            }

                            int index;
                            // Joins published releases as team and format pairs. Example: releases
                            // (X, SRT) and (Y, ASS), both published, give "X SRT, Y ASS";
                            // unpublished ones are skipped.
                            for (index = 0; index < array_list_published_on.size(); index++) {
                                if (!array_list_published_on.get(index).equals("")) {
                                    if (index == array_list_published_on.size() - 1) {
                                        str_team_with_sync = str_team_with_sync + array_list_teams.get(index) + " " + array_list_syncs.get(index);
                                    } else {
                                        str_team_with_sync = str_team_with_sync + array_list_teams.get(index) + " " + array_list_syncs.get(index) + ", ";
                                    }
                                }
                            }
                            // an unpublished last release leaves the separator of the one before it
                            if (str_team_with_sync.endsWith(", ")) str_team_with_sync = str_team_with_sync.substring(0, str_team_with_sync.length() - 2);

                            // Download title is series, season, episode title, team and format;
                            // the URL is the getsub address for the release id.
                            for (index = 0; index < array_list_published_on.size(); index++) {
                                if (!array_list_published_on.get(index).equals("")) {
                                    array_list_all_download_sub_title.add(str_title + " " + str_etitle + " " + array_list_teams.get(index) + " " + array_list_syncs.get(index));
                                    array_list_all_download_sub_url.add(xsubs_url + "xthru/getsub/" + array_list_rlsid.get(index));
                                }
                            }

                            // Field order here must match the offsets read in
                            // create_contact_episodes.
                            array_list_contact_episodes.add(str_etitle);
                            array_list_contact_episodes.add(str_cover_image);
                            array_list_contact_episodes.add(str_season_number);
                            array_list_contact_episodes.add(str_srsid);
                            array_list_contact_episodes.add(str_epsid);
                            array_list_contact_episodes.add(str_ssnid);
                            array_list_contact_episodes.add(str_team_with_sync);
                            array_list_contact_episodes.add(str_airdate);

                            // One marker per episode, so a non-empty parse puts this string at
                            // index 0.
                            array_list_result.add("Success Result!");
                        }

                        // When the document had no subg elements the result holds only this empty
                        // string, which onPostExecute reads as no results.
                        if (i == 0) {
                            array_list_result.add("");
                        }
                    } else {
                        array_list_result.add("");
                    }
                } catch (IOException io) {
                    // Network or parse failure; onPostExecute checks for this marker first.
                    array_list_result.add("Exception Caught");
                }
            } else {
                array_list_result = null;
            }
            return array_list_result;
        }

        @Override
        protected void onCancelled() {
            // Runs after a cancel in place of onPostExecute and closes the screen.
            finish();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }
            // Only index 0 decides the outcome: error marker, a lone empty string meaning no
            // episodes, or success.
            if (result.get(0).equalsIgnoreCase("Exception Caught")) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
                finish();
            } else if (result.get(0).equals("") && result.size() == 1) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Runs on the main thread after doInBackground, so all lists are fully filled
                // before they are reshaped.
                create_contact_episodes();
            }
        }
    }

    private void create_contact_episodes() {
        // Integer division by the eight-value record size gives the episode count; for 24 entries
        // it is 3.
        Integer number_of_subs = array_list_contact_episodes.size() / 8;
        for (int i = 0; i < number_of_subs; i++) {
            array_list_complete_contact_episodes.add(array_list_contact_episodes.get(i * 8));
            // Cover URL from srsid and season number, e.g. srsid 12, season 2 gives
            // "pix/cvr/s12_2.jpg".
            array_list_complete_contact_episodes.add(xsubs_url + "pix/cvr/s" + array_list_contact_episodes.get(i * 8 + 3) + "_" + array_list_contact_episodes.get(i * 8 + 2) + ".jpg");

            // epsid must be a decimal integer string, otherwise Integer.valueOf throws
            // NumberFormatException.
            Integer epsid = Integer.valueOf(array_list_contact_episodes.get(i * 8 + 4));

            // Bits 5 to 12 of epsid split into two 4-bit indexes into the 16-letter string.
            // Example: epsid 1000 gives digit1 8, digit2 31, digit3 15, digit4 1, so the letters
            // are "w" and "v" and the URL is "episode/wv/1000.xml".
            Integer digit1 = epsid % 32;
            Integer digit2 = ((epsid - digit1) / 32) % 256;
            Integer digit3 = digit2 % 16;
            Integer digit4 = (digit2 - digit3) / 16;

            String ch_digits = "qwrtpsdfgjklzxcv";
            String first_letter = Character.toString(ch_digits.charAt(digit4));
            String second_letter = Character.toString(ch_digits.charAt(digit3));
            array_list_complete_contact_episodes.add(xsubs_url + "episode/" + first_letter + second_letter + "/" + array_list_contact_episodes.get(i * 8 + 4) + ".xml");
            // Airdate, team/format text and totalhits value complete the six display fields
            // expected by onItemClick and the adapter.
            array_list_complete_contact_episodes.add(array_list_contact_episodes.get(i * 8 + 7));
            array_list_complete_contact_episodes.add(array_list_contact_episodes.get(i * 8 + 6));
            array_list_complete_contact_episodes.add(array_list_contact_episodes.get(i * 8 + 1));
        }
        setAdapterToListview();
    }

    private void alert_dialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
    }

    /**
     * Starts one download per published release, pairing each URL with its title by index; with no
     * connection nothing starts.
     */
    private void download_files() {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.is_connecting_to_internet();
        if (isInternetPresent) {
            for (int i = 0; i < array_list_all_download_sub_title.size(); i++) {
                DownloadFile download_file = new DownloadFile(getApplicationContext());
                download_file.downloadfile(array_list_all_download_sub_url.get(i), array_list_all_download_sub_title.get(i));
            }
        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
