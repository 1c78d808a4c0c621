/*
 * Broadcast receiver that hands each intent, unchanged, to a newly created Google Analytics
 * CampaignTrackingReceiver, which does all the processing.
 */
package com.zenvibex.minuum.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReferrerDispatcher extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new CampaignTrackingReceiver().onReceive(context, intent);
	}
}
