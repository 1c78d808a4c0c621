/*
 * Enumerates integer preferences, each naming its storage scope, key, default, sync flag, build
 * channel and optional analytics hooks. getValue and setValue go through the scope's
 * SharedPreferences, and both recover from a failed read or write by rewriting the key with
 * writeValueForced. Settings whose channel is not production ignore storage and read as their
 * default. trackChange sends the usage event and analytics action when present, then reportValue
 * sends the current value under its config key.
 */
package com.zenvibex.minuum;

import android.content.SharedPreferences;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.ConfigKey;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

public enum IntSetting implements Setting {
    /**
     * Some defaults depend on build flags checked in order: KEYBOARD_HEIGHT is 100 when isLite is
     * set (even if isCompact is too), 120 when only isCompact is set, and 142 otherwise.
     */
    CANDIDATES_HEIGHT(PrefScope.DEFAULT, "candidates_height", BuildFlags.isLite ? 70 : 80, BooleanSetting.TRUE, BuildChannel.PROD, EventType.SET_CANDIDATE_HEIGHT, null, ConfigKey.CANDIDATES_HEIGHT),
    KEYBOARD_HEIGHT(PrefScope.DEFAULT, "keyboard_height", BuildFlags.isLite ? 100 : BuildFlags.isCompact ? 120 : 142, BooleanSetting.TRUE, BuildChannel.PROD, EventType.SET_KEYBOARD_HEIGHT, null, ConfigKey.KEYBOARD_HEIGHT),
    KEYBOARD_HEIGHT_2D(PrefScope.DEFAULT, "keyboard_height_2d", BuildFlags.isLite ? 200 : 300, BooleanSetting.TRUE, BuildChannel.PROD, EventType.SET_KEYBOARD_HEIGHT_2D, null, ConfigKey.KEYBOARD_HEIGHT_2D),
    SPACEBAR_HEIGHT(PrefScope.DEFAULT, "spacebar_height", BuildFlags.isCompact ? 40 : 80, BooleanSetting.TRUE, BuildChannel.PROD, EventType.SET_SPACEBAR_HEIGHT, null, ConfigKey.SPACEBAR_HEIGHT),
    HAPTIC_FEEDBACK(PrefScope.DEFAULT, "vibrate_on_keypress", 5, BooleanSetting.TRUE, BuildChannel.PROD, EventType.SET_HAPTIC_FEEDBACK, null, ConfigKey.HAPTIC_FEEDBACK),
    SOUND_FEEDBACK(PrefScope.DEFAULT, "sound_on_keypress", 80, BooleanSetting.TRUE, BuildChannel.PROD, EventType.SET_SOUND_FEEDBACK, null, ConfigKey.SOUND_FEEDBACK),
    GESTURE_SENSITIVITY(PrefScope.DEFAULT, "gesture_sensitivity", 50, BooleanSetting.TRUE, BuildChannel.PROD, EventType.SET_GESTURE_SENSITIVITY, null, ConfigKey.GESTURE_SENSITIVITY),
    LONG_PRESS_DELAY(PrefScope.DEFAULT, "long_press_delay", 750, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    KEYBOARD_ALPHA(PrefScope.DEFAULT, "keyboard_alpha", 87, BooleanSetting.TRUE, BuildChannel.SKUNK, null, null, null),
    BACKGROUND_COLOR(PrefScope.DEFAULT, "background_color", 0xff3d7499, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    HIGHLIGHT_COLOR(PrefScope.DEFAULT, "highlight_color", 0xffe6cb67, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    CHAMELEON_BACKGROUND_COLOR(PrefScope.DEFAULT, "chameleon_background_color", 0xff394249, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    TIGHT_WEIGHT(PrefScope.DEFAULT, "tight_weight", 0, BooleanSetting.TRUE, BuildChannel.SKUNK, null, null, null),

    CHANGE_COUNT_2D(PrefScope.USER_PREFERENCES, "2DChangeCount", 0, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
    CURRENT_VERSION_CODE(PrefScope.USER_PREFERENCES, "current_version_code", -1, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),

    FLOATING_Y_PORTRAIT(PrefScope.DEFAULT, "floating_y_portrait", Integer.MIN_VALUE, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    FLOATING_Y_LANDSCAPE(PrefScope.DEFAULT, "floating_y_landscape", Integer.MIN_VALUE, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    PADDING_LEFT_PORTRAIT(PrefScope.DEFAULT, "padding_left_portrait", 0, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    PADDING_LEFT_LANDSCAPE(PrefScope.DEFAULT, "padding_left_landscape", 0, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    PADDING_RIGHT_PORTRAIT(PrefScope.DEFAULT, "padding_right_portrait", 0, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    PADDING_RIGHT_LANDSCAPE(PrefScope.DEFAULT, "padding_right_landscape", 0, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),

    /**
     * A null key makes getKey fall back to the constant's name, so this is stored under
     * "NAG_NOTIFICATION_NUM_TIMES_SHOWN".
     */
    NAG_NOTIFICATION_NUM_TIMES_SHOWN(PrefScope.USER_PREFERENCES, null, 0, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
    NAG_NUM_DEFERS(PrefScope.USER_PREFERENCES, null, 0, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
    CONSECUTIVE_GOOD_SESSIONS(PrefScope.USER_PREFERENCES, null, 0, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null);

    final PrefScope scope;
    final String key;
    final int defaultValue;
    final BooleanSetting syncFlag;
    /**
     * Checked by getValue: when isProduction is false the stored value is ignored.
     */
    final BuildChannel audience;
    /**
     * Each of these three may be null, in which case trackChange or reportValue skips it.
     */
    final EventType event;
    final AnalyticsEvent action;
    final ConfigKey property;

    IntSetting(PrefScope scope, String key, int defaultValue, BooleanSetting syncFlag, BuildChannel audience, EventType event, AnalyticsEvent action, ConfigKey property) {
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

    public int getDefaultValue() {
        return defaultValue;
    }

    /**
     * apply updates the in-memory preferences at once and saves to disk in the background. If
     * getting the preferences or editor throws, the value is written again through
     * writeValueForced.
     */
    public void setValue(int value) {
        try {
            SharedPreferences.Editor editor = getScope().getPreferences().edit();
            editor.putInt(getKey(), value);
            editor.apply();
        }
        catch (Exception e) {
            writeValueForced(value);
        }
    }

    public int getValue() {
        // Non-production settings report the default even after setValue has stored something
        // else.
        if (!audience.isProduction()) return getDefaultValue();

        try {
            // getInt throws ClassCastException when the key holds another type; the catch below
            // then overwrites it with the default so later reads succeed.
            return getScope().getPreferences().getInt(getKey(), getDefaultValue());
        }
        catch (Exception e) {
            writeValueForced(getDefaultValue());
            return getDefaultValue();
        }
    }

    @Override
    public boolean isSynced() {
        return syncFlag.isTrue();
    }

    //Removes the stored key before writing, so a value stored with another type is replaced
    public void writeValueForced(int value) {
        // SOUND_FEEDBACK is handled specially only when its default is written: with a default of
        // 80, a stored boolean false becomes 0, while a true or missing entry becomes 80.
        if (this == SOUND_FEEDBACK && value == getDefaultValue()) {
            SharedPreferences.Editor editor = getScope().getPreferences().edit();
            boolean b;
            try {
                // If the key holds a non-boolean, getBoolean throws and the entry is treated as
                // true.
                b = getScope().getPreferences().getBoolean(getKey(), true);
            } catch (Exception e) {
                b = true;
            }
            editor.remove(getKey());
            if (b) editor.putInt(getKey(), value);
            else editor.putInt(getKey(), 0);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = getScope().getPreferences().edit();
            editor.remove(getKey());
            editor.putInt(getKey(), value);
            editor.apply();
        }
    }

    @Override
    public void reset() {
        // Writes the default explicitly rather than removing the key, so the key then exists
        // holding the default.
        setValue(getDefaultValue());
    }

    @Override
    public void trackChange() {
        // Order: usage event, analytics action, then the current value; each step is skipped when
        // its field is null.
        if (event != null) UsageTracker.getInstance().recordEvent(event);
        if (action != null) CompositeTracker.getInstance().trackEvent(action);
        reportValue();
    }

    @Override
    public void reportValue() {
        // Reads through getValue, so a non-production setting reports its default; the int goes
        // out as a timing value, unlike LongSetting, which sends a string.
        if (property != null) CompositeTracker.getInstance().trackTiming(property, getValue());
    }
}
