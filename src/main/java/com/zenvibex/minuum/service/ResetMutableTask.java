/*
 * Clears the installed word-list caches, resets the mutable data in each named pack's main.db,
 * then rebuilds unigrams once for all packs; it runs on the worker thread for resetMutable.
 */
package com.zenvibex.minuum.service;

import java.io.File;
import java.util.concurrent.CountDownLatch;

class ResetMutableTask implements Runnable {
    final DisambiguationService service;
    private final String[] packNames;
    private final CountDownLatch latch;

    ResetMutableTask(DisambiguationService service, String[] packNames, CountDownLatch latch) {
        this.service = service;
        this.packNames = packNames;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            WordListInstaller.clearCaches(service.app.getAssets(), service.app.getFilesDir());
            for (File packDir : service.getPackFiles(packNames)) {
                File mainDb = new File(packDir, "main.db");
                service.engine.resetMutable(mainDb.getAbsolutePath());
            }
            this.service.engine.rebuildUnigrams();
        } finally {
            // Counting down in finally releases the waiting caller even when a step throws.
            latch.countDown();
        }
    }
}
