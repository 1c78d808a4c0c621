/*
 * Contract every key handler here implements: boolean touch handling, cancelling a press, showing,
 * and label, icon and layout updates.
 */
package com.zenvibex.minuum.input;

import android.view.MotionEvent;

public interface TouchHandler {
    boolean handleTouch(MotionEvent event);

    void cancelPress();

    void show();

    void setLabel(String label);

    void setIconResource(int iconId);

    void setLayout(int layoutId);
}
