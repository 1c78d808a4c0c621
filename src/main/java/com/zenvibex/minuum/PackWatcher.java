package com.zenvibex.minuum;

import android.os.FileObserver;

import java.io.File;

/**
 * Watches the language packs directory and rebuilds the disambiguator when a pack is added, replaced or removed.
 * A download pauses it while it moves the pack's files into place; resuming reloads once for the whole move.
 */
public class PackWatcher extends FileObserver {
    final MinuumApplication app;

    PackWatcher(MinuumApplication app, File packsDirectory) {
        super(packsDirectory.getAbsolutePath(), CREATE | DELETE | MOVED_FROM | MOVED_TO);
        this.app = app;
    }

    public void setWatching(boolean watching) {
        if (watching) {
            startWatching();
            app.getKeyboardSetup().queueRebuild();
        } else {
            stopWatching();
        }
    }

    @Override
    public void onEvent(int event, String path) {
        app.getKeyboardSetup().queueRebuild();
    }
}
