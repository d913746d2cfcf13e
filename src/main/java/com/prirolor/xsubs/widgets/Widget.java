/*
 * Turns a home-screen widget into a launcher for six app screens. onUpdate binds each of six
 * buttons in layout_widget to a broadcast carrying one of the action strings below. The system
 * delivers those broadcasts back to onReceive, which matches the action and starts the
 * corresponding activity. The action constants are the only link between the two methods, and
 * broadcasts with any other action, including the standard widget update, go to the superclass,
 * which routes updates to onUpdate.
 */
package com.prirolor.xsubs.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.airdates.AirDatesPogDesignFilter;
import com.prirolor.xsubs.features.AddSerieSQL;
import com.prirolor.xsubs.features.OneTimeSearch;
import com.prirolor.xsubs.features.SearchSerie;
import com.prirolor.xsubs.main.MainActivity;
import com.prirolor.xsubs.recentsubs.FragmentsActivityRecentSubs;

public class Widget extends AppWidgetProvider {

	/**
	 * Each action string is used twice, as the action of the broadcast a button sends and as the
	 * key onReceive compares against, so renaming only one side leaves that button's click
	 * unmatched.
	 */
	private static final String ACTION_WIDGET_BUTTON_XSUBS = "com.prirolor.xsubs.ACTION_WIDGET_BUTTON_XSUBS";
	private static final String ACTION_WIDGET_BUTTON_SEARCH_NOW = "com.prirolor.xsubs.ACTION_WIDGET_BUTTON_SEARCH_NOW";
	private static final String ACTION_WIDGET_BUTTON_RECENT_SUBS = "com.prirolor.xsubs.ACTION_WIDGET_BUTTON_RECENT_SUBS";
	private static final String ACTION_WIDGET_BUTTON_SEARCH_SERIE = "com.prirolor.xsubs.ACTION_WIDGET_BUTTON_SEARCH_SERIE";
	private static final String ACTION_WIDGET_BUTTON_ADD_SERIE = "com.prirolor.xsubs.ACTION_WIDGET_BUTTON_ADD_SERIE";
	private static final String ACTION_WIDGET_BUTTON_POGDESIGN = "com.prirolor.xsubs.ACTION_WIDGET_BUTTON_POGDESIGN";

	/**
	 * Runs on each widget update broadcast; it only installs click handlers and sets no text or
	 * data on the views.
	 */
	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Get the layout for the App Widget and attach an on-click broadcast to each button.
		ComponentName component_name = new ComponentName(context, Widget.class);
		// Ids are fetched for every instance of this provider rather than taken from the
		// appWidgetIds argument, so every placed widget receives the same views on any update.
		int[] widget_id = appWidgetManager.getAppWidgetIds(component_name);
		// A single RemoteViews collects all six click bindings before the one push at the end of
		// the method.
		RemoteViews remote_views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);

		// Button for the main screen.
		Intent intent_main_screen = new Intent(ACTION_WIDGET_BUTTON_XSUBS);
		// All six buttons use request code 0, but they still get separate PendingIntents because
		// their intents differ in action; two intents with the same action would share one
		// PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its extras.
		PendingIntent pending_intent_main_screen = PendingIntent.getBroadcast(context, 0, intent_main_screen, PendingIntent.FLAG_UPDATE_CURRENT);
		remote_views.setOnClickPendingIntent(R.id.button_xsubs, pending_intent_main_screen);

		// Button for the one time search.
		Intent intent_search_now = new Intent(ACTION_WIDGET_BUTTON_SEARCH_NOW);
		PendingIntent pending_intent_search_now = PendingIntent.getBroadcast(context, 0, intent_search_now, PendingIntent.FLAG_UPDATE_CURRENT);
		remote_views.setOnClickPendingIntent(R.id.button_search_now, pending_intent_search_now);

		// Button for the recent subs screen.
		Intent intent_recent_subs = new Intent(ACTION_WIDGET_BUTTON_RECENT_SUBS);
		PendingIntent pending_intent_recent_subs = PendingIntent.getBroadcast(context, 0, intent_recent_subs, PendingIntent.FLAG_UPDATE_CURRENT);
		remote_views.setOnClickPendingIntent(R.id.button_recent_subs, pending_intent_recent_subs);

		// Button for the search a serie screen.
		Intent intent_search_serie = new Intent(ACTION_WIDGET_BUTTON_SEARCH_SERIE);
		PendingIntent pending_intent_search_serie = PendingIntent.getBroadcast(context, 0, intent_search_serie, PendingIntent.FLAG_UPDATE_CURRENT);
		remote_views.setOnClickPendingIntent(R.id.button_search_serie, pending_intent_search_serie);

		// Button for the edit your series screen.
		Intent intent_edit_series = new Intent(ACTION_WIDGET_BUTTON_ADD_SERIE);
		PendingIntent pending_intent_edit_series = PendingIntent.getBroadcast(context, 0, intent_edit_series, PendingIntent.FLAG_UPDATE_CURRENT);
		remote_views.setOnClickPendingIntent(R.id.button_add_serie, pending_intent_edit_series);

		// Button for the air dates screen.
		Intent intent_airdates = new Intent(ACTION_WIDGET_BUTTON_POGDESIGN);
		PendingIntent pending_intent_airdates = PendingIntent.getBroadcast(context, 0, intent_airdates, PendingIntent.FLAG_UPDATE_CURRENT);
		remote_views.setOnClickPendingIntent(R.id.button_pogdesign, pending_intent_airdates);

		// Update the widget.
		appWidgetManager.updateAppWidget(widget_id, remote_views);
	}

	/**
	 * Every button click arrives here as a broadcast, and the action is compared against each
	 * constant in turn, so at most one activity is started per broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Interpret the intent that's coming back from the Widget.
		if (ACTION_WIDGET_BUTTON_XSUBS.equals(intent.getAction())) {
			// Start the main activity.
			Intent button_intent = new Intent(context, MainActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an Activity,
			// and starting an activity from such a context without this flag throws an exception;
			// every branch below adds the same flag for the same reason.
			button_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(button_intent);
		} else if (ACTION_WIDGET_BUTTON_SEARCH_NOW.equals(intent.getAction())) {
			// Start the OneTimeSearch activity.
			Intent button_intent = new Intent(context, OneTimeSearch.class);
			button_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(button_intent);
		} else if (ACTION_WIDGET_BUTTON_RECENT_SUBS.equals(intent.getAction())) {
			// Start the FragmentsActivityRecentSubs activity.
			Intent button_intent = new Intent(context, FragmentsActivityRecentSubs.class);
			button_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(button_intent);
		} else if (ACTION_WIDGET_BUTTON_SEARCH_SERIE.equals(intent.getAction())) {
			// Start the SearchSerie activity.
			Intent button_intent = new Intent(context, SearchSerie.class);
			button_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(button_intent);
		} else if (ACTION_WIDGET_BUTTON_ADD_SERIE.equals(intent.getAction())) {
			// Start the AddSerieSQL activity.
			Intent button_intent = new Intent(context, AddSerieSQL.class);
			button_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(button_intent);
		} else if (ACTION_WIDGET_BUTTON_POGDESIGN.equals(intent.getAction())) {
			// Start the AirDatesPogDesignFilter activity.
			Intent button_intent = new Intent(context, AirDatesPogDesignFilter.class);
			button_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(button_intent);
		} else {
			// Always call super last.
			super.onReceive(context, intent);
		}
	}
}
