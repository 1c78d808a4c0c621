/*
 * Handles a tap on a theme preview. It shows the keyboard, resolves the tapped position to a
 * theme, then either saves the theme or opens a picker, depending on which theme it is. Finally it
 * redraws the grid so the selection highlight moves.
 */
package com.zenvibex.minuum;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenvibex.minuum.ui.KeyboardTheme;
import com.zenvibex.minuumfree.R;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {

	final ThemeChooserActivity activity;
	
	ThemeItemClickListener(ThemeChooserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.updateKeyboardVisibility(true);
        
        KeyboardTheme newTheme = KeyboardTheme.fromName(activity.themeAdapter.getThemeValue(position));
        KeyboardTheme oldTheme = AppSettings.getTheme();
        
        // CUSTOM is not saved here; the color picker is opened instead.
        if (newTheme == KeyboardTheme.CUSTOM) {
        	ActivityLauncher.COLOR_PICKER.launch(activity);
        } else {
        	AppSettings.setTheme(newTheme);
        }
        
        if (newTheme == KeyboardTheme.CHAMELEON) {
        	ActivityLauncher.CHAMELEON_COLOR_PICKER.launch(activity);
        }

        if (newTheme == KeyboardTheme.DAYNIGHT) {
            Toast.makeText(activity, R.string.theme_daynight_warn, Toast.LENGTH_SHORT).show();
        }

        // Image capture opens only when IMAGE was already the saved theme, so a first tap selects
        // IMAGE and a second tap picks a picture.
        if (newTheme == KeyboardTheme.IMAGE && oldTheme == KeyboardTheme.IMAGE) {
        	activity.launchImageCapture();
        }

        if (newTheme == KeyboardTheme.RANDOM) {
        	// DARK is passed to setTheme before RANDOM, so RANDOM is the last theme set.
        	AppSettings.setTheme(KeyboardTheme.DARK);
        	AppSettings.setTheme(newTheme);
        }
        
        activity.themeAdapter.notifyDataSetChanged();
		
	}

}
