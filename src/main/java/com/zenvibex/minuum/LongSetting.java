/*
 * Enumerates long-valued preferences with the same fields and flow as IntSetting: values live in
 * the scope's SharedPreferences under the key or the constant's name, non-production channels read
 * as the default, and trackChange fires optional events before reportValue. Unlike IntSetting,
 * reads and writes catch no exceptions.
 */
package com.zenvibex.minuum;

import android.content.SharedPreferences;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.ConfigKey;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

public enum LongSetting implements Setting {
    TOTAL_TAPS(PrefScope.USER_PREFERENCES, "total_taps", 0, BooleanSetting.FALSE, BuildChannel.PROD, null, null, ConfigKey.TOTAL_TAPS),
    LAST_REPORT_DISPATCH(PrefScope.USER_PREFERENCES, "last_report_dispatch", -1, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
    /**
     * Null key: stored under the constant name "MOST_RECENT_CRASH".
     */
    MOST_RECENT_CRASH(PrefScope.USER_PREFERENCES, null, -1, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),

    NAG_NOTIFICATION_LAST_SHOWN_MILLIS(PrefScope.USER_PREFERENCES, null, -1, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
    NAG_DO_NOT_SHOW_BEFORE_MILLIS(PrefScope.USER_PREFERENCES, null, -1, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null);

    final PrefScope scope;
    final String key;
    final long defaultValue;
    final BooleanSetting syncFlag;
    final BuildChannel audience;
    final EventType event;
    final AnalyticsEvent action;
    final ConfigKey property;

    LongSetting(PrefScope scope, String key, long defaultValue, BooleanSetting syncFlag, BuildChannel audience, EventType event, AnalyticsEvent action, ConfigKey property) {
        this.scope = scope;
        this.key = key;
        this.defaultValue = defaultValue;
        this.syncFlag = syncFlag;
        this.audience = audience;
        this.event = event;
        this.action = action;
        this.property = property;
    }

    @Override
    public PrefScope getScope() {
        return scope;
    }

    @Override
    public String getKey() {
        return key == null ? toString() : key;
    }

    public long getDefaultValue() {
        return defaultValue;
    }

    /**
     * No fallback here: an exception from getting the preferences reaches the caller, and apply
     * saves to disk in the background.
     */
    public void setValue(long value) {
        SharedPreferences.Editor editor = getScope().getPreferences().edit();
        editor.putLong(getKey(), value);
        editor.apply();
    }

    public long getValue() {
        if (!audience.isProduction()) return getDefaultValue();
        // getLong throws ClassCastException if the key was stored with another type, and nothing
        // here catches it.
        return getScope().getPreferences().getLong(getKey(), getDefaultValue());
    }

    @Override
    public boolean isSynced() {
        return syncFlag.isTrue();
    }

    @Override
    public void reset() {
        // Stores the default explicitly, for example -1 for LAST_REPORT_DISPATCH, rather than
        // removing the key.
        setValue(getDefaultValue());
    }

    @Override
    public void trackChange() {
        if (event != null) UsageTracker.getInstance().recordEvent(event);
        if (action != null) CompositeTracker.getInstance().trackEvent(action);
        reportValue();
    }

    @Override
    public void reportValue() {
        // Sends the value as a string, so 1234 becomes "1234"; only TOTAL_TAPS has a config key,
        // so it is the only constant reported.
        if (property != null) CompositeTracker.getInstance().trackView(property, String.valueOf(getValue()));
    }
}
