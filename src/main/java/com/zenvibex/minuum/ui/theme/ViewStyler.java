/*
 * Holds a background, an icon tint and a text colour, and applies whichever of them are set to a
 * view or to a group's direct children.
 */
package com.zenvibex.minuum.ui.theme;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvibex.minuum.ui.ViewUtils;

public class ViewStyler {
	
	public ViewStyler(int backgroundColor, int imageColorFilter, int textColor) {
		super();
		this.backgroundColor = backgroundColor;
		this.imageColorFilter = imageColorFilter;
		this.textColor = textColor;
	}
	public ViewStyler(ThemeDrawableSpec backgroundSpec, int imageColorFilter, int textColor) {
		super();
		this.backgroundSpec = backgroundSpec;
		this.imageColorFilter = imageColorFilter;
		this.textColor = textColor;
	}
	int backgroundColor = 0;
	ThemeDrawableSpec backgroundSpec;
	int imageColorFilter = 0;
	int textColor = 0;
	
	public ViewStyler applyTo(View view) {
		
		// A value of 0 means unset, so fully transparent black can never be applied; when a spec
		// is also set, it replaces this colour.
		if (backgroundColor != 0) {
			view.setBackgroundColor(backgroundColor);
		}
		
		if (backgroundSpec != null) {
			ViewUtils.setBackgroundCompat(view, backgroundSpec.toDrawable());
		}
		
		// SRC_IN keeps the image's shape and replaces its colour with the filter colour.
		if (imageColorFilter != 0 && view instanceof ImageView) {
			((ImageView)view).setColorFilter(imageColorFilter,PorterDuff.Mode.SRC_IN);
		}
		
		if (textColor != 0 && view instanceof TextView) {
			((TextView)view).setTextColor(textColor);
		}
		return this;
	}
	
	public ViewStyler applyToChildren(ViewGroup viewGroup) {

		// Styles only direct children; a nested group is styled as a single view, not descended
		// into.
		for (int i = 0; i < viewGroup.getChildCount(); i++){
			
			applyTo(viewGroup.getChildAt(i));
		
		}
		
		return this;
	}
	
}
