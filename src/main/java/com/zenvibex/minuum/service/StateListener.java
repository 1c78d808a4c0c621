package com.zenvibex.minuum.service;

/**
 * Implemented by components that must re-read shared state when asked.
 */
public interface StateListener {

	/**
	 * Asks the listener to refresh its state.
	 */
	public void refresh();
}
