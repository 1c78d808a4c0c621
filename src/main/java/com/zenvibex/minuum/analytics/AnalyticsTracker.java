/*
 * Contract shared by every tracker: session start and stop tied to an Activity, tracking of
 * events, timings, views, scroll depth and exceptions, flags, and sending of queued data. Every
 * method except setEnabled returns an AnalyticsTracker so calls can be chained. CompositeTracker
 * relays each call to several trackers, and NoOpTracker ignores them.
 */
package com.zenvibex.minuum.analytics;

import android.app.Activity;

import com.zenvibex.minuum.analytics.usage.ConfigKey;

/**
 * Generic tracking interface
 */
public interface AnalyticsTracker {

    public AnalyticsTracker startSession(Activity where);
    public AnalyticsTracker trackTiming(ConfigKey label, long elapsed);
    public AnalyticsTracker trackView(ConfigKey label, String pattern);
    public AnalyticsTracker trackScrollDepth(TutorialEvent category, int elapsed);
    public AnalyticsTracker trackEvent(AnalyticsEvent label);
    public AnalyticsTracker trackEventWithLabel(AnalyticsEvent label, String arg);
    public AnalyticsTracker trackException(Exception e, String description);
    public AnalyticsTracker setFlag(String key, boolean flag);
    public void setEnabled(boolean enabled);

    public AnalyticsTracker sendPending();

    public AnalyticsTracker stopSession(Activity where);

    public AnalyticsTracker trackEventStart(AnalyticsEvent event);

    public AnalyticsTracker dispatch();

    public AnalyticsTracker reportUsage();

    public AnalyticsTracker closeSession();

}
