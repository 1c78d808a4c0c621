/*
 * Forwards every broadcast it receives, intent included, to the preference activity's
 * onLocalBroadcast, which decides what the action means.
 */
package com.zenvibex.minuum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PreferenceBroadcastReceiver extends BroadcastReceiver {
    final MinuumPreferenceActivity activity;

    PreferenceBroadcastReceiver(MinuumPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onLocalBroadcast(intent);
    }
}
