package com.zenvibex.minuum.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "packs_changed" while the keyboard is shown: a language pack was installed or removed, so the
 * language label (shown only with more than one pack) is brought up to date.
 */
class PacksChangedReceiver extends BroadcastReceiver {
    final InputController outer;

    PacksChangedReceiver(InputController outer) {
        this.outer = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (outer.keyboardView != null) {
            outer.keyboardView.updateLanguageLabel();
        }
    }
}
