/*
 * Tests that host the keyboard service on a Robolectric text field, lay its view out at 1080 px
 * wide, and draw the primary keyboard view onto a LabelCanvas that records each drawText call
 * instead of painting. The tests then compare the recorded label positions with key bounds and
 * letter order. They also type through the host, send synthetic touch events to the candidate bar,
 * and read the insets the service computes. Every test calls startKeyboard first, because it sets
 * host and field, and the later steps use both.
 */
package com.zenvibex.minuum.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.zenvibex.minuum.AppPreference;
import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.layout.Button2;
import com.zenvibex.minuum.layout.GlyphRow;
import com.zenvibex.minuum.layout.KeyType;
import com.zenvibex.minuumfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keyboard view inflated by the service: it draws the layout's keys, a 2D tap types a key, the bar swipe and the position work. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardViewDrawingTest {

    /**
     * Null until startKeyboard runs; the tests read the committed text from it.
     */
    private TextView field;
    private HostedKeyboard host;

    /**
     * Gets a keyboard hosted on a fresh field and tells the service its window is shown. It then
     * idles so posted work runs before the controller is used.
     */
    private InputController startKeyboard() {
        host = HostedKeyboard.onNewField();
        field = host.field;
        host.service.onWindowShown();
        idle();
        return host.controller;
    }

    /** A canvas that keeps the labels drawn on it. */
    static class LabelCanvas extends Canvas {
        /**
         * Holds labels in the order they were drawn. Only the String overload of drawText is
         * overridden, so text drawn through other Canvas overloads never lands here.
         */
        final List<Label> labels = new ArrayList<>();

        LabelCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        /**
         * super is not called, so nothing is painted into the bitmap; the canvas only records
         * labels.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            labels.add(new Label(text, x, y));
        }
    }

    /**
     * A label's text with the x and y that drawText received; y is the text baseline.
     */
    static class Label {
        final String text;
        final float x;
        final float y;

        Label(String text, float x, float y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * The root is measured at exactly 1080 px wide with an unspecified height, so the view picks
     * its own height. It is then laid out at the origin. Without layout the pad would be 0 by 0,
     * and Bitmap.createBitmap throws on a zero size.
     */
    private static LabelCanvas drawKeyboard(InputController controller) {
        View root = controller.getKeyboardView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        PrimaryKeyboardView pad = controller.getPrimaryKeyboardView();
        LabelCanvas canvas = new LabelCanvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888));
        pad.draw(canvas);
        return canvas;
    }

    /**
     * Returns the first label drawn whose text matches regardless of case, or null if none
     * matches. If a text is drawn twice, only its first position counts.
     */
    private static Label findText(LabelCanvas canvas, String text) {
        for (Label label : canvas.labels) {
            if (label.text.equalsIgnoreCase(text)) return label;
        }
        return null;
    }

    @Test
    public void gridDrawsItsLettersOnTheirKeysAndATapTypesThem() {
        InputController controller = startKeyboard();
        // The mode switch is applied only after idling, so the grid is drawn only after that.
        controller.setTwoDimensionalMode(true);
        idle();
        LabelCanvas canvas = drawKeyboard(controller);

        // Reads the key bounds from the current row's 2D keyboard, the same model the view drew
        // from.
        Button2[][] keys = controller.getKeyboardLayout().getCurrentRow().getKeyboard2D().getKeys();
        int letters = 0;
        for (Button2[] row : keys) {
            for (Button2 key : row) {
                // Keys that are not glyphs, and glyph keys with empty labels, draw no letter and
                // are skipped.
                if (key.getType() != KeyType.GLYPH || key.getGlyph().getLabel().isEmpty()) continue;
                boolean onKey = false;
                for (Label label : canvas.labels) {
                    // A label counts as on its key when x lies in [left, right) and the baseline y
                    // lies in (top, bottom]. The |= lets any one of several matching labels
                    // satisfy the check.
                    onKey |= label.text.equalsIgnoreCase(key.getGlyph().getLabel())
                            && label.x >= key.leftPx && label.x < key.rightPx
                            && label.y > key.topPx && label.y <= key.bottomPx;
                }
                assertTrue("not drawn on its key: " + key.getGlyph().getLabel(), onKey);
                letters++;
            }
        }
        // At least 26 labelled glyph keys must have been checked, one for each letter of the
        // alphabet.
        assertTrue(letters >= 26);

        host.type("hello");
        // Space commits the typed word to the field.
        controller.getKeyboardView().getSpaceButton().performClick();
        idle();
        // the field starts a sentence, so the word may come capitalized
        assertTrue(field.getText().toString().trim().equalsIgnoreCase("hello"));

        // the suggestions button switches the grid's disambiguation on: the bar offers words beside the typed one
        View suggestions = controller.getKeyboardView().getDisambigButton();
        // The first press switches disambiguation on; the press further down switches it back off.
        HostedKeyboard.press(suggestions);
        assertTrue(controller.isDisambiguating());
        host.type("hello");
        TextView second = (TextView) controller.getCandidatesView().findViewById(R.id.candidate_2);
        // Candidates fill in asynchronously, so the test waits until the second slot has text.
        HostedKeyboard.await(() -> second.getText().length() > 0);
        assertTrue(second.getText().length() > 0);
        HostedKeyboard.press(suggestions);
        assertFalse(controller.isDisambiguating());
    }

    @Test
    public void stripDrawsItsAlphabetInOrder() {
        InputController controller = startKeyboard();
        // Strip mode uses the first row of the 1D keyboard.
        controller.setTwoDimensionalMode(false);
        idle();
        LabelCanvas canvas = drawKeyboard(controller);

        GlyphRow ribbon = controller.getKeyboardLayout().getCurrentRow().getKeyboard1D().getRows()[0];
        // Starts at -1 so that a first label drawn at x 0 still passes the strictly increasing
        // check.
        float lastX = -1;
        for (int i = 0; i < ribbon.size(); i++) {
            Label drawn = findText(canvas, ribbon.getGlyph(i).getLabel());
            assertTrue("not drawn: " + ribbon.getGlyph(i).getLabel(), drawn != null);
            assertTrue(drawn.x > lastX);
            lastX = drawn.x;
        }
    }

    @Test
    public void swipeUpOnTheCandidateBarOpensTheGrid() {
        InputController controller = startKeyboard();
        controller.setTwoDimensionalMode(false);
        idle();
        // Drawn only to give the bar a laid-out size before touches are sent to it.
        drawKeyboard(controller);

        View bar = controller.getKeyboardView().getCandidatesView();
        long t = SystemClock.uptimeMillis();
        // The down event is at (200, 20). Ten moves follow, 10 ms apart, each 40 px higher, so the
        // tenth ends at 20 - 400 = -380. The up event comes at 120 ms, making a 400 px upward
        // swipe.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 20, 0));
        for (int i = 1; i <= 10; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, 20 - i * 40, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, -380, 0));
        idle();

        assertTrue(controller.isTwoDimensional());
    }

    @Test
    public void compactLeftKeyboardLeavesTheRightQuarterToTheApp() {
        // Set before startKeyboard, so the view is built with the compact left position.
        AppPreference.KEYBOARD_POSITION_SELECT.setValue(KeyboardLayoutMode.COMPACT_LEFT.name());
        InputController controller = startKeyboard();
        MinuumKeyboardView root = controller.getKeyboardView();
        drawKeyboard(controller);

        // For a 1080 px wide display this is 270.
        int quarter = root.getResources().getDisplayMetrics().widthPixels / 4;
        InputMethodService.Insets insets = new InputMethodService.Insets();
        // Insets are computed after drawKeyboard, so the root already has its laid-out width.
        controller.getService().onComputeInsets(insets);
        assertTrue(root.getPaddingRight() == quarter && root.getPaddingLeft() == 0);
        // The touchable region ends where the padding starts, so touches in the right quarter fall
        // through to the app.
        assertTrue(insets.touchableRegion.getBounds().right == root.getWidth() - quarter);
    }

    private static void idle() {
        HostedKeyboard.idle();
    }
}
