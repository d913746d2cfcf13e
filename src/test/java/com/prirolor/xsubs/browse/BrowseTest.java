/*
 * Walks the browsing screens, from all series to seasons, episodes and episode details, through
 * SiteTest's helpers. It follows each screen's started intent to the next and checks the ids
 * passed along: SRSID, theSRSID and theSSNID, then EPISODE_URL. Downloads are checked as
 * DownloadManager requests through its shadow, which requires log_in and grant_storage first.
 * Further tests cover the summary dialog, text-to-speech, the watch list, comments, unpublished
 * releases, a missing episode, and leaving a screen while it still loads.
 */
package com.prirolor.xsubs.browse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.SiteTest;
import com.prirolor.xsubs.general.Item;
import com.prirolor.xsubs.features.PostComments;
import com.prirolor.xsubs.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends SiteTest {

    @Test
    public void allSeriesFromTheMainScreenWithIndexSuggestionsAndGenre() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.button_browse_all_series).performClick();
        BrowserSeries activity = open(BrowserSeries.class, next_started(main));
        ListView list = list(activity, R.id.lv);
        assertEquals(5, list.getAdapter().getCount());

        LinearLayout index = activity.findViewById(R.id.side_index);
        assertEquals(4, index.getChildCount()); // L, F, J, S
        // The letters follow the list rather than the alphabet; child 2 is J, and tapping it
        // selects Joey's row.
        index.getChildAt(2).performClick();
        assertEquals(3, list.getSelectedItemPosition()); // Joey

        activity.onContextItemSelected(context_item(4, 2));
        assertEquals("Comedy", toast());
        activity.onContextItemSelected(context_item(2, 2)); // suggestions for Friends, by kind
        dialog().findViewById(R.id.btn_by_kind).performClick();
        // Runs the posted work so the suggestions are in the dialog before its message is read.
        idle();
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("Joey"));
        activity.onContextItemSelected(context_item(3, 0));
        Intent youtube = next_started(activity);
        // The trailer search is an ACTION_SEARCH intent whose query is the series title followed
        // by " trailer".
        assertEquals(Intent.ACTION_SEARCH, youtube.getAction());
        assertEquals("Lost trailer", youtube.getStringExtra("query"));

        list.performItemClick(null, 1, 1);
        // Row 1's series passes its site id as the SRSID extra.
        assertEquals("2", next_started(activity).getStringExtra("SRSID"));
        ((Item) list.getAdapter().getItem(1)).setTitle(""); // a series with no title
        assertEquals("", recycled(list, R.id.tv_title));
    }

    @Test
    public void seasonsThenEpisodesThenSaveAllSubs() {
        BrowserSeasons seasons = open(BrowserSeasons.class, new Intent().putExtra("SRSID", "1"));
        ListView list = list(seasons, R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent intent = next_started(seasons);
        assertEquals("1", intent.getStringExtra("theSRSID"));
        // The season row passes the series id and season id under names that differ from
        // BrowserSeasons' own SRSID extra.
        assertEquals("11", intent.getStringExtra("theSSNID"));

        log_in("alice");
        grant_storage();
        site.publish("600", "1001", "SubTeam", "WEB-DL.NTb").published = null; // a later release, not yet published
        BrowserEpisodes episodes = open(BrowserEpisodes.class, intent);
        list = list(episodes, R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(string(R.string.syncs) + " XTeam HDTV.LOL", text(list, 1, R.id.tv_syncs));
        // After the confirmation, one request is queued per published release, so the release left
        // unpublished above is not among them.
        episodes.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_all_subs));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, downloads().getRequestCount()); // the three published releases of season 1
        // Each download address starts with the site's xthru/getsub/ path.
        assertTrue(shadowOf(downloads().getRequest(0)).getUri().toString().startsWith(site.url() + "xthru/getsub/"));

        list.performItemClick(null, 0, 0);
        // A tap on an episode row opens its details by the episode's XML address on the site.
        assertEquals(site.url() + "episode/wv/1000.xml", next_started(episodes).getStringExtra("EPISODE_URL"));
    }

    /**
     * hold_tasks keeps background loads from running until its latch is released, so both
     * activities are destroyed while their loads are still pending. After the release, no dialog
     * they opened may still be showing.
     */
    @Test
    public void leavingAScreenWhileItLoadsStopsTheLoad() {
        CountDownLatch busy = hold_tasks(); // the loads wait behind it
        Robolectric.buildActivity(BrowserSeries.class, new Intent(RuntimeEnvironment.getApplication(), BrowserSeries.class)).setup().pause().stop().destroy();
        Robolectric.buildActivity(DetailActivityEpisodesDetails.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivityEpisodesDetails.class)
                .putExtra("EPISODE_URL", site.url() + "episode/wv/1000.xml")).setup().pause().stop().destroy();
        busy.countDown();
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown.isShowing());
    }

    @Test
    public void saveAllSubsNeedsTheLogin() {
        BrowserEpisodes episodes = open(BrowserEpisodes.class, new Intent().putExtra("theSRSID", "1").putExtra("theSSNID", "11"));
        list(episodes, R.id.lv);
        episodes.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_all_subs));
        // Without a login, saving all subs only shows the not-connected warning.
        assertEquals(string(R.string.warning_not_connected), toast());
    }

    @Test
    public void episodeDetailsDownloadARelease() {
        log_in("alice");
        grant_storage();
        DetailActivityEpisodesDetails activity = details("wv/1000");
        assertEquals("Lost (Season 1)", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ListView list = activity.findViewById(R.id.lv_result);
        assertEquals(1 + 2, list.getAdapter().getCount()); // the header and two releases

        list.performItemClick(list.getChildAt(0), 0, 0); // the header does nothing
        // Confirming the first release queues its download through DownloadManager.
        list.performItemClick(null, 1, 1);
        tap(DialogInterface.BUTTON_POSITIVE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(site.url() + "xthru/getsub/555", request.getUri().toString());
        // The request must carry the session cookie stored at login.
        assertTrue(header(request, "Cookie").contains("sessionid=" + prefs().getString("Cookie_sessionid", "")));

        list.performItemClick(null, 2, 2);
        // The negative choice starts an activity with the release's address as its data instead of
        // queuing a download.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(site.url() + "xthru/getsub/556", next_started(activity).getData().toString());
    }

    @Test
    public void unpublishedReleaseAndMissingEpisode() {
        DetailActivityEpisodesDetails activity = details("tc/2001");
        ((ListView) activity.findViewById(R.id.lv_result)).performItemClick(null, 1, 1);
        assertEquals(string(R.string.no_download_yet), toast());

        activity = details("tg/9999");
        // An episode with no page closes its screen with the error_page toast.
        assertTrue(activity.isFinishing());
        assertEquals(string(R.string.error_page), toast());
    }

    @Test
    public void watchLaterSummaryAndComments() {
        DetailActivityEpisodesDetails activity = details("wv/1000");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_summary));
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("plane crash"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_watch_later));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.watch_list_saved), toast());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_watch_later));
        tap(DialogInterface.BUTTON_POSITIVE);
        // A second save of the same episode is refused with watch_later_already_exists.
        assertEquals(string(R.string.watch_later_already_exists), toast());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_comments));
        Intent comments = next_started(activity);
        assertEquals(PostComments.class.getName(), comments.getComponent().getClassName());
        // The comments screen receives the episode's two comments as a list extra.
        assertEquals(2, comments.getStringArrayListExtra("COMMENTS").size());
    }

    @Test
    public void readTheSummaryAloudWhenItIsOn() {
        DetailActivityEpisodesDetails activity = details("wv/1000");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_read_summary));
        // With pref_enable_tts unset, reading aloud is refused with tts_disabled.
        assertEquals(string(R.string.tts_disabled), toast());

        prefs().edit().putBoolean("pref_enable_tts", true).commit();
        activity = details("wv/1000");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_read_summary));
        // Once the setting is on, a newly opened details screen speaks the summary text.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().contains("plane crash"));
    }
}
