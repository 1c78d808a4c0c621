package com.zenvibex.minuum.ui;

/**
 * An enum used to specify the different keyboard layout modes. The keyboard layout mode
 * controls the width and position of the keyboard.
 */
public enum KeyboardLayoutMode {
	/**
	 * In the normal mode, the keyboard takes up the whole width available.
	 */
	NORMAL,

	/**
	 * In the compact left mode, the keyboard is confined to 75% of the available width on the left
	 * side of the screen.
	 */
	COMPACT_LEFT,

	/**
	 * In the compact right mode, the keyboard is confined to 75% of the available width on the right
	 * side of the screen.
	 */
	COMPACT_RIGHT,

	/**
	 * In the floating mode, the keyboard is floating on top of the activity in the app
	 * behind it.
	 */
	FLOATING
}
