/*
 * Covers private messages and the teams list against the test site's forum. messages_dialog
 * reaches the inbox, outbox or writing screen through the main drawer's messages dialog. The tests
 * read a message with its smileys, reply to it and delete one. They also send to an unknown user
 * and then a known one, and follow a team to its members. Results are checked both on screen and
 * in site.forum.messages, and log_in switches users so that what one sends shows up in the other's
 * inbox.
 */
package com.prirolor.xsubs.forum;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.SiteTest;
import com.prirolor.xsubs.main.MainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends SiteTest {

    /** Drawer row 15's dialog, then one of its buttons. */
    private static Intent messages_dialog(int button) {
        // Position 16 is drawer row 15 plus the header row, the same offset ForumTest uses; the
        // dialog button chosen by id starts the screen whose intent is returned.
        MainActivity main = open(MainActivity.class);
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 16, 16);
        dialog().findViewById(button).performClick();
        return next_started(main);
    }

    @Test
    public void inboxReadReplyAndDelete() {
        log_in("bob");
        ForumPM inbox = open(ForumPM.class, messages_dialog(R.id.btn_inbox));
        ListView list = list(inbox, R.id.lv);
        // bob's inbox holds two messages, the first from alice.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lost syncs", text(list, 0, R.id.tv_title_pm));
        assertTrue(text(list, 0, R.id.tv_from).contains("alice"));

        list.performItemClick(null, 0, 0);
        ForumPMRead read = open(ForumPMRead.class, next_started(inbox));
        TextView message = read.findViewById(R.id.tv_message);
        wait_for(() -> message.getText().length() > 0);
        assertTrue(message.getText().toString().contains("720p"));
        Spanned shown = (Spanned) message.getText(); // its smileys as pictures: :) :D <3
        // Text smileys are replaced by pictures, so the raw heart must be gone and three image
        // spans present.
        assertFalse(shown.toString().contains("<3"));
        ImageSpan[] smileys = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(3, smileys.length);
        // The second span, for the second smiley in the text, must come from the big_smile
        // drawable.
        assertEquals(R.drawable.big_smile, shadowOf(smileys[1].getDrawable()).getCreatedFromResId());
        // Opening the message marks it read on the site.
        assertTrue(site.forum.messages.get("1").read);
        read.onOptionsItemSelected(new RoboMenuItem(R.id.action_pm_answer));
        Intent reply = next_started(read);
        assertEquals("alice", reply.getStringExtra("USER"));
        // The reply subject is "Re:" joined to the original subject without a space, and the body
        // opens with a quote header naming the sender.
        assertEquals("Re:Lost syncs", reply.getStringExtra("SUBJECT"));
        assertTrue(reply.getStringExtra("MESSAGE").startsWith("alice " + string(R.string.you_wrote)));

        // Context item 1 on row 1 deletes message 3; the site keeps it and flags it as deleted by
        // the recipient.
        inbox.onContextItemSelected(context_item(1, 1));
        wait_for(() -> string(R.string.pm_delete_success).equals(toast()));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(site.forum.messages.get("3").deleted_by_recipient);
    }

    @Test
    public void writeAMessageThatReachesTheRecipient() {
        log_in("bob");
        ForumPMSend send = open(ForumPMSend.class, messages_dialog(R.id.btn_new_pm));
        EditText user = send.findViewById(R.id.et_user), subject = send.findViewById(R.id.et_subject), body = send.findViewById(R.id.et_message);
        // Sending with every field empty reports the missing user first.
        send.onOptionsItemSelected(new RoboMenuItem(R.id.action_pm_send));
        assertEquals(string(R.string.empty_user_name), user.getError().toString());

        user.setText("nobody");
        subject.setText("Hello");
        body.setText("Hi there");
        send.onOptionsItemSelected(new RoboMenuItem(R.id.action_pm_send));
        tap(DialogInterface.BUTTON_POSITIVE);
        // The site refuses an unknown user and its reason reaches the toast; toast() is checked
        // for null first because the answer arrives later.
        wait_for(() -> toast() != null && toast().contains("no user named nobody"));

        // The same screen then sends to alice with the subject and body unchanged.
        user.setText("alice");
        send.onOptionsItemSelected(new RoboMenuItem(R.id.action_pm_send));
        tap(DialogInterface.BUTTON_POSITIVE);
        wait_for(() -> shown_message(string(R.string.send_pm_successfully)));

        // The sent message tops bob's outbox and, after the switch of user, alice's inbox.
        ListView outbox = list(open(ForumPM.class, messages_dialog(R.id.btn_outbox)), R.id.lv);
        assertEquals("Hello", text(outbox, 0, R.id.tv_title_pm));
        log_in("alice");
        ListView inbox = list(open(ForumPM.class, messages_dialog(R.id.btn_inbox)), R.id.lv);
        assertEquals("Hello", text(inbox, 0, R.id.tv_title_pm));
    }

    @Test
    public void teamsTheirMembersAndModerators() {
        log_in("bob");
        MainActivity main = open(MainActivity.class);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 17, 17);
        ForumXteams teams = open(ForumXteams.class, next_started(main));
        ListView list = list(teams, R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        // Context item 1 writes to a team's moderator: row 0's moderator is alice, while row 1 has
        // none and gets a toast.
        teams.onContextItemSelected(context_item(1, 0));
        assertEquals("alice", next_started(teams).getStringExtra("USER"));
        teams.onContextItemSelected(context_item(1, 1));
        assertEquals(string(R.string.no_moderator_yet), toast());

        list.performItemClick(null, 0, 0);
        // Tapping a team opens its members, and tapping a member starts a message to them.
        ForumXteamsTeam team = open(ForumXteamsTeam.class, next_started(teams));
        ListView members = list(team, R.id.lv);
        assertEquals(2, members.getAdapter().getCount());
        members.performItemClick(null, 0, 0);
        Intent write = next_started(team);
        assertEquals(ForumPMSend.class.getName(), write.getComponent().getClassName());
        // trim() makes the check ignore whitespace around the name in the extra.
        assertEquals("alice", write.getStringExtra("USER").trim());
    }
}
