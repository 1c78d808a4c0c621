/*
 * Binds the download activity to a local service: on connect the binder is cast to LocalBinder and
 * its service stored in updateService, which returns to null on disconnect, so readers must allow
 * null.
 */
package com.zenvibex.minuum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvibex.minuum.languages.LocalBinder;

class LanguageServiceConnection implements ServiceConnection {
    final LanguageDownloadActivity activity;

    LanguageServiceConnection(LanguageDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder) service;
        activity.updateService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.updateService = null;
    }
}
