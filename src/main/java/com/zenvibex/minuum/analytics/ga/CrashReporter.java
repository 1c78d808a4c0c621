package com.zenvibex.minuum.analytics.ga;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenvibex.minuum.LongSetting;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.logging.MinuumLogger;

import java.util.Map;

/**
 * Reports uncaught throwables as fatal exception hits, then hands them to the handler installed
 * before it.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    Context context;
    Tracker tracker;
    private final GoogleAnalytics analytics;
    Thread.UncaughtExceptionHandler defaultHandler;
    ThrowableDescriber describer;

    public CrashReporter(Context context, Tracker tracker, GoogleAnalytics analytics, Thread.UncaughtExceptionHandler defaultHandler, ThrowableDescriber describer) {
        this.context = context;
        this.tracker = tracker;
        this.analytics = analytics;
        this.defaultHandler = defaultHandler;
        this.describer = describer;
    }

    /* Just end up calling reportCrash.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Blocking, so queued hits go out before the previous handler runs.
        reportCrash(t, e, true);
    }
    
    /* Send an exception hit to Google Analytics with a description based on the current stack trace and
     * `describer`, record the crash, then pass it on to the previous handler.
     * 
     * t - Thread in which the crash occurred
     * e - Exception/throwable that provokes the send
     * blocking - if true, queued hits are dispatched right away.
     */
    public void reportCrash(Thread t, Throwable e, boolean blocking) {
        MinuumLogger.instance.debugWithThrowable("Just caught a throwable", e);
        String exceptionDescription = describer.describe(t, e);
        MinuumLogger.instance.debug("Description generated as: " + exceptionDescription);

        HitBuilders.ExceptionBuilder exceptionBuilder = new HitBuilders.ExceptionBuilder();

        exceptionBuilder.setDescription(exceptionDescription).setFatal(true);
        
        Map<String, String> hit = exceptionBuilder.build();
        tracker.send(hit);
        // Only when blocking; otherwise the hit waits for the regular local dispatch.
        if (blocking) analytics.dispatchLocalHits();
        
        /* Failures while recording the crash are ignored. */
        try {
            // Recorded after the hit is sent, so a failure here cannot stop the report or the
            // hand-off below.
            LongSetting.MOST_RECENT_CRASH.setValue(System.currentTimeMillis());
            UsageTracker.getInstance().recordEvent(EventType.CRASH);
        } catch (Exception ex) {
        } 

        // Passing on keeps the platform's normal crash handling; with no previous handler nothing
        // further is called.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
