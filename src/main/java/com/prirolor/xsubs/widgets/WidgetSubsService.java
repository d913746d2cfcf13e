/*
 * Supplies the collection widget's row factory: each request gets a new AdapterWidget built from
 * the application context and the incoming intent.
 */
package com.prirolor.xsubs.widgets;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

import com.prirolor.xsubs.adapters.AdapterWidget;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WidgetSubsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        return new AdapterWidget(this.getApplicationContext(), intent);
    }

}
