package com.zenvibex.minuum;

import android.preference.Preference;

import com.zenvibex.minuum.ui.KeyboardTheme;

/** Custom colours are set by the colour picker, as from the theme gallery. */
class ThemeSelectChangeListener implements Preference.OnPreferenceChangeListener {
    final MinuumPreferenceFragment fragment;

    ThemeSelectChangeListener(MinuumPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!KeyboardTheme.CUSTOM.toString().equals(newValue)) return true;
        ActivityLauncher.COLOR_PICKER.launch(fragment.getActivity());
        return false;
    }
}
