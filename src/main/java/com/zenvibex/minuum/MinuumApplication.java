/*
 * Boots the keyboard app. Native libraries load first, and startup refuses to run with debug
 * native binaries. Then settings are initialised, version-specific upgrade steps run, and the
 * unlock manager, layouts, analytics, word-list data, disambiguation service and language-pack
 * watcher are created, in that order, because later steps read what earlier ones set up. The
 * keyboard service later registers through setKeyboardService and the notify methods, which fan
 * out to every registered LifecycleListener. keyboardSetup is shared by the preference, visibility
 * and window-hidden callbacks, so preference listeners are registered only at the end of onCreate,
 * and onTerminate releases what onCreate started.
 */
package com.zenvibex.minuum;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zenvibex.disambigtools.DisambigTools;
import com.zenvibex.disambigtools.Disambiguator;
import com.zenvibex.minuum.analytics.AnalyticsTracker;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.SessionTracker;
import com.zenvibex.minuum.analytics.ga.GoogleAnalyticsTracker;
import com.zenvibex.minuum.analytics.usage.ConfigKey;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.languages.LanguagePackInfo;
import com.zenvibex.minuum.languages.LanguagePackManager;
import com.zenvibex.minuum.layout.LayoutLoader;
import com.zenvibex.minuum.listener.LifecycleListener;
import com.zenvibex.minuum.listener.VisibilityListener;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.service.DisambiguationService;
import com.zenvibex.minuum.service.LocaleSettings;
import com.zenvibex.minuum.service.WordListInstaller;
import com.zenvibex.minuum.ui.DialogManager;
import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuum.unlock.BillingUnlockManager;
import com.zenvibex.minuum.unlock.UnlockManager;
import com.zenvibex.minuumfree.R;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MinuumApplication
        extends Application
        implements SharedPreferences.OnSharedPreferenceChangeListener, VisibilityListener {


    /**
     * Null until the keyboard service calls setKeyboardService; notifyKeyboardDestroyed sets it
     * back to null.
     */
    private MinuumKeyboardService keyboardService;
    private UnlockManager inputHandler;
    private LayoutLoader keyboardLayouts;
    private DialogManager uiController;
    /**
     * Raw list whose elements are cast to LifecycleListener when iterated; onCreate adds
     * UsageTracker as its first entry.
     */
    private List listeners;
    /**
     * Package-private and created late in onCreate; the preference, visibility and window-hidden
     * callbacks dereference it.
     */
    DisambiguationService keyboardSetup;
    /**
     * Kept in a field so onTerminate can unregister the same instance, and because
     * SharedPreferences does not hold a strong reference to registered listeners.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener layoutPreferenceListener;

    /**
     * Cached by getImeId; it stays null when no matching input method is found, so the lookup
     * repeats on the next call.
     */
    private String imeId;


    static {
        // Runs once when the class initialises, before any DisambigTools call in onCreate; a
        // library that fails to load throws UnsatisfiedLinkError and the class cannot initialise.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("WSicuuc");
        System.loadLibrary("WSicui18n");
        System.loadLibrary("disambigtools");
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Guard production release against shipping with debug enabled binaries
        if (DisambigTools.isAndroidDebug() || DisambigTools.isNdkDebug()) {
            // Each flag that is set shows as X in its brackets, for example "android[X] ndk[]".
            String message = String.format("Debug enabled binaries included in production build. Flags: android[%s] ndk[%s]",
                    (DisambigTools.isAndroidDebug()) ? "X" : "",
                    (DisambigTools.isNdkDebug()) ? "X" : "");

            MinuumLogger.instance.error(message);

            // Throwing here aborts application startup entirely.
            throw new RuntimeException(message);
        }

        // The |= only ever turns flags on, so a flag already true in BuildFlags stays true;
        // preview also requires the small-screen flag.
        BuildFlags.smallScreenFlag |= isSmallScreen();
        BuildFlags.previewFlag |= (BuildFlags.smallScreenFlag && isPreviewRelease());

        // UsageTracker and AppSettings must be ready before any setting is read below, including
        // the primary language used for the locale.
        UsageTracker.install(this);
        AppSettings.init(this);
        LocaleSettings.instance.setLocale(AppSettings.getPrimaryLanguage());
        languageManager = new LanguagePackManager(this);

        int priorVersionCode = IntSetting.CURRENT_VERSION_CODE.getValue();
        int currentVersionCode = -1;
        try {
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            IntSetting.CURRENT_VERSION_CODE.setValue(currentVersionCode);
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        // A prior code of 0 or less is treated as a fresh install and skips upgrades; for example,
        // prior 80 and current 100 runs the 84, 88 and 98 steps.
        if (priorVersionCode > 0 && priorVersionCode != currentVersionCode) {

            upgradeFrom(priorVersionCode, currentVersionCode);

        }
        // First-run defaults are applied after the upgrade steps have had their chance to set
        // values.
        AppSettings.applyFirstRunDefaults();

        AppEventListener listener = new AppEventListener(this);

        inputHandler = new BillingUnlockManager(this, listener);
        inputHandler.startSetup((Runnable) null);

        uiController = new DialogManager(this);

        try {
            // A layout loading failure is logged and rethrown, so the app cannot start without
            // layouts.
            keyboardLayouts = LayoutLoader.loadFromResource(this, R.xml.minuum_keyboards);
        }
        catch (Exception ex) {
            MinuumLogger.instance.errorAll(ex);
            throw new RuntimeException(ex);
        }

        listeners = new ArrayList();
        listeners.add(UsageTracker.getInstance());

        keyboardService = null;

        CompositeTracker.getInstance().addTrackers(new AnalyticsTracker[] {
                new GoogleAnalyticsTracker(this)
                , new SessionTracker(this)
        });

        CompositeTracker.getInstance().reportUsage();
        reportInstallDate();

        try {
            // The flag still being true at startup is taken to mean the last process died
            // mid-boot: the crash is reported, caches are cleared and the flag is reset before
            // data files are reinstalled.
            if (BoolSetting.DISAMBIGUATOR_BOOTING.getValue()) {
                MinuumLogger.instance.error("Minuum probably crashed during a disambiguator bootsequence. Clearing caches");

                CompositeTracker.getInstance().trackException(new AppStateException(this), "");
                WordListInstaller.clearCaches(getAssets(), getFilesDir());
                BoolSetting.DISAMBIGUATOR_BOOTING.setValue(false);
            }

            // Receives both version codes, so the installed data can depend on the upgrade path.
            WordListInstaller.installDataFiles(getAssets(), getFilesDir(), priorVersionCode, currentVersionCode);

        }
        catch (IOException e) {

        }

        // Needs keyboardLayouts, which is loaded above.
        keyboardSetup = new DisambiguationService(this, keyboardLayouts);
        packWatcher = new PackWatcher(this, languageManager.getPacksDirectory());
        packWatcher.startWatching();

        // Registered last so that preference callbacks always find keyboardSetup already created.
        PrefScope.DEFAULT.getPreferences().registerOnSharedPreferenceChangeListener(this);
        layoutPreferenceListener = new PrefsChangeListener(this);
        PrefScope.LAYOUT_PREFERENCES.getPreferences()
                .registerOnSharedPreferenceChangeListener(layoutPreferenceListener);
    }

    /**
     * Reads the package's firstInstallTime and formats it with the pattern below, in the default
     * time zone and with no zone suffix, then sends it as the INSTALL_DATE view. A failed package
     * lookup sends nothing.
     */
    @SuppressLint("SimpleDateFormat")
    public void reportInstallDate() {
        try {
            long installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;

            Date installDate = new Date(installTime);

            Format formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            CompositeTracker.getInstance().trackView(ConfigKey.INSTALL_DATE, formatter.format(installDate).toString());
        }
        catch (PackageManager.NameNotFoundException ex) {

        }
    }

    /**
     * Each block runs when the version range crosses its threshold, meaning fromVersion is below
     * it and toVersion is at or above it. Blocks run in ascending order, so going from 100 to 112
     * runs the 103, 104 and 111 steps in turn.
     */
    public void upgradeFrom(int fromVersion, int toVersion) {
        if (fromVersion < 49 && toVersion >= 49) {
            try {
                // Copies the single global layout choice into a per-language layout preference for
                // each installed pack.
                String layout = AppPreference.LAYOUT_SELECT.getValue();
                List<LanguagePackInfo> languages = getLanguageManager().listInstalledPacks();

                for (LanguagePackInfo language : languages) {
                    AppSettings.setLayoutPreference(language.getShortName(), layout);
                }
            }
            catch (Exception ex) {
                MinuumLogger.instance.errorWithThrowable("On upgrade failed to transition from v49", ex);
            }
        }

        if (fromVersion < 79 && toVersion >= 79) {
            BoolSetting.DOUBLESPACE.setValue(true);
        }

        if (fromVersion < 84 && toVersion >= 84) {
            BoolSetting.LIVE_CORRECT.setValue(true);
        }

        if (fromVersion < 88 && toVersion >= 88) {
            BoolSetting.LIVE_CORRECT.setValue(true);
        }

        if (fromVersion < 98 && toVersion >= 98) {
            // All purge steps target the database at filesDir/caches/cache.db.
            File cacheDir = new File(getFilesDir(), "caches");

            Disambiguator.purgeCaches(new File(cacheDir, "cache.db").getAbsolutePath(), "qwerty-sv", "sv", true);
        }

        if (fromVersion < 103 && toVersion >= 103) {
            File cacheDir = new File(getFilesDir(), "caches");

            Disambiguator.purgeCaches(new File(cacheDir, "cache.db").getAbsolutePath(), "qwerty-sv", "sv", false);
        }

        if (fromVersion < 104 && toVersion >= 104) {
            File cacheDir = new File(getFilesDir(), "caches");

            Disambiguator.purgeCaches(new File(cacheDir, "cache.db").getAbsolutePath(), "qwerty-sv", "sv", false);
        }

        if (fromVersion < 111 && toVersion >= 111) {
            File cacheDir = new File(getFilesDir(), "caches");

            File cacheFile = new File(cacheDir, "cache.db");

            // Each of the four layouts for es is purged twice, once with false and once with true
            // as the last argument.
            Disambiguator.purgeCaches(cacheFile.getAbsolutePath(), "qwerty", "es", false);
            Disambiguator.purgeCaches(cacheFile.getAbsolutePath(), "alpha", "es", false);
            Disambiguator.purgeCaches(cacheFile.getAbsolutePath(), "azerty", "es", false);
            Disambiguator.purgeCaches(cacheFile.getAbsolutePath(), "qwertz", "es", false);

            Disambiguator.purgeCaches(cacheFile.getAbsolutePath(), "qwerty", "es", true);
            Disambiguator.purgeCaches(cacheFile.getAbsolutePath(), "alpha", "es", true);
            Disambiguator.purgeCaches(cacheFile.getAbsolutePath(), "azerty", "es", true);
            Disambiguator.purgeCaches(cacheFile.getAbsolutePath(), "qwertz", "es", true);

            List<String> activeLanguages = AppSettings.getLanguages();

            // Expects at least one active language, since get(0) on an empty list throws; only a
            // Spanish primary language on plain qwerty is moved to qwerty-es.
            if (activeLanguages.get(0).equals("es") && AppSettings.getCurrentLayout().equals("qwerty")) {
                AppSettings.setLayoutPreference("es", "qwerty-es");
            }
        }

        if (fromVersion < 115 && toVersion >= 115) {
            // Renames word_emoji to emoji and copies every other entry unchanged; the set merges
            // the two if both were already present.
            Set<String> extras = SetPreference.EXTRAS_SELECTED.getValues();

            Set<String> extrasNew = new HashSet<String>();

            for (String extra : extras) {
                if (extra.equals("word_emoji")) {
                    extrasNew.add("emoji");
                    continue;
                }
                extrasNew.add(extra);
            }

            AppSettings.setExtrasSelected(extrasNew);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Releases what onCreate acquired: billing setup, the usage database, the disambiguation
        // service, the pack watcher and both preference listeners.
        inputHandler.dispose();
        UsageTracker.getInstance().closeDatabase();

        if (keyboardSetup != null) {
            keyboardSetup.shutdown();
        }
        packWatcher.stopWatching();

        PrefScope.DEFAULT.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        PrefScope.LAYOUT_PREFERENCES.getPreferences()
                .unregisterOnSharedPreferenceChangeListener(layoutPreferenceListener);
    }

    private LanguagePackManager languageManager;

    private PackWatcher packWatcher;

    public PackWatcher getPackWatcher() {
        return packWatcher;
    }

    public LanguagePackManager getLanguageManager() {
        return languageManager;
    }

    public UnlockManager getInputHandler() {
        return inputHandler;
    }

    public DialogManager getUiController() {
        return uiController;
    }

    public LayoutLoader getKeyboardLayouts() {
        return keyboardLayouts;
    }

    /**
     * A listener added later receives only events fired after it is added; there is no replay of
     * the current keyboard service.
     */
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    public MinuumKeyboardService getKeyboardService() {
        return keyboardService;
    }

    /**
     * The argument must be non-null, because each listener is handed its input controller.
     */
    public void setKeyboardService(MinuumKeyboardService keyboardService) {
        this.keyboardService = keyboardService;

        for (LifecycleListener listener : (List<LifecycleListener>)listeners) {
            listener.onModelChanged(this.keyboardService.getInputController());
        }
    }

    public void notifyKeyboardDestroyed() {
        this.keyboardService = null;

        for (LifecycleListener listener : (List<LifecycleListener>)listeners) {
            listener.onKeyboardDestroyed();
        }
    }

    public void notifyWindowShown() {
        for (LifecycleListener listener : (List<LifecycleListener>)listeners) {
            listener.onWindowShown();
        }
    }

    /**
     * Listeners are released before keyboardSetup is flushed.
     */
    public void notifyWindowHidden() {
        for (LifecycleListener listener : (List<LifecycleListener>)listeners) {
            listener.onRelease();
        }

        keyboardSetup.flush();

    }

    public boolean isSmallScreen() {
        // A screen diagonal below 2.85 inches counts as small.
        return ViewUtils.getScreenSizeInches(getResources()) < 2.85;
    }

    public boolean isPreviewRelease() {
        // An empty release string gives false; otherwise the result is whether the string contains
        // an uppercase W.
        return Build.VERSION.RELEASE.length() == 0 ? false : Build.VERSION.RELEASE.contains("W");
    }

    public DisambiguationService getKeyboardSetup() {
        return keyboardSetup;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals(SetPreference.LANGUAGES.getKey())) {
            LocaleSettings.instance.setLocale(AppSettings.getPrimaryLanguage());
            keyboardSetup.reload();
        }
        else if (key.equals(BoolSetting.EMOJI_SYNONYMS.getKey())) {
            keyboardSetup.setDebugMode(AppSettings.isEmojiSynonyms());
        }
        else if (key.equals(BoolSetting.SMARTSPACE.getKey())) {
            keyboardSetup.setDebugMode(AppSettings.isEmojiSynonyms());
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Any visibility change, shown or hidden, reloads the disambiguation service.
        keyboardSetup.reload();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    /**
     * Scans the input methods known to InputMethodManager and takes the id of the first one from
     * this package. When none matches, it reports an exception, logs an error and returns null;
     * because the cache stays null, the scan is retried on the next call.
     */
    public String getImeId() {

        if (imeId == null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> inputMethods = imm.getInputMethodList();
            String packageName = getPackageName();

            for (InputMethodInfo imeInfo : inputMethods) {
                if (imeInfo.getPackageName().equals(packageName)) {
                    imeId = imeInfo.getId();
                    break;
                }

            }

            if (imeId == null) {
                CompositeTracker.getInstance().trackException(new AppSettingsException(this), "");
                MinuumLogger.instance.error("Can't find package name of IME among available InputMethodInfo");
            }
        }

        return imeId;
    }

}
