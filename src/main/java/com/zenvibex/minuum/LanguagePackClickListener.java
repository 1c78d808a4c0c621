/*
 * Dialog click listener that starts downloading one pack: whichever button is pressed, it passes
 * the activity and the pack's short name to the activity's language manager.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;

import com.zenvibex.minuum.languages.LanguagePackStatus;

class LanguagePackClickListener implements DialogInterface.OnClickListener {
    final LanguageDownloadActivity activity;
    private final LanguagePackStatus pack;

    LanguagePackClickListener(LanguageDownloadActivity activity, LanguagePackStatus pack) {
        this.activity = activity;
        this.pack = pack;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.languageManager.startDownload(activity, pack.getShortName());
    }
}
