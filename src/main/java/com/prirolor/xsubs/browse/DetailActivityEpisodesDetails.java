/*
 * Shows one episode's subtitle page: it fetches the episode URL from the intent extras, parses the
 * response with Jsoup on a background task, and fills a header (titles, air date, summary, poster
 * and banner) and a list with one row per subtitle pack. Parse fills many parallel per-pack lists,
 * then its onPostExecute flattens them into array_list_contacts_subs at 11 strings per pack.
 * Click, long-click, save-all and download handlers all read that flat list by pack index. Row
 * clicks and "save all" go through a storage-permission request whose result comes back in
 * onRequestPermissionsResult. Menu items add the episode to a private watch-later file, read the
 * summary aloud, open the comments screen or show the summary.
 */
package com.prirolor.xsubs.browse;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirolor.xsubs.R;
import com.prirolor.xsubs.adapters.AdapterEpisodes;
import com.prirolor.xsubs.features.PostComments;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.DownloadFile;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Screen built on the inherited NavigationDrawer layout, which also supplies drawer_layout and
 * xsubs_url. It listens for row clicks itself; the long-click listener is set up in onCreate.
 */
public class DetailActivityEpisodesDetails extends NavigationDrawer implements AdapterView.OnItemClickListener {

	private ListView lv_result;

	private ImageView image_view, image_view_banner;
	private ProgressBar pbar, pbar_banner;

	private ImageLoader image_loader;
	private DisplayImageOptions options;

	private TextView tv_title,tv_title_episode,tv_title_date,tv_title_summary;
	/**
	 * Episode-level values written by Parse.doInBackground and read on the UI thread once parsing
	 * finishes; they stay null until then, so the menu actions that use them only make sense after
	 * a successful parse.
	 */
	private String sname, stitle, etitle, enumber, broadcast_on,srsid,ssnnum;
	private String url;

	/**
	 * When true, the summary TextView shows a "hidden" placeholder instead of the text; the text
	 * can still be shown or spoken through the menu.
	 */
	private Boolean pref_hide_summary;

	/**
	 * Loaded from the "pref_hide_images" key; when true, onPostExecute shows the placeholder
	 * drawable instead of loading poster and banner.
	 */
	private Boolean pref_show_images = false;
	private Boolean pref_enable_tts = false;

	/**
	 * Starts empty, and the empty string is the marker for "no summary": show_summary,
	 * read_summary and onPostExecute all test for it.
	 */
	private String summary = "";

	/**
	 * Created only when TTS is enabled and a summary exists, so every use checks it for null
	 * first.
	 */
	private TextToSpeech text_to_speech;

	// ArrayList used as ListView DataSource
	private final ArrayList<String> array_list_contacts_subs = new ArrayList<>();

	// ArrayList to store Packs (needed for saving them)
	private final ArrayList<String> array_list_title = new ArrayList<>();
	/**
	 * Per-pack parallel lists: index i in each list belongs to pack i. Parse adds exactly one
	 * entry per list for each <rlsg> that has at most one of each child tag, which keeps the
	 * indexes aligned.
	 */
	private final ArrayList<String> array_list_rlsid = new ArrayList<>();
	private final ArrayList<String> array_list_dispratio = new ArrayList<>();
	private final ArrayList<String> array_list_published_on = new ArrayList<>();
	private final ArrayList<String> array_list_duration = new ArrayList<>();
	private final ArrayList<String> array_list_framerate = new ArrayList<>();

	private final ArrayList<String> array_list_translated_by = new ArrayList<>();
	private final ArrayList<String> array_list_edited_by = new ArrayList<>();
	private final ArrayList<String> array_list_synced_by = new ArrayList<>();
	private final ArrayList<String> array_list_ripped_by = new ArrayList<>();
	private final ArrayList<String> array_list_resynced_by = new ArrayList<>();

	private final ArrayList<String> array_list_hits = new ArrayList<>();

	/**
	 * Per-comment parallel lists handed unchanged to PostComments as intent extras.
	 */
	private final ArrayList<String> array_list_comment = new ArrayList<>();
	private final ArrayList<String> array_list_username = new ArrayList<>();
	private final ArrayList<String> array_list_commented_on = new ArrayList<>();

	private final ArrayList<String> array_list_avatar = new ArrayList<>();
	private final ArrayList<String> array_list_is_team_user = new ArrayList<>();

	/**
	 * In-memory copy of watchlater.txt, stored as label/URL pairs, two entries per saved episode.
	 */
	private final ArrayList<String> array_list_watch_later = new ArrayList<>();

	/**
	 * Built by save_all_subs from published packs only and consumed by download_all_files,
	 * possibly after a permission round trip; title i belongs with URL i.
	 */
	private final ArrayList<String> array_list_download_list_title = new ArrayList<>();
	private final ArrayList<String> array_list_download_list_url = new ArrayList<>();

	/**
	 * Pack index remembered across requestPermissions, because the permission callback receives
	 * only the request code.
	 */
	private int permission_position;
	/**
	 * Request codes that tell onRequestPermissionsResult whether to download one pack or the whole
	 * prepared list.
	 */
	private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_SINGLE_FILE = 1;
	private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_MULTIPLE_FILES = 2;

	// Background parser, kept so it can be cancelled
	private Parse parse;

	/**
	 * Without extras or without a connection the activity finishes at once. Otherwise it starts
	 * Parse, adds the header view, sets the adapter over the still-empty flat list and installs
	 * both click listeners. Parse's results reach the views only in onPostExecute, on the UI
	 * thread after onCreate returns, so the header fields are assigned before they are used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate Layout
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_detail_episodes, null,
				false);
		// Index 0 places the content below the drawer's own children in the inherited layout.
		drawer_layout.addView(view, 0);

		lv_result = (ListView) findViewById(R.id.lv_result);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			url = bundle.getString("EPISODE_URL");

			SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			pref_hide_summary = shared_preferences.getBoolean("pref_hide_summary", false);
			// Named pref_show_images but read from "pref_hide_images": true means images are
			// hidden.
			pref_show_images = shared_preferences.getBoolean("pref_hide_images", false);
			pref_enable_tts = shared_preferences.getBoolean("pref_enable_tts", false);

			// check if there is internet connection or not
			ConnectionDetector cd = new ConnectionDetector( getApplicationContext());
			Boolean isInternetPresent = cd.is_connecting_to_internet();

			if (isInternetPresent) {
				// parse links and sub names/description
				parse = null;
				// Kept in a field so onDestroy and the progress dialog's cancel button can cancel
				// this task.
				parse = new Parse();
				parse.execute();

				lv_result = (ListView) findViewById(R.id.lv_result);

				View view_header = getLayoutInflater().inflate(
						R.layout.layout_header_detail_episodes, lv_result, false);

				pbar = (ProgressBar) view_header.findViewById(R.id.progress_bar_desc);
				pbar_banner = (ProgressBar) view_header.findViewById(R.id.progress_bar_banner);

				tv_title = (TextView) view_header.findViewById(R.id.tv_title);
				tv_title_episode = (TextView) view_header.findViewById(R.id.tv_title_episode);
				tv_title_date = (TextView) view_header.findViewById(R.id.tv_title_date);
				tv_title_summary = (TextView) view_header.findViewById(R.id.tv_title_summary);

				image_view = (ImageView) view_header.findViewById(R.id.img_desc);
				image_view_banner = (ImageView) view_header.findViewById(R.id.img_banner);

				// The header takes list position 0, so every handler subtracts 1 to get the pack
				// index, and a tap on the header gives -1 and is ignored.
				lv_result.addHeaderView(view_header);
				lv_result.setLongClickable(true);

				// React to ListView's click
				lv_result.setOnItemClickListener(this);

				// set data to adapter
				setAdapterToListview();

				// react to ListView's long-click
				lv_result.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id) {
					int pos = position - 1; // To take account for the header
					if (pos < 0) {
						return false;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder( DetailActivityEpisodesDetails.this, R.style.XsubsAlertDialogTheme);
					// Reads the pack's 11-field block in the flat list. The offsets follow the
					// fill order in onPostExecute, not the order shown here; for example,
					// long-pressing list position 3 gives pack 2, block indexes 22 to 32, so
					// "edited by" comes from 30 and "published on" from 28.
					builder.setMessage(
									getBaseContext().getResources().getString( R.string.sync_version)
									+ " " + array_list_contacts_subs.get(pos * 11) + "\n\n"
									+ getBaseContext().getResources().getString( R.string.dispratio)
									+ " " + array_list_contacts_subs.get(pos * 11 + 1) + "\n\n"
									+ getBaseContext().getResources().getString( R.string.framerate)
									+ " " + array_list_contacts_subs.get(pos * 11 + 2) + "\n\n"
									+ getBaseContext().getResources().getString(R.string.duration)
									+ " " + array_list_contacts_subs.get(pos * 11 + 3) + "\n\n"
									+ getBaseContext().getResources().getString( R.string.translated_by)
									+ " " + array_list_contacts_subs.get(pos * 11 + 4) + "\n\n"
									+ getBaseContext().getResources().getString( R.string.edited_by)
									+ " " + array_list_contacts_subs.get(pos * 11 + 8) + "\n\n"
									+ getBaseContext().getResources().getString( R.string.synced_by)
									+ " " + array_list_contacts_subs.get(pos * 11 + 5) + "\n\n"
									+ getBaseContext().getResources().getString( R.string.ripped_by)
									+ " " + array_list_contacts_subs.get(pos * 11 + 9) + "\n\n"
									+ getBaseContext().getResources().getString( R.string.resynced_by)
									+ " " + array_list_contacts_subs.get(pos * 11 + 10) + "\n\n"
									+ getBaseContext().getResources().getString( R.string.published_on)
									+ " " + array_list_contacts_subs.get(pos * 11 + 6) + "\n\n"
									+ getBaseContext().getResources().getString( R.string.hits)
									+ " " + array_list_contacts_subs.get(pos * 11 + 7))
									.setTitle( getBaseContext()
											.getResources().getString( R.string.title_details))
									.setCancelable(false)
									.setPositiveButton( getBaseContext().getResources()
											.getString(R.string.dialog_ok),
											new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int id) {
									dialog.cancel();
												}
											});
					AlertDialog alert = builder.create();
									alert.show();
								// Returning true consumes the long press, so a normal click is not
								// also delivered.
								return true;
							}
						});

			}
			else
			{
				Toast.makeText(getBaseContext(),
						getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				// Leaves the screen, since nothing can be loaded offline.
				finish();
			}

		}
		else
		{
			// no extras were passed
			finish();
		}
	}

	/**
	 * Cancelling the task makes its onCancelled run finish() instead of onPostExecute touching
	 * views that are gone. Dismissing the progress dialog avoids leaking a window owned by this
	 * activity.
	 */
	@Override
	public void onDestroy() {

		// Stop the parse, whose dialog and result belong to this screen
		if (parse != null) {
			parse.cancel(true);
			if (parse.progress_dialog != null) parse.progress_dialog.dismiss();
		}

		// Close TextToSpeech Engine
		if (text_to_speech != null)
		{
			text_to_speech.stop();
			// shutdown releases the engine; it cannot be used again after this.
			text_to_speech.shutdown();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// Stop TextToSpeech Engine
		if (text_to_speech != null) {
			text_to_speech.stop();
		}

		super.onPause();
	}

	/**
	 * Shows a dialog offering an in-app download to the storage path or opening the subtitle URL
	 * in a browser. Packs with an empty "published on" field (block offset 6) get only a toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		final int pos = position - 1; // To take account for the header
		// Position 0 is the header row, giving pos -1.
		if (pos < 0) return;

		// an empty publish date means the subtitle can't be downloaded yet
		if (array_list_contacts_subs.get(pos * 11 + 6).equals("")) {
			Toast.makeText(getBaseContext(),
					getBaseContext().getResources().getString( R.string.no_download_yet),
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);

			// Check for custom download path
			String path = Environment.getExternalStorageDirectory().getPath() + "/Downloads/Xsubs";
			// The custom path preference is appended to the external storage root, so it must
			// start with "/"; the default is the same "/Downloads/Xsubs" used when the option is
			// off.
			Boolean pref_change_path = shared_preferences.getBoolean("pref_change_path", false);
			String pref_custom_path = shared_preferences.getString("pref_custom_path", "/Downloads/Xsubs");
			if (pref_change_path) {
				path = Environment.getExternalStorageDirectory().getPath() +  pref_custom_path;
			}

			// Download in app or open link in browser.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					DetailActivityEpisodesDetails.this,
					R.style.XsubsAlertDialogTheme);
			// The file name shown here is for the user only; download_file builds its own name
			// from the same fields.
			builder.setMessage(
							getBaseContext().getResources().getString(
									R.string.choose_download_mode)
									+ "\n\n"
									+ getBaseContext().getResources().getString(
											R.string.in_app)
									+ "\n\n"
									+ getBaseContext().getResources().getString(
										R.string.save_as)
									+ " "
									+ path
									+ "\n\n"
									+ getBaseContext().getResources().getString(
										R.string.save_as_2)
									+ " " + sname + " " + stitle + " " + etitle + " "
									+ enumber + " " + array_list_title.get(pos) + ".srt")
					.setPositiveButton(
							getBaseContext().getResources().getString(
									R.string.in_app),
							new DialogInterface.OnClickListener() {
								// API 9 or higher is required. On Marshmallow and later, the
								// write-storage permission is requested when missing and the
								// download continues in onRequestPermissionsResult. Below
								// Marshmallow the permission is granted at install, so the
								// download starts at once.
								public void onClick(
										DialogInterface dialog, int id) {
									// Check for Android version
									if (Build.VERSION.SDK_INT >= 9) {

										// check for Marshmallow permissions
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
											// Store selected position
											permission_position = pos;

											if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
													!= PackageManager.PERMISSION_GRANTED) {
												// Asynchronous: the dialog is cancelled right after
												// this returns, and the result arrives later with
												// request code 1.
												requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
														PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_SINGLE_FILE);

											} else {

												// Everything is already OK, download file
												download_file( pos);

											}
										}
										else
										{
											// If we are at this point it means that is lower than Marshmallow
											// which doesn't require permissions.
											download_file(pos);
										}
									}
									else
									{

										Toast.makeText(getBaseContext(),
														getBaseContext()
																.getResources()
																.getString(
																		R.string.requires_android_version_gingerbread),
														Toast.LENGTH_SHORT)
												.show();

									} // End Android Version requirement

									dialog.cancel();
								}
							})
					.setNegativeButton(
							getBaseContext().getResources().getString(
									R.string.browser),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The browser link is the site's getsub path plus the pack's
									// rlsid, the same URL download_file fetches.
									Uri uri = Uri.parse( xsubs_url
													+ "xthru/getsub/"
													+ array_list_rlsid
													.get(pos));
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
									dialog.cancel();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_browser_episodes, menu);
		return true;
	}

	/**
	 * Each handled item returns true; unknown ids fall back to the drawer's own handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_watch_later:
			watch_later();
			return true;
		case R.id.action_read_summary:
			read_summary();
			return true;
		case R.id.action_comments:
			Intent intent = new Intent( this, PostComments.class);
			intent.putExtra("EPISODE_URL", url);
			// The comment lists are passed even while Parse is still running, in which case they
			// may still be empty.
			intent.putExtra("COMMENTS", array_list_comment);
			intent.putExtra("USERNAMES", array_list_username);
			intent.putExtra("COMMENTED_ON", array_list_commented_on);
			intent.putExtra("AVATARS", array_list_avatar);
			intent.putExtra("TEAM_ID", array_list_is_team_user);

			startActivity(intent);
			return true;

		case R.id.action_save_all_subs:
			save_all_subs();
			return true;
		case R.id.action_show_summary:
			show_summary();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * AdapterEpisodes keeps a reference to the flat list, so later additions to it appear after
	 * notifyDataSetChanged. Because a header is present, ListView wraps this adapter in a
	 * HeaderViewListAdapter, which onPostExecute unwraps.
	 */
	private void setAdapterToListview() {
		AdapterEpisodes adapter_episodes = new AdapterEpisodes(this,
				array_list_contacts_subs);
		lv_result.setAdapter(adapter_episodes);

	}

	/**
	 * Only the first result is checked because each request asks for a single permission. An empty
	 * grantResults array, which Android delivers when the request is interrupted, counts as a
	 * denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode)
		{

			case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_SINGLE_FILE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the index stored before the request, since the dialog's pos is out of
					// scope here.
					download_file( permission_position);
				} else {
					alert_dialog( getResources().getString( R.string.permission_write_external_storage_needed));
				}
			 break;
			 }

			case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_MULTIPLE_FILES: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					download_all_files();
				} else {
					alert_dialog( getResources().getString( R.string.permission_write_external_storage_needed));
				}
			 break;
			 }

		}
	}

	/**
	 * Loads the small poster into image_view and shows the header's progress bar while loading.
	 * Every end state (complete, failed, cancelled) hides it again.
	 */
	private void load_poster_image(String url) {

		// Options
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.profile)
				.showImageOnFail(R.drawable.profile)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		// On Marshmallow and later without write permission, the options are rebuilt without disk
		// caching and use memory only.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// If we don't have write permission, we should cache only in memory.
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.profile)
						.showImageOnFail(R.drawable.profile)
						.cacheInMemory(true)
						.build();
			}
		}

		// ImageLoader is a singleton and must already be configured elsewhere before displayImage
		// is called.
		image_loader = ImageLoader.getInstance();
		image_loader.displayImage(url, image_view, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri,
												   View view) {
						pbar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri,
												  View view, Bitmap loadedImage) {
						pbar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri,
												View view, FailReason failReason) {
						pbar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingStarted(String imageUri,
												 View view) {
						pbar.setVisibility(View.VISIBLE);
					}
				});

	}

	/**
	 * Same flow as load_poster_image, but for the banner view and its own progress bar. Both
	 * methods overwrite the shared options field.
	 */
	private void load_banner_image(String url) {

		// Options
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.profile)
				.showImageOnFail(R.drawable.profile)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// If we don't have write permission, we should cache only in memory.
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.profile)
						.showImageOnFail(R.drawable.profile)
						.cacheInMemory(true)
						.build();
			}
		}

		image_loader = ImageLoader.getInstance();
		image_loader.displayImage(url, image_view_banner, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri,
												   View view) {
						pbar_banner.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri,
												  View view, Bitmap loadedImage) {
						pbar_banner.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri,
												View view, FailReason failReason) {
						pbar_banner.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingStarted(String imageUri,
												 View view) {
						pbar_banner.setVisibility(View.VISIBLE);
					}
				});

	}

	/**
	 * Loads watchlater.txt into array_list_watch_later by appending, not replacing. If the file
	 * does not exist yet, it is created from the current list, which holds a count of 0 on the
	 * first run.
	 */
	private void read_watch_later() {

		File file = getBaseContext().getFileStreamPath("watchlater.txt");
		if (file.exists()) {

			try {
				FileInputStream input = openFileInput("watchlater.txt");
				DataInputStream din = new DataInputStream(input);
				// File layout: a count as an int, then that many modified-UTF-8 strings written by
				// writeUTF. A count that does not match the data ends in an IOException (EOF) and
				// the error toast.
				int size = din.readInt();

				for (int i = 0; i < size; i++) {
					String line = din.readUTF();
					array_list_watch_later.add(line);
				}

				din.close();
			} catch (IOException e) {
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.error_on_reading_file),
						Toast.LENGTH_SHORT).show();
			}

		} else {

			try {
				// The first time, create the file
				FileOutputStream output = openFileOutput("watchlater.txt",
						MODE_PRIVATE);
				DataOutputStream dout = new DataOutputStream(output);
				dout.writeInt(array_list_watch_later.size());

				for (String s : array_list_watch_later) {
					dout.writeUTF(s);
				}

				dout.flush();
				dout.close();
			} catch (IOException e) {

				Toast.makeText(getBaseContext(),
								getResources().getString(
										R.string.error_on_writing_file),
								Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Rewrites the whole file from the in-memory list in the layout read_watch_later expects.
	 * MODE_PRIVATE truncates any previous content.
	 */
	private void save_watch_later() {


		try {
			FileOutputStream output = openFileOutput("watchlater.txt",
					MODE_PRIVATE);
			DataOutputStream dout = new DataOutputStream(output);
			// The count is written first so the reader knows how many strings follow.
			dout.writeInt(array_list_watch_later.size());

			for (String s : array_list_watch_later) {
				dout.writeUTF(s);
			}

			dout.flush();
			dout.close();
		} catch (IOException e) {

			Toast.makeText(getBaseContext(),
						getResources().getString(R.string.error_on_writing_file),
						Toast.LENGTH_SHORT).show();
			return;
		}

		Toast.makeText(
				getBaseContext(),
				getBaseContext().getResources().getString(
						R.string.watch_list_saved),
				Toast.LENGTH_SHORT).show();

	}

	// check for dublicates
	private static boolean check_dublicate(
			ArrayList<?> array_list, String check_this) {
		// Linear scan using equals, so check_this must not be null; returns false for an empty
		// list.
		boolean exists = false;

		for (int i = 0; i < array_list.size(); i++) {

			if (check_this.equals(array_list.get(i))) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Needs both session cookies saved in preferences; if either is empty it only warns. Otherwise
	 * it rebuilds the download lists from published packs, shows their file names and the target
	 * path, and on confirmation takes the same version and permission checks as a single download.
	 */
	private void save_all_subs() {

		SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String cookie_sessionid = shared_preferences.getString("Cookie_sessionid", "");
		String cookie_csrftoken = shared_preferences.getString("Cookie_csrftoken", "");

		if (cookie_sessionid.equals("") || cookie_csrftoken.equals("")) {
			Toast.makeText(
					getBaseContext(),
					getBaseContext().getResources().getString(
							R.string.warning_not_connected),
					Toast.LENGTH_SHORT).show();

		} else {
			// Cleared first so repeated "save all" requests don't pile up duplicates from earlier
			// runs.
			array_list_download_list_title.clear();
			array_list_download_list_url.clear();

			// Integer division by the block size gives the pack count; for example, 33 flat
			// entries give packs 0 to 2.
			for (int i=0; i < array_list_contacts_subs.size()/11; i++) {

				// Add Packs to download List if they have been published.
				if (!array_list_contacts_subs.get(i * 11 + 6).equals("")) {
					array_list_download_list_title.add( sname + " " + stitle + " " + enumber + " "
							+ etitle + " " + array_list_title.get(i));
					array_list_download_list_url.add( xsubs_url + "xthru/getsub/"
							+ array_list_rlsid.get(i));
				}
			}

			// Every pack may still be unpublished, which leaves the list empty and shows only a
			// toast.
			if(array_list_download_list_title.size()<1)
			{
				Toast.makeText(
						getBaseContext(),
						getBaseContext().getResources().getString(
								R.string.no_available_downloads_details),
						Toast.LENGTH_LONG).show();
			}
			else {


				// Check for custom download path
				String path = Environment.getExternalStorageDirectory().getPath() + "/Downloads/Xsubs";
				Boolean pref_change_path = shared_preferences.getBoolean("pref_change_path", false);
				String pref_custom_path = shared_preferences.getString("pref_custom_path", "/Downloads/Xsubs");
				if (pref_change_path) {
					path = Environment.getExternalStorageDirectory().getPath() +  pref_custom_path;
				}

				// One line per file name, each followed by a blank line.
				String message_text = "";
				for (int i=0; i < array_list_download_list_title.size(); i++)
				{
					message_text += array_list_download_list_title.get(i) + ".srt" + "\n\n";
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						DetailActivityEpisodesDetails.this,
						R.style.XsubsAlertDialogTheme);
				builder.setMessage(
								getBaseContext().getResources().getString(
										R.string.download_list_title_1)
										+ " ("
										+ array_list_download_list_title.size()
										+ ") "
										+ getBaseContext().getResources()
										.getString(
												R.string.download_list_title_2)
										+ " "
										+ path
										+ "\n\n"
										+ message_text
						)
						.setPositiveButton(
								getBaseContext().getResources().getString(
										R.string.start_download),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										// Check for Android version
										if (Build.VERSION.SDK_INT >= 9) {

											// check for Marshmallow permissions
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

												// When permission is missing, download_all_files
												// runs later from onRequestPermissionsResult with
												// request code 2, reading the lists built above.
												if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
														!= PackageManager.PERMISSION_GRANTED) {
													requestPermissions(
															new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
															PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_MULTIPLE_FILES
													);
												} else {
													download_all_files();
												}
											}
											else
											{
												// If we are at this point it means that is
												// lower than Marshmallow
												// which doesn't require permissions.
												download_all_files();
											}
										} else {

											Toast.makeText(
													getBaseContext(),
													getBaseContext().getResources().getString(R.string.requires_android_version_gingerbread),
													Toast.LENGTH_SHORT).show();

										} // End Android Version requirement

										dialog.cancel();
									}
								})
						.setNegativeButton(
								getResources().getString(
										R.string.dialog_cancel), null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Shows the full summary even when the preference hides it in the header.
	 */
	private void show_summary()
	{

		if (!summary.equals(""))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					DetailActivityEpisodesDetails.this,
					R.style.XsubsAlertDialogTheme);
			builder.setMessage(summary)
			.setTitle(
					getBaseContext().getResources().getString(
							R.string.sub_summary_title))
			.setCancelable(false).setPositiveButton(
					getBaseContext().getResources().getString(
							R.string.dialog_ok), null);
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			Toast.makeText(getBaseContext(),
							getBaseContext().getResources().getString(
									R.string.no_sub_summary), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * After the user confirms, the saved list is reloaded, the episode URL is looked up in it, and
	 * a label/URL pair is appended and saved. Because the label is stored before the URL, the
	 * duplicate check matches only the URL entries.
	 */
	private void watch_later()
	{
			new AlertDialog.Builder(
					DetailActivityEpisodesDetails.this,
					R.style.XsubsAlertDialogTheme)
			.setMessage(
					getResources().getString( R.string.confirm_add_to_watch_later))
			.setCancelable(
					false)
			.setPositiveButton(
					getResources().getString(R.string.dialog_save),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
											int whichButton) {

							// read file first
							read_watch_later();

							// Compares against every stored string, labels included.
							Boolean already_exist = check_dublicate(
									array_list_watch_later, url);

							if (already_exist) {
								Toast.makeText(
										getBaseContext(),
										getBaseContext()
												.getResources().getString(
														R.string.watch_later_already_exists),
										Toast.LENGTH_SHORT).show();
							} else {
								// now write file with the new
								// entry
								array_list_watch_later.add(sname
										+ " (" + stitle + ") "
										+ etitle
										+ " ("
										+ getBaseContext()
												.getResources().getString(
														R.string.episode_number)
										+ " " + enumber
										+ ")");
								// The URL goes second so the pair order stays label then URL.
								array_list_watch_later
										.add(url);
								save_watch_later();
							}
						}
						})
						.setNegativeButton(
								getResources().getString(
										R.string.dialog_cancel),
								null).show();
	}

	/**
	 * Speaks only when TTS is enabled in settings and a summary exists; the engine was created in
	 * onPostExecute under those same conditions.
	 */
	private void read_summary()
	{
		if (pref_enable_tts) {

			if (!summary.equals("")) {
				convert_text_to_speech(summary);
			} else {
				Toast.makeText(getBaseContext(),
						getBaseContext().getResources().getString(R.string.no_sub_summary),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getBaseContext(),
					getBaseContext().getResources().getString(R.string.tts_disabled),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Keeps the engine's default language. On API 21 and later the language comes from the current
	 * voice, if one is set; older versions use getLanguage. Any status other than SUCCESS shows a
	 * toast, and the message depends on whether it is a language status code.
	 */
	private  void initialize_text_to_speech()
	{
		// Initialize text-to-speech. This is an asynchronous operation.
		// The OnInitListener (second argument) is called after initialization
		// completes.
		text_to_speech = new TextToSpeech(this,
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS) {

							Locale default_tts_locale = null;

							// from API level 21 the locale is taken from the voice,
							// older versions use getLanguage
							if (Build.VERSION.SDK_INT >= 21) {
								if (text_to_speech.getVoice() != null) {
									default_tts_locale = text_to_speech.getVoice().getLocale();
								}

							} else {
								default_tts_locale = text_to_speech.getLanguage();
							}

							// With no known locale, setLanguage is skipped and the engine keeps
							// its current setting.
							if (default_tts_locale != null) {

								text_to_speech.setLanguage( default_tts_locale);
							}

						} else if (status != TextToSpeech.LANG_MISSING_DATA
								&& status != TextToSpeech.LANG_NOT_SUPPORTED) {

							Toast.makeText(
									getBaseContext(),
									getBaseContext()
											.getResources()
											.getString(
													R.string.tts_initialization_failed),
									Toast.LENGTH_LONG).show();

						} else {

							Toast.makeText(
									getBaseContext(),
									getBaseContext()
											.getResources()
											.getString(
													R.string.tts_language_not_support),
									Toast.LENGTH_LONG).show();

						}

					}
				});
	}

	/**
	 * QUEUE_FLUSH drops anything still queued or playing, so asking again restarts the summary
	 * from the start. A null params argument means no extra engine options.
	 */
	private void convert_text_to_speech(String text)
	{
		if (text != null || !text.equals(""))
		{

			// Here we convert the text to speech.
			// Parameters are: The text, Queue Mode (QUEUE_ADD or QUEUE_FLUSH), Parameters
			text_to_speech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * Plain one-button dialog used after a storage permission is refused; it uses the default
	 * theme rather than the app's dialog style.
	 */
	private void alert_dialog( String message )
	{
		new AlertDialog.Builder(
				DetailActivityEpisodesDetails.this)
				.setMessage( message)
				.setCancelable(false)
				.setPositiveButton( getResources().getString(R.string.dialog_ok), null)
				.show();
	}

	/**
	 * pos must be a valid pack index, because array_list_rlsid and array_list_title are read at it
	 * directly. The connection is checked again here, since it may have dropped after the page
	 * loaded.
	 */
	private void download_file( int pos )
	{

		// check if there is internet connection or not
		ConnectionDetector cd = new ConnectionDetector(
				getApplicationContext());
		Boolean isInternetPresent = cd.is_connecting_to_internet();

		if (isInternetPresent) {

			DownloadFile download_file = new DownloadFile( getApplicationContext());
			// The second argument is the base file name (show, season title, episode title,
			// episode number, pack title). Whether DownloadFile adds ".srt" is decided inside it.
			download_file.downloadfile(xsubs_url + "xthru/getsub/" + array_list_rlsid.get(pos),
					sname + " " + stitle + " " + etitle + " " + enumber + " "
							+ array_list_title.get(pos));

		} else {
			Toast.makeText(
					getBaseContext(),
					getBaseContext().getResources().getString(
							R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts one DownloadFile per prepared entry. It relies on save_all_subs having filled both
	 * lists in matching order, and with an empty list it does nothing.
	 */
	private void download_all_files()
	{
		// check if there is internet connection or not
		ConnectionDetector cd = new ConnectionDetector( getApplicationContext());
		Boolean isInternetPresent = cd.is_connecting_to_internet();

		if (isInternetPresent) {
			for (int i = 0; i < array_list_download_list_title.size(); i++) {

				DownloadFile download_file = new DownloadFile( getApplicationContext());
				download_file.downloadfile(array_list_download_list_url.get(i),
						array_list_download_list_title.get(i));

			}

		} else {
			Toast.makeText(
					getBaseContext(),
					getBaseContext().getResources().getString(
							R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		}
	}

	// Get episode details, Packs and comments
	class Parse extends AsyncTask<String, Void, ArrayList<String>> {

		/**
		 * Owned by the task but dismissed by onDestroy too, so it lives in a field reachable from
		 * the activity.
		 */
		private ProgressDialog progress_dialog;

		/**
		 * Shows a modal progress dialog that the back key can't close. Its button is the only way
		 * to stop the load, and it cancels the task, which then finishes the activity through
		 * onCancelled.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress_dialog = new ProgressDialog( DetailActivityEpisodesDetails.this);

			progress_dialog.setCancelable(false);
			progress_dialog.setMessage(getBaseContext().getResources().getString( R.string.pleasewait));
			progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE,
								getResources().getString( R.string.dialog_cancel),
										new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which)
					{
						progress_dialog.dismiss();
						// Goes through the activity's parse field, which refers to this same task.
						if (parse != null) {
							parse.cancel(true);
						}
					}
					});
			progress_dialog.show();
		}

		/**
		 * Runs off the UI thread. It fills the shared per-pack and per-comment lists and the
		 * episode fields directly, and returns only status markers: "OK" for each <episode>, "" if
		 * no <sname> was found, or "Exception Caught" on any failure. It returns null when the
		 * task was cancelled before starting; in that case onCancelled runs instead of
		 * onPostExecute.
		 */
		@Override
		public ArrayList<String> doInBackground(String... params) {

			// Holds the parsing status markers
			ArrayList<String> array_list_result = new ArrayList<>();

			if (!isCancelled()) {
				// Any exception during connect or parse, including the 5000 ms timeout, is caught
				// below and reported as "Exception Caught". ignoreContentType lets a non-HTML
				// response such as XML be parsed.
				try {
					// Connect to the web site
					Document document = Jsoup.connect(
							url).ignoreContentType(true)
							.timeout(5000).get();

					// Using Elements to get the data
					if (document != null) {
						// Counts <sname> elements; zero means the page loaded but has no episode
						// data.
						int valid_entry = 0;

						// RLSG checks
						Boolean title_recieved = false;
						Boolean dispratio_recieved = false;
						Boolean published_recieved = false;
						Boolean duration_recieved = false;
						Boolean framerate_recieved = false;
						Boolean translated_recieved = false;
						Boolean synced_recieved = false;
						Boolean hits_recieved = false;
						Boolean edited_recieved= false;
						Boolean ripped_recieved = false;
						Boolean resynced_recieved = false;

						// Grab episode details
						Elements get_episodes_details = document
								.select("episode");

						// Each child tag is read by a loop, so when a tag repeats, the last one
						// wins for the single-valued episode fields.
						for (Element result : get_episodes_details) {

							Elements get_sname = result.select("sname");
							for (Element result2 : get_sname) {
								sname = result2.text();
								srsid = result2.attr("srsid");
								valid_entry++;
							}

							Elements get_stitle = result.select("stitle");
							for (Element result2 : get_stitle) {
								stitle = result2.text();
								ssnnum = result2.attr("ssnnum");
							}

							Elements get_etitle = result.select("etitle");
							for (Element result2 : get_etitle) {
								etitle = result2.text();
							}

							Elements get_enumber = result.select("enumber");
							for (Element result2 : get_enumber) {
								enumber = result2.text();
							}

							Elements get_summary = result.select("summary");
							for (Element result2 : get_summary) {
								summary = result2.text();
							}

							Elements get_broadcast_on = result.select("broadcast_on");
							for (Element result2 : get_broadcast_on) {
								broadcast_on = result2.text();
							}

							// Grab packs titles and their urls. There can be 0 packs, 1 pack or more packs. 
							Elements get_rlsg = result.select("rlsg");
							// Each <rlsg> is one subtitle pack; there may be none. The flags track
							// which child tags this pack supplied.
							for (Element result2 : get_rlsg) {

								Elements get_title = result2.select("title");
								for (Element result3 : get_title) {
									array_list_title.add(result3.text());
									array_list_rlsid.add(result3.attr("rlsid"));
									title_recieved = true;
								}

								Elements get_dispratio = result2.select("dispratio");
								for (Element result3 : get_dispratio) {
									array_list_dispratio.add(result3.text());
									dispratio_recieved = true;
								}

								Elements get_published_on = result2.select("published_on");
								for (Element result3 : get_published_on) {
									array_list_published_on.add(result3.text());
									published_recieved = true;
								}

								Elements get_duration = result2.select("duration");
								for (Element result3 : get_duration) {
									array_list_duration.add(result3.text());
									duration_recieved = true;
								}

								Elements get_framerate = result2.select("framerate");
								for (Element result3 : get_framerate) {
									array_list_framerate.add(result3.text());
									framerate_recieved = true;
								}

								Elements get_translated_by = result2.select("translated_by");
								for (Element result3 : get_translated_by) {
									array_list_translated_by.add(result3.text());
									translated_recieved = true;
								}

								Elements get_edited_by = result2.select("edited_by");
								for (Element result3 : get_edited_by) {
									array_list_edited_by.add(result3.text());
									edited_recieved = true;
								}

								Elements get_synced_by = result2.select("synced_by");
								for (Element result3 : get_synced_by) {
									array_list_synced_by.add(result3.text());
									synced_recieved = true;
								}

								Elements get_ripped_by = result2.select("ripped_by");
								for (Element result3 : get_ripped_by) {
									array_list_ripped_by.add(result3.text());
									ripped_recieved = true;
								}

								Elements get_resynced_by = result2.select("resynced_by");
								for (Element result3 : get_resynced_by) {
									array_list_resynced_by.add(result3.text());
									resynced_recieved = true;
								}

								Elements get_hits = result2.select("hits");
								for (Element result3 : get_hits) {
									array_list_hits.add(result3.text());
									hits_recieved = true;
								}

								// If variables didn't recieve data/text, 
								// just fill them with zero length text ""
								if (!title_recieved) {
									// A missing title pads both title and rlsid, so the download
									// URL lists stay aligned. For example, a pack with only a
									// title and hits gets "" added to the nine lists it did not
									// supply.
									array_list_title.add("");
									array_list_rlsid.add("");
								}

								if (!dispratio_recieved) {
									array_list_dispratio.add("");
								}

								if (!published_recieved) {
									array_list_published_on.add("");
								}

								if (!duration_recieved) {
									array_list_duration.add("");
								}

								if (!framerate_recieved) {
									array_list_framerate.add("");
								}

								if (!translated_recieved) {
									array_list_translated_by.add("");
								}

								if (!synced_recieved) {
									array_list_synced_by.add("");
								}

								if (!hits_recieved) {
									array_list_hits.add("");
								}

								if (!edited_recieved) {
									array_list_edited_by.add("");
								}

								if (!ripped_recieved) {
									array_list_ripped_by.add("");
								}

								if (!resynced_recieved) {
									array_list_resynced_by.add("");
								}

								// reset state
								title_recieved = false;
								// Reset before the next pack so a tag found in one pack does not
								// suppress the padding for the next one.
								dispratio_recieved = false;
								published_recieved = false;
								duration_recieved = false;
								framerate_recieved = false;
								translated_recieved = false;
								synced_recieved = false;
								hits_recieved = false;
								edited_recieved= false;
								ripped_recieved = false;
								resynced_recieved = false;
							}

							// Add OK that this valid
							array_list_result.add("OK");

						}


						// Grab comments
						Elements get_comment_details = document
								.select("comments");
						// Comments sit outside <episode> and are read separately. A missing
						// attribute yields "" from attr, so the five comment lists always grow
						// together.
						for (Element result : get_comment_details) {

							Elements get_comments = result.select("comment");
							for (Element result2 : get_comments) {
								array_list_comment.add(result2.text());
								array_list_username.add(result2.attr("username"));
								array_list_commented_on.add(result2.attr("commented_on"));
								array_list_avatar.add(result2.attr("avatar"));
								array_list_is_team_user.add(result2.attr("team"));
							}

						}

						// If valid_entry counter is 0 it means that there is no subtitles found
						// for this episode
						if (valid_entry == 0) {
							// Added after the "OK" entries; onPostExecute treats [""] alone as "no
							// subtitles" and checks only index 0 for an error.
							array_list_result.add("");
						}

					} else {

						// Mark as error
						array_list_result.add("Exception Caught");

					}

				} catch (Exception e) {

					// Add Exception as String
					array_list_result.add("Exception Caught");

				}
			}
			else
			{
				array_list_result = null;
			}

			return array_list_result;

		}

		/**
		 * Runs on the UI thread instead of onPostExecute whenever cancel was requested, whether it
		 * came from the dialog button or from onDestroy.
		 */
		@Override
		protected void onCancelled() {
			finish();
		}

		/**
		 * Dispatches on the first marker: "Exception Caught" means a page error; a single "" means
		 * the page loaded with no episode. Anything else, for example ["OK"] or ["OK", ""], fills
		 * the header and the list.
		 */
		@Override
		protected void onPostExecute(ArrayList<String> result_array) {

			// The dialog may already have been dismissed by its cancel button.
			if (progress_dialog != null && progress_dialog.isShowing()) {
				progress_dialog.dismiss();
			}

			// Find out what is happening in background as much as possible
			if (result_array.get(0).equalsIgnoreCase("Exception Caught")) {

				// Generate toast message page error
				Toast.makeText(
						getBaseContext(),
						getBaseContext().getResources().getString(
								R.string.error_page), Toast.LENGTH_SHORT)
						.show();

				// Nothing usable was loaded, so the screen closes after the toast.
				finish();
			} else {

				// If 1st element in ArrayList is empty (yes its length will be 0) and
				// its size is 1 that means we have a valid web page but 
				// there is no packs so there is no valid entry and counter is 0.
				if (result_array.get(0).equals("") && result_array.size() == 1) {

					// Generate toast message ERROR
					Toast.makeText(
							getBaseContext(),
							getBaseContext().getResources().getString(
									R.string.no_sub_found_for_episode),
							Toast.LENGTH_SHORT).show();

					finish();
				} else {

					// create links
					String poster_url_banner = xsubs_url + "pix/cvr/strp/b" + srsid + ".jpg";
					// Image URLs are built from the show's srsid and season ssnnum attributes; if
					// those attributes were missing, the URLs contain "null" and loading ends in
					// the placeholder.
					String poster_url_small = xsubs_url + "pix/cvr/big/l" + srsid + "_" + ssnnum + ".jpg";


					// When images are hidden, both progress bars are hidden and both views get the
					// placeholder without any network request.
					if (pref_show_images) {
						pbar.setVisibility(View.INVISIBLE);
						pbar_banner.setVisibility(View.INVISIBLE);
						image_view.setImageResource(R.drawable.profile);
						image_view_banner.setImageResource(R.drawable.profile);
					}else {
						// load banner
						load_banner_image(poster_url_banner);
						// load poster
						load_poster_image(poster_url_small);
					}

						tv_title.setText(sname + " (" + stitle + ")");
						tv_title_episode.setText(etitle + " (" + getBaseContext().getResources().getString(R.string.episode_number) + " " + enumber + ")");
						// The "syncs" count is the number of published_on entries, which is one
						// per pack thanks to the padding in doInBackground.
						tv_title_date.setText(getBaseContext().getResources().getString(R.string.airdate) + " " + broadcast_on + " (" + array_list_published_on.size() + " " + getBaseContext().getResources().getString(R.string.number_of_syncs) + ", " + array_list_comment.size() + " " + getBaseContext().getResources().getString(R.string.number_of_comments) + ")");

						// Set Summary
						if (!summary.equals("")) {
							// The engine is created only when there is a summary to read and TTS
							// is enabled, which is why read_summary and the lifecycle methods
							// check it.
							if (pref_enable_tts) {
								// Setup TextToSpeech
								initialize_text_to_speech();
							}

							if (pref_hide_summary) {

								tv_title_summary.setText(getBaseContext().getResources().getString(R.string.hidden_summary));
							} else {

								tv_title_summary.setSelected(true);
								tv_title_summary.setText(getBaseContext().getResources().getString(R.string.sub_summary) + " " + summary);
							}
						}

						// Fill array_list_contacts_subs with 11 fields per Pack
						for (int i = 0; i < array_list_title.size(); i++) {
							// Block order per pack: title, dispratio, framerate, duration,
							// translated_by, synced_by, published_on, hits, edited_by, ripped_by,
							// resynced_by, at offsets 0 to 10. The long-click dialog, onItemClick
							// and save_all_subs rely on these offsets. Once the blocks are added,
							// the wrapped adapter is notified so the rows appear.
							array_list_contacts_subs.add(array_list_title.get(i));
							array_list_contacts_subs.add(array_list_dispratio.get(i));
							array_list_contacts_subs.add(array_list_framerate.get(i));
							array_list_contacts_subs.add(array_list_duration.get(i));
							array_list_contacts_subs.add(array_list_translated_by.get(i));
							array_list_contacts_subs.add(array_list_synced_by.get(i));
							array_list_contacts_subs.add(array_list_published_on.get(i));
							array_list_contacts_subs.add(array_list_hits.get(i));
							array_list_contacts_subs.add(array_list_edited_by.get(i));
							array_list_contacts_subs.add(array_list_ripped_by.get(i));
							array_list_contacts_subs.add(array_list_resynced_by.get(i));
						}
						((BaseAdapter) ((HeaderViewListAdapter) lv_result.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

					} // end of valid web page

				} // Finished parsing



		} // end of onPostExecute
	} // end of Parse class

}
