/*
 * Negative button of the upgrade dialog: closes the colour picker activity without opening
 * anything else.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;

class UpgradeNegativeClickListener implements DialogInterface.OnClickListener {
    final ColorPickerActivity activity;

    UpgradeNegativeClickListener(ColorPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
