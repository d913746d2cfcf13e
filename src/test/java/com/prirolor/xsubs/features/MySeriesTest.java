/*
 * Tests the saved-series screens: AddSerieSQL for adding, looking up, renaming, checking, saving,
 * exporting, importing and deleting series, Syncs for a series' sync names, and the older
 * AddSeries screen over the same myseries table. Each action goes through the UI: typing, menu and
 * context items, swipe menus and dialog buttons pressed with tap. The result is then read back
 * from the database with query. The file test needs storage granted and external storage mounted
 * before the screen writes or reads its files.
 */
package com.prirolor.xsubs.features;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirolor.xsubs.AddSeries;
import com.prirolor.xsubs.R;
import com.prirolor.xsubs.SiteTest;
import com.prirolor.xsubs.browse.BrowserSeasons;
import com.prirolor.xsubs.main.MainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import static com.prirolor.xsubs.features.SiteFeaturesTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MySeriesTest extends SiteTest {

    @Test
    public void addLookUpSyncsAndDeleteMySeries() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.button_goto_add_serie).performClick();
        AddSerieSQL activity = open(AddSerieSQL.class, next_started(main));
        AutoCompleteTextView field = activity.findViewById(R.id.auto_complete_tv_serie);
        type(field, "The Flash [2014]");
        type(field, "Lost");
        // The list is sorted while the table keeps insertion order: row 0 is Lost and row 1 is The
        // Flash [2014].
        ListView list = activity.findViewById(R.id.lv_series);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("The Flash [2014]", "Lost"), query("SELECT serie FROM myseries", "serie"));
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.side_index)).getChildCount());
        type(field, "Lost");
        assertEquals(string(R.string.duplicate), toast());
        // A name of only a space counts as empty and sets an error on the field instead of being
        // saved.
        type(field, " ");
        assertEquals(string(R.string.empty_text), field.getError().toString());

        list.performItemClick(null, 1, 1); // The Flash [2014], looked up as "Flash (The) [2014]"
        tap(DialogInterface.BUTTON_POSITIVE);
        // The lookup runs in the background, so the test waits until the seasons screen has been
        // started.
        wait_for(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent seasons = next_started(activity);
        assertEquals(BrowserSeasons.class.getName(), seasons.getComponent().getClassName());
        assertEquals("2", seasons.getStringExtra("SRSID"));

        View row = list.getChildAt(0); // Lost: its swipe menu, syncs then delete
        // The swipe is made at the row's vertical centre, top + height / 2, to open that row's
        // menu.
        swipe(list, row.getTop() + row.getHeight() / 2);
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(0);
        menu.getChildAt(0).performClick();
        Intent syncs = next_started(activity);
        assertEquals(Syncs.class.getName(), syncs.getComponent().getClassName());
        assertEquals("Lost", syncs.getStringExtra("SerieName"));
        // SerieID is the row's table id, passed as a string.
        assertEquals(query("SELECT id FROM myseries WHERE serie = 'Lost'", "id").get(0), syncs.getStringExtra("SerieID"));

        // The menu is swiped open again before its delete button is used.
        swipe(list, row.getTop() + row.getHeight() / 2);
        menu.getChildAt(1).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("The Flash [2014]"), query("SELECT serie FROM myseries", "serie"));
    }

    @Test
    public void renameAndCheckTheNames() {
        add_series("Lots");
        AddSerieSQL activity = open(AddSerieSQL.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_check_for_mistakes));
        // The mistake check names the misspelt "Lots" in its dialog.
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("Lots"));

        activity.onContextItemSelected(context_item(1, 0));
        ((EditText) dialog().findViewById(R.id.et_input_name)).setText("Lost");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Lost"), query("SELECT serie FROM myseries", "serie"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_check_for_mistakes));
        // After the rename, the same check finds nothing and toasts no_mistakes_found.
        assertEquals(string(R.string.no_mistakes_found), toast());
    }

    @Test
    public void saveLoadExportImportAndClearTheList() throws Exception {
        grant_storage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        add_series("Lost", "Friends", "Law & Order");
        AddSerieSQL activity = open(AddSerieSQL.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_to_sd));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.save_db_to_sd_success), toast());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_export_to_windows_xsubs_alert));
        tap(DialogInterface.BUTTON_POSITIVE);
        // Java's "Unicode" charset decodes UTF-16 using its byte-order mark. Names are XML-escaped
        // in the export, so & appears as &amp;.
        String xsa = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "myseries.xsa").toPath()), Charset.forName("Unicode"));
        assertTrue(xsa.contains("<Info SeriesName=\"Lost\""));
        assertTrue(xsa.contains("<Info SeriesName=\"Law &amp; Order\""));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_edit_boxes));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, query("SELECT serie FROM myseries", "serie").size());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_load_from_sd));
        tap(DialogInterface.BUTTON_POSITIVE);
        // Loading restores the copy saved above in its original order.
        assertEquals(Arrays.asList("Lost", "Friends", "Law & Order"), query("SELECT serie FROM myseries", "serie"));

        // series.txt of the older version: a count, then the names
        try (DataOutputStream out = new DataOutputStream(activity.openFileOutput("series.txt", 0))) {
            // writeInt writes the count as four big-endian bytes, and writeUTF writes each name as
            // a two-byte length followed by modified UTF-8.
            out.writeInt(2);
            out.writeUTF("Lost");
            out.writeUTF("Joey");
        }
        // The screen is reopened after the file is written, and the import then reads it.
        activity = open(AddSerieSQL.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_import_from_old_version));
        tap(DialogInterface.BUTTON_POSITIVE);
        // Friends, Joey and the two L names, Lost and Law & Order, give the three letters checked
        // next.
        assertTrue(query("SELECT serie FROM myseries", "serie").contains("Joey"));
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.side_index)).getChildCount()); // F, J and L

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_pick_series));
        ListView pick = dialog().findViewById(R.id.lv_pick_series);
        String first = (String) pick.getAdapter().getItem(0);
        pick.performItemClick(null, 0, 0);
        // Picking a row adds that series to the table.
        assertTrue(query("SELECT serie FROM myseries", "serie").contains(first));
        assertEquals(pick.getAdapter().getCount(), pick.getCount()); // the list knows of the picked row's removal
    }

    @Test
    public void syncsAreKeptForTheSeries() {
        add_series("Lost");
        String id = query("SELECT id FROM myseries", "id").get(0);
        Syncs activity = open(Syncs.class, new Intent().putExtra("SerieID", id).putExtra("SerieName", "Lost"));
        AutoCompleteTextView field = activity.findViewById(R.id.et_sync);
        type(field, "HDTV.LOL");
        type(field, "HDTV.LOL");
        // Adding the same sync twice is refused with sync_duplicate.
        assertEquals(string(R.string.sync_duplicate), toast());
        type(field, "");
        assertEquals(string(R.string.empty_sync), field.getError().toString());
        type(field, "720p.DIMENSION");
        // Syncs are stored under the series id in sindex. ORDER BY puts "720p…" before "HDTV…"
        // because '7' sorts before 'H'.
        assertEquals(Arrays.asList("720p.DIMENSION", "HDTV.LOL"), query("SELECT syncs FROM mysyncs WHERE sindex = " + id + " ORDER BY syncs", "syncs"));

        ListView list = activity.findViewById(R.id.lv);
        // Row 0 is HDTV.LOL, the first sync added, and confirming deletes it from both the table
        // and the adapter.
        list.performItemClick(null, 0, 0);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("720p.DIMENSION"), query("SELECT syncs FROM mysyncs", "syncs"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theOlderScreenWorksOnTheSameList() {
        add_series("Lost");
        AddSeries activity = open(AddSeries.class);
        ListView list = activity.findViewById(R.id.lv_series);
        assertEquals(1, list.getAdapter().getCount());
        type(activity.findViewById(R.id.auto_complete_tv_serie), "Joey");
        // The older screen writes to the same table, in insertion order, while its list shows Joey
        // before Lost.
        assertEquals(Arrays.asList("Lost", "Joey"), query("SELECT serie FROM myseries", "serie"));
        list.performItemClick(null, 1, 1); // a tap on Lost offers to delete it
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Joey"), query("SELECT serie FROM myseries", "serie"));
    }
}
