package com.zenvibex.minuum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.layout.Button2;
import com.zenvibex.minuum.layout.GlyphRow;
import com.zenvibex.minuum.layout.KeyType;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The keyboard service started as the host starts an input method, on a field, and used by touches (test helper). */
public class HostedKeyboard {

    public final MinuumKeyboardService service;
    public final View inputView;
    public final InputController controller;
    public TextView field;

    /** Creates the service and sets its input view; with an activity, that activity's window holds the view. */
    public HostedKeyboard(Activity window) {
        // The service is only created, not started, as the host creates an input method service.
        service = Robolectric.buildService(MinuumKeyboardService.class).create().get();
        inputView = service.onCreateInputView();
        service.setInputView(inputView);
        if (window != null) {
            // The IME window has no token under the host: an activity window stands for it.
            ((ViewGroup) inputView.getParent()).removeView(inputView);
            window.setContentView(inputView);
        }
        controller = service.getInputController();
    }

    /** The keyboard started (not yet shown) on a new EditText of "com.example.notes". */
    public static HostedKeyboard onNewField() {
        // With a null window, the view stays in the service's own window.
        return new HostedKeyboard(null).startInput(new EditText(RuntimeEnvironment.getApplication()), "com.example.notes");
    }

    /** Starts input and the input view on the field, for an app of that package. */
    public HostedKeyboard startInput(TextView field, String packageName) {
        this.field = field;
        EditorInfo info = new EditorInfo();
        info.packageName = packageName;
        ((InputMethod) service.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        service.onStartInputView(info, false);
        return this;
    }

    /** Shows the keyboard's own window as a panel over the activity (the host gives no IME window token). */
    public HostedKeyboard panelOver(Activity activity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        // The activity must already be attached and shown, or its decor view has no window token.
        params.token = activity.getWindow().getDecorView().getWindowToken();
        activity.getWindowManager().addView(service.getWindow().getWindow().getDecorView(), params);
        return this;
    }

    /** Lays the input view out 1080 px wide, with the given height spec. */
    public void layout(int heightSpec) {
        // The width is fixed at exactly 1080 px, so key positions do not depend on the test
        // screen.
        inputView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), heightSpec);
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
    }

    /** Touches a letter at the centre of where the view lays it out: its ribbon column (1D) or its key (2D). */
    public String tap(char letter) {
        PrimaryKeyboardView pad = controller.getPrimaryKeyboardView();
        float x = -1;
        // On the 1D ribbon only x selects the letter, so y is simply the middle of the pad.
        float y = pad.getHeight() / 2f;
        if (controller.isTwoDimensional()) {
            for (Button2[] row : controller.getKeyboardLayout().getCurrentRow().getKeyboard2D().getKeys()) {
                for (Button2 key : row) {
                    // If several keys match, the last one wins. If none does, x stays -1 and the
                    // check below fails.
                    if (key.getType() == KeyType.GLYPH && key.getGlyph().getName().equals(String.valueOf(letter))) {
                        x = (key.leftPx + key.rightPx) / 2f;
                        y = (key.topPx + key.bottomPx) / 2f;
                    }
                }
            }
        } else {
            GlyphRow ribbon = controller.getKeyboardLayout().getCurrentRow().getKeyboard1D().getRows()[0];
            int column = -1;
            for (int i = 0; i < ribbon.size(); i++) {
                // If a letter appears twice in the ribbon, the last column wins.
                if (ribbon.getGlyph(i).getName().equals(String.valueOf(letter))) column = i;
            }
            if (column < 0) throw new AssertionError("no column " + letter);
            x = (pad.getColumnX(column) + pad.getColumnEndX(column)) / 2f;
        }
        if (x < 0) throw new AssertionError("no key " + letter);
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 40 ms after the down, so this is a short tap and not a long press.
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x, y, 0));
        return letter + "(" + Math.round(x) + "," + Math.round(y) + ")";
    }

    /** A short tap on a button of the keyboard, then the main looper runs. */
    public static void press(View button) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The touch lands at (5, 5), which assumes the button is at least 6 px in each direction.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Taps the word's letters, running the main looper after each. */
    public void type(String word) {
        for (char letter : word.toCharArray()) {
            tap(letter);
            idle();
        }
    }

    /** The engine answers on its own thread: waits (at most 5 s) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Waits at most 500 times 10 ms, 5 s in all, and returns silently on timeout, so the
        // caller must assert the condition itself.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Moves the package's install time, as the package manager reports it, and the trial state with it. */
    public static void installedDaysAgo(int days) {
        MinuumApplication app = (MinuumApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - days * 86400000L;
        // The input handler is refreshed so the trial state is read again from the new install
        // time.
        app.getInputHandler().refresh();
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
