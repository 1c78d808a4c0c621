/* Stand-in for Google Analytics v4 (com.google.android.gms.analytics.CampaignTrackingReceiver): the install
 * referrer of the broadcast is kept as a local campaign hit; nothing is sent anywhere. */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) return;
        GoogleAnalytics.getInstance(context).enqueue(GoogleAnalytics.hit("campaign", "&cr", referrer));
    }
}
