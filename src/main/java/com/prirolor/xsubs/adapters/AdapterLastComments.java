/*
 * Shows recent comments from one flat string list in which every four consecutive entries describe
 * a comment: user at offset 0, series title at offset 1 and comment text at offset 2, while offset
 * 3 is not read here. getView turns smiley codes in the text into img tags through
 * offline_emotions. It then renders the HTML with an ImageGetter that maps each img source to a
 * bundled drawable, so no image is downloaded.
 */
package com.prirolor.xsubs.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirolor.xsubs.R;

import java.util.ArrayList;

public class AdapterLastComments extends BaseAdapter
{
    /**
     * Used by the ImageGetter to resolve bundled drawables by name.
     */
    private final Context mcontext;
    private final LayoutInflater layout_inflater;
    /**
     * A flat list read in groups of four entries per row, not one entry per row.
     */
    private final ArrayList<String> array_list_results;

    public AdapterLastComments (Context ctx, ArrayList<String> results)
    {
        mcontext = ctx;
        layout_inflater = LayoutInflater.from(ctx);
        array_list_results = results;
    }

    public int getCount()
    {
        // Integer division drops a trailing partial group: 10 entries give 2 rows, and entries 8
        // and 9 are never shown.
        return array_list_results.size() / 4;
    }

    public String getItem(int position)
    {
        return array_list_results.get(position);
    }

    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();

            convertView = layout_inflater.inflate(R.layout.adapter_last_comments, null);

            holder.tv_user = (TextView) convertView
                    .findViewById(R.id.tv_user);

            holder.tv_comment = (TextView) convertView
                    .findViewById(R.id.tv_comment);

            holder.tv_title_serie = (TextView) convertView
                    .findViewById(R.id.tv_title_serie);

            convertView.setTag(holder);

        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row 2, for example, reads indices 8, 9 and 10 for user, series title and comment.
        holder.tv_user.setText(array_list_results.get(position * 4));
        holder.tv_title_serie.setText(array_list_results.get(position * 4 + 1));

        // Smileys are converted first, so fromHtml already sees img tags and routes them to the
        // ImageGetter.
        String comment_emotions = offline_emotions(array_list_results.get(position * 4 + 2));
        holder.tv_comment.setText(Html.fromHtml(comment_emotions, new Html.ImageGetter()
        {
            @Override
            public Drawable getDrawable(String source)
            {
                // A null source skips the lookup and returns a null drawable.
                Drawable drawable = null;
                if(source != null)
                {
                    String emotion;
                    // big_smile.png also ends with smile.png, so it is checked first
                    if (source.endsWith("big_smile.png")){
                        emotion = "big_smile";
                    } else if (source.endsWith("smile.png")){
                        emotion = "smile";
                    } else if (source.endsWith("neutral.png")){
                        emotion = "neutral";
                    } else if (source.endsWith("sad.png")){
                        emotion = "sad";
                    } else if (source.endsWith("yikes.png")){
                        emotion = "yikes";
                    } else if (source.endsWith("wink.png")){
                        emotion = "wink";
                    } else if (source.endsWith("hmm.png")){
                        emotion = "hmm";
                    } else if (source.endsWith("tongue.png")){
                        emotion = "tongue";
                    } else if (source.endsWith("lol.png")){
                        emotion = "lol";
                    } else if (source.endsWith("mad.png")){
                        emotion = "mad";
                    } else if (source.endsWith("roll.png")){
                        emotion = "roll";
                    } else if (source.endsWith("cool.png")){
                        emotion = "cool";
                    } else if (source.endsWith("heart.png")){
                        emotion = "heart";
                    } else {
                        emotion = "offline_image";
                    }
                    // Every name chosen above must exist as a drawable in this package for the
                    // lookup to find it.
                    int source_id = mcontext.getResources().getIdentifier(emotion, "drawable", mcontext.getPackageName());
                    drawable = ContextCompat.getDrawable(mcontext, source_id);
                    // Html.fromHtml draws an image only inside its bounds; the intrinsic size
                    // keeps each emoticon at its natural size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }

                return drawable;
            }

        }, null));

        return convertView;
    }

    private class ViewHolder
    {
        TextView
                tv_user, tv_comment,
                tv_title_serie;
    }

    // change smiley codes to images
    private String offline_emotions(String text)
    {
        // Replacements run in order over the whole text. A longer code that shares its start with
        // a shorter one is listed first: "<333" comes before "<3", so it becomes three hearts
        // rather than one heart followed by "33". The inserted src values carry no scheme, so a
        // later code such as ":/" never matches inside an img tag that was already inserted.
        text = text.replace(":)", "<img src=\"www.xsubs.tv/smile.png\"></img>");
        text = text.replace(":-)", "<img src=\"www.xsubs.tv/smile.png\"></img>");
        text = text.replace(":(", "<img src=\"www.xsubs.tv/sad.png\"></img>");
        text = text.replace(":-(", "<img src=\"www.xsubs.tv/sad.png\"></img>");
        text = text.replace("<333", "<img src=\"www.xsubs.tv/heart.png\"></img><img src=\"www.xsubs.tv/heart.png\"></img><img src=\"www.xsubs.tv/heart.png\"></img>");
        text = text.replace("<3", "<img src=\"www.xsubs.tv/heart.png\"></img>");
        text = text.replace(":D", "<img src=\"www.xsubs.tv/big_smile.png\"></img>");
        text = text.replace(":P", "<img src=\"www.xsubs.tv/tongue.png\"></img>");
        text = text.replace(":-P", "<img src=\"www.xsubs.tv/tongue.png\"></img>");
        text = text.replace(":O", "<img src=\"www.xsubs.tv/yikes.png\"></img>");
        text = text.replace(":/", "<img src=\"www.xsubs.tv/hmm.png\"></img>");
        text = text.replace(";-)", "<img src=\"www.xsubs.tv/wink.png\"></img>");
        text = text.replace(";)", "<img src=\"www.xsubs.tv/wink.png\"></img>");

        // Plain text comes back with each known smiley replaced by one or more img tags; unknown
        // codes are left as typed.
        return text;
    }
}
