/*
 * Shift-menu entry that shows the back icon and, when tapped, switches the input controller's
 * keyboard to the letters mode.
 */
package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuumfree.R;

class BackItem extends ShiftMenuItem {

    BackItem(MinuumKeyboardService service) { super(service); }

    @Override
    void setIcon(ImageButton button) {
        button.setImageResource(R.drawable.icon_back);
    }

    @Override
    public void onClick(View v) {
        service.getInputController().changeKeyboard(com.zenvibex.minuum.layout.KeyboardMode.LETTERS);
    }
}
