/*
 * Callback that receives the new capitalization mode whenever it changes.
 */
package com.zenvibex.prediction;

public interface CapsStateListener {
	public void onCapsStateChanged(CapsState newState);
}
