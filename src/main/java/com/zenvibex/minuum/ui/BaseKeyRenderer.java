/*
 * Base for key renderers: subclasses must implement draw and getRows, and the layout, touch, show,
 * resize, theme and reset hooks do nothing unless overridden. The constructor does not set the
 * service, so setService must be called before a subclass reads it.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Canvas;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.layout.Keyboard2;
import com.zenvibex.minuum.touch.Pointer;

public abstract class BaseKeyRenderer {

    protected MinuumKeyboardService service;
    boolean enabled;
    
    public BaseKeyRenderer() {
        // The enabled flag starts from the secondary-rendering setting, and setEnabled can
        // override it later.
        this.enabled = AppSettings.isSecondaryRendered();
    }
    
    public abstract void draw(Keyboard2 keyboard, Canvas canvas);

    public void setService(MinuumKeyboardService service) {
        this.service = service;
    }

    public void layout(Keyboard2 keyboard) { }

    public abstract int getRows();

    void reset() { }

    public void onKeyDown(Pointer pointer) {}

    public void onShow() {}

    public void onKeyUp(Pointer pointer) {}

    public void onSizeChanged(int width, int height) {}

    public void applyTheme() {}
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
