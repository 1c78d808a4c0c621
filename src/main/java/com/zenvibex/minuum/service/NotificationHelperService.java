/*
 * Handles rating-nag and mailing-list-nag actions delivered as service start intents, and also
 * posts app notifications through a static helper. onStartCommand matches the intent's action
 * string to a RateAction constant by name and passes it to RatingNag or MailingListNotifier. The
 * binder is created once in the constructor and returned from every onBind. Every path returns
 * START_STICKY, so the service asks to be restarted after it is killed.
 */
package com.zenvibex.minuum.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zenvibex.minuum.MailingListNotifier;
import com.zenvibex.minuum.announcement.RatingNag;
import com.zenvibex.minuum.logging.MinuumLogger;

public class NotificationHelperService extends Service {
    private final IBinder binder;
	
	
	public NotificationHelperService() {
		super();
		binder = new ServiceBinder(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// A sticky service restarted by the system receives a null intent, so this case is logged
		// rather than treated as an error.
		if(intent == null || intent.getAction() == null) {
			MinuumLogger.instance.info("MinuumServices: Intent null or action null");
			return START_STICKY;
		}
		
		try {
			// valueOf throws IllegalArgumentException when the string matches no constant exactly,
			// and the catch below logs it instead of letting the service crash.
			RateAction action = RateAction.valueOf(intent.getAction());
			switch(action) {
			case ACTION_NEVER_RATE:
			case ACTION_RATE: 
			case ACTION_DEFER_RATE:
			case ACTION_RATED_SHARE:
			case ACTION_RATED_SHARE_REJECT:
				MinuumLogger.instance.info("MinuumServices: Received Rating Nag Action");
				RatingNag.handleAction(action, this);
				break;
			case ACTION_MAILINGNAG_JOIN:
			case ACTION_MAILINGNAG_REJECT:
				MinuumLogger.instance.info("MinuumServices: Received Mailing Nag Action");
				MailingListNotifier.handleNagAction(action, this);
				break;
			// Only constants outside the seven listed above reach here, and they are just logged.
			default: MinuumLogger.instance.warn("MinuumServices: Received unexpected action: " + intent.getAction());
			}
			
		} catch(IllegalArgumentException e) {
			MinuumLogger.instance.errorAll("No such NotificationAction ", intent.getAction());
		}
		return START_STICKY;
	}

	// Shows a message (pushed by GCM) whose tap starts the given activity.
	public static void showNotification(Context context, String message, boolean big, Intent launch) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
		Notification.Builder builder;
		// API 26 and later need a channel. Creating the "minuum" channel again on each call reuses
		// the existing id rather than adding a second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("minuum", title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "minuum");
		} else {
			builder = new Notification.Builder(context);
		}
		// With request code 0 and FLAG_UPDATE_CURRENT, a later call replaces the launch intent of
		// an earlier pending one.
		PendingIntent content = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentTitle(title).setTicker(message).setContentText(message)
				.setSmallIcon(context.getApplicationInfo().icon).setAutoCancel(true).setContentIntent(content);
		if (big) {
			builder.setStyle(new Notification.BigTextStyle().bigText(message));
		}
		// The fixed id 7 makes each new notification replace the previous one instead of stacking.
		nm.notify(7, builder.build());
	}
}
