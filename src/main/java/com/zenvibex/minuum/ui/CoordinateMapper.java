/*
 * Converts pixel positions between a view's local coordinates and an outer space, using an origin
 * that updateOrigin refreshes.
 */
package com.zenvibex.minuum.ui;

public interface CoordinateMapper {
    void updateOrigin();
    int toLocalX(int keyboardXPixel);
    int toScreenX(int popupXPixel);
    int toScreenY(int popupYPixel);
}
