/*
 * Opens the recent-subtitles screens from the main screen and checks their lists against the
 * site's data. The screens are the two-tab pager, the older list, and the feed shown with images
 * or as text only. Clicks and context-menu items are checked by the intents they start, the rows
 * they write to myseries and the toasts they show.
 */
package com.prirolor.xsubs.recentsubs;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.SiteTest;
import com.prirolor.xsubs.general.Item;
import com.prirolor.xsubs.browse.BrowserEpisodes;
import com.prirolor.xsubs.browse.BrowserSeasons;
import com.prirolor.xsubs.main.MainActivity;
import com.prirolor.xsubs.rss.DetailActivityRSS;
import com.prirolor.xsubs.rss.DetailActivityRSSTextOnly;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecentSubsTest extends SiteTest {

    /**
     * Finds a pager page by the tag FragmentPagerAdapter gives its fragments, "android:switcher:"
     * followed by the pager id and the position, and returns that page's result list. The fragment
     * must already exist and have a view.
     */
    private static ListView tab(FragmentsActivityRecentSubs activity, int page) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return fragment.getView().findViewById(R.id.lv_result);
    }

    @Test
    public void twoTabsOfNewSubtitlesAndNewSyncs() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.button_recent_subs_main).performClick();
        FragmentsActivityRecentSubs activity = open(FragmentsActivityRecentSubs.class, next_started(main));
        // The test waits for the second tab's list to fill before reading either tab. The first
        // tab must hold five new subtitles and the second two syncs.
        wait_for(() -> tab(activity, 1).getAdapter() != null && tab(activity, 1).getAdapter().getCount() > 0);
        ListView news = tab(activity, 0), syncs = tab(activity, 1);
        assertEquals(5, news.getAdapter().getCount());
        assertEquals("Lost S01E01 Pilot (Part 1)", text(news, 0, R.id.tv_title));
        assertEquals(2, syncs.getAdapter().getCount());
        assertEquals("The Flash [2014] S01E01 City of Heroes", text(syncs, 0, R.id.tv_title));

        // A tap opens the episode through its URL extra. The context items below differ in their
        // second argument: 2 starts BrowserSeasons, 3 starts BrowserEpisodes with the season id
        // "11", and 1 adds the series.
        news.performItemClick(null, 0, 0);
        assertEquals(site.url() + "episode/wv/1000.xml", next_started(activity).getStringExtra("EPISODE_URL"));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        fragment.onContextItemSelected(context_item(2, 2, 0));
        assertEquals(BrowserSeasons.class.getName(), next_started(activity).getComponent().getClassName());
        fragment.onContextItemSelected(context_item(2, 3, 0));
        Intent episodes = next_started(activity);
        assertEquals(BrowserEpisodes.class.getName(), episodes.getComponent().getClassName());
        assertEquals("11", episodes.getStringExtra("theSSNID"));
        // Adding the series asks for confirmation and then writes it to the myseries table. The
        // same item a second time must give the duplicate toast instead of a second row.
        fragment.onContextItemSelected(context_item(2, 1, 0));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Lost"), query("SELECT serie FROM myseries", "serie"));
        fragment.onContextItemSelected(context_item(2, 1, 0));
        assertEquals(string(R.string.duplicate), toast());

        // The last-comments menu item shows a dialog list of three comments, and the first row
        // must open its episode.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_last_comments));
        ListView comments = dialog().findViewById(R.id.lv);
        assertEquals(3, comments.getAdapter().getCount());
        comments.performItemClick(null, 0, 0); // the newest: bob's on Lost S01E01
        assertEquals(site.url() + "episode/wv/1000.xml", next_started(activity).getStringExtra("EPISODE_URL"));
    }

    @Test
    public void theOlderListShowsEveryRowInStep() {
        MainActivity main = open(MainActivity.class);
        // A long click on the recent-subs button shows a dialog of other views. The older list
        // must show seven rows, and its row 1 must give the title, the episode URL and, through
        // its context item, the SRSID "5".
        main.findViewById(R.id.button_recent_subs_main).performLongClick();
        dialog().findViewById(R.id.btn_old_recent_subs).performClick();
        RecentSubsMainOLD activity = open(RecentSubsMainOLD.class, next_started(main));
        ListView list = activity.findViewById(R.id.lv_result);
        wait_for(() -> list.getAdapter() != null);
        assertEquals(7, list.getAdapter().getCount()); // every subg of index.xml
        assertEquals("Sherlock [2010] S01E01 -A Study in Pink", text(list, 1, R.id.tv_title));
        list.performItemClick(null, 1, 1);
        assertEquals(site.url() + "episode/jz/5000.xml", next_started(activity).getStringExtra("EPISODE_URL"));
        activity.onContextItemSelected(context_item(2, 1));
        assertEquals("5", next_started(activity).getStringExtra("SRSID"));
    }

    @Test
    public void theFeedWithImagesAndAsText() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.button_recent_subs_main).performLongClick();
        dialog().findViewById(R.id.btn_rss_with_image).performClick();
        RecentSubsRSS activity = open(RecentSubsRSS.class, next_started(main));
        ListView list = activity.findViewById(R.id.lv);
        wait_for(() -> list.getAdapter() != null);
        assertEquals(9, list.getAdapter().getCount());
        // The first feed item starts DetailActivityRSS with a site URL in its summary extra.
        // Opening that screen must show a description that contains the episode's text.
        list.performItemClick(null, 0, 0);
        Intent detail = next_started(activity);
        assertEquals(site.url() + "xthru/getsub/560", detail.getStringExtra("summary"));
        DetailActivityRSS rss = open(DetailActivityRSS.class, detail);
        assertTrue(((TextView) rss.findViewById(R.id.tv_desc)).getText().toString().contains("super speed"));
        ((Item) list.getAdapter().getItem(1)).setTitle(""); // an entry with no title
        // After item 1 of the adapter gets an empty title, a recycled row view must show an empty
        // title and not the text left over in the reused view.
        assertEquals("", recycled(list, R.id.tv_title));

        // With pref_hide_summary set, the detail screen of the text-only feed shows the
        // hidden_summary text in place of the description.
        prefs().edit().putBoolean("pref_hide_summary", true).commit();
        RecentSubsRSSOnlyText text = open(RecentSubsRSSOnlyText.class);
        ListView text_list = text.findViewById(R.id.lv);
        wait_for(() -> text_list.getAdapter() != null);
        text_list.performItemClick(null, 0, 0);
        DetailActivityRSSTextOnly detail_text = open(DetailActivityRSSTextOnly.class, next_started(text));
        String shown = ((TextView) detail_text.findViewById(R.id.tv_desc)).getText().toString();
        assertTrue(shown.contains(string(R.string.hidden_summary)));
    }
}
