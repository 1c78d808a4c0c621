/*
 * Enumerates the cursor-panel buttons, each pairing an Android key code, a label returned by
 * toString, and a flag saying whether holding the button repeats it.
 */
package com.zenvibex.minuum.extras;

import android.view.KeyEvent;

public enum CursorAction {
	
	CURSOR_LEFT(KeyEvent.KEYCODE_DPAD_LEFT, "cursor-left", true),
	CURSOR_RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT, "cursor-right", true),
	CURSOR_UP(KeyEvent.KEYCODE_DPAD_UP, "cursor-up", true),
	CURSOR_DOWN(KeyEvent.KEYCODE_DPAD_DOWN, "cursor-down", true),
	/**
	 * The skip actions carry -1 because they move by word through the model instead of sending a
	 * key event; the panel checks for -1 before sending a key-up.
	 */
	CURSOR_SKIP_LEFT(-1, "cursor-skip-left", true),
	CURSOR_SKIP_RIGHT(-1, "cursor-skip-right", true );

	int keyCode;
	String label;
	boolean repeatable;
	
	CursorAction(int keyCode, String label, boolean repeatable) {
		this.keyCode = keyCode;
		this.label = label;
		this.repeatable = repeatable;
	}
	
	public int getKeyCode() {
		return keyCode;
	}
	
	public boolean isRepeatable() {
		return repeatable;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
