/*
 * Robolectric tests of the settings rules and of how the application wires its keyboard service,
 * pack watcher and listeners, run against the application Robolectric starts from the manifest.
 * Settings are read and written through the static AppSettings, BoolSetting and IntSetting calls.
 * Where work is posted to the main looper, it is idled before asserting. One test swaps in a
 * subclass whose onCreate seeds an older install before the real startup runs.
 */
package com.zenvibex.minuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.listener.LifecycleListener;
import com.zenvibex.minuum.service.StateListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The settings rules the app rests on, seen through the application the manifest starts. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsRulesTest {

    private MinuumApplication app() {
        return (MinuumApplication) RuntimeEnvironment.getApplication();
    }

    private SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Checks the values stored on first start, then checks that running applyFirstRunDefaults
     * again leaves a value the user has since changed alone.
     */
    @Test
    public void firstStartStoresFirstRunDefaultsWithoutOverwritingLaterChanges() {
        app();
        assertTrue(AppSettings.isSet(BoolSetting.RATING_NAG_ENABLED));
        assertTrue(BoolSetting.RATING_NAG_ENABLED.getValue());
        assertTrue(AppSettings.isSet(IntSetting.KEYBOARD_HEIGHT));
        assertEquals(142, AppSettings.getKeyboardHeight());
        assertTrue(AppSettings.isAnnouncementPopup());
        assertTrue(AppSettings.isNewUser());
        assertFalse(AppSettings.hasRunTutorial());
        assertEquals(1, IntSetting.CURRENT_VERSION_CODE.getValue());

        // The value is set to false first, so a second applyFirstRunDefaults that overwrote stored
        // values would turn it back to true and fail the last assertion.
        BoolSetting.RATING_NAG_ENABLED.setValue(false);
        AppSettings.applyFirstRunDefaults();
        assertFalse(BoolSetting.RATING_NAG_ENABLED.getValue());
    }

    @Test
    public void settingOutsideTheProductionChannelKeepsItsDefault() {
        app();
        // The raw preference is written as false, yet the test expects isLiveCorrect to stay true,
        // so the stored value must not be consulted here.
        defaults().edit().putBoolean("live_correct", false).commit();
        assertTrue(AppSettings.isLiveCorrect());
    }

    @Test
    public void restoreDefaultsResetsOnlySyncedSettings() {
        app();
        // Height 200 must come back to 142, while the new-user flag set to false must survive
        // restoreDefaults.
        IntSetting.KEYBOARD_HEIGHT.setValue(200);
        AppSettings.setNewUser(false);
        AppSettings.restoreDefaults();
        assertEquals(142, AppSettings.getKeyboardHeight());
        assertFalse(AppSettings.isNewUser());
    }

    @Test
    public void enablingLanguagesGivesEachALayoutAndEmptyMeansDefault() {
        app();
        AppSettings.setLanguages(new HashSet<String>(Arrays.asList("en", "fr")));
        // Runs whatever setLanguages posted to the main looper before the languages and layouts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("en", "fr"), AppSettings.getLanguages());
        // The combined key "en/fr" is expected to resolve to the same layout as "en".
        assertEquals(AppSettings.getLayoutPreference("en"), AppSettings.getLayoutPreference("en/fr"));
        assertTrue(AppSettings.getLayoutPreference("fr") != null);

        // An empty selection is expected to read back as the single language "en".
        AppSettings.setLanguages(new HashSet<String>());
        assertEquals(Arrays.asList("en"), AppSettings.getLanguages());
    }

    @Test
    public void upgradeRenamesTheWordEmojiExtra() {
        // The setting is stored before the application is touched, and upgradeFrom is then called
        // directly with old version 110 and new version 115.
        AppSettings.setExtrasSelected(new HashSet<String>(Arrays.asList("word_emoji", "tools")));
        app().upgradeFrom(110, 115);
        assertEquals(new HashSet<String>(Arrays.asList("emoji", "tools")), AppSettings.getExtrasSelected());
    }

    /** An install last run as version 40, with a French pack, started as version 50. */
    public static class UpgradedFrom40Application extends MinuumApplication {
        /**
         * Every write here comes before super.onCreate, so startup sees stored version 40, a
         * chosen layout of "azerty", an installed version of 50 and a French pack on disk.
         */
        @Override
        public void onCreate() {
            getSharedPreferences("USER_PREFERENCES", 0).edit().putInt("current_version_code", 40).commit();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("layout_select", "azerty").commit();
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).versionCode = 50;
            File fr = new File(getFilesDir(), "packs/fr");
            fr.mkdirs();
            try {
                FileWriter info = new FileWriter(new File(fr, "info.json"));
                info.write("{\"name\":\"French\",\"shortname\":\"fr\",\"date\":\"2014\",\"packversion\":1}");
                info.close();
            } catch (IOException e) {
                // An I/O failure while writing the pack description fails the test instead of
                // starting with no pack.
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    @Test
    @Config(application = UpgradedFrom40Application.class)
    public void upgradeFromBefore49GivesEachInstalledPackTheChosenLayout() {
        // The layout chosen before the upgrade is expected to have been copied to the French pack.
        assertEquals("azerty", AppSettings.getLayoutPreference("fr"));
    }

    @Test
    public void packDirectoryChangeRebuildsEngineUnlessPaused() throws Exception {
        MinuumApplication app = app();
        final AtomicInteger rebuilds = new AtomicInteger();
        app.getKeyboardSetup().addStateListener(new StateListener() {
            @Override
            public void refresh() {
                rebuilds.incrementAndGet();
            }
        });
        File packs = app.getLanguageManager().getPacksDirectory();
        // Starting up may already have triggered rebuilds, so the count is taken after at least
        // one has arrived and later counts are relative to it.
        int before = waitForRebuilds(rebuilds, 1);

        new File(packs, "de").mkdir();
        assertEquals(before + 1, waitForRebuilds(rebuilds, before + 1));

        // A directory created while watching is off is still expected to cause exactly one more
        // rebuild once watching is back on.
        app.getPackWatcher().setWatching(false);
        new File(packs, "it").mkdir();
        app.getPackWatcher().setWatching(true);
        assertEquals(before + 2, waitForRebuilds(rebuilds, before + 2));
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, until the count reaches expected. It then waits
     * 300 ms more and idles again so that any surplus rebuild shows up and breaks the exact
     * equality in the caller.
     */
    private static int waitForRebuilds(AtomicInteger rebuilds, int expected) throws InterruptedException {
        for (int i = 0; i < 100 && rebuilds.get() < expected; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return rebuilds.get();
    }

    @Test
    public void keyboardLifeReachesTheAppListeners() {
        MinuumApplication app = app();
        final List<String> calls = new ArrayList<String>();
        app.addListener(new LifecycleListener() {
            @Override
            public void onModelChanged(InputController controller) {
                calls.add("model " + (controller != null));
            }

            @Override
            public void onKeyboardDestroyed() {
                calls.add("destroyed");
            }

            @Override
            public void onWindowShown() {
                calls.add("shown");
            }

            @Override
            public void onRelease() {
                calls.add("hidden");
            }
        });
        // The hosted keyboard's service is already attached to a new input field, which produces
        // the "model true" entry.
        MinuumKeyboardService service = HostedKeyboard.onNewField().service;
        service.onWindowShown();
        service.onWindowHidden();
        // Although the view is finished after the window is hidden, "hidden" is expected only once
        // in the recorded order.
        service.onFinishInputView(true);
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("model true", "shown", "hidden", "destroyed"), calls);
        // After onDestroy, the application no longer holds a keyboard service.
        assertEquals(null, app.getKeyboardService());
    }

    @Test
    public void imeIdIsTheOneOfOurPackage() {
        MinuumApplication app = app();
        String service = MinuumKeyboardService.class.getName();
        // Two input methods are registered. Only the one whose package and service class match the
        // application is expected, given in the short flattened component form.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setInputMethodInfoList(Arrays.asList(
                new InputMethodInfo("com.example.other", "com.example.other.Ime", "Other", null),
                new InputMethodInfo(app.getPackageName(), service, "Minuum", null)));
        assertEquals(new ComponentName(app.getPackageName(), service).flattenToShortString(), app.getImeId());
    }
}
