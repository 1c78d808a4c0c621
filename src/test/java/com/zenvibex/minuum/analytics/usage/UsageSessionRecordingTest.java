/*
 * Drives a hosted keyboard through show, type and hide, and checks what the usage tracker writes
 * to its SQLite database: one new Session row, and a single TAP_POS event for that session whose
 * value counts the taps. A second test types and then deletes the same number of characters, and
 * expects the tracker's typing rate to be zero. The tracker writes on its own handler thread, so
 * each step idles both that thread and the main looper.
 */
package com.zenvibex.minuum.analytics.usage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.MinuumKeyboardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keyboard shown, typed on and hidden: the usage database holds one new session whose taps are one aggregated event. */
@RunWith(RobolectricTestRunner.class)
public class UsageSessionRecordingTest {

    @Test
    public void showingTypingAndHidingRecordsOneSessionWithTapsAggregated() {
        HostedKeyboard host = HostedKeyboard.onNewField();
        MinuumKeyboardService service = host.service;
        // One-dimensional mode plus a layout pass with an unspecified measure spec give the view
        // sized keys that tap() can hit.
        host.controller.setTwoDimensionalMode(false);
        host.layout(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        SQLiteDatabase db = UsageTracker.getInstance().getDatabase();
        service.onWindowShown();
        idle();
        // Sessions are counted after the window is shown, so the one new session is expected to be
        // recorded by the time the window is hidden.
        long sessionsBefore = count(db, "SELECT COUNT(*) FROM Session");
        for (char letter : "hello".toCharArray()) {
            host.tap(letter);
            idle();
        }
        service.onWindowHidden();
        idle();

        assertEquals(sessionsBefore + 1, count(db, "SELECT COUNT(*) FROM Session"));
        String newest = "(SELECT MAX(_id) FROM Session)";
        assertEquals(1, count(db, "SELECT COUNT(*) FROM Event JOIN Config ON Event.configID = Config._id"
                + " WHERE Config.sessionID = " + newest + " AND Event.typeID = " + EventType.TAP_POS.id));
        // The value column of that one row is 5, one per letter of "hello".
        assertEquals(5, count(db, "SELECT Event.value FROM Event JOIN Config ON Event.configID = Config._id"
                + " WHERE Config.sessionID = " + newest + " AND Event.typeID = " + EventType.TAP_POS.id));
    }

    @Test
    public void deletingWhatWasTypedBringsTheTypingRateBackToZero() {
        HostedKeyboard host = HostedKeyboard.onNewField();
        host.controller.setTwoDimensionalMode(false);
        host.layout(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        host.service.onWindowShown();
        host.type("hello");
        // Five presses of delete remove all five letters of "hello".
        for (int i = 0; i < 5; i++) {
            HostedKeyboard.press(host.controller.getKeyboardView().getDeleteButton());
        }
        assertEquals(0f, UsageTracker.getInstance().getWpmTracker().getCurrentRate(), 0f);
    }

    /**
     * Returns the first column of the first row, so the query must return at least one row.
     */
    private static long count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /** Runs the main looper and the tracker's SQLite thread until both are idle. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "UsageTrackerSQLiteThread".equals(t.getName())) {
                Looper looper = ((HandlerThread) t).getLooper();
                if (looper != null) shadowOf(looper).idle();
            }
        }
        // The main looper is idled again because the tracker thread's work may post back to it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
