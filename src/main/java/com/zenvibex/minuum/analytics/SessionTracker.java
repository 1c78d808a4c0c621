/*
 * Counts keystrokes and deletes during a typing session and, when the session is evaluated,
 * updates a stored streak of good sessions; it also records when the nag notification was shown.
 * The tracker callbacks are redirected here: setFlag and setFlagWithCount count one keystroke,
 * sendPending evaluates the session, and closeSession records a nag. The two counters are shared
 * by these calls and only evaluateSession clears them, so a session covers everything counted
 * since the last sendPending.
 */
package com.zenvibex.minuum.analytics;

import android.content.Context;

import com.zenvibex.minuum.IntSetting;
import com.zenvibex.minuum.LongSetting;

public class SessionTracker extends NoOpTracker { 
    /**
     * A session must have strictly more keystrokes than this to be judged; with exactly 20 the
     * streak is left as it is.
     */
    static int MIN_KEYSTROKES = 20;
    static int MAX_DELETES = 3;
    
    private int keystrokeCount = 0;
    private int deleteCount = 0;

    @Override
    public AnalyticsTracker setFlag(String flagName, boolean isHolding) {
        return countKeystroke(flagName, isHolding);
    }

    @Override
    public AnalyticsTracker setFlagWithCount(String flagName, boolean isHolding,
            int count) {
        return countKeystrokes(flagName, isHolding, count);
    }

    @Override
    public AnalyticsTracker sendPending() {
        return evaluateSession();
    }

    @Override
    public AnalyticsTracker closeSession() {
        return recordNagShown();
    }

    public SessionTracker(Context context) {
        super(context);
    }

    public SessionTracker recordNagShown() {
        // Adds one to the stored count and stamps the current wall-clock time as the moment it was
        // last shown.
        int timesShown = IntSetting.NAG_NOTIFICATION_NUM_TIMES_SHOWN.getValue() + 1;
        IntSetting.NAG_NOTIFICATION_NUM_TIMES_SHOWN.setValue(timesShown);
        
        LongSetting.NAG_NOTIFICATION_LAST_SHOWN_MILLIS.setValue(System.currentTimeMillis());
        return this;
    }
    
    /* A session with enough keystrokes and few deletes extends the run of good sessions;
     * one with too many deletes resets it. */
    public SessionTracker evaluateSession() {
        // Example: 25 keystrokes with 3 deletes extends the streak, while 25 keystrokes with 4
        // deletes resets it.
        if (keystrokeCount > MIN_KEYSTROKES) {
            if (deleteCount <= MAX_DELETES) {
               int numGoodSessions = IntSetting.CONSECUTIVE_GOOD_SESSIONS.getValue() + 1;
                
                IntSetting.CONSECUTIVE_GOOD_SESSIONS.setValue(numGoodSessions);
            } else {
                IntSetting.CONSECUTIVE_GOOD_SESSIONS.reset();
            }
        }
        // The counters reset whether or not the session was judged, so a short session is
        // discarded rather than merged into the next one.
        keystrokeCount = 0;
        deleteCount = 0;
        
        return this;
    }
    
    public SessionTracker countKeystrokes(String flagName, boolean isHolding, int count) {
        return countKeystroke(flagName, isHolding);
    }
    
    public SessionTracker countKeystroke(String flagName, boolean isHolding) {
        ++keystrokeCount;
        
        // Only the flag names "delete" and "wordDelete" count as deletes, and each of them has
        // already been counted as a keystroke.
        if (flagName.equals("delete") || flagName.equals("wordDelete")) {
            ++deleteCount;
        }
        
        return this;
    }

}
