/*
 * Base for Robolectric tests that run the app against a Site started on this machine. Before each
 * test, start_site starts it and writes the URLs and flags the app reads into the default
 * SharedPreferences; after each, stop_site waits until no progress dialog is showing, so the app's
 * tasks are done with the site, and then stops it. The helpers open activities, run the main
 * looper until a condition holds, tap dialog buttons, and read toasts, downloads and the app's
 * database.
 */
package com.prirolor.xsubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import com.prirolor.xsubs.general.SQLiteAdapter;

import com.prirolor.xsubs.browse.DetailActivityEpisodesDetails;

import stubs.Site;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in site (stubs/site) on this machine: the app's xsubs_url points
 * at it, the first-run dialog is already seen, and images from fixed hosts are not fetched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {

    protected Site site;

    @Before
    public void start_site() throws Exception {
        site = Site.start(0);
        // commit() writes synchronously, so the values are in place before any activity is opened;
        // airdates_url is the site's next-airing page.
        prefs().edit().putString("xsubs_url", site.url()).putString("airdates_url", site.url() + "cat/next-airing").putString("AppVersion", "3.5")
                .putBoolean("pref_hide_images", true).commit();
    }

    /** Lets the app's running tasks end (each shows a progress dialog until it does) before the site stops. */
    @After
    public void stop_site() {
        wait_for(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // A showing ProgressDialog is taken as a task still running.
                if (shown instanceof android.app.ProgressDialog && shown.isShowing()) return false;
            }
            return true;
        });
        site.stop();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Logs the app in as the user, as the login does: the site's session in the prefs. */
    protected void log_in(String user) {
        // Cookies_expire gets today's date in yyyy-MM-dd form.
        prefs().edit().putString("Cookie_sessionid", site.session_of(user)).putString("Cookie_csrftoken", "token")
                .putString("Username", user).putString("Cookies_expire", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())).commit();
    }

    protected static void grant_storage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setClass changes the passed intent in place to target the activity; setup() takes the
        // activity through create, start and resume, so it is on screen when returned.
        return Robolectric.buildActivity(activity, intent.setClass(RuntimeEnvironment.getApplication(), activity)).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> activity) {
        return open(activity, new Intent());
    }

    /** Runs the main looper until the condition holds (the app's tasks run on their own threads). */
    protected static void wait_for(BooleanSupplier condition) {
        // Polls every 10 ms, idling the main looper each pass so that results posted from other
        // threads are delivered, and fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Holds the app's tasks' queue, as a page still loading does, until the latch is counted down. */
    protected static CountDownLatch hold_tasks() {
        CountDownLatch busy = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so while this one waits, every AsyncTask queued
        // after it stays queued.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return busy;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog on screen. */
    protected static void tap(int which) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog for one still showing, skipping dismissed ones;
        // which is a DialogInterface button constant such as BUTTON_POSITIVE.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof android.support.v7.app.AlertDialog && shown.get(i).isShowing()) {
                ((android.support.v7.app.AlertDialog) shown.get(i)).getButton(which).performClick();
                // Idling delivers what the click posted before the test looks.
                idle();
                return;
            }
        }
        fail("no dialog");
    }

    /** Whether the dialog on top shows this message. */
    protected static boolean shown_message(String message) {
        Dialog dialog = dialog();
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        // False when no dialog is shown or it has no message view.
        return view != null && message.equals(view.getText().toString());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static Intent next_started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static ListView list(android.app.Activity activity, int id) {
        ListView list = activity.findViewById(id);
        // The adapter is set once the screen's data has arrived; an activity that finishes
        // instead, as after an error, also ends the wait.
        wait_for(() -> list.getAdapter() != null || activity.isFinishing());
        return list;
    }

    protected static RoboMenuItem context_item(int id, int position) {
        return context_item(0, id, position);
    }

    protected static RoboMenuItem context_item(final int group, int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public int getGroupId() {
                return group;
            }

            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                // The target view is null and the id equals the position, enough for context-menu
                // handlers that read only the position.
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    protected static String header(ShadowDownloadManager.ShadowRequest request, String name) {
        // Returns the first header of that name, or null when the request has none.
        for (android.util.Pair<String, String> pair : request.getRequestHeaders()) if (pair.first.equals(name)) return pair.second;
        return null;
    }

    protected static ShadowDownloadManager downloads() {
        // The shadow of the app's DownloadManager, which records the requests the app enqueues.
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    protected DetailActivityEpisodesDetails details(String page) {
        DetailActivityEpisodesDetails activity = open(DetailActivityEpisodesDetails.class,
                new Intent().putExtra("EPISODE_URL", site.url() + "episode/" + page + ".xml"));
        TextView title = activity.findViewById(com.prirolor.xsubs.R.id.tv_title);
        // The title is filled once the page has loaded, so a non-empty title, or the activity
        // finishing, ends the wait.
        wait_for(() -> title.getText().length() > 0 || activity.isFinishing());
        return activity;
    }

    protected static ArrayList<String> query(String sql, String column) {
        SQLiteAdapter db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        db.openToRead();
        ArrayList<String> rows = db.search_one_row_return_results(sql, column, false);
        db.close();
        return rows;
    }

    protected static void add_series(String... names) {
        SQLiteAdapter db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        db.openToRead();
        for (String name : names) db.execute_query("INSERT INTO myseries(serie) VALUES (?)", new Object[]{name});
        db.close();
    }

    /** Types the text into the field and presses Enter. */
    protected static void type(android.widget.EditText field, String text) {
        field.setText(text);
        // Only a key-down Enter is sent, which is what key listeners such as the one in Syncs act
        // on.
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
    }

    /** The text of a view of the list's row. */
    protected static String text(ListView list, int row, int id) {
        // A new view is built for the row on each call, with no convertView.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The text of a view of the list's row 0, recycled for row 1 as a scrolled list binds it. */
    protected static String recycled(ListView list, int id) {
        // Binding row 1 into row 0's view shows whether the adapter overwrites every field of a
        // recycled view.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
