/*
 * Tests the home-screen widgets through Robolectric's ShadowAppWidgetManager. The launcher
 * widget's six buttons must start their screens. The subtitles widget is checked for its
 * last-update time, its refresh and settings buttons, the rows its WidgetSubsService factory gives
 * and its offline view. Preferences are changed between steps, and each newly built factory must
 * reflect them.
 */
package com.prirolor.xsubs.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.SiteTest;
import com.prirolor.xsubs.airdates.AirDatesPogDesignFilter;
import com.prirolor.xsubs.features.AddSerieSQL;
import com.prirolor.xsubs.features.OneTimeSearch;
import com.prirolor.xsubs.features.SearchSerie;
import com.prirolor.xsubs.main.MainActivity;
import com.prirolor.xsubs.recentsubs.FragmentsActivityRecentSubs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetsTest extends SiteTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric's shadow of the app widget manager creates widgets and returns their inflated
     * views, so a click on one of those views runs the widget's click intent.
     */
    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    @Test
    public void theSixButtonsOpenTheirScreens() {
        int id = widgets().createWidget(Widget.class, R.layout.layout_widget);
        View widget = widgets().getViewFor(id);
        int[] buttons = {R.id.button_xsubs, R.id.button_search_now, R.id.button_recent_subs, R.id.button_search_serie, R.id.button_add_serie, R.id.button_pogdesign};
        Class<?>[] screens = {MainActivity.class, OneTimeSearch.class, FragmentsActivityRecentSubs.class, SearchSerie.class, AddSerieSQL.class, AirDatesPogDesignFilter.class};
        // buttons and screens are parallel arrays and must stay in the same order. After each
        // click, idle runs before the next started activity is read.
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Builds and creates the service anew and asks it for a factory with an empty intent, so each
     * call's factory reads the preferences as they are at that moment.
     */
    private RemoteViewsService.RemoteViewsFactory factory() {
        WidgetSubsService service = Robolectric.buildService(WidgetSubsService.class).create().get();
        return service.onGetViewFactory(new Intent());
    }

    @Test
    public void theSubtitlesWidgetListsTheRecentSubtitlesAndOpensOne() {
        int id = widgets().createWidget(WidgetSubs.class, R.layout.layout_widget_subs);
        TextView updated = widgets().getViewFor(id).findViewById(R.id.tv_widget_last_update);
        // The last-update text must be two digits, two digits and four digits separated by
        // slashes, then hours and minutes. It is cleared before the refresh, so a non-empty text
        // afterwards shows that the refresh wrote it again.
        assertTrue(updated.getText().toString().matches("\\d\\d/\\d\\d/\\d{4} - \\d\\d:\\d\\d"));
        widgets().getViewFor(id).findViewById(R.id.widget_button_settings).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        updated.setText("");
        widgets().getViewFor(id).findViewById(R.id.widget_button_refresh).performClick();
        idle();
        assertTrue(((TextView) widgets().getViewFor(id).findViewById(R.id.tv_widget_last_update)).getText().length() > 0);

        // The custom theme's title color 0xFFFFFF00 and text size "16" must reach the first row.
        // The size is compared in sp by dividing the pixel size by scaledDensity, with a tolerance
        // of 0.01.
        prefs().edit().putBoolean("pref_custom_widget_subs_theme", true).putInt("widget_subs_title_text_color", 0xFFFFFF00)
                .putString("pref_widget_subs_text_size", "16").commit();
        RemoteViewsService.RemoteViewsFactory factory = factory();
        assertEquals(7, factory.getCount()); // all four groups
        RemoteViews row = factory.getViewAt(0);
        View view = row.apply(app(), new FrameLayout(app()));
        TextView title = view.findViewById(R.id.tv_title);
        assertEquals("Lost", title.getText().toString());
        assertEquals(0xFFFFFF00, title.getCurrentTextColor());
        assertEquals(16f, title.getTextSize() / app().getResources().getDisplayMetrics().scaledDensity, 0.01);

        // Showing only new subtitles must cut the rows from seven to five.
        prefs().edit().putBoolean("pref_widget_subs_only_new_subs", true).commit();
        assertEquals(5, factory().getCount());

        // With pref_hide_images off, the row loads its poster, and the resource its drawable came
        // from must differ from R.drawable.profile.
        prefs().edit().putBoolean("pref_hide_images", false).commit();
        ImageView poster = factory().getViewAt(0).apply(app(), new FrameLayout(app())).findViewById(R.id.img_poster);
        assertNotEquals(R.drawable.profile, shadowOf(poster.getDrawable()).getCreatedFromResId()); // the cover, in the row as it is shown
    }

    @Test
    public void offlineTheWidgetShowsItsEmptyText() {
        // With no active network, the widget must show empty_internet_view and the factory must
        // give no rows.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int id = widgets().createWidget(WidgetSubs.class, R.layout.layout_widget_subs);
        View widget = widgets().getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.empty_internet_view).getVisibility());
        assertEquals(0, factory().getCount());
    }
}
