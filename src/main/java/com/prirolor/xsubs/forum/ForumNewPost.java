/*
 * Screen for writing a forum post: a new topic, a reply, or an edit of an existing post, with the
 * mode chosen by intent extras. onCreate reads the target URL, mode flags, prefilled text and
 * session cookies, then wires the BBCode and smiley buttons, which insert text into the message
 * field. The options menu toggles the button rows, clears the message or starts sending. Sending
 * goes through new_topic or new_answer, which validate and snapshot the text into the subject and
 * message fields. After a confirm dialog, MultiplePosts posts that snapshot with Jsoup on a
 * background thread and reports the outcome in onPostExecute.
 */
package com.prirolor.xsubs.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.FlowLayout;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Acts as the TextWatcher for both input fields, so any edit clears the validation errors that the
 * send methods set.
 */
public class ForumNewPost extends NavigationDrawer implements TextWatcher {

    private EditText et_subject;
    private EditText et_message;

    /**
     * Topic title passed in by the caller and shown in the subject field; for replies it is the
     * only subject the user sees, because the field is then disabled.
     */
    private String static_topic_title;
    /**
     * The three mode flags come from intent extras and are unboxed in conditions, so they must be
     * set before any menu action; onCreate finishes early when the extras are missing.
     */
    private Boolean is_new_topic;
    private Boolean edit_post;
    private Boolean edit_first_post;
    /**
     * Text to prefill the message with, taken from the QUOTE extra.
     */
    private String quote;
    /**
     * Trimmed snapshot of the two fields, written on the UI thread by new_topic or new_answer
     * before the task starts and read later by doInBackground on its worker thread.
     */
    private String subject;
    private String message;

    /**
     * Address the form is posted to; the same URL is used for topics, replies and edits, so the
     * caller decides the endpoint.
     */
    private String url;
    /**
     * Session cookies handed over by the caller; the CSRF value is sent both as a cookie and as a
     * form field in doInBackground.
     */
    private String cookie_sessionid;
    private String cookie_csrftoken;

    /**
     * The task currently sending, kept so that the progress dialog's cancel button and
     * onSaveInstanceState can cancel it.
     */
    private MultiplePosts multiple_posts;

    /**
     * Both flags start false, so the first toggle of either row makes it VISIBLE; they track
     * visibility instead of reading it back from the view.
     */
    private Boolean show_smiles = false;
    private Boolean show_msg_buttons = false;
    private FlowLayout flow_layout_smile_buttons;
    private FlowLayout flow_layout_message_buttons;

    private Button button_bold;
    private Button button_italic;
    private Button button_underline;
    private Button button_stroke;
    private Button button_picture;
    private Button button_link;
    private Button button_fonts;
    private Button button_list_bullet;
    private Button button_list_numeric;
    private Button button_list_item;
    private Button button_quotes;
    private Button button_smiles;
    private Button button_clean;
    private Button button_spoiler;
    private Button button_color;

    private Button button_smile;
    private Button button_neutral;
    private Button button_sad;
    private Button button_big_smile;
    private Button button_yikes;
    private Button button_wink;
    private Button button_hmm;
    private Button button_tongue;
    private Button button_lol;
    private Button button_mad;
    private Button button_roll;
    private Button button_cool;
    private Button button_love;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_forum_new_post, null, false);
        // Index 0 puts the post form first among drawer_layout's children, ahead of any that are
        // already there.
        drawer_layout.addView(contentView, 0);
        // Keeps the soft keyboard closed when the screen opens, even though the fields are
        // prefilled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            url = extras.getString("URL");
            // getBoolean returns false for a missing key, so a caller that omits a flag gets the
            // reply mode.
            is_new_topic = extras.getBoolean("NEW_TOPIC");
            quote = extras.getString("QUOTE");
            static_topic_title = extras.getString("STATIC_TOPIC_TITLE");
            edit_first_post = extras.getBoolean("FIRST_POST");
            edit_post = extras.getBoolean("EDIT_POST");
            cookie_sessionid = extras.getString("cookie_sessionid");
            cookie_csrftoken = extras.getString("cookie_csrftoken");

            // Views are looked up only when extras exist; the else branch returns before
            // initialize_buttons, which would otherwise call setOnClickListener on unset buttons.
            et_subject  =   (EditText) findViewById(R.id.et_subject);
            et_message  =   (EditText) findViewById(R.id.et_message);
            et_subject.addTextChangedListener(this);
            et_message.addTextChangedListener(this);

            flow_layout_message_buttons = (FlowLayout) findViewById(R.id.message_buttons);
            flow_layout_smile_buttons   = (FlowLayout) findViewById(R.id.smile_buttons);

            button_bold             =   (Button)    findViewById(R.id.button_bold);
            button_italic           =   (Button)    findViewById(R.id.button_italic);
            button_underline        =   (Button)    findViewById(R.id.button_underline);
            button_stroke           =   (Button)    findViewById(R.id.button_stroke);
            button_picture          =   (Button)    findViewById(R.id.button_picture);
            button_link             =   (Button)    findViewById(R.id.button_link);
            button_fonts            =   (Button)    findViewById(R.id.button_fonts);
            button_list_bullet      =   (Button)    findViewById(R.id.button_list_bullet);
            button_list_numeric     =   (Button)    findViewById(R.id.button_list_numeric);
            button_list_item        =   (Button)    findViewById(R.id.button_list_item);
            button_quotes           =   (Button)    findViewById(R.id.button_quotes);
            button_smiles           =   (Button)    findViewById(R.id.button_smiles);
            button_clean            =   (Button)    findViewById(R.id.button_clean);
            button_spoiler          =   (Button)    findViewById(R.id.button_spoiler);
            button_color            =   (Button)    findViewById(R.id.button_color);

            button_smile            =   (Button)    findViewById(R.id.button_smile);
            button_neutral          =   (Button)    findViewById(R.id.button_neutral);
            button_sad              =   (Button)    findViewById(R.id.button_sad);
            button_big_smile        =   (Button)    findViewById(R.id.button_big_smile);
            button_yikes            =   (Button)    findViewById(R.id.button_yikes);
            button_wink             =   (Button)    findViewById(R.id.button_wink);
            button_hmm              =   (Button)    findViewById(R.id.button_hmm);
            button_tongue           =   (Button)    findViewById(R.id.button_tongue);
            button_lol              =   (Button)    findViewById(R.id.button_lol);
            button_mad              =   (Button)    findViewById(R.id.button_mad);
            button_roll             =   (Button)    findViewById(R.id.button_roll);
            button_cool             =   (Button)    findViewById(R.id.button_cool);
            button_love             =   (Button)    findViewById(R.id.button_love);

            et_subject.setText(static_topic_title);
            et_message.setText(quote);

            // Only the title changes for edits; which fields get sent is still decided by
            // is_new_topic and edit_first_post.
            if (edit_post)
                setTitle(getBaseContext().getResources().getString(R.string.forum_new_post_name_edit));

            // Replies and edits of a later post send no subject, so the field is locked to the
            // topic title; a new topic or an edit of the first post keeps it editable.
            if (!is_new_topic && !edit_first_post)
                et_subject.setEnabled(false);

        } else {
            // Without extras there is no URL or cookie to post with, so the screen closes right
            // away.
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_on_extras), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initialize_buttons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_show_emotions:
                show_hide_emotions();
                break;

            case R.id.action_show_msg_buttons:
                show_hide_tag_buttons();
                break;

            case R.id.action_post_send:

                // This condition must match the one in doInBackground: those two modes send the
                // name field as well as the body, and the others send only the body.
                if (is_new_topic || edit_first_post)
                    new_topic();
                else
                    new_answer();

                break;

            case R.id.action_clear_text:
                clear_text();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Validates and confirms a post that carries a subject, that is a new topic or an edit of the
     * first post. Trimming means a field of only spaces counts as empty; for example, a subject of
     * three spaces becomes "" and sets the subject error, and nothing is sent.
     */
    private void new_topic() {
        subject = et_subject.getText().toString().trim();
        message = et_message.getText().toString().trim();

        if (subject.equals("")) {
            et_subject.setError(getResources().getString(R.string.empty_subject));
        }
        else if (message.equals("")) {
            et_message.setError(getResources().getString(R.string.empty_message));
        }
        else {

            // Connectivity is checked only here, before the dialog; if the network drops later the
            // request fails inside the task and shows the error toast.
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean is_internet_present = cd.is_connecting_to_internet();

            if (is_internet_present) {
                // The dialog shows both the subject and the message so the user sees exactly what
                // will be posted; setCancelable(false) makes the user choose send or cancel.
                new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme).setCancelable(false)
                        .setMessage(getResources().getString(R.string.prompt_send_post_title) + " " + subject + "\n\n" + getResources().getString(R.string.prompt_send_post_body) + " " + message)
                        .setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_send), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A new task is made on each confirm because an AsyncTask instance
                                // can run only once; storing it in the field lets the cancel paths
                                // reach it.
                                multiple_posts = null;
                                multiple_posts = new MultiplePosts();
                                multiple_posts.execute();
                            }
                        }).setNegativeButton(getResources().getString(R.string.dialog_cancel), null).show();
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same validation and confirm flow as new_topic, but the dialog shows only the message. The
     * subject must still be non-empty, which for replies relies on the prefilled, disabled topic
     * title.
     */
    private void new_answer() {
        subject = et_subject.getText().toString().trim();
        message = et_message.getText().toString().trim();

        if (subject.equals("")) {
            et_subject.setError(getResources().getString(R.string.empty_subject));
        }
        else if (message.equals("")) {
            et_message.setError(getResources().getString(R.string.empty_message));
        }
        else {

            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean is_internet_present = cd.is_connecting_to_internet();

            if (is_internet_present) {
                new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme).setCancelable(false)
                        .setMessage(getResources().getString(R.string.prompt_post_answer) + " " + message)
                        .setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_send), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                multiple_posts = null;
                                multiple_posts = new MultiplePosts();
                                multiple_posts.execute();
                            }
                        }).setNegativeButton(getResources().getString(R.string.dialog_cancel), null).show();
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows or hides the smiley row and flips show_smiles to match; the menu item and the smiles
     * button both call it.
     */
    private void show_hide_emotions() {
        if (show_smiles) {
            flow_layout_smile_buttons.setVisibility(View.GONE);
            show_smiles = false;
        } else{
            flow_layout_smile_buttons.setVisibility(View.VISIBLE);
            show_smiles = true;
        }
    }

    /**
     * Shows or hides the BBCode button row, keeping show_msg_buttons in step with its visibility.
     */
    private void show_hide_tag_buttons() {
        if (show_msg_buttons) {
            flow_layout_message_buttons.setVisibility(View.GONE);
            show_msg_buttons = false;
        } else {
            flow_layout_message_buttons.setVisibility(View.VISIBLE);
            show_msg_buttons = true;
        }
    }

    /**
     * The empty check uses the untrimmed text, so a message of only spaces still gets the confirm
     * dialog. Only the message is cleared; the subject stays.
     */
    private void clear_text() {
        if (et_message.getText().toString().equals("")) {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.warning_empty_text), Toast.LENGTH_SHORT).show();
        }
        else {
            new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme).setCancelable(false)
                    .setMessage(getResources().getString(R.string.message_prompt_clear_text))
                    .setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_clear), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            et_message.setText("");
                        }
                    }).setNegativeButton(getResources().getString(R.string.dialog_cancel), null).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * Fires for both fields, so typing in either one clears the errors on both.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        et_subject.setError(null);
        et_message.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * Picks the success text by mode: is_new_topic wins first, then either edit flag gives the
     * edit text, and a plain reply gets the answer text.
     */
    private void dialog_sent_successfully() {
        String message;
        if (is_new_topic)
            message = getBaseContext().getResources().getString(R.string.topic_created);
        else {
            if (edit_first_post || edit_post)
                message = getBaseContext().getResources().getString(R.string.edit_created);
            else
                message = getBaseContext().getResources().getString(R.string.answer_created);
        }

        // The dialog only reports success; the screen stays open with its text.
        new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme).setMessage(message).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When the activity saves its state, for example during a configuration change, a running
        // send is cancelled and its dialog dismissed instead of being left attached to the old
        // activity; the user is told by a toast.
        super.onSaveInstanceState(outState);
        if (multiple_posts != null) {
            if (multiple_posts.getStatus() == AsyncTask.Status.RUNNING) {
                multiple_posts.cancel(true);
                if (multiple_posts.progress_dialog != null) multiple_posts.progress_dialog.dismiss();
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.post_cancelled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the snapshot in subject and message using the url and cookies fields of the enclosing
     * activity. The result list holds one entry: "OK" for success, "" when the status message
     * isn't OK, or "Exception Caught" for an I/O failure. onPostExecute tests for these exact
     * strings.
     */
    class MultiplePosts extends AsyncTask<String, Void, ArrayList<String>> {

        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created per run and kept in a field so that onSaveInstanceState can
            // dismiss it.
            progress_dialog = new ProgressDialog(ForumNewPost.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            // The cancel action uses the positive button slot because the dialog itself can't be
            // cancelled by back or outside touch.
            progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    // Cancels through the activity's field, which holds this same task once the
                    // confirm dialog has started it.
                    if (multiple_posts != null) {
                        multiple_posts.cancel(true);
                    }
                }
            });
            progress_dialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> array_list_result = new ArrayList<>();
            int i = 0;

            // If the task was cancelled before this point, it returns null without sending;
            // AsyncTask then calls onCancelled rather than onPostExecute, so the null never
            // reaches result.get.
            if (!isCancelled()) {
                try {
                    Connection.Response res;

                    // The 20000 ms timeout allows 20 seconds per request. The CSRF value goes out
                    // as a cookie and as the csrfmiddlewaretoken form field, so both must come
                    // from the same extra.
                    if (is_new_topic || edit_first_post) {
                        res = Jsoup.connect(url)
                                .method(Connection.Method.POST)
                                .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30")
                                .timeout(20000)
                                .cookie("sessionid", cookie_sessionid)
                                .cookie("csrftoken", cookie_csrftoken)
                                .data("csrfmiddlewaretoken", cookie_csrftoken)
                                .data("name", subject)
                                .data("body", message)
                                .execute();
                    }
                    else {
                        res = Jsoup.connect(url)
                                .method(Connection.Method.POST)
                                .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30")
                                .timeout(20000)
                                .cookie("sessionid", cookie_sessionid)
                                .cookie("csrftoken", cookie_csrftoken)
                                .data("csrfmiddlewaretoken", cookie_csrftoken)
                                .data("body", message)
                                .execute();
                    }

                    // i counts OK responses, at most one here, so exactly one of "OK" and "" is
                    // added; a 200 response whose status message reads "OK" gives ["OK"].
                    if (res != null) {
                        if (res.statusMessage().equals("OK")) {
                            i++;
                            array_list_result.add("OK");
                        }

                        if (i == 0) {
                            array_list_result.add("");
                        }
                    }
                    else {
                            array_list_result.add("");
                    }
                } catch (IOException e) {
                    array_list_result.add("Exception Caught");
                }
            } else {
                array_list_result = null;
            }
            return array_list_result;
        }

        /**
         * This is empty on purpose. The dialog is dismissed by its own cancel button, or by
         * onSaveInstanceState, which cancels the task and shows a toast.
         */
        @Override
        protected void onCancelled() {}

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // The dialog may already be gone if it was dismissed elsewhere, so it is checked
            // before dismissing.
            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }

            // Only result.get(0) decides the outcome; any first entry other than the error marker
            // or a lone "" counts as success.
            if (result.get(0).equalsIgnoreCase("Exception Caught")) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
            }
            else if (result.get(0).equals("") && result.size() == 1) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
            }
            else {
                dialog_sent_successfully();
            }
        }
    }

    /**
     * Each tag button inserts an open and close tag pair, or one marker, at getSelectionStart.
     * Nothing is wrapped or replaced, so with "abc" selected from the start, bold gives
     * "[b][/b]abc". The smiley buttons insert their text codes the same way.
     */
    private void initialize_buttons() {

        button_bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), "[b][/b]");
            }
        });

        button_italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), "[i][/i]");
            }
        });

        button_underline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), "[u][/u]");
            }
        });

        button_stroke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), "[s][/s]");
            }
        });

        button_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), "[img]Το url εδώ[/img]");
            }
        });

        button_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), "[url= Το url εδώ]Το κείμενο εδώ[/url]");
            }
        });

        button_fonts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), "[size 32][/size]");
            }
        });

        button_list_bullet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), "[list][/list]");
            }
        });

        button_list_numeric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), "[list=1][/list]");
            }
        });

        button_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), "[*]");
            }
        });

        button_quotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), "[quote][/quote]");
            }
        });

        // Toggles the smiley row, the same action as the menu item, so the show_smiles flag stays
        // in step.
        button_smiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_hide_emotions();
            }
        });

        button_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // strip every [tag] from the message
                String full_text = et_message.getText().toString().trim();
                // The non-greedy pattern stops at the first closing bracket, so "[b]hi[/b]
                // [url=x]y[/url]" becomes "hi y"; any bracketed text is removed, tag or not.
                full_text = full_text.replaceAll("\\[.*?\\]","");
                et_message.setText(full_text.trim());
            }
        });

        button_spoiler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), "[spoiler][/spoiler]");
            }
        });

        button_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The color tag is inserted with a fixed value, which the user edits by hand.
                et_message.getText().insert(et_message.getSelectionStart(), "[color=white][/color]");
            }
        });

        // The smiley buttons insert plain text codes at the cursor, the same way the tag buttons
        // do.
        button_smile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ":)");
            }
        });

        button_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ":|");
            }
        });

        button_sad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ":(");
            }
        });

        button_big_smile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ":D");
            }
        });

        button_yikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ":o");
            }
        });

        button_wink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ";)");
            }
        });

        button_hmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ":/");
            }
        });

        button_tongue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ":P");
            }
        });

        button_lol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ":lol:");
            }
        });

        button_mad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ":mad:");
            }
        });

        button_roll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ":rolleyes:");
            }
        });

        button_cool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ":cool:");
            }
        });

        button_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.getText().insert(et_message.getSelectionStart(), ":love:");
            }
        });
    }
}
