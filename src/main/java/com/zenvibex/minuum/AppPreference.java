/*
 * String-valued settings, each enum constant bundling a storage scope, key, default value, sync
 * flag, build channel and up to three analytics hooks. setValue writes through the scope's
 * SharedPreferences, and getValue reads the value back, falling back to the default when nothing
 * is stored or when the channel is not production. trackChange reads the current value and passes
 * it to the usage tracker and the composite tracker, then to reportValue for a view report. Each
 * hook runs only when its field is non-null.
 */
package com.zenvibex.minuum;

import android.content.SharedPreferences;
import android.os.Build;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.ConfigKey;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.announcement.NagStatus;
import com.zenvibex.minuum.languages.LanguagePackUpdateService;
import com.zenvibex.minuum.ui.KeyboardTheme;

public enum AppPreference implements Setting {

	CURRENCY_SELECT(PrefScope.DEFAULT, "currency_select", "auto", BooleanSetting.TRUE, BuildChannel.PROD, null, null, null), 
	SOUND_SET_SELECT(PrefScope.DEFAULT, "sound_set_select", "pockpock", BooleanSetting.TRUE, BuildChannel.PROD, 
			EventType.SELECT_SOUND_SET, null, ConfigKey.SOUND_SET), 
	THEME_SELECT(PrefScope.DEFAULT, "theme_select", KeyboardTheme.DARK.toString(), BooleanSetting.TRUE, BuildChannel.PROD, 
			EventType.SET_THEME, null, ConfigKey.THEME), 
	KEYBOARD_POSITION_SELECT(PrefScope.DEFAULT, "keyboard_position", "NORMAL", BooleanSetting.TRUE, BuildChannel.PROD, 
			EventType.SET_KEYBOARD_POSITION, null, ConfigKey.KEYBOARD_POSITION), 
	ACTIVE_EXTRA(PrefScope.DEFAULT, "active_extra", "none", BooleanSetting.TRUE, BuildChannel.PROD, 
			EventType.SELECT_EXTRA_SETTINGS, AnalyticsEvent.CHANGE_EXTRA, ConfigKey.EXTRA),
	LAST_FIELD(PrefScope.USER_PREFERENCES, "lastField", "empty!", BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
	/**
	 * The default depends on the platform: devices below KitKat get "word", newer ones get
	 * "word_emoji".
	 */
	NEXT_WORD_PREDICTIONS(PrefScope.DEFAULT, "next_word_predictions", Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? "word" : "word_emoji", BooleanSetting.TRUE, BuildChannel.PROD, null, null, ConfigKey.NEXT_WORD_PREDICTIONS),
	CURRENT_IME(PrefScope.USER_PREFERENCES, "current_ime", "", BooleanSetting.FALSE, BuildChannel.PROD, EventType.IME_CHANGED, AnalyticsEvent.IME_CHANGED, ConfigKey.CURRENT_IME),
	NAG_STATUS(PrefScope.USER_PREFERENCES, null, NagStatus.NEW.toString(), BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
	/**
	 * The default is a JSON document holding a prefix and a list of packs, each with packversion,
	 * shortname, date, href, hash and name fields.
	 */
	PREF_KEY_REMOTE_CACHE(PrefScope.USER_PREFERENCES, "remote_cache",
			"{\"prefix\":\"https://downloads.example/files/\",\"packs\":[{\"packversion\":3,\"shortname\":\"fr\",\"date\":\"2013-11-12T21:57:17.883751\",\"href\":\"fr.uumpack\",\"hash\":\"c4a4eed0ba3d1d25221a48c3fde68dfe7c57028c94f1591624e53c094582ddf5\",\"name\":\"Fran\u00e7ais\"},{\"packversion\":4,\"shortname\":\"de\",\"date\":\"2013-11-19T14:52:35.935319\",\"href\":\"de.uumpack\",\"hash\":\"be45ae4aed8998e05b068dc9bb079dcca8c4f8eb7bdf3ba3c922fd08e1e53406\",\"name\":\"Deutsch\"},{\"packversion\":3,\"shortname\":\"it\",\"date\":\"2013-11-22T19:52:05.874735\",\"href\":\"it.uumpack\",\"hash\":\"ac0d35d6596a5ba870b5d0285951abb3f00c312adc26821f896cdd03fe274237\",\"name\":\"Italiano\"}]}",
			BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
	PREF_KEY_REMOTE_PREFIX_URL(PrefScope.USER_PREFERENCES, "remote_prefix_url", LanguagePackUpdateService.baseUrls[0], BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
	/**
	 * The default is the four-letter string "null", not a null reference.
	 */
	PURCHASED_TOKEN(PrefScope.DEFAULT, null, "null", BooleanSetting.FALSE, BuildChannel.PROD, null, null, null),
	LAYOUT_SELECT(PrefScope.DEFAULT, "layout_select", "qwerty", BooleanSetting.TRUE, BuildChannel.PROD, 
			EventType.SELECT_LAYOUT_QWERTY, AnalyticsEvent.CHANGE_LAYOUT, ConfigKey.LAYOUT);

	final PrefScope scope;
	final String key;
	final String defaultValue;
	/**
	 * isSynced returns true only when this is TRUE.
	 */
	final BooleanSetting enabledFlag;
	/**
	 * Only PROD lets getValue read stored data; any other channel always gets the default.
	 */
	final BuildChannel channel;
	/**
	 * Each of the three analytics fields may be null, which skips the matching call in trackChange
	 * or reportValue.
	 */
	final EventType analyticsEvent;
	final AnalyticsEvent analyticsAction;
	final ConfigKey analyticsKey;
	
	AppPreference(PrefScope scope, String key, String defaultValue, BooleanSetting enabledFlag, BuildChannel channel, EventType analyticsEvent, AnalyticsEvent analyticsAction, ConfigKey analyticsKey) {
		this.scope = scope;
		this.key = key;
		this.defaultValue = defaultValue;
		this.enabledFlag = enabledFlag;
		this.channel = channel;
		this.analyticsEvent = analyticsEvent;
		this.analyticsAction = analyticsAction;
		this.analyticsKey = analyticsKey;
	}
	
	@Override
	public PrefScope getScope() {
		return scope;
	}
	
	@Override
	public String getKey() {
		// The enum name is the fallback key, so keyless constants are still addressable;
		// NAG_STATUS is stored under "NAG_STATUS" and PURCHASED_TOKEN under "PURCHASED_TOKEN".
		return key != null ? key : toString();
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	public void setValue(String value) {
		// apply() updates the in-memory preferences at once and writes to disk asynchronously, so
		// a following getValue already sees the new value.
		SharedPreferences.Editor editor = getScope().getPreferences().edit();
		editor.putString(getKey(), value);
		editor.apply();
	}
	
	public String getValue() {
		// A non-production channel ignores any stored value, so setValue has no visible effect for
		// it; every constant here is PROD.
		return channel.isProduction() 
				? getScope().getPreferences().getString(getKey(), getDefaultValue())
				: getDefaultValue();
	}
	
	@Override
	public boolean isSynced() {
		return enabledFlag.isTrue();
	}
	
	@Override
	public void reset() {
		// This writes the default back rather than removing the key, so the key stays present in
		// storage.
		setValue(getDefaultValue());
	}

	@Override
	public void trackChange() {
		if (analyticsEvent != null) {
			// The usage event is derived from the base event's type with the current value as
			// subtype; for example, THEME_SELECT combines SET_THEME's type with the stored theme
			// name.
			UsageTracker.getInstance().recordEvent(EventType.fromTypeAndSubtype(analyticsEvent.type, getValue()));
		}
		if (analyticsAction != null) {
			CompositeTracker.getInstance().trackEventWithLabel(analyticsAction, getValue());
		}
		// reportValue runs last and unconditionally, so every change also sends the view report
		// whenever analyticsKey is set.
		reportValue();
	}

	@Override
	public void reportValue() {
		if (analyticsKey != null) {
			CompositeTracker.getInstance().trackView(analyticsKey, getValue());
		}
	}

}
