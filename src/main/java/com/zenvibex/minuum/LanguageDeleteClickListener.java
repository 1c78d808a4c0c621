/*
 * Dialog click listener that ignores which button was pressed and asks the activity's language
 * manager to start deleting the pack named at construction.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;

class LanguageDeleteClickListener implements DialogInterface.OnClickListener {
    final LanguageDownloadActivity activity;
    private final String packName;

    LanguageDeleteClickListener(LanguageDownloadActivity activity, String packName) {
        this.activity = activity;
        this.packName = packName;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.languageManager.startDeletion(activity, packName);
    }
}
