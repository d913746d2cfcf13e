/*
 * Runs a scheduled check for new subtitles and notifies about ones not reported before. set_alarm
 * registers a repeating wakeup alarm that delivers this receiver. onReceive loads the user's
 * settings from the default SharedPreferences and skips the run inside a configured quiet window;
 * otherwise it starts one of two AsyncTasks, chosen by the lite-search setting. Each task
 * downloads an XML index with jsoup, matches its entries against series and syncs stored through
 * SQLiteAdapter, and inserts each newly found subtitle key into a notified table so it is reported
 * once, then posts one notification listing the finds. Fields carry settings and result lists from
 * onReceive into the task, and onPostExecute writes counters and timestamps to preferences before
 * finishing the goAsync result.
 */
package com.prirolor.xsubs.autosearch;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.SQLiteAdapter;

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
 * Instance fields are the only channel between onReceive and the AsyncTask it starts, so every
 * setting the task reads must be assigned in onReceive before execute() is called.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver{

	/**
	 * Index address: xsubs_url plus indexg.xml or index.xml, chosen in onReceive; both tasks
	 * download it, so it must be set before either runs.
	 */
	private String url;
	/**
	 * Context from onReceive, used later by the task for the database, resources, notifications,
	 * preferences and toasts.
	 */
	private Context mContext;
    /**
     * Seconds between checks; it is changed only to one of the accepted values listed in onReceive
     * and set_alarm, so any other stored setting leaves 21600.
     */
    private Integer update_time = 21600; /* 21600 sec = 6 hours default */
    /**
     * Created and opened for reading only after a successful download, and closed in the task's
     * finally block.
     */
    private SQLiteAdapter sqlite_adapter;
    /**
     * Result of goAsync(); onPostExecute calls finish() on it, and that call ends the broadcast.
     */
    private PendingResult pending_result;
    /**
     * Scratch text for each SQL statement; every lookup and insert overwrites it just before use.
     */
    private String query = "";
    private static final String time_format = "HH:mm";
    
    /**
     * Followed series are matched by name in myseries, their wanted sync names are read from
     * mysyncs where sindex equals the series id, and keys already announced are kept in
     * mynotifysubs so each is reported once.
     */
    private static final String TABLE_MY_SERIES = "myseries";
	private static final String COLUMN_SERIE = "serie";
    
    private static final String TABLE_MY_SYNCS = "mysyncs";
	private static final String COLUMN_INDEX = "sindex";
	private static final String COLUMN_SYNCS = "syncs";
	
	private static final String TABLE_MY_NOTIFY_SUBS = "mynotifysubs";
    private static final String COLUMN_NOTIFY_SUBS = "notifysubs";

    /**
     * Notification ticker and body text: each new key followed by a blank line.
     */
    private String notification_episode_titles = "";
    private String ringtone;
    
    /**
     * The same keys joined with <br><br>; onPostExecute stores it as LastSubsHistory only when it
     * is not empty, so a run with no finds keeps the earlier history.
     */
    private String for_recent_sub_history = "";
    /**
     * Formatted date-time of the expected next check, or the never text after cancel_alarm;
     * written to the NextUpdateIs preference.
     */
    private String next_update;
    
    /**
     * Per-entry lists of fmt texts, team texts and sr rlsid attributes; they are cleared for each
     * subg and read together at the same index.
     */
    private final ArrayList<String> array_list_syncs = new ArrayList<String>();
    /**
     * Keys found new in this run; its size decides whether a notification is posted, whether the
     * title uses the singular or plural string, and whether a cover image may be fetched.
     */
    private final ArrayList<String> array_list_all_new_subs = new ArrayList<String>();
    private final ArrayList<String> array_list_teams = new ArrayList<String>();
    private final ArrayList<String> array_list_rlsid= new ArrayList<String>();
	/**
	 * Flat list of eight strings per new subtitle, in the order ssnnum, srsid, epsid, ssnid,
	 * rlsid, team, sync, key; the three release fields are empty when the series has no stored
	 * syncs. The whole list goes into the EXTRAS extra, and entries 0 and 1 build the cover image
	 * address.
	 */
	private final ArrayList<String> array_list_contact_series = new ArrayList<String>();
	
    /**
     * Notification LED settings: a color picked from codes 1 to 6, and on and off durations in
     * milliseconds.
     */
    private int led_color = Color.BLUE;
	private Integer led_on = 300;
	private Integer led_off = 1000;
    /**
     * Used only by the indexg.xml search: when true, just the 48h New and Week New groups are
     * read; otherwise the two Sync groups are read as well.
     */
    private Boolean pref_autosearch_only_new = false;
    private Boolean pref_heads_up_notification = false;
	private Boolean pref_large_icon_notification = false;
	/**
	 * Site base address; the index file name and the cover path are appended to it directly, so it
	 * needs a trailing slash, as its default has.
	 */
	private String xsubs_url;
	/**
	 * True only when quiet hours are enabled and compare_dates finds the current time inside the
	 * window.
	 */
	private Boolean is_sleep_time = false;
	/**
	 * Created in onReceive only when quiet hours are enabled; compare_dates and parse_date use it,
	 * so they must run after that assignment.
	 */
	private SimpleDateFormat simple_date_format;
	/**
	 * Quiet window bounds as HH:mm text; the end may be earlier than the start, which makes the
	 * window span midnight.
	 */
	private String start_time;
	private String end_time;
	/**
	 * Holds the pref_hide_images setting; a cover is fetched only while it is false.
	 */
	private Boolean show_images = false;

    /**
     * Handles each alarm delivery: it loads settings into fields, then, outside quiet hours,
     * either starts a search task when online or records a skipped run when offline. The method
     * returns right after execute(), and the search continues in the task under goAsync.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	mContext = context;
    	
    	/* Make SharedPreferences for The Settings Stored Somewhere */
		SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Preferences are read afresh on each delivery, so a changed setting applies from the next
		// run.
		xsubs_url = shared_preferences.getString("xsubs_url", "http://www.xsubs.tv/");
		Boolean pref_lite_search = shared_preferences.getBoolean("pref_lite_search", false);
		pref_autosearch_only_new = shared_preferences.getBoolean("pref_autosearch_only_new", false);
		String str_led_color = shared_preferences.getString("ledcolor", "1");
		String str_led_on = shared_preferences.getString("time_led_on", "300");
		String str_led_off = shared_preferences.getString("time_led_off", "1000");
		// Interval stored as text holding seconds; it is mapped to update_time below.
		String pref_update_time = shared_preferences.getString("updatetime", "21600");
		ringtone = shared_preferences.getString("pref_ringtone", "content://settings/system/notification_sound");
		Boolean pref_sleep_time = shared_preferences.getBoolean("pref_sleep_time", false);
		start_time = shared_preferences.getString("start_time", "01:00");
		end_time = shared_preferences.getString("end_time", "07:00");
		pref_heads_up_notification = shared_preferences.getBoolean("pref_heads_up_notification", false);
		pref_large_icon_notification = shared_preferences.getBoolean("pref_large_icon_notification", false);
		show_images = shared_preferences.getBoolean("pref_hide_images", false);
		
		if(pref_sleep_time) {
			
			// Locale.US keeps the digit parsing of the HH:mm pattern independent of the device
			// locale.
			simple_date_format = new SimpleDateFormat(time_format, Locale.US);
			is_sleep_time = compare_dates();
			
		}
		
		/* First Check String(s) If Can Cast To Integer */
		try {
			// If str_led_on is not a number, both durations keep 300 and 1000; if only str_led_off
			// fails, led_on takes its parsed value and led_off stays 1000.
			led_on = Integer.parseInt(str_led_on);
			led_off = Integer.parseInt(str_led_off);
		} catch (NumberFormatException nfe) { }
		
		/* Set LED Color */
		if(str_led_color.equals("1")) {
			// A code outside 1 to 6 leaves the default blue.
			led_color = Color.BLUE;
		} else if(str_led_color.equals("2")) {
			led_color = Color.RED;
		} else if(str_led_color.equals("3")) {
			led_color = Color.GREEN;
		} else if(str_led_color.equals("4")) {
			led_color = Color.MAGENTA;
		} else if(str_led_color.equals("5")) {
			led_color = Color.YELLOW;
		} else if(str_led_color.equals("6")) {
			led_color = Color.WHITE;
		}
		
		/* Set Update Seconds */
		if(pref_update_time.equals("1800")) {
        	
        	// Only these exact strings change update_time; for example, "3600" gives one hour,
        	// while "900" or an empty string keeps the default 21600 seconds, six hours.
        	update_time = 1800;
        	
        } else if(pref_update_time.equals("3600")) {
        	
        	update_time = 3600;
        	
        } else if(pref_update_time.equals("7200")) {
        	
        	update_time = 7200;
        	
        } else if(pref_update_time.equals("14400")) {
        	
        	update_time = 14400;
        	
        } else if(pref_update_time.equals("21600")) {
        	
        	update_time = 21600;
        	
        } else if(pref_update_time.equals("28800")) {
        	
        	update_time = 28800;
        	
        } else if(pref_update_time.equals("36000")) {
        	
        	update_time = 36000;
        	
        } else if(pref_update_time.equals("43200")) {
        	
        	update_time = 43200;
        	
        } else if(pref_update_time.equals("50400")) {
        	
        	update_time = 50400;
        	
        } else if(pref_update_time.equals("57600")) {
        	
        	update_time = 57600;
        	
        } else if(pref_update_time.equals("64800")) {
        	
        	update_time = 64800;
        	
        } else if(pref_update_time.equals("72000")) {
        	
        	update_time = 72000;
        	
        } else if(pref_update_time.equals("79200")) {
        	
        	update_time = 79200;
        	
        } else if(pref_update_time.equals("86400")) {
        	
        	update_time = 86400;
        	
        } else if(pref_update_time.equals("172800")) {
        	
        	update_time = 172800;
        	
        } else if(pref_update_time.equals("345600")) {
        	
        	update_time = 345600;
        	
        } else if(pref_update_time.equals("518400")) {
        	
        	update_time = 518400;
        	
        } else if(pref_update_time.equals("604800")) {
        	
        	update_time = 604800;
        	
        }
		
		// A run inside the quiet window does nothing at all: no search, no preference writes and
		// no next-update time.
		if(!is_sleep_time) {
			ConnectionDetector cd = new ConnectionDetector(context);
			// Without a connection the run is recorded as skipped instead of searching.
			Boolean is_internet_present = cd.is_connecting_to_internet();
			
			if (is_internet_present) {
				
				if(!pref_lite_search) {
					
					// indexg.xml is read by LongOperationSQL_NEW, which walks named sublgroups;
					// index.xml is read by LongOperationSQL_OLD, which walks every subg element.
					url = xsubs_url + "indexg.xml";
					
				} else {
					
					url = xsubs_url + "index.xml";
					
				}
				
			    /* Save Next Update */
			    Editor shared_preferences_editor = shared_preferences.edit();
				Calendar calendar = Calendar.getInstance();
				// The next update is now plus update_time seconds; with the default 21600, a check
				// at 10:00 shows 16:00. This value is only stored in preferences, and the alarm
				// itself is not changed here.
				calendar.add(Calendar.SECOND, update_time);
				next_update = DateFormat.getDateTimeInstance().format(calendar.getTime());
				shared_preferences_editor.putString("NextUpdateIs", next_update);
				shared_preferences_editor.commit();
				
				// keeps the broadcast alive until the search's onPostExecute finishes it
				pending_result = goAsync();
				// The task is chosen from the same pref_lite_search value as the url above, so
				// each task reads the index format it parses.
				if(!pref_lite_search) {
			    		    		
				new LongOperationSQL_NEW().execute();
			    		    		
				} else {
			    		    		
				new LongOperationSQL_OLD().execute();
			    		    		
				}

			} else {
				/* Save Next Update and Times Failed */
			    Editor shared_preferences_editor = shared_preferences.edit();
				// TimesSkipped counts these offline runs as well as failed or empty searches
				// counted in onPostExecute.
				Integer times_skipped = shared_preferences.getInt("TimesSkipped", 0);
				// Timestamps here and in onPostExecute use the device's default date-time style.
				String last_failed_search = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.SECOND, update_time);
				next_update = DateFormat.getDateTimeInstance().format(calendar.getTime());
				shared_preferences_editor.putInt("TimesSkipped", times_skipped + 1);
				shared_preferences_editor.putString("LastFailedAutoSearch", last_failed_search);
				// DoAsSoonAs becomes "1" only on this offline path; cancel_alarm and every
				// onPostExecute outcome set it to "0".
				shared_preferences_editor.putString("DoAsSoonAs", "1");
				shared_preferences_editor.putString("NextUpdateIs", next_update);
				shared_preferences_editor.commit();
				
			}
			
		}
		
    }

    /**
     * Reads the update interval from settings and registers the repeating alarm that delivers this
     * receiver.
     */
    public void set_alarm(Context context) {

    	/* Make SharedPreferences for The Settings Stored Somewhere */
		SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);

		/* Set Update Seconds */
		String str_time_update = shared_preferences.getString("updatetime", "21600");

		// Same accepted values as in onReceive; any other string leaves update_time at its current
		// value, which is 21600 on a fresh instance.
		if(str_time_update.equals("1800")) {
        	
        	update_time = 1800;
        	
        } else if(str_time_update.equals("3600")) {
        	
        	update_time = 3600;
        	
        } else if(str_time_update.equals("7200")) {
        	
        	update_time = 7200;
        	
        } else if(str_time_update.equals("14400")) {
        	
        	update_time = 14400;
        	
        } else if(str_time_update.equals("21600")) {
        	
        	update_time = 21600;
        	
        } else if(str_time_update.equals("28800")) {
        	
        	update_time = 28800;
        	
        } else if(str_time_update.equals("36000")) {
        	
        	update_time = 36000;
        	
        } else if(str_time_update.equals("43200")) {
        	
        	update_time = 43200;
        	
        } else if(str_time_update.equals("50400")) {
        	
        	update_time = 50400;
        	
        } else if(str_time_update.equals("57600")) {
        	
        	update_time = 57600;
        	
        } else if(str_time_update.equals("64800")) {
        	
        	update_time = 64800;
        	
        } else if(str_time_update.equals("72000")) {
        	
        	update_time = 72000;
        	
        } else if(str_time_update.equals("79200")) {
        	
        	update_time = 79200;
        	
        } else if(str_time_update.equals("86400")) {
        	
        	update_time = 86400;
        	
        } else if(str_time_update.equals("172800")) {
        	
        	update_time = 172800;
        	
        } else if(str_time_update.equals("345600")) {
        	
        	update_time = 345600;
        	
        } else if(str_time_update.equals("518400")) {
        	
        	update_time = 518400;
        	
        } else if(str_time_update.equals("604800")) {
        	
        	update_time = 604800;
        	
        }
    	
    	AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        
        intent.putExtra("OneTime", 0);
        // Request code 0 with no flags. Registering again with an equal PendingIntent replaces the
        // earlier alarm rather than adding a second one.
        PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // RTC_WAKEUP with the current time as the start, so the first delivery is immediate, and
        // then one comes every update_time*1000 ms. The int product stays in range: the largest
        // accepted value, 604800 s, gives 604800000 ms.
        alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), update_time*1000, pending_intent);

    }
    
    /**
     * Marks the next check as never and DoAsSoonAs as "0", cancels the alarm registered by
     * set_alarm, and shows a short toast.
     */
    public void cancel_alarm(Context context) {

    	/* Make SharedPreferences for The Settings Stored Somewhere */
		SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
    	/* Save Next Update */
    	Editor shared_preferences_editor = shared_preferences.edit();
    	next_update = context.getResources().getString(R.string.never_next_check_is);
		shared_preferences_editor.putString("NextUpdateIs", next_update);
		shared_preferences_editor.putString("DoAsSoonAs", "0");
		shared_preferences_editor.commit();
				    	
    	Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // PendingIntent matching ignores extras, so this Intent, which lacks the OneTime extra,
        // still matches the alarm set_alarm registered with the same class and request code 0.
        PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        alarm_manager.cancel(pending_intent);
        Toast.makeText(context, context.getResources().getString(R.string.alarm_stop), Toast.LENGTH_SHORT).show();
        
    }
    
    /**
     * Doubles each single quote so the text can sit inside a single-quoted SQL literal; for
     * example, Grey's becomes Grey''s.
     */
    private String quotes_check(String str_fun){
    	
    	String str_results_fun = str_fun;
		
    	str_results_fun = str_results_fun.replace("'", "''");
    	
    	return str_results_fun;

    }
    
    /**
     * Tells whether the current wall-clock time lies strictly inside the start_time to end_time
     * window. All three values are parsed with the same HH:mm pattern, so they become times on one
     * reference day and can be compared directly.
     */
    private boolean compare_dates() {
		boolean result = false;
		Date date_now = null;
		Date date_compare_one = null;
		Date date_compare_two = null;
		Calendar calendar_now = Calendar.getInstance();
		
		// Hour and minute are joined without zero padding, so 7:05 becomes "7:5", which the HH:mm
		// pattern reads back as 07:05.
		int i_hour = calendar_now.get(Calendar.HOUR_OF_DAY);
		int i_minute = calendar_now.get(Calendar.MINUTE);
		
		date_now = parse_date(String.valueOf(i_hour) + ":" + String.valueOf(i_minute));
		date_compare_one = parse_date(start_time);
		date_compare_two = parse_date(end_time);
		
			// An end earlier than the start means the window crosses midnight, for example 23:00
			// to 07:00.
			if (date_compare_two.before(date_compare_one)) {
				
				Date date_midnight_one = parse_date("23:59");
				Date date_midnight_two = parse_date("00:00");
				
				// For a window that wraps past midnight, the result is true after the start and
				// before 23:59, or after 00:00 and before the end. With 23:00 to 07:00, the time
				// 02:30 passes the second test, while the exact minutes 23:59 and 00:00 pass
				// neither, since before and after are strict.
				if((date_compare_one.before(date_now)) && date_midnight_one.after(date_now)) {
					result = true;
					
				} else if((date_midnight_two.before(date_now)) && date_compare_two.after(date_now)) {
					result = true;
					
				} else {
					result = false;
				}
				
			} else {
				// For a same-day window such as the default 01:00 to 07:00, 03:00 gives true,
				// while exactly 01:00 or 07:00 gives false because both comparisons are strict.
				if((date_compare_one.before(date_now)) && (date_compare_two.after(date_now))) {
					result = true;
				} else {
					result = false;
				}
			}
		
		return result;
	}

	/**
	 * Parses HH:mm text with simple_date_format; unparsable text yields new Date(0), the epoch
	 * instant, instead of throwing.
	 */
	private Date parse_date(String date) {
	
		try {
			return simple_date_format.parse(date);
		} catch (ParseException pe) {
			return new Date(0);
		}

	}

    /**
     * Searches the grouped index. doInBackground parses entries, updates the notified table and
     * posts the notification on a worker thread, then returns status strings that onPostExecute
     * turns into preference updates and a toast. The list holds "Exception Caught" after an
     * IOException, or one "Success Search!" per processed group plus an empty string when no sname
     * was seen. It is not empty on a normal return, which onPostExecute relies on when reading
     * element 0.
     */
    private class LongOperationSQL_NEW extends AsyncTask<String, Void, ArrayList<String>> {

    	@Override
    	protected void onCancelled() {
    		
    	}

		@Override
		public ArrayList<String> doInBackground(String... params) {
			final ArrayList<String> array_list_result = new ArrayList<String>();

            try {

            	// Result lists and history are cleared before parsing, so only this run's finds
            	// are reported and stored.
            	array_list_all_new_subs.clear();
	    		array_list_teams.clear();
	    		array_list_rlsid.clear();
	    		array_list_contact_series.clear();
	    		for_recent_sub_history = "";
	    		
                //Connect to the website
            	Document doc = Jsoup.connect(url).timeout(8000).get();
            	
            	// i counts sname elements across all processed entries. The download just above
            	// uses an 8000 ms timeout, and its failures throw IOException, which the catch
            	// below turns into Exception Caught.
            	int i = 0;
            	if(doc != null) {
            		
            		sqlite_adapter = new SQLiteAdapter(mContext);
            		sqlite_adapter.openToRead();
            		
            		/* Search Only New Episodes */
            		if(pref_autosearch_only_new) {
            			// Only sublgroups whose downame is 48h New or Week New are read here. An
            			// episode listed in both groups is processed twice but reported once,
            			// because the first pass already inserted its key.
            			Elements group_elements = doc.select("sublgroups[downame=48h New],sublgroups[downame=Week New]");
	                    for (Element group_element : group_elements) {
	                    	Elements big_elements = group_element.select("subg");
	                    	
	                    	for (Element big_element : big_elements) {
	    	            		/* Initialize Episodes Strings */
	    	            		String string_sub_group_sname = "";
	    	            		String string_sub_group_enumber = "";
	    	            		String string_sub_group_etitle = "";
	    	            		String string_sub_group_ssnnum = "";
	    	            		String string_sub_group_srsid = "";
	    	            		String string_sub_group_epsid = "";
	    	            		String string_sub_group_ssnid = "";
	    	            		
	    	            		/* Initialize Array Lists */
	    	            		array_list_syncs.clear();
	    	            		array_list_teams.clear();
	    	            		array_list_rlsid.clear();
	    	            		
	    	            		/* Get Name Of Episodes */
	    	            		Elements element_sub_names = big_element.select("sname");
	    	            		// When there are several sname elements, the last text wins, and
	    	            		// each one increments i.
	    	            		for (Element element_sub_name : element_sub_names) {
	    	            			string_sub_group_sname = element_sub_name.text();
	    	            			i++;
	    	            		}
	    	            		
	    	            		/* Get Number Of Episodes */
	    	            		Elements element_enumbers = big_element.select("enumber");
	    	            		for (Element element_enumber : element_enumbers) {
	    	            			string_sub_group_enumber = element_enumber.text();
	    	            		}
	    	            		
	    	            		/* Get Title Of Episodes */
	    		                Elements element_etitles = big_element.select("etitle");
	    		                for (Element element_etitle : element_etitles) {
	    		                	string_sub_group_etitle = element_etitle.text();
	    		                }
	    	            		
	    	            		/* Get Sync Of Episodes */
	    	            		Elements element_syncs = big_element.select("fmt");
	    	            		for (Element element_sync : element_syncs) {
	    	            				array_list_syncs.add(element_sync.text());
	    	            		}
	    	            		
	    	            		/* Get Team Of Episodes */
	    			            Elements element_teams = big_element.select("team");
	    			            for (Element element_team : element_teams) {
	    			            	array_list_teams.add(element_team.text());
	    		                }
	    			            
	    			            /* Get Rlsid Of Episodes */
	    			            Elements element_rlsids = big_element.select("sr");
	    			            for (Element element_rlsid : element_rlsids) {
	    			            	// Collects each sr rlsid in document order, so index c1 pairs
	    			            	// it with the c1-th fmt and team.
	    			            	if(element_rlsid.attr("rlsid") != null) {
	    			            		array_list_rlsid.add(element_rlsid.attr("rlsid"));
	    			            	} else {
	    			            		array_list_rlsid.add("");
	    			            	}
	    			            }
	    			            
	    			            /* Get All Needed Attribute(s) Contact With Episodes */
	    			            Elements element_all_attribute = big_element.select("sgt");
	    		                for (Element element_attribute : element_all_attribute) {
	    		                	if(element_attribute.attr("ssnnum") != null) {
	    		                		string_sub_group_ssnnum = element_attribute.attr("ssnnum");
	    		                	} else {
	    		                		string_sub_group_ssnnum = "";
	    		                	}
	    		                	
	    		                	if(element_attribute.attr("srsid") != null) {
	    		                		string_sub_group_srsid = element_attribute.attr("srsid");
	    		                	} else {
	    		                		string_sub_group_srsid = "";
	    		                	}
	    		                	
	    		                	if(element_attribute.attr("epsid") != null) {
	    		                		string_sub_group_epsid = element_attribute.attr("epsid");
	    		                	} else {
	    		                		string_sub_group_epsid = "";
	    		                	}
	    		                	
	    		                	if(element_attribute.attr("ssnid") != null) {
	    		                		string_sub_group_ssnid = element_attribute.attr("ssnid");
	    		                	} else {
	    		                		string_sub_group_ssnid = "";
	    		                	}
	    		                }
	    			            
	    			            // Series lookup by name through LIKE after quote doubling;
	    			            // SQLite's LIKE ignores ASCII case, so "lost" would match a stored
	    			            // "Lost".
	    			            String quotes_stitle = quotes_check(string_sub_group_sname);
	    			            query = "SELECT "+COLUMN_SERIE+" , id FROM "+TABLE_MY_SERIES+" WHERE "+COLUMN_SERIE+" like '"+quotes_stitle+"'";
	    		        		final ArrayList<String> array_list_serie_id = sqlite_adapter.search_one_row_return_results(query , "id" , false);
	    			            
	    			            // Entries whose series is not in myseries are ignored; only the
	    			            // first matching id is used to read stored syncs.
	    			            if(array_list_serie_id.size() > 0){
	    			            	query = "SELECT "+COLUMN_SYNCS+" , "+COLUMN_INDEX+" FROM "+TABLE_MY_SYNCS+" WHERE "+COLUMN_INDEX+" like '"+array_list_serie_id.get(0)+"'";
	    		        			final ArrayList<String> array_list_serie_syncs = sqlite_adapter.search_one_row_return_results(query , COLUMN_SYNCS , false);

	    		        			// A followed series with no stored syncs is reported per
	    		        			// episode under the key sname enumber etitle, for example
	    		        			// "Show S01E02 Pilot", with the release fields of the extras
	    		        			// left empty.
	    		        			if(array_list_serie_syncs.size() == 0) {
	    		        				String full_sub = string_sub_group_sname + " " + string_sub_group_enumber + " " + string_sub_group_etitle;
	    		        				String quote_full_sub = quotes_check(full_sub);
	    		        				query = "SELECT "+COLUMN_NOTIFY_SUBS+" FROM "+TABLE_MY_NOTIFY_SUBS+" WHERE "+COLUMN_NOTIFY_SUBS+" like '"+quote_full_sub+"'";
	    			        			final ArrayList<String> array_list_notify_result = sqlite_adapter.search_one_row_return_results(query , COLUMN_NOTIFY_SUBS , false);
	    			        			
	    			        			// The key is inserted before it is added to the lists, so
	    			        			// any later occurrence, in this run or a later one, finds
	    			        			// it and is skipped.
	    			        			if(array_list_notify_result.size() == 0) {
	    			        				
	    			        				query = "INSERT INTO "+TABLE_MY_NOTIFY_SUBS+"("+COLUMN_NOTIFY_SUBS+") VALUES ('"+quote_full_sub+"')";
	    			    	            	sqlite_adapter.execute_query(query);
	    			        				
	    			        				array_list_all_new_subs.add(full_sub);
	    				                	array_list_contact_series.add(string_sub_group_ssnnum);
	    				                	array_list_contact_series.add(string_sub_group_srsid);
	    				                	array_list_contact_series.add(string_sub_group_epsid);
	    				                	array_list_contact_series.add(string_sub_group_ssnid);
	    				                	array_list_contact_series.add("");
	    				                	array_list_contact_series.add("");
	    				                	array_list_contact_series.add("");
	    				                	array_list_contact_series.add(full_sub);
	    			        			}
	    		        			}
	    		        			else {
	    		        				/* Search Here For New Episodes */
	    		        				for(int c1 = 0; c1 < array_list_syncs.size(); c1++){
	    		        					for(int c2 = 0; c2 < array_list_serie_syncs.size(); c2++){
	    		        						if(array_list_syncs.get(c1).equals(array_list_serie_syncs.get(c2))){
	    		        							String full_sub = string_sub_group_sname + " " + string_sub_group_enumber + " " + string_sub_group_etitle + " (" + array_list_serie_syncs.get(c2) + ")";
	    		        							String quote_full_sub = quotes_check(full_sub);
	    		        							query = "SELECT "+COLUMN_NOTIFY_SUBS+" FROM "+TABLE_MY_NOTIFY_SUBS+" WHERE "+COLUMN_NOTIFY_SUBS+" like '"+quote_full_sub+"'";
	    			        						final ArrayList<String> array_list_notify_result = sqlite_adapter.search_one_row_return_results(query , COLUMN_NOTIFY_SUBS , false);
	    			        						
	    			        						if(array_list_notify_result.size() == 0) {
	    			        							
	    			        							query = "INSERT INTO "+TABLE_MY_NOTIFY_SUBS+"("+COLUMN_NOTIFY_SUBS+") VALUES ('"+quote_full_sub+"')";
		    			    	            			sqlite_adapter.execute_query(query);
		    			        						
		    			        						array_list_all_new_subs.add(full_sub);
		    				                			array_list_contact_series.add(string_sub_group_ssnnum);
		    				                			array_list_contact_series.add(string_sub_group_srsid);
		    				                			array_list_contact_series.add(string_sub_group_epsid);
		    				                			array_list_contact_series.add(string_sub_group_ssnid);
		    				                			// The rlsid, team and sync are taken at the same
		    				                			// index c1 as the matching fmt, relying on the entry
		    				                			// listing sr, team and fmt elements in parallel.
		    				                			array_list_contact_series.add(array_list_rlsid.get(c1));
		    				                			array_list_contact_series.add(array_list_teams.get(c1));
		    				                			array_list_contact_series.add(array_list_syncs.get(c1));
		    				                			array_list_contact_series.add(full_sub);
	    			        						}
		    		        					}
	    		        					}
	    		        				}
	    		        			}
	    			            }
	    	            	}
	                    	
	                    	// Added once per processed group, even when none of its entries was
	                    	// new.
	                    	array_list_result.add("Success Search!");
	                    }
                    	
            		}
            		else {
    	        		// Without the only-new setting the two Sync groups are read too; each
    	        		// entry is handled exactly as in the branch above.
    	        		Elements group_elements = doc.select("sublgroups[downame=48h New],sublgroups[downame=Week New],sublgroups[downame=48h Sync],sublgroups[downame=Week Sync]");
		                for (Element group_element : group_elements) {
		                	Elements big_elements = group_element.select("subg");
		                	
		                	for (Element big_element : big_elements) {
		                		/* Initialize Episodes Strings */
	    	            		String string_sub_group_sname = "";
	    	            		String string_sub_group_enumber = "";
	    	            		String string_sub_group_etitle = "";
	    	            		String string_sub_group_ssnnum = "";
	    	            		String string_sub_group_srsid = "";
	    	            		String string_sub_group_epsid = "";
	    	            		String string_sub_group_ssnid = "";
	    	            		
	    	            		/* Initialize Array Lists */
	    	            		array_list_syncs.clear();
	    	            		array_list_teams.clear();
	    	            		array_list_rlsid.clear();
		                			
		                			/* Get Name Of Episodes */
		                			Elements element_sub_names = big_element.select("sname");
		                			for (Element element_sub_name : element_sub_names) {
		                				string_sub_group_sname = element_sub_name.text();
		        	            		i++;
		        	            	}
		        	            		
		        	            	/* Get Number Of Episodes */
		        	            	Elements element_enumbers = big_element.select("enumber");
		        	            	for (Element element_enumber : element_enumbers) {
		        	            		string_sub_group_enumber = element_enumber.text();
		        	            	}
		        	            		
		        	            	/* Get Title Of Episodes */
		        		            Elements element_etitles = big_element.select("etitle");
		        		            for (Element element_etitle : element_etitles) {
		        		            	string_sub_group_etitle = element_etitle.text();
		        		            }
		        	            		
		        	            	/* Get Sync Of Episodes */
		        	            	Elements element_syncs = big_element.select("fmt");
		        	            	for (Element element_sync : element_syncs) {
		        	            		array_list_syncs.add(element_sync.text());
		        	            	}
		        	            		
		        	            	/* Get Team Of Episodes */
		        			        Elements element_teams = big_element.select("team");
		        			        for (Element element_team : element_teams) {
		        			        	array_list_teams.add(element_team.text());
		        			        }
		        			            
		        			        /* Get Rlsid Of Episodes */
		        			        Elements element_rlsids = big_element.select("sr");
		        			        for (Element element_rlsid : element_rlsids) {
		    			            	if(element_rlsid.attr("rlsid") != null) {
		    			            		array_list_rlsid.add(element_rlsid.attr("rlsid"));
		    			            	} else {
		    			            		array_list_rlsid.add("");
		    			            	}
		    			            }
		        			            
		        			        Elements element_all_attribute = big_element.select("sgt");
		    		                for (Element element_attribute : element_all_attribute) {
		    		                	if(element_attribute.attr("ssnnum") != null) {
		    		                		string_sub_group_ssnnum = element_attribute.attr("ssnnum");
		    		                	} else {
		    		                		string_sub_group_ssnnum = "";
		    		                	}
		    		                	
		    		                	if(element_attribute.attr("srsid") != null) {
		    		                		string_sub_group_srsid = element_attribute.attr("srsid");
		    		                	} else {
		    		                		string_sub_group_srsid = "";
		    		                	}
		    		                	
		    		                	if(element_attribute.attr("epsid") != null) {
		    		                		string_sub_group_epsid = element_attribute.attr("epsid");
		    		                	} else {
		    		                		string_sub_group_epsid = "";
		    		                	}
		    		                	
		    		                	if(element_attribute.attr("ssnid") != null) {
		    		                		string_sub_group_ssnid = element_attribute.attr("ssnid");
		    		                	} else {
		    		                		string_sub_group_ssnid = "";
		    		                	}
		    		                }
		        			            
		        			        String quotes_stitle = quotes_check(string_sub_group_sname);
		    			            query = "SELECT "+COLUMN_SERIE+" , id FROM "+TABLE_MY_SERIES+" WHERE "+COLUMN_SERIE+" like '"+quotes_stitle+"'";
		    		        		final ArrayList<String> array_list_serie_id = sqlite_adapter.search_one_row_return_results(query , "id" , false);
		    			            
		    			            if(array_list_serie_id.size() > 0){
		    			            	query = "SELECT "+COLUMN_SYNCS+" , "+COLUMN_INDEX+" FROM "+TABLE_MY_SYNCS+" WHERE "+COLUMN_INDEX+" like '"+array_list_serie_id.get(0)+"'";
		    		        			final ArrayList<String> array_list_serie_syncs = sqlite_adapter.search_one_row_return_results(query , COLUMN_SYNCS , false);

		    		        			if(array_list_serie_syncs.size() == 0) {
		    		        				String full_sub = string_sub_group_sname + " " + string_sub_group_enumber + " " + string_sub_group_etitle;
		    		        				String quote_full_sub = quotes_check(full_sub);
		    		        				query = "SELECT "+COLUMN_NOTIFY_SUBS+" FROM "+TABLE_MY_NOTIFY_SUBS+" WHERE "+COLUMN_NOTIFY_SUBS+" like '"+quote_full_sub+"'";
		    			        			final ArrayList<String> array_list_notify_result = sqlite_adapter.search_one_row_return_results(query , COLUMN_NOTIFY_SUBS , false);
		    			        			
		    			        			if(array_list_notify_result.size() == 0) {
		    			        				
		    			        				query = "INSERT INTO "+TABLE_MY_NOTIFY_SUBS+"("+COLUMN_NOTIFY_SUBS+") VALUES ('"+quote_full_sub+"')";
		    			    	            	sqlite_adapter.execute_query(query);
		    			        				
		    			        				array_list_all_new_subs.add(full_sub);
		    				                	array_list_contact_series.add(string_sub_group_ssnnum);
		    				                	array_list_contact_series.add(string_sub_group_srsid);
		    				                	array_list_contact_series.add(string_sub_group_epsid);
		    				                	array_list_contact_series.add(string_sub_group_ssnid);
		    				                	array_list_contact_series.add("");
		    				                	array_list_contact_series.add("");
		    				                	array_list_contact_series.add("");
		    				                	array_list_contact_series.add(full_sub);
		    			        			}
		    		        			}
		    		        			else {
		    		        				/* Search Here For New Episodes */
		    		        				for(int c1 = 0; c1 < array_list_syncs.size(); c1++){
		    		        					for(int c2 = 0; c2 < array_list_serie_syncs.size(); c2++){
		    		        						if(array_list_syncs.get(c1).equals(array_list_serie_syncs.get(c2))){
		    		        							// Because the key carries the sync name, an episode
		    		        							// found under one sync in both a New and a Sync
		    		        							// group is still reported once.
		    		        							String full_sub = string_sub_group_sname + " " + string_sub_group_enumber + " " + string_sub_group_etitle + " (" + array_list_serie_syncs.get(c2) + ")";
		    		        							String quote_full_sub = quotes_check(full_sub);
		    		        							query = "SELECT "+COLUMN_NOTIFY_SUBS+" FROM "+TABLE_MY_NOTIFY_SUBS+" WHERE "+COLUMN_NOTIFY_SUBS+" like '"+quote_full_sub+"'";
		    			        						final ArrayList<String> array_list_notify_result = sqlite_adapter.search_one_row_return_results(query , COLUMN_NOTIFY_SUBS , false);
		    			        						
		    			        						if(array_list_notify_result.size() == 0) {
		    			        							query = "INSERT INTO "+TABLE_MY_NOTIFY_SUBS+"("+COLUMN_NOTIFY_SUBS+") VALUES ('"+quote_full_sub+"')";
			    			    	            		sqlite_adapter.execute_query(query);
			    			        						
			    			        						array_list_all_new_subs.add(full_sub);
			    				                			array_list_contact_series.add(string_sub_group_ssnnum);
			    				                			array_list_contact_series.add(string_sub_group_srsid);
			    				                			array_list_contact_series.add(string_sub_group_epsid);
			    				                			array_list_contact_series.add(string_sub_group_ssnid);
			    				                			array_list_contact_series.add(array_list_rlsid.get(c1));
			    				                			array_list_contact_series.add(array_list_teams.get(c1));
			    				                			array_list_contact_series.add(array_list_syncs.get(c1));
			    				                			array_list_contact_series.add(full_sub);
		    			        						}
		    		        						}
		    		        					}
		    		        				}
	    		        				}
		    			            }
		                	}
                    	
		                	array_list_result.add("Success Search!");
		                }
                    }
                    
	            	// The notification is built only when at least one new key was found; a run
	            	// with no finds still counts as a success in onPostExecute.
	            	if(array_list_all_new_subs.size() > 0) {
	            		
	    		    	for(int i1 = 0; i1 < array_list_all_new_subs.size(); i1++) {
	    		    		// Each key is followed by a blank line; for keys A and B the text is
	    		    		// "A\n\nB\n\n".
	    		    		notification_episode_titles = notification_episode_titles + array_list_all_new_subs.get(i1) + "\n\n";
	    		    	}

	            		for(int i1 = 0; i1 < array_list_all_new_subs.size(); i1++) {
	            			for_recent_sub_history = for_recent_sub_history + array_list_all_new_subs.get(i1) + "<br><br>";
	            		}

	            		final String number_of_subs;
	    		    	// The title is the count plus a resource string, plural above one; for
	    		    	// example, three finds give "3 " followed by new_subs_sql2.
	    		    	if(array_list_all_new_subs.size() > 1) {
	    		    		number_of_subs = array_list_all_new_subs.size() + " " + mContext.getResources().getString(R.string.new_subs_sql2);
	    		    	} else {
	    		    		number_of_subs = array_list_all_new_subs.size() + " " + mContext.getResources().getString(R.string.new_sub_sql2);
	    		    	}
	    		    	
	    		    	// The current time cut to int gives a fresh id per run, so a new
	    		    	// notification does not replace an earlier one; the same number is the
	    		    	// request code and part of the action, which keeps each PendingIntent
	    		    	// distinct.
	    		    	int notification_id = (int) System.currentTimeMillis();
	    		    	Uri sound = Uri.parse(ringtone);
	    		    	
	    		    	NotificationCompat.Builder notification_compat_builder = new NotificationCompat.Builder(mContext)
		                .setSmallIcon(R.drawable.ic_notification)
		                .setTicker(notification_episode_titles)
		                .setLights(led_color, led_on, led_off)
		                .setContentTitle(number_of_subs)
		                .setContentText(notification_episode_titles)
		                .setSound(sound)
						.setAutoCancel(true);
	    		    	
	    		    	if(pref_heads_up_notification) {
	    		    		notification_compat_builder.setPriority(NotificationCompat.PRIORITY_MAX);
	    		    	}
	    		    	
	    		    	if(pref_large_icon_notification) {
	    		    		Bitmap large_icon;
	    		    		// A cover is fetched only for a single new subtitle while
	    		    		// pref_hide_images is off; its address uses srsid (entry 1) and ssnnum
	    		    		// (entry 0), so srsid 12 with ssnnum 3 gives pix/cvr/s12_3.jpg under
	    		    		// xsubs_url. In every other case the bundled big icon is used.
	    		    		if((array_list_all_new_subs.size() == 1) && (!show_images)){
	    		    			ImageSize targetSize = new ImageSize(97, 144);
	    		    			String image_url = xsubs_url + "pix/cvr/s" + array_list_contact_series.get(1) + "_" + array_list_contact_series.get(0) + ".jpg";
	    		    			
	    		    			DisplayImageOptions options = new DisplayImageOptions.Builder()
	    		    				.showImageOnLoading(R.drawable.ic_notification_big)
	    		    				.showImageOnFail(R.drawable.ic_notification_big)
	    		    				.build();
	    		    			
	    		    			ImageLoader image_loader = ImageLoader.getInstance();
	    		    			// loadImageSync blocks until the image or the fail drawable is
	    		    			// ready, which is acceptable here because doInBackground runs off
	    		    			// the main thread.
	    		    			large_icon = image_loader.loadImageSync(image_url, targetSize, options);

	    		    		} else {
	    		    			large_icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_big);
	    		    		}
	    		    		
	    		    		notification_compat_builder.setLargeIcon(large_icon);
	    		    	}
	
	    		        // The tap Intent targets the Notification class with the count and the
	    		        // full eight-per-entry extras list.
	    		        Intent intent = new Intent(mContext, Notification.class);
	    		        intent.putExtra("first", number_of_subs );
	    		        intent.putExtra("EXTRAS", array_list_contact_series);
	    		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		        // A per-notification action keeps this Intent from matching an earlier
	    		        // notification's PendingIntent, so each tap delivers its own extras.
	    		        intent.setAction("myString" + notification_id);
	    		        
	    		        TaskStackBuilder task_stack_builder = TaskStackBuilder.create(mContext);
	    		        task_stack_builder.addParentStack(Notification.class);
	    		        task_stack_builder.addNextIntent(intent);
	    		        
	    		        PendingIntent pending_intent = PendingIntent.getActivity(mContext, notification_id, intent, 0);
	    	            intent.setData(Uri.parse("mystring" + notification_id));  
	    	            
	    	            notification_compat_builder.setContentIntent(pending_intent);
	    		        NotificationManager notification_manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    		        notification_manager.notify(notification_id, notification_compat_builder.build());
	    		    	
	            	}
	            	
	            	// When no sname was seen, the empty marker is added. In the only-new branch
	            	// with neither New group present, that leaves just [""], which onPostExecute
	            	// reports as no results; if groups were processed, their success strings come
	            	// first and the run counts as a success.
	            	if(i == 0) {
	    	    		array_list_result.add("");
	    	    	}
	            	
            	} else {
            		// Reached when jsoup returns no document.
            		array_list_result.add("");
            	}
            } catch (IOException e) {
            	// Download failures end here, before the adapter is opened.
            	array_list_result.add("Exception Caught");
            } finally {
            	// Runs on every exit from the try and closes the adapter when one was created.
            	if (sqlite_adapter != null) sqlite_adapter.close();
            }

			return array_list_result;
		}

		/**
		 * Runs on the main thread and decides the outcome from the first status string: Exception
		 * Caught means a failed search, a lone empty string means nothing was found, and anything
		 * else is a completed run. Every branch commits its preference changes before
		 * pending_result is finished.
		 */
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			/* Make SharedPreferences for The Settings Stored Somewhere */
			final SharedPreferences shared_preferences_final = PreferenceManager.getDefaultSharedPreferences(mContext);
			
		    /* Save Last Update In Preferences */
		    final Editor shared_preferences_editor_final = shared_preferences_final.edit();
		    
			// Failed download: an error toast, TimesSkipped plus one, and LastFailedAutoSearch set
			// to now.
			if(result.get(0).equalsIgnoreCase("Exception Caught")) {
	    		
				Toast.makeText(mContext, mContext.getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
	    	    	
				Integer times_skiped = shared_preferences_final.getInt("TimesSkipped", 0);
				String last_failed_search = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
				shared_preferences_editor_final.putInt("TimesSkipped", times_skiped + 1);
				shared_preferences_editor_final.putString("LastFailedAutoSearch", last_failed_search);
				shared_preferences_editor_final.putString("DoAsSoonAs", "0");
				shared_preferences_editor_final.commit();
				
	    	    } else if(result.get(0).equals("") && result.size() == 1) {
	    	    		
	    	    	// An empty index updates the same counters as a failure but shows the
	    	    	// no-result toast.
	    	    	Toast.makeText(mContext, mContext.getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
	    	    	
	    	    	Integer times_skiped = shared_preferences_final.getInt("TimesSkipped", 0);
					String lastfailedupdate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
					shared_preferences_editor_final.putInt("TimesSkipped", times_skiped + 1);
					shared_preferences_editor_final.putString("LastFailedAutoSearch", lastfailedupdate);
					shared_preferences_editor_final.putString("DoAsSoonAs", "0");
					shared_preferences_editor_final.commit();
	    	    	
	    	    } else {
	    	    		
	    	    		// A completed run, with or without new subtitles, increments TimesRun and
	    	    		// stores LastAutoSearch.
	    	    		String last_time_search = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
	    	    		Integer times_run = shared_preferences_final.getInt("TimesRun", 0) + 1;
	    	    		
	    	    		shared_preferences_editor_final.putString("LastAutoSearch", last_time_search);
	    	    		shared_preferences_editor_final.putInt("TimesRun", times_run);
	    	    		shared_preferences_editor_final.putString("DoAsSoonAs", "0");
	    	    		
	    	    		if(!for_recent_sub_history.equals("")) {
	    	    			shared_preferences_editor_final.putString("LastSubsHistory", for_recent_sub_history);
	    	    		}
	    	    		
	    	    		shared_preferences_editor_final.commit();
	    	    	}
			// Must run once for the goAsync call in onReceive; without it the broadcast stays
			// unfinished.
			pending_result.finish();
		}
    }

    /**
     * Searches the plain index: every subg in the document is read, with no group filter and no
     * only-new setting. An entry's key joins sname, a space, then stitle and etitle with nothing
     * between them. The status list gets one "Success Search" per subg, plus the empty marker when
     * no sname was seen, and onPostExecute reads it the same way as the grouped search.
     */
    private class LongOperationSQL_OLD extends AsyncTask<String, Void, ArrayList<String>> {

    	@Override
    	protected void onCancelled() {
    		
    	}

		@Override
		public ArrayList<String> doInBackground(String... params) {
			final ArrayList<String> array_list_result = new ArrayList<String>();

            try {
            	
            	// Cleared before parsing so only this run's finds are reported.
            	array_list_all_new_subs.clear();
	    		array_list_teams.clear();
	    		array_list_rlsid.clear();
	    		array_list_contact_series.clear();
	    		for_recent_sub_history = "";
	    		
	    		// Counts sname elements; zero later adds the empty marker.
	    		int i = 0;
	    		
                //Connect to the website
            	Document doc = Jsoup.connect(url).timeout(8000).get();

            	if(doc != null) {
            		sqlite_adapter = new SQLiteAdapter(mContext);
            		sqlite_adapter.openToRead();
                    // Selects subg elements anywhere in the document.
                    Elements big_elements = doc.select("subg");
                    for (Element big_element : big_elements) {
                    	/* Initialize Episodes Strings */
	            		String string_sub_group_sname = "";
	            		String string_sub_group_stitle = "";
	            		String string_sub_group_etitle = "";
	            		String string_sub_group_ssnnum = "";
	            		String string_sub_group_srsid = "";
	            		String string_sub_group_epsid = "";
	            		String string_sub_group_ssnid = "";
	            		
	            		/* Initialize Array Lists */
	            		array_list_syncs.clear();
	            		array_list_teams.clear();
	            		array_list_rlsid.clear();
	            		
	            		/* Get Name Of Episodes */
	            		Elements element_sub_names = big_element.select("sname");
	            		for (Element element_sub_name : element_sub_names) {
	            			string_sub_group_sname = element_sub_name.text();
	            			i++;
	            		}
	            		
	            		/* Get Title Of Episodes */
	            		Elements element_stitles = big_element.select("stitle");
	            		for (Element element_stitle : element_stitles) {
	            			string_sub_group_stitle = element_stitle.text();
	            		}
	            		
	            		/* Get Additional Title Of Episodes */
		                Elements element_etitles = big_element.select("etitle");
		                for (Element element_etitle : element_etitles) {
		                	string_sub_group_etitle = element_etitle.text();
		                }
	            		
	            		/* Get All Sync(s) Of Episodes */
	            		Elements element_syncs = big_element.select("fmt");
	            		for (Element element_sync : element_syncs) {
	            			array_list_syncs.add(element_sync.text());
	            		}
	            		
	            		/* Get All Team(s) Of Episodes */
			            Elements element_teams = big_element.select("team");
			            for (Element element_team : element_teams) {
			            	array_list_teams.add(element_team.text());
		                }
			            
			            /* Get Rlsid Of Episodes */
			            Elements element_rlsids = big_element.select("sr");
			            for (Element element_rlsid : element_rlsids) {
			            	if(element_rlsid.attr("rlsid") != null) {
			            		array_list_rlsid.add(element_rlsid.attr("rlsid"));
			            	} else {
			            		array_list_rlsid.add("");
			            	}
			            }
			            
			            /* Get All Needed Attribute(s) Contact With Episodes */
			            Elements element_all_attribute = big_element.select("sgt");
		                // As in the grouped search, the last sgt decides the four ids.
		                for (Element element_attribute : element_all_attribute) {
		                	if(element_attribute.attr("ssnnum") != null) {
		                		string_sub_group_ssnnum = element_attribute.attr("ssnnum");
		                	} else {
		                		string_sub_group_ssnnum = "";
		                	}
		                	
		                	if(element_attribute.attr("srsid") != null) {
		                		string_sub_group_srsid = element_attribute.attr("srsid");
		                	} else {
		                		string_sub_group_srsid = "";
		                	}
		                	
		                	if(element_attribute.attr("epsid") != null) {
		                		string_sub_group_epsid = element_attribute.attr("epsid");
		                	} else {
		                		string_sub_group_epsid = "";
		                	}
		                	
		                	if(element_attribute.attr("ssnid") != null) {
		                		string_sub_group_ssnid = element_attribute.attr("ssnid");
		                	} else {
		                		string_sub_group_ssnid = "";
		                	}
		                }

                    String quotes_stitle = quotes_check(string_sub_group_sname);
		            query = "SELECT "+COLUMN_SERIE+" , id FROM "+TABLE_MY_SERIES+" WHERE "+COLUMN_SERIE+" like '"+quotes_stitle+"'";
	        	    final ArrayList<String> array_list_serie_id = sqlite_adapter.search_one_row_return_results(query , "id" , false);
		            
	        	    // Same lookups as the grouped search: entries of unknown series are skipped,
	        	    // and only the first id is used.
	        	    if(array_list_serie_id.size() > 0){
		            	query = "SELECT "+COLUMN_SYNCS+" , "+COLUMN_INDEX+" FROM "+TABLE_MY_SYNCS+" WHERE "+COLUMN_INDEX+" like '"+array_list_serie_id.get(0)+"'";
	        			final ArrayList<String> array_list_serie_syncs = sqlite_adapter.search_one_row_return_results(query , COLUMN_SYNCS , false);

	        			if(array_list_serie_syncs.size() == 0) {
	        				// For example, Show, S01E02 and Pilot give the key "Show S01E02Pilot".
	        				String full_sub = string_sub_group_sname + " " + string_sub_group_stitle + string_sub_group_etitle;
	        				String quote_full_sub = quotes_check(full_sub);
	        				query = "SELECT "+COLUMN_NOTIFY_SUBS+" FROM "+TABLE_MY_NOTIFY_SUBS+" WHERE "+COLUMN_NOTIFY_SUBS+" like '"+quote_full_sub+"'";
	        		        final ArrayList<String> array_list_notify_result = sqlite_adapter.search_one_row_return_results(query , COLUMN_NOTIFY_SUBS , false);
	        		        
	        		        if(array_list_notify_result.size() == 0) {
	        		        	
	        		        	query = "INSERT INTO "+TABLE_MY_NOTIFY_SUBS+"("+COLUMN_NOTIFY_SUBS+") VALUES ('"+quote_full_sub+"')";
		    	            	sqlite_adapter.execute_query(query);
	        		        	
	        		        	array_list_all_new_subs.add(full_sub);
	                			array_list_contact_series.add(string_sub_group_ssnnum);
	                			array_list_contact_series.add(string_sub_group_srsid);
	                			array_list_contact_series.add(string_sub_group_epsid);
	                			array_list_contact_series.add(string_sub_group_ssnid);
	                			array_list_contact_series.add("");
	                			array_list_contact_series.add("");
	                			array_list_contact_series.add("");
	                			array_list_contact_series.add(full_sub);
	        		        }
	        			}
	        			else {
	        				/* Search Here For New Episodes */
	        				for(int c1 = 0; c1 < array_list_syncs.size(); c1++){
	        					for(int c2 = 0; c2 < array_list_serie_syncs.size(); c2++){
	        						if(array_list_syncs.get(c1).equals(array_list_serie_syncs.get(c2))){
	        							// With a stored sync, " (sync)" is appended to the key; a
	        							// repeat of the same sync within the entry finds the row
	        							// just inserted and is skipped.
	        							String full_sub = string_sub_group_sname + " " + string_sub_group_stitle + string_sub_group_etitle + " (" + array_list_serie_syncs.get(c2) + ")";
	        							String quote_full_sub = quotes_check(full_sub);
	        							query = "SELECT "+COLUMN_NOTIFY_SUBS+" FROM "+TABLE_MY_NOTIFY_SUBS+" WHERE "+COLUMN_NOTIFY_SUBS+" like '"+quote_full_sub+"'";
	                    		        final ArrayList<String> array_list_notify_result = sqlite_adapter.search_one_row_return_results(query , COLUMN_NOTIFY_SUBS , false);
	                    		        
	                    		        if(array_list_notify_result.size() == 0) {
	                    		        	query = "INSERT INTO "+TABLE_MY_NOTIFY_SUBS+"("+COLUMN_NOTIFY_SUBS+") VALUES ('"+quote_full_sub+"')";
			    	            			sqlite_adapter.execute_query(query);
	                    		        	
	                    		        	array_list_all_new_subs.add(full_sub);
	                        			array_list_contact_series.add(string_sub_group_ssnnum);
	                        			array_list_contact_series.add(string_sub_group_srsid);
	                        			array_list_contact_series.add(string_sub_group_epsid);
	                        			array_list_contact_series.add(string_sub_group_ssnid);
	                        			array_list_contact_series.add(array_list_rlsid.get(c1));
	                        			array_list_contact_series.add(array_list_teams.get(c1));
	                        			array_list_contact_series.add(array_list_syncs.get(c1));
	                        			array_list_contact_series.add(full_sub);
	                    		        }
	        						}
	        					}
	        				}
	        			}
                    }
                    // Runs inside the entry loop, so one success string is added per subg.
                    array_list_result.add("Success Search");
                }
                
            	// Notification steps match the grouped search: count title, blank-line separated
            	// body, optional heads-up priority and cover, and a per-run id.
            	if(array_list_all_new_subs.size() > 0) {
            		for(int i1 = 0; i1 < array_list_all_new_subs.size(); i1++) {
    		    		notification_episode_titles = notification_episode_titles + array_list_all_new_subs.get(i1) + "\n\n";
    		    	}
            		
            		for(int i1 = 0; i1 < array_list_all_new_subs.size(); i1++) {
            			for_recent_sub_history = for_recent_sub_history + array_list_all_new_subs.get(i1) + "<br><br>";
	            	}
            		
            		String number_of_subs;
    		    	if(array_list_all_new_subs.size() > 1) {
    		    		number_of_subs = array_list_all_new_subs.size() + " " + mContext.getResources().getString(R.string.new_subs_sql2);
    		    	} else {
    		    		number_of_subs = array_list_all_new_subs.size() + " " + mContext.getResources().getString(R.string.new_sub_sql2);
    		    	}
    		    	
    		    	int notification_id = (int) System.currentTimeMillis();
    		    	Uri sound = Uri.parse(ringtone);
    		    	NotificationCompat.Builder notification_compat_builder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setTicker(notification_episode_titles)
                    .setLights(led_color, led_on, led_off)
                    .setContentTitle(number_of_subs)
                    .setContentText(notification_episode_titles)
                    .setSound(sound)
					.setAutoCancel(true);

    		    	if(pref_heads_up_notification) {
    		    		notification_compat_builder.setPriority(NotificationCompat.PRIORITY_MAX);
    		    	}
    		    	
    		    	if(pref_large_icon_notification) {
    		    		Bitmap large_icon;
    		    		// A cover is fetched only for one new subtitle while pref_hide_images is
    		    		// off, using entries 1 and 0 of the extras.
    		    		if((array_list_all_new_subs.size() == 1) && (!show_images)){
    		    			ImageSize targetSize = new ImageSize(97, 144);
    		    			String image_url = xsubs_url + "pix/cvr/s" + array_list_contact_series.get(1) + "_" + array_list_contact_series.get(0) + ".jpg";
    		    			
    		    			DisplayImageOptions options = new DisplayImageOptions.Builder()
    		    				.showImageOnLoading(R.drawable.ic_notification_big)
    		    				.showImageOnFail(R.drawable.ic_notification_big)
    		    				.build();
    		    			
    		    			ImageLoader image_loader = ImageLoader.getInstance();
    		    			large_icon = image_loader.loadImageSync(image_url, targetSize, options);

    		    		} else {
    		    			large_icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_big);
    		    		}
    		    		
    		    		notification_compat_builder.setLargeIcon(large_icon);
    		    	}

    		        // Tap Intent with the count and extras; the per-id action keeps each
    		        // PendingIntent separate.
    		        Intent intent = new Intent(mContext, Notification.class);
    		        intent.putExtra("first", number_of_subs );
    		        intent.putExtra("EXTRAS", array_list_contact_series);
    		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		        intent.setAction("myString" + notification_id);
    		        
    		        TaskStackBuilder task_stack_builder = TaskStackBuilder.create(mContext);
    		        task_stack_builder.addParentStack(Notification.class);
    		        task_stack_builder.addNextIntent(intent);
    		        
    		        PendingIntent pending_intent = PendingIntent.getActivity(mContext, notification_id, intent, 0);
    	            intent.setData(Uri.parse("mystring" + notification_id));  
    	            
    	            notification_compat_builder.setContentIntent(pending_intent);
    		        NotificationManager notification_manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    		        notification_manager.notify(notification_id, notification_compat_builder.build());
    		    	
            	}
            	
            	// An index without any sname leaves the status list as [""], which onPostExecute
            	// reports as no results.
            	if(i == 0) {
    	    		array_list_result.add("");
    	    	}
            	
            } else {
        		// Reached when jsoup returns no document.
        		array_list_result.add("");
        	}
            } catch (IOException e) {
            	// Download failures become the Exception Caught status.
            	array_list_result.add("Exception Caught");
            } finally {
            	if (sqlite_adapter != null) sqlite_adapter.close();
            }

			return array_list_result;
		}

		/**
		 * Same outcome handling as the grouped search; LastSubsHistory is replaced only when this
		 * run found something.
		 */
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			/* Make SharedPreferences for The Settings Stored Somewhere */
			final SharedPreferences shared_preferences_final = PreferenceManager.getDefaultSharedPreferences(mContext);
			
		    /* Save Last Update In Preferences */
		    final Editor shared_preferences_editor_final = shared_preferences_final.edit();
		    
			if(result.get(0).equalsIgnoreCase("Exception Caught")) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
	    	    	
				Integer times_skipped = shared_preferences_final.getInt("TimesSkipped", 0);
				String last_failed_search = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
				shared_preferences_editor_final.putInt("TimesSkipped", times_skipped + 1);
				shared_preferences_editor_final.putString("LastFailedAutoSearch", last_failed_search);
				shared_preferences_editor_final.putString("DoAsSoonAs", "0");
				shared_preferences_editor_final.commit();
				
	    	    } else if(result.get(0).equals("") && result.size() == 1) {
	    	    		Toast.makeText(mContext, mContext.getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
	    	    	
	    	    	Integer times_skipped = shared_preferences_final.getInt("TimesSkipped", 0);
					String last_failed_searche = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
					shared_preferences_editor_final.putInt("TimesSkipped", times_skipped + 1);
					shared_preferences_editor_final.putString("LastFailedAutoSearch", last_failed_searche);
					shared_preferences_editor_final.putString("DoAsSoonAs", "0");
					shared_preferences_editor_final.commit();
	    	    	
	    	    } else {
	    	    		String last_time_search = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
	    	    		Integer times_run = shared_preferences_final.getInt("TimesRun", 0) + 1;
	    	    		
	    	    		shared_preferences_editor_final.putString("LastAutoSearch", last_time_search);
	    	    		shared_preferences_editor_final.putInt("TimesRun", times_run);
	    	    		shared_preferences_editor_final.putString("DoAsSoonAs", "0");
	    	    		
	    	    		if(!for_recent_sub_history.equals("")) {
	    	    			shared_preferences_editor_final.putString("LastSubsHistory", for_recent_sub_history);
	    	    		}
	    	    		
	    	    		shared_preferences_editor_final.commit();
	    	    	}
			// Ends the broadcast held open by goAsync in onReceive.
			pending_result.finish();
		}
    }
}
