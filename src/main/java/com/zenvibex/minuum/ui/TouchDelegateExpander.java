package com.zenvibex.minuum.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Runs via post so the parent has been laid out; before layout its width and height are 0 and the
 * area would be empty. A parent keeps one TouchDelegate, so a later child of the same parent
 * replaces this one.
 */
class TouchDelegateExpander implements Runnable {
    
    private final View parentView;    // Parent view
    private final View childView;    // View that has small touch area    

    TouchDelegateExpander(View parentView, View childView) {
        this.parentView = parentView;
        this.childView = childView;
    }
    
    @Override
    public void run() {
        // The whole area of the parent is delegated to the child view
        Rect delegateArea = new Rect(0, 0, parentView.getWidth(), parentView.getHeight());
        TouchDelegate touchDelegate = new TouchDelegate(delegateArea, childView);
        parentView.setTouchDelegate(touchDelegate);
    }
}
