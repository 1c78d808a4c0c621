package com.zenvibex.minuum.service;

import android.app.Service;
import android.content.Intent;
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
		if(intent == null || intent.getAction() == null) {
			MinuumLogger.instance.info("MinuumServices: Intent null or action null");
			return START_STICKY;
		}
		
		try {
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
			default: MinuumLogger.instance.warn("MinuumServices: Received unexpected action: " + intent.getAction());
			}
			
		} catch(IllegalArgumentException e) {
			MinuumLogger.instance.errorAll("No such NotificationAction ", intent.getAction());
		}
		return START_STICKY;
	}

}
