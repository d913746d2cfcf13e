package com.prirolor.xsubs.general;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stands in a TextView's text for an image that is still loading; URLImageParser puts the loaded
 * image into drawable once it arrives.
 */
public class URLDrawable extends BitmapDrawable {

    public Drawable drawable;

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }
}
