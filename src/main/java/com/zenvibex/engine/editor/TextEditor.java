package com.zenvibex.engine.editor;

import com.zenvibex.core.util.PageSource;
import com.zenvibex.prediction.CandidateWindow;
import com.zenvibex.prediction.CapsState;
import com.zenvibex.prediction.CapsStateListener;

/**
 * A text engine: turns presses, precise text, spaces, deletions and candidate choices into edits of the text field,
 * which it sends to its text listeners (CandidateWindow), and keeps the shift state, which it sends to its shift listeners.
 */
public interface TextEditor {
	boolean addTextListener(CandidateWindow l);

	boolean removeTextListener(CandidateWindow l);

	boolean addShiftListener(CapsStateListener l);

	boolean removeShiftListener(CapsStateListener l);

	/**
	 * Sets the source of the suggestions (and of learning).
	 * @param listener The PageSource, or null
	 */
	void setListener(PageSource listener);

	/**
	 * Resets the input state.
	 */
	void reset();

	/**
	 * Begins editing a field.
	 * @param text The text in the field
	 * @param selectStart The start of the selection
	 * @param selectEnd The end of the selection
	 */
	void reset(String text, int selectStart, int selectEnd);

	/**
	 * Replaces the text and selection of the field already being edited, whereas reset(String,
	 * int, int) begins a field.
	 */
	void setText(String text, int selectStart, int selectEnd);

	/**
	 * Brings the engine back in line with the field, which may have changed without it.
	 */
	void reconcile(String text, int selectStart, int selectEnd);

	void setCaret(int start, int end);

	/**
	 * SecondaryTextEditor answers these two with its cursor and its selection end.
	 */
	int getCaretStartPixel();

	int getCaretEndPixel();

	/**
	 * SecondaryTextEditor passes these straight to TextInput.tapAt, whose coordinates run from 0
	 * to 1 across the keyboard.
	 */
	void press(float x, float y);

	void enterText(String text);

	void insertSpace();

	void insertNewline();

	void deleteCharacter();

	void deleteWord();

	/**
	 * Returns the index of the candidate actually selected, which callers should use rather than
	 * the one asked for.
	 */
	int selectCandidate(int index);

	void selectFirstCandidate();

	void confirmCandidate();

	void commitWord();

	/**
	 * Moves the caret to the next word.
	 */
	void nextWord();

	void previousWord();

	/**
	 * Looks the suggestions up again.
	 */
	void refresh();

	boolean isReady();

	/**
	 * SecondaryTextEditor always answers true, since it commits each character as it is entered.
	 */
	boolean isCurrentWordFinished();

	CapsState getShiftMode();

	void setShift(CapsState value);

	void setAutoSpacing(boolean value);

	void setAutoCaps(boolean value);

	void setDoubleSpace(boolean value);

	void setDisambiguating(boolean value);

	void setPassword(boolean value);

	void setLearning(boolean value);

	void setLiveCorrect(boolean value);

	void setAutocorrect(boolean value);

	void setPredictionOn(boolean value);
}
