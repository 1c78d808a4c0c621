/*
 * Walks through the tutorial as a user would. The test registers the keyboard as the enabled
 * default input method, opens the tutorial from SetupActivity and attaches the keyboard service to
 * the tutorial's field with HostedKeyboard. It then performs each step's gesture with synthetic
 * MotionEvents, advancing the main looper's clock so each step's timed parts run. showKeyboard
 * sets host and controller, which the gesture helpers use. startTime limits the usage-database
 * count to events from this run.
 */
package com.zenvibex.minuum.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.SetupActivity;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.tutorial.steps.CollapseStep;
import com.zenvibex.minuum.tutorial.steps.EraseStep;
import com.zenvibex.minuum.tutorial.steps.ExpandKeyboardStep;
import com.zenvibex.minuum.tutorial.steps.FullEntryStep;
import com.zenvibex.minuum.tutorial.steps.WordEntryTutorial;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutorial opened from the finished setup and worked through with the keyboard on its field. */
@RunWith(RobolectricTestRunner.class)
public class TutorialFromSetupTest {

    InputController controller;
    HostedKeyboard host;
    /**
     * Wall-clock milliseconds at the start of the test; recorded counts only events with a
     * timestamp at or after it.
     */
    long startTime;

    @Test
    public void everyStepCompletesThroughTheKeyboardAndTheTutorialFinishes() throws Exception {
        startTime = System.currentTimeMillis();
        MinuumApplication app = (MinuumApplication) RuntimeEnvironment.getApplication();
        // The system lists the keyboard (declared in the manifest), and the user has enabled it and made it the default.
        shadowOf((android.view.inputmethod.InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                .setInputMethodInfoList(java.util.Collections.singletonList(new android.view.inputmethod.InputMethodInfo(
                        app.getPackageName(), MinuumKeyboardService.class.getName(), "Minuum", null)));
        // Both settings hold the app's IME id, so setup finds the keyboard enabled and chosen as
        // default.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, app.getImeId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, app.getImeId());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.goToTutorial(null);
        // goToTutorial only records the intent, and the tutorial activity is then built from that
        // same intent.
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();

        View inputView = showKeyboard(tutorial);

        // Intro: it ends by itself and the sequencer moves on to the collapse step.
        idle(3500);
        assertTrue(tutorial.helper.currentStep instanceof CollapseStep);

        // Collapse: drag the 2D keyboard down by the candidates bar.
        layout(inputView);
        View bar = controller.getKeyboardView().getCandidatesView();
        // Moves from y 10 to 80 and then to 600, dragging the bar downward.
        drag(bar, 10, 80, 600);
        idle(3800);
        assertTrue(tutorial.helper.currentStep instanceof WordEntryTutorial);

        // Word entry: tap one key per letter of the word, then swipe right for the magic.
        layout(inputView);
        for (char letter : "hello".toCharArray()) {
            host.tap(letter);
            idle(50);
        }
        swipe(controller.getPrimaryKeyboardView(), 1);
        // Advances 11 s of looper time in one go so the step's timed sequence plays out.
        idle(7500 + 3500);
        assertTrue(tutorial.helper.currentStep instanceof FullEntryStep);

        // Sentence entry: the words by taps and swipes, then "!" by a drag up from its key.
        layout(inputView);
        for (String word : new String[] {"this", "is", "fun"}) {
            // Each word after the first is preceded by a right swipe.
            if (!word.equals("this")) swipe(controller.getPrimaryKeyboardView(), 1);
            host.type(word);
            // Waits for the engine before the next word, so its answer for this word is applied
            // first.
            HostedKeyboard.await(() -> controller.isEngineReady());
        }
        dragUp('!');
        // The first letter of the sentence comes out capitalised.
        assertEquals("This is fun!", tutorial.getInputField().getText().toString());
        idle(3500);
        assertTrue(tutorial.helper.currentStep instanceof EraseStep);

        // Erase: swipe left until the field is empty.
        for (int i = 0; i < 10 && tutorial.getInputField().getText().length() > 0; i++) {
            // The layout is measured again on each pass so the views have sizes before the swipe.
            layout(inputView);
            swipe(controller.getPrimaryKeyboardView(), -1);
            idle(200);
        }
        idle(3500);
        assertTrue(tutorial.helper.currentStep instanceof ExpandKeyboardStep);

        // Expand: drag the bar up, type "Hi " on the grid, switch suggestions on, then "there" and a period.
        layout(inputView);
        // Moves from y 60 to 0 and then to -500, dragging the bar upward past its top.
        drag(bar, 60, 0, -500);
        idle(1000);
        assertTrue(controller.isTwoDimensional());
        layout(inputView);
        PrimaryKeyboardView grid = controller.getPrimaryKeyboardView();
        // Draws the grid once into an off-screen bitmap, so the view's drawing code has run before
        // the taps.
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        host.type("hi");
        controller.getKeyboardView().getSpaceButton().performClick();
        idle(500);
        // The disambiguation button switches suggestions on, as the next assertion checks.
        HostedKeyboard.press(controller.getKeyboardView().getDisambigButton());
        assertTrue(controller.isDisambiguating());
        host.type("there");
        HostedKeyboard.await(() -> controller.isEngineReady());
        HostedKeyboard.press(controller.getKeyboardView().getPeriodButton());
        assertEquals("Hi there.", tutorial.getInputField().getText().toString());
        idle(3500);
        assertTrue(tutorial.isFinishing());

        // Each step that was reached is recorded in the usage database.
        for (EventType step : new EventType[] {EventType.TUTORIAL_STEP_1, EventType.TUTORIAL_STEP_2, EventType.TUTORIAL_STEP_3,
                EventType.TUTORIAL_STEP_4, EventType.TUTORIAL_STEP_5}) {
            // Each of steps 1 to 5 needs at least one matching row since startTime.
            assertTrue(step.toString(), recorded(step) > 0);
        }
    }

    @Test
    public void customEraseSequenceEndsWhenTheFieldIsEmptied() throws Exception {
        startTime = System.currentTimeMillis();
        // A custom-sequence intent with the extra "er" makes the tutorial start directly on the
        // erase step, with text already in the field.
        Intent intent = new Intent("com.zenvibex.minuum.CUSTOM_TUTORIAL_SEQUENCE");
        intent.setClass(RuntimeEnvironment.getApplication(), TutorialActivity.class);
        intent.putExtra("sequence", "er");
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        View inputView = showKeyboard(tutorial);
        idle(400);
        assertTrue(tutorial.helper.currentStep instanceof EraseStep);
        assertTrue(tutorial.getInputField().getText().length() > 0);

        // Swipe left on the keyboard, word by word, until the field is empty.
        for (int i = 0; i < 10 && tutorial.getInputField().getText().length() > 0; i++) {
            layout(inputView);
            swipe(controller.getPrimaryKeyboardView(), -1);
            idle(200);
        }
        assertEquals("", tutorial.getInputField().getText().toString());
        assertTrue(recorded(EventType.TUTORIAL_STEP_4) > 0);
        idle(300);
        assertEquals(View.GONE, tutorial.getInputField().getVisibility()); // the step's outro is shown
    }

    /** The keyboard opens on the tutorial's field; its window is shown as a panel over the activity. */
    private View showKeyboard(TutorialActivity tutorial) {
        // The keyboard window is shown as a panel over the tutorial, and onWindowShown is called
        // as the system would.
        host = new HostedKeyboard(null).startInput(tutorial.getInputField(), tutorial.getPackageName()).panelOver(tutorial);
        controller = host.controller;
        host.service.onWindowShown();
        layout(host.inputView);
        return host.inputView;
    }

    /** A slow drag up from the key that the step points at; the zoom view's mark sits 1.5 letters to its right. */
    private void dragUp(char c) {
        PrimaryKeyboardView pad = controller.getPrimaryKeyboardView();
        // The width of one letter is column 0's end x minus its start x.
        float letter = pad.getColumnEndX(0) - pad.getColumnX(0);
        // The key's fraction along layer 1 gives its x, and the mark is 1.5 letters further right.
        // For example, with 40 px letters the touch starts 60 px right of the key.
        float x = pad.getXForFraction(controller.getKeyboardLayout().getCurrentRow().getLayer(1).positionOf(String.valueOf(c))) + 1.5f * letter;
        float y = pad.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(150);
        // Eight moves of 15 px each reach 120 px above the start, with 50 ms of looper time
        // between them, so the drag is slow.
        for (int i = 1; i <= 8; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - 15 * i, 0));
            idle(50);
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - 120, 0));
        idle(400);
    }

    /** A vertical drag on the view through three heights. */
    private static void drag(View view, float y0, float y1, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        // The events are 20 ms apart, so the whole drag lasts 60 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y2, 0));
    }

    /** A quick horizontal swipe across the keys: right (+1) or left (-1). */
    private static void swipe(PrimaryKeyboardView pad, int direction) {
        float y = pad.getHeight() / 2f;
        // A right swipe starts at x 100 and a left one at 850. Five 150 px moves and the up event
        // 750 px away put their ends at 850 and 100.
        float x0 = direction > 0 ? 100 : 850;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 5; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + direction * 150 * i, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x0 + direction * 750, y, 0));
    }

    private long recorded(EventType type) throws Exception {
        // Runs the queued work on any HandlerThread named UsageTrackerSQLiteThread, so posted
        // events are written before they are counted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof android.os.HandlerThread && "UsageTrackerSQLiteThread".equals(thread.getName())) {
                shadowOf(((android.os.HandlerThread) thread).getLooper()).idle();
            }
        }
        // getDatabase is reached by reflection, with access checks turned off.
        java.lang.reflect.Method database = UsageTracker.class.getDeclaredMethod("getDatabase");
        database.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) database.invoke(UsageTracker.getInstance());
        // The type id and startTime are numbers built straight into the query text.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM Event WHERE typeID = " + type.id + " AND timestamp >= " + startTime, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    private static void layout(View inputView) {
        // The width is exactly 1080 px, and the height may be up to 1600 px.
        inputView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
        idle(0);
    }

    private static void idle(long millis) {
        // idleFor advances the clock and runs the tasks that come due, and idle then runs anything
        // still pending now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
