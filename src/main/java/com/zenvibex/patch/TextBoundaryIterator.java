package com.zenvibex.patch;

import java.text.BreakIterator;
import java.util.Locale;

public class TextBoundaryIterator {
	
	private BreakIterator iterator; // Wrapped breakiterator implementation
	/**
	 * A text of exactly one space is walked here instead of by the BreakIterator.
	 */
	private boolean spaceMode; // Special mode for a text that is a single space
	private int position; // If in 'space mode', pointer to current position in text
	private String text;
	
	
	public TextBoundaryIterator(Locale locale){
		this.iterator = BreakIterator.getCharacterInstance(locale);
		spaceMode = false;
		position = 0;
	}
	
	public int first(){
		if (spaceMode) {
			position = 0;
			return position;
		}
		else {
			return iterator.first();
		}
	}
	
	public int next(){
			if (spaceMode) {
				position ++;
				// For " " this yields 0, 1, then -1, the same end value BreakIterator uses.
				return (position > text.length()) ? -1 : position;
			}
			else {
				return iterator.next();
			}
	}

	public void setText(String text) {
		if (text.equals(" ")) {
			spaceMode = true;
			this.text = text;
			position = 0;
		}
		else {
			// Only space mode stores the text; other text goes to the BreakIterator alone.
			spaceMode = false;
			iterator.setText(text);
		}
	}
	
}
