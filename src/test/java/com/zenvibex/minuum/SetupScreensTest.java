/*
 * Starts the first-run, theme chooser and colour picker activities as the app would, clicks or
 * touches their views, and checks the stored settings and the activities they start. setUp only
 * registers this keyboard with the input method manager, and each test decides through
 * enableKeyboard whether it is also enabled or default. Trial tests move the install date with
 * HostedKeyboard.installedDaysAgo. startColorPicker stops short of making the picker visible, so
 * tests that need sizes lay its views out by hand.
 */
package com.zenvibex.minuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.zenvibex.minuum.ui.KeyboardTheme;
import com.zenvibex.minuumfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** The first-run and theme screens as the program starts them. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
    private MinuumApplication app;

    @Before
    public void setUp() {
        app = (MinuumApplication) RuntimeEnvironment.getApplication();
        shadowOf((InputMethodManager) app.getSystemService(InputMethodManager.class)).setInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(), MinuumKeyboardService.class.getName(), "Minuum", null)));
    }

    /**
     * Writes this keyboard's IME id into the named secure setting, either ENABLED_INPUT_METHODS or
     * DEFAULT_INPUT_METHOD.
     */
    private void enableKeyboard(String setting) {
        Settings.Secure.putString(app.getContentResolver(), setting, app.getImeId());
    }

    /**
     * Pops the next started-activity intent the shadow recorded, so each call consumes one. It
     * returns null when there is none, and the caller then fails on getComponent.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aNewUserIsAskedForThePolicyAndAcceptingItOpensSetup() {
        // A new user who has not accepted the policy is sent from the settings activity to the
        // policy screen first.
        AppSettings.setNewUser(true);
        AppSettings.setPolicyAccepted(false);
        Activity settings = Robolectric.buildActivity(MinuumPreferenceActivity.class).setup().get();
        assertEquals(PolicyActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        Activity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        // Accepting stores the acceptance and starts setup.
        policy.findViewById(R.id.policy_accept_button).performClick();
        assertTrue(AppSettings.isPolicyAccepted());
        assertEquals(SetupActivity.class.getName(), nextStarted(policy).getComponent().getClassName());
    }

    @Test
    public void setupMarksTheEnableStepDoneOnceTheKeyboardIsEnabled() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        TextView enableText = (TextView) setup.findViewById(R.id.text_enable);
        // Dark grey marks a finished step, so the enable text must not have that colour before the
        // keyboard is enabled.
        int doneColor = setup.getResources().getColor(R.color.dark_grey);
        assertNotEquals(doneColor, enableText.getCurrentTextColor());

        enableKeyboard(Settings.Secure.ENABLED_INPUT_METHODS);
        // Setup learns of the change from the input-method-changed broadcast, which is delivered
        // on the main looper.
        setup.sendBroadcast(new Intent("android.intent.action.INPUT_METHOD_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(doneColor, enableText.getCurrentTextColor());
        // Only the enable step is done. The keyboard is not the default yet, so the default text
        // keeps its colour.
        assertNotEquals(doneColor, ((TextView) setup.findViewById(R.id.text_default)).getCurrentTextColor());
    }

    @Test
    public void choosingAThemeInTheGridChangesTheThemeSetting() {
        Activity chooser = Robolectric.buildActivity(ThemeChooserActivity.class).setup().get();
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) chooser.findViewById(R.id.theme_grid);
        // tile gives the grid position of the FANCYRED cell, and clicking it stores that theme at
        // once.
        grid.performItemClick(new View(chooser), tile(grid, "FANCYRED"), 0);
        assertEquals(KeyboardTheme.FANCYRED, AppSettings.getTheme());
        // CUSTOM starts the picker instead, and FANCYRED stays stored.
        grid.performItemClick(new View(chooser), tile(grid, "CUSTOM"), 0);
        assertEquals(ColorPickerActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());
        assertEquals(KeyboardTheme.FANCYRED, AppSettings.getTheme());
    }

    /**
     * Returns the first grid position whose adapter item equals the theme's name, and fails when
     * none does.
     */
    private static int tile(StickyGridHeadersGridView grid, String theme) {
        ListAdapter cells = grid.getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            if (theme.equals(cells.getItem(i))) return i;
        }
        throw new AssertionError("no tile " + theme);
    }

    @Test
    public void theColourPickerSavesACustomColourDuringTheTrial() {
        enableKeyboard(Settings.Secure.ENABLED_INPUT_METHODS);
        enableKeyboard(Settings.Secure.DEFAULT_INPUT_METHOD);
        // Saved colours with their custom flags on, so the picker has stored values it must keep.
        AppSettings.setBackgroundColor(0xFF3D7499);
        AppSettings.setHighlightColor(0xFFE6CB67);
        AppSettings.setCustomBackgroundColor(true);
        AppSettings.setCustomHighlightColor(true);
        Activity picker = startColorPicker();
        // Opening the picker during the trial stores CUSTOM as the theme.
        assertEquals(KeyboardTheme.CUSTOM, AppSettings.getTheme());
        // opening the picker keeps the saved colours
        assertEquals(0xFF3D7499, AppSettings.getBackgroundColor());
        assertEquals(0xFFE6CB67, AppSettings.getHighlightColor());
        int before = AppSettings.getBackgroundColor();

        ColorPicker wheel = (ColorPicker) picker.findViewById(R.id.colorpicker_wheel_upper);
        View content = picker.findViewById(android.R.id.content);
        // The activity is not made visible, so its content is measured and laid out by hand at 480
        // by 1600 px to give the wheel a size.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 1600);
        // c is half the wheel's width and serves as both centre coordinates. ring is c less 26 dp;
        // for a 400 px wide wheel at density 1, c = 200 and ring = 174.
        float c = wheel.getWidth() / 2f, ring = c - 26 * picker.getResources().getDisplayMetrics().density;
        // The drag runs from ring pixels right of centre to ring pixels below it, a quarter turn
        // at the same radius, which must change the colour.
        touch(wheel, MotionEvent.ACTION_DOWN, c + ring, c);
        touch(wheel, MotionEvent.ACTION_MOVE, c, c + ring);
        touch(wheel, MotionEvent.ACTION_UP, c, c + ring);
        assertNotEquals(before, AppSettings.getBackgroundColor());
        // The stored background is exactly the wheel's colour, and the custom flag stays on.
        assertEquals(wheel.getColor(), AppSettings.getBackgroundColor());
        assertTrue(AppSettings.isCustomBackgroundColor());
    }

    @Test
    public void aSharedThemeLinkAppliesItsColours() {
        enableKeyboard(Settings.Secure.ENABLED_INPUT_METHODS);
        enableKeyboard(Settings.Secure.DEFAULT_INPUT_METHOD);
        // The link's path carries a flag and two hex colours. The test expects 00ff00 as the
        // background and ff0000 as the highlight, both with full alpha.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://keyboard.example/theme/false/ff0000/00ff00"));
        ActivityController<ColorPickerActivity> picker = Robolectric.buildActivity(ColorPickerActivity.class, link).create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF00FF00, AppSettings.getBackgroundColor());
        assertEquals(0xFFFF0000, AppSettings.getHighlightColor());
        // a colour chosen afterwards stays when the picker comes back
        AppSettings.setBackgroundColor(0xFF0000FF);
        // Pausing and resuming must not apply the link again over the newer colour.
        picker.pause().resume();
        assertEquals(0xFF0000FF, AppSettings.getBackgroundColor());
    }

    @Test
    public void theColourPickerRefusesACustomThemeWhenTheTrialIsOver() {
        HostedKeyboard.installedDaysAgo(40);
        // CUSTOM is stored before the picker opens, so the picker must refuse it.
        AppSettings.setTheme(KeyboardTheme.CUSTOM);

        startColorPicker();
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.isShowing());
        // The upgrade dialog cannot be cancelled, and the stored theme falls back to DARK.
        assertFalse(shadowOf(upgrade).isCancelable());
        assertEquals(KeyboardTheme.DARK, AppSettings.getTheme());
    }

    /** Created and resumed but not made visible: the host cannot build the share menu (ShareActionProvider). */
    private static Activity startColorPicker() {
        // Stops after resume without visible(). The looper then runs the work queued during start,
        // such as the upgrade dialog.
        Activity picker = Robolectric.buildActivity(ColorPickerActivity.class).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static void touch(View view, int action, float x, float y) {
        // Sends one event with its down time and event time both set to now, then recycles it
        // because obtain takes it from a shared pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
