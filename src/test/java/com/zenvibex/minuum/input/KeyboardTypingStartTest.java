/*
 * Tests the keyboard service used by touch on an EditText: candidate taps, swipes, the delete key,
 * capitalisation and caps lock, the 1D/2D switch, the numbers layer, the period and comma keys,
 * and voice input. Each test starts from startKeyboardOnField, which shows the keyboard on a new
 * field, sets 1D mode and lays the view out. Touches are synthesised as MotionEvents on the
 * primary keyboard view, and each action is followed by an idle or by awaitCandidates before the
 * field is checked.
 */
package com.zenvibex.minuum.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;
import com.zenvibex.prediction.CapsState;
import com.zenvibex.minuumfree.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The keyboard service started the way the host starts it, on an EditText, and used by touches. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTypingStartTest {

    private MinuumKeyboardService service;
    private InputController controller;
    private EditText field;
    private HostedKeyboard host;

    @Before
    public void startKeyboardOnField() {
        host = HostedKeyboard.onNewField();
        service = host.service;
        field = (EditText) host.field;
        service.onWindowShown();
        idle();

        controller = host.controller;
        controller.setTwoDimensionalMode(false);
        // Height unspecified, so the input view takes its own height.
        host.layout(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Test
    public void tappingACandidatePutsItInTheField() {
        host.type("hello");
        awaitCandidates(3);
        // Item index 2 is the third candidate, shown in candidate_3; awaitCandidates(3) makes sure
        // it exists.
        String offered = controller.candidateSource.getItem(2).getText();
        TextView third = (TextView) controller.getCandidatesView().findViewById(R.id.candidate_3);
        assertEquals(offered, third.getText().toString());

        third.performClick();
        idle();
        assertEquals(offered, field.getText().toString().trim());
    }

    @Test
    public void swipeRightIsSpaceAndSwipeLeftDeletesTheWord() {
        host.type("hello");
        awaitCandidates(1);
        swipe(1);
        // A rightward swipe commits the word with a space; the first word of the field is
        // capitalised.
        assertEquals("Hello ", field.getText().toString());

        swipe(-1);
        assertFalse(field.getText().toString().contains("Hello"));
    }

    @Test
    public void deleteKeyTapDeletesACharacterAndHoldingItDeletesWords() {
        host.type("hello");
        awaitCandidates(1);
        swipe(1);
        View delete = controller.getKeyboardView().getDeleteButton();
        HostedKeyboard.press(delete);
        // One tap removes the trailing space left by the swipe.
        assertEquals("Hello", field.getText().toString());

        long t = SystemClock.uptimeMillis();
        delete.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The key is held 600 ms of looper time before release, long enough here to delete the
        // remaining word.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        delete.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void fieldStartCapitalisesTheFirstWordAndCapsLockTypesUpperCase() {
        assertFalse(controller.isTwoDimensional());
        assertEquals(CapsState.AUTO_SHIFT, controller.getCapsState());
        host.type("hello");
        awaitCandidates(1);
        controller.getKeyboardView().getSpaceButton().performClick();
        idle();
        // AUTO_SHIFT at the field start capitalises "hello".
        assertEquals("Hello ", field.getText().toString());

        View shift = controller.getKeyboardView().getShiftButton();
        HostedKeyboard.press(shift);
        // Two presses of shift reach caps lock.
        HostedKeyboard.press(shift);
        assertEquals(CapsState.CAPS_LOCK, controller.getCapsState());
        host.type("hello");
        awaitCandidates(1);
        assertEquals("HELLO", controller.candidateSource.getItem(0).getText());
        controller.getKeyboardView().getSpaceButton().performClick();
        idle();
        // Caps lock affects only the second word; the first keeps its auto-capital.
        assertEquals("Hello HELLO ", field.getText().toString());
    }

    @Test
    public void twoFingerTapSwitchesBetween1DAnd2D() {
        PrimaryKeyboardView pad = controller.getPrimaryKeyboardView();
        float y = pad.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two fingers at x 300 and 700 on the middle line: a down with pointer 0, then 30 ms later
        // a pointer-down of index 1 with both; no up is sent, so the switch comes from the second
        // finger's arrival.
        MotionEvent.PointerProperties[] ids = {pointer(0), pointer(1)};
        MotionEvent.PointerCoords[] at = {coords(300, y), coords(700, y)};
        // obtain arguments after the coordinates: meta state and button state 0, x and y precision
        // 1, then device, edge flags, source and flags all 0.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Pointer index 1 is shifted into the action's pointer-index bits.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();

        assertTrue(controller.isTwoDimensional());
        // The gesture must not type anything.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void numbersLayerOfTheStripTypesItsDigitsAsTheyAre() {
        controller.getKeyboardView().getNumButton().performClick();
        idle();
        assertFalse(controller.getKeyboardLayout().isLetters());
        host.type("42");

        assertEquals("42", field.getText().toString());
    }

    @Test
    public void periodKeyTapCommitsAPeriod() {
        HostedKeyboard.press(controller.getKeyboardView().getPeriodButton());

        assertEquals(".", field.getText().toString().trim());
    }

    @Test
    public void commaKeyOfAnEmailFieldCommitsAt() {
        // The field becomes an email field and input is restarted for another package, so the
        // comma key takes its email meaning.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        host.startInput(field, "com.example.mail");
        idle();

        HostedKeyboard.press(controller.getKeyboardView().getCommaButton());

        assertEquals("@", field.getText().toString().trim());
    }

    @Test
    public void voiceInputStartsTheRecogniserWhenOneIsInstalled() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        controller.startVoiceInput();
        // With no recogniser registered, nothing is started and a toast says so.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(service.getString(R.string.controller_no_voice_recognition), ShadowToast.getTextOfLatestToast());

        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "com.example.speech";
        recogniser.activityInfo.name = "com.example.speech.Recognise";
        // Registers an activity for the speech intent and restarts the input view before trying
        // again.
        shadowOf(service.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        service.onStartInputView(controller.getEditorInfo(), true);
        controller.startVoiceInput();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());
        assertEquals("com.example.speech.Recognise", started.getComponent().getClassName());
    }

    /** A quick horizontal stroke across the ribbon, to the right (1) or to the left (-1). */
    private void swipe(int direction) {
        PrimaryKeyboardView pad = controller.getPrimaryKeyboardView();
        float y = pad.getHeight() / 2f;
        // Starts at x 200 going right or 800 going left and moves 60 px six times, 10 ms apart:
        // 360 px in 70 ms, ending at 560 or 440.
        float x = direction > 0 ? 200 : 800;
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            x += direction * 60;
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 70, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static MotionEvent.PointerProperties pointer(int id) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = id;
        p.toolType = MotionEvent.TOOL_TYPE_FINGER;
        return p;
    }

    private static MotionEvent.PointerCoords coords(float x, float y) {
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        c.pressure = 1;
        c.size = 1;
        return c;
    }

    /**
     * Waits through HostedKeyboard.await until the candidate source holds at least count items.
     */
    private void awaitCandidates(int count) {
        HostedKeyboard.await(() -> controller.candidateSource.getCount() >= count);
    }

    private static void idle() {
        // Delegates to the shared helper so all tests idle the same way.
        HostedKeyboard.idle();
    }
}
