package com.prirolor.xsubs.widgets;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.RemoteViews;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.browse.DetailActivityEpisodesDetails;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * setRemoteAdapter and the other collection widget calls used here need API level 11 (Honeycomb).
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WidgetSubs extends AppWidgetProvider {

	/*
	There are four ways that an app widget can be updated:
		1-When the user adds the app widget to the home screen.
		2-When the system receives the android.appwidget.action.APPWIDGET_UPDATE broadcast (a periodic update that you can set the frequency with the android:updatePeriodMillis property).
		3-When the system receives the android.appwidget.action.APPWIDGET_UPDATE_OPTIONS broadcast.
		   The broadcast is received when the user first places the widget and every time the widget is resized.
		   If you haven't set the updatePeriodMillis attribute to define your periodic update schedule,
		   then the broadcast will not be received.
		   If you set your own schedule (your updatePeriodMillis value is greater than zero),
		   then you should not perform heavyweight operations such as a web request during this event,
		   because the user will be waiting for the results.
		4-When your app widget, responds to an action broadcast.
	 */

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The onUpdate() method is the only callback that's absolutely necessary in the AppWidgetProvider,
		// as it's called every time a new app widget instance is added to the screen
		// so that the widget can be initialized. However, if you are planning to accept app widget events
		// (such as click events), then you must register the broadcast receiver in the AppWidgetProvider.

		for (int i = 0; i < appWidgetIds.length; i++) {
			// Here we set up the ListView for the Widget.
			RemoteViews remote_views = updateWidgetListView(context, appWidgetIds[i]);

			ConnectionDetector cd = new ConnectionDetector(context);
			Boolean is_internet_connected = cd.is_connecting_to_internet();
			// When offline, this pass sets no timestamp text.
			if (is_internet_connected) {
				// We store the current date in the TextView Widget.
				SimpleDateFormat simple_date_format = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
				// Day/month/year with 24-hour time, in the device's default locale.
				String current_date_and_time = simple_date_format.format(new Date());
				remote_views.setTextViewText(R.id.tv_widget_last_update, current_date_and_time);
			}

			// Pending intent template for the list items, opening the episode details screen when an item is clicked.
			TaskStackBuilder task_stack_builder = TaskStackBuilder.create(context);
			task_stack_builder.addNextIntent(new Intent(context, DetailActivityEpisodesDetails.class));
			// Request code 1 keeps this template apart from the code-0 PendingIntents. The fill-in
			// intents of the list items are merged into it on click.
			remote_views.setPendingIntentTemplate(R.id.lv_widget_subs, task_stack_builder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT));

			AppWidgetManager app_widget_manager = AppWidgetManager.getInstance(context);
			ComponentName component_name = new ComponentName(context, WidgetSubs.class);
			// The refresh intent carries the ids of all instances, so one tap on any widget
			// refreshes every instance.
			int[] widget_ids = app_widget_manager.getAppWidgetIds(component_name);

			Intent intent_refresh = new Intent(context, WidgetSubs.class);
			intent_refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widget_ids);
			// An explicit ACTION_APPWIDGET_UPDATE to this class goes through
			// AppWidgetProvider.onReceive back into onUpdate.
			intent_refresh.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			// The intent is the same on every pass of the loop. So one shared PendingIntent
			// results, and FLAG_UPDATE_CURRENT only refreshes its ids extra.
			PendingIntent pending_intent_refresh = PendingIntent.getBroadcast(context, 0, intent_refresh, PendingIntent.FLAG_UPDATE_CURRENT);

			// The following line refresh the list of the widget.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.lv_widget_subs);

			// To display the main screen by clicking on the settings(preference screen) button.
			Intent intent_main_screen = new Intent(context, MainActivity.class);
			// Required to start an activity from outside an Activity.
			intent_main_screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_main_screen.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// Extras are ignored when PendingIntents are compared. The data URI built from the
			// intent, which includes the widget id, keeps one PendingIntent per instance.
			// Otherwise the last instance's id would overwrite the others.
			intent_main_screen.setData(Uri.parse(intent_main_screen.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent pending_intent_main_screen = PendingIntent.getActivity(context, 0, intent_main_screen, PendingIntent.FLAG_UPDATE_CURRENT);

			remote_views.setOnClickPendingIntent(R.id.widget_button_refresh, pending_intent_refresh);

			remote_views.setOnClickPendingIntent(R.id.widget_button_settings, pending_intent_main_screen);

			// Update the widget.
			appWidgetManager.updateAppWidget(appWidgetIds[i], remote_views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private RemoteViews updateWidgetListView(Context context, int appWidgetId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_subs);

		// Here we set up the intent which points to the WidgetSubsService which will provide the views for this collection.
		Intent svcIntent = new Intent(context, WidgetSubsService.class);
		// Add the app widget ID to the intent extras.
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The URI makes the service intent unique per widget id, so each instance gets its own
		// list factory rather than a shared one.
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		remoteViews.setRemoteAdapter(R.id.lv_widget_subs, svcIntent);

		SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean custom_theme = shared_preferences.getBoolean("pref_custom_widget_subs_theme", false);
		// Defaults are ARGB and apply only when the user has not picked a color.
		int text_color_title = shared_preferences.getInt("widget_subs_static_title_text_color", 0xFFFFFFFF);
		int text_color_empty_view = shared_preferences.getInt("widget_subs_warning_text_color", 0xFFB2AD97);
		int text_color_last_update = shared_preferences.getInt("widget_subs_date_text_color", 0xFFFFFFFF);
		// Alpha 0x90 is 144 of 255, about 56% opaque.
		int color_bg = shared_preferences.getInt("widget_subs_bg_color", 0x90000000); // Semi-transparent black.

		// Check the custom theme.
		if (custom_theme) {
			remoteViews.setInt(R.id.tv_widget_title, "setTextColor", text_color_title);
			remoteViews.setInt(R.id.empty_view, "setTextColor", text_color_empty_view);
			remoteViews.setInt(R.id.empty_internet_view, "setTextColor", text_color_empty_view);
			remoteViews.setInt(R.id.tv_widget_last_update, "setTextColor", text_color_last_update);
			remoteViews.setInt(R.id.rl_widget_subs, "setBackgroundColor", color_bg);
		}

		ConnectionDetector cd = new ConnectionDetector(context);
		Boolean is_internet_present = cd.is_connecting_to_internet();
		// Online, an empty list shows empty_view and the no-connection text is hidden. Offline,
		// the no-connection text becomes the empty view, and empty_view's visibility is not
		// changed here.
		if (is_internet_present) {
			remoteViews.setEmptyView(R.id.lv_widget_subs, R.id.empty_view);
			remoteViews.setViewVisibility(R.id.empty_internet_view, View.GONE);
		} else {
			// Set the empty view to be displayed if the collection is empty. It must be a sibling of the collection view.
			remoteViews.setEmptyView(R.id.lv_widget_subs, R.id.empty_internet_view);
		}

		return remoteViews;
	}
}
