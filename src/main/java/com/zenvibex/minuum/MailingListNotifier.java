/*
 * Shows a notification inviting the user to join a mailing list, and handles the answer. Tapping
 * the notification sends the join action to NotificationHelperService, and dismissing it sends the
 * reject action. handleNagAction takes such an action and records it in both trackers. For a join
 * it also opens the signup page, and it then clears the app's notifications.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.service.NotificationHelperService;
import com.zenvibex.minuum.service.RateAction;
import com.zenvibex.minuumfree.R;

public class MailingListNotifier {

	public static void showMailingNag(Context context) {
		Resources res = context.getResources();
		// Both pending intents use request code 0 but carry different actions, so the system keeps
		// them as separate intents; FLAG_ONE_SHOT lets each fire only once.
		PendingIntent join =
				PendingIntent.getService(context,
						0,
						new Intent(context, NotificationHelperService.class).setAction(RateAction.ACTION_MAILINGNAG_JOIN.toString()),
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		PendingIntent reject =
				PendingIntent.getService(context,
						0,
						new Intent(context, NotificationHelperService.class).setAction(RateAction.ACTION_MAILINGNAG_REJECT.toString()),
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder b = new NotificationCompat.Builder(context);

		b.setContentTitle(res.getString(R.string.mailing_nag_title))
		.setTicker(res.getString(R.string.mailing_nag_title))
		.setContentText(res.getString(R.string.mailing_nag_body))
		.setSmallIcon(R.drawable.notification_icon_small)
		.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.notification_icon_big))
		.setAutoCancel(true)
		.setContentIntent(join)
		.setDeleteIntent(reject)
		.setDefaults(Notification.DEFAULT_LIGHTS);

		Notification n = b.getNotification();


		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with the fixed id 1 means a later nag replaces this notification instead of
		// appearing beside it.
		nManager.notify(1, n);
	}

    private static Intent buildSignupIntent(boolean withExtra) {
        Uri uri = Uri.parse("http://keyboard.example/static/signup/");
        // With withExtra set, the query parameter notification=1 is appended; the join path in
        // handleNagAction passes true.
        if (withExtra) {
            uri = uri.buildUpon().appendQueryParameter("notification", "1").build();
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static void openSignup(Context context, boolean withExtra) {
        Intent eventIntent = buildSignupIntent(withExtra);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise the framework refuses the launch.
        if (!(context instanceof Activity)) {
            eventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(eventIntent);
        } catch (ActivityNotFoundException e) {
            CompositeTracker.getInstance().trackException(e, Build.MANUFACTURER + ":" + Build.DEVICE);
        }
    }

	public static boolean handleNagAction(RateAction action, Context context) {
		boolean handled = false;
		// Only the two mailing nag actions are handled; any other RateAction leaves handled false,
		// so nothing is tracked or cancelled and false is returned.
		switch (action) {
		case ACTION_MAILINGNAG_JOIN:
			CompositeTracker.getInstance().trackEvent(AnalyticsEvent.MAILING_NAG_JOIN);
			UsageTracker.getInstance().recordEvent(EventType.JOIN_MAILING_LIST_NOTIF_ACCEPT);
            openSignup(context, true);
			handled = true;
			break;
		case ACTION_MAILINGNAG_REJECT:
			CompositeTracker.getInstance().trackEvent(AnalyticsEvent.MAILING_NAG_REJECT);
			UsageTracker.getInstance().recordEvent(EventType.JOIN_MAILING_LIST_NOTIF_DECLINE);
			handled = true;
			break;
		}

		if (handled) {
			NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll clears every notification this app has posted, not just the nag posted
			// with id 1.
			nManager.cancelAll();
			MinuumLogger.instance.debug("Rating nag action: " + action.toString());
		}

		return handled;
	}
}
