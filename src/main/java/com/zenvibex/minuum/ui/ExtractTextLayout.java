/*
 * Linear layout that handles action-mode requests from child views itself. It wraps the callback
 * in an ActionModeWrapper, keeps it in actionMode and announces a window-state change to
 * accessibility services, rather than passing the request up to its parent.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

public class ExtractTextLayout extends LinearLayout {
    ActionMode actionMode;

    public ExtractTextLayout(Context context) {
        super(context);
    }

    public ExtractTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ActionMode startActionModeForChild(View originalView,
            ActionMode.Callback callback) {
            actionMode = new ActionModeWrapper(this, callback);
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            return actionMode;
    }
}
