/*
 * Shows the fragment's progress dialog when run, unless the dialog was never created or the
 * fragment is no longer attached.
 */
package com.zenvibex.minuum;

class ShowProgressRunnable implements Runnable {
    final MinuumPreferenceFragment fragment;

    ShowProgressRunnable(MinuumPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressDialog != null && fragment.getActivity() != null) {
            fragment.progressDialog.show();
        }
    }
}
