/*
 * Walks the program from launch to typing and prints what it shows. The manifest's launcher
 * activity is built from its launch intent, its preference titles and any showing dialog are
 * printed, and a PolicyActivity it starts is accepted through its button. The keyboard service is
 * then started on an EditText of an installed package. It is measured at display width, drawn and
 * described by mode, layout, strip and grid, then typed on by taps and finished with space. The
 * only assertion is that the field then holds the word, ignoring case and surrounding space.
 */
package com.zenvibex.minuum.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.PolicyActivity;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.layout.Button2;
import com.zenvibex.minuum.layout.GlyphRow;
import com.zenvibex.minuum.layout.KeyType;
import com.zenvibex.minuumfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): the program in its host, Robolectric. The application from the manifest, the launcher activity
 * as the launcher starts it, then the keyboard service on an EditText; prints what the program shows and types a word
 * by touches at the letters' positions as the keyboard view lays them out.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStart {

    private static final String WORD = "hello";

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        say("application: " + app.getClass().getName());

        // the launcher: MAIN/LAUNCHER intent of the package, resolved from the manifest
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class named by the resolved component; asSubclass throws if it is not an Activity.
        Class<? extends Activity> launcherClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(launcherClass, launch).setup().get();
        idle();
        // The launcher's content fragment is taken to be a PreferenceFragment; another kind fails
        // the cast.
        PreferenceScreen screen = ((PreferenceFragment) launcher.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        StringBuilder prefs = new StringBuilder();
        // At most five titles, joined by " | "; " ..." marks that more exist.
        for (int i = 0; i < Math.min(5, screen.getPreferenceCount()); i++) {
            prefs.append(i == 0 ? "" : " | ").append(screen.getPreference(i).getTitle());
        }
        say("launcher: " + launch.getComponent().getShortClassName() + ", title \"" + launcher.getTitle() + "\"");
        say("settings: " + prefs + (screen.getPreferenceCount() > 5 ? " ..." : ""));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be null or already dismissed; only one still showing is printed.
        if (dialog != null && dialog.isShowing()) say("launcher dialog: \"" + shadowOf(dialog).getTitle() + "\"");

        // a new user is sent to the policy screen: accept it there, as a user would
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(PolicyActivity.class.getName())) {
            Activity policy = Robolectric.buildActivity(PolicyActivity.class, next).setup().get();
            TextView accept = (TextView) policy.findViewById(R.id.policy_accept_button);
            accept.performClick();
            Intent after = shadowOf(policy).getNextStartedActivity();
            say("new user: the launcher opened PolicyActivity; pressed its \"" + accept.getText() + "\" button -> policy accepted "
                    + AppSettings.isPolicyAccepted() + (after != null ? ", next screen " + after.getComponent().getShortClassName() : ""));
        }

        // the keyboard service on an EditText of an installed app, as the system starts an input method
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        shadowOf(app.getPackageManager()).installPackage(notes);
        HostedKeyboard host = new HostedKeyboard(null).startInput(new EditText(app), notes.packageName);
        MinuumKeyboardService service = host.service;
        View inputView = host.inputView;
        TextView field = host.field;
        service.onWindowShown();
        idle();
        // Width from the display, height unspecified so the view sizes itself; the draw below
        // needs both sides nonzero, since a bitmap cannot be made with a zero side.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        inputView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
        // Draws once onto an ARGB bitmap the size of the view, so the draw code runs as it would
        // on screen.
        inputView.draw(new Canvas(Bitmap.createBitmap(inputView.getWidth(), inputView.getHeight(), Bitmap.Config.ARGB_8888)));

        InputController controller = service.getInputController();
        boolean twoD = controller.isTwoDimensional();
        say("keyboard: " + service.getClass().getSimpleName() + " on an EditText, " + inputView.getWidth() + "x"
                + inputView.getHeight() + " px, mode " + (twoD ? "2D" : "1D") + ", layout " + AppSettings.getCurrentLayout()
                + " " + AppSettings.getLanguages());
        // Row 0 of the current 1D keyboard is the strip printed.
        GlyphRow strip = controller.getKeyboardLayout().getCurrentRow().getKeyboard1D().getRows()[0];
        Button2[][] grid = controller.getKeyboardLayout().getCurrentRow().getKeyboard2D().getKeys();
        say("1D strip: " + strip);
        StringBuilder rows = new StringBuilder();
        for (Button2[] row : grid) {
            rows.append(rows.length() == 0 ? "" : " / ");
            // Only GLYPH keys add their label; rows are joined by " / ".
            for (Button2 key : row) if (key.getType() == KeyType.GLYPH) rows.append(key.getGlyph().getLabel());
        }
        say("2D grid: " + rows);

        StringBuilder taps = new StringBuilder();
        for (char letter : WORD.toCharArray()) {
            // Whatever tap returns for each letter is printed, space-separated; idle between taps
            // lets each one be handled before the next.
            taps.append(host.tap(letter)).append(' ');
            idle();
        }
        say("tapped \"" + WORD + "\" at " + taps.toString().trim());
        say("field: \"" + field.getText() + "\"");
        say("candidate bar: " + candidates(controller.getCandidatesView()));

        controller.getKeyboardView().getSpaceButton().performClick();
        idle();
        say("after space: \"" + field.getText() + "\"");
        // Trimmed and lower-cased, as the field may start with a capital and end with a space.
        assertEquals(WORD, field.getText().toString().trim().toLowerCase());
    }

    /** The texts the candidate bar shows (its visible candidate_N views). */
    private static String candidates(View bar) {
        StringBuilder shown = new StringBuilder();
        // Looks up candidate_1 to candidate_10 by name in the app's package; only visible
        // TextViews are listed, joined by " | ".
        for (int i = 1; i <= 10; i++) {
            View v = bar.findViewById(bar.getResources().getIdentifier("candidate_" + i, "id", bar.getContext().getPackageName()));
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                shown.append(shown.length() == 0 ? "" : " | ").append(((TextView) v).getText());
            }
        }
        return shown.toString();
    }

    private static void say(String line) {
        System.out.println("[minuum] " + line);
    }

    /** Runs what is queued on the main thread and on the program's own threads (the engine answers on its thread). */
    private static void idle() {
        // Three rounds: each idles every other live looper, then the main one, so work passed from
        // one thread to another and back settles; loopers of dead threads are skipped.
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
