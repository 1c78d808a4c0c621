/*
 * Feeds the theme chooser's sticky-header grid. Two parallel resource arrays, preview images and
 * theme values, supply one cell per position. The owning ThemeChooserActivity supplies the layout
 * inflater, the per-section cell counts in themeSpans and the header labels in themeNames. Each
 * cell shows its preview image, and a padding-free background marks the currently saved theme.
 */
package com.zenvibex.minuum;

import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.zenvibex.minuum.ui.KeyboardTheme;
import com.zenvibex.minuumfree.R;

public class ThemePreviewAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

	private int[] previewImageIds = null;
	/**
	 * Parallel to previewImageIds: entry i is the theme name for the preview at position i.
	 */
	private String[] themeValues = null;
	private Context context;
	final ThemeChooserActivity chooserActivity;
	
	public ThemePreviewAdapter(ThemeChooserActivity chooserActivity, Context context) {
		this.chooserActivity = chooserActivity;
		this.context = context;
		TypedArray imageIds = context.getResources().obtainTypedArray(R.array.theme_preview_images);
		previewImageIds = new int[imageIds.length()];
		for (int i = 0; i < imageIds.length(); i++) {
			previewImageIds[i] = imageIds.getResourceId(i, 0);
		}
		// Recycling returns the TypedArray to the system, so the values are copied into plain
		// arrays first.
		imageIds.recycle();
		TypedArray values = context.getResources().obtainTypedArray(R.array.theme_values);
		themeValues = new String[values.length()];
		for (int i = 0; i < values.length(); i++) {
			themeValues[i] = values.getString(i);
		}
		values.recycle();
	}
	
	@Override
	public int getCount() {
		// The cell count comes from the image array, so both resource arrays must have the same
		// length.
		return previewImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return getThemeValue(position);
	}

	public String getThemeValue(int position) {
		// Out-of-range positions yield null rather than throwing.
		return (position >= 0 && position < themeValues.length) ? themeValues[position] : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The drawable's resource id doubles as the item id.
		return previewImageIds[position];
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView option = null;
		// For a position outside themeValues, the method returns null.
		if (position >= 0 && position < themeValues.length) {
			if (convertView == null) {
				option = (ImageView) chooserActivity.layoutInflater.inflate(R.layout.activity_theme_chooser_theme_item, parent, false);
				// On API 21 and up, a new cell gets a 2 dp elevation (for example 6 px at density
				// 3.0) and a state-list animator loaded from theme_elevation_anim.
				if (Build.VERSION.SDK_INT >= 21) {
					int elevation = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
					option.setElevation(elevation);
					option.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.anim.theme_elevation_anim));
				}
			} else {
				option = (ImageView) convertView;
			}
			KeyboardTheme currentTheme = AppSettings.getTheme();
			KeyboardTheme previewTheme = KeyboardTheme.fromName(themeValues[position]);
			// The saved theme's cell gets the background without padding; every other cell gets
			// the padded one.
			if (currentTheme == previewTheme) {
				option.setBackgroundResource(R.drawable.theme_chooser_option_bg);
			} else {
				option.setBackgroundResource(R.drawable.theme_chooser_option_bg_w_padding);
			}
			
			option.setImageResource(previewImageIds[position]);
		}
		return option;
	}
	
	@Override
    public int getCountForHeader(int section) {
        // Section i holds themeSpans[i] cells.
        return chooserActivity.themeSpans[section];
    }

	@Override
    public int getNumHeaders() {
        return chooserActivity.themeSpans.length;
    }

	@Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        TextView headerTextView = null;
        if (convertView == null) {
            headerTextView = (TextView) chooserActivity.layoutInflater
                    .inflate(R.layout.activity_theme_chooser_section_header, parent, false);
        } else {
            headerTextView = (TextView) convertView;
        }
        headerTextView.setText(chooserActivity.themeNames[section]);
        return headerTextView;
    }
}
