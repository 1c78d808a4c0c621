/*
 * VisibilityListener whose three callbacks do nothing, while onDisambigToggled keeps its empty
 * default.
 */
package com.zenvibex.minuum.listener;

public class EmptyVisibilityListener implements VisibilityListener {

	@Override
	public void onVisibilityChanged(boolean visible) {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

}
