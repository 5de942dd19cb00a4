package com.dorvirix.ultrataskmanager;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 
 * @category preferencias del programa, guardadas en las SharedPreferences por defecto
 *
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
