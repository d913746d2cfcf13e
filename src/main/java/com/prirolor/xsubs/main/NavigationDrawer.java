/*
 * Base activity that gives subclasses a left navigation drawer: a list of feature entries, a login
 * header with avatar, and footer buttons for settings, help and about. Login state lives in
 * default SharedPreferences as a session cookie, a CSRF token, a username and the login day;
 * read_shared_preferences loads these into fields, check_if_cookies_expired may wipe them, and
 * login_status_on_create paints the header from the result, in that order, on both create and
 * resume. The Login task fetches the sign-in page, posts the credentials and stores the cookies it
 * gets back. Forum entries pass the two cookies to the forum activities as intent extras. The
 * avatar is an image in the private "images" directory, written after a gallery pick and decoded
 * off the UI thread at reduced size.
 */
package com.prirolor.xsubs.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.adapters.AdapterNavigationDrawer;
import com.prirolor.xsubs.airdates.AirDatesPogDesignFilter;
import com.prirolor.xsubs.airdates.BrowserAirdatesPogDesign;
import com.prirolor.xsubs.browse.BrowserSeries;
import com.prirolor.xsubs.features.AddSerieSQL;
import com.prirolor.xsubs.features.Hot;
import com.prirolor.xsubs.features.Information;
import com.prirolor.xsubs.features.OneTimeSearch;
import com.prirolor.xsubs.features.SearchSerie;
import com.prirolor.xsubs.features.WatchLater;
import com.prirolor.xsubs.forum.ForumMain;
import com.prirolor.xsubs.forum.ForumPM;
import com.prirolor.xsubs.forum.ForumPMSend;
import com.prirolor.xsubs.forum.ForumShowNew;
import com.prirolor.xsubs.forum.ForumXteams;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.recentsubs.FragmentsActivityRecentSubs;
import com.prirolor.xsubs.settings.Settings;
import com.prirolor.xsubs.settings.SettingsDeprecated;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Abstract, so it is only shown through subclasses; they inherit drawer_layout, xsubs_url, the two
 * cookie fields and the search preferences.
 */
public abstract class NavigationDrawer extends AppCompatActivity {

    /**
     * Header avatar and the faded banner behind it; both show the same decoded bitmap or are reset
     * together.
     */
    private ImageView img_avatar, img_banner_avatar;
    /**
     * Latest avatar-loading task; replaced by a fresh instance on each load because an AsyncTask
     * runs only once.
     */
    private LoadImageFromStrorage load_image_from_storage;
    private ActionBarDrawerToggle action_bar_drawer_toggle;
    protected DrawerLayout drawer_layout;
    private TypedArray array_icons;
    private Button button_login;
    private Button nav_button_settings, nav_button_help, nav_button_about;
    private TextView tv_login_status;
    private String input_username, input_password;
    /**
     * Username sent by Login and shown in the header; read_shared_preferences defaults it to the
     * "not connected" text.
     */
    private String login_username = "", login_password = "";
    /**
     * Base address that every request and forum URL is appended to, plus the two cookies; an empty
     * value in either cookie means "not logged in" throughout this class.
     */
    protected String xsubs_url, cookie_sessionid, cookie_csrftoken;
    /**
     * login_status decides whether the login button logs in or out and whether the avatar dialog
     * opens; close_drawer mirrors the pref_hide_drawer preference.
     */
    private Boolean login_status = false, close_drawer;
    private RelativeLayout relative_layout_login;
    private Login login;
    private RelativeLayout rl_drawer_view;
    protected Boolean pref_lite_search, pref_autosearch_only_new;
    /**
     * The login day is stored and parsed with this day-only pattern, so expiry is counted in whole
     * days from midnight of the login day.
     */
    private final SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Login day as stored under "Cookies_expire"; empty means no recorded login.
     */
    private String last_login_date = "";
    /**
     * Request code for the gallery picker, matched again in onActivityResult.
     */
    private final int PICK_IMAGE_REQUEST = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        final String[] table_titles = getResources().getStringArray(R.array.navigation_array);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ListView lv_drawer = (ListView) findViewById(R.id.left_drawer);
        nav_button_settings = (Button) findViewById(R.id.nav_button_settings);
        nav_button_help = (Button) findViewById(R.id.nav_button_help);
        nav_button_about = (Button) findViewById(R.id.nav_button_about);
        rl_drawer_view = (RelativeLayout) findViewById(R.id.drawer_view);
        // Preferences must be loaded before check_if_cookies_expired and login_status_on_create,
        // which both read the cookie fields and last_login_date.
        read_shared_preferences();
        // A TypedArray must be recycled before dropping it; array_icons is normally still null
        // here, so this only matters if it was set earlier.
        if (array_icons != null) {
            array_icons.recycle();
        }
        array_icons = getResources().obtainTypedArray(R.array.navigation_icons);
        // The header is inflated against the list for layout parameters but not attached, because
        // addHeaderView attaches it below.
        final View view_header = getLayoutInflater().inflate(R.layout.layout_navigation_drawer_login, lv_drawer, false);
        button_login = (Button) view_header.findViewById(R.id.button_login);
        tv_login_status = (TextView) view_header.findViewById(R.id.tv_login_status);
        relative_layout_login = (RelativeLayout) view_header.findViewById(R.id.relative_layout_login);
        img_avatar = (ImageView) view_header.findViewById(R.id.img_avatar);
        img_banner_avatar = (ImageView) view_header.findViewById(R.id.img_banner_avatar);
        // check if cookies are not expired
        check_if_cookies_expired();
        // set listener to header buttons & avatar image
        initialize_list_view_header();
        // set login status
        login_status_on_create();
        // add header views
        lv_drawer.addHeaderView(view_header);
        // The header shifts every adapter row down by one list position, which selectItem undoes.
        lv_drawer.setAdapter(new AdapterNavigationDrawer(this, R.layout.adapter_navigation_drawer, R.layout.adapter_navigation_drawer_header, table_titles, array_icons));
        lv_drawer.setOnItemClickListener(new DrawerItemClickListener());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Toggle that links the action bar home button to the drawer; the overridden callbacks
        // only call through to the base class.
        action_bar_drawer_toggle = new ActionBarDrawerToggle(this, drawer_layout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Without this listener the toggle icon would not follow the drawer when it is opened or
        // closed by swiping.
        drawer_layout.setDrawerListener(action_bar_drawer_toggle);
        // set listeners
        initialize_footer_buttons();
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate too, so on first start the header is set up twice;
        // repeating it here picks up a login, logout or preference change made in another
        // activity.
        super.onResume();
        // read shared preferences
        read_shared_preferences();
        // check if cookies are not expired
        check_if_cookies_expired();
        // set listener to header buttons & avatar image
        initialize_list_view_header();
        // set login status
        login_status_on_create();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer; other items fall
        // through to the activity.
        return action_bar_drawer_toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync after restore so the toggle icon matches whether the drawer is already open.
        action_bar_drawer_toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        action_bar_drawer_toggle.onConfigurationChanged(newConfig);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Closes the drawer first (if the preference allows) so it is out of the way when the
            // new screen returns.
            close_drawer();
            selectItem(position);
        }
    }

    /**
     * Maps a list position to a feature; for example tapping list position 6 gives
     * selected_position 5 and opens Hot. Values 8 and 11 start nothing, and position 0 (the header
     * itself) gives -1, which matches no branch.
     */
    private void selectItem(final int position) {
        // the list view header occupies position 0
        int selected_position = position - 1;
        if (selected_position == 0) {
            startActivity(new Intent(this, BrowserSeries.class));
        } else if (selected_position == 1) {
            // Recent subtitles need the network, so the connection is checked before starting that
            // screen.
            final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            final Boolean is_internet_present = cd.is_connecting_to_internet();
            if (is_internet_present) {
                startActivity(new Intent(this, FragmentsActivityRecentSubs.class));
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (selected_position == 2) {
            startActivity(new Intent(this, SearchSerie.class));
        } else if (selected_position == 3) {
            startActivity(new Intent(this, AddSerieSQL.class));
        } else if (selected_position == 4) {
            startActivity(new Intent(this, OneTimeSearch.class));
        } else if (selected_position == 5) {
            startActivity(new Intent(this, Hot.class));
        } else if (selected_position == 6) {
            startActivity(new Intent(this, Information.class));
        } else if (selected_position == 7) {
            startActivity(new Intent(this, WatchLater.class));
        } else if (selected_position == 9) {
            startActivity(new Intent(this, BrowserAirdatesPogDesign.class));
        } else if (selected_position == 10) {
            startActivity(new Intent(this, AirDatesPogDesignFilter.class));
        } else if (selected_position == 12) {
            in_app_forum();
        } else if (selected_position == 13) {
            in_app_forum_show_new();
        } else if (selected_position == 14) {
            in_app_forum_show_24h();
        } else if (selected_position == 15) {
            // The PM chooser needs a session, so both cookies must be non-empty, as in the forum
            // methods below.
            if (cookie_sessionid.equals("") || cookie_csrftoken.equals("")) {
                warning_not_connected_toast();
            } else {
                pm_manager();
            }
        } else if (selected_position == 16) {
            xteams_forum();
        }
    }

    private void about_dialog() {
        new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme)
                .setTitle(getResources().getString(R.string.about_title))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.about_text))
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    private void help_dialog() {
        new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme)
                .setTitle(getResources().getString(R.string.help_title))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.help_text))
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    /**
     * Each forum method below refuses to start without both cookies and otherwise passes them as
     * extras so the forum screen can send them with its requests.
     */
    void in_app_forum() {
        if (cookie_sessionid.equals("") || cookie_csrftoken.equals("")) {
            warning_not_connected_toast();
        } else {
            final Intent search_intent = new Intent(this, ForumMain.class);
            search_intent.putExtra("URL", xsubs_url + "xforum");
            search_intent.putExtra("cookie_sessionid", cookie_sessionid);
            search_intent.putExtra("cookie_csrftoken", cookie_csrftoken);
            startActivity(search_intent);
        }
    }

    private void in_app_forum_show_new() {
        if (cookie_sessionid.equals("") || cookie_csrftoken.equals("")) {
            warning_not_connected_toast();
        } else {
            final Intent search_intent = new Intent(this, ForumShowNew.class);
            search_intent.putExtra("URL", xsubs_url + "xforum/search/?action=show_new");
            search_intent.putExtra("cookie_sessionid", cookie_sessionid);
            search_intent.putExtra("cookie_csrftoken", cookie_csrftoken);
            // ACTIVITY_TITLE 0 here and 1 in the 24-hour variant let the same ForumShowNew screen
            // pick its title; both start at page 1.
            search_intent.putExtra("ACTIVITY_TITLE", 0);
            search_intent.putExtra("CURRENT_PAGE", 1);
            startActivity(search_intent);
        }
    }

    private void in_app_forum_show_24h() {
        if (cookie_sessionid.equals("") || cookie_csrftoken.equals("")) {
            warning_not_connected_toast();
        } else {
            final Intent search_intent = new Intent(this, ForumShowNew.class);
            search_intent.putExtra("URL", xsubs_url + "xforum/search/?action=show_24h");
            search_intent.putExtra("cookie_sessionid", cookie_sessionid);
            search_intent.putExtra("cookie_csrftoken", cookie_csrftoken);
            search_intent.putExtra("ACTIVITY_TITLE", 1);
            search_intent.putExtra("CURRENT_PAGE", 1);
            startActivity(search_intent);
        }
    }

    private void xteams_forum() {
        if (cookie_sessionid.equals("") || cookie_csrftoken.equals("")) {
            warning_not_connected_toast();
        } else {
            final Intent intent = new Intent(this, ForumXteams.class);
            intent.putExtra("cookie_sessionid", cookie_sessionid);
            intent.putExtra("cookie_csrftoken", cookie_csrftoken);
            startActivity(intent);
        }
    }

    private void warning_not_connected_toast() {
        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.warning_not_connected), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer instead of leaving the activity.
        if (drawer_layout.isDrawerOpen(rl_drawer_view)) {
            drawer_layout.closeDrawer(rl_drawer_view);
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Shows a chooser dialog with inbox, outbox and new-message buttons; each button dismisses the
     * dialog before starting its screen.
     */
    protected void pm_manager() {
        final AppCompatDialog dialog = new AppCompatDialog(this);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_pm_chooser, null, false);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        final Button btn_inbox = (Button) dialog.findViewById(R.id.btn_inbox);
        final Button btn_outbox = (Button) dialog.findViewById(R.id.btn_outbox);
        final Button btn_new_pm = (Button) dialog.findViewById(R.id.btn_new_pm);
        btn_inbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                final Intent intent = new Intent(NavigationDrawer.this, ForumPM.class);
                // PM_MODE true for inbox and false for outbox lets ForumPM serve both lists from
                // one class.
                intent.putExtra("PM_MODE", true);
                intent.putExtra("TITLE", getBaseContext().getResources().getString(R.string.tv_inbox));
                intent.putExtra("URL", xsubs_url + "xforum/pm/inbox");
                intent.putExtra("cookie_sessionid", cookie_sessionid);
                intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                startActivity(intent);
            }
        });
        btn_outbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                final Intent intent = new Intent(NavigationDrawer.this, ForumPM.class);
                intent.putExtra("PM_MODE", false);
                intent.putExtra("TITLE", getBaseContext().getResources().getString(R.string.tv_outbox));
                intent.putExtra("URL", xsubs_url + "xforum/pm/outbox");
                intent.putExtra("cookie_sessionid", cookie_sessionid);
                intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                startActivity(intent);
            }
        });
        btn_new_pm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                final Intent intent = new Intent(NavigationDrawer.this, ForumPMSend.class);
                // Empty recipient, subject and body open the send screen blank.
                intent.putExtra("USER", "");
                intent.putExtra("SUBJECT", "");
                intent.putExtra("MESSAGE", "");
                intent.putExtra("cookie_sessionid", cookie_sessionid);
                intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Clears the stored login when the login day is missing, unparseable, or 14 or more whole days
     * old. Example: a login day 14 days ago gives difference/86,400,000 = 14 > 13, so cookies are
     * deleted; at 13 days they are kept.
     */
    private void check_if_cookies_expired() {
        Date d_stored = null;
        Boolean convert_date = true;
        if (!last_login_date.equals("")) {
            try {
                d_stored = date_format.parse(last_login_date);
            } catch (ParseException e) {
                convert_date = false;
            }
            if (!convert_date || d_stored == null) {
                delete_cookies();
            } else {
                final Date now = new Date();
                final long difference = now.getTime() - d_stored.getTime();
                // Integer division drops partial days, so 13 days and 23 hours still counts as 13.
                final long number_of_days = difference / (1000 * 60 * 60 * 24);
                if (number_of_days > 13) {
                    delete_cookies();
                }
            }
        } else {
            delete_cookies();
        }
    }

    /**
     * Clears both cookies, the username, the password key and the login day in preferences and in
     * the fields, so later checks see a logged-out state. The remembered Username_R is not
     * touched, so the login dialog still prefills it.
     */
    private void delete_cookies() {
        SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor for_cookies = shared_preferences.edit();
        for_cookies.putString("Cookie_sessionid", "");
        for_cookies.putString("Cookie_csrftoken", "");
        for_cookies.putString("Username", "");
        for_cookies.putString("Password", "");
        for_cookies.putString("Cookies_expire", "");
        cookie_sessionid = "";
        cookie_csrftoken = "";
        last_login_date = "";
        // commit writes synchronously, so the cleared values are on disk before the method
        // returns.
        for_cookies.commit();
    }

    private void read_shared_preferences() {
        final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Every network URL in this class and its subclasses is built by appending to this value,
        // so it must end with a slash.
        xsubs_url = shared_preferences.getString("xsubs_url", "http://www.xsubs.tv/");
        pref_autosearch_only_new = shared_preferences.getBoolean("pref_autosearch_only_new", false);
        pref_lite_search = shared_preferences.getBoolean("pref_lite_search", false);
        // Defaults to true, so the drawer closes after a selection unless the user turns it off.
        close_drawer = shared_preferences.getBoolean("pref_hide_drawer", true);
        cookie_sessionid = shared_preferences.getString("Cookie_sessionid", "");
        cookie_csrftoken = shared_preferences.getString("Cookie_csrftoken", "");
        last_login_date = shared_preferences.getString("Cookies_expire", "");
        login_username = shared_preferences.getString("Username", getBaseContext().getResources().getString(R.string.not_connected));
    }

    private void close_drawer() {
        if (close_drawer) {
            drawer_layout.closeDrawer(rl_drawer_view);
        }
    }

    private void initialize_footer_buttons() {
        nav_button_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Devices below API 11 get the older settings screen.
                if (Build.VERSION.SDK_INT < 11) {
                    startActivity(new Intent(NavigationDrawer.this, SettingsDeprecated.class));
                } else {
                    startActivity(new Intent(NavigationDrawer.this, Settings.class));
                }
                close_drawer();
            }
        });
        nav_button_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                help_dialog();
                close_drawer();
            }
        });
        nav_button_about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                about_dialog();
                close_drawer();
            }
        });
    }

    /**
     * Re-registering on every resume just replaces the previous listeners, because a view holds
     * one click listener.
     */
    private void initialize_list_view_header() {
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button logs in or out depending on the login state set by
                // login_status_on_create or Login.
                if (login_status) {
                    logout();
                } else {
                    login_dialog();
                }
            }
        });
        img_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Avatar changes are only offered to a logged-in user; otherwise a not-connected
                // toast is shown.
                if (login_status) {
                    new android.support.v7.app.AlertDialog.Builder(NavigationDrawer.this, R.style.XsubsAlertDialogTheme)
                            .setTitle(getResources().getString(R.string.dialog_title_choose_avatar))
                            .setMessage(getResources().getString(R.string.dialog_message_choose_avatar))

                            // Set the action buttons
                            .setPositiveButton(getResources().getString(R.string.dialog_choose), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {

                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);

                                        // The chosen image comes back through onActivityResult
                                        // with PICK_IMAGE_REQUEST.
                                        startActivityForResult(Intent.createChooser(intent, getBaseContext().getResources().getString(R.string.select_pic)), PICK_IMAGE_REQUEST);

                                    } catch (ActivityNotFoundException e) {
                                        // Thrown when no app can handle the image picker intent.
                                        show_toast(getResources().getString(R.string.error_gallery_missing), false);
                                    }
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Same directory and file name that
                                    // save_image_to_internal_storage writes and the load task
                                    // reads.
                                    File file  = new File(getDir("images", Context.MODE_PRIVATE), "avatar.jpg");

                                    // delete returns false when the file does not exist, which
                                    // shows the error toast.
                                    boolean is_file_deleted = file.delete();

                                    if (is_file_deleted) {
                                        show_toast(getBaseContext().getResources().getString(R.string.success_delete_avatar), false);
                                        img_avatar.setImageResource(R.drawable.ic_drawer_avatar);
                                        img_banner_avatar.setImageDrawable(null);
                                    } else {
                                        show_toast(getBaseContext().getResources().getString(R.string.error_delete_avatar), false);
                                    }
                                }
                            })
                            .setNeutralButton(getResources().getString(R.string.dialog_cancel), null)
                            .show();
                } else {
                    warning_not_connected_toast();
                }
            }
        });
    }


    /**
     * Asks for confirmation, then clears stored cookies and resets the header to the logged-out
     * look.
     */
    private void logout() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme);
        builder.setMessage(getBaseContext().getResources().getString(R.string.confirm_logout)).setCancelable(false)
                .setPositiveButton(getBaseContext().getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        delete_cookies();
                        logout_user();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
        final android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Restores the logged-out visuals; the stored data is cleared separately by delete_cookies.
     */
    private void logout_user() {
        button_login.setBackgroundResource(R.drawable.btn_login);
        tv_login_status.setText(getBaseContext().getResources().getString(R.string.not_connected));
        relative_layout_login.setBackgroundResource(R.drawable.box_logout);
        img_avatar.setImageResource(R.drawable.ic_drawer_avatar);
        img_banner_avatar.setImageDrawable(null);
        login_status = false;
    }

    /**
     * Logged in means both cookies are non-empty; in that case the header switches to the
     * logged-in style and the avatar is loaded in the background. The logged-out branch only sets
     * the flag and relies on the layout defaults or logout_user for the visuals.
     */
    private void login_status_on_create() {
        if (cookie_sessionid.equals("") || cookie_csrftoken.equals("")) {
            login_status = false;
        } else {
            login_status = true;
            relative_layout_login.setBackgroundResource(R.drawable.box_login);
            button_login.setBackgroundResource(R.drawable.btn_logout);
            tv_login_status.setText(login_username);
            load_image_from_storage = null;
            // A new task each time, since an AsyncTask instance can only be executed once.
            load_image_from_storage = new LoadImageFromStrorage();
            load_image_from_storage.execute(getDir("images", Context.MODE_PRIVATE).getPath(), "avatar.jpg");
        }
    }

    /**
     * Loads the avatar in two passes: first only its size, then a downsampled bitmap, so a large
     * photo does not need to be decoded at full size.
     */
    private class LoadImageFromStrorage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                File file  = new File(strings[0], strings[1]);
                // A missing file cancels the task, so onPostExecute is not called and no error
                // toast appears.
                if (file.exists()) {

                    // Decode image size
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds the decode returns no bitmap and only fills outWidth
                    // and outHeight in options.
                    options.inJustDecodeBounds = true;
                    try (FileInputStream input_stream = new FileInputStream(file)) {
                        bitmap = BitmapFactory.decodeStream(input_stream, null, options);
                    }

                    // Decode with inSampleSize
                    options.inSampleSize = calculate_in_sample_size(options, 200, 100);
                    options.inJustDecodeBounds = false;
                    try (FileInputStream input_stream = new FileInputStream(file)) {
                        // Each pass opens its own stream because the first pass has already read
                        // through the file.
                        bitmap = BitmapFactory.decodeStream(input_stream, null, options);
                    }

                } else {
                    cancel(true);
                }
            } catch (IOException e) {
                cancel(true);
            } catch(OutOfMemoryError E) {
                return null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                show_toast(getResources().getString(R.string.error_out_of_memory), false);
            } else {
                img_avatar.setImageBitmap(bitmap);
                img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img_banner_avatar.setImageBitmap(bitmap);
                img_banner_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Alpha 50 out of 255 fades the banner copy; setImageAlpha only exists from API
                // 16, so older devices use setAlpha.
                if (Build.VERSION.SDK_INT < 16) {
                    img_banner_avatar.setAlpha(50);
                } else {
                    img_banner_avatar.setImageAlpha(50);
                }


            }
        }
    }

    /**
     * Builds the login dialog, prefills remembered values, and on confirm checks the network and
     * the fields before starting Login.
     */
    private void login_dialog() {
        final View alert_layout = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
        final AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme);
        alert_dialog_builder.setView(alert_layout);
        final EditText et_username = (EditText) alert_layout.findViewById(R.id.login_username);
        final EditText et_password = (EditText) alert_layout.findViewById(R.id.login_password);
        final CheckBox cb_remember = (CheckBox) alert_layout.findViewById(R.id.checkbox_remember);
        final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();
        // Login below removes Password_R on each run, so after a login through this dialog only
        // the username is left to prefill.
        final String saved_username = shared_preferences.getString("Username_R", "");
        final String saved_password = shared_preferences.getString("Password_R", "");
        final String saved_remeber_option = shared_preferences.getString("RememberUser", "false");
        if (saved_username.equals("") || saved_username.equals("")) {
        } else {
            et_username.setText(saved_username);
            et_password.setText(saved_password);
        }
        if (saved_remeber_option.equals("true")) {
            cb_remember.setChecked(true);
        }
        alert_dialog_builder
                .setCancelable(false)
                .setPositiveButton(getBaseContext().getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The network check comes first; with no connection the fields are not
                        // validated at all.
                        final Boolean is_internet_up = check_internet_connection();
                        if (is_internet_up) {
                            if (et_username.getText().toString().equals("")) {
                                show_toast(getResources().getString(R.string.empty_username), true);
                            } else if (et_password.getText().toString().equals("")) {
                                show_toast(getResources().getString(R.string.empty_password), true);
                            } else {
                                input_username = et_username.getText().toString();
                                input_password = et_password.getText().toString();
                                // Login reads login_username and login_password, so these must be
                                // set before execute.
                                login_username = input_username;
                                login_password = input_password;
                                // Either way Password_R is removed; the checkbox only decides
                                // whether the username is remembered.
                                if (cb_remember.isChecked()) {
                                    shared_preferences_editor.putString("Username_R", input_username);
                                    shared_preferences_editor.remove("Password_R");
                                    shared_preferences_editor.putString("RememberUser", "true");
                                    shared_preferences_editor.commit();

                                } else {
                                    shared_preferences_editor.putString("Username_R", "");
                                    shared_preferences_editor.remove("Password_R");
                                    shared_preferences_editor.putString("RememberUser", "false");
                                    shared_preferences_editor.commit();
                                }
                                login = null;
                                login = new Login();
                                login.execute();
                            }
                        } else {
                            show_toast(getBaseContext().getResources().getString(R.string.no_internet), true);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
        alert_dialog_builder.show();
    }

    /**
     * Two-step login: a GET of the sign-in page for the CSRF cookie and form token, then a POST of
     * the credentials with that cookie. The result list holds the session id and CSRF token, or
     * one "Exception Caught" entry on a network error.
     */
    private class Login extends AsyncTask<String, Void, ArrayList<String>> {

        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be dismissed by touch, only by its cancel button, which
            // cancels the running task.
            progress_dialog = new ProgressDialog(NavigationDrawer.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    if (login != null)
                    {
                        login.cancel(true);
                    }
                }
            });
            progress_dialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(final String... params) {
            ArrayList<String> cookies_xsubs = new ArrayList<>();
            if (!isCancelled()) {
                // Cleared first so a failed attempt leaves no old session in the fields.
                cookie_sessionid = "";
                cookie_csrftoken = "";
                try {
                    // Both requests send the same fixed browser user-agent string.
                    final Connection.Response res_xsubs = Jsoup.connect(xsubs_url + "xforum/account/signin/").userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30").execute();
                    final Document document = res_xsubs.parse();
                    // The server's csrftoken cookie must be sent back with the POST together with
                    // the matching form token.
                    cookie_csrftoken = res_xsubs.cookie("csrftoken");
                    String csrfmiddlewaretoken = "";
                    if (document != null) {
                        final Elements CSRF_token_e = document.select("input[name=csrfmiddlewaretoken]");
                        // If several hidden csrfmiddlewaretoken inputs exist, the last one's value
                        // is used.
                        for (final Element el : CSRF_token_e) {
                            csrfmiddlewaretoken = el.attr("value");
                        }
                    }
                    final Connection.Response login_res = Jsoup.connect(xsubs_url + "xforum/account/signin/")
                            .method(Connection.Method.POST)
                            .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30")
                            .data("csrfmiddlewaretoken", csrfmiddlewaretoken)
                            .data("username", login_username)
                            .data("password", login_password)
                            .data("next", "")
                            .cookie("csrftoken", cookie_csrftoken)
                            .followRedirects(true)
                            .execute();
                    // A sessionid cookie in the POST response means the login worked; without one
                    // cookie_sessionid stays empty, which onPostExecute treats as failed.
                    if (login_res.cookie("sessionid") != null) {
                        cookie_sessionid = login_res.cookie("sessionid");
                    }
                    cookies_xsubs.add(cookie_sessionid);
                    cookies_xsubs.add(cookie_csrftoken);
                } catch (IOException e) {
                    // The marker string lets onPostExecute tell a network error apart from wrong
                    // credentials.
                    cookies_xsubs.add("Exception Caught");
                    return cookies_xsubs;
                }
                if (cookies_xsubs.size() == 0) {
                    cookies_xsubs.add("");
                }
                return cookies_xsubs;
            } else {
                // A task cancelled before it starts returns null; since it is cancelled,
                // onPostExecute is not called with it.
                return null;
            }
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(final ArrayList<String> cookies_xsubs) {
            if (progress_dialog != null) {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }
            // Checks for the network-error marker first; on success the list always has the two
            // cookie entries.
            if (cookies_xsubs.get(0).equalsIgnoreCase("Exception Caught")) {
                show_toast(getBaseContext().getResources().getString(R.string.error_page), false);
            } else {
                if (cookies_xsubs.size() >= 2) {
                    final SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(NavigationDrawer.this);
                    final SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();
                    // Cookies are saved even when the session id is empty; login_status_on_create
                    // then treats that as logged out.
                    shared_preferences_editor.putString("Cookie_sessionid", cookies_xsubs.get(0));
                    shared_preferences_editor.putString("Cookie_csrftoken", cookies_xsubs.get(1));
                    shared_preferences_editor.putString("Username", login_username);
                    // Only the username is kept; any stored password key is removed.
                    shared_preferences_editor.remove("Password");
                    shared_preferences_editor.commit();
                    if (!cookies_xsubs.get(0).equals("")) {
                        button_login.setBackgroundResource(R.drawable.btn_logout);
                        relative_layout_login.setBackgroundResource(R.drawable.box_login);
                        tv_login_status.setText(login_username);
                        login_status = true;
                        show_toast(getBaseContext().getResources().getString(R.string.login_success) + " " + login_username + "!", false);
                        final Date now = new Date();
                        final String str_date_now = date_format.format(now);
                        // The login day stored here is what check_if_cookies_expired counts from.
                        shared_preferences_editor.putString("Cookies_expire", str_date_now);
                        shared_preferences_editor.commit();
                        // Called again so the avatar for the new session is loaded as well.
                        login_status_on_create();
                    } else {
                        show_toast(getBaseContext().getResources().getString(R.string.login_failed), false);
                        login_status = false;
                    }
                } else {
                    login_status = false;
                }
            }
        }
    }

    /**
     * true gives a short toast and false a long one.
     */
    protected void show_toast(final String text, final Boolean duration) {
        if (duration) {
            Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
        }

    }

    boolean check_internet_connection() {
        final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        final Boolean is_internet_present = cd.is_connecting_to_internet();
        return is_internet_present;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                // A failure to read the picked image is swallowed, and the reload below still
                // shows whatever avatar file already exists.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                // saving the Bitmap to internal storage
                save_image_to_internal_storage(bitmap);
            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            }
            // Reloading from disk rather than showing the picked bitmap keeps the same
            // downsampling as at start-up.
            load_image_from_storage = null;
            load_image_from_storage = new LoadImageFromStrorage();
            load_image_from_storage.execute(getDir("images", Context.MODE_PRIVATE).getPath(), "avatar.jpg");
        }
    }

    /**
     * Writes the bitmap as PNG into the private "images" directory under the name avatar.jpg,
     * replacing any earlier avatar; that is the path the delete action and the load task use.
     */
    private void save_image_to_internal_storage(Bitmap bitmap_image){

        // Initialize ContextWrapper
        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        // Path to the app_images directory
        File directory = cw.getDir("images", Context.MODE_PRIVATE);

        // Path to the avatar file
        File mypath=new File(directory,"avatar.jpg");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap_image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (Exception e) {
            // Any failure while opening or writing only shows a toast.
            show_toast(getBaseContext().getResources().getString(R.string.error_image_dont_save), false);
        }
    }

    /**
     * Picks a power-of-two downsampling factor from the bounds measured in the first decode pass.
     * Example: a 1600 by 1200 image with a request of 200 by 100 gives quarters 400 and 300;
     * factor 1 passes both tests (300 > 100, 400 > 200), factor 2 gives 200, which is not > 200,
     * so the result is 2 and the image decodes at 800 by 600.
     */
    private static int calculate_in_sample_size(BitmapFactory.Options options, int req_width, int req_height) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int in_sample_size = 1;

        // An image already within the requested size in both dimensions keeps factor 1.
        if (height > req_height || width > req_width) {

            int halfHeight = height / 4;
            int halfWidth = width / 4;

            // The loop stops as soon as either scaled quarter reaches its limit, so the factor is
            // chosen by the dimension that gets there first.
            while ((halfHeight / in_sample_size) > req_height
                    && (halfWidth / in_sample_size) > req_width) {
                in_sample_size *= 2;
            }
        }

        return in_sample_size;
    }


}
