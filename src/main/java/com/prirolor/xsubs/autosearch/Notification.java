/*
 * Shows a list of subtitle entries passed in the starting Intent and lets the user open, download
 * or browse from them. onCreate reads a flat list of strings, eight per entry, and derives a
 * second flat list of four strings per entry: title, cover image URL, episode XML URL, and
 * download URL or empty. That derived list feeds the list adapter and every later lookup by row
 * position. Row taps open episode details, the context menu downloads one subtitle or opens the
 * seasons or episodes browser, and the options menu queues every available download. On API 23 and
 * up a download may first request storage permission, and onRequestPermissionsResult resumes it
 * from state saved before the request.
 */
package com.prirolor.xsubs.autosearch;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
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
import com.prirolor.xsubs.adapters.AdapterNotification;
import com.prirolor.xsubs.browse.BrowserEpisodes;
import com.prirolor.xsubs.browse.BrowserSeasons;
import com.prirolor.xsubs.browse.DetailActivityEpisodesDetails;
import com.prirolor.xsubs.features.Information;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.DownloadFile;
import com.prirolor.xsubs.main.NavigationDrawer;
import com.prirolor.xsubs.settings.Settings;
import com.prirolor.xsubs.settings.SettingsDeprecated;

import java.util.ArrayList;

public class Notification extends NavigationDrawer implements AdapterView.OnItemClickListener {

	private ListView list_view_result;
	 
	/**
	 * Raw extras from the Intent, eight strings per entry; it is replaced in onCreate and read at
	 * position*8 by the context menu.
	 */
	private ArrayList<String> array_list_contact_series = new ArrayList<String>();
	/**
	 * Filled in onCreate with four strings per entry, so row n starts at index n*4; the adapter
	 * and all click handlers index into it.
	 */
	private final ArrayList<String> array_list_complete_contact_series = new ArrayList<String>();
	/**
	 * Filled in pairs by the save-all option so that index e of this list and of download_list_url
	 * refer to the same entry; download_all_files reads both, also after a permission grant.
	 */
	private final ArrayList<String> download_list_title = new ArrayList<String>();
	private final ArrayList<String> download_list_url = new ArrayList<String>();
	private final int CONTEXT_MENU_DOWNLOAD_SUB = 1;
	private final int CONTEXT_MENU_GO_TO_SEASONS = 2;
	private final int CONTEXT_MENU_GO_TO_SEASON_EPISODES = 3;
	/**
	 * Request codes sent with requestPermissions and matched in onRequestPermissionsResult to
	 * decide which download to resume.
	 */
	private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_SINGLE_FILE = 1;
	private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_MULTIPLE_FILES = 2;
	/**
	 * Group start (row*4) of the entry waiting for a single-file download while the permission
	 * request is open.
	 */
	private int permission_position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater layout_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layout_inflater.inflate(R.layout.activity_notification, null, false);
		// Adds the list screen as the first child of drawer_layout.
		drawer_layout.addView(view, 0);
		TextView tv_result_notification_title = (TextView) findViewById(R.id.result_notification_title);
		list_view_result = (ListView) findViewById(R.id.lv_result);
		
		// Without extras there is nothing to show, so the activity closes at once.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) 
		{
			String	first  = bundle.getString("first");
			array_list_contact_series = bundle.getStringArrayList("EXTRAS");
			tv_result_notification_title.setText(first);
			// Integer division drops any trailing group of fewer than eight strings; for example,
			// 20 strings give 2 entries.
			Integer number_of_subs = (array_list_contact_series.size() /8);
			for (int i = 0; i < number_of_subs; i++)
			{
				// The four adds in this loop must stay in this order, because every reader uses
				// offsets 0 to 3 within a group of four.
				array_list_complete_contact_series.add(array_list_contact_series.get(( (i*8) +7 ) ));
				// The cover path combines field 1 and field 0 of the entry; fields "12" and "7"
				// give pix/cvr/s12_7.jpg.
				array_list_complete_contact_series.add(xsubs_url + "pix/cvr/s" + array_list_contact_series.get(( (i*8) +1 ) ) + "_" + array_list_contact_series.get(( (i*8) ) ) + ".jpg");
				
				/*
				 * The episode xml url is episode/{two letters}/{id}.xml,
				 * the two letters are taken from the episode id.
				 */
				Integer epsid = Integer.parseInt(array_list_contact_series.get(( (i*8) +2 )));
				// parseInt throws on a non-numeric id. For id 12345: 12345 % 32 = 25 and (12345 -
				// 25) / 32 = 385; 385 % 256 = 129; 129 % 16 = 1 and (129 - 1) / 16 = 8; mask
				// letters 8 and 1 are 'g' and 'w', giving episode/gw/12345.xml. For a non-negative
				// id both indexes fall in 0 to 15.
				Integer mod1 = ((epsid % 32)); epsid = epsid-mod1; epsid=epsid / 32;
				Integer mod2 = ((epsid % 256));
				Integer mod3 = ((mod2 % 16)); mod2=mod2-mod3; mod2=mod2/16;
				String mask = "qwrtpsdfgjklzxcv";
				String first_letter = Character.toString(mask.charAt(mod2));
				String second_letter = Character.toString(mask.charAt(mod3));
				array_list_complete_contact_series.add(xsubs_url + "episode/" + first_letter + second_letter + "/" + array_list_contact_series.get(( (i*8) +2 ) ) + ".xml");
				
				
				// An empty sub file id still takes a slot, as an empty string, so each group keeps
				// four entries; both download paths test for it.
				if (array_list_contact_series.get(( (i*8) +4 ) ).equals(""))
				{
					array_list_complete_contact_series.add("");
				}
				else
				{
					array_list_complete_contact_series.add(xsubs_url + "xthru/getsub/" + array_list_contact_series.get(( (i*8) +4 ) ));
				}
			}
			list_view_result.setOnItemClickListener(this);
			setAdapterToListview();
			// A long press on a row then calls onCreateContextMenu, and the chosen item reaches
			// onContextItemSelected with that row's position.
			registerForContextMenu(list_view_result); // <-- activate the listView for context menu
		}
		else
		{
			this.finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_notification, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Boolean flag = true;
		switch (item.getItemId()) {
		case R.id.action_save_all_subs:
			SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(Notification.this);
			// Both session cookies must be non-empty; otherwise the user is told they are not
			// connected and nothing is queued.
			String cookie_sessionid = shared_preferences.getString("Cookie_sessionid", "");
			String cookie_csrftoken = shared_preferences.getString("Cookie_csrftoken", "");
			if (cookie_sessionid.equals("") || cookie_csrftoken.equals("") )
			{
				Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.warning_not_connected), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Cleared first so that a repeated save-all does not queue the same files twice.
				download_list_title.clear();
				download_list_url.clear();
				
				// Queues only entries with a non-empty download URL at offset 3, pairing it by
				// index with the title at offset 0.
				for (int i = 0; i < array_list_complete_contact_series.size()/4; i++)
				{
					if (!array_list_complete_contact_series.get(( (i*4) +3 ) ).equals(""))
					{
						download_list_title.add(array_list_complete_contact_series.get(i*4)); // add the episode name
						download_list_url.add(array_list_complete_contact_series.get(( (i*4) +3 ) )); // add the download url link
					}
				}
				
				if (download_list_title.size() < 1)
				{
					Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_available_downloads), Toast.LENGTH_LONG).show();
				}
				else
				{
					// Default folder on external storage; when pref_change_path is on,
					// pref_custom_path is appended to the storage root instead. The path here only
					// appears in the dialog text.
					String path = Environment.getExternalStorageDirectory().getPath() + "/Downloads/Xsubs" ;;
					Boolean pref_change_path = shared_preferences.getBoolean("pref_change_path", false); // get the option from settings
					String pref_custom_path = shared_preferences.getString("pref_custom_path", "/Downloads/Xsubs"); // get the custom path from settings
					if (pref_change_path)
					{
						path = Environment.getExternalStorageDirectory().getPath() + pref_custom_path;
					}
					
					// Lists each queued title with a .srt suffix, separated by a blank line.
					String message_text = "";
					for (int w = 0; w < download_list_title.size(); w++)
					{
						message_text = message_text + download_list_title.get(w) + ".srt\n\n";
					}
					
					// Alert dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme); // <-- set the custom dialog layout theme !!
					builder
					.setMessage(getBaseContext().getResources().getString(R.string.download_list_title_1) + " " + "(" + download_list_title.size() + ")" + " " + getBaseContext().getResources().getString(R.string.download_list_title_2) + " " + path +  "\n\n" + message_text)
					.setPositiveButton(getBaseContext().getResources().getString(R.string.start_download), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id)
						{
							// Below API 9 only a toast is shown. From API 23 the permission is
							// checked at run time, and when it is missing download_all_files runs
							// later from onRequestPermissionsResult, using the lists built above.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
							{
								if (Build.VERSION.SDK_INT >= 23) // Marshmallow
								{
								    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
								    {
								    	download_all_files();
								    }
								    else
								    {
								    	requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_MULTIPLE_FILES);
								    }
								}
								else
								{
									download_all_files();
								}
							}
							else
							{
								Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.requires_android_version_gingerbread), Toast.LENGTH_SHORT).show();
							}
							// The dialog closes as soon as the request is sent, without waiting
							// for the permission answer.
							dialog.cancel();
						}
					})
					.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);    
					AlertDialog alert = builder.create(); alert.show();
				}
			} // END Check if user is connected
			flag = true;
			break;
		case R.id.action_settings: 
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { startActivity(new Intent(this, SettingsDeprecated.class)); }
			else { startActivity(new Intent(this, Settings.class)); }
			flag = true;
			break;
		case R.id.action_information: 
			startActivity(new Intent(this, Information.class));
			flag = true;
			break;
		default:
			flag =  super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	
	/**
	 * The adapter gets the four-per-entry list, so each row lines up with the position*4 lookups.
	 */
	private void setAdapterToListview()
	{
		AdapterNotification adapter_notification = new AdapterNotification(Notification.this, array_list_complete_contact_series);
		list_view_result.setAdapter(adapter_notification);
	}
	
	/**
	 * Needs a connection; opens the details screen with the episode XML URL at offset 2 of the
	 * tapped row's group.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean connection = cd.is_connecting_to_internet();
		if (connection)
		{
			Intent myIntent = new Intent(Notification.this, DetailActivityEpisodesDetails.class);
			myIntent.putExtra("EPISODE_URL", array_list_complete_contact_series.get(( (position*4) +2 ) ));
			startActivity(myIntent);
		}
		else
		{
			Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The same three items are added for every row; which row was pressed is read later from the
	 * menu info.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		menu.setHeaderTitle(getBaseContext().getResources().getString(R.string.options));
		menu.add(0, CONTEXT_MENU_DOWNLOAD_SUB, 1, getBaseContext().getResources().getString(R.string.download_sub));
		menu.add(0, CONTEXT_MENU_GO_TO_SEASONS, 2, getBaseContext().getResources().getString(R.string.goto_seasons));
		menu.add(0, CONTEXT_MENU_GO_TO_SEASON_EPISODES, 3, getBaseContext().getResources().getString(R.string.goto_episodes));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		Boolean flag = true;
		// info.position is the long-pressed row; it is multiplied by 4 for the derived list and by
		// 8 for the raw list.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()){
		case CONTEXT_MENU_DOWNLOAD_SUB:
			
			/*
			 * array_list_complete_contact_series: 0 title, 1 image url link, 2 episode url link, 3 sub file url link
			 * array_list_contact_series (8 per entry): 1 series SRSID, 2 episode id, 3 season SSNID, 4 sub file id, 7 title
			 */
			
			if (array_list_complete_contact_series.get(( (info.position*4) +3 ) ).equals(""))
			{
				// Reached when the row had no sub file id, so there is no URL to fetch.
				Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_download_file), Toast.LENGTH_LONG).show();
			}
			else
			{
				// Alert dialog with options (in app download, out of app download)
				SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
				String path = Environment.getExternalStorageDirectory().getPath() + "/Downloads/Xsubs" ;
				Boolean pref_change_path = shared_preferences.getBoolean("pref_change_path", false); // get the option from settings
				String pref_custom_path = shared_preferences.getString("pref_custom_path", "/Downloads/Xsubs"); // get the custom path from settings
				if (pref_change_path)
				{
					path = Environment.getExternalStorageDirectory().getPath() + pref_custom_path;
				}
				
				// The positive button downloads inside the app; the negative button opens the
				// download URL in a browser.
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme); // <-- set the custom dialog layout theme !!
				builder
				.setMessage(getBaseContext().getResources().getString(R.string.choose_download_mode) + "\n\n" + getBaseContext().getResources().getString(R.string.in_app) + "\n\n" + getBaseContext().getResources().getString(R.string.save_as) + " " + path +  "\n\n" + getBaseContext().getResources().getString(R.string.save_as_2) + " " + array_list_complete_contact_series.get(( (info.position*4) ) ) + ".srt")
				.setPositiveButton(getBaseContext().getResources().getString(R.string.in_app), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id)
					{
						// Android Version check --- > do not continue if API < 9 (GINGERBREAD)
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
						{
							
							// On the permission path the group start is saved in
							// permission_position first, because the result callback receives no
							// position of its own.
							if (Build.VERSION.SDK_INT >= 23) // Marshmallow
							{
							    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
							    {
							    	download_file(info.position*4);
							    }
							    else
							    {
							    	permission_position = info.position*4;
							    	requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_SINGLE_FILE);
							    }
							}
							else
							{
								download_file(info.position*4);
							}
							
						}
						else
						{
							Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.requires_android_version_gingerbread), Toast.LENGTH_SHORT).show();
						}
						dialog.cancel();
					}
				})
				.setNegativeButton(getBaseContext().getResources().getString(R.string.browser), new DialogInterface.OnClickListener() {
					// Hands the URL to whatever app handles ACTION_VIEW, so this path asks for no
					// storage permission.
					public void onClick(DialogInterface dialog,int id)
					{
						Uri uri = Uri.parse(array_list_complete_contact_series.get(( (info.position*4) +3 ) ));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						dialog.cancel();
					}
				});    
				AlertDialog alert = builder.create(); alert.show();
			}
			flag = true;
			break;
		case CONTEXT_MENU_GO_TO_SEASONS:
			Intent go_to_seasons_activity = new Intent(Notification.this, BrowserSeasons.class);
			// Passes field 1 of the row's raw group as SRSID.
			go_to_seasons_activity.putExtra("SRSID", array_list_contact_series.get(( (info.position*8) +1 ) ));
			startActivity(go_to_seasons_activity);
			flag = true;
			break;
		case CONTEXT_MENU_GO_TO_SEASON_EPISODES:
			Intent go_to_episodes_activity = new Intent(Notification.this, BrowserEpisodes.class);
			// The episodes screen receives field 1 as theSRSID and field 3 as theSSNID.
			go_to_episodes_activity.putExtra("theSRSID", array_list_contact_series.get(( (info.position*8) +1 ) ));
			go_to_episodes_activity.putExtra("theSSNID", array_list_contact_series.get(( (info.position*8) +3 ) ));
			startActivity(go_to_episodes_activity);
			flag = true;
			break;
		default:
			flag = super.onContextItemSelected(item);
		}
		return flag;
	}
	
	/**
	 * Resumes the download matching the request code; a denied or cancelled request shows an
	 * explanatory dialog instead, and other codes are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	    case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_SINGLE_FILE: {
	        // If request is cancelled, the result arrays are empty.
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        	download_file(permission_position);
	        }
	        else {
	            alert_dialog(getResources().getString(R.string.permission_write_external_storage_needed));
	        }
	        return;
	    }
	    case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_MULTIPLE_FILES: {
	        // If request is cancelled, the result arrays are empty.
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        	download_all_files();
	        }
	        else {
	            alert_dialog(getResources().getString(R.string.permission_write_external_storage_needed));
	        }
	        return;
	    }
	    }
	}
	
	/**
	 * A non-cancelable dialog whose single OK button only dismisses it.
	 */
	private void alert_dialog(String message)
	{
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.dialog_ok), null)
		.show();
	}
	
	/**
	 * pos is a group start (row*4), with the URL at pos+3 and the title at pos; without a
	 * connection only a toast is shown.
	 */
	private void download_file(int pos)
	{
		// Internet Connection
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean connection = cd.is_connecting_to_internet();
		if (connection)
		{
			// Download file
			DownloadFile download_file = new DownloadFile(getApplicationContext());
			download_file.downloadfile(array_list_complete_contact_series.get(( pos +3 ) ), array_list_complete_contact_series.get(pos)); // --> (Url, Title)
			// -- // Download file
		}
		else // no internet connection
		{
			Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
		// -- // Internet Connection
	}
	
	/**
	 * Starts one DownloadFile per queued pair, in list order, from the lists built by the last
	 * save-all.
	 */
	private void download_all_files()
	{
		// Internet Connection
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean connection = cd.is_connecting_to_internet();
		if (connection)
		{
			for (int e=0; e<download_list_title.size(); e++)
			{
				// Download file
				DownloadFile download_file = new DownloadFile(getApplicationContext());
				download_file.downloadfile(download_list_url.get(e), download_list_title.get(e));
				// -- // Download file
			}
		}
		else // no internet connection
		{
			Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
		// -- // Internet Connection
	}
	
}
