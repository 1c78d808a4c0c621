package com.zenvibex.minuum.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.IBinder;

/**
 * A class used to hold a context and the current dialog.
 */
public class DialogHolder {

	private Context context;
	private AlertDialog dialog;
	private DialogManager owner;

	/**
	 * An optional token provider used for offering a Window token for the AlertDialogs.
	 */
	private WindowTokenProvider tokenProvider;

	public DialogHolder(Context context, DialogManager owner) {
		this.context = context;
		this.owner = owner;
		this.tokenProvider = null;
	}

	public DialogHolder(Context context, DialogManager owner, WindowTokenProvider provider) {
		this.context = context;
		this.owner = owner;
		this.tokenProvider = provider;
	}

	/**
	 * The owner's listener is cleared only when a dialog was actually showing, so a repeated
	 * dismiss does nothing.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			owner.clearListener(this);
		}
	}

	/**
	 * Replaces any earlier dialog without dismissing it, then registers this holder with the
	 * owner.
	 */
	public void attachDialog(AlertDialog dialog) {
		this.dialog = dialog;
		owner.setListener(this);
	}

	public Context getContext() {
		return context;
	}

	public boolean hasTokenProvider() {
		return tokenProvider != null;
	}

	public IBinder getWindowToken() {
		// Returns null when no provider was given.
		return tokenProvider != null ? tokenProvider.getToken() : null;
	}
}
