/*
 * Shows one page of a forum topic as a list of posts. The posts are scraped from the site's HTML
 * with Jsoup on a background task, and the user can page through the topic, reply, quote, edit or
 * delete posts, and toggle a subscription to the topic. onCreate reads the page URL, session
 * cookies and paging flags from the launching Intent and starts Parse. Parse fills parallel string
 * lists that the adapter, the item click handler and the context menu all read by list position.
 * Every page change starts a new instance of this same activity with recomputed extras instead of
 * reloading in place. Subscribe and DeletePost send authenticated GET requests to links that Parse
 * scraped, so they only make sense after a successful parse.
 */
package com.prirolor.xsubs.forum;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.adapters.AdapterForumTopicLast;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * cookie_sessionid, cookie_csrftoken, xsubs_url and drawer_layout are not declared here, so they
 * come from NavigationDrawer. Both cookies are passed on to every request and to every activity
 * started from this screen.
 */
public class ForumTopicLast extends NavigationDrawer implements AdapterView.OnItemClickListener{

    /**
     * Shown in the header view. In last-post mode Parse replaces it with the text of the page's
     * <title>.
     */
    private String topic_title;
    /**
     * The exact page Parse fetches. In last-post mode it is a link that redirects, and
     * onPostExecute then replaces it with the resolved topic path.
     */
    private String url;
    /**
     * Topic base URL without a page query. Page links append "?page=N" to it, and replies append
     * "post/add/".
     */
    private String clean_url;
    /**
     * Relative topic path scraped from the lofi link in last-post mode, with its first character
     * removed so it can be appended directly to xsubs_url.
     */
    private String navigation_url;
    /**
     * When true, url is followed through a redirect, and the current page, page count and title
     * are read from the fetched page instead of from the extras.
     */
    private Boolean navigation_from_last_post;
    /**
     * 1-based page number. onCreate overwrites it with the CURRENT_PAGE extra, which getInt turns
     * into 0 when the key is absent.
     */
    private Integer current_page = 1;

    /**
     * Parallel lists. Index i of each per-post list describes the i-th post block Parse found, and
     * the adapter, onItemClick and the context menu all index them with the same list position.
     * Parse clears these lists before filling them.
     */
    private final ArrayList<String> array_list_name = new ArrayList<>();
    private final ArrayList<String> array_list_avatar = new ArrayList<>();
    private final ArrayList<String> array_list_dates = new ArrayList<>();
    private final ArrayList<String> array_list_msg = new ArrayList<>();
    private final ArrayList<String> array_list_user_status = new ArrayList<>();
    private final ArrayList<String> array_list_tagline = new ArrayList<>();
    /**
     * Plain text of each post with its edit note and signature removed. It is used as the quoted
     * body when quoting and as the starting text when editing.
     */
    private final ArrayList<String> array_list_msg_clean_quote = new ArrayList<>();
    /**
     * Relative delete link per post, or "" when the post block has no link. The empty entry keeps
     * indexes aligned, and "" is later read as "deleting not allowed".
     */
    private final ArrayList<String> array_list_delete = new ArrayList<>();
    /**
     * Relative edit link per post, or "" when the block offers none. Parse adds an empty entry for
     * such posts, so positions match the other lists.
     */
    private final ArrayList<String> array_list_edit = new ArrayList<>();
    /**
     * Anchor names found in post blocks. After a redirect, the one that ends the resolved URL
     * tells which row to scroll to.
     */
    private final ArrayList<String> array_list_msg_id = new ArrayList<>();
    /**
     * Subscribe link with its "/add/" or "/delete/?from_topic" tail stripped. An empty list means
     * the page showed no link; only element 0 is used.
     */
    private final ArrayList<String> array_list_subscribe = new ArrayList<>();

    private ListView lv_forum;
    private TextView tv_topic_name;
    /**
     * Total page count. Parse sets it to 0 before parsing, and onPostExecute derives the final
     * value from str_pages, parsing_current_page or current_page.
     */
    private Integer pages = 1;
    /**
     * Text of the last page link in the pagination block. It stays "1" when the page has no such
     * link.
     */
    private String str_pages = "1";
    /**
     * Text of the page's current-page marker, used only in last-post mode.
     */
    private String parsing_current_page = "1";
    /**
     * Text of the last quote item found. An empty string marks a topic without a reply link, which
     * the new-answer action reports as closed.
     */
    private String check_answer;
    /**
     * True when this instance was opened on the topic's last page. The page count is then taken
     * from current_page instead of from the pagination links.
     */
    private Boolean go_to_x_last_page;
    /**
     * Parsed go-to-page input. It is set to 0 when parsing fails, so the range check below rejects
     * it.
     */
    private Integer et_str_to_number;
    private Parse parse;
    private TextView tv_pages;
    /**
     * Read from the pref_forum_signature preference. When false, each post's signature is appended
     * to its message; when true, signatures are dropped.
     */
    private Boolean forum_signature;

    /**
     * Built from array_list_subscribe.get(0) with either "/add/" or "/delete/?from_topic"
     * appended, depending on is_user_subscribed.
     */
    private String subscribe_url;
    /**
     * Parse sets this from the form of the scraped link: an "/add/" link means not yet subscribed.
     * Subscribe flips it after a request succeeds.
     */
    private Boolean is_user_subscribed = false;
    /**
     * Kept in a field so the Cancel button of its progress dialog can cancel the running task.
     */
    private Subscribe subscribe;

    //for scroll to last item
    private String get_url = "";


    //for topic options
    private DeletePost delete_post;
    /**
     * Absolute delete link for the chosen post, set just before DeletePost starts because
     * doInBackground reads it.
     */
    private String delete_post_url;

    //context menu item ids
    private final int CONTEXT_MENU_SEND_PM = 1;
    /**
     * Item ids for the post context menu; onContextItemSelected switches on them, so they must
     * stay distinct.
     */
    private final int CONTEXT_MENU_QUOTE = 2;
    private final int CONTEXT_MENU_EDIT = 3;
    private final int CONTEXT_MENU_DELETE = 4;

    /**
     * Builds the screen inside the drawer layout and reads all extras. It starts Parse only when
     * extras are present and the device reports a connection; otherwise it shows a message and
     * finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The topic layout is inflated by hand and inserted at index 0 of drawer_layout, so it
        // comes before any children the drawer layout already has.
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_forum_topic,null,false);
        drawer_layout.addView(view, 0);
        Bundle bundle_extras = getIntent().getExtras();
        if(bundle_extras != null) {
            topic_title = bundle_extras.getString("TOPIC_TITLE");
            url = bundle_extras.getString("URL");
            clean_url = bundle_extras.getString("CLEAN_URL");
            // Missing boolean extras below read as false, which means direct loading and no
            // last-page shortcut.
            current_page = bundle_extras.getInt("CURRENT_PAGE");
            cookie_sessionid = bundle_extras.getString("cookie_sessionid");
            cookie_csrftoken = bundle_extras.getString("cookie_csrftoken");
            navigation_from_last_post = bundle_extras.getBoolean("NAVIGATION");
            go_to_x_last_page = bundle_extras.getBoolean("GO_TO_X_LAST_PAGE");
            // Views are looked up only in this branch; the else branch finishes before anything
            // uses them.
            lv_forum = (ListView)findViewById(R.id.lv);
            tv_topic_name = (TextView)findViewById(R.id.tv_topic_name);
            tv_pages = (TextView)findViewById(R.id.tv_pages);
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // The default of false keeps signatures in posts.
            forum_signature = settings.getBoolean("pref_forum_signature",false);
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean is_internet_present = cd.is_connecting_to_internet();
            if (is_internet_present) {
                parse = null;
                // A fresh task is created each time, because an AsyncTask instance can execute
                // only once.
                parse = new Parse();
                parse.execute();
            } else{
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                // Without a connection there is nothing to show, so the activity closes instead of
                // showing an empty list.
                finish();
            }
            // A tap opens the full post, and a long press opens the context menu built in
            // onCreateContextMenu.
            lv_forum.setOnItemClickListener(this);
            registerForContextMenu(lv_forum);
        } else{
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_on_extras), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Opens ForumTextView with the data of the tapped post, read from the parallel lists at the
     * tapped position. This relies on those lists matching the rows the adapter shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean is_internet_cpnnection = cd.is_connecting_to_internet();
        if (is_internet_cpnnection) {
            Intent intent = new Intent(this,ForumTextView.class);
            intent.putExtra("NAME",array_list_name.get(pos));
            intent.putExtra("AVATAR",array_list_avatar.get(pos));
            intent.putExtra("DATE",array_list_dates.get(pos));
            intent.putExtra("MESSAGE",array_list_msg.get(pos));
            intent.putExtra("USER_STATUS",array_list_user_status.get(pos));
            intent.putExtra("TAGLINE",array_list_tagline.get(pos));
            startActivity(intent);
        } else{
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The adapter gets the lists themselves, so it must be set only after Parse has filled them;
     * onPostExecute calls this.
     */
    private void set_adapter_to_list_view(){
        AdapterForumTopicLast adapter_forum_topic_last = new AdapterForumTopicLast(this, array_list_name, array_list_avatar,array_list_dates, array_list_msg,array_list_user_status, array_list_tagline);
        lv_forum.setAdapter(adapter_forum_topic_last);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the topic actions handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_forum_topic_last, menu);
        return true;
    }

    /**
     * Handles the topic actions. Previous, next and go-to each open a new ForumTopicLast with
     * NAVIGATION false, so the new instance fetches its URL directly and trusts the CURRENT_PAGE
     * extra.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_previous_page:
                // For example, on page 3 this opens clean_url + "?page=2" with CURRENT_PAGE 2. On
                // page 1 it only shows a message.
                if(current_page > 1) {
                    String menu_url_pp;
                    // In last-post mode the base is rebuilt from xsubs_url and the scraped
                    // navigation_url rather than from clean_url.
                    if(navigation_from_last_post) {
                        menu_url_pp = xsubs_url + navigation_url + "?page=" + (current_page - 1);
                    } else{
                        menu_url_pp = clean_url + "?page=" + (current_page - 1);
                    }
                    Intent intent = new Intent(this,ForumTopicLast.class);
                    intent.putExtra("TOPIC_TITLE",topic_title);
                    if(navigation_from_last_post) {
                        intent.putExtra("URL", menu_url_pp);
                        intent.putExtra("CLEAN_URL", xsubs_url + navigation_url);
                    } else{
                        intent.putExtra("URL", menu_url_pp);
                        intent.putExtra("CLEAN_URL", clean_url);
                    }
                    intent.putExtra("CURRENT_PAGE", current_page - 1);
                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                    intent.putExtra("NAVIGATION",false);
                    // A page before the current one is never treated as the last page, so the new
                    // instance will read its page count from the pagination links.
                    intent.putExtra("GO_TO_X_LAST_PAGE", false);
                    startActivity(intent);
                } else{
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.first_page), Toast.LENGTH_SHORT).show();
                }
                return true;

            // Asks for a page number in a numeric text field and opens that page if it is in
            // range.
            case R.id.action_go_to_page:
                AlertDialog.Builder alert_dialog = new AlertDialog.Builder(this,R.style.XsubsAlertDialogTheme);
                alert_dialog.setMessage(getBaseContext().getResources().getString(R.string.go_to_page));
                final AppCompatEditText input_page_number = new AppCompatEditText(this);
                input_page_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert_dialog.setView(input_page_number);
                alert_dialog.setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Empty or blank input changes nothing.
                        if(input_page_number.getText().toString().trim().equals("")){
                            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_number_no_change), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // The numeric input type allows only digits, but a number too
                                // large for an int still throws here, so it is caught and mapped
                                // to 0.
                                et_str_to_number = Integer.parseInt(input_page_number.getText().toString().trim());
                            } catch (NumberFormatException e) {
                                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_on_convert_number), Toast.LENGTH_SHORT).show();
                                et_str_to_number = 0;
                            }

                            // Accepts 1..pages except the current page; Integer.equals compares
                            // values. For example, with pages 5 and current page 2, input 5 opens
                            // the last page, while 2, 0 and 7 are rejected.
                            if (et_str_to_number > 0 && et_str_to_number <= pages && !et_str_to_number.equals(current_page)) {
                                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                                Boolean is_internet_present = cd.is_connecting_to_internet();
                                if (is_internet_present) {
                                    String menu_url_gtp;
                                    if(navigation_from_last_post) {
                                        menu_url_gtp = xsubs_url + navigation_url + "?page=" + String.valueOf(et_str_to_number);
                                    } else{
                                        menu_url_gtp = clean_url + "?page=" + String.valueOf(et_str_to_number);
                                    }
                                    Intent intent = new Intent(ForumTopicLast.this, ForumTopicLast.class);
                                    intent.putExtra("TOPIC_TITLE", topic_title);
                                    if(navigation_from_last_post) {
                                        intent.putExtra("URL", menu_url_gtp);
                                        intent.putExtra("CLEAN_URL", xsubs_url + navigation_url);
                                    } else{
                                        intent.putExtra("URL", menu_url_gtp);
                                        intent.putExtra("CLEAN_URL", clean_url);
                                    }
                                    intent.putExtra("CURRENT_PAGE", et_str_to_number);
                                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                                    intent.putExtra("NAVIGATION",false);
                                    // Picking the last page tells the new instance to use
                                    // CURRENT_PAGE as the page count.
                                    if (et_str_to_number.equals(pages)) {
                                        intent.putExtra("GO_TO_X_LAST_PAGE", true);
                                    } else {
                                        intent.putExtra("GO_TO_X_LAST_PAGE", false);
                                    }
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.not_valid_page), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                // Cancel has no listener; the dialog just closes.
                alert_dialog.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
                alert_dialog.show();
                return true;

            case R.id.action_next_page:
                // For example, on page 4 of 5 this opens page 5, and because 4+1 equals pages,
                // GO_TO_X_LAST_PAGE is true.
                if(current_page < pages) {
                    String menu_url_np;
                    if(navigation_from_last_post) {
                        menu_url_np = xsubs_url + navigation_url + "?page=" + (current_page + 1);
                    } else{
                        menu_url_np = clean_url + "?page=" + (current_page + 1);
                    }
                    Intent intent = new Intent(this,ForumTopicLast.class);
                    intent.putExtra("TOPIC_TITLE",topic_title);
                    if(navigation_from_last_post) {
                        intent.putExtra("URL", menu_url_np);
                        intent.putExtra("CLEAN_URL", xsubs_url + navigation_url);
                    } else{
                        intent.putExtra("URL", menu_url_np);
                        intent.putExtra("CLEAN_URL", clean_url);
                    }
                    intent.putExtra("CURRENT_PAGE",current_page+1);
                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                    intent.putExtra("NAVIGATION",false);
                    // pages is unboxed here, so the two numbers are compared by value.
                    if(current_page+1 == pages) {
                        intent.putExtra("GO_TO_X_LAST_PAGE", true);
                    } else {
                        intent.putExtra("GO_TO_X_LAST_PAGE", false);
                    }
                    startActivity(intent);
                } else{
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.last_page), Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.action_new_answer:
                // check_answer is "" when Parse found no quote item, which is taken to mean
                // replies are closed.
                if(check_answer.equals("")){
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.closed_topic), Toast.LENGTH_SHORT).show();
                } else{
                    Intent intent = new Intent(this,ForumNewPost.class);
                    // No separator is added, so "post/add/" becomes a path segment only when
                    // clean_url ends with a slash.
                    intent.putExtra("URL",clean_url+"post/add/");
                    intent.putExtra("NEW_TOPIC", false);
                    intent.putExtra("QUOTE","");
                    intent.putExtra("STATIC_TOPIC_TITLE",topic_title);
                    intent.putExtra("FIRST_POST", false);
                    intent.putExtra("EDIT_POST", false);
                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                    startActivity(intent);
                }
                return true;

            // Shows get_url in an editable field so it can be selected and copied. It holds the
            // redirect target only in last-post mode and stays "" otherwise.
            case R.id.action_get_url:
                AlertDialog.Builder alert_url = new AlertDialog.Builder(this,R.style.XsubsAlertDialogTheme);
                AppCompatEditText et_url = new AppCompatEditText(this);
                et_url.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_NORMAL);
                alert_url.setView(et_url);
                et_url.setText(get_url);
                alert_url.setPositiveButton(getResources().getString(R.string.dialog_ok), null);
                alert_url.show();
                return true;

            case R.id.action_subscribe:
                // The page shows a subscribe link only to a logged-in user
                if (array_list_subscribe.size() == 0) {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.warning_not_connected), Toast.LENGTH_SHORT).show();
                    return true;
                }
                // The prompt and button text depend on the current subscription state, so the same
                // action both subscribes and unsubscribes.
                String promt_message;
                String positive_button_text;
                if(is_user_subscribed){
                    promt_message = getResources().getString(R.string.prompt_unsubscribe);
                    positive_button_text = getResources().getString(R.string.dialog_btn_delete);
                } else {
                    promt_message = getResources().getString(R.string.prompt_subscribe);
                    positive_button_text = getResources().getString(R.string.dialog_btn_subscribe);
                }
                new AlertDialog.Builder(this,R.style.XsubsAlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(promt_message)
                        .setPositiveButton(positive_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConnectionDetector cd = new ConnectionDetector(ForumTopicLast.this);
                                Boolean is_internet_present = cd.is_connecting_to_internet();
                                if(is_internet_present){
                                    if(is_user_subscribed){
                                        // substring(1, length) drops the stored link's first
                                        // character before appending it to xsubs_url. For example,
                                        // a stored "/t/7" becomes xsubs_url +
                                        // "t/7/delete/?from_topic".
                                        subscribe_url = xsubs_url + array_list_subscribe.get(0).substring(1, array_list_subscribe.get(0).length()) + "/delete/?from_topic";
                                    } else{
                                        subscribe_url = xsubs_url + array_list_subscribe.get(0).substring(1, array_list_subscribe.get(0).length()) + "/add/";
                                    }
                                    subscribe = null;
                                    // A new task is needed each time, because an executed
                                    // AsyncTask cannot run again.
                                    subscribe = new Subscribe();
                                    subscribe.execute();
                                } else{
                                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                        .show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * All four options are always added. Whether a post can actually be edited or deleted is
     * checked only when the item is chosen.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getBaseContext().getResources().getString(R.string.options));
        menu.add(0, CONTEXT_MENU_SEND_PM, 1, getBaseContext().getResources().getString(R.string.forum_pm_send_name));
        menu.add(0, CONTEXT_MENU_QUOTE, 2, getBaseContext().getResources().getString(R.string.forum_quote_text));
        menu.add(0, CONTEXT_MENU_EDIT, 3, getBaseContext().getResources().getString(R.string.forum_edit));
        menu.add(0, CONTEXT_MENU_DELETE, 4, getBaseContext().getResources().getString(R.string.forum_delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the long-pressed row and is used as the index into the parallel lists.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId()) {

            case CONTEXT_MENU_SEND_PM:
                Intent send_pm_intent = new Intent(this, ForumPMSend.class);
                // Only the recipient is prefilled; subject and message start empty.
                send_pm_intent.putExtra("USER",array_list_name.get(info.position));
                send_pm_intent.putExtra("SUBJECT","");
                send_pm_intent.putExtra("MESSAGE","");
                send_pm_intent.putExtra("cookie_sessionid", cookie_sessionid);
                send_pm_intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                startActivity(send_pm_intent);
                return true;

            case CONTEXT_MENU_QUOTE:
                Intent new_answer_intent = new Intent(this, ForumNewPost.class);
                new_answer_intent.putExtra("URL",clean_url+"post/add/");
                new_answer_intent.putExtra("NEW_TOPIC", false);
                // Builds a quote block from the poster's name and the cleaned text. For example,
                // name A and text "hi" give "[quote=A]hi[/quote]".
                new_answer_intent.putExtra("QUOTE","[quote="+ array_list_name.get(info.position) +"]"+ array_list_msg_clean_quote.get(info.position)+"[/quote]");
                new_answer_intent.putExtra("STATIC_TOPIC_TITLE",topic_title);
                new_answer_intent.putExtra("FIRST_POST", false);
                new_answer_intent.putExtra("EDIT_POST", false);
                new_answer_intent.putExtra("cookie_sessionid", cookie_sessionid);
                new_answer_intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                startActivity(new_answer_intent);
                return true;

            case CONTEXT_MENU_EDIT:
                // An empty entry means the page offered no edit link for this post.
                if(!array_list_edit.get(info.position).equals("")) {
                    // The stored relative link loses its first character and is appended to
                    // xsubs_url, the same way as subscribe and delete links.
                    String edit_url = xsubs_url + array_list_edit.get(info.position).substring(1,array_list_edit.get(info.position).length());
                    // Row 0 of page 1 is the topic's opening post, so FIRST_POST is set true only
                    // for it.
                    if(info.position == 0 && current_page == 1){
                        //first post of the topic
                        Intent edit_answer_intent = new Intent(this, ForumNewPost.class);
                        edit_answer_intent.putExtra("URL", edit_url);
                        edit_answer_intent.putExtra("NEW_TOPIC", false);
                        edit_answer_intent.putExtra("QUOTE", array_list_msg_clean_quote.get(info.position));
                        edit_answer_intent.putExtra("STATIC_TOPIC_TITLE",topic_title);
                        edit_answer_intent.putExtra("FIRST_POST", true);
                        edit_answer_intent.putExtra("EDIT_POST", true);
                        edit_answer_intent.putExtra("cookie_sessionid", cookie_sessionid);
                        edit_answer_intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                        startActivity(edit_answer_intent);
                    } else{
                        //this is a normal edit
                        Intent edit_answer_intent = new Intent(this, ForumNewPost.class);
                        edit_answer_intent.putExtra("URL", edit_url);
                        edit_answer_intent.putExtra("NEW_TOPIC", false);
                        edit_answer_intent.putExtra("QUOTE", array_list_msg_clean_quote.get(info.position));
                        edit_answer_intent.putExtra("STATIC_TOPIC_TITLE",topic_title);
                        edit_answer_intent.putExtra("FIRST_POST", false);
                        edit_answer_intent.putExtra("EDIT_POST", true);
                        edit_answer_intent.putExtra("cookie_sessionid", cookie_sessionid);
                        edit_answer_intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                        startActivity(edit_answer_intent);
                    }
                } else{
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.not_supported_edit_post), Toast.LENGTH_LONG).show();
                }
                return true;

            case CONTEXT_MENU_DELETE:
                // An empty entry means the page showed no delete link for this post, so only a
                // message is shown.
                if(!array_list_delete.get(info.position).equals("")) {
                    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                    Boolean is_internet_present = cd.is_connecting_to_internet();
                    if (is_internet_present) {
                        new AlertDialog.Builder(this,R.style.XsubsAlertDialogTheme)
                                .setCancelable(false)
                                .setMessage(getResources().getString(R.string.confirm_post_delete))
                                .setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The link is read again inside the click handler, using
                                        // the position captured when the menu item was chosen.
                                        delete_post_url = xsubs_url + array_list_delete.get(info.position).substring(1,array_list_delete.get(info.position).length());
                                        delete_post = null;
                                        delete_post = new DeletePost();
                                        // On success DeletePost only shows a message; the list is
                                        // not reloaded.
                                        delete_post.execute();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                                .show();
                    } else {
                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } else{
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.not_supported_delete_post), Toast.LENGTH_LONG).show();
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Posting the selection to the list's message queue makes it run after the list has processed
     * the adapter just set, not during the current call.
     */
    private void list_view_scroll_to_selection_effect(final int position){
        lv_forum.post(new Runnable() {
            @Override
            public void run() {
                lv_forum.setSelection(position);
            }
        });
    }

    /**
     * Sends a GET with the session cookies to subscribe_url. doInBackground returns "OK" on
     * success, "" on any other response, or "Exception Caught" when the request throws.
     * onPostExecute turns success into a flipped is_user_subscribed and a changed header colour.
     */
    class Subscribe extends AsyncTask<String,Void,ArrayList<String>> {

        /**
         * Not cancelable by back or outside touches; its Cancel button is the only way to stop the
         * request.
         */
        ProgressDialog progress_dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = new ProgressDialog(ForumTopicLast.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    // Cancelling the task makes AsyncTask call onCancelled instead of
                    // onPostExecute, which closes the activity.
                    if(subscribe != null)
                        subscribe.cancel(true);
                }
            });
            progress_dialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> array_list_result = new ArrayList<>();
            // A task cancelled before it started returns null. onPostExecute is not called for a
            // cancelled task, so the null is never read.
            if(isCancelled()){
                array_list_result = null;
            } else{
                try
                {
                    // Jsoup throws an IOException subclass for error HTTP statuses unless told to
                    // ignore them, so such responses end up in the catch block.
                    Connection.Response res = Jsoup.connect(subscribe_url)
                            .method(Connection.Method.GET)
                            .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30")
                            .timeout(20000)
                            .cookie("sessionid",cookie_sessionid)
                            .cookie("csrftoken",cookie_csrftoken)
                            .execute();
                    int counter = 0;
                    if(res != null) {
                        // Success is judged by the reason phrase alone, so a response with any
                        // other phrase counts as a failure.
                        if (res.statusMessage().equals("OK")) {
                            counter++;
                            array_list_result.add("OK");
                        }
                        // counter stays 0 when the check above failed, giving the single "" that
                        // onPostExecute reports as no result.
                        if(counter==0) {
                            array_list_result.add("");
                        }
                    } else{
                        array_list_result.add("");
                    }
                } catch (IOException e) {
                    array_list_result.add("Exception Caught");
                }
            }
            return array_list_result;
        }

        @Override
        protected void onCancelled() {
            // Any cancellation closes the whole topic screen, not just the dialog.
            finish();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {

            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }

            // The first entry carries the outcome: the exception marker, a lone "" for failure, or
            // "OK".
            if(result.get(0).equalsIgnoreCase("Exception Caught")){
                Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
                finish();
            } else if(result.get(0).equals("") && result.size()==1){
                Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The header colour marks the state: the highlight colour for subscribed and white
                // for not subscribed, matching what onPostExecute of Parse sets.
                if(is_user_subscribed){
                    tv_topic_name.setTextColor(Color.parseColor("#FFFFFF"));
                    is_user_subscribed = false;
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.success_unsubscribe), Toast.LENGTH_SHORT).show();
                } else {
                    tv_topic_name.setTextColor(Color.parseColor("#FFD900"));
                    is_user_subscribed = true;
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.success_subscribe), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Requests delete_post_url with the session cookies and reports the outcome the same way as
     * Subscribe: "OK", "" or "Exception Caught".
     */
    class DeletePost extends AsyncTask<String,Void,ArrayList<String>> {

        ProgressDialog progress_dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = new ProgressDialog(ForumTopicLast.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    // The Cancel button stops the request, and onCancelled then closes the
                    // activity.
                    if(delete_post != null)
                        delete_post.cancel(true);
                }
            });
            progress_dialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> array_list_result = new ArrayList<>();
            // Cancelled before running: the null result is never read, because onPostExecute is
            // skipped for cancelled tasks.
            if(isCancelled()){
                array_list_result = null;
            } else{
                try
                {
                    Connection.Response res = Jsoup.connect(delete_post_url)
                            .method(Connection.Method.GET)
                            .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30")
                            .timeout(20000)
                            .cookie("sessionid",cookie_sessionid)
                            .cookie("csrftoken",cookie_csrftoken)
                            .execute();
                    int counter = 0;
                    if(res != null) {
                        // Only the reason phrase "OK" counts as a deleted post.
                        if (res.statusMessage().equals("OK")) {
                            counter++;
                            array_list_result.add("OK");
                        }
                        if(counter==0) {
                            array_list_result.add("");
                        }
                    } else{
                        array_list_result.add("");
                    }
                } catch (IOException e) {
                    array_list_result.add("Exception Caught");
                }
            }
            return array_list_result;
        }

        @Override
        protected void onCancelled() {
            finish();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {

            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }

            // A failed request or an unexpected response closes the topic screen after the
            // message.
            if(result.get(0).equalsIgnoreCase("Exception Caught")){
                Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
                finish();
            } else if(result.get(0).equals("") && result.size()==1){
                Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.success_delete_post), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the topic page, clears and refills the parallel lists from each post block, and
     * collects paging, title and subscription data. onPostExecute then settles current_page and
     * pages, fills the header views, sets the adapter and, in last-post mode, scrolls to the post
     * the redirect pointed at.
     */
    class Parse extends AsyncTask<String,Void,ArrayList<String>> {

        ProgressDialog progress_dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = new ProgressDialog(ForumTopicLast.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After cancel, onCancelled closes the activity, since there is no page to
                    // show.
                    progress_dialog.dismiss();
                    if(parse != null)
                        parse.cancel(true);
                }
            });
            progress_dialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> array_list_result = new ArrayList<>();
            if(isCancelled()){
                // A cancelled task returns null; onPostExecute is skipped for cancelled tasks, so
                // it never reads this.
                array_list_result = null;
            } else{
                try
                {
                    Connection.Response response;
                    Document doc;
                    // The first request does not follow redirects, so its Location header can be
                    // read. That target is then fetched and kept in get_url for the URL dialog and
                    // for choosing the row to scroll to.
                    if(navigation_from_last_post) {
                        Connection.Response response_zero = Jsoup.connect(url).timeout(20000).followRedirects(false)
                                .cookie("sessionid", cookie_sessionid)
                                .cookie("csrftoken", cookie_csrftoken)
                                .execute();
                        get_url = response_zero.header("Location");
                        response = Jsoup.connect(get_url).timeout(20000).followRedirects(true)
                                .cookie("sessionid", cookie_sessionid)
                                .cookie("csrftoken", cookie_csrftoken)
                                .execute();
                        doc = response.parse();
                    } else {
                        // Direct mode: redirects are followed and url is fetched as given.
                        response = Jsoup.connect(url).timeout(20000).followRedirects(true)
                                .cookie("sessionid", cookie_sessionid)
                                .cookie("csrftoken", cookie_csrftoken)
                                .execute();
                        doc = response.parse();
                    }

                    // Field values are written here on the background thread and read only after
                    // onPostExecute runs on the UI thread.
                    if(response != null && doc != null) {
                        int counter = 0;
                        // Reset so a failed parse of the page count leaves 0 instead of a stale
                        // value.
                        pages = 0;
                        array_list_name.clear();
                        array_list_dates.clear();
                        array_list_msg.clear();
                        array_list_avatar.clear();
                        array_list_user_status.clear();
                        array_list_tagline.clear();
                        array_list_delete.clear();
                        array_list_edit.clear();
                        array_list_msg_id.clear();
                        array_list_subscribe.clear();
                        // Reset after each post block, so every block adds exactly one delete and
                        // one edit entry.
                        Boolean has_delete_link = false;
                        Boolean has_edit_link = false;
                        // Stays "" when no block has a quote item.
                        check_answer="";

                        // An "/add/" link means the user is not subscribed yet. Both link forms
                        // are reduced to their common base; for example "/t/7/add/" and
                        // "/t/7/delete/?from_topic" both become "/t/7".
                        for (Element element : doc.select("a[class=subscribelink clearb]")) {
                            String atr_href = element.attr("href");
                            if(atr_href.equals("")){
                                //do nothing
                            } else{
                                if(atr_href.endsWith("/add/")){
                                    is_user_subscribed = false;
                                } else{
                                    is_user_subscribed = true;
                                }
                                array_list_subscribe.add(atr_href.replace("/delete/?from_topic", "").replace("/add/", ""));
                            }
                        }

                        // [class=...] compares the whole class attribute value, so only blocks
                        // whose class attribute is exactly this string are read as posts.
                        for (Element big_element : doc.select("div[class=blockpost roweven firstpost]")) {
                            // Only named anchors with a non-empty name are recorded.
                            for (Element element : big_element.select("a[name]")) {
                                String atr_id = element.attr("name");
                                if(atr_id.equals("")){
                                    //do nothing
                                } else{
                                    array_list_msg_id.add(atr_id);
                                }
                            }

                            // Non-empty links in the post's delete item; the flag notes that at
                            // least one was added for this block.
                            for (Element element : big_element.select("li[class=postdelete]")) {
                                for (Element element2 : element.select("a")) {
                                    String atr_hyperlink = element2.attr("href");
                                    if(atr_hyperlink.equals("")){
                                        //do nothing
                                    } else{
                                        array_list_delete.add(atr_hyperlink);
                                        has_delete_link = true;
                                    }
                                }
                            }

                            // Same as delete: non-empty edit links are added and flagged for this
                            // block.
                            for (Element element : big_element.select("li[class=postedit]")) {
                                for (Element element_hyperlink : element.select("a")) {
                                    String atr_hyperlink = element_hyperlink.attr("href");
                                    if(atr_hyperlink.equals("")){
                                        //do nothing
                                    } else{
                                        array_list_edit.add(atr_hyperlink);
                                        has_edit_link = true;
                                    }
                                }
                            }

                            for (Element element : big_element.select("li[class=postquote]")) {
                                // Each match overwrites check_answer, so the last quote item on
                                // the page decides.
                                check_answer = element.text();
                            }

                            // The edit note and signature HTML are captured before they are
                            // removed below; otherwise they would be lost from both the message
                            // text and the quote text.
                            for (Element element : big_element.select("div[class=postmsg]")) {
                                String str_edit = "";
                                String str_signature = "";
                                for(Element element_edit : element.select("p[class=postedit]")){
                                    str_edit = element_edit.toString();
                                }
                                if(!forum_signature) {
                                    for (Element element_signature : element.select("div[class=postsignature]")) {
                                        // With signatures enabled, the last signature found is
                                        // kept, prefixed by a dashed separator.
                                        str_signature = "---------" + element_signature.toString();
                                    }
                                }
                                element.select("p[class=postedit]").remove(); //remove edit
                                element.select("div[class=postsignature]").remove(); //remove signature
                                // Read after the removals, so quotes and edits start from the post
                                // body alone.
                                array_list_msg_clean_quote.add(element.text());
                                String str_msg = element.toString();
                                // Display HTML is the cleaned message followed by the edit note
                                // and, when enabled, the signature.
                                array_list_msg.add( str_msg + str_edit + str_signature);
                                // Counts messages found; zero makes the result report "no result".
                                counter++;
                            }

                            // Each dt in the block adds a poster name.
                            for (Element element : big_element.select("dt")) {
                                array_list_name.add(element.text());
                            }

                            // Only the first user-title element is read; an empty text adds "".
                            Element element_tagline = big_element.select("dd[class=usertitle]").first();
                            if(element_tagline.text().equals("")){
                                array_list_tagline.add("");
                            } else{
                                array_list_tagline.add(element_tagline.text());
                            }

                            // Records the size before the loop so the check below can tell whether
                            // this block added any avatar.
                            final int avatars_before = array_list_avatar.size();
                            for (Element element : big_element.select("dd[class=postavatar]")) {
                                for (Element element_hyperlink : element.select("img")) {
                                    String atr_hyperlink = element_hyperlink.attr("src");
                                    if(atr_hyperlink.equals("")){
                                        array_list_avatar.add("");
                                    } else{
                                        array_list_avatar.add(atr_hyperlink);
                                    }
                                }
                            }
                            // a poster with no avatar still takes a place, so the lists stay aligned
                            if (array_list_avatar.size() == avatars_before) array_list_avatar.add("");

                            // Builds the date label from the post number and the heading links.
                            // For example, a number "#3" and a link "Today" give "#3 - Today";
                            // without a number only the link text remains.
                            for (Element element : big_element.select("h2")) {
                                String date = "";
                                for(Element element_number : element.select("span[class=conr]")){
                                    date = element_number.text() + " - ";
                                }
                                for (Element element_date : element.select("a")) {
                                    date = date + element_date.text();
                                }
                                array_list_dates.add(date);
                            }

                            // Each footer block adds the user's status text.
                            for (Element element : big_element.select("div[class=postfootleft]")) {
                                array_list_user_status.add(element.text());
                            }

                            // A block without a delete link still gets an entry, keeping position
                            // i on post i.
                            if(!has_delete_link){
                                array_list_delete.add("");
                            }

                            if(!has_edit_link){
                                array_list_edit.add("");
                            }

                            //reset vars
                            has_delete_link = false;
                            has_edit_link = false;
                        }

                        // Each link overwrites str_pages, so it ends up as the text of the last
                        // page link. For example, links 1, 2, 3 and 12 give "12".
                        for (Element element : doc.select("div[class=pagination]")) {
                            for (Element element_pages : element.select("a[class=page]")) {
                                str_pages = element_pages.text();
                            }
                        }

                        // In last-post mode the caller knows neither the page nor the title, so
                        // both are read from the fetched page.
                        if(navigation_from_last_post) {
                            for (Element element : doc.select("span[class=current page]")) {
                                parsing_current_page = element.text();
                            }

                            for (Element element : doc.select("title")) {
                                topic_title = element.text();
                            }

                            // Turns the lofi link into the topic path. For example "/lofi/t/9/"
                            // loses "lofi/" to become "/t/9/", and dropping the first character
                            // gives "t/9/". Links of 7 characters or fewer are skipped, and an
                            // empty href clears navigation_url.
                            for (Element element : doc.select("p[class=lofi]")) {
                                for (Element element_hyperlink : element.select("a")) {
                                    String atr_hyperlink = element_hyperlink.attr("href");
                                    if(atr_hyperlink.equals("")){
                                        navigation_url = "";
                                    } else{
                                        if(atr_hyperlink.length()>7){
                                            navigation_url = atr_hyperlink.replace("lofi/", "");
                                            navigation_url = navigation_url.substring(1,navigation_url.length());
                                        }
                                    }
                                }
                            }
                        }

                        // The list only signals success to onPostExecute; its entries are poster
                        // names, used just to make the result non-empty.
                        for (int w = 0; w < array_list_name.size(); w++) {
                            array_list_result.add(array_list_name.get(w)); //this is a trick, this is not values of array list name
                        }
                        // No messages: a trailing "" is added, which onPostExecute reports as "no
                        // result" when it is the only entry.
                        if (counter == 0) {
                            array_list_result.add("");
                        }
                    } else{
                        array_list_result.add("");
                    }
                } catch (IOException e) {
                    // The marker string tells onPostExecute that the request or parsing threw.
                    array_list_result.add("Exception Caught");
                }
            }
            return array_list_result;
        }

        @Override
        protected void onCancelled() {
            // Cancelling the load leaves nothing to show, so the activity closes.
            finish();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {

            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }

            // Errors and empty pages close the screen after a message. Otherwise the page count is
            // settled before the views are filled.
            if(result.get(0).equalsIgnoreCase("Exception Caught")){
                Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
                finish();
            } else if(result.get(0).equals("") && result.size()==1){
                Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if(navigation_from_last_post) {
                    // The resolved topic path becomes the base for paging and replies in this
                    // instance.
                    url = xsubs_url + navigation_url;
                    clean_url = xsubs_url + navigation_url;
                    try {
                        current_page = Integer.parseInt(parsing_current_page);
                        pages = Integer.parseInt(str_pages);
                        // The current page appears as a span rather than a page link, so on the
                        // last page the largest link can be lower. For example, on page 12 with
                        // links up to 11, pages becomes 12.
                        if (current_page > pages)
                            pages = current_page;
                    } catch (NumberFormatException e) {
                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_on_convert_number), Toast.LENGTH_LONG).show();
                    }
                } else if(go_to_x_last_page) {
                    // On the last page the links show no page above the current one, so the
                    // current page is the count.
                    pages = current_page;
                } else {
                    try {
                        // On failure the message is shown and pages keeps the 0 set during
                        // parsing.
                        pages = Integer.parseInt(str_pages);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_on_convert_number), Toast.LENGTH_LONG).show();
                    }
                }
                tv_topic_name.setText(topic_title);
                if(is_user_subscribed){
                    // Subscribed topics get the highlight colour in the header.
                    tv_topic_name.setTextColor(Color.parseColor("#FFD900"));
                }
                // Shows "page N from M" using the localized words, for example page 3 from 12.
                tv_pages.setText(getBaseContext().getResources().getString(R.string.page) + " " + String.valueOf(current_page) + " " + getBaseContext().getResources().getString(R.string.from) +" "+ String.valueOf(pages));
                set_adapter_to_list_view();
                if(navigation_from_last_post) {
                    // Scrolls to the row whose anchor name ends the redirect target. If several
                    // names match, the last one wins, because each call posts a later selection.
                    for (int i = 0; i < array_list_msg_id.size(); i++) {

                        if (get_url.endsWith(array_list_msg_id.get(i))) {
                            list_view_scroll_to_selection_effect(i);
                        }

                    }
                }
            }
        }
    }
}
