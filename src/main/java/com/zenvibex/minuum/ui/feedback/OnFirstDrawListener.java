/*
 * Callback run when a popup's content view draws for the first time.
 */
package com.zenvibex.minuum.ui.feedback;

public interface OnFirstDrawListener {
	public void onFirstDraw();
}
