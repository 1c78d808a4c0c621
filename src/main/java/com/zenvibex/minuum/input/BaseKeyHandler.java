/*
 * Base for key handlers that act through an input controller: subclasses share it via the
 * protected keyboard field and reach its keyboard and primary views through final helpers that
 * simply delegate.
 */
package com.zenvibex.minuum.input;

import com.zenvibex.minuum.ui.MinuumKeyboardView;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;

public abstract class BaseKeyHandler {
    protected final InputController keyboard;

    protected BaseKeyHandler(InputController controller) {
        this.keyboard = controller;
    }

    protected final MinuumKeyboardView getKeyboardView() {
        return keyboard.getKeyboardView();
    }

    protected final PrimaryKeyboardView getPrimaryView() {
        return keyboard.getPrimaryKeyboardView();
    }
}
