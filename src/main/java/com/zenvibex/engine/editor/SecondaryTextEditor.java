package com.zenvibex.engine.editor;

import com.zenvibex.core.util.PageSource;
import com.zenvibex.prediction.CandidateWindowHost;
import com.zenvibex.prediction.SuggestionLexiconHolder;
import com.zenvibex.prediction.SuggestionList;
import com.zenvibex.prediction.SuggestionLocaleProvider;
import com.zenvibex.text.editor.DictionaryInputMethod;

/**
 * The precise text engine: every key is entered exactly, and the candidates are the keys next to the last one.
 * Used in fields that need exact entry (passwords, URLs, e-mail, numbers).
 */
public class SecondaryTextEditor extends DictionaryInputMethod implements TextEditor {

	/**
	 * Takes the same collaborators as DictionaryInputMethod and only adapts its verbs to the
	 * TextEditor interface.
	 */
	public SecondaryTextEditor(SuggestionList candidateList, SuggestionLexiconHolder dictionaryProvider,
			CandidateWindowHost composer, SuggestionLocaleProvider softKeyLocaleProvider) {
		super(candidateList, dictionaryProvider, composer, softKeyLocaleProvider);
	}

	public void setListener(PageSource listener) {
		setOptions(listener);
	}

	public void reset(String text, int selectStart, int selectEnd) {
		startInput(text, selectStart, selectEnd);
	}

	public void setText(String text, int selectStart, int selectEnd) {
		restartInput(text, selectStart, selectEnd);
	}

	public void reconcile(String text, int selectStart, int selectEnd) {
		resumeInput(text, selectStart, selectEnd);
	}

	public void setCaret(int start, int end) {
		setSelection(start, end);
	}

	public int getCaretStartPixel() {
		// Answers with the position that getCursor() gives, as DictionaryInputMethod keeps it.
		return getCursor();
	}

	public int getCaretEndPixel() {
		return getSelectionEnd();
	}

	public void press(float x, float y) {
		tapAt(x, y);
	}

	public void enterText(String text) {
		enterPrecise(text);
	}

	public void insertSpace() {
		insertDefaultKey();
	}

	public void deleteWord() {
		// Removes a single character, not a word.
		deleteCharacter();
	}

	public void selectFirstCandidate() {
		// Index 0 is the first candidate. selectCandidate commits it at once, which is why
		// confirmCandidate has nothing left to do.
		selectCandidate(0);
	}

	// selectCandidate already commits the candidate
	public void confirmCandidate() {
	}

	// every character is committed as it is entered: nothing is left composing
	public void commitWord() {
	}

	public void nextWord() {
		// Moves the caret one step right rather than to the next word.
		moveCursorRight();
	}

	public void previousWord() {
		moveCursorLeft();
	}

	public void refresh() {
		refreshCandidates();
	}

	public boolean isReady() {
		// Nothing is ever left composing, so the engine is always ready and every word counts as
		// finished.
		return true;
	}

	public boolean isCurrentWordFinished() {
		return true;
	}
}
