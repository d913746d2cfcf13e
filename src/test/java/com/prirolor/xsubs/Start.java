/*
 * Runs the app once under Robolectric, as a launcher would, against a local Site, and dumps what
 * its first screen shows. The site's address goes into the default shared preferences before any
 * activity exists. The launcher activity is then resolved through the package manager and built
 * through its full lifecycle setup. Its decor view tree is walked twice, once to print texts and
 * once to draw a PNG. The latest dialog, if it is still showing, gets the same two steps.
 */
package com.prirolor.xsubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.Site;

/**
 * The start command (see README): starts the stand-in site (stubs/site) on this machine and points
 * the app's xsubs_url (and its air dates page) at it, opens the app as a launcher does, saves a picture of the screen as
 * target/screen.png (and of a dialog on it as target/dialog.png) and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Site site = Site.start(0);
        // The addresses must be stored before the activity is built so that it reads them as it
        // starts. commit() writes synchronously, so they are in place when the next line runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("xsubs_url", site.url()).putString("airdates_url", site.url() + "cat/next-airing").commit();
        System.out.println("== site at " + site.url());
        // Limiting the intent to the app's own package makes resolution consider only the app's
        // activities with a launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With no launcher activity in the manifest, info is null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // setup() runs create, start, post-create, resume and visible, so the window is attached
        // and shown before its views are read and drawn.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

        System.out.println("== " + activity.getClass().getName() + ": " + activity.getTitle());
        View screen = activity.getWindow().getDecorView();
        print_texts(screen);
        save(screen, "target/screen.png");
        // This is the most recently shown dialog, which may already have been dismissed, so
        // isShowing is checked as well as null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print_texts(dialog.getWindow().getDecorView());
            save(dialog.getWindow().getDecorView(), "target/dialog.png");
        }
        site.stop();
    }

    /**
     * Depth-first, so texts print in view-tree order. A view that is not VISIBLE is skipped
     * together with its whole subtree. Buttons extend TextView, so their labels print too, while
     * empty texts print nothing.
     */
    private static void print_texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print_texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, String path) throws Exception {
        // createBitmap throws on a zero width or height, so each side is at least one pixel: an
        // unlaid 0×640 view gives a 1×640 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws. Try-with-resources
        // closes the file even if compress fails, and PNG is lossless, so the quality value of 100
        // has no effect.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + path);
    }
}
