/*
 * Seven key action constants, from NONE to ALT, in declaration order.
 */
package com.zenvibex.minuum.input;

public enum KeyAction {
	NONE,
	DELETE_CHARACTER,
	SPACE,
	DELETE_WORD,
	ENTER,
	SWITCH_MODE,
	ALT,
}
