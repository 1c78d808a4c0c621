/*
 * Base for shift-menu entries. Each is a click listener that holds the keyboard service and
 * supplies setIcon, which create calls while binding a button.
 */
package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;

abstract class ShiftMenuItem implements View.OnClickListener {
    MinuumKeyboardService service;

    protected ShiftMenuItem(MinuumKeyboardService service) { this.service = service; }

    abstract void setIcon(ImageButton button);
}
