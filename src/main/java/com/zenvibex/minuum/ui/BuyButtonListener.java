/*
 * Handles the dialog's buy button by opening the preference activity with a buy action in a fresh
 * task.
 */
package com.zenvibex.minuum.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvibex.minuum.MinuumPreferenceActivity;

class BuyButtonListener implements DialogInterface.OnClickListener {
    
    final DialogManager dialogManager;
    
    BuyButtonListener(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The application context is used here, so NEW_TASK is needed; CLEAR_TASK, which works
        // only together with it, clears the old task first.
        final Intent intent = new Intent(dialogManager.app, MinuumPreferenceActivity.class);
        intent.setAction("com.zenvibex.minuum.BUY_ACTION");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogManager.app.startActivity(intent);
    }
}
