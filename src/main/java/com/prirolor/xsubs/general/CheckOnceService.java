/*
 * Runs one background check of a subtitle index published at a configured base URL, and raises a
 * single system notification for newly listed subtitles that match the user's saved series and
 * sync choices. onStart reads preferences, skips the run inside an optional quiet window, resolves
 * LED settings and starts one of two AsyncTask subclasses, one for each index layout. Each task
 * downloads and parses the XML with Jsoup and matches entries against local tables through
 * SQLiteAdapter. It records every announced description so the same text is not announced again,
 * and fills shared instance lists that feed the notification and its Intent. Back on the main
 * thread the task writes run or skip counters to SharedPreferences and stops the service.
 */
package com.prirolor.xsubs.general;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.prirolor.xsubs.R;
import com.prirolor.xsubs.autosearch.Notification;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Started, never bound: onStart fills the fields below and the search task it launches then reads
 * them, so they must be set before execute() is called. Both task classes share these fields.
 */
public class CheckOnceService extends Service {

    /**
     * Table of sync names the user attached to a series; rows are looked up by COLUMN_INDEX, which
     * holds the series id taken from TABLE_MY_SERIES.
     */
    private static final String TABLE_MY_SYNCS = "mysyncs";
    private static final String COLUMN_INDEX = "sindex";
    private static final String COLUMN_SYNCS = "syncs";

    /**
     * Favourite series table: a row whose COLUMN_SERIE matches an index entry's series name makes
     * that entry eligible for notification, and its id column links to TABLE_MY_SYNCS.
     */
    private static final String TABLE_MY_SERIES = "myseries";
    private static final String COLUMN_SERIE = "serie";

    /**
     * Log of descriptions already announced: a description is inserted the first time it is
     * notified, and its presence suppresses any later notification for the same text.
     */
    private static final String TABLE_MY_NOTIFY_SUBS = "mynotifysubs";
    private static final String COLUMN_NOTIFY_SUBS = "notifysubs";

    /**
     * Hour and minute pattern used for the stored quiet-window limits and for the current time
     * alike, so all three parse to times on the same calendar day and compare by clock time only.
     */
    private static final String date_format = "HH:mm";

    /**
     * Created only when the quiet window is enabled; parse_date dereferences it, so compare_dates
     * must not run before onStart assigns it.
     */
    private SimpleDateFormat simple_date_format;
    /**
     * Set in onStart: quiet-window start and end as HH:mm strings, the ringtone URI string, the
     * index URL actually fetched, and the base URL used to build both that URL and cover image
     * URLs.
     */
    private String compare_one,compare_two,ringtone,url,xsubs_url;
    /**
     * Opened for each task run inside doInBackground and closed in that method's finally block.
     */
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Notification body text: each new description followed by a blank line.
     */
    private String notification_episode_titles = "";
    /**
     * The same descriptions joined with HTML line breaks; saved under LastSubsHistory only when
     * non-empty after a run.
     */
    private String recent_history = "";
    /**
     * Holds the last SQL statement built; it is overwritten before every SQLiteAdapter call.
     */
    private String query = "";

    /**
     * Text of each fmt element of the subg entry being processed; cleared for each entry, and
     * position j lines up with position j in array_list_teams and array_list_rlsid.
     */
    private final ArrayList<String> array_list_syncs = new ArrayList<>();
    /**
     * Every description announced in this run, in the order found; its size decides the
     * notification title wording and the choice of large icon.
     */
    private final ArrayList<String> array_list_all_new_subs = new ArrayList<>();
    /**
     * team element texts of the current subg entry, read in parallel with array_list_syncs.
     */
    private final ArrayList<String> array_list_teams = new ArrayList<>();
    /**
     * rlsid attribute of each sr element of the current subg entry, read in parallel with
     * array_list_syncs.
     */
    private final ArrayList<String> array_list_rlsid = new ArrayList<>();
    /**
     * Flat list sent to the notification's activity under the EXTRAS key, eight strings per
     * announced description: ssnnum, srsid, epsid, ssnid, rlsid, team, fmt, description.
     * Descriptions announced without a sync match carry empty strings in the rlsid, team and fmt
     * slots. For example, two announcements give sixteen strings, and the second description sits
     * at index 15.
     */
    private final ArrayList<String> array_list_contact_series = new ArrayList<>();

    /**
     * LED defaults, replaced in onStart from preferences; led_on and led_off are passed to
     * setLights as on and off durations in milliseconds.
     */
    private int led_color = Color.BLUE;
    private Integer led_on=300, led_off=1000;
    /**
     * Flags filled from preferences in onStart; is_sleep_time is only reassigned when the
     * quiet-window preference is on.
     */
    private Boolean pref_auto_search_only_new = false, pref_heads_up_notification = false, pref_large_icon_notification = false, show_images = false, is_sleep_time = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started, and each start
        // runs one check.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        // Settings are read again on every start, so changes made in the preference screen apply
        // to the next check.
        final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        /**We get preferences*/
        xsubs_url = shared_preferences.getString("xsubs_url", "http://www.xsubs.tv/");
        Boolean pref_lite_search = shared_preferences.getBoolean("pref_lite_search",false);
        pref_auto_search_only_new = shared_preferences.getBoolean("pref_autosearch_only_new", false);
        ringtone = shared_preferences.getString("pref_ringtone", "content://settings/system/notification_sound");
        String str_led_color = shared_preferences.getString("ledcolor", "1");
        String str_led_on = shared_preferences.getString("time_led_on", "300");
        String str_led_off = shared_preferences.getString("time_led_off", "1000");
        Boolean pref_sleep_time = shared_preferences.getBoolean("pref_sleep_time",false);
        compare_one = shared_preferences.getString("start_time" , "01:00");
        compare_two = shared_preferences.getString("end_time","07:00");
        pref_heads_up_notification = shared_preferences.getBoolean("pref_heads_up_notification", false);
        pref_large_icon_notification = shared_preferences.getBoolean("pref_large_icon_notification", false);
        // A true value here makes the large-icon step use the bundled icon instead of downloading
        // a cover.
        show_images = shared_preferences.getBoolean("pref_hide_images", false);

        // The lite preference switches between two index files with different XML layouts, and the
        // same flag later picks the matching parser task.
        if(!pref_lite_search) url = xsubs_url + "indexg.xml";
        else url = xsubs_url + "index.xml";

        /**We check if it is sleep time*/
        if(pref_sleep_time) {
            // Must be created before compare_dates runs, since parse_date uses this formatter for
            // every time it parses.
            simple_date_format = new SimpleDateFormat(date_format, Locale.US);
            // True means the current minute lies strictly inside the quiet window.
            is_sleep_time = compare_dates();
        }
        // Outside the quiet window the LED settings are resolved and the matching search task is
        // started; the task itself calls stopSelf when it finishes or is cancelled.
        if(!is_sleep_time) {
            try {
                // The two strings are parsed in turn. If the first succeeds and the second throws,
                // led_on keeps its new value while led_off keeps its earlier one. A non-numeric
                // string such as an empty value leaves the defaults 300 and 1000 in place.
                led_on = Integer.parseInt(str_led_on);
                led_off = Integer.parseInt(str_led_off);
            } catch(NumberFormatException e){}
            /**We get the color for the led*/
            if (str_led_color.equals("1")) {
                // Stored values 1 to 6 pick blue, red, green, magenta, yellow or white; any other
                // value leaves led_color unchanged, which on a new instance is blue.
                led_color = Color.BLUE;
            } else if (str_led_color.equals("2")) {
                led_color = Color.RED;
            } else if (str_led_color.equals("3")) {
                led_color = Color.GREEN;
            } else if (str_led_color.equals("4")) {
                led_color = Color.MAGENTA;
            } else if (str_led_color.equals("5")) {
                led_color = Color.YELLOW;
            } else if (str_led_color.equals("6")) {
                led_color = Color.WHITE;
            }
            /**We start the search on the chosen index*/
            if(!pref_lite_search) new LongOperationSearchNEW().execute();
            else new LongOperationSearchOLD().execute();
        } else {
            // Inside the quiet window no request is made and no counters are written; the service
            // just ends.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private String quotes_check(String str){
        // Doubles each single quote so the value can sit inside a single-quoted SQL literal, for
        // example Grey's becomes Grey''s.
        return str.replace("'","''");
    }

    /**We compare the current time with the compare_one and compare_two to see if is sleep time*/
    private boolean compare_dates() {
        // All three times parse with the same HH:mm pattern, so only the clock time decides the
        // comparisons. Because before and after are strict, the exact start and end minutes count
        // as outside the window.
        boolean result;
        boolean is_24x7 = false;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // Hour and minute are joined without zero padding, for example 7 and 5 give 7:5, which the
        // HH:mm pattern still reads as 07:05.
        Date current_time = parse_date(hour+":"+minutes);
        Date sleep_start = parse_date(compare_one);
        Date sleep_end = parse_date(compare_two);
        // An end earlier than the start means the window crosses midnight, for example start 23:00
        // and end 06:00.
        if (sleep_end.before(sleep_start)) {
            is_24x7 = true;
        }
        if (is_24x7) {
            Date before_midnight = parse_date("23:59");
            Date midnight = parse_date("00:00");
            // Across midnight the window is split into two ranges: after the start up to 23:59,
            // and after 00:00 up to the end. With 23:00 to 06:00, a current time of 23:30 falls in
            // the first range and 02:00 in the second, while 12:00 falls in neither. Times of
            // exactly 23:59 or 00:00 fall in neither range.
            result = ((sleep_start.before(current_time) && before_midnight.after(current_time))|| (midnight.before(current_time) && sleep_end.after(current_time)));
        } else {
            // Same-day window: with the defaults 01:00 and 07:00, a current time of 03:15 is after
            // the start and before the end, so the result is true; 07:00 itself gives false.
            result = sleep_start.before(current_time) && sleep_end.after(current_time);
        }
        return result;
    }

    private Date parse_date(String str_date){
        Date date;
        try{
            date = simple_date_format.parse(str_date);
        } catch (ParseException ex){
            // An unparsable string does not throw; it becomes the epoch instant, which then takes
            // part in the comparisons like any other time.
            date = new Date(0);
        }
        return date;
    }

    /**
     * Parser for the full index layout, where subg entries are nested inside sublgroups elements
     * selected by their downame attribute. It returns a status list to onPostExecute: Exception
     * Caught on a failed fetch, a lone empty string when nothing was found, otherwise SUCCESS
     * markers first.
     */
    private class LongOperationSearchNEW extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        public ArrayList<String> doInBackground(String... params) {
            ArrayList<String> array_list_result = new ArrayList<>();
            try{
                // The shared lists and the history are emptied first, so a run does not report
                // entries gathered by an earlier run on the same instance.
                array_list_all_new_subs.clear();
                array_list_teams.clear();
                array_list_rlsid.clear();
                array_list_contact_series.clear();
                recent_history="";
                String temp_etitle,temp_enumber,temp_sname,temp_sr,temp_ssnnum,temp_srsid,temp_epsid, temp_ssnid;
                // Jsoup's get throws IOException on connection failure, a non-success HTTP status
                // or the 8000 ms timeout; the catch below turns that into the Exception Caught
                // status.
                Document doc = Jsoup.connect(url).timeout(8000).get();
                // Counts sname elements across all entries read; zero at the end marks the run as
                // empty.
                int count = 0;
                if(doc != null){
                    // The adapter is kept in the field so the finally block can close it whatever
                    // happens after this point.
                    mySQLiteAdapter = new SQLiteAdapter(CheckOnceService.this);
                    mySQLiteAdapter.openToRead();
                    /**Only the groups of new subs*/
                    if(pref_auto_search_only_new){
                        // With the only-new preference set, only groups whose downame is 48h New
                        // or Week New are read; the comma lets an element match either selector.
                        Elements group_elements = doc.select("sublgroups[downame=48h New],sublgroups[downame=Week New]");
                        for (Element element_middle : group_elements) {
                            // All subg descendants of this group, one per listed subtitle entry.
                            Elements big_elements = element_middle.select("subg");
                            for(Element element_small : big_elements){
                                // Every per-entry value is reset, so a missing element leaves an
                                // empty string instead of the previous entry's value.
                                temp_sname="";temp_enumber="";temp_etitle="";temp_sr="";temp_ssnnum="";temp_srsid="";temp_epsid="";temp_ssnid="";
                                // If an entry has several elements of one name, the loop keeps the
                                // last text; count rises once for each sname element.
                                for(Element e_sname : element_small.select("sname")) {
                                    temp_sname = e_sname.text();
                                    count++;
                                }
                                for(Element e_enumber : element_small.select("enumber")) {
                                    temp_enumber = e_enumber.text();
                                }
                                for(Element e_et : element_small.select("etitle")) {
                                    temp_etitle = e_et.text();
                                }
                                array_list_syncs.clear();
                                // All fmt texts are kept, not just the last, because each one is
                                // matched separately against the user's saved syncs.
                                for(Element e_fmt : element_small.select("fmt")) {
                                    array_list_syncs.add(e_fmt.text());
                                }
                                array_list_teams.clear();
                                for(Element e_team : element_small.select("team")) {
                                    array_list_teams.add(e_team.text());
                                }
                                array_list_rlsid.clear();
                                // Jsoup returns an empty string for an absent attribute, so an sr
                                // element without rlsid still adds one slot and keeps the list
                                // aligned with array_list_syncs.
                                for(Element e_sr : element_small.select("sr")) {
                                    temp_sr = e_sr.attr("rlsid");
                                    if(temp_sr!=null) array_list_rlsid.add(e_sr.attr("rlsid"));
                                    else array_list_rlsid.add("");
                                }
                                // Only the last sgt element's four attributes survive; they are
                                // copied into array_list_contact_series for each announcement made
                                // for this entry.
                                for(Element e_sgt : element_small.select("sgt")) {
                                    temp_ssnnum = e_sgt.attr("ssnnum");
                                    if(temp_ssnnum==null) temp_ssnnum="";
                                    temp_srsid = e_sgt.attr("srsid");
                                    if(temp_srsid==null) temp_srsid="";
                                    temp_epsid = e_sgt.attr("epsid");
                                    if(temp_epsid==null) temp_epsid="";
                                    temp_ssnid = e_sgt.attr("ssnid");
                                    if(temp_ssnid==null) temp_ssnid="";
                                }
                                /**We check if the serie exists on db*/
                                String serie = quotes_check(temp_sname);
                                // The series name, with quotes doubled by quotes_check, is matched
                                // with LIKE against the favourites table.
                                query = "SELECT "+COLUMN_SERIE+" , "+"id"+" FROM "+TABLE_MY_SERIES+" WHERE "+COLUMN_SERIE+" like '"+serie+"'";
                                // Returns the id values of matching favourite rows; an empty list
                                // means the series is not a favourite and the entry adds nothing.
                                ArrayList<String> serie_id = mySQLiteAdapter.search_one_row_return_results(query, "id", false);
                                /**If the serie is on user favorites DB we proceed to check the syncs on user syncs DB*/
                                if(serie_id.size()>0) {
                                    // Only the first matching favourite id is used to fetch the
                                    // sync names saved for that series.
                                    query = "SELECT " + COLUMN_SYNCS + " , " + COLUMN_INDEX + " FROM " + TABLE_MY_SYNCS + " WHERE " + COLUMN_INDEX + " like '" + serie_id.get(0) + "'";
                                    ArrayList<String> serie_syncs = mySQLiteAdapter.search_one_row_return_results(query, COLUMN_SYNCS, false);
                                    /**If the serie does not have a sync associated with it we make available the full description*/
                                    if (serie_syncs.size() == 0) {
                                        // With no saved syncs, any release of the episode counts,
                                        // so the description has no sync suffix: name, number and
                                        // title joined by single spaces.
                                        String full_sub = temp_sname + " " + temp_enumber + " " + temp_etitle;
                                        String full_sub_quote = quotes_check(full_sub);
                                        // Checks whether this exact description was announced
                                        // before, in this run or an earlier one.
                                        query = "SELECT "+COLUMN_NOTIFY_SUBS+" FROM "+TABLE_MY_NOTIFY_SUBS+" WHERE "+COLUMN_NOTIFY_SUBS+" like '"+full_sub_quote+"'";
                                        ArrayList<String> notifysubs = mySQLiteAdapter.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
                                        if (notifysubs.size() == 0) {
                                            // Recording the description before announcing it makes
                                            // every later check skip it, so each description is
                                            // announced at most once across runs.
                                            query = "INSERT INTO "+TABLE_MY_NOTIFY_SUBS+"("+COLUMN_NOTIFY_SUBS+") VALUES ('"+full_sub_quote+"')";
                                            mySQLiteAdapter.execute_query(query);
                                            array_list_all_new_subs.add(full_sub);
                                            // Appends one eight-slot record; the three empty
                                            // strings fill the rlsid, team and fmt slots because
                                            // no sync was matched.
                                            array_list_contact_series.add(temp_ssnnum);
                                            array_list_contact_series.add(temp_srsid);
                                            array_list_contact_series.add(temp_epsid);
                                            array_list_contact_series.add(temp_ssnid);
                                            array_list_contact_series.add("");
                                            array_list_contact_series.add("");
                                            array_list_contact_series.add("");
                                            array_list_contact_series.add(full_sub);
                                        }
                                    } else {
                                        // Every fmt of the entry is compared with every saved
                                        // sync, and each equal pair yields a description ending in
                                        // that sync name in parentheses. If the same fmt appears
                                        // twice, the second pass finds the description already in
                                        // TABLE_MY_NOTIFY_SUBS and adds nothing.
                                        for (int j = 0; j < array_list_syncs.size(); j++) {
                                            for (int i = 0; i < serie_syncs.size(); i++) {
                                                /**If the sync is associated you will be notified if the sub is available on the subs list*/
                                                if (array_list_syncs.get(j).equals(serie_syncs.get(i))) {
                                                    // Example: fmt list A, B and saved syncs B give one
                                                    // match at j 1, producing a description ending in
                                                    // (B), with team and rlsid taken from position 1.
                                                    String full_sub_with_sync = temp_sname + " " + temp_enumber + " " + temp_etitle + " (" + serie_syncs.get(i) + ")";
                                                    String full_sub_with_syng_quote = quotes_check(full_sub_with_sync);
                                                    query = "SELECT " + COLUMN_NOTIFY_SUBS + " FROM " + TABLE_MY_NOTIFY_SUBS + " WHERE " + COLUMN_NOTIFY_SUBS + " like '" + full_sub_with_syng_quote + "'";
                                                    ArrayList<String> notifysubs = mySQLiteAdapter.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
                                                    if (notifysubs.size() == 0) {
                                                        query = "INSERT INTO " + TABLE_MY_NOTIFY_SUBS + "(" + COLUMN_NOTIFY_SUBS + ") VALUES ('" + full_sub_with_syng_quote + "')";
                                                        mySQLiteAdapter.execute_query(query);
                                                        array_list_all_new_subs.add(full_sub_with_sync);
                                                        array_list_contact_series.add(temp_ssnnum);
                                                        array_list_contact_series.add(temp_srsid);
                                                        array_list_contact_series.add(temp_epsid);
                                                        array_list_contact_series.add(temp_ssnid);
                                                        // Index j is reused on the team and rlsid lists, so
                                                        // this relies on the entry listing at least as many
                                                        // team and sr elements as fmt elements, in matching
                                                        // order; otherwise get throws.
                                                        array_list_contact_series.add(array_list_rlsid.get(j));
                                                        array_list_contact_series.add(array_list_teams.get(j));
                                                        array_list_contact_series.add(array_list_syncs.get(j));
                                                        array_list_contact_series.add(full_sub_with_sync);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // A SUCCESS marker is added once for each group read, after all its
                            // entries are processed.
                            array_list_result.add("SUCCESS");
                        }
                    }
                    else{
                        // Without the only-new preference the two sync groups are read as well;
                        // the per-entry steps that follow are the same as in the branch above.
                        Elements group_elements = doc.select("sublgroups[downame=48h New],sublgroups[downame=Week New],sublgroups[downame=48h Sync],sublgroups[downame=Week Sync]");
                        for (Element element_middle : group_elements) {
                            Elements big_elements = element_middle.select("subg");
                            for(Element element_small : big_elements){
                                temp_sname="";temp_enumber="";temp_etitle="";temp_sr="";temp_ssnnum="";temp_srsid="";temp_epsid="";temp_ssnid="";
                                for(Element e_sname : element_small.select("sname")) {
                                    temp_sname = e_sname.text();
                                    count++;
                                }
                                for(Element e_enumber : element_small.select("enumber")) {
                                    temp_enumber = e_enumber.text();
                                }
                                for(Element e_et : element_small.select("etitle")) {
                                    temp_etitle = e_et.text();
                                }
                                array_list_syncs.clear();
                                for(Element e_fmt : element_small.select("fmt")) {
                                    array_list_syncs.add(e_fmt.text());
                                }
                                array_list_teams.clear();
                                for(Element e_team : element_small.select("team")) {
                                    array_list_teams.add(e_team.text());
                                }
                                array_list_rlsid.clear();
                                for(Element e_sr : element_small.select("sr")) {
                                    temp_sr = e_sr.attr("rlsid");
                                    if(temp_sr!=null) array_list_rlsid.add(e_sr.attr("rlsid"));
                                    else array_list_rlsid.add("");
                                }
                                for(Element e_sgt : element_small.select("sgt")) {
                                    temp_ssnnum = e_sgt.attr("ssnnum");
                                    if(temp_ssnnum==null) temp_ssnnum="";
                                    temp_srsid = e_sgt.attr("srsid");
                                    if(temp_srsid==null) temp_srsid="";
                                    temp_epsid = e_sgt.attr("epsid");
                                    if(temp_epsid==null) temp_epsid="";
                                    temp_ssnid = e_sgt.attr("ssnid");
                                    if(temp_ssnid==null) temp_ssnid="";
                                }
                                /**We check if the serie exists on db*/
                                String serie = quotes_check(temp_sname);
                                query = "SELECT "+COLUMN_SERIE+" , "+"id"+" FROM "+TABLE_MY_SERIES+" WHERE "+COLUMN_SERIE+" like '"+serie+"'";
                                ArrayList<String> serie_id = mySQLiteAdapter.search_one_row_return_results(query, "id", false);
                                /**If the serie is on user favorites DB we proceed to check the syncs on user syncs DB*/
                                if(serie_id.size()>0) {
                                    query = "SELECT " + COLUMN_SYNCS + " , " + COLUMN_INDEX + " FROM " + TABLE_MY_SYNCS + " WHERE " + COLUMN_INDEX + " like '" + serie_id.get(0) + "'";
                                    ArrayList<String> serie_syncs = mySQLiteAdapter.search_one_row_return_results(query, COLUMN_SYNCS, false);
                                    /**If the serie does not have a sync associated with it we make available the full description*/
                                    if (serie_syncs.size() == 0) {
                                        String full_sub = temp_sname + " " + temp_enumber + " " + temp_etitle;
                                        String full_sub_quote = quotes_check(full_sub);
                                        query = "SELECT "+COLUMN_NOTIFY_SUBS+" FROM "+TABLE_MY_NOTIFY_SUBS+" WHERE "+COLUMN_NOTIFY_SUBS+" like '"+full_sub_quote+"'";
                                        ArrayList<String> notifysubs = mySQLiteAdapter.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
                                        if (notifysubs.size() == 0) {
                                            query = "INSERT INTO "+TABLE_MY_NOTIFY_SUBS+"("+COLUMN_NOTIFY_SUBS+") VALUES ('"+full_sub_quote+"')";
                                            mySQLiteAdapter.execute_query(query);
                                            array_list_all_new_subs.add(full_sub);
                                            array_list_contact_series.add(temp_ssnnum);
                                            array_list_contact_series.add(temp_srsid);
                                            array_list_contact_series.add(temp_epsid);
                                            array_list_contact_series.add(temp_ssnid);
                                            array_list_contact_series.add("");
                                            array_list_contact_series.add("");
                                            array_list_contact_series.add("");
                                            array_list_contact_series.add(full_sub);
                                        }
                                    } else {
                                        for (int j = 0; j < array_list_syncs.size(); j++) {
                                            for (int i = 0; i < serie_syncs.size(); i++) {
                                                /**If the sync is associated you will be notified if the sub is available on the subs list*/
                                                if (array_list_syncs.get(j).equals(serie_syncs.get(i))) {
                                                    String full_sub_with_sync = temp_sname + " " + temp_enumber + " " + temp_etitle + " (" + serie_syncs.get(i) + ")";
                                                    String full_sub_with_syng_quote = quotes_check(full_sub_with_sync);
                                                    query = "SELECT " + COLUMN_NOTIFY_SUBS + " FROM " + TABLE_MY_NOTIFY_SUBS + " WHERE " + COLUMN_NOTIFY_SUBS + " like '" + full_sub_with_syng_quote + "'";
                                                    ArrayList<String> notifysubs = mySQLiteAdapter.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
                                                    if (notifysubs.size() == 0) {
                                                        query = "INSERT INTO " + TABLE_MY_NOTIFY_SUBS + "(" + COLUMN_NOTIFY_SUBS + ") VALUES ('" + full_sub_with_syng_quote + "')";
                                                        mySQLiteAdapter.execute_query(query);
                                                        array_list_all_new_subs.add(full_sub_with_sync);
                                                        array_list_contact_series.add(temp_ssnnum);
                                                        array_list_contact_series.add(temp_srsid);
                                                        array_list_contact_series.add(temp_epsid);
                                                        array_list_contact_series.add(temp_ssnid);
                                                        array_list_contact_series.add(array_list_rlsid.get(j));
                                                        array_list_contact_series.add(array_list_teams.get(j));
                                                        array_list_contact_series.add(array_list_syncs.get(j));
                                                        array_list_contact_series.add(full_sub_with_sync);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // One marker per group here as well.
                            array_list_result.add("SUCCESS");
                        }
                    }
                    // The notification is built only when at least one description was recorded;
                    // otherwise nothing is shown and only the counters change.
                    if(array_list_all_new_subs.size()>0){
                        for(int i=0;i<array_list_all_new_subs.size();i++){
                            // Descriptions are appended to the field's existing text, each
                            // followed by a blank line, giving the multi-line notification body.
                            notification_episode_titles = notification_episode_titles + array_list_all_new_subs.get(i)+"\n\n";
                        }
                        for(int i=0;i<array_list_all_new_subs.size();i++){
                            // HTML break tags are used for the copy that onPostExecute saves under
                            // LastSubsHistory.
                            recent_history = recent_history + array_list_all_new_subs.get(i)+"<br><br>";
                        }
                        String number_of_subs;
                        // The count followed by a plural or singular resource string, for example
                        // 3 with the plural form or 1 with the singular.
                        if(array_list_all_new_subs.size()>1) number_of_subs = array_list_all_new_subs.size()+" "+getResources().getString(R.string.new_subs_sql2);
                        else number_of_subs = array_list_all_new_subs.size()+" "+getResources().getString(R.string.new_sub_sql2);
                        // The current time in milliseconds, truncated to int, serves as
                        // notification id, PendingIntent request code and part of the action, so
                        // successive runs post separate notifications rather than replacing one
                        // another.
                        int requestID = (int) System.currentTimeMillis();
                        // The ringtone preference holds a URI string; its default points at the
                        // system notification sound setting.
                        Uri sound = Uri.parse(ringtone);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CheckOnceService.this)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setTicker(notification_episode_titles)
                                .setLights(led_color, led_on, led_off)
                                .setContentTitle(number_of_subs)
                                .setContentText(notification_episode_titles)
                                .setSound(sound)
                                .setAutoCancel(true);
                        // Maximum priority lets the notification show as heads-up on platform
                        // versions that support it.
                        if(pref_heads_up_notification) mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                        if(pref_large_icon_notification){
                            Bitmap icon;
                            // A cover is fetched only for a single announcement, since only then
                            // does the notification concern one series. Slots 1 and 0 of the first
                            // eight-slot record, srsid and ssnnum, form the file name: srsid 12
                            // and ssnnum 3 give pix/cvr/s12_3.jpg under the base URL.
                            if(array_list_all_new_subs.size()==1 && !show_images){
                                String image_url = xsubs_url+"pix/cvr/s"+array_list_contact_series.get(1)+"_"+array_list_contact_series.get(0)+".jpg";
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.drawable.ic_notification_big)
                                        .showImageOnFail(R.drawable.ic_notification_big)
                                        .build();
                                ImageLoader loader = ImageLoader.getInstance();
                                ImageSize targetSize = new ImageSize(97,144); // result Bitmap will be fit to this size
                                // loadImageSync blocks until the image is loaded, which
                                // doInBackground can afford because it runs off the main thread.
                                icon = loader.loadImageSync(image_url, targetSize, options);
                            }
                            else {
                                // The bundled big icon is used for several announcements or when
                                // the image preference is set.
                                icon = BitmapFactory.decodeResource(CheckOnceService.this.getResources(),
                                        R.drawable.ic_notification_big);
                            }
                            mBuilder.setLargeIcon(icon);
                        }
                        Intent notificationIntent = new Intent(CheckOnceService.this, Notification.class);
                        // The activity receives the title text under first and the flat eight-slot
                        // list under EXTRAS, from which it can rebuild each announcement.
                        notificationIntent.putExtra("first", number_of_subs);
                        notificationIntent.putExtra("EXTRAS", array_list_contact_series);
                        // Set the Activity to start in a new, empty task
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Create the PendingIntent
                        notificationIntent.setAction("myString" + requestID);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(CheckOnceService.this);
                        stackBuilder.addParentStack(Notification.class);
                        stackBuilder.addNextIntent(notificationIntent);
                        // The PendingIntent wraps notificationIntent directly, with request code
                        // requestID and no flags.
                        PendingIntent resultPendingIntent =
                                PendingIntent.getActivity(
                                        CheckOnceService.this, requestID, notificationIntent, 0);
                        notificationIntent.setData(Uri.parse("mystring" + requestID));
                        mBuilder.setContentIntent(resultPendingIntent);
                        NotificationManager mNotificationManager =(NotificationManager) CheckOnceService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Posting under requestID keeps each run's notification separate from
                        // earlier ones.
                        mNotificationManager.notify(requestID, mBuilder.build());
                    }
                    // No sname at all means the index had nothing to check; the empty string lets
                    // onPostExecute count the run as skipped when it is the only status.
                    if(count ==0) {
                        array_list_result.add("");
                    }
                }
                else {
                    // A null document is reported the same way as an empty one.
                    array_list_result.add("");
                }
            } catch (IOException e) {
                // Fetch failures become the Exception Caught status, which onPostExecute counts as
                // a skipped run.
                array_list_result.add("Exception Caught");
            } finally {
                // Closes the database whether the run succeeded, found nothing or failed.
                if (mySQLiteAdapter != null) mySQLiteAdapter.close();
            }
            return array_list_result;
        }

        /**
         * A cancelled task still ends the service, so it does not stay running without work.
         */
        @Override
        protected void onCancelled() {
            CheckOnceService.this.stopSelf();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            /**If there is a failure updating we write the SKIPPED message on preferences*/
            if(result.get(0).equalsIgnoreCase("Exception Caught")) {
                // Runs on the main thread after doInBackground. A failed fetch raises TimesSkipped
                // by one and stores a localized date-time stamp plus a resource suffix as
                // LastFailedAutoSearch; commit writes synchronously.
                final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                final SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();
                Integer times_skipped = shared_preferences.getInt("TimesSkipped", 0);
                String time_stamp = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime())+" "+getBaseContext().getResources().getString(R.string.last_time_service);
                shared_preferences_editor.putInt("TimesSkipped", times_skipped + 1);
                shared_preferences_editor.putString("LastFailedAutoSearch", time_stamp);
                shared_preferences_editor.commit();
            }
            /**If no subs were found on the list we also write the SKIPPED message on preferences*/
            else if(result.get(0).equals("") && result.size()==1){
                // Only a status list of exactly one empty string lands here. If the empty string
                // follows markers, for example two groups with no entries giving SUCCESS, SUCCESS
                // and an empty string, the first element is SUCCESS and the run counts as
                // performed.
                final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                final SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();
                Integer times_skipped = shared_preferences.getInt("TimesSkipped", 0);
                String time_stamp = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime())+" "+getBaseContext().getResources().getString(R.string.last_time_service);
                shared_preferences_editor.putInt("TimesSkipped", times_skipped + 1);
                shared_preferences_editor.putString("LastFailedAutoSearch", time_stamp);
                shared_preferences_editor.commit();
            }

            /**Otherwise we write the times performed on preferences and the recent subs history, if any*/
            else{
                final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                final SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();
                String time_stamp = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime())+" "+getBaseContext().getResources().getString(R.string.last_time_service);
                // Any other status counts as a completed run: TimesRun goes up by one and
                // LastAutoSearch gets the time stamp.
                Integer times_run = shared_preferences.getInt("TimesRun", 0);
                times_run = times_run + 1;
                shared_preferences_editor.putString("LastAutoSearch", time_stamp);
                shared_preferences_editor.putInt("TimesRun", times_run);
                // When this run announced nothing, the previously saved history is left as it is.
                if(!recent_history.equals(""))shared_preferences_editor.putString("LastSubsHistory", recent_history);
                shared_preferences_editor.commit();
            }
            // Every outcome ends the service once the preferences are saved.
            CheckOnceService.this.stopSelf();
        }
    }


    /**
     * Parser for the lite index layout, which lists subg entries without groups, so the only-new
     * preference is not consulted. Its steps, status values and preference updates match
     * LongOperationSearchNEW, except that the description uses stitle where the other task uses
     * enumber.
     */
    private class LongOperationSearchOLD extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        public ArrayList<String> doInBackground(String... params) {
            ArrayList<String> array_list_result = new ArrayList<>();
            try{
                array_list_all_new_subs.clear();
                array_list_teams.clear();
                array_list_rlsid.clear();
                array_list_contact_series.clear();
                recent_history="";
                String temp_etitle,temp_stitle,temp_sname,temp_sr,temp_ssnnum,temp_srsid,temp_epsid, temp_ssnid;
                Document doc = Jsoup.connect(url).timeout(8000).get();
                int count = 0;
                if(doc != null){
                    mySQLiteAdapter = new SQLiteAdapter(CheckOnceService.this);
                    mySQLiteAdapter.openToRead();
                    // Every subg in the document, at any depth, is processed.
                    Elements big_elements = doc.select("subg");
                    for (Element element_small : big_elements) {
                        // Per-entry values are reset, as in the full-index task, so absent
                        // elements leave empty strings.
                        temp_sname="";temp_stitle="";temp_etitle="";temp_sr="";temp_ssnnum="";temp_srsid="";temp_epsid="";temp_ssnid="";
                        for(Element e_sname : element_small.select("sname")) {
                            temp_sname = e_sname.text();
                            count++;
                        }
                        for(Element e_st : element_small.select("stitle")) {
                            temp_stitle = e_st.text();
                        }
                        for(Element e_et : element_small.select("etitle")) {
                            temp_etitle = e_et.text();
                        }
                        array_list_syncs.clear();
                        for(Element e_fmt : element_small.select("fmt")) {
                            array_list_syncs.add(e_fmt.text());
                        }
                        array_list_teams.clear();
                        for(Element e_team : element_small.select("team")) {
                            array_list_teams.add(e_team.text());
                        }
                        array_list_rlsid.clear();
                        for(Element e_sr : element_small.select("sr")) {
                            temp_sr = e_sr.attr("rlsid");
                            if (temp_sr != null) array_list_rlsid.add(e_sr.attr("rlsid"));
                            else array_list_rlsid.add("");
                        }
                        for(Element e_sgt : element_small.select("sgt")) {
                            temp_ssnnum = e_sgt.attr("ssnnum");
                            if(temp_ssnnum==null) temp_ssnnum="";
                            temp_srsid = e_sgt.attr("srsid");
                            if(temp_srsid==null) temp_srsid="";
                            temp_epsid = e_sgt.attr("epsid");
                            if(temp_epsid==null) temp_epsid="";
                            temp_ssnid = e_sgt.attr("ssnid");
                            if(temp_ssnid==null) temp_ssnid="";
                        }
                        /**We check if the serie exists on db*/
                        String serie = quotes_check(temp_sname);
                        query = "SELECT "+COLUMN_SERIE+" , "+"id"+" FROM "+TABLE_MY_SERIES+" WHERE "+COLUMN_SERIE+" like '"+serie+"'";
                        ArrayList<String> serie_id = mySQLiteAdapter.search_one_row_return_results(query, "id", false);
                        /**If the serie is on user favorites DB we proceed to check the syncs on user syncs DB*/
                        if(serie_id.size()>0) {
                            query = "SELECT " + COLUMN_SYNCS + " , " + COLUMN_INDEX + " FROM " + TABLE_MY_SYNCS + " WHERE " + COLUMN_INDEX + " like '" + serie_id.get(0) + "'";
                            ArrayList<String> serie_syncs = mySQLiteAdapter.search_one_row_return_results(query, COLUMN_SYNCS, false);
                            /**If the serie does not have a sync associated with it we make available the full description*/
                            if (serie_syncs.size() == 0) {
                                // Name and stitle are joined by a space but etitle follows stitle
                                // directly; the sync variant below adds the sync name in
                                // parentheses.
                                String full_sub = temp_sname + " " + temp_stitle + temp_etitle;
                                String full_sub_quote = quotes_check(full_sub);
                                query = "SELECT "+COLUMN_NOTIFY_SUBS+" FROM "+TABLE_MY_NOTIFY_SUBS+" WHERE "+COLUMN_NOTIFY_SUBS+" like '"+full_sub_quote+"'";
                                ArrayList<String> notifysubs = mySQLiteAdapter.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
                                if (notifysubs.size() == 0) {
                                    query = "INSERT INTO "+TABLE_MY_NOTIFY_SUBS+"("+COLUMN_NOTIFY_SUBS+") VALUES ('"+full_sub_quote+"')";
                                    mySQLiteAdapter.execute_query(query);
                                    array_list_all_new_subs.add(full_sub);
                                    array_list_contact_series.add(temp_ssnnum);
                                    array_list_contact_series.add(temp_srsid);
                                    array_list_contact_series.add(temp_epsid);
                                    array_list_contact_series.add(temp_ssnid);
                                    array_list_contact_series.add("");
                                    array_list_contact_series.add("");
                                    array_list_contact_series.add("");
                                    array_list_contact_series.add(full_sub);
                                }
                            } else {
                                for (int j = 0; j < array_list_syncs.size(); j++) {
                                    for (int i = 0; i < serie_syncs.size(); i++) {
                                        /**If the sync is associated you will be notified if the sub is available on the subs list*/
                                        if (array_list_syncs.get(j).equals(serie_syncs.get(i))) {
                                            String full_sub_with_sync = temp_sname + " " + temp_stitle + temp_etitle + " (" + serie_syncs.get(i) + ")";
                                            String full_sub_with_syng_quote = quotes_check(full_sub_with_sync);
                                            query = "SELECT " + COLUMN_NOTIFY_SUBS + " FROM " + TABLE_MY_NOTIFY_SUBS + " WHERE " + COLUMN_NOTIFY_SUBS + " like '" + full_sub_with_syng_quote + "'";
                                            ArrayList<String> notifysubs = mySQLiteAdapter.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
                                            if (notifysubs.size() == 0) {
                                                query = "INSERT INTO " + TABLE_MY_NOTIFY_SUBS + "(" + COLUMN_NOTIFY_SUBS + ") VALUES ('" + full_sub_with_syng_quote + "')";
                                                mySQLiteAdapter.execute_query(query);
                                                array_list_all_new_subs.add(full_sub_with_sync);
                                                array_list_contact_series.add(temp_ssnnum);
                                                array_list_contact_series.add(temp_srsid);
                                                array_list_contact_series.add(temp_epsid);
                                                array_list_contact_series.add(temp_ssnid);
                                                array_list_contact_series.add(array_list_rlsid.get(j));
                                                array_list_contact_series.add(array_list_teams.get(j));
                                                array_list_contact_series.add(array_list_syncs.get(j));
                                                array_list_contact_series.add(full_sub_with_sync);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Here a marker is added once per entry rather than per group, so any subg
                        // entry makes the first status SUCCESS.
                        array_list_result.add("SUCCESS");
                    }
                    // Notification text, history and intent are built exactly as in
                    // LongOperationSearchNEW.
                    if(array_list_all_new_subs.size()>0){
                        for(int i=0;i<array_list_all_new_subs.size();i++){
                            notification_episode_titles = notification_episode_titles + array_list_all_new_subs.get(i)+"\n\n";
                        }
                        for(int i=0;i<array_list_all_new_subs.size();i++){
                            recent_history = recent_history + array_list_all_new_subs.get(i)+"<br><br>";
                        }
                        String number_of_subs;
                        if(array_list_all_new_subs.size()>1) number_of_subs = array_list_all_new_subs.size()+" "+getResources().getString(R.string.new_subs_sql2);
                        else number_of_subs = array_list_all_new_subs.size()+" "+getResources().getString(R.string.new_sub_sql2);
                        int requestID = (int) System.currentTimeMillis();
                        Uri sound = Uri.parse(ringtone);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CheckOnceService.this)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setTicker(notification_episode_titles)
                                .setLights(led_color, led_on, led_off)
                                .setContentTitle(number_of_subs)
                                .setContentText(notification_episode_titles)
                                .setSound(sound)
                                .setAutoCancel(true);
                        if(pref_heads_up_notification) mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                        if(pref_large_icon_notification){
                            Bitmap icon;
                            if(array_list_all_new_subs.size()==1 && !show_images){
                                // Same cover rule as the full-index task: exactly one announcement
                                // and the image preference not set.
                                String image_url = xsubs_url+"pix/cvr/s"+array_list_contact_series.get(1)+"_"+array_list_contact_series.get(0)+".jpg";
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.drawable.ic_notification_big)
                                        .showImageOnFail(R.drawable.ic_notification_big)
                                        .build();
                                ImageLoader loader = ImageLoader.getInstance();
                                ImageSize targetSize = new ImageSize(97,144); // result Bitmap will be fit to this size
                                icon = loader.loadImageSync(image_url, targetSize, options);
                            }
                            else {
                                icon = BitmapFactory.decodeResource(CheckOnceService.this.getResources(),
                                        R.drawable.ic_notification_big);
                            }
                            mBuilder.setLargeIcon(icon);
                        }
                        Intent notificationIntent = new Intent(CheckOnceService.this, Notification.class);
                        notificationIntent.putExtra("first", number_of_subs);
                        notificationIntent.putExtra("EXTRAS", array_list_contact_series);
                        // Set the Activity to start in a new, empty task
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Create the PendingIntent
                        notificationIntent.setAction("myString" + requestID);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(CheckOnceService.this);
                        stackBuilder.addParentStack(Notification.class);
                        stackBuilder.addNextIntent(notificationIntent);
                        PendingIntent resultPendingIntent =
                                PendingIntent.getActivity(
                                        CheckOnceService.this, requestID, notificationIntent, 0);
                        notificationIntent.setData(Uri.parse("mystring" + requestID));
                        mBuilder.setContentIntent(resultPendingIntent);
                        NotificationManager mNotificationManager =(NotificationManager) CheckOnceService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(requestID, mBuilder.build());
                    }
                    // An index with subg entries but no sname elements still starts with SUCCESS,
                    // so only an index without any subg reaches onPostExecute as a lone empty
                    // string.
                    if(count ==0) {
                        array_list_result.add("");
                    }
                }
                else {
                    array_list_result.add("");
                }
            } catch (IOException e) {
                // As in the full-index task, a failed fetch becomes the Exception Caught status.
                array_list_result.add("Exception Caught");
            } finally {
                // The database closes on every path out of the try block.
                if (mySQLiteAdapter != null) mySQLiteAdapter.close();
            }
            return array_list_result;
        }

        @Override
        protected void onCancelled() {
            // Cancellation ends the service here too.
            CheckOnceService.this.stopSelf();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            /**If there is a failure updating we write the SKIPPED message on preferences*/
            if(result.get(0).equalsIgnoreCase("Exception Caught")) {
                // Same three outcomes and preference keys as in the full-index task's
                // onPostExecute.
                final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                final SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();
                Integer times_skipped = shared_preferences.getInt("TimesSkipped", 0);
                String time_stamp = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime())+" "+getBaseContext().getResources().getString(R.string.last_time_service);
                shared_preferences_editor.putInt("TimesSkipped", times_skipped + 1);
                shared_preferences_editor.putString("LastFailedAutoSearch", time_stamp);
                shared_preferences_editor.commit();
            }
            /**If no subs were found on the list we also write the SKIPPED message on preferences*/
            else if(result.get(0).equals("") && result.size()==1){
                final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                final SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();
                Integer times_skipped = shared_preferences.getInt("TimesSkipped", 0);
                String time_stamp = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime())+" "+getBaseContext().getResources().getString(R.string.last_time_service);
                shared_preferences_editor.putInt("TimesSkipped", times_skipped + 1);
                shared_preferences_editor.putString("LastFailedAutoSearch", time_stamp);
                shared_preferences_editor.commit();
            }

            /**Otherwise we write the times performed on preferences and the recent subs history, if any*/
            else{
                final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                final SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();
                String time_stamp = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime())+" "+getBaseContext().getResources().getString(R.string.last_time_service);
                Integer times_run = shared_preferences.getInt("TimesRun", 0);
                times_run = times_run + 1;
                shared_preferences_editor.putString("LastAutoSearch", time_stamp);
                shared_preferences_editor.putInt("TimesRun", times_run);
                if(!recent_history.equals(""))shared_preferences_editor.putString("LastSubsHistory", recent_history);
                shared_preferences_editor.commit();
            }
            // The service stops after the counters and history are written.
            CheckOnceService.this.stopSelf();
        }
    }
}
