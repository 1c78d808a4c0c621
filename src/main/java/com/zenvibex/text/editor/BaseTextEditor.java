/*
 * Stores a text editor's option flags and caps state, and passes editing events on to two listener
 * lists: caps-state listeners and candidate windows. Subclasses supply startInput, getCursor and
 * setSelection, and reset, getCaret and setCaret are built only on those. The option setters store
 * flags, and most log the new value, for subclasses to read. Each notify method loops over one
 * listener Vector and turns one editing event into one CandidateWindow or CapsStateListener call.
 * The composing notifications share composingText, so a repeated composing update is dropped.
 */
package com.zenvibex.text.editor;

import com.zenvibex.core.util.DebugLogger;
import com.zenvibex.prediction.CapsState;
import com.zenvibex.prediction.CapsStateListener;
import com.zenvibex.prediction.CandidateWindow;

import java.util.Iterator;
import java.util.Vector;

public abstract class BaseTextEditor {
	
	//The state of the shift button
	CapsState shiftMode;
	
	//Text handling options
	
	boolean disambiguating;
	
	boolean autoSpacing;
	
	//The default space state for the candidate list
	boolean candidateSpaceDefault;
	
	boolean autoCaps;
	
	boolean doubleSpace;
	
	boolean learning;
	
	boolean liveCorrect;
	
	boolean autoCorrect;
	
	boolean password;
	
	//When on, candidates are only refreshed right after an insert
	boolean predictionOn;
	boolean fixedMode;
	
	boolean hintsEnabled = true;
	
	/**
	 * Last text passed to notifySetComposingText, or null when nothing is composing;
	 * notifyFinishComposingText sets it back to null.
	 */
	String composingText = null;

	/**
	 * Raw Vector of CandidateWindow objects; each notify loop casts its elements back to
	 * CandidateWindow.
	 */
	Vector textListeners = new Vector();
	/**
	 * Raw Vector of CapsStateListener objects, cast back in notifyShiftChanged.
	 */
	Vector shiftListeners = new Vector();
	
	/** {@inheritDoc} */
	public boolean addShiftListener(CapsStateListener listener) {
		// Vector.add allows duplicates, so a listener added twice is called twice per event.
		return shiftListeners.add(listener);
	}

	/** {@inheritDoc} */
	public boolean addTextListener(CandidateWindow listener) {
		return textListeners.add(listener);
	}

	
	/** {@inheritDoc} */
	public boolean removeShiftListener(CapsStateListener listener) {
		// Vector.remove drops only the first equal entry and returns false when the listener is
		// absent.
		return shiftListeners.remove(listener);
	}
	/** {@inheritDoc} */
	public boolean removeTextListener(CandidateWindow listener) {
		return textListeners.remove(listener);
	}
	
	/**
	 * Flags not set here (learning, liveCorrect, autoCorrect, password, predictionOn, fixedMode,
	 * candidateSpaceDefault) start false.
	 */
	public BaseTextEditor() {
		shiftMode = CapsState.AUTO_SHIFT;
		disambiguating = true;
		autoSpacing = true;
		autoCaps = true;
		doubleSpace = true;
		hintsEnabled = true;
	}
	
	public abstract void startInput(String currentText, int selectionStart, int selectionEnd);

	public abstract int getCursor();

	public abstract void setSelection(int start, int end);

	public void reset() {
		// Passes null text and a -1 selection, so startInput in a subclass must accept these;
		// DictionaryInputMethod sets its caret to -1.
		startInput(null, -1, -1);
	}

	void applyShift(CapsState shift) {
		// With forceUpdate false, listeners hear only about a real change of state.
		notifyShiftChanged(shift, false);
	}
	
	public int getCaret() {
		return getCursor();
	}
	
	public void setCaret(int position) {
		// Start and end are equal, so the selection is empty at position.
		setSelection(position, position);
	}

	public void setShift(CapsState shift) {
		DebugLogger.instance.debug("shift: " + shift);
		applyShift(shift);
	}
	
	public CapsState getShiftMode() {
		return shiftMode;
	}
	
	
	public void setDisambiguating(boolean disambiguate) {
		DebugLogger.instance.debug("Disambiguating is now " + disambiguate);
		disambiguating = disambiguate;
	}
	
	/** {@inheritDoc} */
	public void setAutoSpacing(boolean autospace) {
		DebugLogger.instance.debug("Autospacing is now " + autospace);
		autoSpacing = autospace;
	}
	
	/** {@inheritDoc} */
	public void setCandidateSpaceDefault(boolean b) {
		DebugLogger.instance.debug("CandidateSpaceDefault is now " + b);
		candidateSpaceDefault = b;
	}
	
	/** {@inheritDoc} */
	public void setAutoCaps(boolean b) {
		DebugLogger.instance.debug("Autocaps is now " + b);
		autoCaps = b;
	}
	
	/** {@inheritDoc} */
	public void setDoubleSpace(boolean b) {
		DebugLogger.instance.debug("Doublespace is now " + b);
		doubleSpace = b;
	}

	public void setLearning(boolean b) {
		DebugLogger.instance.debug("Learning is now " + b);
		learning = b;
	}

	public void setLiveCorrect(boolean b) {
		DebugLogger.instance.debug("Live correction is now " + b);
		liveCorrect = b;
	}

	public void setAutocorrect(boolean b) {
		DebugLogger.instance.debug("Autocorrect is now " + b);
		autoCorrect = b;
	}

	public void setPassword(boolean b) {
		password = b;
	}

	/** {@inheritDoc} */
	public void setPredictionOn(boolean predictionOn) {
		this.predictionOn = predictionOn;
	}

	/** {@inheritDoc} */
	public void setFixedMode(boolean fixedMode) {
		this.fixedMode = fixedMode;
	}
	
	/** {@inheritDoc} */
	public void setHintsEnabled(boolean b) {
		hintsEnabled = b;
	}

	void notifyShiftChanged(CapsState shift, boolean forceUpdate) {
		DebugLogger.instance.debug("setShiftMode: " + shift);
		// Listeners run before shiftMode is assigned, so a callback that reads getShiftMode still
		// sees the old state; forceUpdate notifies even when the state is unchanged.
		if (forceUpdate || shiftMode != shift) {
			for (Iterator it = shiftListeners.iterator(); it.hasNext(); ) {
				((CapsStateListener)it.next()).onCapsStateChanged(shift);
			}
		}
		shiftMode = shift;
	}

	void notifyCommitText(String text, int newCursorPosition) {
		DebugLogger.instance.debug("notifyCommitText \"" + text + "\" - " + newCursorPosition);
		for (Iterator it = textListeners.iterator(); it.hasNext(); ) {
			((CandidateWindow)it.next()).setWordAt(text, newCursorPosition);
		}
	}
	
	void notifyDeleteSurrounding(int beforeLength, int afterLength) {
		// Same as notifyDeleteSurroundingText with isComposing false.
		notifyDeleteSurroundingText(beforeLength, afterLength, false);
	}

	void notifyDeleteSurroundingText(int beforeLength, int afterLength, boolean isComposing) {
		DebugLogger.instance.debug("notifyDeleteSurroundingText " + beforeLength + " - " + afterLength);
		for (Iterator it = textListeners.iterator(); it.hasNext(); ) {
			CandidateWindow window = (CandidateWindow) it.next();
			window.highlightRange(beforeLength, afterLength, isComposing);
		}
	}

	void notifySetComposingText(String text, int newCursorPosition) {
		// Null-safe equality check. Calling with "he" twice leaves the second call with no effect.
		// Passing null while composingText is "he" still reaches listeners as addWordAt(null,
		// ...).
		if ((text == null && composingText == null) || (text != null && text.equals(composingText))) {
			return;
		}
		DebugLogger.instance.debug("notifySetComposingText \"" + text + "\" - " + newCursorPosition);
		composingText = text;
		for (Iterator it = textListeners.iterator(); it.hasNext(); ) {
			((CandidateWindow)it.next()).addWordAt(text, newCursorPosition);
		}
	}
	
	void notifyFinishComposingText() {
		// Clears the windows only while something is composing, so a repeated finish call does
		// nothing.
		if (composingText != null) {
			DebugLogger.instance.debug("notifyFinishComposingText");
			for (Iterator it = textListeners.iterator(); it.hasNext(); ) {
				((CandidateWindow)it.next()).clearWords();
			}
			composingText = null;
		}
	}
	
	void notifySetCaret(int pos) {
		DebugLogger.instance.debug("notifySetCaret: " + pos);
		for (Iterator it = textListeners.iterator(); it.hasNext(); ) {
			((CandidateWindow)it.next()).scrollTo(pos);
		}
	}
	
	void notifyBeginBatchEdit() {
		DebugLogger.instance.debug("notifyBeginBatchEdit");
		// Batch start is signalled to each window through isVisible(); its return value is not
		// used here.
		for (Iterator it = textListeners.iterator(); it.hasNext(); ) {
			((CandidateWindow)it.next()).isVisible();
		}
	}
	
	void notifyEndBatchEdit() {
		DebugLogger.instance.debug("notifyEndBatchEdit");
		// Batch end is signalled through isAnimating(); its return value is not used either.
		for (Iterator it = textListeners.iterator(); it.hasNext(); ) {
			((CandidateWindow)it.next()).isAnimating();
		}
	}
}
