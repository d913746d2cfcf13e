/*
 * Tests the automatic subtitle search: the alarm set and cancelled from the main screen, the
 * alarm, connectivity and boot receivers, the one-off CheckOnceService and the Information screen.
 * Results are read through Robolectric shadows of AlarmManager, NotificationManager and
 * ConnectivityManager. They are also read from the shared preferences keys TimesRun, TimesSkipped,
 * DoAsSoonAs and NextUpdateIs, and from the mynotifysubs table of subtitles already notified.
 * Searches end off the test thread, so tests wait for TimesRun to change before checking their
 * outcome.
 */
package com.prirolor.xsubs.autosearch;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.SiteTest;
import com.prirolor.xsubs.features.Information;
import com.prirolor.xsubs.features.ShowNotifiedSubs;
import com.prirolor.xsubs.general.AutoStartBoot;
import com.prirolor.xsubs.general.CheckOnceService;
import com.prirolor.xsubs.general.NetworkState;
import com.prirolor.xsubs.general.SQLiteAdapter;
import com.prirolor.xsubs.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AutoSearchTest extends SiteTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * With no active network, the app's connectivity check sees the device as offline.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void theAlarmSearchesAndNotifiesAndTheNotificationOpensTheList() throws Exception {
        add_series("Lost");
        // updatetime holds seconds as a string: 3600 is shown as the one_hour label and scheduled
        // as 3600 × 1000 = 3,600,000 ms.
        prefs().edit().putString("updatetime", "3600").commit();
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.button_start_alarm).performClick();
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains(string(R.string.one_hour)));
        tap(DialogInterface.BUTTON_POSITIVE);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(3600 * 1000L, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent delivers it as the system would when the alarm fires.
        alarm.operation.send();
        // The search finishes in the background, and TimesRun reaching 1 marks that it has run.
        wait_for(() -> prefs().getInt("TimesRun", 0) == 1);
        android.app.Notification notification = notifications().getAllNotifications().get(0);
        // The title counts the two new subtitles found for Lost.
        assertEquals("2 " + string(R.string.new_subs_sql2), notification.extras.getString(android.app.Notification.EXTRA_TITLE));

        // getSavedIntent gives the intent the notification's tap would start, so the list screen
        // opens exactly as from the notification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Notification list = open(Notification.class, tap);
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_result)).getAdapter().getCount());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_information));
        assertEquals(Information.class.getName(), next_started(list).getComponent().getClassName());

        main.findViewById(R.id.button_stop_alarm).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        // Stopping cancels the alarm and writes the never_next_check_is text as the next update.
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(string(R.string.never_next_check_is), prefs().getString("NextUpdateIs", ""));
    }

    @Test
    public void offlineTheAlarmSkipsAndTheReconnectSearches() {
        add_series("Lost");
        // an earlier sync's key holds the episode's own key, which is still new
        SQLiteAdapter db = new SQLiteAdapter(app());
        db.openToRead();
        db.execute_query("INSERT INTO mynotifysubs(notifysubs) VALUES (?)", new Object[]{"Lost S01E02 Pilot (Part 2) (HDTV.LOL)"});
        db.close();
        offline();
        // Offline, the receiver only counts a skip and sets DoAsSoonAs to "1" so that a later
        // reconnect runs the search.
        new AlarmManagerBroadcastReceiver().onReceive(app(), new Intent());
        assertEquals(1, prefs().getInt("TimesSkipped", 0));
        assertEquals("1", prefs().getString("DoAsSoonAs", "0"));

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Seeing a connected Wi-Fi network while DoAsSoonAs is "1", the receiver starts
        // CheckOnceService and resets the flag to "0".
        new NetworkState().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckOnceService.class.getName(), service.getComponent().getClassName());
        assertEquals("0", prefs().getString("DoAsSoonAs", "1"));

        // startCommand(0, 1) delivers the start with no flags and start id 1, as the system would
        // after startService.
        Robolectric.buildService(CheckOnceService.class, service).create().startCommand(0, 1);
        wait_for(() -> prefs().getInt("TimesRun", 0) == 1);
        assertEquals(1, notifications().size());
        // 1 preset row plus 2 from the search makes 3, so the preset key did not hide the new
        // episode.
        assertEquals(3, query("SELECT notifysubs FROM mynotifysubs", "notifysubs").size());
    }

    @Test
    public void theSleepTimeSkipsTheSearch() {
        add_series("Lost");
        // The sleep window spans the day, so the receiver leaves the search out.
        prefs().edit().putBoolean("pref_sleep_time", true).putString("start_time", "00:00").putString("end_time", "23:59").commit();
        new AlarmManagerBroadcastReceiver().onReceive(app(), new Intent());
        // Runs the main looper's pending tasks so that any posted work would already show in the
        // checks below.
        idle();
        // No next update time is written and nothing is recorded as notified.
        assertEquals("", prefs().getString("NextUpdateIs", ""));
        assertEquals(0, query("SELECT notifysubs FROM mynotifysubs", "notifysubs").size());
    }

    @Test
    public void afterBootTheAlarmIsSetWhenItsSettingIsOn() {
        new AutoStartBoot().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With pref_autosearch_on_boot unset, boot schedules the alarm. getNextScheduledAlarm also
        // removes it, so the later peek sees only what the second broadcast scheduled.
        assertNotNull(alarms().getNextScheduledAlarm());
        prefs().edit().putBoolean("pref_autosearch_on_boot", false).commit();
        new AutoStartBoot().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void informationShowsStatisticsAndTheNotifiedSubtitles() {
        // 86400 seconds is the one_day label checked below.
        prefs().edit().putInt("TimesRun", 3).putInt("TimesSkipped", 1).putString("updatetime", "86400").commit();
        add_series("Lost");
        com.prirolor.xsubs.features.OneTimeSearch search = open(com.prirolor.xsubs.features.OneTimeSearch.class);
        // The one-time search is finished once its list has an adapter.
        wait_for(() -> ((ListView) search.findViewById(R.id.lv_result)).getAdapter() != null);

        Information activity = open(Information.class);
        String statistics = ((TextView) activity.findViewById(R.id.tv_info_statistics)).getText().toString();
        // The one-time search raises TimesRun from 3 to 4. With 1 skip that is 4 of 5 attempts,
        // hence "4 (80%)".
        assertTrue(statistics, statistics.contains("4 (80%)"));
        assertTrue(((TextView) activity.findViewById(R.id.tv_info_automatic_search)).getText().toString().contains(string(R.string.one_day)));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_all));
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent all = next_started(activity);
        assertEquals(ShowNotifiedSubs.class.getName(), all.getComponent().getClassName());
        // The list holds the two subtitles the one-time search recorded as notified.
        ArrayList<String> subs = all.getStringArrayListExtra("ALL_SUBS");
        assertEquals(2, subs.size());

        // Both clearing actions take effect only after their confirmation dialog's positive
        // button.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_database));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, query("SELECT notifysubs FROM mynotifysubs", "notifysubs").size());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_stats));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, prefs().getInt("TimesRun", -1));
    }
}
