/*
 * Defines each usage event kind with a fixed numeric id, a type label and a subtype label, and
 * copies the whole set into an EventType table. The ids, not the declaration order, are what get
 * stored, so they need not be contiguous: 42 to 44 and 136 to 139 are unassigned. createTable
 * rebuilds the table from values() and throws a StorageException when two constants share an id.
 * insertRow reuses one compiled insert held in a static field, so createTable clears that field
 * before the first insert on a new database. fromId and fromTypeAndSubtype map stored values back
 * to constants.
 */
package com.zenvibex.minuum.analytics.usage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zenvibex.minuum.logging.MinuumLogger;

public enum EventType {
	//Tap events
	TAP_POS(0, "tap", "position"),
	TAP_CHARACTER(1, "tap", "character"),
	
	COMMA_BUTTON(2, "comma", "button"),
	PERIOD_BUTTON(3, "period", "button"),
	
	SPACE_GESTURE(4, "space", "gesture"),
	SPACE_BUTTON(5, "space", "button"),
	
	DELETE_CHAR_BUTTON(6, "delete-character", "button"),
	DELETE_WORD_REPEAT(7, "delete-word", "button-repeat"),
	DELETE_WORD_GESTURE(8, "delete-word", "gesture"),
	
	ENTER_BUTTON(9, "enter", "button"),
	ENTER_GESTURE(10, "enter", "gesture"),
	
	CANDIDATE_SELECT_RAW(11, "candidate-select", "raw"),
	CANDIDATE_SELECT_0(12, "candidate-select", "0"),
	CANDIDATE_SELECT_1(13, "candidate-select", "1"),
	CANDIDATE_SELECT_2(14, "candidate-select", "2"),
	CANDIDATE_SELECT_3(15, "candidate-select", "3"),
	CANDIDATE_SELECT_4(16, "candidate-select", "4"),
	CANDIDATE_SELECT_5(17, "candidate-select", "5"),
	CANDIDATE_SELECT_6(18, "candidate-select", "6"),
	CANDIDATE_SELECT_7(19, "candidate-select", "7"),
	CANDIDATE_SELECT_8(20, "candidate-select", "8"),
	CANDIDATE_SELECT_9(21, "candidate-select", "9"),
	
	SHIFT_BUTTON(22, "shift", "button"),
	
	LAYER_SWITCH_GESTURE(23, "layer-switch", "gesture"),
	LAYER_SWITCH_BUTTON(24, "layer-switch", "button"),
	LAYER_SWITCH_SHIFT_MENU(25, "layer-switch", "shift-menu"),
	
	LAUNCH_SETTINGS_SHIFT_MENU(26, "launch-settings", "shift-menu"),
	LAUNCH_IME_PICKER_SHIFT_MENU(27, "launch-ime-picker", "shift-menu"),
	
	LAUNCH_VOICE_GESTURE(28, "launch-voice", "gestures"),
	LAUNCH_VOICE_SHIFT_MENU(29, "launch-voice", "shift-menu"),
	LAUNCH_VOICE_BUTTON(30, "launch-voice", "button"),
	
	LAUNCH_LANGUAGE_SWITCHER(31, "launch-language-switcher", "gesture"),
	
	TOGGLE_EXTRAS_ZOOMVIEW(32, "toggle-extras", "zoomview"),
	TOGGLE_EXTRAS_SPACEBAR_BUTTON(33, "toggle-extras", "spacebar-button"),
	SELECT_EXTRA_GESTURE(34, "select-extra", "gesture"),
	
	TAP_EMOJI(35, "tap", "emoji"),
	
	EXTRA_CURSOR_LEFT(36, "extra-crusor", "left"),
	EXTRA_CURSOR_RIGHT(37, "extra-crusor", "right"),
	EXTRA_CURSOR_UP(38, "extra-crusor", "up"),
	EXTRA_CURSOR_DOWN(39, "extra-crusor", "down"),
	EXTRA_CURSOR_SKIP_LEFT(40, "extra-crusor", "skip-left"),
	EXTRA_CURSOR_SKIP_RIGHT(41, "extra-crusor", "skip-right"),
	
	/**
	 * Ids need not follow declaration order: this one is 116 while the next is 45, and createTable
	 * checks only that no two constants share an id.
	 */
	TOOLS_CUT(116, "extra-tools", "cut"),
	TOOLS_COPY(45, "extra-tools", "copy"),
	TOOLS_PASTE(46, "extra-tools", "paste"),
	TOOLS_SELECT_ALL(47, "extra-tools", "select-all"),
	SEARCH_DICT(117,"extra-search", "dictionary"),
	SEARCH_THES(118, "extra-search", "thesaurus"),
	SEARCH_SEARCH(119, "extra-search", "search"),
	SEARCH_SHARE(120, "extra-search", "share"),
	
	TOGGLE_DISAMBIG_BUTTON(49, "toggle-disambig", "button"),
	
	//Rating dialog
	RATING_NOTIF_SHOWN(50, "rating", "shown"),
	RATING_NOTIF_ACCEPT(51, "rating", "notif-accept"),
	RATING_NOTIF_DECLINE(52, "rating", "notif-decline"),
	RATING_NOTIF_DEFER(53, "rating", "notif-defer"),

	RATING_NOTIF_SHARE_DECLINE(54, "rating", "notif-share-decline"),
	RATING_NOTIF_SHARE_ACCEPT(55, "share", "rating-notif"),
	
	ANNOUNCEMENT_A(56, "announcement", "popup-a"),
	ANNOUNCEMENT_B(57, "announcement", "popup-b"),
	
	JOIN_MAILING_LIST_NOTIF_ACCEPT(58, "join-mailing-list", "notif-accept"),
	JOIN_MAILING_LIST_NOTIF_DECLINE(59, "join-mailing-list", "notif-decline"),
	
	//Settings
	SETTINGS_SHARE(60, "share", "settings-default"),
	LAUNCH_TUTORIAL(61, "launch-tutorial", "settings"),
	LAUNCH_CHEATSHEET(62, "launch-cheatsheet", "settings"),
	TOGGLE_SHOW_SPACEBAR(63, "toggle-show-spacebar", "settings"),
	TOGGLE_GESTURES(64, "toggle-gestures", "settings"),
	TOGGLE_LOWERCASE_PREVIEW(65, "toggle-lowercase-preview", "settings"),
	SET_CANDIDATE_HEIGHT(66, "set-candidate-height", "settings"),
	SET_KEYBOARD_HEIGHT(67, "set-keyboard-height", "settings"),
	SET_KEYBOARD_HEIGHT_2D(114, "set-height-2d", "settings"),
	SET_SPACEBAR_HEIGHT(68,"set-spacebar-height", "settings"),
	TOGGLE_AUDIO_FEEDBACK(69, "toggle-audio-feedback", "settings"),
	SET_HAPTIC_FEEDBACK(70, "set-haptic-feedback", "settings"),
	
	SELECT_LAYOUT_QWERTY(71, "select-layout", "qwerty"),
	SELECT_LAYOUT_QWERTZ(72, "select-layout", "qwertz"),
	SELECT_LAYOUT_AZERTY(73, "select-layout", "azerty"),
	SELECT_LAYOUT_ALPHA(74, "select-layout", "alpha"),
	
	SELECT_LANGUAGE_EN(75, "select-language", "en"),
	SELECT_LANGUAGE_FR(76, "select-language", "fr"),
	SELECT_LANGUAGE_DE(77, "select-language", "de"),
	SELECT_LANGUAGE_ES(78, "select-language", "es"),
	SELECT_LANGUAGE_IT(79, "select-language", "it"),
	
	TOGGLE_FAST_LANGUAGE(80, "toggle-fast-language", "settings"),
	
	IMPORT_ANDROID_DICT(81, "import", "android-dict"),
	IMPORT_CONTACTS(82, "import", "contacts"),
	USERDATA_BACKUP(83, "userdata", "backup"),
	USERDATA_RESTORE(84, "userdata", "restore"),
	USERDATA_RESET(85, "userdata", "reset"),
	
	TOGGLE_EXTRAS_SETTINGS(86, "toggle-extras", "settings"),
	SHARE_EXTRAS(87, "share", "settings-extras"),
	SELECT_EXTRA_SETTINGS(88, "select-extra" ,"settings"),
	
	TOGGLE_TURBO(89, "toggle-turbo", "settings"),
	TOGGLE_AUTOCAPS(90, "toggle-autocaps", "settings"),
	TOGGLE_LEARN(91, "toggle-learn", "settings"),
	TOGGLE_AUTO_SWITCH_2D(115, "toggle-auto-switch-2D", "settings"),

	TWITTER_FOLLOW(92, "twitter-follow", "settings"),
	JOIN_MAILING(93, "join-mailing-list", "settings"),
	GET_SUPPORT(94, "get-support", "settings"),
	
	/**
	 * An empty subtype is allowed; toString then prints the type alone, so this constant reads
	 * "reset-settings".
	 */
	RESET_SETTINGS(95, "reset-settings", ""),
	
	//Tutorial events
	TUTORIAL_START(96, "tutorial", "start"),
	TUTORIAL_STEP_1(97, "tutorial", "1"),
	TUTORIAL_STEP_2(98, "tutorial", "2"),
	TUTORIAL_STEP_3(99, "tutorial", "3"),
	TUTORIAL_STEP_4(100, "tutorial", "4"),
	TUTORIAL_STEP_5(101, "tutorial", "5"),
	TUTORIAL_STEP_6(102, "tutorial", "6"),
	TUTORIAL_END(103, "tutorial", "end"),
	
	//Setup events
	SETUP_ACCEPT_POLICY(104, "setup", "accept-policy"),
	SETUP_ENABLE_KEYBOARD(105, "setup", "enable-keyboard"),
	SETUP_SET_DEFAULT_KEYBOARD(106, "setup", "set-default-keyboard"),
	SETUP_LAUNCH_TUTORIAL(107, "setup", "launch-tutorial"),
	
	//Device events
	IME_CHANGED(108, "current-ime-changed", ""),
	CRASH(109, "crash", ""),
	
	//Higher level events
	SESSION_TIME(111, "session-time", ""),
	IDLE_TIME(112, "idle-time", ""),
	PURCHASE_TRIGGERED(113, "purchase-full", ""),

	//Days
	DAYS_POPUP_SHOWN(121, "days-popup-shown",""),
	DAYS_POPUP_PURCHASE(122, "days-popup-purcase", ""),
	
	SELECT_SOUND_SET(123, "select-sound-set", "settings"), 
	SET_SOUND_FEEDBACK(124, "set-sound-feedback", "settings"),
	SET_SOUND_FREQ_SPREAD(125, "set-sound-freq-spread", "settings"),
	SET_THEME(126, "set-theme", "settings"),
	TOGGLE_ENTER_TO_SEND(127, "toggle-enter-to-send", "settings"),
	SET_GESTURE_SENSITIVITY(128, "set-gesture-sensitivity","settings"),
	SHARE_CUSTOM_THEME(129, "share-custom-theme","color-picker"),
	TOGGLE_AUTOSPACE(130, "toggle-autospace", "settings"),
	
	TOGGLE_FULL_MINI_DRAG_GESTURE(131, "toggle-full-mini", "drag-gesture"),
	TOGGLE_FULL_MINI_BUTTON(132, "toggle-full-mini", "button"),
	TOGGLE_FULL_MINI_TWO_FINGER(133, "toggle-full-mini", "two-finger"),
	
	EXTEND_TRIAL_GCM(134,"extend-trial","gcm"),

	PURCHASE_COMPLETE(135, "purchase-full", "completed"),
	
	TOGGLE_DOUBLESPACE(140, "toggle-doublespace", "preferences"),
	
	SET_KEYBOARD_POSITION(141, "set-keyboard-position", "preferences")
	;
	
	
	/**
	 * Written as the table's _id and matched by fromId; it must differ from every other constant's
	 * id.
	 */
	public final long id;
	/**
	 * Several constants share one type, such as "select-layout" with four subtypes, and
	 * fromTypeAndSubtype depends on that grouping.
	 */
	public final String type;
	/**
	 * Non-null in every constant shown, and empty when the event has no variant; insertRow binds
	 * it with bindString, which rejects null.
	 */
	public final String subtype;
	
	/**
	 * Shared by all constants, and stays tied to the database it was compiled on until createTable
	 * sets it back to null.
	 */
	static SQLiteStatement insertStatement;
	
	/**
	 * A single zero-length array; because it has no elements, sharing one instance among callers
	 * exposes nothing that could change.
	 */
	static EventType[] NO_VALUES = new EventType[0];
	
	EventType(long id, String type, String subtype) {
		this.id = id;
		this.type = type;
		this.subtype = subtype;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(type);
		if (subtype != null && !subtype.equals("")) {
			result.append("-").append(subtype);
		}
		return result.toString();
	}
	
	/**
	 * Linear scan over values(), which returns a fresh copy of the constants on each call; an id
	 * that no constant has, such as 42, returns null, so callers must check.
	 */
	public static EventType fromId(long id) {
		for (EventType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
	
	// Returns the exact match, else the last type with a matching type but another subtype
	public static EventType fromTypeAndSubtype(String type, String subtype) {
		// A null or unknown type returns null. For ("select-layout", "dvorak") there is no exact
		// match, so result is overwritten on each type match and ends as SELECT_LAYOUT_ALPHA, the
		// last of the four. A null subtype never matches exactly and falls to the same rule.
		EventType result = null;
		for (EventType sourceType : values()) {
			if (sourceType.type.equals(type)) {
				if (sourceType.subtype.equals(subtype)) {
					return sourceType;
				}
				// The scan continues after a type-only match because a later constant may match
				// exactly.
				result = sourceType;
			}
		}
		return result;
	}
	
	/**
	 * IF EXISTS lets this run on a database that never had the table.
	 */
	static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS EventType");
	}
	
	static void createTable(SQLiteDatabase db) {
		insertStatement = null; // the statement belongs to the database it was compiled on
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE EventType (")
		                                       .append("_id INTEGER PRIMARY KEY,")
		                                       .append("type TEXT,")
		                                       .append("subtype TEXT")
		                                       .append(");");
		db.execSQL(stringBuilder.toString());
		
		// Each constant is compared with every other before its own row is written, so a repeated
		// id throws before that row goes in, although rows for earlier constants are already in
		// the table.
		for (EventType eventType : values()) {
			for (EventType testType : values()) {
				if (testType != eventType && testType.id == eventType.id) {
					StringBuilder errorMessage = new StringBuilder();
					errorMessage.append("Cannot have two EventTypes with the same ID: ");
					errorMessage.append(eventType.toString());
					errorMessage.append(" and ");
					errorMessage.append(testType.toString());
					throw new StorageException(errorMessage.toString());
				}
			}
			// With _id as INTEGER PRIMARY KEY, the returned row id equals the bound _id when the
			// insert succeeds. A difference is only logged, and the loop goes on to the next
			// constant.
			long id = insertRow(db, eventType);
			if (id != eventType.id) {
				StringBuilder errorMessage = new StringBuilder();
				errorMessage.append("Cannot insert EventType ");
				errorMessage.append(eventType.toString());
				errorMessage.append(" with correct ID: ");
				errorMessage.append(eventType.id);
				errorMessage.append(" != ");
				errorMessage.append(id);
				MinuumLogger.instance.error(errorMessage.toString());
			}
		}
	}
	
	/**
	 * Compiles the insert on the given database the first time it is called and reuses it after
	 * that; a caller moving to another database must null insertStatement first, as createTable
	 * does.
	 */
	static long insertRow(SQLiteDatabase db, EventType eventType) {
		if (insertStatement == null) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("INSERT INTO EventType (_id, type, subtype)")
			             .append(" VALUES ")
			             .append("(?, ?, ?);");
			insertStatement = db.compileStatement(stringBuilder.toString());
		}
		int i = 1;
		// Clearing stops values from the previous row carrying over; binding indexes start at 1
		// and follow the column order _id, type, subtype.
		insertStatement.clearBindings();
		insertStatement.bindLong(i++, eventType.id);
		insertStatement.bindString(i++, eventType.type);
		insertStatement.bindString(i++, eventType.subtype);
		return insertStatement.executeInsert();
	}
}
