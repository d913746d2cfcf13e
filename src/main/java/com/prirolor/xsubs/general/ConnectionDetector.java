/*
 * Reports whether the device counts as online, reading the "pref_only_on_wifi" preference to
 * decide how mobile data is treated. Each call queries ConnectivityManager again, so nothing is
 * cached between calls.
 */
package com.prirolor.xsubs.general;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class ConnectionDetector {
    private final Context _context;

    public ConnectionDetector(Context context){
        this._context = context;
    }

    /**
     * Returns false when the connectivity service or the active network info is null, so having no
     * network at all reads as offline.
     */
    public boolean is_connecting_to_internet(){

        boolean internet_state = false;

        ConnectivityManager connectivity_manager = (ConnectivityManager)
                _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity_manager != null) {
            NetworkInfo active_network_info = connectivity_manager.getActiveNetworkInfo();
            if (active_network_info != null) {
                // Check for Only On WiFi
                Boolean pref_only_on_wifi = PreferenceManager.getDefaultSharedPreferences(_context)
                        .getBoolean("pref_only_on_wifi", false);

                if (pref_only_on_wifi){
                    NetworkInfo NIMobile = connectivity_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo NIWifi = connectivity_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // When both the Wi-Fi and mobile entries exist, the two OR-ed branches reduce
                    // to Wi-Fi being connected, and the mobile state has no effect on the result.
                    if (NIWifi != null && NIMobile != null) {
                        if ((NIWifi.isConnected() && !NIMobile.isConnected())
                                || (NIWifi.isConnected() && NIMobile.isConnected())) {
                            internet_state = true;
                        }
                    } else if (active_network_info.isConnected()) {
                        internet_state = true;
                    }
                } else {
                    // Else, no need to do any checks
                    if (active_network_info.isConnected()) {
                        internet_state = true;
                    }
                }
            }
        }
        return internet_state;
    }
}
