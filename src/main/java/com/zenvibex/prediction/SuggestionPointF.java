/*
 * Mutable pair of float coordinates, used as the lexicon position of a piece of text.
 */
package com.zenvibex.prediction;

public class SuggestionPointF {
	public float x,y;
	
	public SuggestionPointF(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
