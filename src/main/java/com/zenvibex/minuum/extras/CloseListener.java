/*
 * Negative-button handler for the search dialog that only dismisses the dialog it belongs to.
 */
package com.zenvibex.minuum.extras;

import android.content.DialogInterface;

class CloseListener implements DialogInterface.OnClickListener {

    final SearchBonus bonus;

    CloseListener (SearchBonus context) {
        bonus = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
