/*
 * Binds a list of Item entries to rows that show a combined title, a syncs line, a total-hits
 * line, a slash-split air date and a poster. The constructor fixes the image options once and
 * reads a boolean preference, and getView uses that preference to choose between a placeholder and
 * a network load. getView reuses recycled rows through a ViewHolder kept as the view tag, and
 * clears each text field whose source values are blank. The poster loader's callbacks show and
 * hide the row's progress bar.
 */
package com.prirolor.xsubs.features;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.Item;

import java.util.List;

class RowAdapterHot extends ArrayAdapter<Item> {

	private final Activity activity;
	private final List<Item> items;
	private final int row;
	private final ImageLoader image_loader;

	private DisplayImageOptions display_image_options;
	/**
	 * Set from the "pref_hide_images" preference in the constructor; when true, getView sets the
	 * placeholder drawable and makes no image request.
	 */
	private Boolean show_images = false;

	public RowAdapterHot(Activity act, int resource, List<Item> arrayList) {
		super(act, resource, arrayList);
		activity = act;
		row = resource;
		items = arrayList;

		// cache thumb images on disk only when storage permission is
		// available (Android 6+ may not have it granted)
		display_image_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.profile)
				.showImageOnFail(R.drawable.profile).cacheInMemory(true)
				.cacheOnDisk(true).build();

		// checkSelfPermission exists only from API 23, so on older devices the disk-caching
		// options built above stay in use.
		if (Build.VERSION.SDK_INT >= 23) {
			if (act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				display_image_options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.profile)
						.showImageOnFail(R.drawable.profile).cacheInMemory(true)
						.build();
			}
		}

		// The library's shared singleton; it has to be initialised with a configuration before
		// getView calls displayImage.
		image_loader = ImageLoader.getInstance();

		SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(act);
		show_images = shared_preferences.getBoolean("pref_hide_images", false);
	}

	/**
	 * Reuses convertView when given; otherwise it inflates the row layout and tags it with a new
	 * ViewHolder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = layoutInflater.inflate(row, null);

			holder = new ViewHolder();
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A null list or an out-of-range position returns the row without rebinding it; with 3
		// items, position 3 gives 3 + 1 > 3 and returns early.
		if (items == null) {
			return view;
		}

		if (position + 1 > items.size()) {
			return view;
		}

		Item objBean = items.get(position);

		// Any of these views may be missing from the row layout, which is why every use below
		// checks it for null first.
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_syncs = (TextView) view.findViewById(R.id.tv_syncs);
		holder.tv_airdate = (TextView) view.findViewById(R.id.tv_airdate);
		holder.image_view = (ImageView) view.findViewById(R.id.img_poster);
		holder.progress_bar = (ProgressBar) view
				.findViewById(R.id.progress_bar);
		holder.tv_total_hits = (TextView) view
				.findViewById(R.id.tv_total_hits);

		// The title is set only when all three parts are non-blank, joined as sname, stitle, title
		// with single spaces and parsed as HTML so entities render; otherwise the field is
		// cleared.
		if (holder.tv_title != null && null != objBean.getTitle()
				&& objBean.getTitle().trim().length() > 0
				&& null != objBean.getSname()
				&& objBean.getSname().trim().length() > 0
				&& null != objBean.getStitle()
				&& objBean.getStitle().trim().length() > 0) {
			holder.tv_title.setText(Html.fromHtml(objBean.getSname() + " "
					+ objBean.getStitle() + " " + objBean.getTitle()));
		} else if (holder.tv_title != null) {
			holder.tv_title.setText("");
		}

		if (holder.tv_syncs != null && null != objBean.getVersion()
				&& objBean.getVersion().trim().length() > 0) {
			holder.tv_syncs.setText(Html.fromHtml(getContext().getResources()
					.getString(R.string.syncs)
					+ " " + objBean.getVersion()));
		} else if (holder.tv_syncs != null) {
			holder.tv_syncs.setText("");
		}

		if (holder.tv_total_hits != null && null != objBean.getDesc()
				&& objBean.getDesc().trim().length() > 0) {
			holder.tv_total_hits.setText(Html.fromHtml(getContext()
					.getResources().getString(R.string.totalhits)
					+ " "
					+ objBean.getDesc()));
		} else if (holder.tv_total_hits != null) {
			holder.tv_total_hits.setText("");
		}

		if (holder.tv_airdate != null && null != objBean.getPubdate()
				&& objBean.getPubdate().trim().length() > 0) {

			String date_format = objBean.getPubdate();
			// Longer strings are split after the fourth and sixth characters, so "20150314"
			// becomes "2015/03/14", and everything from the seventh character on stays in the last
			// part; strings of seven characters or fewer are shown unchanged.
			if (date_format.length() > 7) {
				date_format = date_format.substring(0, 4) + "/"
						+ date_format.substring(4, 6) + "/"
						+ date_format.substring(6, date_format.length());
			}

			holder.tv_airdate.setText(Html.fromHtml(getContext().getResources()
					.getString(R.string.airdate) + " " + date_format));
		} else if (holder.tv_airdate != null) {
			holder.tv_airdate.setText("");
		}

		/*
		 * Load the poster into the ImageView
		 */

		if (holder.image_view != null) {

			// The URL is link and summary concatenated with no separator, so both must be
			// non-blank before a load is attempted; otherwise the placeholder is set directly.
			if (null != objBean.getLink()
					&& objBean.getLink().trim().length() > 0
					&& null != objBean.getSummary()
					&& objBean.getSummary().trim().length() > 0) {

				final ProgressBar pbar = holder.progress_bar;

				// No request is made here, so the progress bar is hidden straight away.
				if (show_images) {

					holder.image_view.setImageResource(R.drawable.profile);
					pbar.setVisibility(View.INVISIBLE);

				} else {

					// Each listener callback flips this row's progress bar: it is visible from
					// start until completion, failure or cancellation, while display_image_options
					// supplies the loading and failure images.
					String image_url = objBean.getLink() + objBean.getSummary();

					// load image with universal image loader
					image_loader.displayImage(image_url, holder.image_view,
							display_image_options,
							new ImageLoadingListener() {
								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
									pbar.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap arg2) {
									pbar.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
									pbar.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {
									pbar.setVisibility(View.VISIBLE);
								}
							});
				}
			} else {
				holder.image_view.setImageResource(R.drawable.profile);
			}
		}

		return view;
	}

	/**
	 * Stored with setTag on each newly inflated row, so a recycled convertView gives back the same
	 * holder.
	 */
	public class ViewHolder {
		private ImageView image_view;
		private ProgressBar progress_bar;
		public TextView tv_title;
		public TextView tv_syncs;
		public TextView tv_airdate;
		public TextView tv_total_hits;
	}
}
