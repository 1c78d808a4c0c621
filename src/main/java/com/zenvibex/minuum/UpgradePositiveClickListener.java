/*
 * Positive button of the upgrade dialog: opens the preference activity with the buy action, then
 * finishes the colour picker so going back skips it.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;
import android.content.Intent;

class UpgradePositiveClickListener implements DialogInterface.OnClickListener {
    final ColorPickerActivity activity;

    UpgradePositiveClickListener(ColorPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, MinuumPreferenceActivity.class);
        intent.setAction("com.zenvibex.minuum.BUY_ACTION");
        activity.startActivity(intent);
        activity.finish();
    }
}
