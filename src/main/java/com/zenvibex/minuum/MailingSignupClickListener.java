/*
 * Records the click with both the analytics and usage trackers, then opens the mailing list signup
 * from the fragment's activity, passing false as given, and marks the click as handled.
 */
package com.zenvibex.minuum;

import android.preference.Preference;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

class MailingSignupClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceFragment fragment;

    MailingSignupClickListener(MinuumPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_MAILING_SIGNUP);
        UsageTracker.getInstance().recordEvent(EventType.JOIN_MAILING);
        MailingListNotifier.openSignup(fragment.getActivity(), false);
        return true;
    }
}
