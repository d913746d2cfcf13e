/*
 * Tests logging in and out from the main screen's drawer: a good login, a wrong password, empty
 * fields, old cookies dropped at start, and a user who has no avatar. Login state is read back
 * from SharedPreferences keys such as Cookie_sessionid, from the drawer's status text and from
 * site.sessions.
 */
package com.prirolor.xsubs.main;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.SiteTest;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NavigationDrawerTest extends SiteTest {

    /**
     * Opens the login dialog, fills in the name, password and remember box, and confirms. The
     * dialog is returned so that a caller can still inspect it after the tap.
     */
    private AlertDialog login(MainActivity activity, String user, String password, boolean remember) {
        activity.findViewById(R.id.button_login).performClick();
        AlertDialog dialog = (AlertDialog) dialog();
        ((EditText) dialog.findViewById(R.id.login_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.checkbox_remember)).setChecked(remember);
        tap(DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    @Test
    public void loginShowsTheUserAndLogoutClearsTheCookies() {
        MainActivity activity = open(MainActivity.class);
        login(activity, "alice", "alice-pass", false);
        // The test waits until a session cookie is stored before it reads the status text. With
        // remember off, no Password key may be kept.
        wait_for(() -> !prefs().getString("Cookie_sessionid", "").isEmpty());
        assertEquals("alice", ((TextView) activity.findViewById(R.id.tv_login_status)).getText().toString());
        assertTrue(site.sessions.containsValue("alice"));
        assertFalse(prefs().contains("Password"));

        // Tapping login while logged in gives a dialog whose positive button logs out, which must
        // empty the session cookie and restore the not-connected text.
        activity.findViewById(R.id.button_login).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs().getString("Cookie_sessionid", "x"));
        assertEquals(string(R.string.not_connected), ((TextView) activity.findViewById(R.id.tv_login_status)).getText().toString());
    }

    @Test
    public void wrongPasswordFailsAndEmptyFieldsAreRefused() {
        MainActivity activity = open(MainActivity.class);
        login(activity, "alice", "wrong", true);
        wait_for(() -> string(R.string.login_failed).equals(toast()));
        assertEquals("", prefs().getString("Cookie_sessionid", "x"));
        // Even with remember checked, no stored preference value may equal the password that was
        // typed.
        assertFalse(prefs().getAll().containsValue("wrong"));

        // "remember me" fills the dialog the next time
        login(activity, "", "", false);
        // Empty fields are refused at once with a toast, with no waiting. The name shown when the
        // dialog reopens comes from the remembered login above.
        assertEquals(string(R.string.empty_username), toast());
        activity.findViewById(R.id.button_login).performClick();
        assertEquals("alice", ((EditText) dialog().findViewById(R.id.login_username)).getText().toString());
        login(activity, "alice", "", false);
        assertEquals(string(R.string.empty_password), toast());
    }

    @Test
    public void cookiesOlderThanThirteenDaysAreDroppedAtTheStart() {
        log_in("alice");
        // An expiry date long past must make the start clear the session cookie, so the drawer no
        // longer shows the user as logged in.
        prefs().edit().putString("Cookies_expire", "2020-01-01").commit();
        MainActivity activity = open(MainActivity.class);
        assertEquals("", prefs().getString("Cookie_sessionid", "x"));
        assertFalse(((TextView) activity.findViewById(R.id.tv_login_status)).getText().toString().equals("alice"));
    }

    @Test
    public void aUserWithNoAvatarSeesNoError() throws Exception {
        log_in("bob");
        // a page still loading holds the tasks' queue, so both loads of the avatar wait behind it
        CountDownLatch page = hold_tasks(), loads_done = new CountDownLatch(1);
        MainActivity activity = open(MainActivity.class);
        // The latch's countdown is queued on AsyncTask's serial executor behind both avatar loads.
        // Awaiting it after the held page is released proves the loads have run; idle then runs
        // their results on the main looper, and no toast may appear.
        AsyncTask.SERIAL_EXECUTOR.execute(loads_done::countDown);
        page.countDown();
        loads_done.await();
        idle();
        assertEquals("bob", ((TextView) activity.findViewById(R.id.tv_login_status)).getText().toString());
        assertNull(toast());
    }
}
