/*
 * Exercises the site screens outside the forum: episode comments, series search with saved
 * searches and the pick list, the hot list and the watch-later list. Each test opens an activity
 * with prepared extras or through MainActivity. It drives the screen by clicks, menu items,
 * context items and dialog buttons. It then checks toasts, field errors, started intents or the
 * comments stored on the test site. comments() opens PostComments on one seeded comment, and
 * swipe() replays a horizontal drag so a list row shows its hidden menu.
 */
package com.prirolor.xsubs.features;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.SiteTest;
import com.prirolor.xsubs.general.Item;
import com.prirolor.xsubs.browse.BrowserSeasons;
import com.prirolor.xsubs.forum.ForumPMSend;
import com.prirolor.xsubs.forum.ForumTextView;
import com.prirolor.xsubs.main.MainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SiteFeaturesTest extends SiteTest {

    /**
     * Opens the comments of episode 1000 with one comment preloaded; the five list extras are
     * parallel, index 0 of each describing the same comment, so they must keep equal lengths.
     */
    private PostComments comments() {
        String url = site.url() + "episode/wv/1000.xml";
        return open(PostComments.class, new Intent().putExtra("EPISODE_URL", url)
                .putExtra("COMMENTS", new ArrayList<>(Arrays.asList("Thanks")))
                .putExtra("USERNAMES", new ArrayList<>(Arrays.asList("alice")))
                .putExtra("COMMENTED_ON", new ArrayList<>(Arrays.asList("07/03/2015 10:15")))
                .putExtra("AVATARS", new ArrayList<>(Arrays.asList("/media/avatars/alice.png")))
                .putExtra("TEAM_ID", new ArrayList<>(Arrays.asList("0"))));
    }

    @Test
    public void postACommentThenRefreshShowsIt() {
        log_in("bob");
        PostComments activity = comments();
        EditText post = activity.findViewById(R.id.et_post);
        post.setText("Nice one :)");
        // bob is logged in, so the send passes the login check and asks for a confirmation first.
        activity.findViewById(R.id.button_send_comment).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        wait_for(() -> string(R.string.comment_sent_sucessfully).equals(toast()));
        // The site keeps comments in order, so the newest is the last element.
        assertEquals("Nice one :)", site.comments.get(site.comments.size() - 1).text);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_comments));
        ListView list = activity.findViewById(R.id.lv_result);
        // The refresh completes later, hence the wait until the list holds the three comments the
        // site now has for this episode.
        wait_for(() -> list.getAdapter().getCount() == 3);
        assertEquals(0xFFFFD900, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_user)).getCurrentTextColor()); // alice, of a team

        // Row 2 is the last one, bob's new comment; tapping it opens its full text.
        list.performItemClick(null, 2, 2);
        Intent intent = next_started(activity);
        assertEquals(ForumTextView.class.getName(), intent.getComponent().getClassName());
        assertEquals("Nice one :)", intent.getStringExtra("MESSAGE"));
        // Context item 1 on row 0 starts a private message to that comment's author.
        activity.onContextItemSelected(context_item(1, 0));
        intent = next_started(activity);
        assertEquals(ForumPMSend.class.getName(), intent.getComponent().getClassName());
        assertEquals("alice", intent.getStringExtra("USER"));
    }

    @Test
    public void emptyCommentDraftAndSmiley() {
        PostComments activity = comments();
        EditText post = activity.findViewById(R.id.et_post);
        // A text of only spaces counts as empty, so the field gets an error instead of a send.
        post.setText("   ");
        activity.findViewById(R.id.button_send_comment).performClick();
        assertEquals(string(R.string.no_comment), post.getError().toString());

        post.setText("to finish later");
        // The draft is saved, the field cleared, and loading it back needs a confirmation before
        // the text returns.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_comment));
        post.setText("");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_load_comment));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("to finish later", post.getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_emotions));
        android.widget.GridView grid = dialog().findViewById(R.id.grid_view_smiles);
        // The first smiley is appended to the draft, so the text only needs to have grown.
        grid.performItemClick(null, 0, 0);
        assertTrue(post.getText().length() > "to finish later".length());
    }

    @Test
    public void aCancelledRefreshKeepsTheComments() {
        PostComments activity = comments();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_comments));
        ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_result)).getAdapter().getCount());
    }

    @Test
    public void commentWithoutLoginIsRefused() {
        // There is no log_in call here, so sending is refused.
        PostComments activity = comments();
        ((EditText) activity.findViewById(R.id.et_post)).setText("hello");
        activity.findViewById(R.id.button_send_comment).performClick();
        assertEquals(string(R.string.warning_not_connected), toast());
    }

    @Test
    public void searchASeriesOpensItsSeasons() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.button_search_serie).performClick();
        SearchSerie activity = open(SearchSerie.class, next_started(main));
        open(SearchSerie.class); // another search screen, left for this one
        AutoCompleteTextView field = activity.findViewById(R.id.et_search_serie);
        // Typing a full series name is expected to start its seasons screen; the field empties
        // itself once a match is found, hence the wait.
        type(field, "flash (the) [2014]");
        wait_for(() -> field.getText().length() == 0);
        Intent intent = next_started(activity);
        assertEquals(BrowserSeasons.class.getName(), intent.getComponent().getClassName());
        // The typed series has id 2 on the test site.
        assertEquals("2", intent.getStringExtra("SRSID"));

        field.setText("No Such Show");
        activity.findViewById(R.id.button_search_serie).performClick();
        // The unknown-name toast appears only after the site answers, hence the wait, while the
        // empty-text toast below is checked at once.
        wait_for(() -> string(R.string.not_match_found).equals(toast()));
        field.setText("");
        activity.findViewById(R.id.button_search_serie).performClick();
        assertEquals(string(R.string.empty_text), toast());
    }

    @Test
    public void savedSearchesAndThePickList() {
        // A saved search stored under History3 should appear on row 3 of the saved-search list.
        prefs().edit().putString("History3", "Lost").commit();
        SearchSerie activity = open(SearchSerie.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_saved_10));
        ListView saved = dialog().findViewById(R.id.lv);
        // The dialog lists ten rows even with only one saved search.
        assertEquals(10, saved.getAdapter().getCount());
        saved.performItemClick(null, 3, 3);
        // The chosen row's series is looked up on the site first, so the test waits for the
        // started activity.
        wait_for(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("1", next_started(activity).getStringExtra("SRSID"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_pick_series));
        ListView pick = dialog().findViewById(R.id.lv);
        // The pick list holds the site's series catalogue; only its size is checked.
        assertTrue(pick.getAdapter().getCount() > 800);
    }

    @Test
    public void hotListOpensEpisodeAndSeasons() {
        site.publish("600", "3000", "XTeam", "WEB-DL.NTb").published = null; // a later version, not yet published
        Hot activity = open(Hot.class);
        ListView list = activity.findViewById(R.id.lv);
        wait_for(() -> list.getAdapter() != null);
        // the most downloaded first: Friends' pilot
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title);
        assertEquals("Friends S01E01 The One Where Monica Gets a Roommate", title.getText().toString());
        // The syncs text is the label, a space, the team and the version; the unpublished XTeam
        // release of the same episode must not appear here.
        assertEquals(string(R.string.syncs) + " SubTeam DVDRip.FoV", text(list, 0, R.id.tv_syncs));
        list.performItemClick(null, 0, 0);
        assertEquals(site.url() + "episode/sx/3000.xml", next_started(activity).getStringExtra("EPISODE_URL"));
        // Context item 1 opens the seasons of the row's series, id 3.
        activity.onContextItemSelected(context_item(1, 0));
        assertEquals("3", next_started(activity).getStringExtra("SRSID"));
        ((Item) list.getAdapter().getItem(1)).setVersion(""); // an episode with no version
        // With an empty version the syncs line is blank, label included.
        assertEquals("", recycled(list, R.id.tv_syncs));
    }

    @Test
    public void watchLaterOpensSwipesToDeleteAndSaves() {
        // Each episode page is added to watch later through its menu and a confirmation, giving
        // the two rows checked below.
        for (String page : new String[]{"wv/1000", "jz/5000"}) {
            details(page).onOptionsItemSelected(new RoboMenuItem(R.id.action_watch_later));
            tap(DialogInterface.BUTTON_POSITIVE);
        }
        WatchLater activity = open(WatchLater.class);
        ListView list = activity.findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(site.url() + "episode/jz/5000.xml", next_started(activity).getStringExtra("EPISODE_URL"));

        // The first visible row is swiped at its vertical middle; its hidden menu is that row's
        // first child.
        View row = list.getChildAt(0);
        swipe(list, row.getTop() + row.getHeight() / 2);
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The menu's first button deletes the row after a confirmation.
        menu.getChildAt(0).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        // Saving closes the screen and keeps the deletion, as the reopened list shows.
        activity.findViewById(R.id.button_save).performClick();
        assertTrue(activity.isFinishing());

        activity = open(WatchLater.class);
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv)).getAdapter().getCount());
        // Delete all is confirmed but the screen is then left by cancel, so the saved single row
        // survives.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all));
        tap(DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.button_cancel).performClick();
        assertEquals(1, ((ListView) open(WatchLater.class).findViewById(R.id.lv)).getAdapter().getCount());
    }

    /**
     * Replays a leftward drag at height y: down at x 250, moves to 150 and then 50 in 50 ms steps,
     * and up at 50. All four events share one down time, so they form a single gesture; idle()
     * then runs before the caller checks the row.
     */
    static void swipe(View list, float y) {
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 50, y, 0));
        idle();
    }
}
