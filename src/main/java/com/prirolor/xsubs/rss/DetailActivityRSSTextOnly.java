/*
 * Text-only detail screen for a feed entry: it reads the title, download link and summary from the
 * Intent extras and shows them, with the link as a tappable HTML anchor. The "nosummary" sentinel
 * from ParserBrowserRSS is replaced by a localized notice, and the "pref_hide_summary" preference
 * swaps any summary for a hidden-summary message.
 */
package com.prirolor.xsubs.rss;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.main.NavigationDrawer;

public class DetailActivityRSSTextOnly extends NavigationDrawer {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View content_view = inflater.inflate(R.layout.activity_detail_rss_text_only, null, false);
      drawer_layout.addView(content_view, 0);

      TextView tv_title = (TextView) findViewById(R.id.tv_title);
      TextView tv_details = (TextView) findViewById(R.id.tv_desc);

      // Makes the generated anchor respond to taps.
      tv_details.setMovementMethod(LinkMovementMethod.getInstance());

      //Get data we passed
      Bundle bundle = (Bundle) getIntent().getExtras();
      String title = bundle.getString("title");
      // The "summary" extra holds the entry's link href, which RecentSubsRSSOnlyText puts under
      // that key.
      String sub_url = bundle.getString("summary");
      String summary = bundle.getString("Thesummary");

      // "Thesummary" must be present; if the extra is missing, this call throws.
      if (summary.equals("nosummary")) {
         summary = getBaseContext().getResources().getString(R.string.no_sub_summary);
      }

      //Read settings
      SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
      Boolean hide_summary = shared_preferences.getBoolean("pref_hide_summary", false);

      // Applied after the sentinel check, so the preference wins in both cases.
      if (hide_summary) {
         summary = getBaseContext().getResources().getString(R.string.hidden_summary);
      }

      tv_title.setText(title);
      // The summary goes into the HTML as-is, so any tags inside it are rendered.
      tv_details.setText(Html.fromHtml("<b>" + getBaseContext().getResources().getString(R.string.save_sub) + "</b> <a href=\"" + sub_url + "\">" + getBaseContext().getResources().getString(R.string.link) + "</a><br><br><b>" + getBaseContext().getResources().getString(R.string.sub_summary) + "</b><br>" + summary));
   }
}
