/*
 * On each broadcast, checks connectivity through ConnectionDetector. If the device is online and
 * the "DoAsSoonAs" preference is "1", it starts CheckOnceService and resets the flag to "0", so a
 * deferred check runs once per request.
 */
package com.prirolor.xsubs.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NetworkState extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionDetector cd = new ConnectionDetector(context);

        Boolean is_internet_present = cd.is_connecting_to_internet();

        if (is_internet_present) {
            SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();

            if (shared_preferences.getString("DoAsSoonAs", "0").equals("1")) {
                // Do as soon as I connect to the Internet
                Intent intent_search = new Intent(context, CheckOnceService.class);
                context.startService(intent_search);

                shared_preferences_editor.putString("DoAsSoonAs", "0");
                // commit writes synchronously before onReceive returns, so the reset is stored
                // even if the process stops right afterwards.
                shared_preferences_editor.commit();
            }
        }
    }
}
