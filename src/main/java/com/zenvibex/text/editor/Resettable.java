/*
 * Single-method interface: implementers supply onReset(), which InputMethod inherits.
 */
package com.zenvibex.text.editor;

public interface Resettable {
	void onReset();
}
