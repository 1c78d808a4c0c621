package com.zenvibex.text.editor;

import com.zenvibex.core.util.PageSource;
import com.zenvibex.prediction.CandidateWindow;
import com.zenvibex.prediction.CapsState;
import com.zenvibex.prediction.CapsStateListener;

/**
 * An editor that takes taps, precise text and candidate picks, and reports to caps and candidate
 * listeners.
 */
public interface InputMethod extends TextInput, Resettable {
	/**
	 * Resets the input state.
	 */
	void reset();
	
	/**
	 * Sets the shift key state. Used to make letters uppercase.
	 * @param value The desired shift mode
	 */
	void setShift(CapsState value);
	
	
	/**
	 * Sets options from the given page.
	 * @param page The PageSource containing the options
	 */
	void setOptions(PageSource page);
	
	/**
	 * Begin inputting a new text box.
	 * @param currentText The current text in the box
	 * @param selectionStart The start of the selection in the box
	 * @param selectionEnd The end of the selection in the box
	 */
	void startInput(String currentText, int selectionStart, int selectionEnd);
	
	/**
	 * Sets whether to disambiguate or not
	 * @param value Set to disambiguate
	 */
	void setDisambiguating(boolean value);
	
	
	/**
	 * Adds the specified listener
	 * 
	 * @param l the listener
	 */
	boolean addShiftListener(CapsStateListener l);
	
	boolean addTextListener(CandidateWindow l);
	
	void setSelection(int start, int end);
	
	
	/**
	 * Sets whether to autospace or not
	 * @param value Set to autospace
	 */
	void setAutoSpacing(boolean value);
	
	/**
	 * Removes the specified listener
	 * @param l the listener
	 */
	boolean removeShiftListener(CapsStateListener l);
	
	boolean removeTextListener(CandidateWindow l);
	
	
	/**
	 * Gets the current shift mode in use.
	 * @return The current caps mode
	 */
	CapsState getShiftMode();
	
	/**
	 * Does the same as startInput in the shown implementation.
	 */
	void restartInput(String currentText, int selectionStart, int selectionEnd);
	
	/**
	 * Takes the new selection without the refresh that startInput does.
	 */
	void resumeInput(String currentText, int selectionStart, int selectionEnd);
	
	/**
	 * Sets the default candidate space setting
	 * @param b
	 */
	void setCandidateSpaceDefault(boolean b);
	
	/**
	 * Sets the auto-caps setting
	 * @param b
	 */
	void setAutoCaps(boolean b);
	
	/**
	 * Sets the double-space setting
	 * @param b
	 */
	void setDoubleSpace( boolean b);

	/**
	 * When on, candidates refresh only right after an insert.
	 */
	void setPredictionOn(boolean b);
	
	void setFixedMode(boolean b);

	void setHintsEnabled(boolean b);
	
	boolean hasCandidates();

	void refreshCandidates();

	/**
	 * getCursor and getSelectionEnd are equal after cursor moves, inserts and deletes.
	 */
	int getCursor();

	int getSelectionEnd();

	void moveCursorRight();

	void moveCursorLeft();
}
