/*
 * Converts text to a point and back, and splits text into words.
 */
package com.zenvibex.prediction;

public interface SuggestionLexicon {
	SuggestionPointF lookup(String text);
	String toText(SuggestionPointF point);
	String[] splitWords(String text, boolean iterate, int maxWords);
}
