/*
 * Shows recently posted subtitles in two swipeable tabs, one fed by the New groups and one by the
 * Sync groups of a single downloaded XML index, and offers a dialog listing the latest comments
 * from the same index. onCreate links the ViewPager to action-bar tabs and, if a connection is
 * present, starts Parse against xsubs_url plus indexg.xml; otherwise it shows a toast and
 * finishes. Parse downloads and walks the index on a background thread and fills the activity's
 * flat string lists, calling create_contact_series and create_comment_url to build episode URLs
 * along the way. When it finishes, onPostExecute hands each tab's lists to the fragment at that
 * pager position, and the options menu opens the comments dialog from the list Parse left behind.
 */
package com.prirolor.xsubs.recentsubs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.adapters.AdapterLastComments;
import com.prirolor.xsubs.adapters.AdapterTabsPagerRecentSubs;
import com.prirolor.xsubs.browse.DetailActivityEpisodesDetails;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The list fields are filled by the one Parse run that onCreate starts. The raw lists are only
 * ever appended to. The complete lists are replaced as a whole after each record. The fragments
 * and the comments dialog read these lists only after that run.
 */
public class FragmentsActivityRecentSubs extends NavigationDrawer implements ActionBar.TabListener {

    private ViewPager view_pager;
    private ActionBar action_bar;
    private Parse parse;
    /**
     * Flat list with 10 strings per record from the New groups, in this order: name, total hits,
     * ssnnum, srsid, epsid, ssnid, team and sync, episode title, airdate, max_version. Record n
     * starts at index 10n.
     */
    private final ArrayList<String> array_list_contact_series_subs = new ArrayList<>();
    /**
     * Same 10-string record layout as the subs list, but filled from the Sync groups.
     */
    private final ArrayList<String> array_list_contact_series_syncs = new ArrayList<>();
    /**
     * Built from array_list_contact_series_subs by create_contact_series. It holds 8 strings per
     * kept record and is reassigned rather than appended to.
     */
    private ArrayList<String> array_list_complete_contact_series_subs = new ArrayList<>();
    /**
     * The 8-string form of the sync records, reassigned in the same way as the subs version.
     */
    private ArrayList<String> array_list_complete_contact_series_syncs = new ArrayList<>();
    /**
     * Holds 4 strings per comment: username, title, text and episode URL. Comment n starts at
     * index 4n, and its URL sits at 4n + 3.
     */
    private final ArrayList<String> array_list_complete_comments = new ArrayList<>();
    /**
     * Set in onCreate before Parse starts. doInBackground reads this field rather than its own
     * arguments.
     */
    private String url;
    /**
     * Scratch values for turning an episode id into a folder name. Both create methods write them
     * on the background thread, and they carry no meaning between calls.
     */
    private Integer mod1, mod2, mod3, mod4, epsid;
    /**
     * Sixteen letters, indexed by two values from 0 to 15, so every index the derivation produces
     * falls inside the string.
     */
    private final String mask = "qwrtpsdfgjklzxcv";
    /**
     * The two letters picked from mask, joined into the episode folder name.
     */
    private String first_letter, second_letter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_recent_subs);
        view_pager = (ViewPager) findViewById(R.id.pager);
        action_bar = getSupportActionBar();

        AdapterTabsPagerRecentSubs adapter_tabs_pager_recent_subs = new AdapterTabsPagerRecentSubs(getSupportFragmentManager());
        view_pager.setAdapter(adapter_tabs_pager_recent_subs);
        action_bar.setHomeButtonEnabled(false);
        // Tabs added to the action bar only show while it is in this navigation mode.
        action_bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // ADDING TABS ---------------------------------------------------------------------------------------------------------------------------------------------------------

        action_bar.addTab(action_bar.newTab().setText(getBaseContext().getResources().getString(R.string.tab_recent_subs)).setTabListener(this));
        // The tabs are added in pager order, so tab 0 is all recent subs and tab 1 is the
        // sync-only list. This matches the positions 0 and 1 that onPostExecute uses in its
        // fragment tags.
        action_bar.addTab(action_bar.newTab().setText(getBaseContext().getResources().getString(R.string.tab_recent_subs_only_syncs)).setTabListener(this));

        // ---------------------------------------------------------------------------------------------------------------------------------------------------------

        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping selects the matching tab, which calls onTabSelected and sets the pager
                // to the page it already shows. ViewPager does not fire onPageSelected again for
                // its current page, so the two listeners do not loop.
                action_bar.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ConnectionDetector cd = new ConnectionDetector(this);
        Boolean is_internet_present = cd.is_connecting_to_internet();
        // The screen cannot show anything without the download, so with no connection it finishes
        // right away.
        if (is_internet_present) {
            // indexg.xml holds both the subtitle groups and the comments, so one request feeds
            // both tabs and the dialog.
            url = xsubs_url + "indexg.xml";

            parse = null;
            parse = new Parse();
            // Runs with no arguments, because doInBackground takes its address from the url field.
            parse.execute();
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            // Parse is never started on this path, so all lists stay empty.
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recent_subs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            // Opens the comments dialog. If Parse gathered no comments, the dialog method shows
            // nothing.
            case R.id.action_show_last_comments:
                dialog_show_last_comments();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    // TABS ---------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
        // Tab positions equal pager positions, so the tab index is passed straight to the pager.
        view_pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
    }

    /**
     * Turns the 10-string raw records into the 8-string records the lists display: name, episode
     * title, cover image URL, episode URL, total hits, airdate, team and sync, and version.
     * Records whose epsid is not all digits are skipped. Returns a new list each call and leaves
     * source_list untouched.
     */
    private ArrayList<String> create_contact_series(ArrayList<String> source_list) {
        ArrayList<String> complete_contact_series = new ArrayList<>();
        // Integer division drops an unfinished tail. A source of 25 strings gives 2 records, and
        // the last 5 strings are ignored.
        Integer number_of_subs = source_list.size() / 10;

        for (int i = 0; i < number_of_subs; i++) {
            // an entry with no sgt element has no episode id, and so no episode to open
            if (!source_list.get((i * 10) + 4).matches("[0-9]+")) continue;
            complete_contact_series.add(source_list.get(i * 10));                         // name
            complete_contact_series.add(source_list.get((i * 10) + 7));                   // episode title
            // Builds the cover URL from srsid (offset 3) and ssnnum (offset 2). With srsid 12 and
            // ssnnum 3 it gives xsubs_url + "pix/cvr/s12_3.jpg".
            complete_contact_series.add(xsubs_url + "pix/cvr/s"+ source_list.get((i * 10) + 3) + "_" + source_list.get((i * 10) + 2) + ".jpg");    // cover image
            epsid = Integer.parseInt(source_list.get((i * 10) + 4));    //epsid
            // two-letter folder name derived from the epsid
            mod1 = epsid % 32;
            mod2 = (epsid - mod1) / 32;
            mod2 %= 256;
            mod3 = mod2 % 16;
            mod4 = (mod2 - mod3) / 16;
            // mod2 is below 256, so mod4 and mod3 are each in 0..15, the length of mask. The
            // digit-only check above keeps epsid from being negative.
            first_letter = Character.toString(mask.charAt(mod4));
            second_letter = Character.toString(mask.charAt(mod3));
            // For epsid 1000 this gives xsubs_url + "episode/wv/1000.xml". create_comment_url
            // builds comment links in the same way.
            complete_contact_series.add(xsubs_url + "episode/" + first_letter + second_letter + "/" + source_list.get((i * 10) + 4) + ".xml");   // episode url
            // The remaining fields are copied in display order. This order is not the raw order,
            // so any reader of the complete lists depends on the order of these add calls.
            complete_contact_series.add(source_list.get((i * 10) + 1));                   // total hits
            complete_contact_series.add(source_list.get((i * 10) + 8));                   // airdate
            complete_contact_series.add(source_list.get((i * 10) + 6));                   // team and sync
            complete_contact_series.add(source_list.get((i * 10) + 9));                   // version
        }
        return complete_contact_series;
    }

    // END OF TABS ---------------------------------------------------------------------------------------------------------------------------------------------------------

    // PARSING XML...
    class Parse extends AsyncTask<String, Void, ArrayList<String>> {
        /**
         * Created in onPreExecute and dismissed either by its own button or in onPostExecute.
         */
        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress_dialog = new ProgressDialog(FragmentsActivityRecentSubs.this);
            // Back cannot dismiss the dialog, so its button is the only way to stop the download.
            // That button cancels the task as well as closing the dialog.
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();

                    if (parse != null) {
                        // cancel(true) also interrupts the background thread. AsyncTask then calls
                        // onCancelled instead of onPostExecute, which finishes the activity.
                        parse.cancel(true);
                    }
                }
            });
            progress_dialog.show();
        }

        @Override
        public ArrayList<String> doInBackground(String... urls) {
            ArrayList<String> array_list_result = new ArrayList<>();
            String str_username, str_title, str_text, str_epsid, str_sname, str_enumber, str_ssnnum, str_srsid;
            String str_ssnid, str_airdate, str_totalhits, str_etitle, str_team_with_sync, full_sub;
            String str_fmt, str_team, str_max_version, max_version;

            ArrayList<String> syncs;
            ArrayList<String> teams;
            int i;

            // A task cancelled before it starts returns null. onCancelled handles that case, so
            // onPostExecute never sees the null.
            if (!isCancelled()) {
                try {
                    // Waits up to 8000 ms. A failed connection, a timeout or an HTTP error status
                    // all arrive as IOException and are caught below.
                    Document doc = Jsoup.connect(url).timeout(8000).get();
                    // i counts sname elements across both the New and the Sync groups, not
                    // records. Only whether it is zero matters.
                    i = 0;
                    if (doc != null) {
                        // Each comment always adds exactly four entries, so the stride of 4 that
                        // the dialog relies on holds for every comment.
                        for (Element comments_element : doc.select("comments")) {
                            for (Element comment_element : comments_element.select("comment")) {
                                if (comment_element.attr("username") != null) {
                                    str_username = comment_element.attr("username");
                                    array_list_complete_comments.add(str_username);
                                } else {
                                    array_list_complete_comments.add("");
                                }
                                if (comment_element.attr("title") != null) {
                                    str_title = comment_element.attr("title");
                                    array_list_complete_comments.add(str_title);
                                } else {
                                    array_list_complete_comments.add("");
                                }
                                // The comment body is the element's text content rather than an
                                // attribute.
                                str_text = comment_element.text();
                                array_list_complete_comments.add(str_text);

                                if (comment_element.attr("epsid") != null) {
                                    str_epsid = comment_element.attr("epsid");
                                    // The epsid is turned into the same episode XML URL that
                                    // create_contact_series builds, so a tap in the dialog can
                                    // open the episode details.
                                    String comment_url = create_comment_url(str_epsid);

                                    array_list_complete_comments.add(comment_url);
                                } else {
                                    array_list_complete_comments.add("");
                                }
                            }
                        }

                        // Selects sublgroups elements whose downame is either "48h New" or "Week
                        // New". Each subg inside them becomes one record of the subs tab.
                        for (Element group_element : doc.select("sublgroups[downame=48h New],sublgroups[downame=Week New]")) {
                            for (Element big_element : group_element.select("subg")) {
                                // New lists for each subg, so teams and formats never leak from
                                // one record into the next.
                                syncs = new ArrayList<>();
                                teams = new ArrayList<>();

                                // Every field is reset per record, so a record missing an element
                                // gets "" (or "1" for max_version) instead of the previous
                                // record's value.
                                str_sname = ""; str_enumber = ""; str_etitle = ""; str_totalhits = ""; str_ssnnum = "";
                                str_srsid = ""; str_epsid = ""; str_ssnid = ""; max_version = "1"; str_team_with_sync = "";
                                str_airdate = "";

                                // If a subg holds more than one sname, the last one wins. The same
                                // holds for the other single-value loops below.
                                for (Element element : big_element.select("sname")) {
                                    str_sname = element.text();

                                    // Counted so the method can tell an index with no titles at
                                    // all from one that has records.
                                    i++;
                                }
                                for (Element element : big_element.select("enumber")) {
                                    str_enumber = element.text();
                                }
                                for (Element element : big_element.select("etitle")) {
                                    str_etitle = element.text();
                                }
                                for (Element element : big_element.select("fmt")) {
                                    str_fmt = element.text();
                                    syncs.add(str_fmt);
                                }
                                for (Element element : big_element.select("team")) {
                                    str_team = element.text();
                                    teams.add(str_team);
                                }
                                // Every record attribute except the text fields comes from sgt.
                                // With several sgt elements the last one wins, and with none the
                                // reset defaults stay.
                                for (Element element : big_element.select("sgt")) {
                                    if (element.attr("totalhits") != null) {
                                        str_totalhits = element.attr("totalhits");
                                    } else {
                                        str_totalhits = "";
                                    }
                                    if (element.attr("airdate") != null) {
                                        str_airdate = element.attr("airdate");
                                    } else {
                                        str_airdate = "";
                                    }
                                    if (element.attr("ssnnum") != null) {
                                        str_ssnnum = element.attr("ssnnum");
                                    } else {
                                        str_ssnnum = "";
                                    }
                                    if (element.attr("srsid") != null) {
                                        str_srsid = element.attr("srsid");
                                    } else {
                                        str_srsid = "";
                                    }
                                    if (element.attr("epsid") != null) {
                                        str_epsid = element.attr("epsid");
                                    } else {
                                        str_epsid = "";
                                    }
                                    if (element.attr("ssnid") != null) {
                                        str_ssnid = element.attr("ssnid");
                                    } else {
                                        str_ssnid = "";
                                    }
                                    if (element.attr("max_version") != null) {
                                        str_max_version = element.attr("max_version");
                                        max_version = str_max_version;
                                    } else {
                                        max_version = "1";
                                    }
                                }

                                // An enumber of "5" and an etitle of "Pilot" give "5 Pilot". If
                                // both are missing, the result is a single space.
                                full_sub = str_enumber + " " + str_etitle;

                                // Pairs each team with the fmt at the same position and separates
                                // pairs with commas, with none after the last. Teams A, B with
                                // fmts X, Y give "A X, B Y"; a team with no fmt gets an empty one.
                                while (syncs.size() < teams.size()) syncs.add("");
                                for (int w = 0; w < teams.size(); w++) {
                                    if (w == teams.size() - 1) {
                                        str_team_with_sync += teams.get(w) + " " + syncs.get(w);
                                    } else {
                                        str_team_with_sync += teams.get(w) + " " + syncs.get(w) + ", ";
                                    }
                                }

                                // The ten fields are appended in this fixed order.
                                // create_contact_series reads them by offset (0 name, 2 ssnnum, 3
                                // srsid, 4 epsid, and so on), so changing the order or count
                                // breaks it.
                                array_list_contact_series_subs.add(str_sname);  // name
                                array_list_contact_series_subs.add(str_totalhits);    // total hits
                                array_list_contact_series_subs.add(str_ssnnum);       // ssnnum
                                array_list_contact_series_subs.add(str_srsid);      // srsid
                                array_list_contact_series_subs.add(str_epsid);        // epsid
                                array_list_contact_series_subs.add(str_ssnid);              // ssnid
                                array_list_contact_series_subs.add(str_team_with_sync);  // team and sync
                                array_list_contact_series_subs.add(full_sub);           // episode title
                                array_list_contact_series_subs.add(str_airdate); // airdate
                                array_list_contact_series_subs.add(max_version);        // max_version

                                // The full complete list is rebuilt from the whole raw list after
                                // every record. After the loop it therefore covers every record,
                                // and only the last assignment matters.
                                array_list_complete_contact_series_subs = create_contact_series(array_list_contact_series_subs);
                                // One marker per record. onPostExecute only checks the first
                                // entry.
                                array_list_result.add("SUCCESS");

                            }
                        }
                        // Same walk as the New groups, but over the "48h Sync" and "Week Sync"
                        // groups, feeding the sync-only tab's lists.
                        for (Element group_element : doc.select("sublgroups[downame=48h Sync],sublgroups[downame=Week Sync]")) {
                            for (Element big_element : group_element.select("subg")) {
                                syncs = new ArrayList<>();
                                teams = new ArrayList<>();

                                str_sname = ""; str_enumber = ""; str_etitle = ""; str_totalhits = ""; str_ssnnum = "";
                                str_srsid = ""; str_epsid = ""; str_ssnid = ""; max_version = "1"; str_team_with_sync = "";
                                str_airdate = "";

                                for (Element element : big_element.select("sname")) {
                                    str_sname = element.text();

                                    i++;
                                }
                                for (Element element : big_element.select("enumber")) {
                                    str_enumber = element.text();
                                }
                                for (Element element : big_element.select("etitle")) {
                                    str_etitle = element.text();
                                }
                                for (Element element : big_element.select("fmt")) {
                                    str_fmt = element.text();
                                    syncs.add(str_fmt);
                                }
                                for (Element element : big_element.select("team")) {
                                    str_team = element.text();
                                    teams.add(str_team);
                                }
                                for (Element element : big_element.select("sgt")) {
                                    if (element.attr("totalhits") != null) {
                                        str_totalhits = element.attr("totalhits");
                                    } else {
                                        str_totalhits = "";
                                    }
                                    if (element.attr("airdate") != null) {
                                        str_airdate = element.attr("airdate");
                                    } else {
                                        str_airdate = "";
                                    }
                                    if (element.attr("ssnnum") != null) {
                                        str_ssnnum = element.attr("ssnnum");
                                    } else {
                                        str_ssnnum = "";
                                    }
                                    if (element.attr("srsid") != null) {
                                        str_srsid = element.attr("srsid");
                                    } else {
                                        str_srsid = "";
                                    }
                                    if (element.attr("epsid") != null) {
                                        str_epsid = element.attr("epsid");
                                    } else {
                                        str_epsid = "";
                                    }
                                    if (element.attr("ssnid") != null) {
                                        str_ssnid = element.attr("ssnid");
                                    } else {
                                        str_ssnid = "";
                                    }
                                    if (element.attr("max_version") != null) {
                                        str_max_version = element.attr("max_version");
                                        max_version = str_max_version;
                                    } else {
                                        max_version = "1";
                                    }
                                }

                                // Builds the episode title in the same way as the New groups:
                                // enumber, a space, then etitle.
                                full_sub = str_enumber + " " + str_etitle;

                                while (syncs.size() < teams.size()) syncs.add("");
                                for (int w = 0; w < teams.size(); w++) {
                                    if (w == teams.size() - 1) {
                                        str_team_with_sync += teams.get(w) + " " + syncs.get(w);
                                    } else {
                                        str_team_with_sync += teams.get(w) + " " + syncs.get(w) + ", ";
                                    }
                                }

                                // Same ten-field order as the subs records, which
                                // create_contact_series depends on.
                                array_list_contact_series_syncs.add(str_sname);  // name
                                array_list_contact_series_syncs.add(str_totalhits);    // total hits
                                array_list_contact_series_syncs.add(str_ssnnum);       // ssnnum
                                array_list_contact_series_syncs.add(str_srsid);      // srsid
                                array_list_contact_series_syncs.add(str_epsid);        // epsid
                                array_list_contact_series_syncs.add(str_ssnid);              // ssnid
                                array_list_contact_series_syncs.add(str_team_with_sync);  // team and sync
                                array_list_contact_series_syncs.add(full_sub);           // episode title
                                array_list_contact_series_syncs.add(str_airdate); // airdate
                                array_list_contact_series_syncs.add(max_version);        // max_version

                                // Rebuilt in full after each sync record, in the same way as the
                                // subs list.
                                array_list_complete_contact_series_syncs = create_contact_series(array_list_contact_series_syncs);
                                array_list_result.add("SUCCESS");

                            }
                        }
                        // No sname anywhere means nothing usable was found. The lone "" then
                        // triggers the no-result toast, although comments may still have been
                        // collected.
                        if (i == 0) {
                            array_list_result.add("");
                        }
                    } else {
                        // Treated the same as an index with no titles.
                        array_list_result.add("");
                    }
                } catch (IOException e) {
                    // This marker makes onPostExecute show the page error toast. Entries added
                    // before the failure stay in the lists.
                    array_list_result.add("Exception Caught");
                }
            } else {
                array_list_result = null;
            }

            return array_list_result;
        }

        @Override
        protected void onCancelled() {
            // Runs when the dialog's button cancels the task, and closes the screen rather than
            // leaving it with empty tabs.
            finish();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // The dialog may already have been dismissed by its own button, hence the isShowing
            // check.
            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }

            // On every non-cancelled path result has at least one entry, so get(0) has something
            // to read. A "SUCCESS" first entry, or "" followed by other entries, falls through to
            // refreshing the tabs.
            if (result.get(0).equalsIgnoreCase("Exception Caught")) {
                Toast.makeText(FragmentsActivityRecentSubs.this, getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
            }
            else if ((result.get(0).equals("")) && (result.size() == 1)) {
                Toast.makeText(FragmentsActivityRecentSubs.this, getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
            }
            else {
                // Finds each tab's fragment by a tag of the form android:switcher:<pager
                // id>:<position>. A fragment the pager has not created yet comes back null and is
                // simply not refreshed.
                FragmentRecentSubs fragment_recent_subs = (FragmentRecentSubs) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 0);
                if (fragment_recent_subs != null) {
                    // Passes both the raw 10-string list and the derived 8-string list.
                    fragment_recent_subs.refresh_data_recent_subs(array_list_contact_series_subs, array_list_complete_contact_series_subs);
                }
                FragmentRecentSubsOnlySyncs fragment_recent_subs_only_syncs = (FragmentRecentSubsOnlySyncs) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 1);
                if (fragment_recent_subs_only_syncs != null) {
                    // Passes the sync lists to the second tab in the same way.
                    fragment_recent_subs_only_syncs.refresh_data_recent_sub_syncs(array_list_contact_series_syncs, array_list_complete_contact_series_syncs);
                }
            }
        }
    }

    /**
     * Builds the episode XML URL for a comment's epsid, using the same two-letter folder rule as
     * create_contact_series. The caller must pass a non-negative decimal integer that fits in an
     * int. Anything else makes parseInt or charAt throw. The call also overwrites the shared mod
     * and letter fields.
     */
    private String create_comment_url(String str_epsid) {
        epsid = Integer.parseInt(str_epsid);
        mod1 = epsid % 32;
        mod2 = (epsid - mod1) / 32;
        mod2 %= 256;
        mod3 = mod2 % 16;
        mod4 = (mod2 - mod3) / 16;
        first_letter = Character.toString(mask.charAt(mod4));
        second_letter = Character.toString(mask.charAt(mod3));

        // An epsid of "1000" gives the folder "wv", so the result is xsubs_url +
        // "episode/wv/1000.xml".
        return xsubs_url + "episode/" + first_letter + second_letter + "/" + str_epsid + ".xml";
    }

    /**
     * Shows the collected comments in a cancelable list dialog. Tapping a row opens that comment's
     * episode details.
     */
    private void dialog_show_last_comments() {
        // With no comments gathered, as when Parse failed or has not finished, the menu item does
        // nothing.
        if (array_list_complete_comments.size() > 0) {
            AppCompatDialog dialog_comments = new AppCompatDialog(FragmentsActivityRecentSubs.this);
            dialog_comments.supportRequestWindowFeature(1);
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View promptsView = li.inflate(R.layout.list_view_pick_serie, null, false);
            dialog_comments.setContentView(promptsView);
            dialog_comments.setCancelable(true);
            ListView lv_comments = (ListView) dialog_comments.findViewById(R.id.lv);
            lv_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> items, View selected_item_view, int selected_item_position, long selected_id) {
                    ConnectionDetector cd = new ConnectionDetector(FragmentsActivityRecentSubs.this);
                    Boolean is_internet_present = cd.is_connecting_to_internet();
                    if (is_internet_present) {
                        // Each row maps to four list entries, so row 2's URL is at index 2 * 4 + 3
                        // = 11. Rows with an empty URL do not respond to a tap.
                        if (!array_list_complete_comments.get(selected_item_position * 4 + 3).equals("")) {
                            Intent i_details = new Intent(FragmentsActivityRecentSubs.this, DetailActivityEpisodesDetails.class);
                            // DetailActivityEpisodesDetails receives the episode XML URL under the
                            // EPISODE_URL extra.
                            i_details.putExtra("EPISODE_URL", array_list_complete_comments.get(selected_item_position * 4 + 3));
                            FragmentsActivityRecentSubs.this.startActivity(i_details);
                        }
                    } else {
                        Toast.makeText(FragmentsActivityRecentSubs.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The adapter gets the flat list of four strings per comment, as Parse filled it.
            final AdapterLastComments adapter_last_comments = new AdapterLastComments(FragmentsActivityRecentSubs.this, array_list_complete_comments);
            lv_comments.setAdapter(adapter_last_comments);
            dialog_comments.show();
        }
    }
}
