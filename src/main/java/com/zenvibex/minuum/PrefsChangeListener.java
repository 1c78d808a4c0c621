package com.zenvibex.minuum;

import android.content.SharedPreferences;

// A per-language layout preference changed: rebuild the disambiguator for the new layouts
class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final MinuumApplication outer;

    PrefsChangeListener(MinuumApplication outer) {
        this.outer = outer;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        outer.keyboardSetup.reload();
    }
}
