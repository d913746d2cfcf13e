/*
 * Supplies the rows of a navigation drawer list from a title array and a matching icon TypedArray.
 * Position 1 becomes a header row that shows only its title. Every other position inflates the
 * normal layout and shows the icon at that index next to the title. The row count comes from the
 * title array, so the icon array needs an entry at every non-header index.
 */
package com.prirolor.xsubs;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Navigation drawer adapter: position 1 is drawn as a header, every other position as an icon entry.
 */
class AdapterNavigationDrawer extends ArrayAdapter<String> {


    /**
     * Icons are read by list position, so entry i here belongs to title i; the slot at the header
     * index is never read.
     */
    private final TypedArray array_icons;
    private final String[] table_titles;
    private final LayoutInflater layout_inflater;
    private final int m_normal_view;
    private final int m_header_view;

    AdapterNavigationDrawer(Context ctx, int resource, int header_layout, String[] objects, TypedArray icons) {
        super(ctx, resource, objects);
        layout_inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        table_titles = objects;
        array_icons = icons;
        m_normal_view = resource;
        m_header_view = header_layout;
    }

    @Override
    public int getCount() {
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

    /**
     * getView branches on this result. For example, position 0 gives 1 (icon row) and position 1
     * gives 0 (header row).
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 1) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The header layout must contain navigation_text_header, and the normal layout navigation_icon
     * and navigation_text; otherwise findViewById returns null and the setter calls throw.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (getItemViewType(position) == 0) {
            view = layout_inflater.inflate(m_header_view, null);
            TextView text_view = (TextView) view.findViewById(R.id.navigation_text_header);
            text_view.setText(table_titles[position]);
        } else {
            view = layout_inflater.inflate(m_normal_view, null);
            ImageView image_view = (ImageView) view.findViewById(R.id.navigation_icon);
            image_view.setImageDrawable(array_icons.getDrawable(position));
            TextView tv = (TextView) view.findViewById(R.id.navigation_text);
            tv.setText(table_titles[position]);
        }

        return view;
    }

}
