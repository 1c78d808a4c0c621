/*
 * Drives the settings screens through the same intent and activity the launcher uses, then acts on
 * rows and dialogs and checks the stored settings and the engine. setUp marks the policy accepted
 * and the user as not new, and registers this keyboard as both enabled and default, so the
 * settings open straight onto the preference fragment. launch deep-links into a sub-screen,
 * clickRow and confirmAndWait act on it, and awaitTask waits for the fragment's background thread.
 * The dictionary tests first wait for the engine to be built, then use search to ask it which
 * words taps on a word's letters produce, before and after each action.
 */
package com.zenvibex.minuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Switch;

import com.zenvibex.core.util.PagesCallback;
import com.zenvibex.minuum.layout.Keyboard;
import com.zenvibex.minuum.service.DisambiguationService;
import com.zenvibex.minuum.ui.KeyboardTheme;
import com.zenvibex.prediction.SuggestionCandidate;
import com.zenvibex.prediction.SuggestionPointF;
import com.zenvibex.prediction.TextToken;
import com.zenvibex.prediction.TokenizedText;
import com.zenvibex.minuumfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The settings as the launcher starts them: MinuumPreferenceActivity showing MinuumPreferenceFragment. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private MinuumApplication app;

    @Before
    public void setUp() {
        app = (MinuumApplication) RuntimeEnvironment.getApplication();
        AppSettings.setPolicyAccepted(true);
        AppSettings.setNewUser(false);
        // The keyboard is enabled and chosen, so no setup popup covers the settings
        shadowOf((InputMethodManager) app.getSystemService(InputMethodManager.class)).setInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(), MinuumKeyboardService.class.getName(), "Minuum", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, app.getImeId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, app.getImeId());
    }

    /**
     * Starts the activity with the deep-link extras and runs the main looper so queued work, such
     * as opening the sub-screen dialog, completes. It then returns the fragment held in the
     * content frame. key may be null when only the sub-screen matters.
     */
    private MinuumPreferenceFragment launch(String subscreen, String key) {
        Intent intent = new Intent("com.zenvibex.minuum.SHOW_PREFERENCE");
        intent.putExtra("subscreen", subscreen).putExtra("key", key);
        MinuumPreferenceActivity activity = Robolectric.buildActivity(MinuumPreferenceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast throws a ClassCastException if the content frame holds another kind of
        // fragment.
        return (MinuumPreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the row of `key` in the open sub-screen. */
    private void clickRow(PreferenceScreen screen, String key) {
        // A sub-screen shows as its own dialog, so its rows live in that dialog's list and not in
        // the fragment's own list.
        ListView list = (ListView) screen.getDialog().findViewById(android.R.id.list);
        // Rows are matched by preference key, and items that are not Preferences are skipped. The
        // first match is clicked and the looper runs so the click's effects land before returning.
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            Object item = list.getAdapter().getItem(pos);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, pos, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no row has the key, instead of letting it pass without clicking
        // anything.
        throw new AssertionError("no row " + key);
    }

    /**
     * Clicks the positive button of the most recent dialog, which is the confirmation the row just
     * opened. It then runs the looper and waits for the task that the confirmation started.
     */
    private void confirmAndWait(MinuumPreferenceFragment fragment) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitTask(fragment);
    }

    private void awaitTask(MinuumPreferenceFragment fragment) throws Exception {
        // join waits at most 20 s and does not fail on timeout, so a task still running shows up
        // later as a failed assertion. downloadThread must already be set by the click, or this
        // throws a NullPointerException.
        fragment.downloadThread.join(20000);
        // Runs whatever the thread posted to the main looper before the asserts read the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deepLinkOpensTheSubScreenAtTheKey() {
        MinuumPreferenceFragment fragment = launch("typing", "auto_caps");
        PreferenceScreen typing = (PreferenceScreen) fragment.findPreference("typing");
        assertNotNull(typing.getDialog());
        assertTrue(typing.getDialog().isShowing());
        // Only the linked sub-screen opens. The feedback screen was never shown, so it has no
        // dialog.
        assertFalse(((PreferenceScreen) fragment.findPreference("feedback")).getDialog() != null);
    }

    @Test
    public void aSwitchChangesItsSetting() {
        MinuumPreferenceFragment fragment = launch("typing", "auto_caps");
        // Auto-caps starts on in this setup, so one click on its row must turn it off.
        assertTrue(AppSettings.isAutocaps());
        clickRow((PreferenceScreen) fragment.findPreference("typing"), "auto_caps");
        assertFalse(AppSettings.isAutocaps());
    }

    @Test
    public void choosingCustomInTheThemeListAfterTheTrialOpensTheLockedPicker() {
        // Forty days since install, which this test treats as past the trial. The input handler is
        // refreshed to match.
        HostedKeyboard.installedDaysAgo(40);
        MinuumPreferenceFragment fragment = launch("appearance", "theme_select");
        ListPreference themes = (ListPreference) fragment.findPreference("theme_select");
        clickRow((PreferenceScreen) fragment.findPreference("appearance"), "theme_select");
        // Picks the CUSTOM entry in the list dialog by the index of its value, not by its label.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, themes.findIndexOfValue(KeyboardTheme.CUSTOM.toString()), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ColorPickerActivity.class.getName(), started.getComponent().getClassName());
        // The theme stays DARK: choosing CUSTOM only starts the picker and does not store the
        // choice.
        assertEquals(KeyboardTheme.DARK, AppSettings.getTheme());

        // The picker is started from the captured intent, and with the trial over it must be
        // showing a dialog once resumed.
        Robolectric.buildActivity(ColorPickerActivity.class, started).create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void experimentalEmojiSwitchShowsAndChangesTheSetting() {
        Activity experimental = Robolectric.buildActivity(ExperimentalActivity.class).setup().get();
        Switch emoji = (Switch) ((ViewGroup) experimental.findViewById(R.id.experimental_container)).getChildAt(0);
        assertTrue(emoji.isChecked());
        emoji.performClick();
        assertFalse(AppSettings.hasEmojiPredictions());
    }

    @Test
    public void exportWritesABackupThatImportReadsBackAfterAReset() throws Exception {
        DisambiguationService ds = awaitEngine();
        // Teaches the engine a made-up word, so that finding it later can only come from this
        // update or from the backup.
        ds.updatePage("zorblax", 3);
        assertTrue(search(ds, "zorblax").contains("zorblax"));
        MinuumPreferenceFragment fragment = launch("dictionary", null);
        PreferenceScreen dictionary = (PreferenceScreen) fragment.findPreference("dictionary");

        clickRow(dictionary, "export_mutable");
        confirmAndWait(fragment);
        // The export writes to the public Downloads directory. The filter keeps only files named
        // like a backup, and exactly one must exist.
        File[] backups = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith("minuum-backup") && name.endsWith(".uum"));
        assertEquals(1, backups.length);

        clickRow(dictionary, "reset_mutable");
        confirmAndWait(fragment);
        // After the reset, the word added by updatePage is no longer offered.
        assertFalse(search(ds, "zorblax").contains("zorblax"));

        clickRow(dictionary, "import_mutable");
        confirmAndWait(fragment);
        // fragment.language holds the status text after the import. It must be the success string
        // formatted with the backup's file name.
        assertEquals(app.getString(R.string.preferences_activity_import_mutable_success, backups[0].getName()), fragment.language);
        assertTrue(search(ds, "zorblax").contains("zorblax"));
    }

    @Test
    public void importContactsAddsAContactsNameToTheEngine() throws Exception {
        DisambiguationService ds = awaitEngine();
        // A fake contacts table with one row holding an id and a display name.
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME));
        contacts.setResults(new Object[][] {{1L, "Brunhilde Quaxley"}});
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI, contacts);
        assertFalse(search(ds, "quaxley").contains("quaxley"));

        MinuumPreferenceFragment fragment = launch("dictionary", null);
        clickRow((PreferenceScreen) fragment.findPreference("dictionary"), "contact_load");
        // Loading contacts runs on downloadThread with no confirmation dialog, so only the wait is
        // needed.
        awaitTask(fragment);
        // The surname, lower-cased by search, is now a word the engine gives.
        assertTrue(search(ds, "quaxley").contains("quaxley"));
    }

    private DisambiguationService awaitEngine() throws Exception {
        DisambiguationService ds = app.getKeyboardSetup();
        // Polls up to 2000 times at 10 ms, about 20 s, while the engine builds in the background.
        // If it is still not ready, the test fails with the message "engine built".
        for (int i = 0; i < 2000 && !ds.isReady(); i++) Thread.sleep(10);
        assertTrue("engine built", ds.isReady());
        shadowOf(Looper.getMainLooper()).idle();
        return ds;
    }

    /** The engine's words (after the typed letters themselves) for taps on the letters of `word` on the 1D ribbon, lower-cased. */
    private List<String> search(DisambiguationService ds, String word) throws Exception {
        List langs = AppSettings.getLanguages();
        Keyboard ribbon = app.getKeyboardLayouts().findLayout(langs, AppSettings.findLayout(langs)).getRows()[0].getKeyboard1D();
        List<TextToken> tokens = new ArrayList<>();
        for (int i = 0; i < word.length(); i++) {
            // lookup gives the letter's point on the ribbon, and each token is built at a copy of
            // that point.
            SuggestionPointF p = ribbon.lookup(String.valueOf(word.charAt(i)));
            tokens.add(new TextToken(ribbon, new SuggestionPointF(p.x, p.y), Locale.ENGLISH));
        }
        List<List> delivered = new ArrayList<>();
        // The listener only records each delivered page list. It is removed afterwards so later
        // searches do not add to this list.
        PagesCallback callback = delivered::add;
        ds.addListener(callback);
        ds.searchPages(new TokenizedText(ribbon, tokens), "");
        // Waits up to 500 rounds of 10 ms, about 5 s, running the main looper each round so
        // results posted there reach the listener.
        for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ds.removeListener(callback);
        List<String> words = new ArrayList<>();
        // Only the first delivered list is read. If nothing arrived in time, the result is empty.
        for (Object page : delivered.isEmpty() ? Collections.emptyList() : delivered.get(0)) {
            words.add(((SuggestionCandidate) page).getText().toLowerCase(Locale.ROOT));
        }
        // Drops the first entry, so candidates [zor, zorblax] give [zorblax]. An empty list is
        // returned as it is, because subList(1, 0) would throw.
        return words.isEmpty() ? words : words.subList(1, words.size());
    }
}
