/*
 * Feeds a list view with rows of new forum topics, built from six parallel string lists that the
 * caller supplies and that are all read at the same position. getView picks one of two row layouts
 * through getItemViewType, based on whether the unread list holds "UNREAD" at that position. It
 * keeps the looked-up child views in a ViewHolder stored as the row's tag, so a recycled row skips
 * the findViewById calls. The forum and last-post lines get a localized prefix from resources.
 */
package com.prirolor.xsubs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirolor.xsubs.R;

import java.util.ArrayList;

public class AdapterForumShowNew extends BaseAdapter
{
    private final LayoutInflater layout_inflater;
    private final Context mctx;
    /**
     * The six lists are kept by reference and indexed by the same row position, so each must be at
     * least as long as the topic-title list that sets the row count.
     */
    private final ArrayList<String>
            array_list_topic_title, array_list_by_user,
            array_list_forum_title, aray_list_number_of_answers,
            array_list_last_post_title, array_list_unread;

    public AdapterForumShowNew
            (
                    Context ctx,
                    ArrayList<String> result_topic_title,
                    ArrayList<String> result_by_user,
                    ArrayList<String> result_forum_title,
                    ArrayList<String> result_number_of_answers,
                    ArrayList<String> result_last_post_title,
                    ArrayList<String> unread
            )
    {
        layout_inflater = LayoutInflater.from(ctx);
        mctx = ctx;
        array_list_topic_title = result_topic_title;
        array_list_by_user = result_by_user;
        array_list_forum_title = result_forum_title;
        aray_list_number_of_answers = result_number_of_answers;
        array_list_last_post_title = result_last_post_title;
        array_list_unread = unread;
    }

    public int getCount()
    {
        // The row count comes from the topic-title list alone; with 5 titles but 4 authors,
        // drawing the fifth row throws IndexOutOfBoundsException.
        return array_list_topic_title.size();
    }

    public String getItem(int position)
    {
        return array_list_topic_title.get(position);
    }

    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public int getItemViewType(int position)
    {
        // Type 0 selects the unread layout and type 1 the read one; any value other than exactly
        // "UNREAD" (case-sensitive) counts as read, and a null entry throws here.
        return (array_list_unread.get(position).equals("UNREAD") ? 0 : 1);
    }

    public int getViewTypeCount()
    {
        // Must equal the number of distinct values getItemViewType returns, so the list view keeps
        // one recycle pool per layout and never hands an unread row's view to a read row.
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;
        int type = getItemViewType(position);

        // A recycled view always comes from the pool of its own type, so only a freshly inflated
        // view needs the layout chosen by type.
        if (convertView == null)
        {

            switch (type)
            {
                case 0:
                    convertView = layout_inflater.inflate(R.layout.adapter_forum_show_new_unread, null);
                    break;

                case 1:
                    convertView = layout_inflater.inflate(R.layout.adapter_forum_show_new, null);
                    break;

                default:
                    break;
            }

            // One holder shape serves both layouts, so both must contain all seven ids looked up
            // below.
            holder = new ViewHolder();

            holder.tv_topic_title = (TextView) convertView
                    .findViewById(R.id.tv_topic_title);

            holder.tv_by_user = (TextView) convertView
                    .findViewById(R.id.tv_by_user);

            holder.tv_forum_title = (TextView) convertView
                    .findViewById(R.id.tv_forum_title);

            holder.tv_number_of_answers = (TextView) convertView
                    .findViewById(R.id.tv_number_of_answers);

            holder.tv_last_post_title = (TextView) convertView
                    .findViewById(R.id.tv_last_post_title);

            holder.img_unread = (ImageView) convertView
                    .findViewById(R.id.img_unread);

            holder.img_read = (ImageView) convertView
                    .findViewById(R.id.img_read);

            // Storing the holder as the tag lets later calls for a recycled view reuse these
            // lookups in the else branch.
            convertView.setTag(holder);

        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_topic_title.setText(array_list_topic_title.get(position));

        holder.tv_by_user.setText(array_list_by_user.get(position));

        // Renders as the localized forum word, a space, then the forum title; the same pattern
        // builds the last-post line below.
        holder.tv_forum_title.setText(
                mctx.getResources().getString(R.string.forum)
                        + " "
                        + array_list_forum_title.get(position));

        holder.tv_number_of_answers.setText(aray_list_number_of_answers.get(position));

        holder.tv_last_post_title.setText(
                mctx.getResources().getString(R.string.last_post)
                        + " "
                        + array_list_last_post_title.get(position));

        // show unread or read images
        if (array_list_unread.get(position).equals("UNREAD"))
        {
            // Both images are set on every call, so neither keeps a visibility left over from an
            // earlier bind of the same view.
            holder.img_read.setVisibility(View.GONE);
            holder.img_unread.setVisibility(View.VISIBLE);

        } else
        {
            holder.img_unread.setVisibility(View.GONE);
            holder.img_read.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the child views of one inflated row, so each is found once per view rather than once
     * per bind.
     */
    private class ViewHolder
    {
        TextView
                tv_topic_title,
                tv_by_user,
                tv_forum_title,
                tv_number_of_answers,
                tv_last_post_title;

        ImageView
                img_unread,
                img_read;
    }
}
