package com.zenvibex.minuum;

import android.content.SharedPreferences;
import android.os.Build;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.ConfigKey;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

/**
 * Each constant binds a preference key in a scope to a default, a sync flag, and the build channel
 * whose value decides whether stored values are read. It also carries an optional usage event,
 * analytics event and config key that are reported on change.
 */
public enum BoolSetting implements Setting{
    /**
     * Some defaults depend on build flags or the SDK level. They are fixed once, when the enum
     * class loads.
     */
    SPACEBAR_ENABLE(PrefScope.DEFAULT, "show_spacebar", !BuildFlags.isCompact, BooleanSetting.TRUE, BuildChannel.PROD, EventType.TOGGLE_SHOW_SPACEBAR, null, ConfigKey.SPACEBAR),
    GESTURES_ENABLE(PrefScope.DEFAULT, "gesture_enable", true, BooleanSetting.TRUE, BuildChannel.PROD, EventType.TOGGLE_GESTURES, null, ConfigKey.GESTURES),
    LEARNING_ENABLED(PrefScope.DEFAULT, "learning_enable", true, BooleanSetting.TRUE, BuildChannel.PROD, EventType.TOGGLE_LEARN, null, ConfigKey.LEARN),
    LOWERCASE_PREVIEW_ENABLE(PrefScope.DEFAULT, "is_lower_case_preview", false, BooleanSetting.TRUE, BuildChannel.PROD, EventType.TOGGLE_LOWERCASE_PREVIEW, null, null),
    FAST_LANGUAGE_SWITCHING_ENABLE(PrefScope.DEFAULT, "is_fast_language_switching", false, BooleanSetting.TRUE, BuildChannel.PROD, EventType.TOGGLE_FAST_LANGUAGE, null, null),
    TURBO_LANGUAGE_ENABLE(PrefScope.DEFAULT, "is_turbo_language", false, BooleanSetting.TRUE, BuildChannel.PROD, EventType.TOGGLE_TURBO, null, ConfigKey.TURBO),
    EXTRAS_ENABLED(PrefScope.DEFAULT, "extras_enabled", false, BooleanSetting.TRUE, BuildChannel.PROD, EventType.TOGGLE_EXTRAS_SETTINGS, AnalyticsEvent.TOGGLE_EXTRAS, ConfigKey.EXTRAS_ENABLED),
    AUTOCAPS(PrefScope.DEFAULT, "auto_caps", true, BooleanSetting.TRUE, BuildChannel.PROD, EventType.TOGGLE_AUTOCAPS, null, ConfigKey.AUTOCAPS),
    AUTOSPACE(PrefScope.DEFAULT, "auto_space", true, BooleanSetting.TRUE, BuildChannel.PROD, EventType.TOGGLE_AUTOSPACE, null, ConfigKey.AUTOSPACE),
    SMARTSPACE(PrefScope.DEFAULT, "smart_space", true, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    DOUBLESPACE(PrefScope.DEFAULT, "doublespace", true, BooleanSetting.TRUE, BuildChannel.PROD, EventType.TOGGLE_DOUBLESPACE, null, ConfigKey.DOUBLESPACE),
    AUTO_SWITCH_2D(PrefScope.DEFAULT, "auto_switch_2d", false, BooleanSetting.TRUE, BuildChannel.PROD, EventType.TOGGLE_AUTO_SWITCH_2D, null, ConfigKey.AUTO_SWITCH_2D),
    ENTER_TO_SEND(PrefScope.DEFAULT, "enter_to_send", false, BooleanSetting.TRUE, BuildChannel.PROD, EventType.TOGGLE_ENTER_TO_SEND, null, ConfigKey.ENTER_TO_SEND),
    BONUS_PANEL_SHORTCUT(PrefScope.DEFAULT, "bonus_panel_shortcut", false, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    VIBRATE_IN_SLIENT_MODE(PrefScope.DEFAULT, "vibrate_in_slient_mode", true, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    /**
     * The default is true only on API 19 and above.
     */
    EMOJI_SYNONYMS(PrefScope.DEFAULT, "emoji_synonyms", Build.VERSION.SDK_INT>=19, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    SWITCH_TO_LETTERS_AFTER_SPACE(PrefScope.DEFAULT, "switch_letters_after_space", true, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    CAPS_INDICATOR(PrefScope.DEFAULT, "caps_indicator", true, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),

    /**
     * USER_PREFERENCES entries live in a separate named file, and all of them are marked not
     * synced.
     */
    NEW_USER(PrefScope.USER_PREFERENCES, "newUser", true, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
    HAS_RUN_TUTORIAL(PrefScope.USER_PREFERENCES, "hasRunTutorial", false, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
    HAS_COMPLETED_TUTORIAL(PrefScope.USER_PREFERENCES, "hasCompletedTutorial", false, BooleanSetting.FALSE, BuildChannel.PROD, null, null, ConfigKey.TUTORIAL_COMPLETE),
    WAS_LAST_FIELD_2D(PrefScope.USER_PREFERENCES, "wasLastField2D", false, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
    WAS_LAST_FIELD_2D_DISAMBIG(PrefScope.USER_PREFERENCES, "wasLastField2DDisambig", false, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
    RATING_NAG_ENABLED(PrefScope.USER_PREFERENCES, "ratingNagEnabled", false, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),

    KEYBOARD_ALPHA_ENABLE(PrefScope.DEFAULT, "keyboard_alpha_enable", false, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),

    HAS_SEEN_FLOATING_TOAST(PrefScope.DEFAULT, "has_seen_floating_toast", false, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
    LIVE_CORRECT(PrefScope.DEFAULT, "live_correct", true, BooleanSetting.TRUE, BuildChannel.SKUNK, null, null, null),
    DISAMBIGUATOR_BOOTING(PrefScope.DEFAULT, "disambiguator_booting", false, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
    IS_ZOOMVIEWS(PrefScope.DEFAULT, "is_zoomviews", true, BooleanSetting.TRUE, BuildChannel.SKUNK,  null, null, null),
    EXTRACT_TEXT_ENABLED(PrefScope.DEFAULT, "extract_text_enabled", false, BooleanSetting.FALSE, BuildChannel.DEV, null, null, null),
    RENDER_SECONDARY(PrefScope.DEFAULT, "render_secondary", true, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    /**
     * In lite builds this uses the PROD channel; in other builds it uses SKUNK.
     */
    REMOVE_CANDIDATES_ROW(PrefScope.DEFAULT, "remove_candidates_row", false, BooleanSetting.TRUE, BuildFlags.isLite ? BuildChannel.PROD : BuildChannel.SKUNK, null, null, null),
    SHOW_SCORES(PrefScope.DEFAULT, "show_candidate_scores", false, BooleanSetting.TRUE, BuildChannel.SKUNK, null, null, null),
    SHOW_TOUCHABLE_REGION(PrefScope.DEFAULT, "show_touchable_region", false, BooleanSetting.TRUE, BuildChannel.DEV, null, null, null),
    PRECISE_MODE_FOR_NULL_FIELDS(PrefScope.DEFAULT, "precise_mode_for_null_fields", false, BooleanSetting.TRUE, BuildChannel.SKUNK, null, null, null),
    THREE_CANDIDATES_ONLY(PrefScope.DEFAULT, "only_three_candidates_for_thee", false, BooleanSetting.TRUE, BuildChannel.SKUNK, null, null, null),
    FONT_SIZE_BUMP_FOR_SELECT(PrefScope.DEFAULT, "font_size_bump_for_select", false, BooleanSetting.TRUE, BuildChannel.SKUNK, null, null, null),
    IS_DARK_COLOR_SCHEME(PrefScope.DEFAULT, "is_dark_color_scheme", true, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    IS_CUSTOM_HIGHLIGHT_COLOR(PrefScope.DEFAULT, "is_custom_highlight_color", true, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    IS_CUSTOM_BACKGROUND_COLOR(PrefScope.DEFAULT, "is_custom_background_color", true, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
    CUSTOM_EMOJI(PrefScope.DEFAULT, "custom_emoji", true, BooleanSetting.TRUE, BuildChannel.PROD, null, null, ConfigKey.CUSTOM_EMOJI),
    ENABLE_ANIMATION(PrefScope.DEFAULT, "enable_animation", true, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),

    NAG_DAYS_REMAIN(PrefScope.DEFAULT, "nag_days_remain", false, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
    NAG_RATING(PrefScope.DEFAULT, "nag_rating", false, BooleanSetting.FALSE, BuildChannel.PROD, null, null, null);

    final PrefScope scope;
    final String key;
    final boolean defaultValue;
    final BooleanSetting syncFlag;
    final BuildChannel audience;
    final EventType event;
    final AnalyticsEvent action;
    final ConfigKey property;

    BoolSetting(PrefScope scope, String key, boolean defaultValue, BooleanSetting syncFlag, BuildChannel audience, EventType event, AnalyticsEvent action, ConfigKey property) {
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

    public boolean getDefaultValue() {
        return defaultValue;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously.
     */
    public void setValue(boolean value) {
        SharedPreferences.Editor editor = getScope().getPreferences().edit();
        editor.putBoolean(getKey(), value);
        editor.apply();
    }

    public boolean getValue() {
        // When the audience channel is not production, this always returns the default, so stored
        // values are ignored.
        if (!audience.isProduction()) return getDefaultValue();
        // If the key holds a value of another type, the ClassCastException from getBoolean
        // propagates to the caller.
        return getScope().getPreferences().getBoolean(getKey(), getDefaultValue());
    }

    @Override
    public boolean isSynced() {
        // syncFlag must be non-null, and every constant passes TRUE or FALSE.
        return syncFlag.isTrue();
    }

    @Override
    public void reset() {
        // This writes the default rather than removing the key, so the key is present afterwards.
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
        // The value is sent as the string "true" or "false". For non-production audiences it is
        // always the default.
        if (property != null) CompositeTracker.getInstance().trackView(property, String.valueOf(getValue()));
    }
}
