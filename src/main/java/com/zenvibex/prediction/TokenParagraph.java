/*
 * Holds an ordered sequence of TokenizedText segments whose concatenation is the paragraph text.
 * tokenize splits input at word boundaries from java.text.BreakIterator and inserts one segment
 * per piece at a given position. The other methods insert, replace, remove or view segments by
 * index.
 */
package com.zenvibex.prediction;

import java.text.BreakIterator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class TokenParagraph {
	
	Vector segments;

	public TokenParagraph() {
		this(null);
	}
	
	public TokenParagraph(List segments) {
		// Copies the given list, so later changes to it do not affect this paragraph.
		if (segments==null) this.segments = new Vector();
		else this.segments = new Vector(segments);
	}
	
	public void clear() {
		segments.clear();
	}
	
	public void insertSegment(int index, TokenizedText segment) {
		// An index past the end is clamped, so the segment is appended.
		if (index > segments.size()) index = segments.size();
		segments.add(index, segment);
	}
	
	public TokenizedText removeSegment(int index) {
		return (TokenizedText)segments.remove(index);
	}
	
	public TokenizedText getSegment(int index) {
		return index>=0&&index<segments.size()?(TokenizedText)segments.get(index):null;
	}
	
	public TokenizedText setSegment(int index, TokenizedText segment) {
		return (TokenizedText)segments.set(index, segment);
	}
	
	public int size() {
		return segments.size();
	}
	
	public List removeRange(int start, int end) {
		// The sublist is a live view, so clearing it after the copy removes the range from this
		// paragraph, while the caller gets the removed segments.
		List range = segments.subList(start, end);
		Vector cut = new Vector(range);
		range.clear();
		return cut;
	}
	
	public List subSegments(int start, int end) {
		// Live view: changes made through it alter this paragraph.
		return segments.subList(start, end);
	}
	
	public int tokenize(int cursorPos, SuggestionLexicon lexicon, String input, Locale locale) {
		List cuts = new Vector();
		BreakIterator iterator = BreakIterator.getWordInstance(locale);
		int prev;
		iterator.setText(input);
		prev = iterator.first();
		while (true) {
			// Each piece between consecutive boundaries, spaces and punctuation included, becomes
			// its own segment; DONE (-1) ends the loop.
			int current = iterator.next();
			if (current == -1) break;
			cuts.add(new TokenizedText(lexicon, input.substring(prev, current), locale));
			prev = current;
		}
		// Returns how many segments were inserted at cursorPos, not a new position.
		return insertAll(cursorPos, cuts);
	}
	
	public int insertAll(int index, List segments) {
		this.segments.addAll(index, segments);
		return segments.size();
	}

	@Override
	public String toString() {
		String result = "";
		Iterator iterator = segments.iterator();
		while (iterator.hasNext()) {
			result += ((TokenizedText)iterator.next()).toString();
		}
		return result;
	}
	
	public static String join(TokenizedText[] segs) {
		StringBuilder builder = new StringBuilder();
		for (int i=0; i<segs.length; i++) {
			builder.append(segs[i].toString());
		}
		return builder.toString();
	}
}
