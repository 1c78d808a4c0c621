/*
 * Represents text split into TextToken units. It is held either as a stored string tokenized at
 * word boundaries or, when no string is stored, only as tokens whose concatenation gives the text.
 * Word boundaries come from one static TextBoundaryIterator shared by all instances; each method
 * calls setText on it before walking, so walks must not be interleaved. Offset helpers convert
 * between token indexes and character offsets, and cut and copy keep the token list and the stored
 * text in step.
 */
package com.zenvibex.prediction;

import com.zenvibex.patch.TextBoundaryIterator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class TokenizedText {
	String text;
	List tokens;
	SuggestionLexicon lexicon;
	/**
	 * Created once with the default locale on first construction and reused by every instance,
	 * whatever locale is passed to tokenize.
	 */
	static TextBoundaryIterator wordBreaker;
	/**
	 * Set by applyCandidate from the candidate; any setText clears it.
	 */
	boolean preset;
	
	public static TokenizedText blank() {
		return new TokenizedText(" ", Locale.getDefault());
	}
	
	public static TokenizedText period() {
		return new TokenizedText(".", Locale.getDefault());
	}
	
	public TokenizedText(SuggestionLexicon lexicon) {
		this(lexicon, new Vector());
	}
	
	/**
	 * Copies the token list and leaves text null, so text is built from the tokens when asked for.
	 */
	public TokenizedText(SuggestionLexicon lexicon, List tokens) {
		this.lexicon = lexicon;
		this.tokens = new Vector(tokens);
		text = null;
		initWordBreaker();
	}
	
	public TokenizedText(String text, Locale locale) {
		this(null, text, locale);
	}
	
	/**
	 * Stores the text and tokenizes it at once; a null lexicon makes every token precise.
	 */
	public TokenizedText(SuggestionLexicon lexicon, String text, Locale locale) {
		this.lexicon = lexicon;
		this.text = text;
		initWordBreaker();
		tokenize(locale);
	}
	
	private void initWordBreaker() {
		if (wordBreaker==null) {
			wordBreaker = new TextBoundaryIterator(Locale.getDefault());
		}
	}
	
	public boolean isAllPrecise() {
		Iterator tokenIter = tokens.iterator();
		boolean result = true;
		while (tokenIter.hasNext()) {
			TextToken token = (TextToken)tokenIter.next();
			if (!token.isPrecise()) {
				result=false;
				break;
			}
		}
		return result;
	}
	
	public boolean isLastPrecise() {
		// Requires at least one token.
		return ((TextToken)tokens.get(tokens.size()-1)).isPrecise();
	}
	
	public boolean hasLinkOrNumber() {
		// Matches when the text contains one of the listed words, a dot, @, colon or slash, or a
		// digit anywhere; (?i) makes the words case-insensitive. hasLink below is the same test
		// without digits.
		return getText().matches("(?i).*(http|www|ssh|scp|ftp|[.@:\\/]|[0-9]).*");
	}
	
	public boolean hasLink() {
		return getText().matches("(?i).*(http|www|ssh|scp|ftp|[.@:\\/]).*");
	}
	
	public boolean isAcceptable() {
		// True when the text has a segment starting with a letter or digit or an intra-word
		// character, or when it came from a preset candidate.
		return !isPlainWord() || preset;
	}
	
	public boolean hasWhitespace() {
		return allSegmentsIn(TextToken.WHITESPACE);
	}
	
	public boolean isPlainWord() {
		return isWordLike();
	}

	public boolean endsSentence() {
		return allSegmentsIn(TextToken.SENTENCE_END);
	}
	
	
	public boolean hasWordDelimiter() {
		return allSegmentsIn(TextToken.WORD_DELIMITERS);
	}
	
	public boolean hasPunctuation() {
		return allSegmentsIn(TextToken.PUNCTUATION);
	}
	
	//true only when no segment starts with a letter or digit or is an intra-word char
	boolean isWordLike() {
		boolean result = false;
		String input = getText();
		wordBreaker.setText(input);
		
		int prev=wordBreaker.first();
		while (true) {
			int current = wordBreaker.next();
			if (current == -1) {
				// Reached only when no segment started with a letter or digit or was an intra-word
				// character, and also when the text is empty.
				result = true;
				break;
			}
			String segment = input.substring(prev, current);
			final int first = Character.codePointAt(segment.toCharArray(), 0, segment.toCharArray().length);
			if (Character.isLetterOrDigit(first)) {
				break;
			}
			boolean isValidTokenStart=false;
			for (int i=0; i<TextToken.INTRA_WORD_CHARS.length; i++) {
				if (segment.equals(TextToken.INTRA_WORD_CHARS[i])) {
					isValidTokenStart=true;
					break;
				}
			}
			// A lone ', _, - or # segment stops the scan with false, just as a letter would.
			if (isValidTokenStart) break;
			else {
				prev=current;
			}
		}
		
		return result;
	}

	/**
	 * True when every boundary segment equals some entry of set; empty text counts as true. Each
	 * whole segment is compared, so a segment made of two set characters does not match.
	 */
	boolean allSegmentsIn(String[] set) {
		boolean result = false;
		String input = getText();
		wordBreaker.setText(input);
		
		int prev=wordBreaker.first();
		while (true) {
			int current = wordBreaker.next();
			if (current == -1) {
				result = true;
				break;
			}
			String segment = input.substring(prev, current);
			boolean found=false;
			for (int i=0; i<set.length; i++) {
				if (segment.equals(set[i])) {
					found=true;
					break;
				}
			}
			if (found == false) {
				result=false;
				break;
			}
			else {
				prev=current;
			}
		}
		return result;
	}
	
	public void insertToken(int index, TextToken token) {
		if (index > getTokenCount()) index = getTokenCount();
		tokens.add(index, token);
		// For stored text, an insertion at or after the last token goes to the end of the text;
		// otherwise it goes to the offset where the old token at index began, measured on the old
		// text.
		int offset = index>=getTokenCount()-1 && text != null ? text.length() : charOffsetOf(index);
		
		if (text != null) {
			// Only a stored string is patched; token-only instances rebuild their text from the
			// tokens anyway.
			text = text.substring(0,offset)+token.toString()+text.substring(offset,text.length());
		}
	}
	
	public TextToken removeToken(int index) {
		// Returns the single removed token, or null when index is at or past the end.
		TokenizedText cut = cutRange(index, index+1);
		return cut != null && cut.getTokenCount() > 0?cut.getToken(0):null;
	}
	
	public TokenizedText cutRange(int start, int end) {
		TokenizedText cut = null;
		if (end > getTokenCount()) end = getTokenCount();
		
		if (end < start) {
			cut = null;
		}
		else {
			// The sublist is a live view: the new instance copies it, then clearing it removes
			// those tokens here.
			List subList = tokens.subList(start, end);
			cut = new TokenizedText(lexicon, subList);
			subList.clear();
			if (text != null) {
				// Both statements measure offsets on the unchanged text, because the right-hand
				// side of the next assignment is computed before text is replaced; setText also
				// clears the cut's preset flag.
				cut.setText(text.substring(charOffsetOf(start), charOffsetOf(end)));
				text = text.substring(0,charOffsetOf(start))+text.substring(charOffsetOf(end),text.length());
			}
		}
		return cut;
	}
	
	public TokenizedText copyRange(int start, int end) {
		TokenizedText copy = null;
		if (end > getTokenCount()) end = getTokenCount();
		if (end < start) {
			copy = null;
		}
		else {
			copy = new TokenizedText(lexicon, tokens.subList(start, end));
			if (text != null) {
				copy.setText(text.substring(charOffsetOf(start), charOffsetOf(end)));
			}
		}
		return copy;
	}
	
	public boolean isComplete() {
		// Token-only instances always count as complete. Text-backed ones are complete when the
		// stored text has as many boundary segments as there are tokens, so setText with different
		// text leaves them incomplete until tokenize runs.
		return countTokens() == getTokenCount();
	}
	
	public void tokenize(Locale locale) {
		// Tokens are rebuilt from scratch only when missing or out of step with the text; a
		// complete list is left untouched.
		if (tokens == null || !isComplete()) {
			tokens = new Vector();
			
			wordBreaker.setText(text);
			int prev = wordBreaker.first();
			while (true) {
				int current = wordBreaker.next();
				if (current == -1) break;
				String segment = text.substring(prev, current);
				SuggestionPointF point = null;
				TextToken token;
				
				//try to look up the point
				if (lexicon != null) {
					point = lexicon.lookup(segment);
				}
				
				//output a precise token if the lexicon failed or there wasn't one
				if (point != null) {
					final int first = Character.codePointAt(segment.toCharArray(), 0, segment.toCharArray().length);
					// Capitalization is taken from the first code point of the typed segment,
					// because the lexicon keeps only a point and toString lower-cases otherwise.
					boolean capitalized = Character.isUpperCase(first);
					token = new TextToken(lexicon, point, locale);
					token.setCapitalized(capitalized);
				}
				else {
					token = new TextToken(segment, locale);
				}
				tokens.add(token);
				prev=current;
			}
		}
	}
	
	/**
	 * Converts a token index to a character offset: past the token count it gives the text length,
	 * and zero or less gives 0. With stored text it advances num boundaries; for example, if the
	 * boundaries were 0, 5, 6 and 11, num 2 gives 6. Without stored text it returns num itself, as
	 * if each token were one character.
	 */
	public int charOffsetOf(int num) {
		int offset;
		
		if (num > countTokens()) offset = getLength();
		else if (num <= 0) offset = 0;
		else if (text != null) {
			wordBreaker.setText(getText());
			int prev = wordBreaker.first();
			int count = 0;
			while (prev != -1 && count<num) {
				prev = wordBreaker.next();
				count++;
			}
			if (prev != -1) {
				offset = prev;
			}
			else {
				offset = getLength();
			}
		}
		else {
			offset = num;
		}
		
		return offset;
	}
	
	/**
	 * Inverse of charOffsetOf: counts the boundaries at or before the offset, minus one. With
	 * boundaries 0, 5, 6 and 11, offset 5 gives 1 and offset 4 gives 0.
	 */
	public int tokenIndexAt(int num) {
		int result;
		if (num > getLength()) result = countTokens();
		else if (num <= 0) result = 0;
		else {
			wordBreaker.setText(getText());
			result = -1;
			int prev = wordBreaker.first();
			while (prev != -1 && prev <= num) {
				result++;
				prev = wordBreaker.next();
			}
		}
		return result;
	}
	
	public TextToken getToken(int index) {
		return (TextToken)tokens.get(index);
	}
	
	public int getEffectiveTokenCount() {
		// Empty text counts as zero tokens even when a token list exists.
		return getLength()>0?getTokenCount():0;
	}
	
	public int getTokenCount() {
		return tokens == null?0:tokens.size();
	}
	
	public void applyCandidate(SuggestionCandidate candidate) {
		// setText clears preset, so the candidate's flag must be assigned after it.
		setText(candidate.getText());
		preset=candidate.isPreset();
	}
	
	public void setText(String text) {
		// Does not retokenize; the tokens stay as they were until tokenize sees the mismatch
		// through isComplete.
		this.text = text;
		preset=false;
	}
	
	public int getLength() {
		return getText().length();
	}
	
	public int countTokens() {
		int count;
		if (text == null) count = getTokenCount();
		else {
			wordBreaker.setText(text);
			int prev = wordBreaker.first();
			// Starts at -1 so the first boundary is not counted: n+1 boundaries give n segments.
			count=-1;
			while (prev != -1) {
				prev=wordBreaker.next();
				count++;
			}
		}
		return count;
	}
	
	public String getText() {
		// Token-only instances rebuild the string on every call.
		return text == null?buildText():text;
	}
	
	public String buildText() {
		String result = "";
		Iterator iterator = tokens.iterator();
		while (iterator.hasNext()) {
			result += ((TextToken)iterator.next()).toString();
		}
		return result;
	}
	
	@Override
	public String toString() {
		return getText();
	}
}
