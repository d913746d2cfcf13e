/*
 * Walks through the forum screens against the test site's forum. It covers the index reached from
 * the main drawer, a board's topic pages and a topic's posts. It also covers replying, editing,
 * deleting and creating topics, and the new-posts, last-24-hours and subscription searches.
 * Screens are opened with the extras they read, such as URL, CLEAN_URL, CURRENT_PAGE, NAVIGATION,
 * the session cookie from prefs and a csrf token. Each test then follows the intents one screen
 * starts into the next. Posts and subscriptions sent by the app are checked in site.forum, so a
 * step that changes it must run before the page expected to show the change.
 */
package com.prirolor.xsubs.forum;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.SiteTest;
import com.prirolor.xsubs.general.FlowLayout;
import com.prirolor.xsubs.main.MainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ForumTest extends SiteTest {

    /** The drawer's row, as a tap on it (the list's first row is the login header). */
    private static Intent drawer_row(MainActivity main, int row) {
        // Taps position row + 1 and returns the intent that tap started; for row 12 the tap lands
        // on list position 13, and idle() runs before the intent is read.
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, row + 1, row + 1);
        idle();
        return next_started(main);
    }

    private ForumTopicLast topic(String tid, int page, boolean navigation) {
        // Page 1 uses the bare topic URL and later pages add a query, so topic("10", 2, false)
        // opens .../xforum/topic/10/?page=2 while CLEAN_URL stays bare; the title comes from the
        // site's own topic record.
        String url = site.url() + "xforum/topic/" + tid + "/";
        return open(ForumTopicLast.class, new Intent().putExtra("TOPIC_TITLE", site.forum.topics.get(tid).subject).putExtra("URL", page > 1 ? url + "?page=" + page : url)
                .putExtra("CLEAN_URL", url).putExtra("CURRENT_PAGE", page).putExtra("NAVIGATION", navigation).putExtra("GO_TO_X_LAST_PAGE", false)
                .putExtra("cookie_sessionid", prefs().getString("Cookie_sessionid", "")).putExtra("cookie_csrftoken", "token"));
    }

    @Test
    public void theForumIndexAndItsMenu() {
        MainActivity main = open(MainActivity.class);
        // Without a login the forum row only warns.
        drawer_row(main, 12);
        assertEquals(string(R.string.warning_not_connected), toast());

        log_in("bob");
        main = open(MainActivity.class);
        ForumMain forum = open(ForumMain.class, drawer_row(main, 12));
        ListView boards = list(forum, R.id.lv);
        // The forum has two boards; the first one's post count must include 9.
        assertEquals(2, boards.getAdapter().getCount());
        assertEquals("Subtitles", text(boards, 0, R.id.tv_title_post));
        assertTrue(text(boards, 0, R.id.tv_number_of_posts).contains("9"));
        assertTrue(((TextView) forum.findViewById(R.id.tv_login_as)).getText().toString().contains("bob"));

        forum.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_unanswered));
        Intent unanswered = next_started(forum);
        // The unanswered search is started with title index 2; the subscriptions search later uses
        // 3.
        assertEquals(site.url() + "xforum/search/?action=show_unanswered", unanswered.getStringExtra("URL"));
        assertEquals(2, unanswered.getIntExtra("ACTIVITY_TITLE", -1));
        forum.onOptionsItemSelected(new RoboMenuItem(R.id.action_xteams));
        assertEquals(ForumXteams.class.getName(), next_started(forum).getComponent().getClassName());
        forum.onOptionsItemSelected(new RoboMenuItem(R.id.action_forum_info));
        // The info dialog reports the topic total over all boards.
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("Topics: 6"));

        boards.performItemClick(null, 0, 0);
        Intent board = next_started(forum);
        assertEquals(ForumTopic.class.getName(), board.getComponent().getClassName());
        assertEquals(site.url() + "xforum/forum/1/", board.getStringExtra("URL"));
    }

    @Test
    public void aBoardsTopicsInPages() {
        log_in("bob");
        String url = site.url() + "xforum/forum/1/";
        ForumTopic board = open(ForumTopic.class, new Intent().putExtra("TOPIC_TITLE", "Subtitles").putExtra("URL", url).putExtra("CLEAN_URL", url)
                .putExtra("CURRENT_PAGE", 1).putExtra("cookie_sessionid", prefs().getString("Cookie_sessionid", "")).putExtra("cookie_csrftoken", "token"));
        ListView topics = list(board, R.id.lv);
        // Board 1 has five topics: four on page 1 and one on page 2, as the counts below show.
        assertEquals(4, topics.getAdapter().getCount());
        assertEquals("Lost season 2 syncs", text(topics, 0, R.id.tv_title_post));
        assertEquals(string(R.string.page) + " 1 " + string(R.string.from) + " 2", ((TextView) board.findViewById(R.id.tv_pages)).getText().toString());

        topics.performItemClick(null, 0, 0);
        Intent first = next_started(board);
        assertEquals(site.url() + "xforum/topic/10/", first.getStringExtra("URL"));
        // Opened from a board, a topic starts with NAVIGATION off, unlike one opened from a search
        // result.
        assertFalse(first.getBooleanExtra("NAVIGATION", true));
        // Next page starts a new ForumTopic for page 2, which is then opened on its own.
        board.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_page));
        Intent next = next_started(board);
        assertEquals(url + "?page=2", next.getStringExtra("URL"));
        ForumTopic last = open(ForumTopic.class, next);
        assertEquals(1, list(last, R.id.lv).getAdapter().getCount());
        assertEquals(string(R.string.page) + " 2 " + string(R.string.from) + " 2", ((TextView) last.findViewById(R.id.tv_pages)).getText().toString());
        // board is still on page 1, so previous page only warns.
        board.onOptionsItemSelected(new RoboMenuItem(R.id.action_previous_page));
        assertEquals(string(R.string.first_page), toast());

        board.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_topic));
        Intent add = next_started(board);
        // A new topic is posted to the board's URL with topic/add/ appended.
        assertEquals(url + "topic/add/", add.getStringExtra("URL"));
        assertTrue(add.getBooleanExtra("NEW_TOPIC", false));
    }

    @Test
    public void aTopicsLastPostThenItsPagesAndSubscription() {
        log_in("alice");
        // the long press's way: the last post's link, redirected to its page
        ForumTopicLast last = open(ForumTopicLast.class, new Intent().putExtra("TOPIC_TITLE", "").putExtra("URL", site.url() + "xforum/post/103/")
                .putExtra("CLEAN_URL", site.url() + "xforum/post/103/").putExtra("CURRENT_PAGE", 1).putExtra("NAVIGATION", true)
                .putExtra("GO_TO_X_LAST_PAGE", false).putExtra("cookie_sessionid", prefs().getString("Cookie_sessionid", "")).putExtra("cookie_csrftoken", "token"));
        ListView list = list(last, R.id.lv);
        assertEquals(1, list.getAdapter().getCount());
        // The post link is answered with the topic's last page, so the screen shows page 2 of 2
        // and takes the topic name from the page, although TOPIC_TITLE was empty.
        assertEquals("Lost season 2 syncs", ((TextView) last.findViewById(R.id.tv_topic_name)).getText().toString());
        assertEquals(string(R.string.page) + " 2 " + string(R.string.from) + " 2", ((TextView) last.findViewById(R.id.tv_pages)).getText().toString());
        last.onOptionsItemSelected(new RoboMenuItem(R.id.action_previous_page));
        Intent previous = next_started(last);
        // Unlike topic(), previous page spells out ?page=1.
        assertEquals(site.url() + "xforum/topic/10/?page=1", previous.getStringExtra("URL"));

        ForumTopicLast first = open(ForumTopicLast.class, previous);
        ListView page1 = list(first, R.id.lv);
        // Page 1 holds three posts, so topic 10 has four in all before the reply test adds one.
        assertEquals(3, page1.getAdapter().getCount());
        assertEquals("alice", text(page1, 0, R.id.tv_post_name));
        // Tapping row 1 opens that post's full text with its author, bob.
        page1.performItemClick(null, 1, 1);
        Intent post = next_started(first);
        assertEquals(ForumTextView.class.getName(), post.getComponent().getClassName());
        assertEquals("bob", post.getStringExtra("NAME"));
        ForumTextView shown = open(ForumTextView.class, post);
        assertTrue(((TextView) shown.findViewById(R.id.tv_post_message)).getText().toString().contains("720p"));

        assertTrue(first.onOptionsItemSelected(new RoboMenuItem(R.id.action_subscribe))); // handled, not passed on
        // The first confirmation subscribes alice to topic 10; choosing the same item again
        // unsubscribes her, so the item toggles.
        assertEquals(string(R.string.prompt_subscribe), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        tap(DialogInterface.BUTTON_POSITIVE);
        wait_for(() -> string(R.string.success_subscribe).equals(toast()));
        assertTrue(site.forum.subscriptions.get("alice").contains("10"));
        first.onOptionsItemSelected(new RoboMenuItem(R.id.action_subscribe));
        tap(DialogInterface.BUTTON_POSITIVE);
        wait_for(() -> string(R.string.success_unsubscribe).equals(toast()));
        assertFalse(site.forum.subscriptions.get("alice").contains("10"));
    }

    @Test
    public void replyWithBBCodeAndSmileyThenEditAndDeleteIt() {
        log_in("bob");
        ForumTopicLast topic = topic("10", 1, false);
        list(topic, R.id.lv);
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_answer));
        ForumNewPost reply = open(ForumNewPost.class, next_started(topic));
        EditText message = reply.findViewById(R.id.et_message);
        // A reply keeps the topic's subject, so its field is disabled.
        assertFalse(reply.findViewById(R.id.et_subject).isEnabled());
        assertTrue(reply.findViewById(R.id.message_buttons) instanceof FlowLayout);
        reply.findViewById(R.id.button_bold).performClick();
        // Bold inserts an empty tag pair; "[b]" is three characters, so offset 3 puts the text
        // between the tags.
        message.getText().insert(3, "thanks");
        reply.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_emotions));
        reply.findViewById(R.id.button_smile).performClick();
        // Spaces are stripped before comparing, so spacing the buttons add around the smiley does
        // not matter.
        assertEquals("[b]thanks[/b]:)", message.getText().toString().replace(" ", ""));
        reply.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_send));
        tap(DialogInterface.BUTTON_POSITIVE);
        wait_for(() -> shown_message(string(R.string.answer_created)));

        // With three posts per page, the reply is the fifth post and therefore the second row of
        // page 2.
        ForumTopicLast page2 = topic("10", 2, false);
        ListView list = list(page2, R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(text(list, 1, R.id.tv_post_message).contains("thanks"));

        // Context item 3 edits the post on row 1, bob's reply.
        page2.onContextItemSelected(context_item(3, 1));
        ForumNewPost edit = open(ForumNewPost.class, next_started(page2));
        ((EditText) edit.findViewById(R.id.et_message)).setText("thanks a lot");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_send));
        tap(DialogInterface.BUTTON_POSITIVE);
        wait_for(() -> shown_message(string(R.string.edit_created)));
        // Index 4 is the fifth post of topic 10, the edited reply.
        assertEquals("thanks a lot", site.forum.posts_of("10").get(4).body);

        // Context item 4 deletes that post after a confirmation, bringing topic 10 back to four
        // posts.
        page2.onContextItemSelected(context_item(4, 1));
        tap(DialogInterface.BUTTON_POSITIVE);
        wait_for(() -> string(R.string.success_delete_post).equals(toast()));
        assertEquals(4, site.forum.posts_of("10").size());
        ForumTopicLast page1 = topic("10", 1, false);
        list(page1, R.id.lv);
        page1.onContextItemSelected(context_item(3, 0)); // alice's post: not bob's to edit
        assertEquals(string(R.string.not_supported_edit_post), toast());
    }

    @Test
    public void aNewTopicNeedsASubjectAndAMessage() {
        log_in("alice");
        // alice opens a new topic in board 2, so the subject field is enabled and both fields are
        // checked.
        String url = site.url() + "xforum/forum/2/topic/add/";
        ForumNewPost post = open(ForumNewPost.class, new Intent().putExtra("URL", url).putExtra("NEW_TOPIC", true).putExtra("QUOTE", "")
                .putExtra("STATIC_TOPIC_TITLE", "").putExtra("FIRST_POST", false).putExtra("EDIT_POST", false)
                .putExtra("cookie_sessionid", prefs().getString("Cookie_sessionid", "")).putExtra("cookie_csrftoken", "token"));
        EditText subject = post.findViewById(R.id.et_subject), message = post.findViewById(R.id.et_message);
        message.setText("Which editor do you use?");
        post.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_send));
        // An empty subject is reported before the message is checked.
        assertEquals(string(R.string.empty_subject), subject.getError().toString());
        message.append(" "); // an edit in either field clears both fields' errors
        assertNull(subject.getError());
        // With a subject present, the empty message gets its own error.
        subject.setText("Editors");
        message.setText("");
        post.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_send));
        assertEquals(string(R.string.empty_message), message.getError().toString());

        message.setText("Which editor do you use?");
        CountDownLatch busy = hold_tasks(); // the post waits behind it
        post.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_send));
        tap(DialogInterface.BUTTON_POSITIVE);
        post.onSaveInstanceState(new Bundle()); // a rotation cancels the post
        busy.countDown();
        // The cancelled post must not leave its dialog showing; the send is then repeated and
        // succeeds.
        assertFalse(dialog().isShowing());
        post.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_send));
        tap(DialogInterface.BUTTON_POSITIVE);
        wait_for(() -> shown_message(string(R.string.topic_created)));
        // The new topic is expected first in board 2's topic list.
        assertEquals("Editors", site.forum.topics_of("2").get(0).subject);
    }

    @Test
    public void searchesNewPostsLast24HoursAndSubscriptions() {
        log_in("bob");
        MainActivity main = open(MainActivity.class);
        // Drawer row 13 opens the new-posts search.
        Intent intent = drawer_row(main, 13);
        ForumShowNew news = open(ForumShowNew.class, intent);
        ListView list = list(news, R.id.lv);
        assertEquals(1, list.getAdapter().getCount()); // alice's answer in Lost season 2 syncs
        list.performItemClick(null, 0, 0);
        Intent topic = next_started(news);
        // A search result opens its topic with NAVIGATION on, whereas a board opens it with
        // NAVIGATION off.
        assertTrue(topic.getBooleanExtra("NAVIGATION", false));
        // Context item 2 opens the board that holds the topic.
        news.onContextItemSelected(context_item(2, 0));
        assertEquals(ForumTopic.class.getName(), next_started(news).getComponent().getClassName());

        // Row 14 is the last-24-hours search, whose three topics are shown two per page.
        ForumShowNew day = open(ForumShowNew.class, drawer_row(main, 14));
        assertEquals(2, list(day, R.id.lv).getAdapter().getCount()); // page 1 of the three topics of the day
        assertEquals(string(R.string.page) + " 1 " + string(R.string.from) + " 2", ((TextView) day.findViewById(R.id.tv_pages)).getText().toString());
        day.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_page));
        ForumShowNew last = open(ForumShowNew.class, next_started(day));
        assertEquals(1, list(last, R.id.lv).getAdapter().getCount());
        assertEquals(string(R.string.page) + " 2 " + string(R.string.from) + " 2", ((TextView) last.findViewById(R.id.tv_pages)).getText().toString());

        String url = site.url() + "xforum/search/?action=show_subscriptions";
        // The subscriptions search is opened directly with title index 3.
        ForumShowNew followed = open(ForumShowNew.class, new Intent().putExtra("URL", url).putExtra("ACTIVITY_TITLE", 3).putExtra("CURRENT_PAGE", 1)
                .putExtra("cookie_sessionid", prefs().getString("Cookie_sessionid", "")).putExtra("cookie_csrftoken", "token"));
        // bob's subscriptions hold the Lost season 2 syncs topic, so it is the first result.
        assertEquals("Lost season 2 syncs", text(list(followed, R.id.lv), 0, R.id.tv_topic_title));

        // alice has no subscriptions in this test, so her search gives a toast instead of rows.
        log_in("alice");
        ForumShowNew none = open(ForumShowNew.class, new Intent().putExtra("URL", url).putExtra("ACTIVITY_TITLE", 3).putExtra("CURRENT_PAGE", 1)
                .putExtra("cookie_sessionid", prefs().getString("Cookie_sessionid", "")).putExtra("cookie_csrftoken", "token"));
        list(none, R.id.lv);
        assertEquals(string(R.string.no_subscriptions), toast());
    }
}
