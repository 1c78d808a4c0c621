package com.zenvibex.minuum;

import android.content.Context;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps track of the keyboard's windows for view debugging: each window registered under a name,
 * and the window that last got focus. One instance per process.
 */
public class ContextHelper {
    private static ContextHelper instance;

    private final Map<View, String> windows = new WeakHashMap<View, String>();
    private View focusedWindow;

    private ContextHelper() {
    }

    public static synchronized ContextHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContextHelper();
        }
        return instance;
    }

    public synchronized void register(View decorView, String name) {
        windows.put(decorView, name);
    }

    public synchronized void refresh(View decorView) {
        focusedWindow = decorView;
    }
}
