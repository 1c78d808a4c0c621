package com.zenvibex.minuum.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvibex.minuum.MinuumPreferenceActivity;
import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

/**
 * The listener for clicks on the buy button in the days popup dialog.
 * Records the purchase click and opens the {@link com.zenvibex.minuum.MinuumPreferenceActivity}
 * with the buy action.
 */
class BuyClickListener implements DialogInterface.OnClickListener {

	final DialogManager manager;
	final private int days;

	BuyClickListener(DialogManager manager, int days) {
		this.manager = manager;
		this.days = days;
	}

	/**
	 * Records the click in both trackers before leaving the dialog, with the remaining day count
	 * as the analytics label.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(manager.app, MinuumPreferenceActivity.class);
		intent.setAction("com.zenvibex.minuum.BUY_ACTION");
		// NEW_TASK lets the activity start from the manager's app context; CLEAR_TASK, which only
		// takes effect with NEW_TASK, first removes any activities already in that task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		UsageTracker.getInstance().recordEvent(EventType.DAYS_POPUP_PURCHASE);
		CompositeTracker.getInstance().trackEventWithLabel(
				AnalyticsEvent.DAYS_REMAINING_POPUP_PURCHASE, Integer.toString(days));
		manager.app.startActivity(intent);
	}
}
