/*
 * Dismisses the activity's progress dialog when run, but only while it is showing, so a late run
 * does nothing.
 */
package com.zenvibex.minuum;

class PreferenceDismissRunnable implements Runnable {
    final MinuumPreferenceActivity activity;

    PreferenceDismissRunnable(MinuumPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
    }
}
