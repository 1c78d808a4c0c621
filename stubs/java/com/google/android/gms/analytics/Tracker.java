/* Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Tracker): hits get the tracking id and
 * screen name and go to the local GoogleAnalytics queue; nothing is sent anywhere. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;
    private boolean adIdCollection;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        adIdCollection = enable;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) hit.put("&cd", screenName);
        analytics.enqueue(hit);
    }
}
