/*
 * Callback that receives the integer index of a selected item.
 */
package com.zenvibex.minuum.ui;

public interface IndexSelectListener {
    void onIndexSelected(int i);
}
