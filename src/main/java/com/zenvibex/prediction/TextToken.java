/*
 * Represents one unit of typed text: either precise, with literal text, or a position that a
 * lexicon turns into text when printed. Static string tables define the character classes that the
 * predicate methods here and in TokenizedText match whole text against. PUNCTUATION mirrors
 * SuggestionList's punctuation candidates. toString gives the display form, with case set by the
 * capitalized flag, and toUtf32 packs that form into an int.
 */
package com.zenvibex.prediction;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class TextToken {
	
	public static final String[] LINE_BREAKS = {"\n"};
	
	public static final String[] WHITESPACE = {
		" ",
		"\t",
		"\n"
	};
	
	public static final String[] TRAILING_PUNCT = {
		".",
		",",
		"!",
		"?",
		":",
		";",
		"\"",
		")",
		"]",
		">"
	};
	
	public static final String[] SENTENCE_END = {
		".",
		"!",
		"?",
		"\u00a1",
		"\u00bf",
		"\n"
	};
	
	public static final String[] WORD_DELIMITERS = {
		" ",
		"\t",
		".",
		",",
		"!",
		"?",
		"\u00a1",
		"\u00bf",
		"@",
		"&",
		":",
		";",
		"\"",
		"=",
		"+",
		"/",
		"\\",
		"|",
		"(",
		")",
		"[",
		"]",
		"{",
		"}",
		"<",
		">",
		"-",
		"_",
		"~",
		"'"
	};
	
	public static final String[] SHARP_S = {"\u00df"};
	
	public static final String[] INTRA_WORD_CHARS = {
		"'",
		"_",
		"-",
		"#"
	};
	
	public static final String[] APOSTROPHES = {
		"'"
	};
	
	public static final String[] PUNCTUATION;
	
	static {
		// Built once from SuggestionList.PUNCTUATION, so both sets stay in step; initializing this
		// class therefore also initializes SuggestionList.
		String[] punct = new String[SuggestionList.PUNCTUATION.size()];
		for (int i=0; i<SuggestionList.PUNCTUATION.size(); i++) {
			punct[i] = ((SuggestionCandidate)SuggestionList.PUNCTUATION.get(i)).toString();
		}
		PUNCTUATION = punct;
	}
	
	TextTokenType type;
	SuggestionPointF point;
	String text;
	SuggestionLexicon lexicon;
	
	Locale locale = Locale.getDefault();
	
	boolean capitalized = false;
	
	long createdAt = System.currentTimeMillis();

	public TextToken(Locale locale) {
	}
	
	/**
	 * Position token: text stays null, so the text-based tests below return false for it and
	 * toString asks the lexicon for its text.
	 */
	public TextToken(SuggestionLexicon lexicon, SuggestionPointF point, Locale locale) {
		this(locale);
		this.lexicon = lexicon;
		this.type = TextTokenType.POSITION;
		this.point = point;
		this.text = null;
	}
	
	/**
	 * Precise token: carries its literal text and no lexicon or point.
	 */
	public TextToken(String text, Locale locale) {
		this(locale);
		this.lexicon = null;
		this.type = TextTokenType.PRECISE;
		this.point = null;
		this.text = text;
	}
	
	public void setCapitalized(boolean value) {
		capitalized = value;
	}
	
	public boolean isCapitalized() {
		return capitalized;
	}
	
	public SuggestionPointF getPoint() {
		return point;
	}
	
	public String getText() {
		return text;
	}
	
	public TextTokenType getType() {
		return type;
	}
	
	public boolean isPrecise() {
		return type == TextTokenType.PRECISE;
	}
	
	public boolean isLineBreak() {
		boolean result = false;
		if (text != null) {
			for (int i=0; i<LINE_BREAKS.length; i++) {
				if (text.equals(LINE_BREAKS[i])) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	public boolean isWhitespace() {
		boolean result = false;
		if (text != null) {
			for (int i=0; i<WHITESPACE.length; i++) {
				if (text.equals(WHITESPACE[i])) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * True when the first code point is neither a letter nor a digit; the apostrophe token is
	 * excluded even though it is not a letter.
	 */
	public boolean isSymbol() {
		boolean result = false;
		if (text != null && !isApostrophe()) {
			final int first = Character.codePointAt(text.toCharArray(), 0, text.toCharArray().length);
			if (!Character.isLetterOrDigit(first)) {
				result = true;
			}
		}
		return result;
	}
	
	public boolean isTrailingPunct() {
		boolean result = false;
		if (text != null) {
			for (int i=0; i<TRAILING_PUNCT.length; i++) {
				if (text.equals(TRAILING_PUNCT[i])) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	public boolean isPunctuation() {
		boolean result = false;
		if (text != null) {
			for (int i=0; i<PUNCTUATION.length; i++) {
				if (text.equals(PUNCTUATION[i])) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	public boolean isApostrophe() {
		boolean result = false;
		if (text != null) {
			for (int i=0; i<APOSTROPHES.length; i++) {
				if (text.equals(APOSTROPHES[i])) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	boolean isSharpS() {
		boolean result = false;
		if (text!=null) {
			for (int i=0; i<SHARP_S.length; i++) {
				if (text.equals(SHARP_S[i])) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	@Override
	public String toString() {
		String result = null;
		switch(type) {
			case PRECISE:
				result = text;
				break;
			case POSITION:
				result = lexicon.toText(point);
				break;
		}
		
		if (result==null) result = "";
		
		// The whole result is upper-cased when capitalized and lower-cased otherwise, so precise
		// text also loses its original case. Sharp s is kept lower-case because String.toUpperCase
		// turns it into two characters.
		return capitalized && !isSharpS()?result.toUpperCase(locale):result.toLowerCase(locale);
	}

	/**
	 * Returns 0 when text is null, which covers every position token, and -1 if the encoding is
	 * unavailable.
	 */
	public int toUtf32() {
		int result=0;
		if (text != null) {
			byte[] bytes = null;
			try {
				bytes = toString().getBytes("UTF-32LE");
			} catch (UnsupportedEncodingException e) {
				System.err.println("System doesn't support UTF-32LE, can't convert runes to UTF32");
				System.err.println(e);
			}
			if (bytes == null) result = -1;
			else {
				for (int i=0; i<bytes.length; i++) {
					// Packs the little-endian bytes into an int; for a single code point this
					// gives the code point itself. For example, "a" gives bytes 61 00 00 00 and
					// the value 0x61.
					result |= (bytes[i] & 0x0FF) << (i*8); /* 0x0FF = 11111111b */
				}
			}
		}
		return result;
	}
}
