/*
 * When a layout is picked in the dialog, its id is stored as the layout preference under the
 * joined short names, then the dialog closes and the language list redraws.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;

import com.zenvibex.minuum.layout.Layout;

import java.util.List;

/** Saves the layout chosen in the layout dialog for the given languages. */
class LayoutChoiceClickListener implements DialogInterface.OnClickListener {
    final LanguageDownloadActivity activity;
    private final Layout[] layouts;
    private final List<String> shortNames;

    LayoutChoiceClickListener(LanguageDownloadActivity activity, Layout[] layouts, List<String> shortNames) {
        this.activity = activity;
        this.layouts = layouts;
        this.shortNames = shortNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null entry leaves the stored preference as it was, but the dialog still closes and the
        // list still refreshes.
        if (layouts[which] != null) {
            AppSettings.setLayoutPreference(AppSettings.joinLanguages(shortNames), layouts[which].getId());
        }
        dialog.dismiss();
        activity.languageAdapter.notifyDataSetChanged();
    }
}
