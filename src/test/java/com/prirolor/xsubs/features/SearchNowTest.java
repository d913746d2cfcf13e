/*
 * Runs the one-time subtitle search against the test site and checks what it records. Series are
 * added, OneTimeSearch is opened, and the test checks its result list, the mynotifysubs table and
 * the TimesRun, TimesSkipped and LastSubsHistory preferences. A repeat search is expected to
 * report nothing until site.publish adds a release. A sync set through Syncs narrows the results
 * to that release and makes it downloadable.
 */
package com.prirolor.xsubs.features;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.SiteTest;
import com.prirolor.xsubs.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchNowTest extends SiteTest {

    @Test
    public void newSubtitlesOfMySeriesAreReportedOnce() {
        add_series("Lost", "The Flash [2014]");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.button_onetime_alarm).performClick();
        OneTimeSearch activity = open(OneTimeSearch.class, next_started(main));
        ListView list = list(activity, R.id.lv_result);
        assertEquals(3, list.getAdapter().getCount()); // Lost S01E01 and S01E02, The Flash S01E01
        // Each reported subtitle is stored as one row, so the table count must equal the three
        // list rows.
        assertEquals(3, query("SELECT notifysubs FROM mynotifysubs", "notifysubs").size());
        // One completed search leaves the run counter at 1; the skipped counter is checked in the
        // site-error test instead.
        assertEquals(1, prefs().getInt("TimesRun", 0));
        assertTrue(prefs().getString("LastSubsHistory", "").contains("Lost S01E02 Pilot (Part 2)"));

        list.performItemClick(null, 0, 0);
        assertTrue(next_started(activity).getStringExtra("EPISODE_URL").startsWith(site.url() + "episode/"));
        // Context item 2 opens the series' seasons and item 3 its episodes; both intents must
        // carry the same series id under different extra names.
        activity.onContextItemSelected(context_item(2, 0));
        Intent seasons = next_started(activity);
        activity.onContextItemSelected(context_item(3, 0));
        Intent episodes = next_started(activity);
        assertEquals(seasons.getStringExtra("SRSID"), episodes.getStringExtra("theSRSID"));
        // The season id may be either of two values, so the regex accepts both.
        assertTrue(episodes.getStringExtra("theSSNID").matches("11|21"));
        activity.onContextItemSelected(context_item(1, 0)); // no sync chosen: nothing to download
        assertEquals(string(R.string.no_download_file), toast());

        // A second search over the same site must report nothing, since the three subtitles were
        // already recorded.
        activity = open(OneTimeSearch.class);
        // The lambda below needs an effectively final variable and activity is reassigned, so a
        // copy is taken.
        OneTimeSearch second = activity;
        wait_for(() -> second.isFinishing());
        assertEquals(string(R.string.no_new_subs_found), toast());

        // After one new release appears, a third search reports exactly that one row.
        site.publish("600", "1032", "XTeam", "HDTV.LOL");
        assertEquals(1, list(open(OneTimeSearch.class), R.id.lv_result).getAdapter().getCount());
    }

    @Test
    public void withSyncsOnlyThoseReleasesAreReportedWithTheirDownload() {
        log_in("alice");
        add_series("Lost");
        String id = query("SELECT id FROM myseries", "id").get(0);
        Syncs syncs = open(Syncs.class, new Intent().putExtra("SerieID", id).putExtra("SerieName", "Lost"));
        // The sync is the release name of a single Lost subtitle, so only that one is expected
        // below, with the sync in parentheses.
        type(syncs.findViewById(R.id.et_sync), "720p.DIMENSION");

        OneTimeSearch activity = open(OneTimeSearch.class);
        ListView list = list(activity, R.id.lv_result);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lost S01E01 Pilot (Part 1) (720p.DIMENSION)", query("SELECT notifysubs FROM mynotifysubs", "notifysubs").get(0));

        // Storage access is granted before the download is asked for; confirming it must queue one
        // request for subtitle 556.
        grant_storage();
        activity.onContextItemSelected(context_item(1, 0));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(site.url() + "xthru/getsub/556", org.robolectric.Shadows.shadowOf(downloads().getRequest(0)).getUri().toString());
    }

    @Test
    public void liteSearchReadsTheLiteIndex() {
        // With lite search on, the stored title has the dash joined to the episode name.
        prefs().edit().putBoolean("pref_lite_search", true).commit();
        add_series("Friends");
        assertEquals(1, list(open(OneTimeSearch.class), R.id.lv_result).getAdapter().getCount());
        assertEquals("Friends S01E01 -The One Where Monica Gets a Roommate", query("SELECT notifysubs FROM mynotifysubs", "notifysubs").get(0));
    }

    @Test
    public void aSiteErrorCountsASkippedSearch() {
        add_series("Lost");
        // Pointing the site address at a path the site does not serve makes the search fail, which
        // must show the error toast and raise the skipped counter to 1.
        prefs().edit().putString("xsubs_url", site.url() + "missing/").commit();
        OneTimeSearch activity = open(OneTimeSearch.class);
        wait_for(activity::isFinishing);
        assertEquals(string(R.string.error_page), toast());
        assertEquals(1, prefs().getInt("TimesSkipped", 0));
    }
}
