/*
 * Fetches an XML index from the site, parses each listed entry into ten strings, and regroups them
 * into eight display strings per entry for a widget. search_one_row_return_results reads the
 * preferences, picks the full or lite index URL, starts one of two AsyncTasks and blocks until it
 * returns. Each task parses the XML with jsoup and appends its records to the shared field
 * array_list_contact_series. The caller then passes that list to create_contact_series, which
 * builds the cover and episode URLs. The fields url, xsubs_url and pref_widget_subs_only_new_subs
 * must be set before a task runs, because the inner classes read them from their worker thread.
 */
package com.prirolor.xsubs.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.prirolor.xsubs.general.ConnectionDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.jsoup.Jsoup;

public class WidgetSubsMain {
    /**
     * Index address chosen in search_one_row_return_results and read by both tasks in
     * doInBackground, so it has to be assigned before execute() is called.
     */
    private String url;
    /**
     * Site base address from preferences; besides forming the index URL, it is the prefix of the
     * cover and episode URLs built in create_contact_series.
     */
    private String xsubs_url;
    /**
     * Read only by LongOperationSQL_NEW, where it picks between the New-only group selector and
     * the New-and-Sync selector.
     */
    private Boolean pref_widget_subs_only_new_subs;
    /**
     * Scratch lists of fmt and team texts for the entry being parsed; they are fields, so each
     * task clears them at the start of every entry.
     */
    private final ArrayList<String> array_list_syncs = new ArrayList<>();
    private final ArrayList<String> array_list_teams = new ArrayList<>();
    /**
     * Flat record list: each parsed entry appends exactly ten strings in the order sname,
     * totalhits, ssnnum, srsid, epsid, ssnid, team-with-sync, full title, airdate, max_version;
     * create_contact_series reads them by these positions.
     */
    private final ArrayList<String> array_list_contact_series = new ArrayList<>();
    /**
     * The list handed back to callers is this field's object, not a copy, so a caller that keeps
     * it sees it emptied when the next call with a connection clears it.
     */
    private ArrayList<String> array_list_complete_contact_series = new ArrayList<>();

    /**
     * Returns eight strings per usable entry, or an empty list when the fetch finds no entry or
     * fails; without a connection it returns the field unchanged, which is the previous result or
     * the initial empty list.
     */
    public ArrayList<String> search_one_row_return_results(final Context context) {
        SharedPreferences user_settings = PreferenceManager.getDefaultSharedPreferences(context);
        this.xsubs_url = user_settings.getString("xsubs_url", "http://www.xsubs.tv/");
        Boolean pref_widget_subs_lite_search = user_settings.getBoolean("pref_widget_subs_lite_search", false);
        this.pref_widget_subs_only_new_subs = user_settings.getBoolean("pref_widget_subs_only_new_subs", false);
        // Lite search off, the default, selects the full index, and the NEW task is used with it
        // below; lite search on selects the lite index and the OLD task, so the URL and the task
        // choice must stay paired.
        if (!pref_widget_subs_lite_search) {
            this.url = xsubs_url + "indexg.xml"; // full XML file
        } else {
            this.url = xsubs_url + "index.xml"; // lite XML file
        }

        final ConnectionDetector cd = new ConnectionDetector(context);
        final Boolean isInternetPresent = cd.is_connecting_to_internet();
        if (isInternetPresent) { // loads results
            // Both lists are emptied before the task appends to them, otherwise records from the
            // previous call would be regrouped again.
            this.array_list_complete_contact_series.clear();
            this.array_list_contact_series.clear();
            // If get() is interrupted or the task throws, the assignment never happens and the
            // field remains the list cleared above, so the caller gets an empty list.
            try {
                try {
                    if (!pref_widget_subs_lite_search) {
                        // execute().get() blocks this thread until doInBackground returns; the
                        // list it yields holds only status markers and is replaced or cleared just
                        // below.
                        this.array_list_complete_contact_series = new LongOperationSQL_NEW().execute().get(); //creates AsyncTask
                    } else {
                        this.array_list_complete_contact_series = new LongOperationSQL_OLD().execute().get(); //creates AsyncTask
                    }
                    // Records are added ten strings at a time, so the size is a multiple of ten,
                    // and more than 8 means at least one complete record.
                    if (this.array_list_contact_series.size() > 8) { // more than 8 entries so process else not enough entries
                        this.array_list_complete_contact_series = create_contact_series(this.array_list_contact_series);
                    } else {
                        this.array_list_complete_contact_series.clear();
                    }
                } catch (InterruptedException ignored) {
                }
            } catch (ExecutionException ignored) {
            }
        }
        return this.array_list_complete_contact_series;
    }

    /**
     * Regroups the ten-string records into eight display strings each: name, full title, cover
     * URL, episode URL, totalhits, airdate, team-with-sync and max_version; ssnid is dropped. The
     * integer division ignores a trailing partial record, and records skipped by the epsid check
     * add nothing.
     */
    private ArrayList<String> create_contact_series(ArrayList<String> arraylist) {
        final ArrayList<String> array_list = new ArrayList<>();
        final Integer number_of_subs = arraylist.size() / 10;
        for (int i = 0; i < number_of_subs; i++) {
            // an entry with no sgt element has no episode id, and so no episode to open
            if (!arraylist.get((i * 10) + 4).matches("[0-9]+")) continue;
            array_list.add(arraylist.get(i * 10)); // sname
            array_list.add(arraylist.get((i * 10) + 7)); // full sub
            array_list.add(xsubs_url + "pix/cvr/s" + arraylist.get((i * 10) + 3) + "_" + arraylist.get((i * 10) + 2) + ".jpg"); // cover_url: http://www.xsubs.tv/pix/cvr/s$SRSID_$SSNNUM.jpg
            // The episode folder is two letters picked from epsid bits: mod2 equals (epsid / 32) %
            // 256, mod3 its low four bits and mod4 its high four, so both lie in 0..15 and always
            // index the 16-letter mask. Example: epsid 12345 gives mod1 25, mod2 385 % 256 = 129,
            // mod3 1 and mod4 8, so the letters are mask[8] 'g' and mask[1] 'w' and the URL ends
            // in episode/gw/12345.xml.
            Integer epsid = Integer.parseInt(arraylist.get((i * 10) + 4));
            Integer mod1 = epsid % 32;
            Integer mod2 = ((epsid - mod1) / 32) % 256;
            Integer mod3 = mod2 % 16;
            Integer mod4 = (mod2 - mod3) / 16;
            String mask = "qwrtpsdfgjklzxcv";
            String first_letter = Character.toString(mask.charAt(mod4));
            String second_letter = Character.toString(mask.charAt(mod3));
            array_list.add(xsubs_url + "episode/" + first_letter + second_letter + "/" + arraylist.get((i * 10) + 4) + ".xml"); // episode_url: http://www.xsubs.tv/episode/<temp1><temp2>/$EPSID.xml
            array_list.add(arraylist.get((i * 10) + 1)); // totalhits
            array_list.add(arraylist.get((i * 10) + 8)); // airdate
            array_list.add(arraylist.get((i * 10) + 6)); // team with sync
            array_list.add(arraylist.get((i * 10) + 9)); // max_version
        }
        return array_list;
    }

    /**
     * Worker for the lite index: every subg element in the whole document becomes one record, with
     * no group filter and no max_version attribute read.
     */
    private class LongOperationSQL_OLD extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        public ArrayList<String> doInBackground(String... params) { // Loads up results for the lite list
            final ArrayList<String> array_list_result = new ArrayList<>();
            try {
                // One fetch and parse with an 8000 ms timeout; an IOException, timeouts included,
                // skips all parsing, leaves array_list_contact_series untouched and yields the
                // "Exception Caught" marker.
                final org.jsoup.nodes.Document doc = Jsoup.connect(url).timeout(8000).get();
                if (doc != null) {
                    int i = 0; // counts the series names found
                    for (final org.jsoup.nodes.Element big_element : doc.select("subg")) {

                        // reset values
                        array_list_teams.clear();
                        // Without this per-entry clearing, one entry's teams and syncs would carry
                        // over into the next entry's team-with-sync text.
                        array_list_syncs.clear();
                        String str_sname = "";
                        String str_stitle = "";
                        String str_etitle = "";
                        String str_totalhits = "";
                        String str_ssnnum = "";
                        String str_srsid = "";
                        String str_epsid = "";
                        String str_ssnid = "";
                        // Never reassigned in this task, so every lite record carries "1" as
                        // max_version.
                        String max_version = "1";
                        String str_team_with_sync = "";
                        String str_airdate = "";

                        // Each of these loops keeps the text of the last matching descendant, so a
                        // repeated element overrides the earlier one; i rises once per sname
                        // match, not once per subg.
                        for (final org.jsoup.nodes.Element element : big_element.select("sname")) {
                            str_sname = element.text();
                            i++;
                        }
                        for (final org.jsoup.nodes.Element element : big_element.select("stitle")) {
                            str_stitle = element.text();
                        }
                        for (final org.jsoup.nodes.Element element : big_element.select("etitle")) {
                            str_etitle = element.text();
                        }
                        for (final org.jsoup.nodes.Element element : big_element.select("fmt")) {
                            array_list_syncs.add(element.text());
                        }
                        for (final org.jsoup.nodes.Element element : big_element.select("team")) {
                            array_list_teams.add(element.text());
                        }
                        // All numeric ids and counts come from the attributes of the last sgt
                        // descendant; an entry with no sgt leaves every one of them empty.
                        for (final org.jsoup.nodes.Element element : big_element.select("sgt")) {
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
                        }

                        // Title parts are joined with no separator here, whereas the NEW task puts
                        // a space between episode number and title.
                        final String full_sub = str_stitle + str_etitle;

                        // loops through the teams and to combine team & sync
                        while (array_list_syncs.size() < array_list_teams.size()) array_list_syncs.add("");
                        // Syncs are padded with empty strings so every team has a partner, while
                        // extra syncs beyond the team count are ignored. Example: teams [A, B]
                        // with one fmt X give "A X, B " with a trailing space from the empty sync;
                        // no teams give an empty string.
                        for (int team_index = 0; team_index < array_list_teams.size(); team_index++) {
                            if (team_index == (array_list_teams.size() - 1)) { //if last item then skip the comma and space
                                str_team_with_sync += (array_list_teams.get(team_index) + " " + array_list_syncs.get(team_index));
                            } else {
                                str_team_with_sync += (array_list_teams.get(team_index) + " " + array_list_syncs.get(team_index) + ", ");
                            }
                        }

                        // Add everything to array_list_contact_series
                        array_list_contact_series.add(str_sname);
                        // Ten adds per entry in the fixed record order; adding, removing or
                        // reordering one here shifts every later record seen by
                        // create_contact_series, and the same order must be kept in both NEW
                        // branches.
                        array_list_contact_series.add(str_totalhits);
                        array_list_contact_series.add(str_ssnnum);
                        array_list_contact_series.add(str_srsid);
                        array_list_contact_series.add(str_epsid);
                        array_list_contact_series.add(str_ssnid);
                        array_list_contact_series.add(str_team_with_sync);
                        array_list_contact_series.add(full_sub);
                        array_list_contact_series.add(str_airdate);
                        array_list_contact_series.add(max_version);
                        // One marker per parsed entry; the caller never inspects these markers,
                        // only the shared record list.
                        array_list_result.add("Success Result!");
                    }
                    // The empty marker marks a document with no sname element at all, even if
                    // entries without names added markers.
                    if (i == 0) { // 1 Widget Row
                        array_list_result.add("");
                    }
                } else { // 1 Widget Row
                    array_list_result.add("");
                }
            } catch (IOException ignored) {
                array_list_result.add("Exception Caught");
            }
            // Ensures the returned list is never empty, whichever path ran.
            if (array_list_result.size() == 0) {
                array_list_result.add("");
            }
            return array_list_result;
        }

        /**
         * Nothing happens on the main thread after completion, because the caller collects the
         * result through get().
         */
        @SuppressWarnings("EmptyMethod")
        @Override
        protected void onPostExecute(ArrayList<String> result) {
        }
    }

    /**
     * Worker for the full index: only subg elements inside sublgroups whose downame matches the
     * chosen lists are read, and each record also takes max_version from sgt.
     */
    private class LongOperationSQL_NEW extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        public ArrayList<String> doInBackground(String... params) { // Loads up results for the New List
            final ArrayList<String> array_list_result = new ArrayList<>();
            try {
                // Same fetch as the lite task: a failure here skips every group and returns the
                // "Exception Caught" marker.
                final org.jsoup.nodes.Document doc = Jsoup.connect(url).timeout(8000).get();
                if (doc != null) {
                    int i = 0; // counts the series names found
                    // The two branches build records identically and differ only in the group
                    // selector, so a change to record building has to be made in both.
                    if (pref_widget_subs_only_new_subs) { // pref: Show ONLY the Newest Subs
                        for (final org.jsoup.nodes.Element group_element : doc.select("sublgroups[downame=48h New],sublgroups[downame=Week New]")) { // select only the New lists
                            // Each subg inside a matched group yields one record; i keeps counting
                            // across all groups.
                            for (final org.jsoup.nodes.Element big_element : group_element.select("subg")) {

                                // reset values
                                array_list_teams.clear();
                                array_list_syncs.clear();
                                String str_sname = "";
                                String str_enumber = "";
                                String str_etitle = "";
                                String str_totalhits = "";
                                String str_ssnnum = "";
                                String str_srsid = "";
                                String str_epsid = "";
                                String str_ssnid = "";
                                // Stays "1" unless an sgt descendant supplies the max_version
                                // attribute.
                                String max_version = "1";
                                String str_team_with_sync = "";
                                String str_airdate = "";

                                for (final org.jsoup.nodes.Element element : big_element.select("sname")) {
                                    str_sname = element.text();
                                    i++;
                                }
                                for (final org.jsoup.nodes.Element element : big_element.select("enumber")) {
                                    str_enumber = element.text();
                                }
                                for (final org.jsoup.nodes.Element element : big_element.select("etitle")) {
                                    str_etitle = element.text();
                                }
                                for (final org.jsoup.nodes.Element element : big_element.select("fmt")) {
                                    array_list_syncs.add(element.text());
                                }
                                for (final org.jsoup.nodes.Element element : big_element.select("team")) {
                                    array_list_teams.add(element.text());
                                }
                                for (final org.jsoup.nodes.Element element : big_element.select("sgt")) {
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
                                        max_version = element.attr("max_version");
                                    } else {
                                        max_version = "1";
                                    }
                                }

                                // Episode number and title are joined with a space, so an entry
                                // with neither gives a single space as its full title.
                                final String full_sub = str_enumber + " " + str_etitle;

                                // loops through the teams and to combine team & sync
                                while (array_list_syncs.size() < array_list_teams.size()) array_list_syncs.add("");
                                // Same pairing as the lite task: pad syncs to the team count, then
                                // join "team sync" pairs with ", ", without a separator after the
                                // last.
                                for (int team_index = 0; team_index < array_list_teams.size(); team_index++) {
                                    if (team_index == (array_list_teams.size() - 1)) { //if last item then skip the comma and space
                                        str_team_with_sync += (array_list_teams.get(team_index) + " " + array_list_syncs.get(team_index));
                                    } else {
                                        str_team_with_sync += (array_list_teams.get(team_index) + " " + array_list_syncs.get(team_index) + ", ");
                                    }
                                }

                                // Add everything to array_list_contact_series
                                array_list_contact_series.add(str_sname);
                                // Record order must match the lite task and the other branch
                                // exactly, since create_contact_series indexes by position.
                                array_list_contact_series.add(str_totalhits);
                                array_list_contact_series.add(str_ssnnum);
                                array_list_contact_series.add(str_srsid);
                                array_list_contact_series.add(str_epsid);
                                array_list_contact_series.add(str_ssnid);
                                array_list_contact_series.add(str_team_with_sync);
                                array_list_contact_series.add(full_sub);
                                array_list_contact_series.add(str_airdate);
                                array_list_contact_series.add(max_version);
                                array_list_result.add("Success Result!");
                            }
                        }
                    } else { // pref: Show New & Sync Subs
                        // Takes in the 48h and Week lists of both the New and the Sync kinds, so
                        // this branch sees a superset of the groups the New-only branch reads.
                        for (final org.jsoup.nodes.Element group_element : doc.select("sublgroups[downame=48h New],sublgroups[downame=Week New],sublgroups[downame=48h Sync],sublgroups[downame=Week Sync]")) { // select all the lists
                            for (final org.jsoup.nodes.Element big_element : group_element.select("subg")) {

                                // reset values
                                array_list_teams.clear();
                                array_list_syncs.clear();
                                String str_sname = "";
                                String str_enumber = "";
                                String str_etitle = "";
                                String str_totalhits = "";
                                String str_ssnnum = "";
                                String str_srsid = "";
                                String str_epsid = "";
                                String str_ssnid = "";
                                String max_version = "1";
                                String str_team_with_sync = "";
                                String str_airdate = "";

                                // As above, the last sname text wins and i counts every sname
                                // match.
                                for (final org.jsoup.nodes.Element element : big_element.select("sname")) {
                                    str_sname = element.text();
                                    i++;
                                }
                                for (final org.jsoup.nodes.Element element : big_element.select("enumber")) {
                                    str_enumber = element.text();
                                }
                                for (final org.jsoup.nodes.Element element : big_element.select("etitle")) {
                                    str_etitle = element.text();
                                }
                                for (final org.jsoup.nodes.Element element : big_element.select("fmt")) {
                                    array_list_syncs.add(element.text());
                                }
                                for (final org.jsoup.nodes.Element element : big_element.select("team")) {
                                    array_list_teams.add(element.text());
                                }
                                // Attributes of the last sgt descendant; with no sgt, epsid stays
                                // empty and create_contact_series later skips the record.
                                for (final org.jsoup.nodes.Element element : big_element.select("sgt")) {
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
                                        max_version = element.attr("max_version");
                                    } else {
                                        max_version = "1";
                                    }
                                }

                                // Same space-joined title as the New-only branch.
                                final String full_sub = str_enumber + " " + str_etitle;

                                // loops through the teams and to combine team & sync
                                while (array_list_syncs.size() < array_list_teams.size()) array_list_syncs.add("");
                                for (int team_index = 0; team_index < array_list_teams.size(); team_index++) {
                                    // On the last team no trailing comma is added; a single team
                                    // gives just "team sync".
                                    if (team_index == (array_list_teams.size() - 1)) { //if last item then skip the comma and space
                                        str_team_with_sync += (array_list_teams.get(team_index) + " " + array_list_syncs.get(team_index));
                                    } else {
                                        str_team_with_sync += (array_list_teams.get(team_index) + " " + array_list_syncs.get(team_index) + ", ");
                                    }
                                }

                                // Add everything to array_list_contact_series
                                array_list_contact_series.add(str_sname);
                                // Ten strings per record, in the same order as every other
                                // builder.
                                array_list_contact_series.add(str_totalhits);
                                array_list_contact_series.add(str_ssnnum);
                                array_list_contact_series.add(str_srsid);
                                array_list_contact_series.add(str_epsid);
                                array_list_contact_series.add(str_ssnid);
                                array_list_contact_series.add(str_team_with_sync);
                                array_list_contact_series.add(full_sub);
                                array_list_contact_series.add(str_airdate);
                                array_list_contact_series.add(max_version);
                                array_list_result.add("Success Result!");
                            }
                        }
                    }
                    // i sums sname matches over every selected group, so this marker appears only
                    // when none of them held a name.
                    if (i == 0) { // 1 Widget Row
                        array_list_result.add("");
                    }
                } else { // 1 Widget Row
                    array_list_result.add("");
                }
            } catch (IOException ignored) {
                array_list_result.add("Exception Caught");
            }
            // Ensures the returned list is never empty.
            if (array_list_result.size() == 0) {
                array_list_result.add("");
            }
            return array_list_result;
        }

        /**
         * Empty because the result is read through get() in search_one_row_return_results.
         */
        @SuppressWarnings("EmptyMethod")
        @Override
        protected void onPostExecute(ArrayList<String> result) {
        }
    }
}
