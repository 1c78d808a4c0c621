/*
 * String-set settings stored as SharedPreferences string sets; each constant carries a scope, key,
 * default set, sync flag, build channel and optional analytics hooks. getValues returns a fresh
 * copy of the stored or default set. trackChange first repairs an emptied selection by restoring
 * its defaults, then reports the value to the trackers.
 */
package com.zenvibex.minuum;

import android.content.SharedPreferences;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.ConfigKey;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum SetPreference implements Setting {

	EXTRAS_SELECTED(PrefScope.DEFAULT, "extras_selected", new String[] {"emoji", "tools", "cursor", "search", "stats"}, BooleanSetting.TRUE, BuildChannel.PROD, null, null, null),
	
	LANGUAGES(PrefScope.DEFAULT, "enabled_languages", new String[] {"en"}, BooleanSetting.TRUE, BuildChannel.PROD, 
			EventType.SELECT_LANGUAGE_EN, AnalyticsEvent.CHANGE_LANGUAGE, ConfigKey.LANGUAGE);
	
	final PrefScope scope;
	final String key;
	/**
	 * A raw Set built from the constant's default array; it is also the fallback handed to
	 * getStringSet and the set written back by reset.
	 */
	final Set defaultValues;
	final BooleanSetting enabledFlag;
	final BuildChannel channel;
	final EventType analyticsEvent;
	final AnalyticsEvent analyticsAction;
	final ConfigKey analyticsKey;
	
	SetPreference(PrefScope scope, String key, String[] defaultValues, BooleanSetting enabledFlag, BuildChannel channel, EventType analyticsEvent, AnalyticsEvent analyticsAction, ConfigKey analyticsKey) {
		// Wraps the array in a HashSet, so duplicate defaults collapse into one entry.
		this(scope, key, new HashSet(Arrays.asList(defaultValues)), enabledFlag, channel, analyticsEvent, analyticsAction, analyticsKey);
	}
	
	SetPreference(PrefScope scope, String key, Set defaultValues, BooleanSetting enabledFlag, BuildChannel channel, EventType analyticsEvent, AnalyticsEvent analyticsAction, ConfigKey analyticsKey) {
		this.scope = scope;
		this.key = key;
		this.defaultValues = defaultValues;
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
		return key != null ? key : toString();
	}

	public Set getDefaultValues() {
		return defaultValues;
	}

	public void setValues(Set values) {
		SharedPreferences.Editor editor = getScope().getPreferences().edit();
		editor.putStringSet(getKey(), values);
		editor.apply();
	}

	public Set getValues() {
		// The result is copied because the set SharedPreferences returns must not be modified, so
		// callers can change the copy freely; a non-production channel gets a copy of the
		// defaults.
		return channel.isProduction() 
				? new HashSet(getScope().getPreferences().getStringSet(getKey(), getDefaultValues()))
				: new HashSet(getDefaultValues());
	}

	@Override
	public boolean isSynced() {
		return enabledFlag.isTrue();
	}

	@Override
	public void reset() {
		setValues(getDefaultValues());	
	}

	@Override
	public void trackChange() {
		// Reference comparison: it is true for EXTRAS_SELECTED itself, since both sides are the
		// same stored key string.
		if (getKey() == EXTRAS_SELECTED.getKey()) {
			// An empty extras selection switches extras off and restores the five default extras.
			if (EXTRAS_SELECTED.getValues().size() == 0) {
				BoolSetting.EXTRAS_ENABLED.setValue(false);
				EXTRAS_SELECTED.reset();
			}
		} else if (getKey() == LANGUAGES.getKey()){
			// An empty language list is refilled with the default, {"en"}.
			if (LANGUAGES.getValues().size() == 0) {
				LANGUAGES.reset();
			}
		}
		
		if (analyticsEvent != null) {
			// The set's toString becomes the event subtype and label, e.g. "[en]"; element order
			// follows HashSet iteration and is not fixed.
			UsageTracker.getInstance().recordEvent(EventType.fromTypeAndSubtype(analyticsEvent.type, getValues().toString()));
		}
		if (analyticsAction != null) {
			CompositeTracker.getInstance().trackEventWithLabel(analyticsAction, getValues().toString());
		}
		reportValue();
	}

	@Override
	public void reportValue() {
		if (analyticsKey != null) {
			CompositeTracker.getInstance().trackView(analyticsKey, getValues().toString());
		}
	}

}
