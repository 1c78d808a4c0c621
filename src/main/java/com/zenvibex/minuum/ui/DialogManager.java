/*
 * Shows the app's alert dialogs (trial expired, setup prompt, purchase completed, days remaining
 * and the language picker) inside a caller's DialogHolder. It keeps a weak reference to the last
 * holder so that the next dialog, or setEnabled(false), can dismiss that holder's dialog first.
 * The show methods are synchronized with each other and with dismissActive and setEnabled. Some
 * dialogs record their name in a SQLite table once shown, and getLastShownTime reads the latest
 * entry back as epoch milliseconds.
 */
package com.zenvibex.minuum.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.BuildFlags;
import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.ExperimentBins;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.languages.LanguagePackInfo;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuumfree.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DialogManager {

    /**
     * Used for resources and, by BuyButtonListener, as the context for starting activities.
     */
    MinuumApplication app;
    /**
     * Checked by the trial, setup, purchase and days-remaining dialogs; the language selector does
     * not read it.
     */
    private boolean enabled;

    /**
     * Holds one row per recorded dialog in the table dialogs, which getLastShownTime reads back.
     */
    private DialogDatabaseHelper database;

    /**
     * Language dialog state: each time the multi-choice list opens, singleChoice is cleared and
     * multipleLanguages is set to whether more than one language was selected.
     */
    boolean singleChoice;
    boolean multipleLanguages;

    /**
     * Weak, so the manager does not keep a holder alive; it stays empty until a show method
     * registers a holder.
     */
    private WeakReference listener;

    public DialogManager(MinuumApplication app) {
        this.app = app;
        this.enabled = true;
        this.listener = new WeakReference<>(null);
        this.database = new DialogDatabaseHelper(this, app, "dialogmanagerdb");
    }

    /**
     * Dismisses the dialog of the last registered holder if that holder has not been collected or
     * cleared, and does nothing otherwise.
     */
    public synchronized void dismissActive() {
        if (listener.get() != null) {
            ((DialogHolder)listener.get()).dismissDialog();
        }
    }

    public void setListener(DialogHolder dh) {
        this.listener = new WeakReference<DialogHolder>(dh);
    }

    public void clearListener(DialogHolder dh) {
        this.listener = new WeakReference<DialogHolder>(null);
    }

    /**
     * Disabling dismisses the current dialog right away; enabling shows nothing by itself and only
     * lets later show calls go ahead.
     */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            dismissActive();
        }
    }

    /**
     * Inserts only the name; the shown column that getLastShownTime reads is not set here.
     */
    public void recordShown(String dialogName) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", dialogName);
        db.insert("dialogs", null, values);
    }

    /**
     * Each show method runs the same steps in order: dismiss the tracked dialog, dismiss whatever
     * this holder still shows, then register this holder so that a later dismissActive reaches the
     * new dialog. The holder is registered even when the manager is disabled.
     */
    @SuppressLint("NewApi")
    public synchronized void showTrialExpired(DialogHolder dh) {
        dismissActive();
        dh.dismissDialog();
        setListener(dh);
        if (enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(dh.getContext());
            Resources r = app.getResources();
            builder.setTitle(r.getString(R.string.trial_expired_dialog_title))
                    .setMessage(r.getString(R.string.trial_expired_dialog_message))
                    .setIcon(R.drawable.minuum_icon)
                    .setPositiveButton(r.getString(R.string.trial_expired_dialog_button), new BuyButtonListener(this));
            AlertDialog dialog = builder.create();
            // The dialog is shown, attached and recorded only when canShowDialog accepts it;
            // otherwise it is dropped and no record is written.
            if (canShowDialog(dh, dialog)) {
                dialog.show();
                dh.attachDialog(dialog);
                recordShown("expired");
            }
        }
    }

    /**
     * Returns 0 when the name has never been recorded or when its shown text does not parse.
     */
    public long getLastShownTime(String dialogName) {
        long shownMillis = 0;
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query("dialogs", new String[] {"shown"},
                "name = ?",
                new String[] {dialogName}, null, null, "shown DESC", "1");
        String shownString = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        if (shownString != null) {
            Date shownDate;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The text is parsed as UTC, so the result does not depend on the device time zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                shownDate = format.parse(shownString);
            } catch (ParseException e) {
                MinuumLogger.instance.warnThrowable(e);
                return 0;
            }
            shownMillis = shownDate.getTime();
        }
        return shownMillis;
    }

    public void showSetupPopupSimple(DialogHolder dh) {
        showSetupPopup(dh, (DialogCallback)null);
    }
    
    /**
     * This prompt skips canShowDialog, attaches to the holder before showing, and is not recorded.
     */
    public synchronized void showSetupPopup(DialogHolder holder, DialogCallback callback) {
        dismissActive();
        holder.dismissDialog();
        setListener(holder);
        if (enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(holder.getContext());
            final Resources r = app.getResources();
            
            AlertDialog dialog = builder.create();
            // The buttons are set on the created dialog rather than on the builder; wear builds
            // get no negative button and get a wear-specific message.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, r.getString(R.string.not_setup_popup_positive), new SetupClickListener(this, holder, callback));
            if (!BuildFlags.isWearBuild) {
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, r.getString(R.string.not_setup_popup_negative), new CancelClickListener(this, callback));
            }
            
            dialog.setTitle(r.getString(R.string.not_setup_popup_title));
            if (BuildFlags.isWearBuild) {
                dialog.setMessage(r.getString(R.string.not_setup_popup_body_wear));
            } else {
                dialog.setMessage(r.getString(R.string.not_setup_popup_body));
            }
            dialog.setIcon(R.drawable.minuum_icon);
            holder.attachDialog(dialog);
            dialog.show();
        }
    }

    /**
     * Shows the dialog only when it has a window, without the token setup done by canShowDialog;
     * the close button has no listener.
     */
    public synchronized void showPurchaseCompleted(DialogHolder dh) {
        dismissActive();
        dh.dismissDialog();
        setListener(dh);
        if (enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(dh.getContext());
            Resources r = app.getResources();
            builder.setTitle(r.getString(R.string.purchase_completed_dialog_title))
                    .setMessage(r.getString(R.string.purchase_completed_dialog_message))
                    .setIcon(R.drawable.minuum_icon)
                    .setPositiveButton(r.getString(R.string.purchase_completed_dialog_share_button), new ShareClickListener(this, r))
                    .setNeutralButton(r.getString(R.string.purchase_completed_dialog_close_button), null);
            AlertDialog dialog = builder.create();
            if (dialog.getWindow() != null) {
                dialog.show();
                dh.attachDialog(dialog);
                recordShown("purchase-complete");
            }
        }
    }

    public synchronized void showDaysRemaining(DialogHolder dh, int daysLeft, String countryCode) {
        dismissActive();
        dh.dismissDialog();
        setListener(dh);
        if (enabled) {
            // Both trackers record the popup before the dialog is built, so an event is logged
            // even when canShowDialog later refuses to show it.
            UsageTracker.getInstance().recordEvent(EventType.DAYS_POPUP_PURCHASE);
            CompositeTracker.getInstance().trackEventWithLabel(AnalyticsEvent.DAYS_REMAINING_POPUP_PURCHASE, Integer.toString(daysLeft));
            AlertDialog.Builder builder = new AlertDialog.Builder(dh.getContext());
            Resources r = app.getResources();
            String positive;
            String title;
            String negative;
            String message;
            // Bins 0 and 1 select variant A and bins 2 and 3 select variant B.
            int bin = ExperimentBins.getBin("days-remaining-popup", 4);
            // Only the exact code CA enables the _can messages, and only in bins 0 and 2; null
            // counts as no match, so bin 3 with CA still gets message_b.
            boolean can = countryCode != null ? countryCode.equals("CA") : false;
            switch (bin) {
                case 0:
                case 1:
                    title = r.getString(R.string.days_remaining_popup_title_a);
                    message = r.getString(can && bin == 0 ? R.string.days_remaining_popup_message_a_can : R.string.days_remaining_popup_message_a);
                    positive = r.getString(R.string.days_remaining_popup_positive_a);
                    negative = r.getString(R.string.days_remaining_popup_negative_a);
                    break;
                // There is no break here, so an unexpected bin logs the error and then uses the
                // variant B strings.
                default:
                    MinuumLogger.instance.error("Got unexpected bin number: "+bin);
                case 2:
                case 3:
                    title = r.getString(R.string.days_remaining_popup_title_b);
                    message = r.getString(can && bin == 2 ? R.string.days_remaining_popup_message_b_can : R.string.days_remaining_popup_message_b);
                    positive = r.getString(R.string.days_remaining_popup_positive_b);
                    negative = r.getString(R.string.days_remaining_popup_negative_b);
                    break;
            }
            // Every %s in the four strings becomes the day count; for example, a title of "%s days
            // left" with daysLeft 3 reads "3 days left".
            title = title.replace("%s", Integer.toString(daysLeft));
            message = message.replace("%s", Integer.toString(daysLeft));
            positive = positive.replace("%s", Integer.toString(daysLeft));
            negative = negative.replace("%s", Integer.toString(daysLeft));
            builder.setTitle(title)
                    .setMessage(message)
                    .setIcon(R.drawable.notification_rating_icon_big)
                    .setPositiveButton(positive, new BuyClickListener(this, daysLeft))
                    .setNegativeButton(negative, new NoOpClickListener(this));
            AlertDialog dialog = builder.create();
            if (canShowDialog(dh, dialog)) {
                dialog.show();
                dh.attachDialog(dialog);
                recordShown("days-remaining");
            }
        }
    }

    public synchronized void showLanguagePopup(DialogHolder dh, boolean showSingle) {
        showLanguageSelector(dh, showSingle, true, null);
    }
    
    /**
     * Chooses between a single-choice list and a multi-choice list of the installed packs; the
     * choice indexes match availableLanguages.
     */
    public synchronized void showLanguageSelector(DialogHolder dh, boolean showSingle, boolean downloadButton, DialogCallback callback) {
        dismissActive();
        dh.dismissDialog();
        setListener(dh);

        List<LanguagePackInfo> availableLanguages = app.getLanguageManager().listInstalledPacks();

        ArrayList<String> list = new ArrayList<String>(availableLanguages.size());
        for (int i = 0; i < availableLanguages.size(); i++) {
            list.add(availableLanguages.get(i).getName());
        }
        String[] choices = list.toArray(new String[]{});

        boolean[] selected = new boolean[choices.length];
        int selectedCount = 0;
        int selectedIndex = -1;
        List<String> selectedLanguages = AppSettings.getLanguages();
        // Marks each installed pack whose short name is among the saved languages, and
        // selectedIndex keeps the first match in saved order. With installed en, fr, de and saved
        // fr, selected is false, true, false, the count is 1 and the index is 1. A name saved
        // twice counts twice.
        for (String selectedLanguage : selectedLanguages) {
            for (int i = 0; i < availableLanguages.size(); i++) {
                if (availableLanguages.get(i).getShortName().equals(selectedLanguage)) {
                    selectedIndex = selectedIndex < 0 ? i : selectedIndex;
                    selected[i] = true;
                    selectedCount++;
                }
            }
        }
        // The single list is used only when it is requested and at most one pack is selected; with
        // none selected, selectedIndex stays -1 and no row is checked.
        if (showSingle && selectedCount <= 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(dh.getContext());
            builder.setTitle(R.string.language_popup_title);
            builder.setSingleChoiceItems(choices, selectedIndex, new LanguageChoiceListener(this, availableLanguages, selectedIndex, callback));
            // In this list the negative button always offers the language shortcut, whatever
            // downloadButton says.
            builder.setPositiveButton(R.string.language_select_go_to_multi, new ReopenDialogListener(this, dh));
            builder.setNegativeButton(R.string.language_select_launch_prefs, new LanguageDownloadShortcutListener(this));

            AlertDialog dialog = builder.create();
            if (canShowDialog(dh, dialog)) {
                dialog.show();
                dh.attachDialog(dialog);
            }
        } else {
            singleChoice = false;
            multipleLanguages = selectedCount > 1;

            AlertDialog.Builder builder = new AlertDialog.Builder(dh.getContext());
            builder.setTitle(R.string.language_popup_title);
            builder.setMultiChoiceItems(choices, selected, new MultiChoiceLimitListener(this, selected, dh));
            builder.setPositiveButton(R.string.language_select_done_text, new LanguageSaveListener(this, availableLanguages, callback));
            if (downloadButton) {
                builder.setNegativeButton(R.string.language_select_launch_prefs, new DownloadLanguageListener(this));
            }

            AlertDialog dialog = builder.create();
            if (canShowDialog(dh, dialog)) {
                dialog.show();
                dh.attachDialog(dialog);
            }
        }
    }

    /**
     * Returns false only when the holder provides tokens but has none yet; callers then skip
     * showing the dialog.
     */
    private boolean canShowDialog(DialogHolder dh, AlertDialog dialog) {
        if (dh.hasTokenProvider()) {
            IBinder binder = dh.getWindowToken();
            if (binder == null) {
                return false;
            }
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Binds the dialog window to the holder's window token and marks it as an application
            // dialog attached to that window.
            layoutParams.token = binder;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(layoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        return true;
    }
}
