package com.prirolor.xsubs.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.prirolor.xsubs.R;

/**
 * The settings screen for Android versions before 3.0, which have no PreferenceFragment.
 */
public class SettingsDeprecated extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
