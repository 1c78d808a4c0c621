/*
 * Smoothly scrolls the list inside a preference screen's dialog to a given position, and does
 * nothing if the dialog has no ListView with the standard list id.
 */
package com.zenvibex.minuum;

import android.app.Dialog;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

class ScrollToPositionRunnable implements Runnable {
    final MinuumPreferenceFragment fragment;
    private final PreferenceScreen screen;
    private final int position;

    ScrollToPositionRunnable(MinuumPreferenceFragment fragment, PreferenceScreen screen, int position) {
        this.fragment = fragment;
        this.screen = screen;
        this.position = position;
    }

    @Override
    public void run() {
        // The screen's dialog must exist when this runs; it is read afresh on each run.
        Dialog dialog = screen.getDialog();
        View list = dialog.findViewById(android.R.id.list);
        if (list != null && list instanceof ListView) {
            ((ListView)list).smoothScrollToPosition(position);
        }
    }
}
