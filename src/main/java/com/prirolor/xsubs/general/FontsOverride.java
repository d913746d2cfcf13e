package com.prirolor.xsubs.general;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static typefaces (such as "MONOSPACE") with a font from the assets,
 * so that every view drawn in that typeface uses the font.
 */
public class FontsOverride {

    public static void setDefaultFont(Context context, String static_typeface_field_name, String font_asset_name) {
        final Typeface font = Typeface.createFromAsset(context.getAssets(), font_asset_name);
        try {
            final Field static_field = Typeface.class.getDeclaredField(static_typeface_field_name);
            static_field.setAccessible(true);
            static_field.set(null, font);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
