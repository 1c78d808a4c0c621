/*
 * Broadcast receiver that keeps the language download screen current. Pack-change and
 * remote-update broadcasts make the list adapter redraw every row. Progress broadcasts update only
 * the row whose view tag equals the pack name. Any other action is ignored.
 */
package com.zenvibex.minuum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvibex.minuum.languages.LanguageItemView;
import com.zenvibex.minuum.logging.MinuumLogger;

class DownloadProgressReceiver extends BroadcastReceiver {
    final LanguageDownloadActivity activity;

    DownloadProgressReceiver(LanguageDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("packs_changed".equals(intent.getAction())) {
            activity.languageAdapter.notifyDataSetChanged();
            MinuumLogger.instance.debug("Packs changed");
        } else if ("remote_updated".equals(intent.getAction())) {
            activity.languageAdapter.notifyDataSetChanged();
            MinuumLogger.instance.debug("Remote updated");
        } else if ("dl_progress".equals(intent.getAction())) {
            float progress = intent.getFloatExtra("progress", 0f);
            String laguageName = intent.getStringExtra("lang_pack_name");
            // The tag lookup searches only views currently in the list, so progress for a pack
            // whose row is off screen is dropped; a missing progress extra counts as 0.
            LanguageItemView pack = (LanguageItemView) activity.languageList.findViewWithTag(laguageName);
            if (pack != null) {
                pack.setDownloadProgress(progress);
            }
        }
    }
}
