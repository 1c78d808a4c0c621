/*
 * Delivers GCM push intents to the app as broadcasts while holding the permission the manifest
 * requires of senders. It checks what each kind of message does: moving the trial end, posting a
 * notification that deep-links into settings, or setting a flag silently. push builds each intent
 * from alternating extra names and values. For the extension, the receiver hands the work to
 * GCMIntentService, which the test then builds and runs by hand with the recorded intent.
 */
package com.zenvibex.minuum.analytics.mixpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.MinuumPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push messages as GCM delivers them to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class GcmPushMessageTest {

    private static final String SEND = "com.google.android.c2dm.permission.SEND";

    /**
     * Pairs the arguments as a name followed by its value. An odd count throws when it reaches the
     * last name.
     */
    private static Intent push(String... keyValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        return intent;
    }

    /** Only the push service may send to the receiver; the tests send as it does. */
    @Before
    public void sendAsThePushService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Fails early if the manifest stops guarding the receiver with this permission. Only then
        // is the permission granted, so the broadcasts below reach the receiver.
        assertEquals(SEND, app.getPackageManager().getReceiverInfo(new ComponentName(app, GCMReceiver.class), 0).permission);
        shadowOf((android.app.Application) app).grantPermissions(SEND);
    }

    @Test
    public void extensionMovesTheTrialEnd() {
        MinuumApplication app = (MinuumApplication) RuntimeEnvironment.getApplication();
        long trialEnd = app.getInputHandler().getTrialEnd();

        app.sendBroadcast(push("mp_message", "Enjoy 7 more days", "silent", "true", "extend", "7"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts a service rather than doing the work itself. The recorded intent is
        // used to build that service and call onHandleIntent directly.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
        service.onHandleIntent(started);

        // The end moves by exactly 7 days: 7 × 86,400,000 = 604,800,000 ms.
        assertEquals(trialEnd + 7L * 24 * 60 * 60 * 1000, app.getInputHandler().getTrialEnd());
    }

    @Test
    public void preferenceLinkOpensThatSettingsScreen() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push("mp_message", "New typing options", "launch", "http://keyboard.example/app/preference/typing"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first notification is read, and it must be the one this push just posted.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // The saved intent of the content PendingIntent is what a tap on the notification would
        // open.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MinuumPreferenceActivity.class.getName(), opened.getComponent().getClassName());

        // Replaying that intent must open the typing sub-screen as a shown dialog, the same way
        // the settings deep link does.
        ActivityController<MinuumPreferenceActivity> controller = Robolectric.buildActivity(MinuumPreferenceActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        PreferenceScreen typing = (PreferenceScreen) settings.findPreference("typing");
        Dialog screen = typing.getDialog();
        assertNotNull(screen);
        assertTrue(screen.isShowing());
    }

    @Test
    public void silentNagMessageSetsTheFlagWithoutNotifying() {
        Context app = RuntimeEnvironment.getApplication();
        // This message uses the short keys s and n, and its text is never shown.
        app.sendBroadcast(push("mp_message", "unused", "s", "true", "n", "days"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(com.zenvibex.minuum.BoolSetting.NAG_DAYS_REMAIN.getValue());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message leaves no notification and starts no service.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        org.junit.Assert.assertNull(shadowOf((android.app.Application) app).getNextStartedService());
    }
}
