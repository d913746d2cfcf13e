/*
 * Decides whether the app may go online by asking the system connectivity service for the active
 * network. When the "pref_only_on_wifi" preference is set, it further requires the Wi-Fi network
 * to be connected. The caller builds it with a context and calls is_connecting_to_internet before
 * fetching; BrowserAirDates does this before starting its download task.
 */
package com.prirolor.xsubs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

class ConnectionDetector {
	 	
    private final Context _context;
 
    ConnectionDetector(Context context){
        this._context = context;
    }
 
    /**
     * Returns false when the connectivity service or the active network is missing; otherwise the
     * result depends on the Wi-Fi-only preference read below.
     */
    boolean is_connecting_to_internet() {
        ConnectivityManager connectivity_manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
          if (connectivity_manager != null)
          {
              NetworkInfo[] info = new NetworkInfo[2];

              NetworkInfo active_network_info   = connectivity_manager.getActiveNetworkInfo();
              if (active_network_info != null)
              {
            	  // Holds the "pref_only_on_wifi" setting, which defaults to false so that any
            	  // connected active network counts.
            	  Boolean is_3g = PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("pref_only_on_wifi",false);
              	if (is_3g )
              	{
                      info[0] = connectivity_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                      info[1] = connectivity_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                      if (info[1] != null && info[0] != null)
                      {
                          Boolean is_wifi_connected = info[1].isConnected();
                          Boolean is_3g_connected = info[0].isConnected();
                          // Both halves require Wi-Fi, so the result equals is_wifi_connected:
                          // Wi-Fi up with mobile up or down gives true, and mobile alone gives
                          // false.
                          if (is_wifi_connected && !is_3g_connected || is_wifi_connected && is_3g_connected)
                          {
                              return true;
                          }
                          else
                              return false;
                      }
                      else
                      {
                          // network type info not available, fall back to the active network
                          return active_network_info.isConnected();
                      }
              	}
              	else
              	{
                      Boolean is_connected = active_network_info.isConnected();
                      return (is_connected);
              	}
              }
              else
              {
              	return false;
              }
          }
          else
          {
          	return false;
          }
      }
}
