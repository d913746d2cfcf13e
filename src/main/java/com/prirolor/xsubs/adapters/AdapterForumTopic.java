/*
 * Feeds a list view with the topics of one forum, drawn from six parallel string lists read at the
 * same position. Like the new-topics adapter, it picks an unread or read row layout per position
 * and caches child views in a ViewHolder tag. The status list has three outcomes, "UNREAD",
 * "CLOSED" and anything else, and each shows exactly one of three icons. Titles that start with a
 * fixed prefix get a highlight colour, and every other title has its colour reset to black.
 */
package com.prirolor.xsubs.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirolor.xsubs.R;

import java.util.ArrayList;

// ----------------------------------------------------------------
// ---------------------- topic
// ----------------------------------------------------------------

public class AdapterForumTopic extends BaseAdapter
{

    /* Variables */
    private final LayoutInflater layout_inflater;
    /**
     * Used only to fetch the localized last-post prefix from resources.
     */
    private final Context mctx;
    /**
     * Kept by reference and indexed by row position; each list must be at least as long as the
     * title list, which alone sets the row count.
     */
    private final ArrayList<String> array_list_title_posts, array_list_by_user,
            array_list_number_of_answers, array_list_number_of_hits,
            array_list_last_post, array_list_unread;

    public AdapterForumTopic
            (
                    Context ctx,
                    ArrayList<String> title_posts,
                    ArrayList<String> by_user,
                    ArrayList<String> number_of_answers,
                    ArrayList<String> number_of_hits,
                    ArrayList<String> last_post,
                    ArrayList<String> unread
            )
    {
        layout_inflater = LayoutInflater.from(ctx);
        mctx = ctx;
        array_list_title_posts = title_posts;
        array_list_by_user = by_user;
        array_list_number_of_answers = number_of_answers;
        array_list_number_of_hits = number_of_hits;
        array_list_last_post = last_post;
        array_list_unread = unread;
    }

    public int getCount()
    {
        // With 6 titles and only 5 hit counts, drawing the sixth row throws
        // IndexOutOfBoundsException.
        return array_list_title_posts.size();
    }

    public String getItem(int position)
    {
        return array_list_title_posts.get(position);
    }

    public long getItemId(int position)
    {
        // All rows share id 0.
        return 0;
    }

    public int getItemViewType(int position)
    {
        // "CLOSED" yields type 1, so a closed topic uses the read layout and differs from a read
        // topic only in which icon is visible.
        return (array_list_unread.get(position).equals("UNREAD") ? 0 : 1);
    }

    public int getViewTypeCount()
    {
        // Must equal the number of distinct types above, so recycled views are matched to rows of
        // the same layout.
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;
        int type = getItemViewType(position);

        if (convertView == null)
        {
            holder = new ViewHolder();

            // getItemViewType only returns 0 or 1, so one of the first two cases runs.
            switch (type)
            {
                case 0:
                    convertView = layout_inflater.inflate(R.layout.adapter_forum_topic_unread, null);
                    break;

                case 1:
                    convertView = layout_inflater.inflate(R.layout.adapter_forum_topic, null);
                    break;

                default:
                    break;
            }

            // Both layouts must provide all eight ids, including img_closed, since one holder
            // shape serves both.
            holder.tv_title_post = (TextView) convertView
                    .findViewById(R.id.tv_title_post);

            holder.tv_by_user = (TextView) convertView
                    .findViewById(R.id.tv_by_user);

            holder.tv_number_of_answers = (TextView) convertView
                    .findViewById(R.id.tv_number_of_answers);

            holder.tv_number_of_hits = (TextView) convertView
                    .findViewById(R.id.tv_number_of_hits);

            holder.tv_last_post = (TextView) convertView
                    .findViewById(R.id.tv_last_post);

            holder.img_unread = (ImageView) convertView
                    .findViewById(R.id.img_unread);

            holder.img_read = (ImageView) convertView
                    .findViewById(R.id.img_read);

            holder.img_closed = (ImageView) convertView
                    .findViewById(R.id.img_closed);

            convertView.setTag(holder);

        }
        else
        {
            // The tag holds the holder set when this view was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_title_post.setText(array_list_title_posts.get(position));

        holder.tv_by_user.setText(array_list_by_user.get(position));

        holder.tv_number_of_answers.setText(array_list_number_of_answers.get(position));

        holder.tv_number_of_hits.setText(array_list_number_of_hits.get(position));

        // Renders as the localized last-post word, a space, then the last-post text.
        holder.tv_last_post.setText(
                mctx.getResources().getString(R.string.last_post)
                        + " "
                        + array_list_last_post.get(position));

        // The prefix match is exact and case-sensitive, so a title with a leading space is not
        // highlighted. The else branch must set black explicitly, because a recycled view may
        // still carry the highlight colour from the title it showed before.
        if (array_list_title_posts.get(position).startsWith("Σημαντικό:")) {
            holder.tv_title_post.setTextColor(Color.parseColor("#0d33a5"));
        } else {
            holder.tv_title_post.setTextColor(Color.parseColor("#000000"));
        }

        // show unread or read images
        if (array_list_unread.get(position).equals("UNREAD"))
        {
            // Every branch sets all three icons, so no icon stays visible from an earlier bind of
            // the same view.
            holder.img_read.setVisibility(View.GONE);
            holder.img_unread.setVisibility(View.VISIBLE);
            holder.img_closed.setVisibility(View.GONE);
        }
        else if (array_list_unread.get(position).equals("CLOSED"))
        {
            // A closed topic is drawn in the read layout, with the read icon hidden and only the
            // closed icon shown.
            holder.img_read.setVisibility(View.GONE);
            holder.img_unread.setVisibility(View.GONE);
            holder.img_closed.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.img_read.setVisibility(View.VISIBLE);
            holder.img_unread.setVisibility(View.GONE);
            holder.img_closed.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches one row's child views; img_closed exists only in this adapter's layouts.
     */
    private class ViewHolder
    {
        TextView
                tv_title_post,
                tv_by_user,
                tv_number_of_answers,
                tv_number_of_hits,
                tv_last_post;

        ImageView
                img_unread,
                img_read,
                img_closed;
    }
}
