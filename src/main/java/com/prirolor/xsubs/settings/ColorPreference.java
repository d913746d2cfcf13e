package com.prirolor.xsubs.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.prirolor.xsubs.R;

/**
 * A choice of colours that keeps the chosen colour as an int (ARGB), the type in which the widgets
 * read their colour settings.
 */
public class ColorPreference extends ListPreference {

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEntries(R.array.color_entries);
        setEntryValues(R.array.color_values);
    }

    @Override
    protected boolean persistString(String value) {
        return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String default_value) {
        if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
            return default_value;
        }
        return String.valueOf(getPersistedInt(0));
    }
}
