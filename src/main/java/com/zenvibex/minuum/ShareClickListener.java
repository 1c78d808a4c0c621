/*
 * Lets the user share the app. After logging the share with both trackers, it sends a plain-text
 * ACTION_SEND intent carrying the share message through a system chooser titled with the share
 * prompt.
 */
package com.zenvibex.minuum;

import android.content.Intent;
import android.preference.Preference;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuumfree.R;

class ShareClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceFragment fragment;

    ShareClickListener(MinuumPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Log the share trigger
        CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_PREF_SHARE);
        UsageTracker.getInstance().recordEvent(EventType.SETTINGS_SHARE);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, fragment.getResources().getText(R.string.share_message));
        sendIntent.setType("text/plain");
        // Wrapping the intent in a chooser makes the system ask which app to use each time instead
        // of reusing a default.
        fragment.startActivity(Intent.createChooser(sendIntent, fragment.getResources().getText(R.string.share_prompt)));

        return true;
    }
}
