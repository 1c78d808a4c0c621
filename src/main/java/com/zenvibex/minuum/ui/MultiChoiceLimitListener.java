package com.zenvibex.minuum.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvibex.minuumfree.R;

/**
 * The listener used to limit how many languages can be selected in the multiple language dialog.
 * If 3 or more languages are selected, the dialog shows an error message and stops allowing
 * additional items to be checked.
 */
class MultiChoiceLimitListener implements DialogInterface.OnMultiChoiceClickListener {

	final DialogManager manager;
	private final boolean[] checkedStates;
	private final DialogHolder dialogHolder;

	MultiChoiceLimitListener(DialogManager manager, boolean[] checkedStates, DialogHolder dialogHolder) {
		this.manager = manager;
		this.checkedStates = checkedStates;
		this.dialogHolder = dialogHolder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		ListView lw = ((AlertDialog)dialog).getListView();
		if (isChecked) {
			// If more than two items have been checked
			if (lw.getCheckedItemCount() > 2) {
				checkedStates[which] = false;
				lw.setItemChecked(which, false);
				// Each toast is shown only once per manager, because its flag stays set.
				if (!manager.singleChoice) {
					Toast.makeText(dialogHolder.getContext(), R.string.multi_lingual_max_languages_reached, Toast.LENGTH_LONG).show();
					manager.singleChoice = true;
				}
			} else if (lw.getCheckedItemCount() > 1 && !manager.multipleLanguages) {
				Toast.makeText(dialogHolder.getContext(), R.string.multi_lingual_is_experimental, Toast.LENGTH_LONG).show();
				manager.multipleLanguages = true;
			}
		}
	}
}
