/*
 * Selects which SharedPreferences file a setting uses: DEFAULT uses the app's default preferences,
 * the others a private file named by prefsName.
 */
package com.zenvibex.minuum;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public enum PrefScope
{
    DEFAULT(null),
    USER_PREFERENCES("USER_PREFERENCES"),
    LAYOUT_PREFERENCES("LAYOUT_PREFERENCES");

    String prefsName;

    PrefScope(String prefsName)
    {
        this.prefsName = prefsName;
    }

    /**
     * Relies on AppSettings.app holding a Context before any setting is read or written.
     */
    public SharedPreferences getPreferences()
    {
        return getPreferencesFor(AppSettings.app);
    }

    public SharedPreferences getPreferencesFor(Context context)
    {
        return this == DEFAULT ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
