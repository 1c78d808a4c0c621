package com.zenvibex.minuum;

/**
 * Receives the text a background task produced.
 */
public interface TextResultCallback {
	void onTextCommitted(String text);
}
