package com.zenvibex.minuum.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import com.zenvibex.minuumfree.R;

/**
 * A listener used to handle when the share button is pressed in the purchase complete dialog.
 * Brings up an {@link android.content.Intent} to share text with another application.
 */
class ShareClickListener implements DialogInterface.OnClickListener {

	final DialogManager manager;
	final private Resources resources;

	ShareClickListener(DialogManager manager, Resources resources) {
		this.manager = manager;
		this.resources = resources;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.purchase_completed_share_text));
		intent.setType("text/plain");
		// The chooser is the intent actually started, so it carries NEW_TASK for the app context.
		// The button's own dismissal closes the dialog.
		Intent shareIntent = Intent.createChooser(intent, resources.getText(R.string.purchase_completed_share_title));
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		manager.app.startActivity(shareIntent);
	}
}
