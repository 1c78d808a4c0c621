package com.zenvibex.minuum.ui;

import android.os.IBinder;

/**
 * An interface used to provide a window token to AlertDialogs.
 */
public interface WindowTokenProvider {

	/**
	 * Used to provide a window token to an AlertDialog.
	 * @return the window token
	 */
	IBinder getToken();
}
