/*
 * Dialog click listener bound to the download activity; its click handler does nothing, whatever
 * button index arrives.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final LanguageDownloadActivity activity;

    EmptyDialogClickListener(LanguageDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
    }
}
