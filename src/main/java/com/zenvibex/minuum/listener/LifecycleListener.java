/*
 * Callbacks for keyboard lifecycle events, including a swap of the InputController, with no
 * default bodies.
 */
package com.zenvibex.minuum.listener;

import com.zenvibex.minuum.input.InputController;

public interface LifecycleListener {
	public void onModelChanged(InputController controller);
	public void onKeyboardDestroyed();
	public void onWindowShown();
	public void onRelease();
}
