/*
 * Shows the comments of one episode, handed in through the intent extras, and lets the user post a
 * new comment, save and reload a draft, insert smileys, reload the list from the episode page,
 * open a comment in full, or start a private message to its author. The five parallel lists from
 * the extras are merged into one flat list with five strings per comment, and the list adapter
 * renders that flat list. Posting and refreshing each run as an AsyncTask. Each task's progress
 * dialog can cancel it through the field that holds the running task. The refresh fills the
 * parallel lists on the background thread, then rebuilds the flat list on the UI thread and
 * notifies the adapter. The session cookies, the base address and the drawer layout are inherited
 * fields.
 */
package com.prirolor.xsubs.features;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.adapters.AdapterComments;
import com.prirolor.xsubs.forum.ForumPMSend;
import com.prirolor.xsubs.forum.ForumTextView;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Activity that places its own layout inside the inherited drawer and handles row clicks. Its
 * TextWatcher callbacks clear the error mark on the comment box.
 */
public class PostComments extends NavigationDrawer implements AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Menu item id. It is added in onCreateContextMenu and matched in onContextItemSelected, so
     * both places must use this same value.
     */
    private final int CONTEXT_MENU_SEND_PM = 1;

    /**
     * Flat list that backs the adapter, with five strings per comment in the order message,
     * username, date, avatar and team flag. For two comments it holds ten entries, and row 1's
     * username is at index 1*5+1 = 6. The adapter keeps this same instance, so it is always
     * cleared and refilled, never replaced.
     */
    private final ArrayList<String> array_list_contacts_comments = new ArrayList<>();
    /**
     * Parallel per-comment lists. onCreate replaces them with the lists from the extras, and
     * RefreshComments clears and refills them on its background thread.
     */
    private ArrayList<String> array_list_comment = new ArrayList<>();
    private ArrayList<String> array_list_username = new ArrayList<>();
    private ArrayList<String> array_list_commented_on = new ArrayList<>();
    private ArrayList<String> array_list_avatar = new ArrayList<>();
    private ArrayList<String> array_list_is_team_user = new ArrayList<>();

    private ListView lv_result;
    private EditText et_post_message;
    private Button button_send_comment;
    private TextView tv_comments_status;
    private AdapterComments adapter_comments;

    /**
     * Kept in a field so the dialog's "use" button listener can read the loaded draft.
     */
    private String saved_comment;
    /**
     * Episode page address. Posting sends it as the referrer, and refreshing fetches comments from
     * it.
     */
    private String url;

    /**
     * Smiley strings, filled by populate_smiles. A grid position is the index into this list.
     */
    private final ArrayList<String> array_list_smiles = new ArrayList<>();
    /**
     * Each running task is held in a field so the Cancel button in its progress dialog can cancel
     * it.
     */
    private PostComment post_comment;
    private RefreshComments refresh_comments;
    private AppCompatDialog dialog_pick_smiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View stubView = li.inflate(R.layout.activity_post_comments, null, false);
        // Adds the inflated content as the drawer layout's first child, which is where
        // DrawerLayout expects its main content.
        drawer_layout.addView(stubView, 0);

        lv_result = findViewById(R.id.lv_result);
        button_send_comment = findViewById(R.id.button_send_comment);
        et_post_message = findViewById(R.id.et_post);
        tv_comments_status = findViewById(R.id.tv_comments_status);

        Bundle bundle_from_episode = getIntent().getExtras();

        // Without extras there is no episode to show, so the activity closes at once.
        if (bundle_from_episode != null) {  // episode sent

            url = bundle_from_episode.getString("EPISODE_URL");
            array_list_comment = bundle_from_episode.getStringArrayList("COMMENTS");
            array_list_username = bundle_from_episode.getStringArrayList("USERNAMES");
            array_list_commented_on = bundle_from_episode.getStringArrayList("COMMENTED_ON");
            array_list_avatar = bundle_from_episode.getStringArrayList("AVATARS");
            array_list_is_team_user = bundle_from_episode.getStringArrayList("TEAM_ID");

            // join contents
            for (int i = 0; i < array_list_comment.size(); i++) {
                array_list_contacts_comments.add(array_list_comment.get(i));
                array_list_contacts_comments.add(array_list_username.get(i));
                array_list_contacts_comments.add(array_list_commented_on.get(i));
                array_list_contacts_comments.add(array_list_avatar.get(i));
                array_list_contacts_comments.add(array_list_is_team_user.get(i));
            }

            // The status text appears only when the episode came with no comments.
            if (array_list_contacts_comments.size() == 0) {
                tv_comments_status.setVisibility(View.VISIBLE);
            }

            lv_result.setOnItemClickListener(this);

            // Lets a long press on a row open the private-message menu.
            registerForContextMenu(lv_result);
            // The adapter is attached only after the flat list is filled. The smileys and the send
            // button are set up afterwards.
            set_adapter_to_listview();
            populate_smiles();
            initialize_button();

        } else {  // episode lost!
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // A row opens its full text only when a connection is present; otherwise a toast is shown.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean is_internet_present = cd.is_connecting_to_internet();

        if (is_internet_present) {

            Intent click_intent = new Intent(this, ForumTextView.class);
            // Read from the shown rows, which only this thread changes, not from the lists that a
            // refresh fills in the background.
            click_intent.putExtra("NAME", array_list_contacts_comments.get(position * 5 + 1));
            click_intent.putExtra("AVATAR", array_list_contacts_comments.get(position * 5 + 3));
            click_intent.putExtra("DATE", array_list_contacts_comments.get(position * 5 + 2));
            click_intent.putExtra("MESSAGE", array_list_contacts_comments.get(position * 5));
            click_intent.putExtra("USER_STATUS", "");
            click_intent.putExtra("TAGLINE", "");

            startActivity(click_intent);
        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    // Used for changing the/removing error message on comment box
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {    }

    @Override
    public void afterTextChanged(Editable s) {    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clears the error that the send button sets when the box is empty, as soon as the text
        // changes.
        et_post_message.setError(null);     // remove error message from comment box
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comments, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            case R.id.action_show_emotions:
                open_smiles();
                result = true;
                break;

            case R.id.action_save_comment:
                // A blank or whitespace-only box is not saved, so any earlier draft stays in
                // place.
                if(et_post_message.getText().toString().trim().equals("")) {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.nothing_to_save), Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();
                    // Only one draft exists. It is stored trimmed under the key "Comment", and
                    // commit writes it synchronously.
                    shared_preferences_editor.putString("Comment", et_post_message.getText().toString().trim());
                    shared_preferences_editor.commit();
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.edit_comment_success), Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;

            case R.id.action_load_comment:

                SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // An empty default means no draft is stored. A saved draft is never blank, because
                // saving rejects blank text.
                saved_comment = shared_preferences.getString("Comment", "");

                if(saved_comment.equals("")) {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.warning_no_saved_comment), Toast.LENGTH_SHORT).show();
                } else {

                    AlertDialog.Builder alert_dialog = new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme);
                    alert_dialog.setMessage(saved_comment);

                    alert_dialog.setPositiveButton(getBaseContext().getResources().getString(R.string.button_use), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Replaces the whole box with the draft rather than inserting it at
                            // the cursor.
                            et_post_message.setText(saved_comment);
                            }
                        });
                    alert_dialog.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
                    alert_dialog.show();
                }
                result = true;
                break;

            case R.id.action_refresh_comments:
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                Boolean is_internet_present = cd.is_connecting_to_internet();
                if (is_internet_present) {
                    // An AsyncTask can execute only once, so each refresh creates a new task. It
                    // is stored so the progress dialog can cancel it.
                    refresh_comments = null;
                    refresh_comments = new RefreshComments();
                    refresh_comments.execute();
                } else {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

                result = true;
                break;

            default:
                // Items not handled here are passed to the drawer superclass.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // Required for context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        menu.setHeaderTitle(getBaseContext().getResources().getString(R.string.options));
        // The only entry is in group 0 with order 1. Its id is the one checked in
        // onContextItemSelected.
        menu.add(0, CONTEXT_MENU_SEND_PM, 1, getBaseContext().getResources().getString(R.string.forum_pm_send_name));
    }

    // Context menu needed to select an option
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the long-pressed row. It selects the username at offset position*5+1 of
        // the flat list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean result;

        switch (item.getItemId()) {

            case CONTEXT_MENU_SEND_PM: {

                // A private message needs a logged-in session. Without a session id cookie, only a
                // warning toast is shown.
                if (cookie_sessionid.equals("") || cookie_sessionid.equals("")) {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.warning_not_connected), Toast.LENGTH_SHORT).show();
                } else {
                    // Opens the message screen with the recipient filled in, an empty subject and
                    // body, and both session cookies.
                    Intent intent = new Intent(this, ForumPMSend.class);
                    intent.putExtra("USER", array_list_contacts_comments.get(info.position * 5 + 1));
                    intent.putExtra("SUBJECT", "");
                    intent.putExtra("MESSAGE", "");
                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                    startActivity(intent);
                }
                result = true;
                break;
            }
            default:
                result = super.onContextItemSelected(item);
        }
        return result;
    }

    // Set the comments adapter
    private void set_adapter_to_listview() {
        // The adapter receives the flat list instance itself. Later in-place changes become
        // visible after notifyDataSetChanged.
        adapter_comments = new AdapterComments(this, array_list_contacts_comments);
        lv_result.setAdapter(adapter_comments);
    }

    // Open the emotions (smiles)
    private void open_smiles() {

        // A new dialog is built on each open. It has no title and is cancelable, so back or an
        // outside tap closes it.
        dialog_pick_smiles = new AppCompatDialog(this);
        dialog_pick_smiles.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view_inflater = li.inflate(R.layout.dialog_show_smiles, null, false);
        dialog_pick_smiles.setContentView(view_inflater);
        dialog_pick_smiles.setCancelable(true);

        GridView grid_view_pick_smiles = dialog_pick_smiles.findViewById(R.id.grid_view_smiles);

        grid_view_pick_smiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                // A tap inserts the smiley at the cursor's selection start and closes the grid. A
                // selected range is not replaced.
                Editable sub_content_box = et_post_message.getText();
                sub_content_box.insert(et_post_message.getSelectionStart(), array_list_smiles.get(position));
                dialog_pick_smiles.dismiss();
            }
        });

        grid_view_pick_smiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long press inserts without closing, so several smileys can be added in a row.
                // Returning true consumes the event, so the tap handler does not run as well.
                Editable sub_content_box = et_post_message.getText();
                sub_content_box.insert(et_post_message.getSelectionStart(), array_list_smiles.get(position));
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.smile_added), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        grid_view_pick_smiles.setAdapter(new ArrayAdapter<>(this, R.layout.adapter_pick_smiles, array_list_smiles));
        dialog_pick_smiles.show();
    }

    // Add emotions (smiles) on a list in order to add on the grid view
    private void populate_smiles() {
        // The order here sets each smiley's grid position. onCreate calls this once, so the list
        // is not duplicated.
        array_list_smiles.add(":-)");
        array_list_smiles.add(":D");
        array_list_smiles.add(":)))");
        array_list_smiles.add(":(");
        array_list_smiles.add(":-P");
        array_list_smiles.add(";-)");
        array_list_smiles.add("^^");
        array_list_smiles.add("^_^");
        array_list_smiles.add(":/");
        array_list_smiles.add(":o");
        array_list_smiles.add(":-s");
        array_list_smiles.add(">:)");
        array_list_smiles.add(":(|)");
        array_list_smiles.add("<3");
        array_list_smiles.add("\u2661");    // love
        array_list_smiles.add("\u2764");    // love as well
        array_list_smiles.add("\u2606");    // star
        array_list_smiles.add("\u2714");    // perfect
        array_list_smiles.add("\u2655");    // kingdom
        array_list_smiles.add("\u2708");    // airplane
        array_list_smiles.add("\u270c");    // victory
        array_list_smiles.add("\u2744");    // cold
    }

    /**
     * Wires the send button.
     */
    private void initialize_button() {
        button_send_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order: connection, non-blank text, session cookie, then a
                // confirmation dialog that repeats the trimmed comment.
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                Boolean is_internet_present = cd.is_connecting_to_internet();

                if (is_internet_present) {

                    // comment is empty
                    if (et_post_message.getText().toString().trim().equals("")) {
                        et_post_message.setError(getResources().getString(R.string.no_comment));
                    } else {

                        if(cookie_sessionid.equals("") || cookie_sessionid.equals(""))
                            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.warning_not_connected), Toast.LENGTH_SHORT).show();
                        else {
                            // The dialog cannot be dismissed by back or an outside tap, so only
                            // Send or Cancel closes it.
                            new AlertDialog.Builder(PostComments.this, R.style.XsubsAlertDialogTheme)
                                    .setCancelable(false)
                                    .setMessage(getResources().getString(R.string.message_prompt_comment) + " " + et_post_message.getText().toString().trim())
                                    .setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_send), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // A new task is created for each send, because an
                                            // AsyncTask executes only once.
                                            post_comment = null;
                                            post_comment = new PostComment();
                                            post_comment.execute();
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                                    .show();
                        }
                    }
                } else {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the comment as a form POST. The result list holds a single status string: "OK" on
     * success, "Exception Caught" on any failure, or null if cancelled before the request starts.
     */
    class PostComment extends AsyncTask<String, Void, ArrayList<String>> {

        ProgressDialog progress_dialog;
        String user_comments;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The text is read on the UI thread before the background work starts, because
            // doInBackground must not touch the views.
            user_comments = et_post_message.getText().toString().trim();

            progress_dialog = new ProgressDialog(PostComments.this);
            // Back cannot dismiss the dialog. Its Cancel button dismisses it and cancels the task
            // through the post_comment field.
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progress_dialog.dismiss();
                            if (post_comment != null)
                                post_comment.cancel(true);
                        }
                    });
            progress_dialog.show();
        }

        @Override
        public ArrayList<String> doInBackground(String... args) {

            ArrayList<String> array_list_result = new ArrayList<>();

            if (!isCancelled()) {
                try {
                    // Posts the comment and a submit field with the session and CSRF cookies,
                    // sending the episode page as the referrer. With Jsoup's default settings, an
                    // HTTP error status throws, so it ends in the catch.
                    Connection episode_url = Jsoup.connect(xsubs_url + "xthru/post_comment")
                            .method(Connection.Method.POST)
                            .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30")
                            .referrer(url)
                            .data("user_comment", user_comments)
                            .data("submit_comment", "Αποστολή")
                            .cookie("sessionid", cookie_sessionid)
                            .cookie("csrftoken", cookie_csrftoken)
                            .followRedirects(true);

                    episode_url.execute();

                    // The response body is not examined. Finishing the request without an
                    // exception counts as success.
                    array_list_result.add("OK");

                } catch (Exception e) {
                    array_list_result.add("Exception Caught");
                }
            } else {
                array_list_result = null;
            }

            return array_list_result;
        }

        /**
         * Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute. The
         * dialog was already dismissed by the Cancel button.
         */
        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(ArrayList<String> array_list_result) {
            // On failure the activity closes after the toast. On success it stays open, and the
            // list is not reloaded.
            if ((progress_dialog != null) && progress_dialog.isShowing())
                progress_dialog.dismiss();

            if (array_list_result.get(0).equalsIgnoreCase("Exception Caught")) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page),Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.comment_sent_sucessfully), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reloads the comments from the episode page into the parallel lists. Its result tells
     * onPostExecute whether to show the list, report no comments, or report an error.
     */
    class RefreshComments extends AsyncTask<String, Void, ArrayList<String>> {

        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Same cancel arrangement as PostComment, using the refresh_comments field.
            progress_dialog = new ProgressDialog(PostComments.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progress_dialog.dismiss();
                            if (refresh_comments != null)
                                refresh_comments.cancel(true);
                        }
                    });
            progress_dialog.show();
        }

        @Override
        public ArrayList<String> doInBackground(String... args) {

            ArrayList<String> array_list_result = new ArrayList<>();

            if (!isCancelled()) {
                try {

                    // ignoreContentType lets a page that is not HTML be parsed. The 5000 ms
                    // timeout makes a slow server fall into the catch.
                    Document doc = Jsoup.connect(url).ignoreContentType(true).timeout(5000).get();

                    if (doc != null) {

                        int count_loops = 0;
                        // Each comments element clears every list before it is read. With several
                        // such elements, only the last one's entries and a single "OK" remain.
                        for (Element element : doc.select("comments")) {
                            array_list_result.clear();
                            array_list_comment.clear();
                            array_list_username.clear();
                            array_list_commented_on.clear();
                            array_list_avatar.clear();
                            array_list_is_team_user.clear();

                            // Each comment element gives its text plus four attributes. A missing
                            // attribute is added as an empty string, which keeps the five lists
                            // the same length.
                            for (Element element2 : element.select("comment")) {
                                array_list_comment.add(element2.text());
                                array_list_username.add(element2.attr("username"));
                                array_list_commented_on.add(element2.attr("commented_on"));
                                array_list_avatar.add(element2.attr("avatar"));
                                array_list_is_team_user.add(element2.attr("team"));
                            }

                            array_list_result.add("OK");
                            count_loops++;
                        }
                        // With no comments element, the result is a single empty string, which
                        // onPostExecute treats as no comments yet.
                        if (count_loops == 0)
                            array_list_result.add("");
                    } else {
                        // A null document is reported the same way as a thrown exception.
                        array_list_result.add("Exception Caught");
                    }
                } catch (Exception e) {
                    array_list_result.add("Exception Caught");
                }
            } else {
                array_list_result = null;
            }

            return array_list_result;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(ArrayList<String> array_list_result) {
            if ((progress_dialog != null) && progress_dialog.isShowing())
                progress_dialog.dismiss();

            // A comments element with no comment children yields ["OK"] and empty lists, so it
            // reaches the rebuild branch with zero rows.
            if (array_list_result.get(0).equalsIgnoreCase("Exception Caught")) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_SHORT).show();
                finish();   // episode not found
            } else if (array_list_result.get(0).equals("") && array_list_result.size() == 1) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_user_comments_yet), Toast.LENGTH_SHORT).show();
                finish();
            } else {

                // The flat list is rebuilt in place on the UI thread from the refreshed lists.
                // Rows read by click handlers and the adapter change only here.
                array_list_contacts_comments.clear();
                for (int i = 0; i < array_list_comment.size(); i++) {
                    array_list_contacts_comments.add(array_list_comment.get(i));
                    array_list_contacts_comments.add(array_list_username.get(i));
                    array_list_contacts_comments.add(array_list_commented_on.get(i));
                    array_list_contacts_comments.add(array_list_avatar.get(i));
                    array_list_contacts_comments.add(array_list_is_team_user.get(i));
                }

                // In the zero-row case above, the status text is shown again.
                if (array_list_contacts_comments.size() > 0)
                    tv_comments_status.setVisibility(View.GONE);
                else
                    tv_comments_status.setVisibility(View.VISIBLE);

                // Called after the rebuild so the ListView redraws from the new contents of the
                // shared list.
                adapter_comments.notifyDataSetChanged();

                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.comments_refresh_sucessfully), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
