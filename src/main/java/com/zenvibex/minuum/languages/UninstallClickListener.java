/*
 * Asks the activity to confirm uninstalling the language whose short name the adapter stored as
 * the tapped uninstall icon's tag.
 */
package com.zenvibex.minuum.languages;

import android.view.View;

class UninstallClickListener implements View.OnClickListener {
    final LanguageListAdapter adapter;

    UninstallClickListener(LanguageListAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void onClick(View view) {
        String language = (String)view.getTag();

        adapter.activity.confirmUninstall(language);
    }
}
