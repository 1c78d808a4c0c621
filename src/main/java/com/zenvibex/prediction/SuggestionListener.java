/*
 * Receives SuggestionList notices of list resets, selection changes (-1 for none) and enabled
 * changes.
 */
package com.zenvibex.prediction;

public interface SuggestionListener {
	void onReset();
	void onSelectionChanged(int index);
	void onEnabledChanged(boolean value);
}
