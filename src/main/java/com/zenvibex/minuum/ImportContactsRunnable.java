/*
 * Teaches the keyboard each word taken from the device contacts on a worker thread, reporting
 * progress through the fragment's shared dialog. It waits for the keyboard setup to be ready,
 * loads the words, learns them in order while downloading stays true, then stops the dialog,
 * stores a count message in the fragment's language field and posts loadRunnable to the shared
 * handler.
 */
package com.zenvibex.minuum;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.service.ContactNameLoader;
import com.zenvibex.minuumfree.R;

class ImportContactsRunnable implements Runnable {
    final ImportContactsClickListener parent;

    ImportContactsRunnable(ImportContactsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_IMPORT_CONTACTS);
        UsageTracker.getInstance().recordEvent(EventType.IMPORT_CONTACTS);
        while (parent.fragment.downloading && !parent.fragment.application.getKeyboardSetup().isReady())
            Thread.yield();
        ContactNameLoader loader = new ContactNameLoader(parent.fragment.application.getContentResolver());
        String[] words = loader.loadContactWords();
        parent.fragment.progressDialog.setMax(words.length);
        // Clearing downloading ends the loop before the next word; the steps after the loop run
        // either way.
        for (int i = 0; i < words.length && parent.fragment.downloading; i++) {
            parent.fragment.progressDialog.setProgress(i);
            parent.fragment.application.getKeyboardSetup().learnWordWithFlags(words[i], 1, true, true);
            parent.fragment.delayedProgressDialog.showSoon();
        }
        parent.fragment.progressDialog.setProgress(words.length);
        parent.fragment.delayedProgressDialog.stop();
        parent.fragment.language = parent.fragment.application.getResources().getString(R.string
                .preferences_activity_contact_load_success, words.length);
        MinuumPreferenceFragment.handler.post(parent.fragment.loadRunnable);
    }
}
