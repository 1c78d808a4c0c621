/*
 * Builds a non-cancelable alert with two choices whose window is attached to a caller-supplied
 * window token. showIfNeeded shows it at most once, tracked through a persisted AppSettings flag,
 * unless forced.
 */
package com.zenvibex.minuum.announcement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.ui.MinuumKeyboardView;
import com.zenvibex.minuumfree.R;

public class AnnouncementDialog {
	private AlertDialog dialog;

	public AnnouncementDialog(Context context, MinuumKeyboardView keyboardView, IBinder token) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context.getApplicationContext());
		Resources resources = context.getResources();
		dialog = builder.create();

		dialog.setButton(AlertDialog.BUTTON_POSITIVE,
				resources.getString(R.string.announcement_button_a),
				new AnnouncementButtonAListener(this));
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
				resources.getString(R.string.announcement_button_b),
				new AnnouncementButtonBListener(this));
		dialog.setTitle(resources.getString(R.string.announcement_title));
		dialog.setMessage(resources.getString(R.string.announcement_body));
		// Back-press cannot close the dialog, so it closes only through one of the two buttons.
		dialog.setCancelable(false);
		dialog.setIcon(R.drawable.minuum_icon);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Attaches the dialog to the window identified by the passed token, as an attached dialog
		// of that window.
		layoutParams.token = token;
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(layoutParams);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	public void show() {
		showIfNeeded(false);
	}

	public void showIfNeeded(boolean force) {
		// Unless forced, the dialog is skipped if it was already shown or the SDK is below
		// JELLY_BEAN. Forcing bypasses both checks.
		if (!force && (AppSettings.isAnnouncementPopup() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN))
			return;

		// The flag is set before showing, so the popup counts as shown even if the user never
		// answers.
		AppSettings.setAnnouncementPopup(true);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
		// Once cleared, later dismiss calls do nothing.
		dialog = null;
	}
}
