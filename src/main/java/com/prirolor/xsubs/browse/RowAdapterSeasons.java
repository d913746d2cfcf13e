/*
 * Binds season Items to list rows, showing a title and a poster loaded with Universal Image
 * Loader. The poster address is the item's link followed by its summary, as built by the seasons
 * parser. Rows missing either part show the placeholder drawable, and so does every row while the
 * "pref_hide_images" preference is on. A progress bar in each row is shown while a load runs and
 * hidden when the load completes, fails or is cancelled. The cache options are chosen once, in the
 * constructor, from the storage permission.
 */
package com.prirolor.xsubs.browse;

import android.app.Activity;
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

class RowAdapterSeasons extends ArrayAdapter<Item> {
    private final Activity activity;
    /**
     * Layout resource inflated for each row.
     */
    private final int row;
    private final List<Item> items;

    private final ImageLoader image_loader;
    private DisplayImageOptions display_image_options;
    private Boolean show_images = false;

    public RowAdapterSeasons(final Activity act, final int resource, final List<Item> arrayList) {
        super(act, resource, arrayList);
        activity = act;
        row = resource;
        items = arrayList;

        // The placeholder appears both while a poster loads and when it fails; images are cached
        // in memory and on disk.
        display_image_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile).showImageOnFail(R.drawable.profile).cacheInMemory(true).cacheOnDisk(true).build();

        // Without storage permission, cache images in memory only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && act.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission checks apply only from API 23; on older releases the disk-cached
            // options above are kept.
            display_image_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile).showImageOnFail(R.drawable.profile).cacheInMemory(true).build();
        }

        // This returns the library's shared singleton, which has to be configured with init before
        // displayImage is called.
        image_loader = ImageLoader.getInstance();

        // When set, posters are replaced by the placeholder image
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(act);
        // The default is false, so posters load until the user turns the preference on.
        show_images = preferences.getBoolean("pref_hide_images", false);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        ViewHolder view_holder;

        // A new row gets a fresh holder stored as its tag; a recycled row reuses the holder it
        // already carries.
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(row, null);

            view_holder = new ViewHolder();

            view.setTag(view_holder);
        } else {
            view_holder = (ViewHolder) view.getTag();
        }

        // Positions past the end get the row back unchanged; with 3 items, position 3 gives 4 > 3.
        if (items == null || (position + 1) > items.size()) {
            return view;
        }

        final Item item = items.get(position);

        // The views are looked up on every call, recycled rows included, so the holder's fields
        // always point at this row's views.
        view_holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        view_holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        view_holder.image_view = (ImageView) view.findViewById(R.id.img_poster);
        view_holder.progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // The title is parsed as HTML, so entities in the feed text render. A blank title leaves
        // whatever text a recycled row already showed.
        if (view_holder.tv_title != null && null != item.getTitle() && item.getTitle().trim().length() > 0) {
            view_holder.tv_title.setText(Html.fromHtml(item.getTitle()));
        }

        // The second text view is also filled from the title.
        if (view_holder.tv_desc != null && null != item.getTitle() && item.getTitle().trim().length() > 0) {
            view_holder.tv_desc.setText(Html.fromHtml(item.getTitle()));
        }

        if (view_holder.image_view != null) {
            if (item.getLink() != null && item.getLink().trim().length() > 0 && item.getSummary() != null && item.getSummary().trim().length() > 0) {
                // The progress bar is captured in a final local so the loading callbacks can reach
                // it.
                final ProgressBar progress_bar = view_holder.progress_bar;

                if (show_images) {
                    view_holder.image_view.setImageResource(R.drawable.profile);
                    progress_bar.setVisibility(View.INVISIBLE);
                } else {
                    // A link ending in "s12_" and the summary "3.jpg" give an address ending in
                    // "s12_3.jpg".
                    final String image_url = item.getLink() + item.getSummary();

                    // The callbacks only toggle the progress bar; the loader itself puts the
                    // bitmap, or the failure drawable, into the image view.
                    image_loader.displayImage(image_url, view_holder.image_view, display_image_options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(final String image_uri, final View view) {
                            progress_bar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(final String image_uri, final View view, final FailReason failReason) {
                            progress_bar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(final String image_uri, final View view, final Bitmap loadedImage) {
                            progress_bar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(final String image_uri, final View view) {
                            progress_bar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            } else {
                // Items lacking either half of the address get the placeholder, which also
                // replaces a poster left on a recycled row.
                view_holder.image_view.setImageResource(R.drawable.profile);
            }
        }
        return view;
    }

    /**
     * Caches a row's views and travels with the row as its tag.
     */
    public class ViewHolder {
        public TextView tv_title;
        public TextView tv_desc;
        private ImageView image_view;
        private ProgressBar progress_bar;
    }
}
