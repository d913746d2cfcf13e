/*
 * Exercises the air dates screens through SiteTest's helpers: the full list reached from the main
 * screen, the list filtered to the saved series, and the older BrowserAirDates and AirDatesFilter
 * screens. Each step clicks a control, takes the intent the current activity started with
 * next_started, checks its extras and then opens the target activity with it. In this way the
 * tests follow real navigation without a running system.
 */
package com.prirolor.xsubs.airdates;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prirolor.xsubs.AirDatesFilter;
import com.prirolor.xsubs.BrowserAirDates;
import com.prirolor.xsubs.DetailActivityAirDates;
import com.prirolor.xsubs.R;
import com.prirolor.xsubs.SiteTest;
import com.prirolor.xsubs.general.Item;
import com.prirolor.xsubs.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AirDatesTest extends SiteTest {

    @Test
    public void allAirDatesInTheAppsWordsAndTheirDetails() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.button_all_airdates).performClick();
        // The button's effect is observed only as a started intent, and opening that intent
        // reproduces the navigation.
        BrowserAirdatesPogDesign activity = open(BrowserAirdatesPogDesign.class, next_started(main));
        ListView list = list(activity, R.id.lv);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Breaking Bad", text(list, 0, R.id.tv_title));
        // Position 1 is the second show, whose episode passes in the EPISODE extra.
        list.performItemClick(null, 1, 1);
        Intent detail = next_started(activity);
        assertEquals("Flash of Two Worlds", detail.getStringExtra("EPISODE"));
        // The extra itself is the failure message, so a failing run shows the text that contained
        // "day".
        assertTrue(detail.getStringExtra("UNTIL_AIRDATE"), !detail.getStringExtra("UNTIL_AIRDATE").contains("day"));
        DetailActivityPogDesign shown = open(DetailActivityPogDesign.class, detail);
        assertTrue(((TextView) shown.findViewById(R.id.tv_desc)).getText().toString().contains("Flash of Two Worlds"));
        ((Item) list.getAdapter().getItem(1)).setDesc(""); // a show with no episode name
        // Once the item's description is blank, the row view must show an empty description rather
        // than keep an older text.
        assertEquals("", recycled(list, R.id.tv_desc));
    }

    /**
     * The filter screen goes through three states: no saved series gives the read-error toast, a
     * series without air dates gives no_airdate, and two series with dates give two rows.
     */
    @Test
    public void airDatesOfMySeriesOnly() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.button_filter_airdates).performClick();
        // The same intent is reused to reopen the screen after each change to the saved series.
        Intent filter = next_started(main);
        AirDatesPogDesignFilter activity = open(AirDatesPogDesignFilter.class, filter);
        // Called only for its effect before the toast is read; the returned list is not needed.
        list(activity, R.id.lv);
        assertEquals(string(R.string.error_reading_pogdesign_file), toast());

        add_series("Lost");
        activity = open(AirDatesPogDesignFilter.class, filter);
        list(activity, R.id.lv);
        assertEquals(string(R.string.no_airdate), toast());

        add_series("The Flash [2014]", "Sherlock [2010]");
        ListView list = list(open(AirDatesPogDesignFilter.class, filter), R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        // The bracketed year is dropped from the title shown: "The Flash [2014]" is listed as "The
        // Flash".
        assertEquals("The Flash", text(list, 0, R.id.tv_title));
    }

    /**
     * Checks that the older air dates screens still list, open details and filter by saved series.
     */
    @Test
    public void theOlderScreensWork() {
        BrowserAirDates all = open(BrowserAirDates.class);
        ListView list = list(all, R.id.lv);
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        DetailActivityAirDates detail = open(DetailActivityAirDates.class, next_started(all));
        assertEquals("Sherlock", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

        add_series("Joey");
        // A freshly opened older filter screen lists the newly saved Joey first.
        assertEquals("Joey", text(list(open(AirDatesFilter.class), R.id.lv), 0, R.id.tv_title));
    }
}
