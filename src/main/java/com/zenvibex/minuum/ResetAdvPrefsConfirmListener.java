/*
 * Restores default settings once confirmed, rebuilds the preference list from its XML, and
 * restarts the hosting activity with the same intent and no transition animation.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvibex.minuumfree.R;

class ResetAdvPrefsConfirmListener implements DialogInterface.OnClickListener {
    final ResetAdvPrefsClickListener parent;

    ResetAdvPrefsConfirmListener(ResetAdvPrefsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        AppSettings.applyDefaults();

        // Reloads the activity, replaces screen from scratch
        parent.fragment.setPreferenceScreen(null);
        parent.fragment.addPreferencesFromResource(R.xml.minuum_preferences);

        Intent i = parent.fragment.getMainActivity().getIntent();
        // Transitions are suppressed both before finish and before startActivity, together with
        // the no-animation flag, so the restart looks like an in-place refresh.
        parent.fragment.getMainActivity().overridePendingTransition(0, 0);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        parent.fragment.getMainActivity().finish();
        parent.fragment.getMainActivity().overridePendingTransition(0, 0);
        parent.fragment.getMainActivity().startActivity(i);

    }
}
