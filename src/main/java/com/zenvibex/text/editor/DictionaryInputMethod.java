/*
 * Keeps the caret and selection as its own fields and drives candidate windows through
 * BaseTextEditor notifications, while a SuggestionList is filled from a lexicon. Taps, precise
 * text and the default key each become a TextToken that goes through insertKey. insertKey drops
 * one-shot shift, commits the token inside a begin/end batch, refreshes candidates and then
 * advances the caret. updateCandidates reads the current word from the CandidateWindowHost and
 * places lexicon words before and after it in the list. selectCandidate swaps that word for the
 * chosen item, and lastWasInsert limits prediction to right after an insert when predictionOn is
 * set.
 */
package com.zenvibex.text.editor;

import com.zenvibex.core.util.DebugLogger;
import com.zenvibex.core.util.PageSource;
import com.zenvibex.prediction.CandidateWindowHost;
import com.zenvibex.prediction.CapsState;
import com.zenvibex.prediction.SuggestionCandidate;
import com.zenvibex.prediction.SuggestionLexicon;
import com.zenvibex.prediction.SuggestionLexiconHolder;
import com.zenvibex.prediction.SuggestionList;
import com.zenvibex.prediction.SuggestionLocaleProvider;
import com.zenvibex.prediction.SuggestionPointF;
import com.zenvibex.prediction.TextToken;
import com.zenvibex.prediction.TokenizedText;

import java.util.Vector;

public class DictionaryInputMethod extends BaseTextEditor implements InputMethod {
	
	/**
	 * Source of the current word through getWordAt(1), which updateCandidates and selectCandidate
	 * both read.
	 */
	CandidateWindowHost composer;
	SuggestionLocaleProvider localeProvider;
	
	/**
	 * Caret kept only here: moved by the length of committed text, never read back from the text
	 * box.
	 */
	int caret;
	int selectionEnd;
	SuggestionList candidateList;
	SuggestionLexiconHolder dictionaryProvider;
	
	public DictionaryInputMethod(SuggestionList candidateList, SuggestionLexiconHolder dictionaryProvider,
			CandidateWindowHost composer, SuggestionLocaleProvider softKeyLocaleProvider) {
		this.candidateList = candidateList;
		this.dictionaryProvider = dictionaryProvider;
		this.composer = composer;
		this.localeProvider = softKeyLocaleProvider;
	}
	
	/**
	 * True only right after insertKey or selectCandidate; every other action clears it.
	 */
	boolean lastWasInsert;
	
	/** {@inheritDoc} */
	public void startInput(String currentText, int selectionStart, int selectionEnd) {
		caret = selectionStart;
		this.selectionEnd = selectionEnd;
		lastWasInsert = false;
		updateCandidates();
		// Forced notification: listeners get NONE even if the state was already NONE.
		notifyShiftChanged(CapsState.NONE, true);
	}
	
	/** {@inheritDoc} */
	public void moveCursorRight() {
		lastWasInsert = false;
		// No bounds check, and candidates are not refreshed; windows only scroll to the new caret.
		caret++;
		selectionEnd = caret;
		notifySetCaret(caret);
	}

	/** {@inheritDoc} */
	public void moveCursorLeft() {
		lastWasInsert = false;
		caret--;
		selectionEnd = caret;
		notifySetCaret(caret);
	}
	
	/** {@inheritDoc} */
	public int getCursor() {
		return caret;
	}

	/** {@inheritDoc} */
	public int getSelectionEnd() {
		return selectionEnd;
	}

	/** {@inheritDoc} */
	public void setSelection(int start, int end) {
		lastWasInsert = false;
		caret = start;
		selectionEnd = end;
		// lastWasInsert is cleared first, so with predictionOn the list is reset here.
		updateCandidates();
	}
	
	/** {@inheritDoc} */
	public void setOptions(PageSource optionsPage) {
		
	}

	/** {@inheritDoc} */
	public void tapAt(float x, float y) {
		DebugLogger.instance.debug("press:");
		// Clamps the tap to the unit square: (1.4, -0.2) becomes (1, 0).
		if (x < 0) x = 0;
		else if (x > 1) x = 1;
		if (y < 0) y = 0;
		else if (y > 1) y = 1;
		TextToken token = new TextToken(dictionaryProvider.getLexicon(), new SuggestionPointF(x, y), localeProvider.getLocale());
		if (getShiftMode().isCapitalizing()) token.setCapitalized(true);
		DebugLogger.instance.debug("press shift state:" + shiftMode);
		DebugLogger.instance.debug("press tap " + token + " - shift: " + token.isCapitalized());
		insertKey(token);
	}

	/** {@inheritDoc} */
	public void enterPrecise(String text) {
		DebugLogger.instance.debug("preciseEntry: \"" + text + "\"");
		// Each token is checked against the shift state at its turn, and insertKey turns SHIFT or
		// AUTO_SHIFT into NONE after the first token, so later tokens see the new state.
		if (text.length() > 1) {
			TokenizedText tokenText = new TokenizedText(text, localeProvider.getLocale());
			for (int i = 0; i < tokenText.getTokenCount(); i++) {
				TextToken token = tokenText.getToken(i);
				if (getShiftMode().isCapitalizing()) token.setCapitalized(true);
				insertKey(token);
			}
		}
		else {
			TextToken token = new TextToken(text, localeProvider.getLocale());
			if (getShiftMode().isCapitalizing()) token.setCapitalized(true);
			insertKey(token);
		}
	}
	
	/** {@inheritDoc} */
	public void insertDefaultKey() {
		insertKey(TokenizedText.blank().getToken(0));
	}
	
	/** {@inheritDoc} */
	public void insertNewline() {
		// Commits directly rather than through insertKey, so the shift state stays as it is and
		// the caret advances by 1.
		lastWasInsert = false;
		notifyCommitText("\n", 1);
		updateCandidates();
		caret++;
		selectionEnd = caret;
	}

	void insertKey(TextToken token) {
		// SHIFT and AUTO_SHIFT are one-shot: they are cleared before the text is committed.
		if (getShiftMode() == CapsState.SHIFT || getShiftMode() == CapsState.AUTO_SHIFT)
			applyShift(CapsState.NONE);
		notifyBeginBatchEdit();
		notifyCommitText(token.toString(), 1);
		// Set before updateCandidates so that candidates are still computed when predictionOn is
		// set.
		lastWasInsert = true;
		updateCandidates();
		notifyEndBatchEdit();
		// The caret moves after the batch ends: committing "ab" at 5 leaves caret and selectionEnd
		// at 7.
		caret += token.toString().length();
		selectionEnd = caret;
	}

	/** {@inheritDoc} */
	public void backspace() {
		deleteCharacter();
	}

	/** {@inheritDoc} */
	public void deleteCharacter() {
		notifyBeginBatchEdit();
		// Deletes one character before the caret with isComposing true, then moves the caret back
		// by one.
		notifyDeleteSurroundingText(1, 0, true);
		lastWasInsert = false;
		updateCandidates();
		notifyEndBatchEdit();
		caret--;
		selectionEnd = caret;
	}
	
	/** {@inheritDoc} */
	public int selectCandidate(int position) {
		notifyBeginBatchEdit();
		// selectedPosition is the index the list returns, which is used afterwards in place of the
		// one requested.
		int selectedPosition = candidateList.selectIndex(position);
		String enteredText = composer.getWordAt(1);
		if (enteredText != null) {
			// Replaces the current word: "teh" at caret 10 is deleted (caret 7), then "the" is
			// committed (caret 10).
			notifyDeleteSurrounding(enteredText.length(), 0);
			caret -= enteredText.length();
		}

		if (candidateList.getItem(selectedPosition) != null) {
			notifyCommitText(candidateList.getItem(selectedPosition).toString(), 1);
			caret += candidateList.getItem(selectedPosition).toString().length();
		}
		selectionEnd = caret;
		lastWasInsert = true;
		updateCandidates();
		notifyEndBatchEdit();
		return selectedPosition;
	}
	
	/** {@inheritDoc} */
	public void onActivate() {
		
	}
	
	/** {@inheritDoc} */
	public void onDeactivate() {
		
	}
	
	/** {@inheritDoc} */
	public void restartInput(String currentText, int selectionStart, int selectionEnd) {
		startInput(currentText, selectionStart, selectionEnd);
	}
	
	/** {@inheritDoc} */
	public void resumeInput(String currentText, int selectionStart, int selectionEnd) {
		// Restores the caret only: no candidate update and no shift notification, unlike
		// startInput.
		caret = selectionStart;
		this.selectionEnd = selectionEnd;
		lastWasInsert = false;
		
	}
	
	/** {@inheritDoc} */
	public void onReset() {
		
	}
	
	public void refreshCandidates() {
		updateCandidates();
	}
	
	void updateCandidates() {
		// Candidates are built when prediction is off or right after an insert; otherwise the list
		// is reset.
		if (!predictionOn || lastWasInsert) {
			String currentText = composer.getWordAt(1);
			if (currentText == null) {
				candidateList.reset();
				return;
			}
			SuggestionLexicon lex = dictionaryProvider.getLexicon();
			// The third argument limits the count. If the first call returns 2 and the second,
			// asked for 4-2=2, returns 1, the total of 3 is under 4, so the first query is run
			// again asking for 4-1=3.
			String[] bCands = lex.splitWords(currentText, true, 2);
			String[] aCands = lex.splitWords(currentText, false, 4-bCands.length);
			if (bCands.length + aCands.length < 4)
				bCands = lex.splitWords(currentText, true, 4-aCands.length);
			
			if (bCands.length > 0 || aCands.length > 0) {
				char[] chars = currentText.toCharArray();
				int cp = Character.codePointAt(chars, 0, chars.length);
				// A capital first code point makes each candidate fully uppercased in the current
				// locale.
				boolean firstCapital = Character.isUpperCase(cp);
				Vector items = new Vector();
				for (int i = 0; i < bCands.length; i++) {
					if (firstCapital) {
						bCands[i] =  bCands[i].toUpperCase(localeProvider.getLocale());
					}
					items.add(new SuggestionCandidate(bCands[i], 0));
				}
				// The typed word sits right after the bCands entries, so its index is
				// bCands.length, which is selected below.
				items.add(new SuggestionCandidate(currentText, 0));
				for (int i = 0; i < aCands.length; i++) {
					if (firstCapital) {
						aCands[i] =  aCands[i].toUpperCase(localeProvider.getLocale());
					}
					items.add(new SuggestionCandidate(aCands[i], 0));
				}
				
				candidateList.setItems(items, false);
				candidateList.selectIndex(bCands.length);
			} else {
				candidateList.reset();
			}
		} else {
			candidateList.reset();
		}
	}
	
	/** {@inheritDoc} */
	public boolean hasCandidates() {
		// Returns true whatever the list holds.
		return true;
	}
}
