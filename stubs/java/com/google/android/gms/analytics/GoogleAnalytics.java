/* Stand-in for Google Analytics v4 (com.google.android.gms.analytics.GoogleAnalytics, Play services):
 * hits are kept in a local queue and logged on dispatch; nothing is sent anywhere. */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Map<String, String>> pending = new ArrayList<Map<String, String>>();
    private int dispatchPeriodMs;
    private long lastDispatch = System.currentTimeMillis();
    private boolean optOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void setLocalDispatchPeriod(int periodMs) {
        dispatchPeriodMs = periodMs;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void setAppOptOut(boolean optOut) {
        this.optOut = optOut;
        if (optOut) synchronized (pending) { pending.clear(); }
    }

    public void reportActivityStart(Activity activity) {
        enqueue(hit("screenview", "&cd", activity.getClass().getName()));
    }

    public void reportActivityStop(Activity activity) {
        dispatchLocalHits();
    }

    /** "Dispatches" the queue: the hits are written to the log and dropped. */
    public void dispatchLocalHits() {
        synchronized (pending) {
            for (Map<String, String> h : pending) Log.d("GoogleAnalytics", "hit " + h);
            pending.clear();
            lastDispatch = System.currentTimeMillis();
        }
    }

    /** Queues a hit; the queue is dispatched once the local dispatch period has passed. */
    void enqueue(Map<String, String> hit) {
        if (optOut) return;
        synchronized (pending) { pending.add(hit); }
        if (dispatchPeriodMs > 0 && System.currentTimeMillis() - lastDispatch >= dispatchPeriodMs) dispatchLocalHits();
    }

    static Map<String, String> hit(String type, String key, String value) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("&t", type);
        if (value != null) m.put(key, value);
        return m;
    }
}
