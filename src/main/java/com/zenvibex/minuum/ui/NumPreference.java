/*
 * Shows the preference's summary as a format pattern, filled in with the stored integer.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class NumPreference extends Preference {

    public NumPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
   
    @Override
    public CharSequence getSummary() {
        String curr = super.getSummary().toString();
        
        int val = 0;
        try {
            val = getPersistedInt(0);
        } catch (Exception e) {
            // stored value is not an int; fall back to 0
        }
        
        // A summary of "%d min" with a stored 5 yields "5 min"; a pattern with no placeholder
        // comes back unchanged.
        return String.format(curr, val);
    }
}
