/*
 * Starts the keyboard on a plain EditText with an empty Activity as host and tests the shift menu,
 * candidate bar and dialogs. startKeyboard waits for the engine, forces 1D mode and lays the view
 * out at an unspecified height. A long press on shift opens ShiftChoicesPopup, and releasing it
 * chooses caps lock, so typing comes out in upper case. A long tap on a candidate asks to remove
 * the word, and confirming drops the engine's word. The days-remaining dialog shows on the first
 * start only. Candidate checks read the five candidate TextViews.
 */
package com.zenvibex.minuum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuumfree.R;
import com.zenvibex.prediction.CapsState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The keyboard's shift menu, candidate bar and dialogs, with the keyboard started as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPopupsTest {

    private MinuumKeyboardService service;
    private InputController controller;
    private EditText field;
    private HostedKeyboard host;

    private void startKeyboard() {
        // An activity is set up as host so the keyboard's dialogs have a window.
        host = new HostedKeyboard(Robolectric.buildActivity(Activity.class).setup().get());
        field = new EditText(RuntimeEnvironment.getApplication());
        host.startInput(field, "com.example.notes");
        service = host.service;
        service.onWindowShown();
        idle();
        controller = host.controller;
        HostedKeyboard.await(() -> controller.isEngineReady());
        // 1D mode is forced so the checks do not depend on the saved keyboard mode.
        controller.setTwoDimensionalMode(false);
        // An unspecified height lets the keyboard view take its own size.
        host.layout(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        idle();
    }

    @Test
    public void longPressOnShiftChoosesCapsLock() {
        startKeyboard();
        View shift = controller.getKeyboardView().getShiftButton();
        long down = SystemClock.uptimeMillis();
        shift.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // 300 ms of looper time with shift held is enough for the menu to open, as the next
        // assertions check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof ShiftChoicesPopup);
        assertTrue(menu.isShowing());

        // The finger is lifted 400 ms after the down event, at the same point.
        shift.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertFalse(menu.isShowing());
        assertEquals(CapsState.CAPS_LOCK, controller.getCapsState());

        host.type("hi");
        // The typed text arrives after the engine answers, so the field is polled.
        HostedKeyboard.await(() -> field.getText().toString().equals("HI"));
        assertEquals("HI", field.getText().toString());
    }

    @Test
    public void longTapOnCandidateRemovesTheWord() {
        startKeyboard();
        // The bar shows the typed letters first, then the engine's words: "Hello" is the dictionary's.
        host.type("hello");
        // "hello" shows twice: once as the typed letters and once as the dictionary's "Hello".
        List<TextView> shown = awaitShowing("hello", 2);
        assertEquals(2, shown.size());

        // Index 1 is the dictionary word, because the typed letters come first.
        assertTrue(shown.get(1).performLongClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove the word \"Hello\" from your dictionary?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The engine answers the same letters again, now without the word: only the typed letters show it.
        TextView second = (TextView) controller.getCandidatesView().findViewById(R.id.candidate_2);
        // The second slot stays visible but no longer reads hello.
        HostedKeyboard.await(() -> second.getVisibility() == View.VISIBLE && candidatesShowing("hello").size() == 1);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(1, candidatesShowing("hello").size());
    }

    @Test
    public void daysRemainingDialogIsShownOnceADay() {
        MinuumApplication app = (MinuumApplication) RuntimeEnvironment.getApplication();
        // With the install dated 25 days back, the dialog is due on this start.
        HostedKeyboard.installedDaysAgo(25);
        startKeyboard();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(app.getUiController().getLastShownTime("days-remaining") > 0);

        dialog.dismiss();
        // Reset so that the check below sees only dialogs shown after the window is shown again.
        ShadowAlertDialog.reset();
        // Hiding and showing the window again on the same day must not bring the dialog back.
        service.onWindowHidden();
        service.onWindowShown();
        idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The engine answers on its own thread: waits (up to 5 s) for the bar to show the word that many times. */
    private List<TextView> awaitShowing(String word, int times) {
        HostedKeyboard.await(() -> candidatesShowing(word).size() == times);
        return candidatesShowing(word);
    }

    private List<TextView> candidatesShowing(String word) {
        List<TextView> shown = new ArrayList<TextView>();
        int[] ids = {R.id.candidate_1, R.id.candidate_2, R.id.candidate_3, R.id.candidate_4, R.id.candidate_5};
        for (int id : ids) {
            TextView v = (TextView) controller.getCandidatesView().findViewById(id);
            // Only visible views count, and the comparison ignores case so "Hello" matches
            // "hello".
            if (v.getVisibility() == View.VISIBLE && v.getText().toString().equalsIgnoreCase(word)) shown.add(v);
        }
        return shown;
    }

    private static void idle() {
        HostedKeyboard.idle();
    }
}
