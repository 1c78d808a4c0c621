/*
 * Dialog callback for the language download screen: completion makes the list adapter redraw its
 * rows, while cancel leaves the list untouched.
 */
package com.zenvibex.minuum;

import com.zenvibex.minuum.ui.DialogCallback;

class LanguageListListener implements DialogCallback {
    final LanguageDownloadActivity activity;

    LanguageListListener(LanguageDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete() {
        activity.languageAdapter.notifyDataSetChanged();

    }
}
