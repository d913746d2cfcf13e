/*
 * Drives the main screen's options menu, drawer buttons and startup dialogs through Robolectric
 * and checks what each leads to. The tests cover the settings screen's keys, types and defaults,
 * the font applied at start, the first-run and changelog dialogs, and the help, about and forum
 * dialogs. They also cover the version check with its download and install prompt, and choosing
 * and deleting the avatar. The tests use the helpers of SiteTest for opening screens, tapping
 * dialog buttons, reading preferences and waiting. Several tests change SharedPreferences first,
 * because the code under test reads its choices from there.
 */
package com.prirolor.xsubs.main;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.SiteTest;
import com.prirolor.xsubs.forum.ForumMain;
import com.prirolor.xsubs.settings.ColorPreference;
import com.prirolor.xsubs.settings.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends SiteTest {

    /**
     * Reads the text of the current dialog's android.R.id.message view. If the dialog has no such
     * view, getText is called on null and throws, which is why the version test waits for the view
     * to exist before reading it.
     */
    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds the Settings activity through create, start and resume with Robolectric's setup, then
     * returns the fragment placed in android.R.id.content so that findPreference sees the inflated
     * screen; the cast throws if that fragment is not a PreferenceFragment.
     */
    private static PreferenceFragment settings() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsHoldEveryPreferenceWithTheTypeAndDefaultThatTheCodeReads() {
        MainActivity main = open(MainActivity.class);
        // Both entry points, the options menu item and the drawer button, must start Settings;
        // each check reads the next started intent in turn.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(Settings.class.getName(), next_started(main).getComponent().getClassName());
        main.findViewById(R.id.nav_button_settings).performClick();
        assertEquals(Settings.class.getName(), next_started(main).getComponent().getClassName());

        PreferenceFragment screen = settings();
        // Each row pairs a key with the preference class it must be. isInstance is false for null,
        // and findPreference gives null for an unknown key, so a missing key fails the check too,
        // with the key as the failure message.
        Object[][] expected = {
                {"xsubs_url", EditTextPreference.class}, {"airdates_url", EditTextPreference.class}, {"version_url", EditTextPreference.class},
                {"pref_only_on_wifi", CheckBoxPreference.class}, {"updatetime", ListPreference.class}, {"pref_lite_search", CheckBoxPreference.class},
                {"pref_autosearch_only_new", CheckBoxPreference.class}, {"pref_autosearch_on_boot", CheckBoxPreference.class},
                {"pref_sleep_time", CheckBoxPreference.class}, {"start_time", EditTextPreference.class}, {"end_time", EditTextPreference.class},
                {"pref_ringtone", Preference.class}, {"ledcolor", ListPreference.class}, {"time_led_on", EditTextPreference.class},
                {"time_led_off", EditTextPreference.class}, {"pref_heads_up_notification", CheckBoxPreference.class},
                {"pref_large_icon_notification", CheckBoxPreference.class}, {"pref_hide_images", CheckBoxPreference.class},
                {"pref_hide_summary", CheckBoxPreference.class}, {"pref_enable_tts", CheckBoxPreference.class},
                {"pref_hide_drawer", CheckBoxPreference.class}, {"font", ListPreference.class}, {"pref_change_path", CheckBoxPreference.class},
                {"pref_custom_path", EditTextPreference.class}, {"pref_hide_notification", CheckBoxPreference.class},
                {"pref_widget_subs_lite_search", CheckBoxPreference.class}, {"pref_widget_subs_only_new_subs", CheckBoxPreference.class},
                {"pref_widget_subs_text_size", ListPreference.class}, {"pref_custom_widget_subs_theme", CheckBoxPreference.class},
                {"widget_subs_bg_color", ColorPreference.class}, {"widget_subs_static_title_text_color", ColorPreference.class},
                {"widget_subs_date_text_color", ColorPreference.class}, {"widget_subs_warning_text_color", ColorPreference.class},
                {"widget_subs_title_text_color", ColorPreference.class}, {"widget_subs_episode_text_color", ColorPreference.class},
                {"widget_subs_hits_text_color", ColorPreference.class}, {"widget_subs_airdate_text_color", ColorPreference.class},
                {"pref_forum_signature", CheckBoxPreference.class}, {"pref_images_forum", CheckBoxPreference.class},
                {"pref_images_forum_reduce", CheckBoxPreference.class}};
        for (Object[] key : expected) {
            Preference preference = screen.findPreference((String) key[0]);
            assertTrue((String) key[0], ((Class<?>) key[1]).isInstance(preference));
        }
        assertEquals("21600", ((ListPreference) screen.findPreference("updatetime")).getValue());
        assertTrue(((CheckBoxPreference) screen.findPreference("pref_hide_drawer")).isChecked());

        // a change takes effect where it is read, in its type
        ((ListPreference) screen.findPreference("updatetime")).setValue("7200");
        ((ColorPreference) screen.findPreference("widget_subs_title_text_color")).setValue("-256");
        // The color is set as the string "-256" but must be stored as an int; getInt throws
        // ClassCastException on a stored String. As an int, -256 is 0xFFFFFF00.
        assertEquals(-256, prefs().getInt("widget_subs_title_text_color", 0));
        // The start-alarm button shows a dialog that names the update interval, so the "7200"
        // saved above must come back as the two_hours text.
        main.findViewById(R.id.button_start_alarm).performClick();
        assertTrue(message().contains(string(R.string.two_hours)));
    }

    @Test
    public void theChosenFontIsAppliedAtTheNextStart() {
        // The static Typeface.MONOSPACE is captured before the application's onCreate runs again;
        // assertNotSame passes only if onCreate replaces that field for the stored "ubuntu" font.
        Typeface before = Typeface.MONOSPACE;
        prefs().edit().putString("font", "ubuntu").commit();
        ((Xsubs) RuntimeEnvironment.getApplication()).onCreate();
        assertNotSame(before, Typeface.MONOSPACE);
    }

    @Test
    public void firstRunThenChangelogThatDeletesTheOldApk() throws Exception {
        // The stored AppVersion picks the start dialog: "0.0" gives the new-user text here and
        // "3.4" below gives the changelog, and either way the stored value ends as "3.5".
        prefs().edit().putString("AppVersion", "0.0").commit();
        MainActivity main = open(MainActivity.class);
        assertEquals(string(R.string.new_user_text), message());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3.5", prefs().getString("AppVersion", ""));
        // Robolectric's shadow activity keeps the permissions of the last permission request, so
        // this proves the positive button asked for external storage.
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        grant_storage();
        // With storage granted, an empty apk file named for version 3.5 is created, so the test
        // can see that the changelog's negative button deletes it.
        File apk = new File(Environment.getExternalStorageDirectory(), "Xsubs v3.5.apk");
        assertTrue(apk.createNewFile());
        prefs().edit().putString("AppVersion", "3.4").commit();
        open(MainActivity.class);
        assertEquals(string(R.string.changelog_text), message());
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(apk.exists());
        assertEquals("3.5", prefs().getString("AppVersion", ""));
    }

    @Test
    public void helpAboutAndTheForumDialog() {
        log_in("alice");
        MainActivity main = open(MainActivity.class);
        // About and help each show a new dialog. From help, the negative button opens the forum
        // dialog, whose positive button must start ForumMain with the forum address in its URL
        // extra.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        assertEquals(string(R.string.about_text), message());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        assertEquals(string(R.string.help_text), message());
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(string(R.string.forum_text), message());
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent forum = next_started(main);
        assertEquals(ForumMain.class.getName(), forum.getComponent().getClassName());
        assertEquals(site.url() + "xforum", forum.getStringExtra("URL"));
        // The second pass taps negative twice, on help and then on the forum dialog. It expects an
        // intent whose data is the forum address and checks it by getData, not by component.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        tap(DialogInterface.BUTTON_NEGATIVE);
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Uri.parse(site.url() + "xforum"), next_started(main).getData());
    }

    /**
     * Opens the main screen, picks the version-check menu item and confirms its dialog. The result
     * of the check is left for the caller to wait on.
     */
    private MainActivity check_for_new_version() {
        MainActivity main = open(MainActivity.class);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_check_for_new_version));
        tap(DialogInterface.BUTTON_POSITIVE);
        return main;
    }

    @Test
    public void aNewerVersionIsDownloadedThenOfferedForInstall() throws Exception {
        // version_url points the check at the site's version list. The test waits until the
        // dialog's message names 3.6, then checks that it also gives the size as 2.2 MB.
        prefs().edit().putString("version_url", site.url() + "xsubs-versions.csv").commit();
        grant_storage();
        MainActivity main = check_for_new_version();
        wait_for(() -> dialog().findViewById(android.R.id.message) != null && message().contains("3.6"));
        assertTrue(message().contains("2.2 MB"));
        tap(DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first enqueued DownloadManager request must fetch the 3.6 apk, with the space in its
        // name encoded as %20. Opening a connection to that URL then checks that the site answers
        // it with 200.
        Uri apk = shadowOf(shadowOf(downloads).getRequest(0)).getUri();
        assertEquals(site.url() + "download/Xsubs%20v3.6.apk", apk.toString());
        assertEquals(200, ((HttpURLConnection) new URL(apk.toString()).openConnection()).getResponseCode());

        // A completion broadcast carrying download id 7 must leave the version dialog unchanged,
        // while one carrying id 0 must bring up the install prompt.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        idle();
        assertTrue(message().contains("3.6"));
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        assertEquals(string(R.string.prompt_install_new_version), message());
        tap(DialogInterface.BUTTON_POSITIVE);
        // The install intent is read from the application's shadow rather than the activity's. It
        // must carry the Android package archive MIME type and point at the downloaded 3.6 apk
        // file.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("Xsubs v3.6.apk"));
    }

    @Test
    public void noNewerVersionOrNoList() {
        prefs().edit().putString("version_url", site.url() + "xsubs-versions.csv").commit();
        // With the third entry of site.versions removed, the check must end in the no_new_version
        // toast. A list address the site does not serve must end in the error_page toast.
        site.versions.remove(2);
        check_for_new_version();
        wait_for(() -> string(R.string.no_new_version).equals(toast()));

        prefs().edit().putString("version_url", site.url() + "missing.csv").commit();
        check_for_new_version();
        wait_for(() -> string(R.string.error_page).equals(toast()));
    }

    @Test
    public void theAvatarIsChosenShownAndDeleted() {
        // Without a login, tapping the avatar gives only the not-connected toast.
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.img_avatar).performClick();
        assertEquals(string(R.string.warning_not_connected), toast());

        log_in("alice");
        main = open(MainActivity.class);
        main.findViewById(R.id.img_avatar).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        // The positive button offers a new image through a chooser, which is checked only by its
        // action.
        Intent chooser = next_started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A 40 by 40 single-color PNG is served for a content URI through the shadow content
        // resolver. Returning that URI as the chooser's result must save avatar.jpg in the private
        // images directory and show it as a bitmap.
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://images/avatar.png");
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        File avatar = new File(main.getDir("images", Context.MODE_PRIVATE), "avatar.jpg");
        assertTrue(avatar.exists());
        ImageView shown = main.findViewById(R.id.img_avatar);
        wait_for(() -> shown.getDrawable() instanceof BitmapDrawable);

        // Tapping the avatar again and choosing the negative button must delete the saved file and
        // confirm with the success toast.
        main.findViewById(R.id.img_avatar).performClick();
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(avatar.exists());
        assertEquals(string(R.string.success_delete_avatar), toast());
    }
}
