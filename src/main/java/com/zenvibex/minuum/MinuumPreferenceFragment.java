/*
 * Builds the settings screen from the preferences XML and attaches a click listener to each known
 * row: debug actions, activity launchers and external links. The theme list also gets a change
 * listener. An intent with the SHOW_PREFERENCE action opens a nested screen by clicking its row on
 * the root screen, then posts a scroll and a highlight to the main-thread handler. The buy and
 * unlocked rows are shown or hidden by adding them to or removing them from the root group.
 * waitForDownload ends the background task by clearing the shared downloading flag, joining the
 * thread and cancelling the delayed progress dialog.
 */
package com.zenvibex.minuum;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.zenvibex.minuumfree.R;

/**
 * The settings shown by MinuumPreferenceActivity: the preference screen and the actions of its rows
 * (imports, backups, resets, links, activity launchers), run on a download thread with a delayed progress dialog.
 */
public class MinuumPreferenceFragment extends PreferenceFragment {

    /**
     * Static and bound to the main looper, so every instance posts to the UI thread, and a posted
     * runnable runs only after the current message has finished.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    MinuumApplication application;

    ProgressDialog progressDialog;
    DialogInterface.OnCancelListener cancelListener;
    DelayedProgressDialog delayedProgressDialog;

    /**
     * Volatile, so a write on one thread is seen by the download thread without locking.
     */
    volatile boolean downloading;
    Thread downloadThread;
    String language;

    Runnable loadRunnable;
    Runnable showProgressRunnable;

    private Preference buyPreference;
    private Preference unlockedPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the manifest's application class to be MinuumApplication.
        application = (MinuumApplication) getActivity().getApplication();
        cancelListener = new DialogCancelListener(this);
        delayedProgressDialog = new DelayedProgressDialog(this);
        loadRunnable = new ShowAlertRunnable(this);
        showProgressRunnable = new ShowProgressRunnable(this);

        // The preferences must be inflated before any setClickListener call, because
        // findPreference returns null until then and each row would be skipped without any error.
        addPreferencesFromResource(R.xml.minuum_preferences);

        setClickListener(DebugAction.CONTACT_LOAD.getName(), new ImportContactsClickListener(this));
        setClickListener(DebugAction.DICT_LOAD.getName(), new ImportDictionaryClickListener(this));
        setClickListener(DebugAction.RESET_MUTABLE.getName(), new ResetMutableClickListener(this));
        setClickListener(DebugAction.IMPORT_MUTABLE.getName(), new ImportMutableClickListener(this));
        setClickListener(DebugAction.EXPORT_MUTABLE.getName(), new ExportMutableClickListener(this));
        setClickListener(DebugAction.RESET_CACHES.getName(), new ClearCacheClickListener(this));
        setClickListener(DebugAction.RESET_ADV_PREFS.getName(), new ResetAdvPrefsClickListener(this));
        setClickListener(DebugAction.SUPPORT.getName(), new SupportEmailClickListener(this));
        setClickListener(DebugAction.SHARE.getName(), new ShareClickListener(this));
        setClickListener(DebugAction.BUY.getName(), new BuyPreferenceClickListener(this));
        setClickListener("mailing_signup", new MailingSignupClickListener(this));
        // Unlike setClickListener, this dereferences the result directly, so the theme row must
        // exist in the XML.
        findPreference(AppPreference.THEME_SELECT.getKey()).setOnPreferenceChangeListener(new ThemeSelectChangeListener(this));
        for (ActivityLauncher launcher : ActivityLauncher.values()) {
            setClickListener(launcher.getName(), new ActivityLauncherClickListener(this, launcher));
        }
        for (ExternalLink link : ExternalLink.values()) {
            setClickListener(link.getName(), new ExternalLinkClickListener(this, link));
        }

        // Kept in fields because showPreference removes these rows from the screen, and a removed
        // row can no longer be found by key to be added back.
        buyPreference = findPreference(DebugAction.BUY.getName());
        unlockedPreference = findPreference(DebugAction.UNLOCK.getName());

        updateLanguageSummary();
        // Runs last, so every listener is already attached when a screen is opened from the
        // intent.
        handleIntent(getActivity().getIntent());
    }

    /**
     * A key with no row in the XML is skipped.
     */
    private void setClickListener(String key, Preference.OnPreferenceClickListener listener) {
        Preference preference = findPreference(key);
        if (preference != null) preference.setOnPreferenceClickListener(listener);
    }

    MinuumPreferenceActivity getMainActivity() {
        return (MinuumPreferenceActivity) getActivity();
    }

    /** Stops the running task, if any, and its progress dialog. */
    void waitForDownload() {
        // Cleared before the join, which blocks the calling thread until the download thread ends;
        // on interruption the interrupt status is restored and the thread reference is still
        // dropped.
        downloading = false;
        if (downloadThread != null) {
            try {
                downloadThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            downloadThread = null;
        }
        // Cancelled even when no thread was running.
        delayedProgressDialog.cancel();
    }

    /** Opens the sub-screen named by the intent and highlights the row of the preference it names. */
    void handleIntent(Intent intent) {
        if (intent == null || !"com.zenvibex.minuum.SHOW_PREFERENCE".equals(intent.getAction()) || !isAdded()) return;
        Preference subscreen = findPreference(intent.getStringExtra("subscreen"));
        if (!(subscreen instanceof PreferenceScreen)) return;
        PreferenceScreen screen = (PreferenceScreen) subscreen;

        // Opening a nested screen is done by clicking its row on the root screen
        PreferenceScreen root = getPreferenceScreen();
        // Linear scan of the root adapter's positions; onItemClick at the matching position opens
        // that nested screen as a dialog.
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            if (root.getRootAdapter().getItem(i) == screen) {
                root.onItemClick(null, null, i, 0);
                break;
            }
        }
        // Still null when the screen is not a direct row of the root screen, so nothing more is
        // done.
        if (screen.getDialog() == null) return;

        String key = intent.getStringExtra("key");
        // A null key skips the loop, so the screen opens without a highlight.
        for (int pos = 0; key != null && pos < screen.getRootAdapter().getCount(); pos++) {
            Object item = screen.getRootAdapter().getItem(pos);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Both are posted rather than run now so they run after the dialog just opened;
                // they run in posting order, scroll first and then highlight.
                handler.post(new ScrollToPositionRunnable(this, screen, pos));
                handler.post(new HighlightRowRunnable(this, screen, pos));
                break;
            }
        }
    }

    /** Shows the buy row (not unlocked) or the unlocked row. */
    void updateBuyPreference(boolean showBuy) {
        PreferenceScreen root = getPreferenceScreen();
        if (root == null) return;
        showPreference(root, buyPreference, showBuy);
        showPreference(root, unlockedPreference, !showBuy);
    }

    /** After a purchase from the store there is nothing to buy any more. */
    void removeBuyPreferences() {
        PreferenceScreen root = getPreferenceScreen();
        if (root == null) return;
        showPreference(root, buyPreference, false);
        showPreference(root, unlockedPreference, true);
    }

    /**
     * Example: with show true, the row is added only when the group lacks its key, which prevents
     * duplicates; with show false, it is removed whether or not it is present.
     */
    private static void showPreference(PreferenceGroup group, Preference preference, boolean show) {
        if (preference == null) return;
        if (show && group.findPreference(preference.getKey()) == null) {
            group.addPreference(preference);
        } else if (!show) {
            group.removePreference(preference);
        }
    }

    void updateLanguageSummary() {
        // Does nothing while the fragment is detached.
        if (!isAdded()) return;
        Preference languages = findPreference(DebugAction.LANGUAGE_DOWNLOADER.getName());
        if (languages != null) languages.setSummary(AppSettings.getLanguageSummary());
    }
}
