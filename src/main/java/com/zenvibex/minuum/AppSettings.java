/*
 * Static facade over the app's preference-backed setting enums, plus a single listener instance
 * that watches the user and default preference scopes. init must run before any method that reads
 * app, such as findLayout, refreshCurrentIme or setPolicyAccepted, because app is only assigned
 * there. Most getters and setters delegate to one enum constant; a few derive values, such as
 * percentages scaled to floats, currency symbols or joined language keys. When a preference
 * changes, the listener calls trackChange on each setting with that key and may switch analytics
 * or fill in missing layout preferences before it flushes usage data.
 */
package com.zenvibex.minuum;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.ui.KeyboardLayoutMode;
import com.zenvibex.minuum.ui.KeyboardTheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to encapsulate access to app settings.
 */
public class AppSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * True only when the key is actually stored in the setting's own scope, whatever its value; a
	 * setting that would just fall back to its default counts as unset.
	 */
	public static boolean isSet(Setting setting) {
		Map<String, ?> prefs = setting.getScope().getPreferences().getAll();
		return prefs.containsKey(setting.getKey());
	}

	/**
	 * Builds a new raw HashSet holding every constant of the six setting enums on each call, so
	 * iteration order is unspecified; callers cast it to Set<Setting>.
	 */
	public static Set allKeys() {
		HashSet keys = new HashSet();
		keys.addAll(Arrays.asList(BoolSetting.values()));
		keys.addAll(Arrays.asList(IntSetting.values()));
		keys.addAll(Arrays.asList(LongSetting.values()));
		keys.addAll(Arrays.asList(AppPreference.values()));
		keys.addAll(Arrays.asList(SetPreference.values()));
		keys.addAll(Arrays.asList(VersionPreference.values()));
		return keys;
	}
	
	/**
	 * Listener currently registered on the preference scopes; replaced by init whenever the
	 * application object changes.
	 */
	private static AppSettings instance;
	
	/**
	 * Package-visible and static, so every static helper that needs a context or the keyboard
	 * layouts reads it; it is null until init runs.
	 */
	static MinuumApplication app;

	public static void init(MinuumApplication app) {
		// Each application (each process; each test under Robolectric) registers its own listeners
		if (instance == null || AppSettings.app != app) {
			// app is assigned before the constructor runs because the constructor reaches
			// refreshCurrentIme, which reads app's content resolver.
			AppSettings.app = app;
			instance = new AppSettings();
		}
	}
	
	/**
	 * Registration happens as a side effect of construction, so any new instance starts listening
	 * and reports every setting's current value.
	 */
	public AppSettings() {
		registerListeners();
	}

	/**
	 * Writes only keys that have no stored value, so calling it again never overwrites a user's
	 * choice; the rating nag is set to true explicitly, and the others go through reset().
	 */
	public static void applyFirstRunDefaults() {
		if (!isSet(BoolSetting.RATING_NAG_ENABLED)) {
			BoolSetting.RATING_NAG_ENABLED.setValue(true);
		}
		if (!isSet(VersionPreference.ANNOUNCEMENT_POPUP)) {
			setAnnouncementPopup(true);
		}
		if (!isSet(BoolSetting.EMOJI_SYNONYMS)) {
			BoolSetting.EMOJI_SYNONYMS.reset();
		}
		if (!isSet(AppPreference.NEXT_WORD_PREDICTIONS)) {
			AppPreference.NEXT_WORD_PREDICTIONS.reset();
		}
		if (!isSet(IntSetting.SPACEBAR_HEIGHT)) {
			IntSetting.SPACEBAR_HEIGHT.reset();
		}
		if (!isSet(IntSetting.CANDIDATES_HEIGHT)) {
			IntSetting.CANDIDATES_HEIGHT.reset();
		}
		if (!isSet(IntSetting.KEYBOARD_HEIGHT)) {
			IntSetting.KEYBOARD_HEIGHT.reset();
		}
		if (!isSet(IntSetting.KEYBOARD_HEIGHT_2D)) {
			IntSetting.KEYBOARD_HEIGHT_2D.reset();
		}
		if (!isSet(BoolSetting.SPACEBAR_ENABLE)) {
			BoolSetting.SPACEBAR_ENABLE.reset();
		}
        // When this build flag is on, the onboarding state is overwritten every time, whether or
        // not those keys were set before.
        if (BuildFlags.SKIP_FIRST_RUN) {
			BoolSetting.NEW_USER.setValue(false);
			BoolSetting.HAS_RUN_TUTORIAL.setValue(true);
			VersionPreference.ACCEPTED_POLICY.setUpgraded(true);
		}
	}

	/**
	 * Unlike applyFirstRunDefaults, this calls reset() on each listed setting unconditionally, so
	 * the user's current values are replaced.
	 */
	public static void applyDefaults() {
		AppPreference.CURRENCY_SELECT.reset();
		BoolSetting.ENTER_TO_SEND.reset();
		BoolSetting.AUTOCAPS.reset();
		BoolSetting.AUTOSPACE.reset();
		BoolSetting.SMARTSPACE.reset();
		BoolSetting.DOUBLESPACE.reset();
		BoolSetting.LEARNING_ENABLED.reset();
		BoolSetting.CUSTOM_EMOJI.reset();
		BoolSetting.ENABLE_ANIMATION.reset();
		BoolSetting.AUTO_SWITCH_2D.reset();
		IntSetting.GESTURE_SENSITIVITY.reset();
	}

    /**
     * Only settings whose isSynced() is true are reset; the rest keep their stored values.
     */
    public static void restoreDefaults() {
        for (Setting setting : (Set<Setting>) allKeys()) {
            if (setting.isSynced()) {
                setting.reset();
            }
        }
    }

    public static long getLastReportDispatch() {
		return LongSetting.LAST_REPORT_DISPATCH.getValue();
	}

	public static void setLastReportDispatch(long value) {
		LongSetting.LAST_REPORT_DISPATCH.setValue(value);
	}

	/**
	 * Read, add, write: the int increment is added to the stored long total, e.g. 1200 + 35 stores
	 * 1235.
	 */
	public static void addTaps(int additional) {
		long oldTotal = LongSetting.TOTAL_TAPS.getValue();
		LongSetting.TOTAL_TAPS.setValue(oldTotal + additional);
	}

	public static void setCurrentIme(String ime) {
		AppPreference.CURRENT_IME.setValue(ime);
	}

	public static int getCandidatesHeight() {
		return IntSetting.CANDIDATES_HEIGHT.getValue();
	}

	public static int getKeyboardHeight() {
		return IntSetting.KEYBOARD_HEIGHT.getValue();
	}

	public static int getKeyboardHeight2D() {
		return IntSetting.KEYBOARD_HEIGHT_2D.getValue();
	}

	public static int getSpacebarHeight() {
		return IntSetting.SPACEBAR_HEIGHT.getValue();
	}

	public static boolean isSpacebarEnabled() {
		return BoolSetting.SPACEBAR_ENABLE.getValue();
	}
	
	/**
	 * A stored active extra of "none" is migrated on read: extras are switched off, the active
	 * extra becomes "emoji", and false is returned. Later calls then read the stored false flag.
	 */
	public static boolean isExtrasEnabled() {
		boolean ret = false;
		if (AppPreference.ACTIVE_EXTRA.getValue().equals("none")) {
			BoolSetting.EXTRAS_ENABLED.setValue(false);
			AppPreference.ACTIVE_EXTRA.setValue("emoji");
		} else {
			ret = BoolSetting.EXTRAS_ENABLED.getValue();
		}
		return ret;
	}
	
	public static void setExtrasEnabled(boolean enable) {
		BoolSetting.EXTRAS_ENABLED.setValue(enable);
	}

	public static String getActiveExtra() {
		return AppPreference.ACTIVE_EXTRA.getValue();
	}

	public static void setActiveExtra(String value) {
		AppPreference.ACTIVE_EXTRA.setValue(value);
	}

	public static Set getExtrasSelected() {
		return SetPreference.EXTRAS_SELECTED.getValues();
	}

	public static void setExtrasSelected(Set value) {
		SetPreference.EXTRAS_SELECTED.setValues(value);
	}
	
	public static int getHapticFeedback() {
		return IntSetting.HAPTIC_FEEDBACK.getValue();
	}

	public static String getCurrencySelect() {
		return AppPreference.CURRENCY_SELECT.getValue();
	}

	/**
	 * "auto", "us" and any unrecognised value all map to "$"; e.g. "uk" gives "£" and "rupee"
	 * gives "₹".
	 */
	public static String getCurrencySymbol() {
		String symbol = getCurrencySelect();
		return symbol.equals("auto") ? "$" : symbol.equals("us") ? "$" : symbol.equals("uk") ? "£" : symbol
				.equals("euro") ? "€" : symbol.equals("yen") ? "¥" : symbol.equals("rupee") ? "₹" : "$";
	}

	/**
	 * Returns a sorted copy in natural String order, e.g. {"fr","en"} becomes ["en","fr"], so the
	 * first element and the joined key stay the same whatever order the set iterates in.
	 */
	public static List getLanguages() {
		List ret = new ArrayList(SetPreference.LANGUAGES.getValues());
		Collections.sort(ret);
		return ret;
	}

	/**
	 * Each element is cast to String and followed by "/", then the trailing slash is cut:
	 * ["en","fr"] gives "en/fr", and an empty list gives "".
	 */
	public static String joinLanguages(List lang) {
		String ret = "";
		for (String l : (List<String>) lang) {
			ret += l + "/";
		}
		if (ret.length() > 0) {
			return ret.substring(0, ret.length() - 1);
		} else {
			return ret;
		}
	}

	public static String getLanguageSummary() {
		return joinLanguages(getLanguages());
	}

	/**
	 * An empty set is never stored; the preference is reset instead.
	 */
	public static void setLanguages(Set langs) {
		if (langs.size() == 0) {
			SetPreference.LANGUAGES.reset();
		} else {
			SetPreference.LANGUAGES.setValues(langs);
		}
	}

	public static void setLanguage(String lang) {
		Set langs = new HashSet();
		langs.add(lang);
		setLanguages(langs);
	}

	public static String getLayoutForLanguage(String langString) {
		List lang = new ArrayList();
		lang.add(langString);
		return findLayout(lang);
	}

	/**
	 * The lookup key is the joined language string, so a combination like "en/fr" can hold its own
	 * layout. Without one, the first language's default layout from the keyboard layouts is used,
	 * which needs a non-empty list. If that id is also null, a RuntimeException is thrown.
	 */
	public static String findLayout(List lang) {
		String layoutName = getLayoutPreference(joinLanguages(lang));
		if (layoutName == null) {
			layoutName = app.getKeyboardLayouts().getLanguage((String) lang.get(0)).getLayout().getId();
		}
		if (layoutName == null) {
			throw new RuntimeException("Could not find layout for language: " + lang);
		}
		return layoutName;
	}
	
	/**
	 * Takes the first language in sorted order, not the order the languages were added; with no
	 * stored languages, get(0) throws IndexOutOfBoundsException.
	 */
	public static String getPrimaryLanguage() {
		List langs = AppSettings.getLanguages();
		String primaryLang = (String) langs.get(0);
		return primaryLang;
	}
	
	public static String getCurrentLayout() {
		List langs = AppSettings.getLanguages();
		String currentLayout = AppSettings.findLayout(langs);
		return currentLayout;
	}
	
	/**
	 * Gestures count as enabled whenever the spacebar is off, whatever GESTURES_ENABLE holds.
	 */
	public static boolean isGesturesEnabled() {
		return (!isSpacebarEnabled() || BoolSetting.GESTURES_ENABLE.getValue());
	}

	public static void setGesturesEnabled(boolean enable) {
		BoolSetting.GESTURES_ENABLE.setValue(enable);
	}

	public static boolean isLearningEnabled() {
		return BoolSetting.LEARNING_ENABLED.getValue();
	}

	public static boolean isLiveCorrect() {
		return BoolSetting.LIVE_CORRECT.getValue();
	}

	public static boolean isLowercasePreviewEnabled() {
		return BoolSetting.LOWERCASE_PREVIEW_ENABLE.getValue();
	}
	
	public static boolean isFastLanguageSwitchingEnabled() {
		return BoolSetting.FAST_LANGUAGE_SWITCHING_ENABLE.getValue();
	}

	public static boolean isAutocaps() {
		return BoolSetting.AUTOCAPS.getValue();
	}
	
	public static boolean isAutospace() {
		return BoolSetting.AUTOSPACE.getValue();
	}

	public static boolean isSmartspace() {
		return BoolSetting.SMARTSPACE.getValue();
	}
	
	public static boolean isDoublespace() {
		return BoolSetting.DOUBLESPACE.getValue();
	}

	/**
	 * Stored as an integer percentage and scaled to a fraction, e.g. 75 becomes 0.75f;
	 * getSoundFeedback below does the same.
	 */
	public static float getTightWeight() {
		return (float) IntSetting.TIGHT_WEIGHT.getValue() / 100;
	}

	public static float getSoundFeedback() {
		return (float) IntSetting.SOUND_FEEDBACK.getValue() / 100;
	}

	public static void setKeyboardAlphaEnabled(boolean enabled) {
		BoolSetting.KEYBOARD_ALPHA_ENABLE.setValue(enabled);
	}
	
	/**
	 * Fully opaque (1.0) unless alpha is switched on; then e.g. a stored 60 gives 0.6f.
	 */
	public static float getKeyboardAlpha() {
		float alpha = 1f;
		if (BoolSetting.KEYBOARD_ALPHA_ENABLE.getValue()) {
			alpha = (float) IntSetting.KEYBOARD_ALPHA.getValue() / 100;
		}
		return alpha;
	}

	public static int getGestureSensitivity() {
		return IntSetting.GESTURE_SENSITIVITY.getValue();
	}

	public static String getSoundSet() {
		return AppPreference.SOUND_SET_SELECT.getValue();
	}
	
	/**
	 * Version-based flags are read through isUpToDate and written through setUpgraded, not as
	 * plain booleans.
	 */
	public static boolean isAnnouncementPopup() {
		return VersionPreference.ANNOUNCEMENT_POPUP.isUpToDate();
	}
	
	public static void setAnnouncementPopup(boolean enable) {
		VersionPreference.ANNOUNCEMENT_POPUP.setUpgraded(enable);
	}

	public static boolean isPolicyAccepted() {
		return VersionPreference.ACCEPTED_POLICY.isUpToDate();
	}
	
	/**
	 * Besides storing the flag, this reports the install date through the application context cast
	 * to MinuumApplication, so app must already be set.
	 */
	public static void setPolicyAccepted(boolean accepted) {
		VersionPreference.ACCEPTED_POLICY.setUpgraded(accepted);
		 ((MinuumApplication) app.getApplicationContext()).reportInstallDate();
	}

	public static boolean isGotMailingNag() {
		return VersionPreference.GOT_MAILING_NAG.isUpToDate();
	}
	
	public static void setGotMailingNag(boolean nagged) {
		VersionPreference.GOT_MAILING_NAG.setUpgraded(nagged);
	}

	public static int getChangeCount2D() {
		return IntSetting.CHANGE_COUNT_2D.getValue();
	}
	
	public static void setChangeCount2D(int changes) {
		IntSetting.CHANGE_COUNT_2D.setValue(changes);
	}

	public static boolean isNewUser() {
		return BoolSetting.NEW_USER.getValue();
	}
	
	public static void setNewUser(boolean isNew) {
		BoolSetting.NEW_USER.setValue(isNew);
	}

	public static boolean hasRunTutorial() {
		return BoolSetting.HAS_RUN_TUTORIAL.getValue();
	}
	
	public static void setHasRunTutorial(boolean hasRun) {
		BoolSetting.HAS_RUN_TUTORIAL.setValue(hasRun);
	}
	
	public static boolean isWasLastField2D() {
		return BoolSetting.WAS_LAST_FIELD_2D.getValue();
	}
	
	public static void setWasLastField2D(boolean wasLastField2D) {
		BoolSetting.WAS_LAST_FIELD_2D.setValue(wasLastField2D);
	}
	
	public static boolean isWasLastField2DDisambig() {
		return BoolSetting.WAS_LAST_FIELD_2D_DISAMBIG.getValue();
	}
	
	public static void setWasLastField2DDisambig(boolean wasDisambig) {
		BoolSetting.WAS_LAST_FIELD_2D_DISAMBIG.setValue(wasDisambig);
	}

	public static String getLastField() {
		return AppPreference.LAST_FIELD.getValue();
	}

	public static void setLastField(String lastField) {
		AppPreference.LAST_FIELD.setValue(lastField);
	}

	public static int getThemeResId() {
		return KeyboardTheme.fromName(AppPreference.THEME_SELECT.getValue()).themeResId;
	}
	
	public static KeyboardTheme getTheme() {
		return KeyboardTheme.fromName(AppPreference.THEME_SELECT.getValue());
	}
	
	public static void setTheme(KeyboardTheme theme) {
		AppPreference.THEME_SELECT.setValue(theme.toString());
	}

	public static void setBackgroundColor(int backgroundColor) {
		IntSetting.BACKGROUND_COLOR.setValue(backgroundColor);
	}

	public static int getBackgroundColor() {
		return IntSetting.BACKGROUND_COLOR.getValue();
	}

	public static int getChameleonBackgroundColor() { 
		return IntSetting.CHAMELEON_BACKGROUND_COLOR.getValue();
	}

	public static void setChameleonBackgroundColor(int background) {
		IntSetting.CHAMELEON_BACKGROUND_COLOR.setValue(background);
	}

	public static void setHighlightColor(int highlightColor) {
		IntSetting.HIGHLIGHT_COLOR.setValue(highlightColor);
	}

	public static int getHighlightColor() {
		return IntSetting.HIGHLIGHT_COLOR.getValue();
	}

	public static void setCustomHighlightColor(boolean value) {
		BoolSetting.IS_CUSTOM_HIGHLIGHT_COLOR.setValue(value);
	}

	public static boolean isCustomHighlightColor(){
		return BoolSetting.IS_CUSTOM_HIGHLIGHT_COLOR.getValue();
	}

	public static void setCustomBackgroundColor(boolean value) {
		BoolSetting.IS_CUSTOM_BACKGROUND_COLOR.setValue(value);
	}

	public static boolean isCustomBackgroundColor(){
		return BoolSetting.IS_CUSTOM_BACKGROUND_COLOR.getValue();
	}

	public static boolean isDarkColorScheme(){
		return BoolSetting.IS_DARK_COLOR_SCHEME.getValue();
	}

	public static void setDarkColorScheme(boolean value){
		BoolSetting.IS_DARK_COLOR_SCHEME.setValue(value);
	}

	public static boolean isEnterToSend() {
		return BoolSetting.ENTER_TO_SEND.getValue();
	}
	
	public static boolean isBonusPanelShortcut() {
		return BoolSetting.BONUS_PANEL_SHORTCUT.getValue();
	}

	/**
	 * Layout choices live in a separate scope keyed by language string, either a single code or a
	 * joined key like "en/fr"; null means no choice is stored.
	 */
	public static String getLayoutPreference(String layoutLanguage) {
		return PrefScope.LAYOUT_PREFERENCES.getPreferences().getString(layoutLanguage, null);
	}
	
	public static void setLayoutPreference(String layoutLanguage, String layoutName) {
		SharedPreferences.Editor editor = PrefScope.LAYOUT_PREFERENCES.getPreferences().edit();
		editor.putString(layoutLanguage, layoutName);
		// apply() makes the value visible to readers at once and writes it to disk in the
		// background.
		editor.apply();
	}

	/**
	 * valueOf throws IllegalArgumentException if the stored string names no KeyboardLayoutMode
	 * constant.
	 */
	public static KeyboardLayoutMode getKeyboardPosition() {
		return KeyboardLayoutMode.valueOf(AppPreference.KEYBOARD_POSITION_SELECT.getValue());
	}

	public static boolean isFloating() {
		return getKeyboardPosition() == KeyboardLayoutMode.FLOATING;
	}


	/**
	 * Padding is stored separately for each orientation, so setting landscape padding leaves
	 * portrait values unchanged; the floating Y position below is split the same way.
	 */
	public static void setPadding(int left, int right, boolean landscape) {
		if (landscape) {
			IntSetting.PADDING_LEFT_LANDSCAPE.setValue(left);
			IntSetting.PADDING_RIGHT_LANDSCAPE.setValue(right);
		} else {
			IntSetting.PADDING_LEFT_PORTRAIT.setValue(left);
			IntSetting.PADDING_RIGHT_PORTRAIT.setValue(right);
		}
	}

	public static int getPaddingLeft(boolean landscape) {
		if (landscape) {
			return IntSetting.PADDING_LEFT_LANDSCAPE.getValue();
		} else {
			return IntSetting.PADDING_LEFT_PORTRAIT.getValue();
		}
	}

	public static int getPaddingRight(boolean landscape) {
		if (landscape) {
			return IntSetting.PADDING_RIGHT_LANDSCAPE.getValue();
		} else {
			return IntSetting.PADDING_RIGHT_PORTRAIT.getValue();
		}
	}

	public static void setFloatingY(int y, boolean landscape) {
		if (landscape) {
			IntSetting.FLOATING_Y_LANDSCAPE.setValue(y);
		} else {
			IntSetting.FLOATING_Y_PORTRAIT.setValue(y);
		}
	}

	public static int getFloatingY(boolean landscape) {
		if (landscape) {
			return IntSetting.FLOATING_Y_LANDSCAPE.getValue();
		} else {
			return IntSetting.FLOATING_Y_PORTRAIT.getValue();
		}
	}

	public static boolean isZoomViews() {
		return BoolSetting.IS_ZOOMVIEWS.getValue();
	}

	/**
	 * Secondary symbols are rendered only when the flag is on and the current theme is styled.
	 */
	public static boolean isSecondaryRendered() {
		return (BoolSetting.RENDER_SECONDARY.getValue() && getTheme().styled);
	}

	public static boolean isRemoveCandidatesRow() {
		return BoolSetting.REMOVE_CANDIDATES_ROW.getValue();
	}

	public static boolean isShowScores() {
		return BoolSetting.SHOW_SCORES.getValue();
	}

	/**
	 * Analytics are enabled or disabled from the stored policy state before anything else. Only
	 * after the initial refresh does this instance register with both scopes, and from then on
	 * changes in either one reach onSharedPreferenceChanged.
	 */
	private void registerListeners() {
		final SharedPreferences userPreferences = PrefScope.USER_PREFERENCES.getPreferences();
		final SharedPreferences defaultPreferences = PrefScope.DEFAULT.getPreferences();
		CompositeTracker.getInstance().setEnabled(isPolicyAccepted());

		refreshCurrentIme();

		userPreferences.registerOnSharedPreferenceChangeListener(this);
		defaultPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Reads the system's default input method id from secure settings and stores it, then calls
	 * reportValue on every setting, so each one reports the current state.
	 */
	public void refreshCurrentIme() {
		String defaultImeId = Settings.Secure.getString(app.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
		AppPreference.CURRENT_IME.setValue(defaultImeId);
		for (Setting setting : (Set<Setting>) allKeys()) {
			setting.reportValue();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys are matched by string against every setting in every enum, so each setting that
		// uses this key string has trackChange called.
		for (Setting setting : (Set<Setting>) allKeys()) {
			if (setting.getKey().equals(key)) {
				setting.trackChange();
			}
		}
		// A change to the policy flag turns analytics on or off to match and re-reports all
		// settings.
		if (key.equals(VersionPreference.ACCEPTED_POLICY.getKey())) {
			CompositeTracker.getInstance().setEnabled(isPolicyAccepted());
			refreshCurrentIme();
		} else if (key.equals(SetPreference.LANGUAGES.getKey())) {
			// Ensure layouts exist for all languages.
			List languages = AppSettings.getLanguages();
			// Each language without a stored layout gets its default. getLayoutForLanguage checks
			// that language's own preference first and then falls back to the keyboard layouts.
			for (Object lang : languages) {
				String langString = (String) lang;
				if (AppSettings.getLayoutPreference(langString) == null) {
					AppSettings.setLayoutPreference(langString, AppSettings.getLayoutForLanguage(langString));
				}
			}
			// For more than one language, the joined key gets the first language's layout if it
			// has none. For example, ["en","fr"] stores under "en/fr" the layout just resolved for
			// "en".
			if (languages.size() > 1) {
				String langString = AppSettings.joinLanguages(languages);
				if (AppSettings.getLayoutPreference(langString) == null) {
					AppSettings.setLayoutPreference(langString,
							AppSettings.getLayoutForLanguage((String) languages.get(0)));
				}
			}
		}
		// Runs after every handled key, not only the two special cases above.
		UsageTracker.getInstance().flushAsync();
	}

	public static boolean isAutoSwitch2D() {
		return BoolSetting.AUTO_SWITCH_2D.getValue();
	}

	public static boolean isSwitchToLettersAfterSpace() {
		return BoolSetting.SWITCH_TO_LETTERS_AFTER_SPACE.getValue();
	}

	public static boolean isCapsIndicatorEnabled() {
		return BoolSetting.CAPS_INDICATOR.getValue();
	}

	public static boolean isChameleonTheme() {
        return getTheme() == KeyboardTheme.CHAMELEON;
	}

	public static boolean isCustomTheme() {
        return getTheme() == KeyboardTheme.CUSTOM;
	}

	public static boolean isImageTheme() {
        return getTheme() == KeyboardTheme.IMAGE;
	}

	public static boolean isEnableAnimation() {
		return BoolSetting.ENABLE_ANIMATION.getValue();
	}

	public static boolean isCustomEmoji() {
		return BoolSetting.CUSTOM_EMOJI.getValue();
	}

	/**
	 * Words and emoji predictions share one preference: "word" or "word_emoji" turns on words, and
	 * "emoji" or "word_emoji" turns on emoji (see hasEmojiPredictions below).
	 */
	public static boolean hasWordPredictions() {
		String value = AppPreference.NEXT_WORD_PREDICTIONS.getValue();
		return value.equals("word") || value.equals("word_emoji");
	}

	public static boolean hasEmojiPredictions() {
		String value = AppPreference.NEXT_WORD_PREDICTIONS.getValue();
		return value.equals("emoji") || value.equals("word_emoji");
	}

	public static boolean isEmojiSynonyms() {
		return BoolSetting.EMOJI_SYNONYMS.getValue();
	}
}
