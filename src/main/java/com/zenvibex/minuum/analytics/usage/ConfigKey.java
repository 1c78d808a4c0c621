package com.zenvibex.minuum.analytics.usage;

/** 
 * Names for config values, each with an integer id.
 * 
 * A non-negative id is the custom Google Analytics dimension index used for the value in
 * GoogleAnalyticsTracker; keys with id -1 are not sent as a dimension.
 */
public enum ConfigKey {
    /**
     * Non-negative ids are all distinct; a new key must not reuse one.
     */
    SPACEBAR("spacebar", 1),
    LEARN("learn", 2),
    LAYOUT("layout", 3),
    LANGUAGE("language", 4),
    EXTRA("extra", 7),
    TUTORIAL_COMPLETE("tutorial-completed", 8),
    INSTALL_DATE("install-date", 9),
    CURRENT_IME("current-ime", 10),
    GESTURES("gestures", 11),
    AUTOCAPS("autocaps", 12),
    CANDIDATES_HEIGHT("candidates-height", 13),
    KEYBOARD_HEIGHT("keyboard-height", 14),
    SPACEBAR_HEIGHT("spacebar-height", 15),
    HAPTIC_FEEDBACK("haptic-feedback", 16),
    AUDIO_FEEDBACK("audio-feedback", 17),
    TOTAL_TAPS("total-taps", 18),
    TURBO("turbo", 19),
    EXTRAS_ENABLED("extras-enabled", 20),

    /**
     * Declaration order does not follow id, so use getId, not ordinal, as the dimension index.
     */
    PURCHASED_FULL("purchased-full", 5),
    	
    /**
     * From here on, keys with -1 are skipped by trackView.
     */
    AUTO_SWITCH_2D("auto-switch-2D", -1),
    KEYBOARD_HEIGHT_2D("keyboard-2D-height", -1),
    DECLINED_A_PURCHASE_PROMPT("decline-a-purchase-prompt", -1),
    SOUND_FEEDBACK("sound-feedback", -1),
    SOUND_FREQ_SPREAD("sound-freq-spread", -1),
    SOUND_SET("sound-set", -1),
    THEME("theme", -1),
    ENTER_TO_SEND("enter-to-send", -1),
    GESTURE_SENSITIVITY("gesture-sensitivity", -1),
    AUTOSPACE("autospace", -1),
    CUSTOM_EMOJI("custom-emoji", -1),
    DOUBLESPACE("doublespace", -1),
    KEYBOARD_POSITION("keyboard_position", -1),

    NEXT_WORD_PREDICTIONS("next_word_predictions", 6),
    
    EMOJI_SYNONYMS("emoji_synonyms", -1),
    ;
    
    /**
     * k is the string name; n is the dimension index or -1.
     */
    ConfigKey(String k, int n) {
        this.key = k;
        this.id = n;
    }
    
    final String key;
    final int id;
    
    public int getId() {
        return id;
    }
    
}
