/*
 * Opens a screen from a preference click by handing the fragment's current activity to the stored
 * launcher, then reports the click as handled so no further handling follows.
 */
package com.zenvibex.minuum;

import android.preference.Preference;

class ActivityLauncherClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceFragment fragment;
    private final ActivityLauncher action;

    ActivityLauncherClickListener(MinuumPreferenceFragment fragment, ActivityLauncher action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        action.launch(fragment.getActivity());
        return true;
    }
}
