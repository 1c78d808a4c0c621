/*
 * Guides the user through enabling this keyboard in system settings and making it the default.
 * After that come optional language and theme steps, then the tutorial. The step is worked out
 * again from the secure input-method settings on each start and resume. It is also checked by an
 * input-method-change receiver and by a timer while system settings are open. setState records the
 * step and updateSteps redraws five step rows from it. While the user is still new, pausing posts
 * a notification that reopens setup, and resuming cancels it.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.app.Notification;
import android.app.TaskStackBuilder;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.ExperimentBins;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.tutorial.TutorialActivity;
import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuumfree.R;

import java.util.Timer;

public class SetupActivity extends Activity {

    StateViewUpdater enableStep, defaultStep, startStep, themeStep, languageStep;

    /**
     * True when launched with the finish-after-setup action; the activity then closes once both
     * checks pass, and resume hides the optional steps.
     */
    boolean finishAfterSetup;
    /**
     * Static, so it survives re-creation of the activity. openInputMethodSettings sets it, and
     * onResume reads it once and clears it.
     */
    static boolean returningFromSettings;
    boolean languagesChosen = false;
    boolean themeChosen = false;

    View skipButton;

    /**
     * Runs a SetupPollTask every 250 ms while settings are open, and is cancelled on resume, on
     * destroy and before being replaced.
     */
    private Timer pollTimer;

    private BroadcastReceiver inputMethodReceiver;

    @Override
    protected void onStop() {
        super.onStop();
        CompositeTracker.getInstance().stopSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new user who leaves setup gets a notification; onResume cancels it with the same id.
        if (needsPolicy()) showSetupNotification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so input-method changes are seen across
        // pause and resume.
        inputMethodReceiver = new InputMethodChangeReceiver(this);

        IntentFilter intentFilter = new IntentFilter("android.intent.action.INPUT_METHOD_CHANGED");
        registerReceiver(inputMethodReceiver, intentFilter);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        skipButton = findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new SetupFinishListener(this));

        // The image arrays are declared lower down, but as instance field initializers they are
        // already set when onCreate runs.
        enableStep = new StateViewUpdater(new StepViews(R.id.step_enable, R.id.number_enable, R.id.text_enable, R.id.icon_enable),
                buttonImages, enableNumberImages, enableStepImages, 1, this);
        defaultStep = new StateViewUpdater(new StepViews(R.id.step_default, R.id.number_default, R.id.text_default, R.id.icon_default),
                buttonImages, defaultNumberImages, defaultStepImages, 0, this);
        languageStep = new StateViewUpdater(new StepViews(R.id.step_lang, R.id.number_lang, R.id.text_lang, R.id.icon_lang),
                buttonImages, languageNumberImages, languageStepImages, 0, this);
        themeStep = new StateViewUpdater(new StepViews(R.id.step_theme, R.id.number_theme, R.id.text_theme, R.id.icon_theme),
                buttonImages, themeNumberImages, themeStepImages, 0, this);
        startStep = new StateViewUpdater(new StepViews(R.id.step_start, R.id.number_start, R.id.text_start, R.id.icon_start),
                buttonImages, startNumberImages, startStepImages, 0, this);

        if ("com.zenvibex.minuum.FINISH_AFTER_SETUP".equals(getIntent().getAction())) {
            finishAfterSetup = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setup, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        CompositeTracker.getInstance().startSession(this);
        refreshState();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(SetupActivity.NOTIFICATION_SERVICE);
        // Id 2 matches the notification posted by showSetupNotification.
        notificationManager.cancel(2);
        refreshState();
        // Polling stops once the user is back on this screen.
        if (pollTimer != null) pollTimer.cancel();

        // Bin 0 hides the theme step; any other bin shows it unless the optional steps are hidden
        // altogether.
        int themeSetting = ExperimentBins.getBin("themes_in_setup", 2);
        if (finishAfterSetup || returningFromSettings) {
            returningFromSettings = false;
            findViewById(R.id.step_start_container).setVisibility(View.GONE);
            findViewById(R.id.step_lang_container).setVisibility(View.GONE);
            findViewById(R.id.step_theme_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.step_start_container).setVisibility(View.VISIBLE);
            findViewById(R.id.step_lang_container).setVisibility(View.VISIBLE);
            if (themeSetting !=0){
                findViewById(R.id.step_theme_container).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.step_theme_container).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pollTimer != null) pollTimer.cancel();

        try {
            // Guarded in case the receiver is no longer registered; the exception is logged.
            unregisterReceiver(inputMethodReceiver);
        } catch (IllegalArgumentException e) {
            MinuumLogger.instance.error("SetupActivity receiver unregistration failure");

        }
    }

    private SetupStep currentState = SetupStep.ENABLE;
    /**
     * Lets refreshState notice a change of step and record the matching analytics event.
     */
    private SetupStep previousState = SetupStep.ENABLE;
    /**
     * Each array holds three drawables for a step's StateViewUpdater; every number array ends with
     * setup_number_completed.
     */
    private int[] buttonImages = new int[]{R.drawable.setup_button_unpressed, R.drawable.setup_buttons_selector, R.drawable.setup_button_unpressed};
    private int[] enableNumberImages = new int[]{R.drawable.setup_number_one_future, R.drawable.setup_number_one_current, R.drawable.setup_number_completed};
    private int[] enableStepImages = new int[]{R.drawable.setup_step_enable, R.drawable.setup_step_enable, R.drawable.setup_step_enable_past};
    private int[] defaultNumberImages = new int[]{R.drawable.setup_number_two_future, R.drawable.setup_number_two_current, R.drawable.setup_number_completed};
    private int[] defaultStepImages = new int[]{R.drawable.setup_step_default, R.drawable.setup_step_default, R.drawable.setup_step_default_past};
    private int[] languageNumberImages = new int[]{R.drawable.setup_number_opt_future, R.drawable.setup_number_opt_current, R.drawable.setup_number_completed};
    private int[] languageStepImages = new int[]{R.drawable.setup_step_lang, R.drawable.setup_step_lang, R.drawable.setup_step_lang_past};
    private int[] themeNumberImages = new int[]{R.drawable.setup_number_opt_future, R.drawable.setup_number_opt_current, R.drawable.setup_number_completed};
    private int[] themeStepImages = new int[]{R.drawable.setup_step_theme, R.drawable.setup_step_theme, R.drawable.setup_step_theme_past};
    private int[] startNumberImages = new int[]{R.drawable.setup_number_three_future, R.drawable.setup_number_three_current, R.drawable.setup_number_completed};
    private int[] startStepImages = new int[]{R.drawable.setup_step_start, R.drawable.setup_step_start, R.drawable.setup_step_start_past};

    /**
     * Always redraws, even when the step is unchanged, and overwrites previousState on every call.
     */
    public void setState(SetupStep v) {
        previousState = currentState;
        currentState = v;
        updateSteps();
    }

    public boolean isDone() {
        return (currentState == SetupStep.DONE);
    }

    public void refreshState() {
        // Both checks passing means the keyboard is enabled and default. Only enabled means
        // DEFAULT, and neither means ENABLE.
        if (isImeListed(this, Settings.Secure.ENABLED_INPUT_METHODS) && isImeListed(this, Settings.Secure.DEFAULT_INPUT_METHOD)) {
            if (!isDone())
                setState(SetupStep.DONE);

            if (previousState != currentState) {
                UsageTracker.getInstance().recordEvent(EventType.SETUP_SET_DEFAULT_KEYBOARD);
                // A new user's events start tracking with trackEventStart; otherwise a plain event
                // is sent.
                if (needsPolicy()) {
                    CompositeTracker.getInstance().trackEventStart(AnalyticsEvent.SETUP_SET_DEFAULT_KEYBOARD);
                } else {
                    CompositeTracker.getInstance().trackEvent(AnalyticsEvent.SETUP_SET_DEFAULT_KEYBOARD);
                }
            }

            if (finishAfterSetup) finish();

        } else if (isImeListed(this, Settings.Secure.ENABLED_INPUT_METHODS)) {
            setState(SetupStep.DEFAULT);
            // setState runs on every pass, so a repeat refresh finds previousState equal to
            // DEFAULT and records nothing.
            if (previousState != currentState) {
                UsageTracker.getInstance().recordEvent(EventType.SETUP_ENABLE_KEYBOARD);
                if (needsPolicy()) {
                    CompositeTracker.getInstance().trackEventStart(AnalyticsEvent.SETUP_ENABLE_KEYBOARD);
                } else {
                    CompositeTracker.getInstance().trackEvent(AnalyticsEvent.SETUP_ENABLE_KEYBOARD);
                }
            }
        } else setState(SetupStep.ENABLE);
    }

    public void enableKeyboard(View v) {
        // Only the ENABLE step reacts; taps on it at other steps do nothing.
        if (currentState == SetupStep.ENABLE) openInputMethodSettings();
    }

    public void defaultKeyboard(View v) {
        if (currentState == SetupStep.DEFAULT)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();

    }

    public void enableLanguages(View v) {
        if (isDone()) {
            // Sets the flag and redraws through setState before leaving, so the language row shows
            // as done on return.
            languagesChosen = true;
            setState(SetupStep.DONE);
            Intent intent = new Intent(this, LanguageDownloadActivity.class);
            startActivity(intent);
        }
    }

    public void chooseTheme(View v){
        if(isDone()){
            themeChosen = true;
            setState(SetupStep.DONE);
            Intent intent = new Intent(this, ThemeChooserActivity.class);
            startActivity(intent);
        }
    }

    public void goToTutorial(View v) {
        if (isDone()) {
            UsageTracker.getInstance().recordEvent(EventType.SETUP_LAUNCH_TUTORIAL);
            if (needsPolicy()) {
                CompositeTracker.getInstance().trackEventStart(AnalyticsEvent.NEW_TUTORIAL_SETUP_LAUNCH);
            } else {
                CompositeTracker.getInstance().trackEvent(AnalyticsEvent.NEW_TUTORIAL_SETUP_LAUNCH);
            }

            // Clearing the new-user flag makes needsPolicy false from now on, which switches later
            // events to trackEvent.
            resetFlags();

            Intent tutorialIntent = new Intent(this, TutorialActivity.class);

            startActivity(tutorialIntent);

            finish();
        }
    }

    /**
     * Looks for this keyboard's id as a substring of a secure setting's value, such as the
     * colon-separated enabled list or the single default id. A null setting or a null or empty id
     * gives false.
     */
    public static boolean isImeListed(Context context, String settingName) {
        String enabledInputMethods = Settings.Secure.getString(
                context.getContentResolver(),
                settingName);
        if (enabledInputMethods == null) return false;

        String inputMethodId = ((MinuumApplication) context.getApplicationContext()).getImeId();
        if (inputMethodId == null || inputMethodId.equals("")) return false;
        return enabledInputMethods.indexOf(inputMethodId) != -1;
    }

    private void updateSteps() {
        switch (currentState) {
            case ENABLE: {
                enableStep.updateState(StateViewUpdater.ACTIVE);
                defaultStep.updateState(StateViewUpdater.INACTIVE);
                startStep.updateState(StateViewUpdater.INACTIVE);
                break;
            }
            case DEFAULT: {
                enableStep.updateState(StateViewUpdater.DONE);
                defaultStep.updateState(StateViewUpdater.ACTIVE);
                startStep.updateState(StateViewUpdater.INACTIVE);
                break;
            }
            case DONE: {
                enableStep.updateState(StateViewUpdater.DONE);
                defaultStep.updateState(StateViewUpdater.DONE);
                startStep.updateState(StateViewUpdater.ACTIVE);
                break;
            }
        }
        // The language and theme rows depend only on their flags, not on the current step.
        languageStep.updateState((languagesChosen) ? StateViewUpdater.DONE : StateViewUpdater.INACTIVE);
        themeStep.updateState((themeChosen)?StateViewUpdater.DONE : StateViewUpdater.INACTIVE);

    }

    public void resetFlags() {
        AppSettings.setNewUser(false);
        AppSettings.setHasRunTutorial(false);
    }

    private void openInputMethodSettings() {
        if (pollTimer != null) pollTimer.cancel();
        // Starts with no delay and then repeats every 250 ms.
        pollTimer = new Timer();

        pollTimer.schedule(new SetupPollTask(this), 0, 250);
        // Settings may re-create this activity, so the static flag carries the choice to hide
        // optional steps into the next resume.
        returningFromSettings = finishAfterSetup;
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        boolean settingsFound = false;

        // queryIntentActivities checks that some activity can handle the intent before it is
        // started.
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            settingsFound = true;
        }

        if (settingsFound) {
            // Falls back to the dialog below if the settings screen cannot be started
            settingsFound = false;
            try {
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
            }
        }

        if (!settingsFound) {
            AlertDialog.Builder builder = ViewUtils.createAlertBuilder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.setup_no_pref_intent_dialog_title)
                    .setMessage(R.string.setup_no_pref_intent_dialog_message)
                    .setPositiveButton(R.string.setup_no_pref_intent_dialog_button, new SetupDialogListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void showSetupNotification() {
        Intent intent = new Intent(this, SetupActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // addParentStack adds the manifest parents of SetupActivity, so Back from the notification
        // follows that chain.
        stackBuilder.addParentStack(SetupActivity.class);
        stackBuilder.addNextIntent(intent);
        // FLAG_UPDATE_CURRENT reuses a matching pending intent and updates its extras, and
        // FLAG_IMMUTABLE stops its receiver from changing it.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.notification_icon_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon_big));
        builder.setContentTitle(getResources().getString(R.string.setup_notification_title));
        builder.setContentText(getResources().getString(R.string.setup_notification_text));
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(SetupActivity.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(2, builder.build());
    }

    /**
     * Is true only while the user is marked new; resetFlags clears that mark.
     */
    private boolean needsPolicy() {
        return AppSettings.isNewUser();
    }
}
