/*
 * Checks that the rating nag is refused on a fresh install and shown once its conditions are set.
 * It then checks that its first action, the deferral intent, does four things when delivered to
 * NotificationHelperService: it records a deferral, pushes the next showing past six days, cancels
 * the notification and keeps tryShowNag from showing it again.
 */
package com.zenvibex.minuum.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenvibex.minuum.AppPreference;
import com.zenvibex.minuum.BoolSetting;
import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.IntSetting;
import com.zenvibex.minuum.LongSetting;
import com.zenvibex.minuum.service.NotificationHelperService;
import com.zenvibex.minuum.service.RateAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The rating nag notification and its "later" button, handled through NotificationHelperService. */
@RunWith(RobolectricTestRunner.class)
public class RatingNagTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000).
     */
    private static final long DAY = 86400000L;

    @Test
    public void laterButtonDefersTheNag() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertFalse(RatingNag.tryShowNag(app));

        // The conditions the nag is shown under here: installed six days ago, nag enabled, three
        // good sessions in a row, no recorded crash.
        HostedKeyboard.installedDaysAgo(6);
        BoolSetting.RATING_NAG_ENABLED.setValue(true);
        IntSetting.CONSECUTIVE_GOOD_SESSIONS.setValue(3);
        LongSetting.MOST_RECENT_CRASH.reset();

        assertTrue(RatingNag.tryShowNag(app));
        // The nag is posted under notification id 3.
        Notification nag = notifications.getNotification(3);
        assertNotNull(nag);

        Intent later = shadowOf(nag.actions[0].actionIntent).getSavedIntent();
        assertEquals(RateAction.ACTION_DEFER_RATE.toString(), later.getAction());
        // Delivers the saved intent as the system would start the service: create, then one start
        // command with flags 0 and start id 1.
        Robolectric.buildService(NotificationHelperService.class, later).create().startCommand(0, 1);

        assertEquals(NagStatus.DEFERRED.toString(), AppPreference.NAG_STATUS.getValue());
        assertEquals(1, IntSetting.NAG_NUM_DEFERS.getValue());
        assertTrue(LongSetting.NAG_DO_NOT_SHOW_BEFORE_MILLIS.getValue() > System.currentTimeMillis() + 6 * DAY);
        assertNull(notifications.getNotification(3));
        // The other conditions still hold, so only the deferral keeps it hidden.
        assertFalse(RatingNag.tryShowNag(app));
    }
}
