/*
 * Opens the activity's layout chooser for the language whose short name the list adapter stored as
 * the tapped view's tag.
 */
package com.zenvibex.minuum.languages;

import android.view.View;

class CurrentLanguageClickListener implements View.OnClickListener {
    final LanguageListAdapter adapter;

    CurrentLanguageClickListener(LanguageListAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void onClick(View v) {
        String language = (String) v.getTag();

        adapter.activity.showLayoutChooserFor(language);
    }
}
