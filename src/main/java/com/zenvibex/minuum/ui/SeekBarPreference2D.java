/*
 * Seek bar preference that sets force2D, so its dialog's text field carries the force2D private
 * IME option.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SeekBarPreference2D extends SeekBarPreference {

    public SeekBarPreference2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        force2D = true;
    }

}
