/*
 * Seek bar preference that sets force1D, so its dialog's text field carries the force1D private
 * IME option.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SeekBarPreference1D extends SeekBarPreference {

    public SeekBarPreference1D(Context context, AttributeSet attrs) {
        super(context, attrs);
        force1D = true;
    }

}
