/*
 * Sends app usage to Google Analytics through a single Tracker created from a tracking id in
 * resources. It also installs a CrashReporter as the default uncaught exception handler, chained
 * to whichever handler was there before. Most calls send a hit right away. Key presses are
 * different: setFlag and setFlagWithCount sum them per key in pendingCounts, then sendPending
 * sends them as keyboard press events, or dispatch drops them. The methods that touch
 * pendingCounts are synchronized on the tracker, so counting and flushing do not interleave.
 */
package com.zenvibex.minuum.analytics.ga;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.AnalyticsTracker;
import com.zenvibex.minuum.analytics.NoOpTracker;
import com.zenvibex.minuum.analytics.TutorialEvent;
import com.zenvibex.minuum.analytics.usage.ConfigKey;
import com.zenvibex.minuumfree.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles sending analytics hits, screen timings etc to google analytics.
 */
public class GoogleAnalyticsTracker extends NoOpTracker {
	// controls the maximum length of strings to send to GA
	public static int MAX_DESCRIPTION_LENGTH = 100; 
	/**
	 * trackEventWithLabel cuts any label longer than this to its first 25 characters.
	 */
	public static int MAX_LABEL_LENGTH = 25;

	GoogleAnalytics analytics;
	Tracker tracker;
	String trackingId;
	
	/** Describes Throwables, based on stack traces. */
	ThrowableDescriber describer;
	
	Map pendingTimings = new HashMap();
	/**
	 * Maps key strings to Long totals; the map is raw, so the cast in flushPendingCounts depends
	 * on only Longs being stored.
	 */
	Map pendingCounts = new HashMap();

	public GoogleAnalyticsTracker(Context context) {
		super(context);

		analytics = GoogleAnalytics.getInstance(context);
		analytics.setLocalDispatchPeriod(context.getResources().getInteger(R.integer.ga_dispatchPeriod) * 1000);
		
		trackingId = context.getString(R.string.ga_trackingId);
		tracker = analytics.newTracker(trackingId);
		tracker.enableAdvertisingIdCollection(true);

		describer = new CrashDescriber(context, new String[] {"com.zenvibex"});
		// Reading the current default before replacing it lets CrashReporter pass each crash on to
		// that handler after reporting it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(
                context,
                tracker,
                analytics,
				Thread.getDefaultUncaughtExceptionHandler(),
                describer
        ));
	}

	@Override
	public void setEnabled(boolean enable) {
		// Enabling clears the app-wide opt-out flag and disabling sets it, which stops hits from
		// every tracker of this GoogleAnalytics instance.
		analytics.setAppOptOut(!enable);
	}

	/**
	 * Reports MinuumApp launch event
	 */
	@Override
	public AnalyticsTracker reportUsage() {
		trackEvent(AnalyticsEvent.APP_LAUNCH);

		return this;
	}

	/* Delegates to GoogleAnalytics for Activity level hits/session control. */
	@Override
	public AnalyticsTracker startSession(Activity activity) {
		analytics.reportActivityStart(activity);
		return this;
	}

	@Override
	public AnalyticsTracker stopSession(Activity activity) {
		analytics.reportActivityStop(activity);
		return this;
	}

	/* Send a screen view for the keyboard service and clear pendings. */
	@Override
	public synchronized AnalyticsTracker dispatch() {
		// The screen name stays set on the tracker and is carried by later hits until sendPending
		// or trackEventStart changes it.
		tracker.setScreenName("com.zenvibex.minuum.MinuumKeyboardService");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Pending counts are discarded here without being sent, so call sendPending first to keep
		// them.
		pendingTimings.clear();
		pendingCounts.clear();
		return this;
	}

	/* Handle any pending hits to dispatch. Essentially clears out tracking before dispatching. */
	@Override
	public synchronized AnalyticsTracker sendPending() {
		// Clears the screen name left by dispatch or trackEventStart, so the count events that
		// follow do not carry it.
		tracker.setScreenName(null);
		flushPendingCounts();
		// Counts are cleared after flushing, so each total is sent only once.
		pendingCounts.clear();

		return this;
	}

	@Override
	public AnalyticsTracker trackScrollDepth(TutorialEvent event, int depth) {
		// Scroll depth is sent as a timing hit, with the depth as the timing value and the event
		// action as its variable.
		tracker.send(new HitBuilders.TimingBuilder()
				.setCategory(event.getCategory())
				.setValue(depth)
				.setVariable(event.getAction())
				.setLabel(event.getLabel())
				.build());
		
		return this;
	}

	@Override
	public AnalyticsTracker closeSession() {
		trackEvent(AnalyticsEvent.TRIGGER_NAG_SHOWN);
		
		return this;
	}

	private synchronized AnalyticsTracker flushPendingCounts() {
		// Each key becomes one event with category keyboard, action press, the key as its label
		// and the key's total as its value.
		for (Map.Entry<String, Long> entry : ((Map<String,Long>)this.pendingCounts).entrySet()) {
		    String cskey = entry.getKey();
		    long count = entry.getValue();

		    String category = "keyboard";
		    String action = "press";
		    
		    tracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(cskey)
			.setValue(count)
			.build());
		}
		return this;
	}
	
	@Override
	public synchronized AnalyticsTracker setFlagWithCount(String configKey, boolean is3d, int count) {
		// The key gets a suffix chosen by is3d, so the same config key is counted separately for
		// each mode. Example: setFlag("x", false) twice, then setFlagWithCount("x", false, 3),
		// leaves a total of 5 under "x-1d".
		String ckey = configKey + "-" + (is3d ? "2d" : "1d");
		Long pc = (Long) pendingCounts.get(ckey);
		
		Long newCount;
		
		// The first count for a key starts its total, and later counts add to it.
		if (pc == null) {
			newCount = Long.valueOf(count);
		} else {
			newCount = pc + count;
		}
		
		pendingCounts.put(ckey, newCount);
		
		return this;
	}

	@Override
	public synchronized AnalyticsTracker setFlag(String configKey, boolean is3d) {
		return setFlagWithCount(configKey, is3d, 1);
	}

	@Override
	public synchronized AnalyticsTracker trackEvent(AnalyticsEvent event) {
		tracker.send(new HitBuilders.EventBuilder()
		.setCategory(event.getCategory())
		.setAction(event.getAction())
		.setLabel(event.getLabel())
		.build());

		return this;
	}

	@Override
	public AnalyticsTracker trackEventWithLabel(AnalyticsEvent event, String label) {
		// Truncate labels that are too long
		if (label.length() > MAX_LABEL_LENGTH) {
		    label = label.substring(0, MAX_LABEL_LENGTH);
		}
		
		tracker.send(new HitBuilders.EventBuilder()
		.setCategory(event.getCategory())
		.setAction(event.getAction())
		.setLabel(label)
		.build());
		
		return this;
	}

	@Override
	public AnalyticsTracker trackEventStart(AnalyticsEvent event) {
		/* Send the event, then a screen view named after it */ 
		trackEvent(event);

		// The screen view is named after the event's toString value, and that name stays set for
		// later hits.
		tracker.setScreenName(event.toString()); 
		tracker.send(new HitBuilders.ScreenViewBuilder()
		.build());
		
		return this;
	}
	
	@Override
	public AnalyticsTracker trackTiming(ConfigKey key, long value) {
		// The value is sent as a string in the key's custom dimension, not as a timing hit.
		return trackView(key, "" + value);
	}

	@Override
	public AnalyticsTracker trackView(ConfigKey key, String screenName) {
		// Keys with a negative id have no dimension, so nothing is sent for them.
		if (key.getId() >= 0) {
			tracker.send(new HitBuilders.ScreenViewBuilder()
			.setCustomDimension(key.getId(), screenName)
			.build());
		}

		return this;
	}

	@Override
	public AnalyticsTracker trackException(Exception e, String additionalData) {
		/* Shorten both the description and the additional data so that together they fit in
		 * MAX_DESCRIPTION_LENGTH characters.
		 */
		String baseDescription = describer.describe(Thread.currentThread(), e);
		String description = baseDescription;
		// Without additional data, the description is sent as it is, whatever its length.
		if (additionalData != null) {
		    description += "/" + additionalData;
		    // Example with the limit of 100: an 80-character description plus a slash and 40
		    // characters of data makes 121. The description is cut to 59 characters, and with the
		    // slash and the full data the result is exactly 100.
		    if (description.length() > MAX_DESCRIPTION_LENGTH) {
                String trimmedDescription = baseDescription.substring(
                    0,
		            Math.max(0,baseDescription.length() - (description.length() - (MAX_DESCRIPTION_LENGTH-1))) + 1
                );
		        String part = trimmedDescription + "/";
                String trimmedData = additionalData.substring(0, 
                        Math.max(0,additionalData.length() - ((part + additionalData).length() - (MAX_DESCRIPTION_LENGTH-1))) + 1
                  );
               description = trimmedDescription + "/" + trimmedData;
		    } 
		}
		
		HitBuilders.ExceptionBuilder exceptionBuilder = new HitBuilders.ExceptionBuilder();

		// Unlike the crash path, these hits are marked non-fatal and are not dispatched
		// immediately.
		exceptionBuilder
				.setDescription(description)
				.setFatal(false);

		Map<String, String> hit = exceptionBuilder.build();
		tracker.send(hit);

		return this;
	}
	
}
