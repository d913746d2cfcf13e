/*
 * Checks through Robolectric that the launcher intent resolves to MainActivity, that the started
 * screen fills its left drawer, and that the browse-all-series button starts BrowserSeries.
 */
package com.prirolor.xsubs.main;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.browse.BrowserSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainScreenAndBrowseAllSeries() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving through the package manager tests the manifest's launcher entry rather than
        // building MainActivity directly, and the resolved class name is reused below to start the
        // activity with that same intent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(17 + 1, drawer.getAdapter().getCount());

        activity.findViewById(R.id.button_browse_all_series).performClick();
        // Robolectric records started intents instead of launching them, so the click is checked
        // through the component of the next started intent.
        assertEquals(BrowserSeries.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
