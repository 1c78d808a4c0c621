/*
 * Maps between screen and view-local coordinates using an origin cached by updateOrigin, so the
 * origin must be refreshed after the view moves.
 */
package com.zenvibex.minuum.ui;

import android.view.View;

import com.zenvibex.minuum.MinuumKeyboardService;

class ViewPositionTracker implements CoordinateMapper {
    
    private final MinuumKeyboardService service;
    private final View view;
    private int offsetX;
    private int offsetY;
    
    ViewPositionTracker(MinuumKeyboardService service, View view) {
        this.service = service;
        this.view = view;
    }
    
    @Override
    public final void updateOrigin() {
        int[] viewOrigin = new int[] {0, 0};
        // The input controller fills the array with the view's x and y location.
        service.getInputController().getViewLocation(view, viewOrigin);
        offsetX = viewOrigin[0];
        offsetY = viewOrigin[1];
    }
    
    @Override
    public final int toLocalX(int screenX) {
        // For example, an origin x of 20 turns screen x 120 into local x 100.
        return screenX - offsetX;
    }
    
    @Override
    public final int toScreenX(int localX) {
        return localX + offsetX;
    }
    
    @Override
    public final int toScreenY(int localY) {
        return localY + offsetY;
    }
}
