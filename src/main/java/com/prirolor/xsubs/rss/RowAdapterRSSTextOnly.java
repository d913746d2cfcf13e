/*
 * Binds feed Items to text-only list rows with a title and a date, for use by
 * RecentSubsRSSOnlyText. getView inflates a row only when no recycled view is supplied and keeps a
 * ViewHolder as the row's tag. It sets each text view only when both the view and a non-blank
 * value exist.
 */
package com.prirolor.xsubs.rss;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.Item;

import java.util.List;

public class RowAdapterRSSTextOnly extends ArrayAdapter<Item> {
   private final Activity activity;
   private final List<Item> items;
   private final int row;

   public RowAdapterRSSTextOnly(Activity act, int resource, List<Item> arrayList) {
      super(act, resource, arrayList);
      activity = act;
      row = resource;
      items = arrayList;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      ViewHolder view_holder;
      // Recycled rows come back with the holder set below, so inflation and setTag happen once per
      // row view.
      if (view == null) {
         LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         view = inflater.inflate(row, null);

         view_holder = new ViewHolder();
         view.setTag(view_holder);
      } else {
         view_holder = (ViewHolder) view.getTag();
      }
      // Out-of-range positions leave the row as it was.
      if (items != null && position + 1 <= items.size()) {
         Item objBean = items.get(position);

         view_holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
         view_holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
         view_holder.tv_date = (TextView) view.findViewById(R.id.tv_date);

         //############ SET DATA ##############

         if (view_holder.tv_title != null && objBean.getTitle() != null && objBean.getTitle().trim().length() > 0) {
            // Rendered through Html.fromHtml; a blank title leaves the view's current text in
            // place.
            view_holder.tv_title.setText(Html.fromHtml(objBean.getTitle()));
         }

         if (view_holder.tv_desc != null && objBean.getDesc() != null && objBean.getDesc().trim().length() > 0) {
            // The link stays out of the row; the view is blanked only when the item has a
            // non-blank link.
            view_holder.tv_desc.setText("");
         }
         if (view_holder.tv_date != null && objBean.getPubdate() != null && objBean.getPubdate().trim().length() > 0) {
            // Dates arrive already reformatted by ParserBrowserRSS, with "T" replaced by a space
            // and "Z" removed.
            view_holder.tv_date.setText(Html.fromHtml(objBean.getPubdate()));
         }
         //############ END OF SET DATA ########
      }
      return view;
   }

   /**
    * Its fields are refreshed from the row on every bind.
    */
   public class ViewHolder {
      public TextView tv_title;
      public TextView tv_desc;
      public TextView tv_date;
   }
}
