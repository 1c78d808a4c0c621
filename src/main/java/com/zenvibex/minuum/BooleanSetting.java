/*
 * Two-valued flag; isTrue is true only for TRUE.
 */
package com.zenvibex.minuum;

enum BooleanSetting {
	TRUE, FALSE;

	public boolean isTrue() {
		return this == TRUE ? true : false;
	}
}
