/*
 * Gives every MinuumListener callback an empty body, so subclasses such as ExtraPanel override
 * only the events they react to. The default methods from InputListener and VisibilityListener
 * keep their own empty bodies.
 */
package com.zenvibex.minuum.listener;

import android.view.KeyEvent;

import com.zenvibex.minuum.input.InputController;

public abstract class AbstractMinuumListener implements MinuumListener {

	/**
	 * Panels receive this through the pager adapter's forwarding. Overriding it is the only way a
	 * panel learns of a new controller after construction.
	 */
	@Override
	public void onModelChanged(InputController controller) {
	}

	@Override
	public void onKeyboardDestroyed() {
	}

	@Override
	public void onWindowShown() {
	}

	@Override
	public void onRelease() {
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onText(String commitText) {
	}

	@Override
	public void onCommit(String commitText) {
	}

	@Override
	public void onTouchMove(float x, float y) {
	}

	@Override
	public void onTouchEnd() {
	}

	@Override
	public void onDelete() {
	}

	@Override
	public void onClear() {
	}

	@Override
	public void onKeyCode(int keyCode) {
	}

	@Override
	public void onEnter() {
	}

	@Override
	public void onSuggestionsUpdated() {
	}

	@Override
	public void onKeyEvent(KeyEvent keyEvent) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onDestroy() {
	}

}
