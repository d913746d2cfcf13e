/*
 * Binds each Item of a list to a row view, showing its title as HTML and loading two images into
 * the row: one from the item's link and a poster whose address is built from a base URL preference
 * plus the item's desc. The constructor reads the preferences once and picks the image options,
 * using memory and disk caching unless, on API 23 and up, the external storage write permission is
 * missing, in which case only memory caching is used. getView reuses the ViewHolder kept in a
 * recycled view's tag. It then either shows placeholders or starts two ImageLoader tasks whose
 * listeners show and hide the matching progress bars.
 */
package com.prirolor.xsubs.browse;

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

/**
 * ArrayAdapter that holds the List of the Series
 */
class RowAdapterSeries extends ArrayAdapter<Item> {
	/**
	 * Used only to get the layout inflater service when a new row has to be built.
	 */
	private final Activity activity;
	/**
	 * Layout resource id inflated for every row that is not recycled.
	 */
	private final int row;
	private final List<Item> items;
	private final ImageLoader image_loader;
	/**
	 * Not final because the constructor may replace the disk-caching options with memory-only
	 * ones.
	 */
	private DisplayImageOptions display_image_options;
	private final String xsubs_url;
	/**
	 * Read once in the constructor, so a later change to the preference only reaches adapters
	 * built after it.
	 */
	private Boolean show_images = false;

	public RowAdapterSeries(final Activity act, final int resource,
			final List<Item> arrayList) {
		super(act, resource, arrayList);

		this.activity = act;
		this.row = resource;
		this.items = arrayList;
		this.display_image_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.profile)
				.showImageOnFail(R.drawable.profile)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Runtime permission checks exist only from API 23; on older versions the disk-caching
		// options are kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				this.display_image_options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.profile)
						.showImageOnFail(R.drawable.profile)
						.cacheInMemory(true).build();
			}
		}
		// ImageLoader.getInstance returns the library's shared singleton, so caches are shared
		// with every other user of it.
		this.image_loader = ImageLoader.getInstance();
		final SharedPreferences shared_preferences = PreferenceManager
				.getDefaultSharedPreferences(act);
		this.show_images = shared_preferences.getBoolean("pref_hide_images",
				false);
		// The poster path is appended with no leading slash, so the stored base must end in "/";
		// with desc "42" the poster path becomes "pix/cvr/n42.jpg" after the base.
		this.xsubs_url = shared_preferences.getString("xsubs_url",
				"http://www.xsubs.tv/");
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		View v = convertView;

		ViewHolder holder = null;
		if (v == null) {
			final LayoutInflater inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(this.row, null);
			// Holder pattern
			holder = new ViewHolder();
			// Storing the holder in the tag lets a recycled convertView hand it back in the else
			// branch.
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Same as position < size; for a null list or an out-of-range position the row is returned
		// with whatever content it already had.
		if ((this.items != null)
				&& ((position + 1) <= this.items.size())) {
			final Item custom_list_item = this.items.get(position);

			// The child lookups run on every call, so the holder always points at the views of the
			// row being bound.
			holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
			holder.image_view = (ImageView) v.findViewById(R.id.img_flag);
			holder.progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);
			holder.image_view_poster = (ImageView) v.findViewById(R.id.img_poster);
			holder.progress_bar_poster = (ProgressBar) v.findViewById(R.id.progress_bar_poster);

			// A null or blank title clears the text that a recycled row already had.
			if ((holder.tv_title != null)
					&& (custom_list_item.getTitle() != null)
					&& (custom_list_item.getTitle().trim().length() > 0)) {
				// Html.fromHtml renders entities and simple tags in the title instead of showing
				// them raw.
				holder.tv_title.setText(Html.fromHtml(custom_list_item
						.getTitle()));
			} else if (holder.tv_title != null) {
				holder.tv_title.setText("");
			}
			// When either image view is missing from the layout, both images and both progress
			// bars are left untouched.
			if ((holder.image_view != null) && (holder.image_view_poster != null)) {

				// A missing link or desc stops the loads that a recycled row started and shows the
				// placeholder for both images.
				if (custom_list_item.getLink() == null
						|| custom_list_item.getLink().trim().length() <= 0
						|| custom_list_item.getDesc() == null
						|| custom_list_item.getDesc().trim().length() <= 0) {
					this.image_loader.cancelDisplayTask(holder.image_view);
					this.image_loader.cancelDisplayTask(holder.image_view_poster);
					holder.image_view.setImageResource(R.drawable.profile);
					holder.image_view_poster.setImageResource(R.drawable.profile);
					holder.progress_bar.setVisibility(View.INVISIBLE);
					holder.progress_bar_poster.setVisibility(View.INVISIBLE);
				} else {
					// Final copies so the anonymous listeners below can reach this row's progress
					// bars.
					final ProgressBar progress_bar = holder.progress_bar;
					final ProgressBar progress_bar_poster = holder.progress_bar_poster;
					// "show_images" holds the "hide images" preference
					if (this.show_images) {
						holder.image_view.setImageResource(R.drawable.profile);
						holder.image_view_poster.setImageResource(R.drawable.profile);
						progress_bar.setVisibility(View.INVISIBLE);
						progress_bar_poster.setVisibility(View.INVISIBLE);
					} else {

					// The listener shows the progress bar when loading starts and hides it on
					// failure, completion or cancellation, so it ends hidden in each outcome.
					this.image_loader.displayImage(
							custom_list_item.getLink(), holder.image_view,
							this.display_image_options, new ImageLoadingListener() {

						public void onLoadingStarted(String imageUri, View view) {
							progress_bar.setVisibility(view.VISIBLE);
						}

						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progress_bar.setVisibility(View.INVISIBLE);
						}

						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							progress_bar.setVisibility(View.INVISIBLE);
						}

						public void onLoadingCancelled(String imageUri, View view) {
							progress_bar.setVisibility(View.INVISIBLE);
						}
					});

					// /pix/cvr/n$srs.jpg
					this.image_loader.displayImage(this.xsubs_url + "pix/cvr/n" + custom_list_item.getDesc() + ".jpg",
							holder.image_view_poster, this.display_image_options, new ImageLoadingListener() {

						public void onLoadingStarted(String imageUri, View view) {
							progress_bar_poster.setVisibility(view.VISIBLE);
						}

						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progress_bar_poster.setVisibility(View.INVISIBLE);
						}

						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							progress_bar_poster.setVisibility(View.INVISIBLE);
						}

						public void onLoadingCancelled(String imageUri, View view) {
							progress_bar_poster.setVisibility(View.INVISIBLE);
						}
					});
					}

				}
			}
		}

		return v;
	}

	/**
	 * Its fields are filled in getView and kept on the row view through its tag.
	 */
	public class ViewHolder {
		public TextView tv_title;
		private ImageView image_view;
		private ImageView image_view_poster;
		private ProgressBar progress_bar;
		private ProgressBar progress_bar_poster;
	}
}
