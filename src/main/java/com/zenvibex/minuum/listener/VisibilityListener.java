/*
 * Callbacks for keyboard show, hide and visibility changes, and onDisambigToggled defaults to
 * doing nothing.
 */
package com.zenvibex.minuum.listener;

public interface VisibilityListener {
	public void onVisibilityChanged(boolean visible);
	public void onShow();
	public void onHide();
	default void onDisambigToggled() {}
}
