/*
 * Feeds a drawer list from a titles array and an icons TypedArray that are matched by position.
 * getItemViewType splits rows into two kinds, and getView inflates the header layout for kind 0
 * and the normal layout for kind 1, so the two methods must agree on which positions are headers.
 * The adapter only reads the arrays it is given.
 */
package com.prirolor.xsubs.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirolor.xsubs.R;

public class AdapterNavigationDrawer extends ArrayAdapter<String> {

    private final LayoutInflater layout_inflater;
    private final String[] table_titles;
    private final TypedArray array_icons;
    private final int m_normal_view;
    private final int m_header_view;

    public AdapterNavigationDrawer(Context ctx, int normal_view, int header_view, String[] titles, TypedArray icons) {

        super(ctx, normal_view, titles);
        layout_inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        table_titles = titles;
        array_icons = icons;
        m_normal_view = normal_view;
        m_header_view = header_view;
    }

    @Override
    public int getCount() {
        // The row count comes from the titles array, so the icons TypedArray needs an entry at
        // every non-header position below this count.
        return table_titles.length;
    }

    @Override
    public String getItem(int position) {
        return table_titles[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Only positions 8 and 11 use the header layout. Every other position is a normal row that
        // takes its icon from the same index.
        if (position == 8 || position == 11)
            return 0;
        else
            return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView tv;
        View view;

        if (getItemViewType(position) == 0) {

            // Header rows show no icon, so array_icons is never read at positions 8 and 11.
            view = layout_inflater.inflate(m_header_view, null);
            tv = (TextView) view.findViewById(R.id.navigation_text_header);
            tv.setText(table_titles[position]);

        } else {

            view = layout_inflater.inflate(m_normal_view, null);
            ImageView icon = (ImageView) view.findViewById(R.id.navigation_icon);
            icon.setImageDrawable(array_icons.getDrawable(position));
            tv = (TextView) view.findViewById(R.id.navigation_text);
            tv.setText(table_titles[position]);

        }
        return view;
    }
}
