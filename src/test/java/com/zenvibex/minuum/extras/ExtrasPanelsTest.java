/*
 * Runs the keyboard's extras panels against an EditText in a Robolectric activity: the emoji
 * picker and its recent row, the tools copy and paste buttons, the cursor panel's arrow and word
 * skips, and hiding the strip. startKeyboard builds the activity and field, starts input and lays
 * out the input view; startOnPanel first stores the active extra and turns extras on so the
 * keyboard opens with that panel. useKeyNotingField must be set before either, since startKeyboard
 * reads it when making the field.
 */
package com.zenvibex.minuum.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.extras.snippet.SnippetCell;
import com.zenvibex.minuum.extras.snippet.SnippetCellCustom;
import com.zenvibex.minuum.extras.snippet.SnippetCellSystem;
import com.zenvibex.minuum.extras.snippet.SnippetRow;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuumfree.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The extras panels of the keyboard, used on a field of a running activity. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasPanelsTest {

    EditText field;
    boolean useKeyNotingField;
    InputController controller;
    View inputView;

    private void startKeyboard(String text) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = useKeyNotingField ? new KeyNotingEditText(activity) : new EditText(activity);
        activity.setContentView(field);
        field.requestFocus();
        field.setText(text);
        // Cursor at the end, so typed or pasted text is appended.
        field.setSelection(text.length());
        HostedKeyboard host = new HostedKeyboard(null).startInput(field, "com.example.notes").panelOver(activity);
        inputView = host.inputView;
        host.service.onWindowShown();
        controller = host.controller;
        layout();
    }

    /**
     * Lays the input view out 1080 px wide and at most 1600 px high, idling before so pending
     * changes apply and after so work posted by the layout runs.
     */
    private void layout() {
        idle();
        inputView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
        idle();
    }

    /**
     * Advances the main looper by 500 ms of clock time, so delayed posts within that span run as
     * well.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Depth-first search from root, root included; returns the first view of the type in child
     * order, or null.
     */
    private static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Cells are taken to be custom or system snippet cells; any other kind fails the cast.
     */
    private static String textOf(SnippetCell cell) {
        return cell instanceof SnippetCellCustom ? ((SnippetCellCustom) cell).getSnippet().getText()
                : ((SnippetCellSystem) cell).getSnippet().getText();
    }

    @Test
    public void emojiTappedInThePickerIsTypedAndHeadsTheRecentRow() {
        startKeyboard("Hi ");
        controller.toggleExtras(); // the comma long-press while the extras strip is off opens the picker
        idle();
        View picker = controller.getKeyboardView().getSnippetExpandedPopup().getContentView();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) picker.findViewById(R.id.snippet_category_pager);
        // The picker is laid out before the page change so the pager has a size, and again after
        // it so the new page is placed.
        picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 1080, 800);
        pager.setCurrentItem(1, false); // the first tab after the recents
        picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 1080, 800);
        idle();
        GridView grid = null;
        // The pager may keep neighbouring pages as children; the shown one is the child whose left
        // edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount() && grid == null; i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) grid = (GridView) page.findViewById(R.id.snippet_main_grid);
        }
        assertNotNull(grid);
        // Builds the cell at position 3 from the adapter and clicks it directly.
        View cell = grid.getAdapter().getView(3, null, grid);
        String emoji = textOf((SnippetCell) cell);
        cell.performClick();
        idle();
        assertEquals("Hi " + emoji, field.getText().toString());

        // Closes the picker, then shows the emoji strip and lays out again so its row exists to be
        // found.
        picker.findViewById(R.id.snippet_collapse_button).performClick();
        AppSettings.setActiveExtra("emoji");
        AppSettings.setExtrasEnabled(true);
        layout();
        SnippetRow row = find(inputView, SnippetRow.class);
        assertNotNull(row);
        assertEquals(emoji, textOf((SnippetCell) row.getChildAt(0)));
    }

    private void startOnPanel(String extra, String text) {
        AppSettings.setActiveExtra(extra);
        AppSettings.setExtrasEnabled(true);
        startKeyboard(text);
    }

    @Test
    public void copyThenPasteThroughTheClipboardPanelDuplicatesTheSelection() {
        startOnPanel("tools", "one two");
        // Selects "two" (offsets 4 to 7); after copying, the cursor goes to the end and paste
        // appends it: "one two" plus "two".
        field.setSelection(4, 7);
        inputView.findViewById(R.id.tools_copy).performClick();
        idle();
        field.setSelection(7);
        inputView.findViewById(R.id.tools_paste).performClick();
        idle();
        assertEquals("one twotwo", field.getText().toString());
    }

    /** A field that notes the key presses the keyboard sends to it. */
    static class KeyNotingEditText extends EditText {
        final java.util.List<Integer> keysDown = new java.util.ArrayList<Integer>();

        KeyNotingEditText(android.content.Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
            // Each key code is noted in arrival order before normal handling, so the list can be
            // compared whole.
            keysDown.add(keyCode);
            return super.onKeyDown(keyCode, event);
        }
    }

    @Test
    public void cursorPanelLeftArrowSendsOneLeftKeyToTheField() {
        useKeyNotingField = true;
        startOnPanel("cursor", "abc");
        field.getViewRootImpl().windowFocusChanged(true); // the field's window has the focus, as under a real IME
        idle();
        inputView.findViewById(R.id.cursor_control_left).performClick();
        idle();
        // One left key reaches the field and moves its cursor left (under the host's text layout without
        // glyph widths the framework moves it to the line start, so only the direction is checked).
        assertEquals(java.util.Collections.singletonList(android.view.KeyEvent.KEYCODE_DPAD_LEFT), ((KeyNotingEditText) field).keysDown);
        assertEquals("abc", field.getText().toString());
        org.junit.Assert.assertTrue(field.getSelectionStart() < 3);
    }

    @Test
    public void cursorPanelSkipsMoveTheFieldsCursorWordByWord() {
        startOnPanel("cursor", "alpha beta gamma");
        inputView.findViewById(R.id.cursor_control_skip_left).performClick();
        idle();
        // From the end of "alpha beta gamma" (16), skip left lands on the start of gamma (11),
        // then of beta (6); skip right then stops at the end of beta (10).
        assertEquals(11, field.getSelectionStart());
        inputView.findViewById(R.id.cursor_control_skip_left).performClick();
        idle();
        assertEquals(6, field.getSelectionStart());
        inputView.findViewById(R.id.cursor_control_skip_right).performClick();
        idle();
        assertEquals(10, field.getSelectionStart());
        // from before a word's last letter, the skip ends that word
        field.setSelection(9);
        idle();
        inputView.findViewById(R.id.cursor_control_skip_right).performClick();
        idle();
        assertEquals(10, field.getSelectionStart());
    }

    @Test
    public void smileyHidesTheExtrasStripThatIsShown() {
        // Starts with the emoji strip shown, so one toggle turns it off: the setting goes false
        // and the extras view is GONE.
        startOnPanel("emoji", "");
        controller.toggleExtras(); // the period key's smiley
        idle();
        org.junit.Assert.assertFalse(AppSettings.isExtrasEnabled());
        assertEquals(View.GONE, inputView.findViewById(R.id.extras_view).getVisibility());
    }
}
