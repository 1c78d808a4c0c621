/*
 * Contract for a display of indexed candidate words that can scroll, highlight a range, and set,
 * add or clear words.
 */
package com.zenvibex.prediction;

public interface CandidateWindow {
	void scrollTo(int pos);
	void highlightRange(int from, int to, boolean highlightedFontColor);
	void setWordAt(String word, int num);
	void clearWords();
	void addWordAt(String word, int num);
	boolean isVisible();
	boolean isAnimating();
}
