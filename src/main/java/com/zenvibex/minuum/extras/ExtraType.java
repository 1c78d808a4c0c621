/*
 * Lists the extras pages. Each key is the string matched against the selected-extras setting and
 * saved as the active extra.
 */
package com.zenvibex.minuum.extras;

public enum ExtraType {
	EMOJI_EXTRA("emoji"),
	CURSOR_EXTRA("cursor"),
	TOOLS_EXTRA("tools"),
	SEARCH_EXTRA("search"),
	STATS_EXTRA("stats");
	
	String key;
	
	ExtraType(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
}
