/*
 * Mutable holder, so code that shares it sees a replaced lexicon through getLexicon.
 */
package com.zenvibex.prediction;

public class SuggestionLexiconHolder {
	
	SuggestionLexicon lexicon;
	
	public SuggestionLexiconHolder(SuggestionLexicon lexicon) {
		this.lexicon = lexicon;
	}
	
	public void setLexicon(SuggestionLexicon lexicon) {
		this.lexicon = lexicon;
	}
	
	public SuggestionLexicon getLexicon() {
		return lexicon;
	}
}
