/*
 * Opens an external link from a preference click by passing the fragment's current activity to the
 * stored link action, then marks the click as handled.
 */
package com.zenvibex.minuum;

import android.preference.Preference;

class ExternalLinkClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceFragment fragment;
    private final ExternalLink action;

    ExternalLinkClickListener(MinuumPreferenceFragment fragment, ExternalLink action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        action.open(fragment.getActivity());
        return true;
    }
}
