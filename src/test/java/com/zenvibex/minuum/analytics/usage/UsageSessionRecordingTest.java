package com.zenvibex.minuum.analytics.usage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.layout.GlyphRow;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keyboard shown, typed on and hidden: the usage database holds one new session whose taps are one aggregated event. */
@RunWith(RobolectricTestRunner.class)
public class UsageSessionRecordingTest {

    @Test
    public void showingTypingAndHidingRecordsOneSessionWithTapsAggregated() {
        MinuumKeyboardService service = Robolectric.buildService(MinuumKeyboardService.class).create().get();
        View inputView = service.onCreateInputView();
        service.setInputView(inputView);
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = "com.example.notes";
        ((InputMethod) service.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(editorInfo), editorInfo);
        service.onStartInputView(editorInfo, false);
        InputController controller = service.getInputController();
        controller.setTwoDimensionalMode(false);
        inputView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());

        SQLiteDatabase db = UsageTracker.getInstance().getDatabase();
        service.onWindowShown();
        idle();
        long sessionsBefore = count(db, "SELECT COUNT(*) FROM Session");
        for (char letter : "hello".toCharArray()) tap(controller, letter);
        service.onWindowHidden();
        idle();

        assertEquals(sessionsBefore + 1, count(db, "SELECT COUNT(*) FROM Session"));
        String newest = "(SELECT MAX(_id) FROM Session)";
        assertEquals(1, count(db, "SELECT COUNT(*) FROM Event JOIN Config ON Event.configID = Config._id"
                + " WHERE Config.sessionID = " + newest + " AND Event.typeID = " + EventType.TAP_POS.id));
        assertEquals(5, count(db, "SELECT Event.value FROM Event JOIN Config ON Event.configID = Config._id"
                + " WHERE Config.sessionID = " + newest + " AND Event.typeID = " + EventType.TAP_POS.id));
    }

    private static long count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    private static void tap(InputController controller, char letter) {
        PrimaryKeyboardView pad = controller.getPrimaryKeyboardView();
        GlyphRow ribbon = controller.getKeyboardLayout().getCurrentRow().getKeyboard1D().getRows()[0];
        int column = -1;
        for (int i = 0; i < ribbon.size(); i++) {
            if (ribbon.getGlyph(i).getName().equals(String.valueOf(letter))) column = i;
        }
        float x = (pad.getColumnX(column) + pad.getColumnEndX(column)) / 2f;
        float y = pad.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle();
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
        shadowOf(Looper.getMainLooper()).idle();
    }
}
