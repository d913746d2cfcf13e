/*
 * Sets up process-wide services when the application starts: crash reporting through ACRA, a
 * typeface chosen from the saved "font" preference, and the shared Universal Image Loader
 * instance.
 */
package com.prirolor.xsubs.main;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.FontsOverride;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads this annotation when it is initialised; in TOAST mode a crash shows the string
 * resource as a toast, and the report goes to the configured mail recipient.
 */
@ReportsCrashes(
        mailTo = "crash-reports@mail.example",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text)
public class Xsubs extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Runs right after super.onCreate, so a crash in the font or image loader setup below is
        // already reported.
        ACRA.init(this);

        initialize_font();

        ImageLoader image_loader = ImageLoader.getInstance();
        // ImageLoader is a singleton, so configuring it once here with default settings serves
        // every later getInstance() caller in the process.
        image_loader.init(ImageLoaderConfiguration.createDefault(this));
    }

    private void initialize_font()
    {
        SharedPreferences preferences_font = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to "default" when the preference has never been written.
        String selected_font = preferences_font.getString("font", "default");

        // Each known key maps to a bundled font file placed in the MONOSPACE slot; "default" and
        // any unknown value both give Roboto-Regular.ttf.
        switch (selected_font)
        {
            case "default":
                FontsOverride.setDefaultFont(this, "MONOSPACE", "Roboto-Regular.ttf");
                break;
            case "ubuntu":
                FontsOverride.setDefaultFont(this, "MONOSPACE", "UbuntuMono-Regular.ttf");
                break;
            case "didact-gothic":
                FontsOverride.setDefaultFont(this, "MONOSPACE", "DidactGothic.ttf");
                break;
            case "open-sans":
                FontsOverride.setDefaultFont(this, "MONOSPACE", "OpenSans-Regular.ttf");
                break;
            default:
                FontsOverride.setDefaultFont(this, "MONOSPACE", "Roboto-Regular.ttf");
        }
    }
}
