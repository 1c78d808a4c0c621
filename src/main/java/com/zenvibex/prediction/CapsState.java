/*
 * Capitalization modes; only SHIFT, CAPS_LOCK and AUTO_SHIFT count as capitalizing.
 */
package com.zenvibex.prediction;

public enum CapsState {
	NONE,
	FORCE_LOWER,
	SHIFT,
	CAPS_LOCK,
	AUTO_SHIFT;
	
	public boolean isCapitalizing() {
		return this != NONE && this != FORCE_LOWER;
	}
}
