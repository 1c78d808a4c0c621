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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.layout.GlyphRow;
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
public class KeyboardPopupsH6Test {

    private MinuumKeyboardService service;
    private InputController controller;
    private EditText field;

    private void startKeyboard() {
        service = Robolectric.buildService(MinuumKeyboardService.class).create().get();
        View inputView = service.onCreateInputView();
        service.setInputView(inputView);
        // The IME window has no token under the host: an activity window stands for it.
        ((ViewGroup) inputView.getParent()).removeView(inputView);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(inputView);
        field = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        info.packageName = "com.example.notes";
        ((InputMethod) service.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        service.onStartInputView(info, false);
        service.onWindowShown();
        idle();
        controller = service.getInputController();
        controller.setTwoDimensionalMode(false);
        inputView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
        idle();
    }

    @Test
    public void longPressOnShiftChoosesCapsLock() {
        startKeyboard();
        View shift = controller.getKeyboardView().getShiftButton();
        long down = SystemClock.uptimeMillis();
        shift.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof ShiftChoicesPopup);
        assertTrue(menu.isShowing());

        shift.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertFalse(menu.isShowing());
        assertEquals(CapsState.CAPS_LOCK, controller.getCapsState());

        typeWord("hi");
        controller.getKeyboardView().getSpaceButton().performClick();
        idle();
        assertEquals("HI", field.getText().toString().trim());
    }

    @Test
    public void longTapOnCandidateRemovesTheWord() {
        startKeyboard();
        typeWord("hello");
        TextView hello = candidateShowing("hello");
        assertNotNull(hello);

        assertTrue(hello.performLongClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("hello"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        controller.getKeyboardView().getSpaceButton().performClick();
        idle();
        field.setText("");
        typeWord("hello");
        assertEquals(null, candidateShowing("hello"));
    }

    @Test
    public void daysRemainingDialogIsShownOnceADay() {
        MinuumApplication app = (MinuumApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 25 * 86400000L;
        startKeyboard();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(app.getUiController().getLastShownTime("days-remaining") > 0);

        dialog.dismiss();
        ShadowAlertDialog.reset();
        service.onWindowHidden();
        service.onWindowShown();
        idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    private TextView candidateShowing(String word) {
        List<View> found = new ArrayList<View>();
        controller.getCandidatesView().findViewsWithText((ArrayList<View>) found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().equals(word)) return (TextView) v;
        }
        return null;
    }

    private void typeWord(String word) {
        for (char letter : word.toCharArray()) {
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
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
