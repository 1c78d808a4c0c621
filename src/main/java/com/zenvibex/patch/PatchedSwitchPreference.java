/*
 * SwitchPreference whose shorter constructors chain into the three-argument one, passing the
 * platform switchPreferenceStyle as the default style attribute so a preference built without a
 * style still takes the theme's switch styling.
 */
package com.zenvibex.patch;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class PatchedSwitchPreference extends SwitchPreference
{
	public PatchedSwitchPreference(Context context)
	{
		this(context, null);
	}

	public PatchedSwitchPreference(Context context, AttributeSet attr)
	{
		this(context, attr, android.R.attr.switchPreferenceStyle);
	}

	public PatchedSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
