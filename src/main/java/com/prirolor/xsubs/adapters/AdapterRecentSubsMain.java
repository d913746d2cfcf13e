/*
 * Shows recent subtitle entries from a flat list of strings in which each row takes eight
 * consecutive entries. getView reads offsets 0 and 1 for the title, 2 for the poster URI, 4 for
 * total hits, 5 for the air date, 6 for syncs and 7 for the revision flag; offset 3 is not read
 * here. The image options and the image preference are fixed in the constructor. Recycled rows
 * keep their views in a ViewHolder tag, and the shared ImageLoader loads the poster while its
 * callbacks toggle the row's progress bar. string_to_date reformats the air date for display.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterRecentSubsMain extends BaseAdapter {

    private final Context mctx;
    private final ArrayList<String> array_list_results;
    private final ImageLoader image_loader;
    private final LayoutInflater layout_inflater;
    private Boolean show_images = false;
    private DisplayImageOptions options;

    public AdapterRecentSubsMain(Context ctx, ArrayList<String> results) {

        layout_inflater = LayoutInflater.from(ctx);
        mctx = ctx;
        array_list_results = results;
        // The default options cache in memory and on disk, with the profile drawable shown while
        // loading and on failure.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile).showImageOnFail(R.drawable.profile).cacheInMemory(true).cacheOnDisk(true).build();

        if (Build.VERSION.SDK_INT >= 23) {

            // On API 23 and later, if the storage-write permission has not been granted, the
            // options drop disk caching and keep the placeholders.
            if (ctx.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile).showImageOnFail(R.drawable.profile).cacheInMemory(true).build();
        }

        image_loader = ImageLoader.getInstance();
        // Holds the pref_hide_images setting. When it is true, getView shows the placeholder and
        // loads nothing.
        show_images = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("pref_hide_images", false);

    }

    @Override
    public int getCount() {
        // Each row spans eight entries. For example, 17 entries give 2 rows and the last entry is
        // ignored.
        return array_list_results.size() / 8;
    }

    @Override
    public String getItem(int i) {
        // Indexes the flat list directly, so i is an element index, not a row index.
        return array_list_results.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final ProgressBar pbar;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layout_inflater.inflate(R.layout.adapter_recent_subs, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_syncs = (TextView) convertView.findViewById(R.id.tv_syncs);
            holder.tv_total_hits = (TextView) convertView.findViewById(R.id.tv_total_hits);
            holder.tv_airdate = (TextView) convertView.findViewById(R.id.tv_airdate);
            holder.imgView = (ImageView) convertView.findViewById(R.id.img_poster);
            holder.image_revision = (ImageView) convertView.findViewById(R.id.image_revision);
            holder.pbar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            // Storing the holder as the tag lets a recycled view skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title joins offsets 0 and 1 with a space. For example, row 2 reads entries 16 and
        // 17.
        holder.tv_title.setText(array_list_results.get((position * 8)) + " " + array_list_results.get((position * 8) + 1));
        holder.tv_syncs.setText(mctx.getResources().getString(R.string.syncs) + " " + array_list_results.get((position * 8) + 6));
        holder.tv_total_hits.setText(mctx.getResources().getString(R.string.totalhits) + " " + array_list_results.get((position * 8) + 4));
        // If the air date does not parse, string_to_date returns an empty string and only the
        // label and a trailing space are shown.
        holder.tv_airdate.setText(mctx.getResources().getString(R.string.airdate) + " " + string_to_date(array_list_results.get((position * 8) + 5)));

        // The revision icon is hidden only when offset 7 equals exactly "1"; any other value shows
        // it.
        if (array_list_results.get((position * 8) + 7).equals("1"))
            holder.image_revision.setVisibility(View.GONE);
        else
            holder.image_revision.setVisibility(View.VISIBLE);

        if (holder.imgView != null) {

            // Copied into a final local so the anonymous listener can reach this row's progress
            // bar.
            pbar = holder.pbar;

            if (show_images) {
                holder.imgView.setImageResource(R.drawable.profile);
                // No load starts here, so the progress bar is hidden directly instead of by a
                // callback.
                pbar.setVisibility(View.INVISIBLE);
            } else
                image_loader.displayImage(array_list_results.get((position * 8) + 2), holder.imgView, options, new ImageLoadingListener() {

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
                        // The bar stays visible from this callback until the load completes, fails
                        // or is cancelled.
                        pbar.setVisibility(View.VISIBLE);
                    }
                });
        } else {
            holder.imgView.setImageResource(R.drawable.profile);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tv_title;
        TextView tv_syncs;
        TextView tv_total_hits;
        TextView tv_airdate;
        ImageView image_revision;
        private ImageView imgView;
        private ProgressBar pbar;
    }

    /**
     * Converts a yyyyMMdd string to dd/MM/yyyy, so 20150307 becomes 07/03/2015. On a
     * ParseException it returns the empty string it started with.
     */
    private String string_to_date(String airdate) {

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        String mdate = "";

        try {
            date = sdf1.parse(airdate);
            mdate = sdf2.format(date);
        } catch (ParseException e) {
        }

        return mdate;
    }
}
