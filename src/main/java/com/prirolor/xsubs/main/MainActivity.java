/*
 * Runs the app's home screen: it inflates its layout into the inherited drawer container, wires
 * the buttons to feature screens and to starting or stopping the scheduled search, and handles the
 * options menu. On launch, the stored "AppVersion" preference decides whether a welcome dialog or
 * a changelog dialog appears, and either dialog records "3.5" so it is shown once. A version check
 * runs in the inner AsyncTask, which reads CSV rows from a configurable URL into the version
 * fields; the download dialog and download_apk read those fields afterwards. Storage-permission
 * requests use three request codes, so onRequestPermissionsResult can resume the action that
 * asked.
 */
package com.prirolor.xsubs.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.airdates.AirDatesPogDesignFilter;
import com.prirolor.xsubs.airdates.BrowserAirdatesPogDesign;
import com.prirolor.xsubs.autosearch.AlarmManagerBroadcastReceiver;
import com.prirolor.xsubs.browse.BrowserSeries;
import com.prirolor.xsubs.features.AddSerieSQL;
import com.prirolor.xsubs.features.Hot;
import com.prirolor.xsubs.features.Information;
import com.prirolor.xsubs.features.OneTimeSearch;
import com.prirolor.xsubs.features.SearchSerie;
import com.prirolor.xsubs.features.WatchLater;
import com.prirolor.xsubs.general.CSVreader;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.DownloadFileVersion;
import com.prirolor.xsubs.recentsubs.FragmentsActivityRecentSubs;
import com.prirolor.xsubs.recentsubs.RecentSubsMainOLD;
import com.prirolor.xsubs.recentsubs.RecentSubsRSS;
import com.prirolor.xsubs.recentsubs.RecentSubsRSSOnlyText;
import com.prirolor.xsubs.settings.Settings;
import com.prirolor.xsubs.settings.SettingsDeprecated;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Uses drawer_layout, xsubs_url, in_app_forum, show_toast and check_internet_connection without
 * declaring them, so they come from the NavigationDrawer superclass.
 */
public class MainActivity extends NavigationDrawer {

    /**
     * Found in onCreate once the layout is attached, and they must be set before
     * initialize_the_buttons adds listeners to them.
     */
    private Button button_onetime_alarm, button_start_alarm, button_stop_alarm, 
                   button_recent_subs_main, button_all_airdates, button_filter_airdates, 
                   button_goto_add_serie, button_browse_all_series, button_search_serie;

    /**
     * Shared by the welcome and changelog dialog callbacks; each callback calls commit right after
     * putString, so the new "AppVersion" is written synchronously before the dialog closes.
     */
    private SharedPreferences.Editor shared_preferences_editor;

    /**
     * One receiver instance serves both the start and stop buttons; their handlers check it for
     * null before calling set_alarm or cancel_alarm.
     */
    private AlarmManagerBroadcastReceiver alarm;

    /**
     * app_version is read once in onCreate and only steers changelog_dialogs; hours_msg holds the
     * interval label that the start-alarm handler builds just before it shows its dialog.
     */
    private String app_version, hours_msg;

    /**
     * Kept as a field so the progress dialog's cancel button, defined inside the task, can reach
     * the running task and cancel it; a new instance replaces it on every check.
     */
    private CheckForNewVersion check_for_new_version;

    /**
     * Reset to 0 at the start of each background check and then set from the first column of the
     * last CSV row read; onPostExecute compares it with 40, so a row starting with 41 opens the
     * download dialog and one starting with 40 shows the no-new-version toast.
     */
    private int version_code = 29;

    /**
     * Filled from columns two to four of the last CSV row; version_name and download_size appear
     * in the download prompt, version_name also builds the saved file name, and app_url is either
     * the download source or the page opened in a browser.
     */
    private String version_name = "", app_url = "", download_size = "";

    /**
     * Each code marks which action should resume once the user answers the permission prompt:
     * none, deleting the apk, or downloading it.
     */
    private final int
        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE                  = 1,
        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DELETE_APK       = 2,
        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_APK     = 3;

    /**
     * Order matters here: the layout must be added to drawer_layout before any findViewById, and
     * the buttons must be found before initialize_the_buttons uses them.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and attachToRoot false, so the view is returned unattached and
        // can be inserted into the drawer container by hand.
        View view = li.inflate(R.layout.activity_main, null, false);

        // Index 0 puts this content before the drawer's other children, so those children draw
        // above it.
        drawer_layout.addView(view, 0);

        // findViewById searches the activity's window, so it finds these buttons only because the
        // view was added to drawer_layout on the line above.
        button_onetime_alarm = (Button) findViewById(R.id.button_onetime_alarm);

        button_start_alarm = (Button) findViewById(R.id.button_start_alarm);

        button_stop_alarm = (Button) findViewById(R.id.button_stop_alarm);

        button_goto_add_serie = (Button) findViewById(R.id.button_goto_add_serie);

        button_browse_all_series = (Button) findViewById(R.id.button_browse_all_series);

        button_search_serie = (Button) findViewById(R.id.button_search_serie);

        button_recent_subs_main = (Button) findViewById(R.id.button_recent_subs_main);

        button_all_airdates = (Button) findViewById(R.id.button_all_airdates);

        button_filter_airdates = (Button) findViewById(R.id.button_filter_airdates);


        // Created eagerly, so the null checks in the start and stop handlers never fail in the
        // flow shown here.
        alarm = new AlarmManagerBroadcastReceiver();

        SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);

        shared_preferences_editor = shared_preferences.edit();

        // "0.0" is the fallback when the key was never stored, and changelog_dialogs treats it as
        // a first run.
        app_version = shared_preferences.getString("AppVersion", "0.0");

        // Runs before the listeners are set up; both possible dialogs are non-cancelable, so the
        // user must answer them before using the screen.
        changelog_dialogs();

        initialize_the_buttons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true from onCreateOptionsMenu makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for every item handled here; only unknown ids take the superclass's answer.
        boolean result = true;

        switch (item.getItemId())
        {
            case R.id.action_watch_later:

                startActivity(new Intent(MainActivity.this, WatchLater.class));

                break;

            case R.id.action_settings:

                // Devices below Honeycomb open the older SettingsDeprecated screen, and every
                // newer device opens Settings.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
                {
                    startActivity(new Intent(MainActivity.this, SettingsDeprecated.class));
                }
                else
                {
                    startActivity(new Intent(MainActivity.this, Settings.class));
                }

                break;

            case R.id.action_information:

                startActivity(new Intent(MainActivity.this, Information.class));

                break;

            case R.id.action_forum:

                // Goes straight to the in-app forum, while the help dialog's forum button offers a
                // choice through forum_dialog.
                in_app_forum();

                break;

            case R.id.action_hot:

                startActivity(new Intent(MainActivity.this, Hot.class));

                break;

            case R.id.action_check_for_new_version:

                dialog_check_for_new_version();

                break;

            case R.id.action_help:

                dialog_help();

                break;

            case R.id.action_about:

                dialog_about();

                break;

            default:

                // Passes unknown items on to NavigationDrawer, which may handle items of its own.
                result = super.onOptionsItemSelected(item);

                break;
        }

        return result;
    }


    /**
     * Routes the user's answer by the code given to requestPermissions, so each grant resumes the
     * action that asked for it.
     */
    @Override
    public void onRequestPermissionsResult(int request_code, @NonNull String permissions[], @NonNull int[] grant_results)
    {
        // An interrupted permission request delivers empty result arrays.
        switch (request_code)
        {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:

                // Code 1 comes from the first-run request; a grant needs no follow-up, and only a
                // denial or an empty result gets an explanation.
                if (grant_results.length == 0 || grant_results[0] != PackageManager.PERMISSION_GRANTED)
                {
                    alert_dialog(getResources().getString(R.string.permission_general_write_external_storage_needed));
                }

                break;

            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DELETE_APK:

                // Resumes the apk deletion that the changelog dialog put off while the permission
                // was pending.
                if (grant_results.length > 0 && grant_results[0] == PackageManager.PERMISSION_GRANTED)
                {
                    delete_apk();
                }
                else
                {
                    alert_dialog(getResources().getString(R.string.permission_write_external_storage_needed));
                }

                break;

            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_APK:

                // Resumes the download that the new-version dialog put off while the permission
                // was pending.
                if (grant_results.length > 0 && grant_results[0] == PackageManager.PERMISSION_GRANTED)
                {
                    download_apk();
                }
                else
                {
                    alert_dialog(getResources().getString(R.string.permission_write_external_storage_needed));
                }

                break;

            default:

                break;
        }
    }






    /**
     * Offers the forum two ways: the positive button opens it inside the app, and the negative
     * button opens a browser at the inherited base address with "xforum" appended.
     */
    private void forum_dialog()
    {
        AlertDialog.Builder alert_dialog_builder_forum = new AlertDialog.Builder(MainActivity.this, R.style.XsubsAlertDialogTheme);

        alert_dialog_builder_forum.setCancelable(true).setMessage(getResources().getString(R.string.forum_text))

                .setPositiveButton(getBaseContext().getResources().getString(R.string.in_app_forum),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                in_app_forum();
                            }
                        })

                .setNegativeButton(getResources().getString(R.string.browser_forum),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Uri uri = Uri.parse(xsubs_url + "xforum");

                                // ACTION_VIEW with a web Uri gives the address to whichever app
                                // handles it, usually a browser.
                                Intent intent_internet = new Intent(Intent.ACTION_VIEW, uri);

                                startActivity(intent_internet);
                            }
                        });

        alert_dialog_builder_forum.show();
    }


    /**
     * Picks one of three cases from the stored version: "0.0" shows the welcome text and then asks
     * for storage permission; any other value except "3.5" shows the changelog with an option to
     * delete an apk; "3.5" shows nothing. Every button that closes these dialogs stores "3.5", so
     * each dialog appears only once per install or upgrade.
     */
    private void changelog_dialogs()
    {
        AlertDialog.Builder alert_dialog_builder;

        AlertDialog alert_dialog;

        if (app_version.equals("0.0"))
        {
            alert_dialog_builder = new AlertDialog.Builder(MainActivity.this, R.style.XsubsAlertDialogTheme);

            alert_dialog_builder.setMessage(getBaseContext().getResources().getString(R.string.new_user_text))

                    .setCancelable(false)

                    .setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok),
                                       new DialogInterface.OnClickListener()
                                       {
                                           public void onClick(DialogInterface dialog, int id)
                                           {
                                               // Storing "3.5" here keeps the welcome dialog from
                                               // appearing on the next launch.
                                               shared_preferences_editor.putString("AppVersion", "3.5");

                                               shared_preferences_editor.commit();

                                               // Closing the dialog before check_permissions keeps
                                               // it from sitting under the system permission
                                               // prompt.
                                               dialog.cancel();

                                               check_permissions(); // Android version >= 6.
                                           }
                                       });

            alert_dialog = alert_dialog_builder.create();

            alert_dialog.show();
        }
        else if (!app_version.equals("3.5"))
        {
            alert_dialog_builder = new AlertDialog.Builder(MainActivity.this, R.style.XsubsAlertDialogTheme);

            alert_dialog_builder.setMessage(getBaseContext().getResources().getString(R.string.changelog_text))

                    .setCancelable(false)

                    .setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok),
                                       new DialogInterface.OnClickListener()
                                       {
                                           public void onClick(DialogInterface dialog, int id)
                                           {
                                               // Both changelog buttons store "3.5", so declining
                                               // the deletion still marks the changelog as seen.
                                               shared_preferences_editor.putString("AppVersion", "3.5");

                                               shared_preferences_editor.commit();

                                               dialog.cancel();
                                           }
                                       })

                    .setNegativeButton(getBaseContext().getResources().getString(R.string.dialog_delete_apk),
                                       new DialogInterface.OnClickListener()
                                       {
                                           public void onClick(DialogInterface dialog, int id)
                                           {
                                               shared_preferences_editor.putString("AppVersion", "3.5");

                                               shared_preferences_editor.commit();

                                               dialog.cancel();

                                               // Runtime permission checks exist only from
                                               // Marshmallow on; older versions grant storage
                                               // access at install, so the file is deleted at once.
                                               // When a request is made, deletion happens later in
                                               // onRequestPermissionsResult under code 2.
                                               if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                                               {
                                                   if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                                   {
                                                       requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                          PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DELETE_APK);
                                                   }
                                                   else
                                                   {
                                                       delete_apk();
                                                   }
                                               }
                                               else
                                               {
                                                   delete_apk();
                                               }
                                           }
                                       });

            alert_dialog = alert_dialog_builder.create();

            alert_dialog.show();
        }
    }


    /**
     * Attaches every button's behaviour; it needs the fields from onCreate already set. Actions
     * that need the network check connectivity at click time and show a toast instead of opening
     * the screen.
     */
    private void initialize_the_buttons()
    {
        button_onetime_alarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The internet check runs on each click, so a connection lost after launch is
                // still noticed.
                Boolean is_internet_up = check_internet_connection();

                if (is_internet_up)
                {
                    Intent onetime_alarm = new Intent(MainActivity.this, OneTimeSearch.class);

                    startActivity(onetime_alarm);
                }
                else
                {
                    show_toast(getBaseContext().getResources().getString(R.string.no_internet), true);
                }
            }
        });

        button_start_alarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The interval is stored as a string of seconds under "updatetime", with "21600"
                // as the default; each known value maps to a localized label, so "3600" selects
                // one_hour and the unset default selects six_hours.
                SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                String time_update = shared_prefs.getString("updatetime", "21600");

                if (time_update.equals("1800")) hours_msg = getBaseContext().getResources().getString(R.string.half_hour);
                else if (time_update.equals("3600")) hours_msg = getBaseContext().getResources().getString(R.string.one_hour);
                else if (time_update.equals("7200")) hours_msg = getBaseContext().getResources().getString(R.string.two_hours);
                else if (time_update.equals("14400")) hours_msg = getBaseContext().getResources().getString(R.string.four_hours);
                else if (time_update.equals("21600")) hours_msg = getBaseContext().getResources().getString(R.string.six_hours);
                else if (time_update.equals("28800")) hours_msg = getBaseContext().getResources().getString(R.string.eight_hours);
                else if (time_update.equals("36000")) hours_msg = getBaseContext().getResources().getString(R.string.ten_hours);
                else if (time_update.equals("43200")) hours_msg = getBaseContext().getResources().getString(R.string.twelve_hours);
                else if (time_update.equals("50400")) hours_msg = getBaseContext().getResources().getString(R.string.fourteen_hours);
                else if (time_update.equals("57600")) hours_msg = getBaseContext().getResources().getString(R.string.sixteen_hours);
                else if (time_update.equals("64800")) hours_msg = getBaseContext().getResources().getString(R.string.eighteen_hours);
                else if (time_update.equals("72000")) hours_msg = getBaseContext().getResources().getString(R.string.twenty_hours);
                else if (time_update.equals("79200")) hours_msg = getBaseContext().getResources().getString(R.string.twentytwo_hours);
                else if (time_update.equals("86400")) hours_msg = getBaseContext().getResources().getString(R.string.one_day);
                else if (time_update.equals("172800")) hours_msg = getBaseContext().getResources().getString(R.string.two_days);
                else if (time_update.equals("345600")) hours_msg = getBaseContext().getResources().getString(R.string.four_days);
                else if (time_update.equals("518400")) hours_msg = getBaseContext().getResources().getString(R.string.six_days);
                else if (time_update.equals("604800")) hours_msg = getBaseContext().getResources().getString(R.string.one_week);

                // The confirmation sentence is built from two string resources with the interval
                // label in between, and the alarm is only set if the user presses start.
                AlertDialog.Builder alert_dialog_builder_start_alarm = new AlertDialog.Builder(MainActivity.this, R.style.XsubsAlertDialogTheme);

                alert_dialog_builder_start_alarm.setMessage(getBaseContext()
                                                .getResources()
                                                .getString(R.string.confirm_start_alarm) + " " + hours_msg + " "
                                                + getBaseContext().getResources().getString(R.string.alarm_start_2))

                                    .setCancelable(false)

                                    .setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_start),
                                                       new DialogInterface.OnClickListener()
                                                       {
                                                           public void onClick(DialogInterface dialog, int id)
                                                           {
                                                               if (alarm != null)
                                                               {
                                                                   // Schedules the repeating search through the
                                                                   // receiver with the base context; the interval
                                                                   // itself is not passed, so the receiver must read it
                                                                   // on its own.
                                                                   alarm.set_alarm(getBaseContext());

                                                                   show_toast(getBaseContext().getResources().getString(R.string.alarm_start), false);
                                                               }
                                                               else
                                                               {
                                                                   show_toast(getBaseContext().getResources().getString(R.string.alarm_null), false);
                                                               }

                                                               dialog.cancel();
                                                           }
                                                       })

                                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), null);

                AlertDialog alert_dialog = alert_dialog_builder_start_alarm.create();

                alert_dialog.show();
            }
        });

        button_stop_alarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stopping also asks for confirmation; only the stop button cancels the schedule.
                AlertDialog.Builder alert_dialog_builder_stop_alarm = new AlertDialog.Builder(MainActivity.this, R.style.XsubsAlertDialogTheme);

                alert_dialog_builder_stop_alarm.setMessage(getBaseContext().getResources().getString(R.string.confirm_stop_alarm))

                                     .setCancelable(false)

                                     .setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_stop),
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            public void onClick(DialogInterface dialog, int id)
                                                            {
                                                                if (alarm != null)
                                                                {
                                                                    alarm.cancel_alarm(getBaseContext());
                                                                }
                                                                else
                                                                {
                                                                    show_toast(getBaseContext().getResources().getString(R.string.alarm_null), true);
                                                                }

                                                                dialog.cancel();
                                                            }
                                                        })

                                     .setNegativeButton(getResources().getString(R.string.dialog_cancel), null);

                AlertDialog alert_dialog = alert_dialog_builder_stop_alarm.create();

                alert_dialog.show();
            }
        });

        // A short press opens the fragment-based recent-subtitles screen when online, and a long
        // press offers the other layouts.
        button_recent_subs_main.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Boolean is_internet_up = check_internet_connection();

                if (is_internet_up)
                {
                    Intent recent_subs_mine_new = new Intent(MainActivity.this, FragmentsActivityRecentSubs.class);

                    startActivity(recent_subs_mine_new);
                }
                else
                {
                    show_toast(getBaseContext().getResources().getString(R.string.no_internet), true);
                }
            }
        });

        button_recent_subs_main.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                recent_subs_options();

                // Returning true consumes the long press, so the normal click listener does not
                // fire as well.
                return true;
            }
        });

        // Opening these screens needs no connectivity check here, unlike the one-time search and
        // recent-subs buttons.
        button_goto_add_serie.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent add_serie = new Intent(MainActivity.this, AddSerieSQL.class);

                startActivity(add_serie);
            }
        });

        button_browse_all_series.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browse_serie = new Intent(MainActivity.this, BrowserSeries.class);

                startActivity(browse_serie);
            }
        });

        button_search_serie.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent search_serie = new Intent(MainActivity.this, SearchSerie.class);

                startActivity(search_serie);
            }
        });

        // The two air-date buttons open the full listing and the filtered listing.
        button_all_airdates.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent all_airdates = new Intent(MainActivity.this, BrowserAirdatesPogDesign.class);

                startActivity(all_airdates);
            }
        });


        button_filter_airdates.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent filter_airdate = new Intent(MainActivity.this, AirDatesPogDesignFilter.class);

                startActivity(filter_airdate);
            }
        });
    }


    /**
     * The help dialog chains to forum_dialog from its negative button; the positive button just
     * closes it.
     */
    private void dialog_help()
    {
        AlertDialog.Builder alert_dialog_builder_help = new AlertDialog.Builder(MainActivity.this, R.style.XsubsAlertDialogTheme);

        alert_dialog_builder_help.setTitle(getResources().getString(R.string.help_title))

                .setCancelable(false)

                .setMessage(getResources().getString(R.string.help_text))

                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)

                .setNegativeButton(getResources().getString(R.string.dialog_forum),
                                   new DialogInterface.OnClickListener()
                                   {
                                       public void onClick(DialogInterface dialog, int which)
                                       {
                                           forum_dialog();
                                       }
                                   });

        alert_dialog_builder_help.show();
    }


    /**
     * Shows a fixed title and text; the only button closes it.
     */
    private void dialog_about()
    {
        AlertDialog.Builder alert_dialog_builder_about = new AlertDialog.Builder(MainActivity.this, R.style.XsubsAlertDialogTheme);

        alert_dialog_builder_about.setTitle(getResources().getString(R.string.about_title))

                .setCancelable(false)

                .setMessage(getResources().getString(R.string.about_text))

                .setPositiveButton(getResources().getString(R.string.dialog_ok), null);

        alert_dialog_builder_about.show();
    }


    /**
     * Asks before doing network work; connectivity is checked when the user presses check, and
     * only then is a new task started.
     */
    private void dialog_check_for_new_version()
    {
        AlertDialog.Builder alert_dialog_builder_new_version = new AlertDialog.Builder(MainActivity.this, R.style.XsubsAlertDialogTheme);

        alert_dialog_builder_new_version.setCancelable(false).setMessage(getResources().getString(R.string.prompt_check_for_new_version))

                .setPositiveButton(getResources().getString(R.string.dialog_check),
                                   new DialogInterface.OnClickListener()
                                   {
                                       public void onClick(DialogInterface dialog, int which)
                                       {
                                           ConnectionDetector cd = new ConnectionDetector(MainActivity.this);

                                           Boolean is_internet_present = cd.is_connecting_to_internet();

                                           if (is_internet_present)
                                           {
                                               // An AsyncTask can run only once, so each check
                                               // builds a new instance and replaces the stored one,
                                               // which is the instance the cancel button will later
                                               // cancel.
                                               check_for_new_version = null;

                                               check_for_new_version = new CheckForNewVersion();

                                               check_for_new_version.execute();
                                           }
                                           else
                                           {
                                               show_toast(getBaseContext().getResources().getString(R.string.no_internet), true);
                                           }
                                       }
                                   })

                .setNegativeButton(getResources().getString(R.string.dialog_cancel), null);

        alert_dialog_builder_new_version.show();
    }


    /**
     * A non-static inner task, so doInBackground writes the outer version fields on a worker
     * thread and onPostExecute reads them back on the UI thread once the work has finished.
     */
    class CheckForNewVersion extends AsyncTask<String, Void, ArrayList<String>>
    {
        /**
         * Created in onPreExecute on the UI thread and dismissed either by its own cancel button
         * or in onPostExecute.
         */
        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progress_dialog = new ProgressDialog(MainActivity.this);

            // A non-cancelable dialog blocks back-press dismissal, so its own cancel button is the
            // only way to abort the check.
            progress_dialog.setCancelable(false);

            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));

            progress_dialog.setButton(ProgressDialog.BUTTON_POSITIVE,
                                      getResources().getString(R.string.dialog_cancel),
                                      new DialogInterface.OnClickListener()
                                      {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which)
                                          {
                                              progress_dialog.dismiss();

                                              // cancel(true) may interrupt the worker thread; once
                                              // cancelled, AsyncTask calls onCancelled instead of
                                              // onPostExecute, so the result is never shown.
                                              if (check_for_new_version != null) check_for_new_version.cancel(true);
                                          }
                                      });

            progress_dialog.show();
        }


        /**
         * The varargs parameter is unused, since execute is called with no arguments; the source
         * address comes from preferences.
         */
        @Override
        protected ArrayList<String> doInBackground(String... sUrl)
        {
            ArrayList<String> array_list_result;

            // If cancellation came before work began, it returns null without touching the
            // network; onPostExecute never sees that null because cancelled tasks skip it.
            if (!isCancelled())
            {
                array_list_result = new ArrayList<>();

                // Clearing the fields first keeps values from an earlier check from surviving a
                // run that finds no rows.
                version_code = 0;

                version_name = "";

                app_url = "";

                download_size = "";

                String[] table_line_data;

                BufferedReader buffered_reader = null;

                try
                {
                    // The "version_url" preference can redirect the check; without it the default
                    // export address in the code is used.
                    URL url = new URL(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("version_url", "https://docs.google.com/spreadsheets/d/SPREADSHEET_ID/export?format=csv"));

                    URLConnection url_connection = url.openConnection();

                    InputStream input_stream = new BufferedInputStream(url_connection.getInputStream());

                    // The text is decoded as UTF-8; the second argument sets the reader's buffer
                    // size in characters.
                    buffered_reader = new BufferedReader(new InputStreamReader(input_stream, "UTF-8"), 8);

                    // The header row is consumed here, before the CSV reader sees the stream, so
                    // only data rows reach the loop.
                    buffered_reader.readLine(); // Skip first line.

                    final CSVreader csv_reader = new CSVreader(buffered_reader);

                    // Every data row overwrites the four fields and adds "SUCCESS", so the last
                    // row's values are the ones used; with rows "40,a,…" and "41,b,…",
                    // version_code ends at 41.
                    while((table_line_data = csv_reader.readNext()) != null)
                    {
                        // A non-numeric first column throws NumberFormatException, which the catch
                        // below turns into the "Exception Caught" marker.
                        version_code = Integer.valueOf(table_line_data[0]);

                        version_name = table_line_data[1];

                        download_size = table_line_data[2];

                        app_url = table_line_data[3];

                        array_list_result.add("SUCCESS");
                    }

                    buffered_reader.close();
                }
                catch (Exception e)
                {
                    // If an earlier row already added "SUCCESS", that stays at index 0, so
                    // onPostExecute acts on the values read before the failure.
                    array_list_result.add("Exception Caught");
                }
                finally
                {
                    // Closing in finally also covers the exception path, where the close inside
                    // the try block is skipped.
                    try
                    {
                        if (buffered_reader != null) buffered_reader.close();
                    }
                    catch (IOException e)
                    {
                        // nothing is left to read
                    }
                }

                // A run with no data rows and no exception leaves the list empty; adding "" keeps
                // it non-empty, so get(0) in onPostExecute is always safe and this case can be
                // told apart.
                if (array_list_result.size() == 0) array_list_result.add("");
            }
            else
            {
                array_list_result = null;
            }

            return array_list_result;
        }


        @Override
        protected void onCancelled()
        {
            // Do nothing, the progress dialog's button already handles the cancellation.
        }


        /**
         * Three outcomes: an exception marker or the single "" marker both show the page-error
         * toast, and otherwise version_code decides between the download dialog and the
         * no-new-version toast.
         */
        @Override
        protected void onPostExecute(ArrayList<String> array_list_result)
        {
            // The dialog may already be closed, so it is dismissed only while showing.
            if (progress_dialog != null && progress_dialog.isShowing()) progress_dialog.dismiss();

            if (array_list_result.get(0).equalsIgnoreCase("Exception Caught"))
            {
                show_toast(getResources().getString(R.string.error_page), true);
            }
            else if (array_list_result.get(0).equals("") && array_list_result.size() == 1)
            {
                show_toast(getResources().getString(R.string.error_page), true);
            }
            else
            {
                // Only a fetched code above 40 counts as newer; the compiled-in starting value of
                // the field has no effect, because doInBackground overwrites it.
                if (version_code > 40)
                    dialog_download_new_version();
                else
                    show_toast(getResources().getString(R.string.no_new_version), true);
            }
        }
    }


    /**
     * Shows the fetched version name and download size and lets the user start the download; it
     * relies on the fields set by the last successful check.
     */
    private void dialog_download_new_version()
    {
        AlertDialog.Builder alert_dialog_download = new AlertDialog.Builder(MainActivity.this, R.style.XsubsAlertDialogTheme);

        alert_dialog_download.setCancelable(false)

                             .setMessage (getResources().getString(R.string.prompt_download_new_version_part_one) + " " + version_name
                                                                  + getResources().getString(R.string.question_mark)
                                                                  + "\n\n" + getResources().getString(R.string.prompt_download_new_version_part_two)
                                                                  + " " + download_size + "\n")

                             .setPositiveButton(getResources().getString(R.string.dialog_download),
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        // From Gingerbread on, the apk is downloaded inside
                                                        // the app, after a runtime permission check on
                                                        // Marshmallow and later; older devices open app_url
                                                        // in a viewer instead.
                                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
                                                        {
                                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                                                            {
                                                                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                                    != PackageManager.PERMISSION_GRANTED)
                                                                {
                                                                    // When permission is missing, the download starts
                                                                    // later in onRequestPermissionsResult under code 3,
                                                                    // while the dialog still closes now.
                                                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                                      PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_APK);
                                                                }
                                                                else
                                                                {
                                                                    download_apk();
                                                                }
                                                            }
                                                            else
                                                            {
                                                                download_apk();
                                                            }

                                                            dialog.dismiss();
                                                        }
                                                        else
                                                        {
                                                            Uri uri = Uri.parse(app_url);

                                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);

                                                            startActivity(i);

                                                            dialog.dismiss();
                                                        }
                                                    }
                                                })

                             .setNegativeButton(getResources().getString(R.string.dialog_cancel), null);

        alert_dialog_download.show();
    }


    /**
     * Builds a custom chooser dialog for the three alternative recent-subtitles screens; each
     * button closes the chooser before starting its activity, so it is gone when the user comes
     * back.
     */
    private void recent_subs_options()
    {
        final AppCompatDialog dialog_recent_subs_chooser = new AppCompatDialog(MainActivity.this);

        // A window feature must be requested before setContentView, which is why this comes first.
        dialog_recent_subs_chooser.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layout_inflater_recent_subs = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialog_recent_subs_chooser_view = layout_inflater_recent_subs.inflate(R.layout.dialog_recent_subs_chooser, null, false);

        dialog_recent_subs_chooser.setContentView(dialog_recent_subs_chooser_view);

        dialog_recent_subs_chooser.setCancelable(true);

        // The buttons are looked up through the dialog, not the activity, because they belong to
        // the dialog's inflated layout.
        Button btn_old_recent_subs = (Button) dialog_recent_subs_chooser.findViewById(R.id.btn_old_recent_subs);

        Button btn_rss_with_image = (Button) dialog_recent_subs_chooser.findViewById(R.id.btn_rss_with_image);

        Button btn_rss_only_text = (Button) dialog_recent_subs_chooser.findViewById(R.id.btn_rss_only_text);


        btn_old_recent_subs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog_recent_subs_chooser.dismiss();

                Intent intent_main_recent_subs = new Intent(MainActivity.this, RecentSubsMainOLD.class);

                startActivity(intent_main_recent_subs);
            }
        });

        btn_rss_with_image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog_recent_subs_chooser.dismiss();

                Intent recent_second = new Intent(MainActivity.this, RecentSubsRSS.class);

                startActivity(recent_second);
            }
        });

        btn_rss_only_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog_recent_subs_chooser.dismiss();

                Intent recent_second = new Intent(MainActivity.this, RecentSubsRSSOnlyText.class);

                startActivity(recent_second);
            }
        });

        dialog_recent_subs_chooser.show();
    }


    /**
     * Targets a fixed file at the external storage root, named as download_apk would name version
     * "3.5"; a missing file gets the same "cannot delete" toast as a failed delete.
     */
    private void delete_apk()
    {
        try
        {
            File file_to_delete = new File(Environment.getExternalStorageDirectory() + "/Xsubs v3.5.apk");

            if (file_to_delete.exists())
            {
                if (file_to_delete.delete())
                {
                    file_to_delete.delete();

                    show_toast(getString(R.string.file_deleted), true);
                }
                else
                {
                    show_toast(getString(R.string.file_can_not_deleted), false);
                }
            }
            else
            {
                show_toast(getString(R.string.file_can_not_deleted), false);
            }
        }
        catch(Exception e)
        {
            show_toast(getString(R.string.error_on_delete_file), false);
        }
    }


    /**
     * Shared by the permission-result handler for its explanation messages; unlike the other
     * dialogs it uses the default theme.
     */
    private void alert_dialog(String message)
    {
        AlertDialog.Builder alert_dialog_permission = new AlertDialog.Builder(MainActivity.this);

        alert_dialog_permission.setMessage(message)

                               .setCancelable(false)

                               .setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok), null);

        alert_dialog_permission.show();
    }


    /**
     * Called once, after the first-run dialog; below Marshmallow it does nothing, and when
     * permission is already granted it does not prompt either.
     */
    private void check_permissions()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                   PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }


    /**
     * Reached from the new-version dialog or from a granted permission result, so app_url and
     * version_name come from the last check; version_name "3.6" would save the file as "Xsubs
     * 3.6.apk".
     */
    private void download_apk()
    {
        // The application context is used for the connectivity check, while the downloader gets
        // the activity itself.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

        Boolean is_internet_present = cd.is_connecting_to_internet();

        if (is_internet_present)
        {
            DownloadFileVersion download_new_version = new DownloadFileVersion(this);

            download_new_version.download_file_version(app_url, "Xsubs " + version_name + ".apk");
        }
        else
        {
            show_toast(getBaseContext().getResources().getString(R.string.no_internet), true);
        }
    }
}
