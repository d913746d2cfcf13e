/*
 * Reacts to a broadcast by reading the "pref_autosearch_on_boot" preference and, when it holds,
 * having a new AlarmManagerBroadcastReceiver set its alarm with the received context.
 */
package com.prirolor.xsubs.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.autosearch.AlarmManagerBroadcastReceiver;

public class AutoStartBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        AlarmManagerBroadcastReceiver alarm_manager_broadcast_receiver = new AlarmManagerBroadcastReceiver();

        // The default is true, so the alarm is set even when the user has never opened the
        // settings and the preference is unset.
        Boolean pref_autosearch_on_boot = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_autosearch_on_boot", true);

        if (pref_autosearch_on_boot) {
            if (alarm_manager_broadcast_receiver != null) {
                alarm_manager_broadcast_receiver.set_alarm(context);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.alarm_null), Toast.LENGTH_LONG).show();
            }
        }
    }
}
