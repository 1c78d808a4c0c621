/*
 * Adapter for a preference list whose rows show an image beside a checkable label. Each row's
 * image comes from the resource-id array at the same position, so that array must be at least as
 * long as the contents. Only the row at selectedIndex is checked.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.zenvibex.minuumfree.R;

public class ImageListAdapter extends ArrayAdapter {

	private int selectedIndex = 0;

	private int[] imageResIds = null;

	public ImageListAdapter(Context context, int rowView, CharSequence[] contents, int[] imageResIds, int selectedIndex) {
		super(context, rowView, contents);
		this.selectedIndex = selectedIndex;
		this.imageResIds = imageResIds;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so rows are never reused.
		View row = LayoutInflater.from(getContext()).inflate(R.layout.prefs_image_list, parent, false);
		ImageView im = (ImageView) row.findViewById(R.id.image);
		im.setImageResource(imageResIds[position]);

		CheckedTextView check = (CheckedTextView) row.findViewById(R.id.check);
		check.setText((CharSequence)getItem(position));
		if (position == selectedIndex) {
			check.setChecked(true);
		}
		return row;
	}
}
