/*
 * Version-stamped markers stored as ints; each constant pairs a key with a minimum and a current
 * version. isUpToDate compares the stored number, defaulting to the minimum, against the current
 * version. setUpgraded writes either the current version or the minimum. storeVersion is the
 * fallback both methods use when reading or writing throws.
 */
package com.zenvibex.minuum;

import android.content.SharedPreferences;

public enum VersionPreference implements Setting {

	ANNOUNCEMENT_POPUP(PrefScope.USER_PREFERENCES, "annoucement_popup_version", 0, 19, BooleanSetting.FALSE, BuildChannel.PROD), 
	ACCEPTED_POLICY(PrefScope.USER_PREFERENCES, "acceptedPolicyVersion", 0, 2, BooleanSetting.FALSE, BuildChannel.PROD), 
	GOT_MAILING_NAG(PrefScope.USER_PREFERENCES, "gotMailingNag", 0, 1, BooleanSetting.FALSE, BuildChannel.PROD);
	
	final PrefScope scope;
	final String key;
	final int minVersion;
	final int currentVersion;
	final BooleanSetting enabledFlag;
	final BuildChannel channel; 
	
	VersionPreference(PrefScope scope, String key, int minVersion, int currentVersion, BooleanSetting enabledFlag, BuildChannel channel) {
		this.scope = scope;
		this.key = key;
		this.minVersion = minVersion;
		this.currentVersion = currentVersion;
		this.enabledFlag = enabledFlag;
		this.channel = channel;
	}
	
	@Override
	public PrefScope getScope() {
		return scope;
	}
	
	@Override
	public String getKey() {
		return key != null ? key : toString();
	}
	
	public int getMinVersion() {
		return minVersion;
	}
	
	public int getCurrentVersion() {
		return currentVersion;
	}
	
	public void setUpgraded(boolean isUpgraded) {
		// true stores the current version (e.g. 19 for ANNOUNCEMENT_POPUP), and false stores the
		// minimum, which is 0 for every constant here.
		int newVersion = isUpgraded ? getCurrentVersion() : getMinVersion();
		try {
			SharedPreferences.Editor editor = getScope().getPreferences().edit();
			editor.putInt(getKey(), newVersion);
			editor.apply();
		} catch (Exception e) {
			storeVersion(newVersion);
		}
	}
	
	public boolean isUpToDate() {
		boolean isNewVersion = true;
		try {
			// A missing key reads as the minimum, so nothing stored counts as out of date whenever
			// minimum < current, e.g. 0 < 2 for ACCEPTED_POLICY.
			int currentVersion = getScope().getPreferences().getInt(getKey(), getMinVersion());
			if (currentVersion < getCurrentVersion()) {
				isNewVersion = false;
			}
		} catch (Exception e) {
			// When the read fails, for example because a non-int is stored under the key, the
			// value is overwritten with the minimum and judged against it.
			storeVersion(getMinVersion());
			if (getMinVersion() < getCurrentVersion()) {
				isNewVersion = false;
			}
		}
		return isNewVersion;
	}
	
	public void storeVersion(int version) {
		SharedPreferences.Editor editor = getScope().getPreferences().edit();
		// Removing first drops any value of another type before the int is put in the same edit.
		editor.remove(getKey());
		editor.putInt(getKey(), version);
		editor.apply();
	}

	@Override
	public boolean isSynced() {
		return enabledFlag.isTrue();
	}

	@Override
	public void reset() {
		setUpgraded(false);
	}

	@Override
	public void trackChange() {
		// No analytics
	}

	@Override
	public void reportValue() {
		// No analytics
	}
}
