/*
 * Callbacks for text and touch input. Implementers must supply the fourteen abstract methods.
 * onCandidateSelected and onSelectionChanged have empty defaults, so overriding them is optional.
 */
package com.zenvibex.minuum.listener;

import android.view.KeyEvent;

public interface InputListener {
	public void onText(String commitText);
	public void onCommit(String commitText);
	public void onTouchMove(float x, float y);
	public void onTouchEnd();
	public void onDelete();
	public void onClear();
	public void onKeyCode(int keyCode);
	public void onEnter();
	public void onSuggestionsUpdated();
	public void onKeyEvent(KeyEvent keyEvent);
	public void onPause();
	public void onResume();
	public void onReset();
	public void onDestroy();
	default void onCandidateSelected(int index) {}
	default void onSelectionChanged() {}
}
