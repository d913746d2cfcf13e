/*
 * Shows notifications from a flat list of strings in which each row takes four consecutive
 * entries: index 4*n is the title and 4*n+1 the image URI, and the other two are not read here.
 * The constructor fixes the image options and the image preference once. getView reuses recycled
 * rows through a ViewHolder tag and sets the title. It then either shows the placeholder drawable
 * or passes the URI to the shared ImageLoader, whose callbacks drive the row's progress bar.
 */
package com.prirolor.xsubs.adapters;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirolor.xsubs.R;

import java.util.ArrayList;

public class AdapterNotification extends BaseAdapter {

    private final ArrayList<String> array_list_results;
    private final ImageLoader image_loader;
    private final LayoutInflater layout_inflater;
    private Boolean show_images = false;
    private DisplayImageOptions options;

    public AdapterNotification(Context ctx, ArrayList<String> results) {

        layout_inflater = LayoutInflater.from(ctx);
        array_list_results = results;
        // The default options cache images in memory and on disk, and show the profile drawable
        // while loading and on failure.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile).showImageOnFail(R.drawable.profile).cacheInMemory(true).cacheOnDisk(true).build();

        if (Build.VERSION.SDK_INT >= 23) {

            // On API 23 and later, if the storage-write permission has not been granted, the
            // options are rebuilt without disk caching but keep the same placeholders.
            if (ctx.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile).showImageOnFail(R.drawable.profile).cacheInMemory(true).build();
        }

        image_loader = ImageLoader.getInstance();
        // Holds the pref_hide_images setting. When it is true, getView skips loading and shows the
        // placeholder.
        show_images = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("pref_hide_images", false);
    }

    @Override
    public int getCount() {
        // Integer division drops a partial group at the end. For example, 10 entries give 2 rows
        // and the last two entries are ignored.
        return array_list_results.size() / 4;
    }

    @Override
    public String getItem(int i) {
        // Reads the flat list at i directly, so the result is the i-th string, not the title of
        // row i.
        return array_list_results.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        final ProgressBar pbar;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layout_inflater.inflate(R.layout.adapter_notification, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.image_view = (ImageView) convertView.findViewById(R.id.img_poster);
            holder.pbar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            // The holder is kept as the view's tag, so a recycled convertView skips the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_title.setText(array_list_results.get((position * 4)));

        if (holder.image_view != null) {

            // Copied into a final local so the anonymous listener can reach this row's progress
            // bar.
            pbar = holder.pbar;

            if (show_images) {
                holder.image_view.setImageResource(R.drawable.profile);
                // No load starts in this branch, so the progress bar is hidden here rather than by
                // a callback.
                pbar.setVisibility(View.INVISIBLE);
            } else
                image_loader.displayImage(array_list_results.get((position * 4) + 1), holder.image_view, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        pbar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pbar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pbar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The progress bar is visible only between the start of a load and its
                        // completion, failure or cancellation.
                        pbar.setVisibility(View.VISIBLE);
                    }
                });
        } else {
            holder.image_view.setImageResource(R.drawable.profile);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tv_title;
        private ImageView image_view;
        private ProgressBar pbar;
    }
}
