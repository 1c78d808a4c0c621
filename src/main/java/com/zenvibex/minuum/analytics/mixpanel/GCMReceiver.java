package com.zenvibex.minuum.analytics.mixpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenvibex.minuum.MinuumPreferenceActivity;
import com.zenvibex.minuum.BoolSetting;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.service.NotificationHelperService;
import com.zenvibex.minuum.tutorial.TutorialActivity;

/*
 * This receiver exists to check the GCM data for processing. It takes the following extras and parameters:
 * 
 * String nag: nag flags we should apply to this user.
 * boolean silent: if we should not generate a notification for this message.
 * int extend: how many days to extend the trial, if any.
 * boolean big: enables expanded mode
 * String launch: url to launch after clicking on notification
 * 
 * 
 */
public class GCMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			Bundle extras = intent.getExtras();
			String message = extras.getString("mp_message","");
			boolean silent = Boolean.parseBoolean(extras.getString("silent", "false"));
			boolean big = Boolean.parseBoolean(extras.getString("big", "true"));
			// A value that is not an integer makes parseInt throw out of onReceive, before any
			// nag, extension or notification.
			int extend = Integer.parseInt(extras.getString("extend","0"));
			String launch = extras.getString("launch", null);
			String nag = extras.getString("nag", null);
			
			//Short-form keys for the same parameters.
			silent = silent || Boolean.parseBoolean(extras.getString("s", "false"));
			// Both keys default to true, so big stays true unless both are present and neither
			// parses as true.
			big = big || Boolean.parseBoolean(extras.getString("b", "true"));
			
			int tempExtend = Integer.parseInt(extras.getString("e","0"));
			// The short key wins only when nonzero, so an "e" of 0 cannot clear a long-form
			// "extend".
			if(tempExtend!=0) {
				extend = tempExtend;
			}
			
			String tempLaunch = extras.getString("l",null);
			if(tempLaunch !=null) {
				launch = tempLaunch;
			}
			
			String tempNag = extras.getString("n",null);
			if(tempNag !=null) {
				nag = tempNag;
			}
			
			String launchPreferences = extras.getString("lp", null);	
			String launchTutorial = extras.getString("lt", null);
			
			MinuumLogger.instance.debug("GCM Receiver: " + "GCM notification received: " + message + "\n" +
					"Silent Mode: " + silent + "\n" +
					"Big Mode: " + big + "\n" +
					"Launch Mode: " + launch + "\n" +
					"Extend Trial: " + extend);
			// Nags and trial extensions apply even to silent messages.
			handleNag(nag);
			extendTrial(context,extend);
			if(!silent) {
				//Links to the preference or tutorial pages become the matching launch parameters.
				if(launch!=null && launch.indexOf("http://keyboard.example/app/preference/")!=-1) {
					launchPreferences = launch.substring("http://keyboard.example/app/preference/".length(),launch.length());
					launch = null;
				} else if (launch!=null && launch.indexOf("http://keyboard.example/app/tutorial/")!=-1) {
					launchTutorial = launch.substring("http://keyboard.example/app/tutorial/".length(),launch.length());
					launch = null;
				}
				Intent intentToLaunch = null;
				// A launch value takes precedence over lp, and lp over lt; an empty launch builds
				// no intent and falls back below.
				if(launch!=null) {
					if(launch.equals("prefs")) {
						intentToLaunch = new Intent(context,MinuumPreferenceActivity.class);
					} else if(launch.equals("tut")) {
						intentToLaunch = new Intent(context,TutorialActivity.class);
					} else {
						//Otherwise, assume the launch parameter is a URL
						if(launch.length()>0) {
							intentToLaunch = new Intent(Intent.ACTION_VIEW,Uri.parse(launch));
						}
					}
				} else if(launchPreferences!=null) {
					// The format is subscreen:key, so "input:sound" gives subscreen "input" and
					// key "sound". An empty subscreen launches nothing.
					String[] params = launchPreferences.split(":");
					if(params.length > 0) {
						String subscreen = params[0]; 
						String preferenceKey = null;
						if(params.length>1) {
							preferenceKey = params[1];
						}
						if(subscreen.length()>0) {
							intentToLaunch = new Intent(context,MinuumPreferenceActivity.class);
							intentToLaunch.setAction("com.zenvibex.minuum.SHOW_PREFERENCE");
							intentToLaunch.putExtra("subscreen", subscreen);
							if(preferenceKey != null && preferenceKey.length()>0) {
								intentToLaunch.putExtra("key", preferenceKey);
							}
						}
					}
				} else if(launchTutorial!=null && launchTutorial.length()>0) {
					intentToLaunch = new Intent(context, TutorialActivity.class);
					intentToLaunch.setAction("com.zenvibex.minuum.CUSTOM_TUTORIAL_SEQUENCE");
					intentToLaunch.putExtra("sequence", launchTutorial);
				}
				//Fall back to the preference screen.
				Intent out = intentToLaunch!=null?intentToLaunch:new Intent(context,MinuumPreferenceActivity.class);
				NotificationHelperService.showNotification(context, message, big, out);
			}
		}
	}
	
	
	/**
	 * Only "days" and "rating" set a flag; any other value, or null, changes nothing, and flags
	 * are never cleared here.
	 */
	private void handleNag(String nagCheck) {
		BoolSetting nag = null;
		if(nagCheck!=null) {
			if(nagCheck.equals("days")) {
				nag = BoolSetting.NAG_DAYS_REMAIN;
			}else if(nagCheck.equals("rating")) {
				nag = BoolSetting.NAG_RATING;
			}
		}
		if(nag!=null) {
			nag.setValue(true);
		}
	}
	
	private void extendTrial(Context contex,int days) {
		// Zero or negative counts are ignored; the event is recorded before the service does the
		// extension.
		if(days>0) {
			UsageTracker.getInstance().recordEvent(EventType.EXTEND_TRIAL_GCM,days);
			Intent i = new Intent(contex, GCMIntentService.class);
			i.putExtra(GCMIntentService.INTENT_EXTEND, days);
			contex.startService(i);
		}
	}
}
