/*
 * Builds the whole screen from R.xml.preferences. PreferenceActivity saves each change itself, so
 * this class has no save or load code.
 */
package com.zenvetix.ttx.module.tools;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zenvetix.ttx.R;

/**
 * The user's preferences, opened from the settings screen (ActivityNames.PREFERENCES_SETTING).
 * Each preference is kept in the default shared preferences under the key that PreferenceUtil
 * reads.
 */
public class AppPreferenceActivity extends PreferenceActivity {

    /**
     * addPreferencesFromResource is deprecated on PreferenceActivity, and the resulting warning is
     * silenced here.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
