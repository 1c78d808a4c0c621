/*
 * Clears the app cache when a preference is clicked by delegating to the fragment's main activity,
 * and marks the click as handled.
 */
package com.zenvibex.minuum;

import android.preference.Preference;

class ClearCacheClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceFragment fragment;

    ClearCacheClickListener(MinuumPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.getMainActivity().clearCache();
        return true;
    }
}
