/*
 * Checked, message-only exception that the layout XML loading methods declare.
 */
package com.zenvibex.minuum.layout;

public class LayoutException extends Exception {
	public LayoutException(String msg) {
		super(msg);
	}
}
