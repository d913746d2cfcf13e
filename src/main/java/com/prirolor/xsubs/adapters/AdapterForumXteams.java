/*
 * Feeds a list view with one row per forum team, pairing each group name with its moderator from
 * two parallel lists read at the same position. A single layout is inflated, and its two text
 * views are cached in a ViewHolder stored as the row tag. The moderator line gets a localized
 * prefix from resources.
 */
package com.prirolor.xsubs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirolor.xsubs.R;

import java.util.ArrayList;

// ----------------------------------------------------------------
// ---------------------- xteam
// ----------------------------------------------------------------

public class AdapterForumXteams extends BaseAdapter
{

    /* Variables */
    private final LayoutInflater layout_inflater;
    private final Context mctx;
    /**
     * Kept by reference; the moderator list must be at least as long as the group list, which sets
     * the row count.
     */
    private final ArrayList<String> array_list_group, array_list_moderator;

    public AdapterForumXteams(Context ctx, ArrayList<String> group, ArrayList<String> moderator)
    {
        layout_inflater = LayoutInflater.from(ctx);
        mctx = ctx;
        this.array_list_group = group;
        this.array_list_moderator = moderator;
    }

    public int getCount()
    {
        return array_list_group.size();
    }

    public String getItem(int position)
    {
        return array_list_group.get(position);
    }

    public long getItemId(int position)
    {
        // All rows share id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();

            // There is only one layout, so any recycled view can be rebound to any row.
            convertView = layout_inflater.inflate(R.layout.adapter_forum_xteams, null);

            holder.tv_group = (TextView) convertView
                    .findViewById(R.id.tv_group);

            holder.tv_moderator = (TextView) convertView
                    .findViewById(R.id.tv_moderator);

            convertView.setTag(holder);

        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_group.setText(array_list_group.get(position));
        // For a moderator named X, this shows the localized moderator word, a space, then X.
        holder.tv_moderator.setText(mctx.getResources().getString(R.string.moderator) + " " + array_list_moderator.get(position));

        return convertView;
    }

    private class ViewHolder
    {
        TextView
                tv_group,
                tv_moderator;
    }
}
