/*
 * Decides when to ask the user to rate the app, posts the rating and follow-up share
 * notifications, and applies the user's response. The state lives in shared settings: a status
 * string holding a NagStatus name, a do-not-show-before timestamp and a defer count. isNagDue
 * reads this state, and the response handlers write it. tryShowNag checks isNagDue, and if the nag
 * is due, showRatingNotification pushes the hold back and posts notification 3. That
 * notification's tap, buttons and swipe start NotificationHelperService with RateAction names as
 * actions. handleAction maps those actions to market, defer, decline or share handling, clears the
 * app's notifications, and after a rate posts the share notification 4.
 */
package com.zenvibex.minuum.announcement;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zenvibex.minuum.BoolSetting;
import com.zenvibex.minuum.IntSetting;
import com.zenvibex.minuum.LongSetting;
import com.zenvibex.minuum.AppPreference;
import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.service.NotificationHelperService;
import com.zenvibex.minuum.service.RateAction;
import com.zenvibex.minuumfree.R;

public class RatingNag {

    /**
     * Records the action with both trackers and performs it, then cancels all of this app's
     * notifications and returns true. An action without a case here is only logged and returns
     * false, and the notifications stay in place.
     */
    public static boolean handleAction(RateAction action, Context context){
        MinuumLogger.instance.debug("Rating nag action: "+action.toString());
        switch(action){
            case ACTION_RATE:
                UsageTracker.getInstance().recordEvent(EventType.RATING_NOTIF_ACCEPT);
                CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_NAG_RATE);
                openMarket(context);
                break;
            case ACTION_DEFER_RATE:
                UsageTracker.getInstance().recordEvent(EventType.RATING_NOTIF_DEFER);
                CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_NAG_DEFER);
                deferNag(context);
                break;
            case ACTION_NEVER_RATE:
                UsageTracker.getInstance().recordEvent(EventType.RATING_NOTIF_DECLINE);
                CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_NAG_NEVER);
                declineNag(context);
                break;
            case ACTION_RATED_SHARE:
                UsageTracker.getInstance().recordEvent(EventType.RATING_NOTIF_SHARE_ACCEPT);
                CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_NAG_RATE_SHARE);
                // Wraps a plain-text send intent in a chooser. NEW_TASK lets startActivity work
                // from a non-Activity context such as a service.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getText(R.string.rating_share_message));
                intent.setType("text/plain");
                Intent sendIntent = Intent.createChooser(intent, context.getResources().getText(R.string.rating_share_prompt));
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(sendIntent);
                break;
            case ACTION_RATED_SHARE_REJECT:
                UsageTracker.getInstance().recordEvent(EventType.RATING_NOTIF_SHARE_DECLINE);
                CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_NAG_RATE_SHARE_REJECT);
                break;
            default:
                MinuumLogger.instance.warn("Unexpected action in RatingNag: "+action.toString());
                return false;
        }
        // cancelAll removes every notification this app posted, so the rating or share prompt
        // disappears whichever button was used.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // Only a rate acceptance leads to the share prompt. It is posted after cancelAll so that
        // it is not cleared straight away.
        switch(action){
            case ACTION_RATE:
                showShareNotification(context);
                break;
        }
        return true;
    }

    /**
     * The status is set to DONE before the store is launched, so isNagDue returns false from now
     * on whatever happens with the launch.
     */
    public static void openMarket(Context context)
    {
        AppPreference.NAG_STATUS.setValue(NagStatus.DONE.toString());
        // A market URI with this app's package name targets the app's own store listing.
        String url = String.format("market://details?id=%s", context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Counts one more defer and marks the status DEFERRED, which isNagDue treats like NEW. Unlike
     * pushBackNagTime, it overwrites the hold with 148 hours from now even if a longer hold was
     * set.
     */
    public static void deferNag(Context context) {
        int numDefers = IntSetting.NAG_NUM_DEFERS.getValue() + 1;
        IntSetting.NAG_NUM_DEFERS.setValue(numDefers);
        // 148 hours from now
        LongSetting.NAG_DO_NOT_SHOW_BEFORE_MILLIS.setValue(System.currentTimeMillis() + 532800000L);
        AppPreference.NAG_STATUS.setValue(NagStatus.DEFERRED.toString());
    }

    /**
     * Only ever extends the hold. A hold already ending later than 148 hours from now, such as the
     * 182-day decline hold, is left unchanged.
     */
    public static void pushBackNagTime(Context context) {
        // 148 hours from now
        long earliestShowTime = System.currentTimeMillis() + 532800000L;
        if(LongSetting.NAG_DO_NOT_SHOW_BEFORE_MILLIS.getValue() < earliestShowTime){
            LongSetting.NAG_DO_NOT_SHOW_BEFORE_MILLIS.setValue(earliestShowTime);
        }
    }

    /**
     * Declining works in two steps. A first decline (from NEW or DEFERRED) sets ALMOST_NEVER plus
     * the long hold, so the nag can come back once. A decline while ALMOST_NEVER or NEVER sets
     * NEVER, which isNagDue always rejects.
     */
    public static void declineNag(Context context) {
        String nagState = AppPreference.NAG_STATUS.getValue();
        if(nagState.equals(NagStatus.ALMOST_NEVER.toString()) || nagState.equals(NagStatus.NEVER.toString())){
            AppPreference.NAG_STATUS.setValue(NagStatus.NEVER.toString());
        } else{
            AppPreference.NAG_STATUS.setValue(NagStatus.ALMOST_NEVER.toString());
            // 182 days from now
            LongSetting.NAG_DO_NOT_SHOW_BEFORE_MILLIS.setValue(System.currentTimeMillis() + 15724800000L);
        }
    }

    /**
     * Returns true when the nag was due and showRatingNotification was called, false otherwise.
     */
    public static boolean tryShowNag(Context context) {
        if(isNagDue(context)){
            showRatingNotification(context);
            return true;
        } else{
            return false;
        }
    }

    /**
     * The nag is due only if all of these hold: it is enabled, the status is not NEVER or DONE,
     * and there are at least 3 consecutive good sessions. First install must also be at least 5
     * days ago, the hold must be past or still at its default, and the last crash must be at least
     * 10 days old or still at its default. Example: installed 6 days ago, no crash recorded, hold
     * unset and 3 good sessions gives true, while a crash 9 days ago gives false.
     */
    public static boolean isNagDue(Context context) {
        if(BoolSetting.RATING_NAG_ENABLED.getValue()){
            String nagStatus = AppPreference.NAG_STATUS.getValue();
            if(nagStatus.equals(NagStatus.NEVER.toString()) || nagStatus.equals(NagStatus.DONE.toString())){
                return false;
            }
            int goodSessions = IntSetting.CONSECUTIVE_GOOD_SESSIONS.getValue();
            try {
                // firstInstallTime is in milliseconds since the epoch, so it can be compared
                // directly with System.currentTimeMillis.
                long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                long doNotShowBeforeMillis = LongSetting.NAG_DO_NOT_SHOW_BEFORE_MILLIS.getValue();
                long mostRecentCrash = LongSetting.MOST_RECENT_CRASH.getValue();
                // Comparing against each setting's default value lets an unset hold or crash time
                // count as satisfied, whatever number that default is.
                boolean finalConditions = System.currentTimeMillis() - installTime >= 5l * AlarmManager.INTERVAL_DAY
                        && (doNotShowBeforeMillis <= System.currentTimeMillis() ||
                         doNotShowBeforeMillis == LongSetting.NAG_DO_NOT_SHOW_BEFORE_MILLIS.getDefaultValue())
                        && (mostRecentCrash + (10l * AlarmManager.INTERVAL_DAY) <= System.currentTimeMillis() ||
                         mostRecentCrash == LongSetting.MOST_RECENT_CRASH.getDefaultValue());
                return finalConditions && goodSessions >= 3;
            } catch (PackageManager.NameNotFoundException e) {
                // A failed package lookup is reported and logged, and the method then falls
                // through to return false.
                CompositeTracker.getInstance().trackException(e, "Determining install time for nag");
                MinuumLogger.instance.errorWithThrowable("Determining install time for nag", e);
            }
        }
        return false;
    }

    /**
     * Posts the share prompt as notification 4. Tapping it sends ACTION_RATED_SHARE, and
     * dismissing it sends ACTION_RATED_SHARE_REJECT, each to NotificationHelperService.
     */
    public static void showShareNotification(Context context) {
        Resources resources = context.getResources();
        // Both intents use request code 0, but their different actions make them distinct
        // PendingIntents. ONE_SHOT lets each one fire only once.
        PendingIntent positive = PendingIntent.getService(context, 0, new Intent(context, NotificationHelperService.class).setAction(RateAction.ACTION_RATED_SHARE.toString()), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent negative = PendingIntent.getService(context, 0, new Intent(context, NotificationHelperService.class).setAction(RateAction.ACTION_RATED_SHARE_REJECT.toString()), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(resources.getString(R.string.rating_share_nag_title))
                .setTicker(resources.getString(R.string.rating_share_nag_title))
                .setContentText(resources.getString(R.string.rating_share_nag_body))
                .setSmallIcon(R.drawable.notification_rating_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.notification_rating_icon_big))
                .setAutoCancel(true)
                .setContentIntent(positive)
                .setDeleteIntent(negative)
                .setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.getNotification();
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(4, notification);
    }

    /**
     * The hold is pushed back first, so an ignored notification does not make the nag due again
     * for at least 148 hours. Tap, Later and Never map to ACTION_RATE, ACTION_DEFER_RATE and
     * ACTION_NEVER_RATE. The notification is only posted from Jelly Bean up, where
     * Notification.Builder supports action buttons.
     */
    public static void showRatingNotification(Context context) {
        pushBackNagTime(context);
        PendingIntent positive = PendingIntent.getService(context, 0, new Intent(context, NotificationHelperService.class).setAction(RateAction.ACTION_RATE.toString()), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent neutral = PendingIntent.getService(context, 0, new Intent(context, NotificationHelperService.class).setAction(RateAction.ACTION_DEFER_RATE.toString()), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent negative = PendingIntent.getService(context, 0, new Intent(context, NotificationHelperService.class).setAction(RateAction.ACTION_NEVER_RATE.toString()), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            buildRatingNotification(context, positive, neutral, negative);
        }
    }

    /**
     * Posts notification 3 with Later and Never buttons, and swiping it away sends the same defer
     * action as Later. The shown event is recorded first, and all other notifications from the app
     * are cancelled before posting.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void buildRatingNotification(Context context, PendingIntent positive, PendingIntent neutral, PendingIntent negative){
        Resources resources = context.getResources();
        UsageTracker.getInstance().recordEvent(EventType.RATING_NOTIF_SHOWN);
        CompositeTracker.getInstance().closeSession();
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(resources.getString(R.string.rating_nag_title))
                .setTicker(resources.getString(R.string.rating_nag_title))
                .setContentText(resources.getString(R.string.rating_nag_body))
                .setSmallIcon(R.drawable.notification_rating_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.notification_rating_icon_big))
                .addAction(R.drawable.notification_menu_recent_history, resources.getString(R.string.rating_nag_button_later), neutral)
                .addAction(R.drawable.notification_menu_close_clear_cancel, resources.getString(R.string.rating_nag_button_never), negative)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setDeleteIntent(neutral)
                .setContentIntent(positive);
        Notification notification = builder.build();
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        nm.notify(3, notification);
    }

    /**
     * RemoteViews variant of the rating notification using the notification_nag_normal layout. It
     * has only a tap action, with no buttons or delete intent, and it also cancels all
     * notifications before posting as id 3.
     */
    private static void buildCustomRatingNotification(Context context, PendingIntent positive, PendingIntent neutral, PendingIntent negative){
        Resources resources = context.getResources();
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_nag_normal);
        contentView.setImageViewResource(R.id.notification_image, R.drawable.notification_rating_icon_big);
        contentView.setTextViewText(R.id.notification_title, resources.getString(R.string.rating_nag_title));
        contentView.setTextViewText(R.id.notification_text, resources.getString(R.string.rating_nag_body));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContent(contentView)
            .setTicker(resources.getString(R.string.rating_nag_title))
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.notification_rating_icon_small)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(positive);
        Notification notification = builder.getNotification();

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        nm.notify(3, notification);
    }
}
