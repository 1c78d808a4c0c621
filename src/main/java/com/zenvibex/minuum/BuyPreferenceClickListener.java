/*
 * A tap on the buy preference starts the purchase through the fragment's main activity; returning
 * true marks the click as handled.
 */
package com.zenvibex.minuum;

import android.preference.Preference;

class BuyPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceFragment fragment;

    BuyPreferenceClickListener(MinuumPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.getMainActivity().startPurchase();
        return true;
    }
}
