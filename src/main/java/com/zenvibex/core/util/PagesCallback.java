/*
 * Listener with one method that takes the loaded pages as a raw List.
 */
package com.zenvibex.core.util;

import java.util.List;

public interface PagesCallback {
	void onPagesLoaded(List result);
}
