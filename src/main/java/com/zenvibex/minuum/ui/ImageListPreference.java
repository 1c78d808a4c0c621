/*
 * List preference whose dialog shows an image beside each entry. The constructor reads an
 * entryImages resource array named in the XML attributes into image ids. onPrepareDialogBuilder
 * hands those ids, the entries and the index of the saved value to ImageListAdapter, which becomes
 * the dialog's list.
 */
package com.zenvibex.minuum.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.zenvibex.minuumfree.R;

public class ImageListPreference extends ListPreference {
	
	// The IDs (or 0s) of the images associated with each list item
	private int[] mEntryImageIds = null;

	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attribute is looked up in the app's own namespace, with 0 as the default when it is
		// absent.
		int entryImagesResource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.zenvibex.minuumfree", "entryImages", 0);
		TypedArray images = context.getResources().obtainTypedArray(entryImagesResource);

		mEntryImageIds = new int[images.length()];
		for (int i = 0; i < images.length(); i++) {
			mEntryImageIds[i] = images.getResourceId(i, 0);
		}
        images.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
	    SharedPreferences prefs = getSharedPreferences();
	    // The saved string is matched against the entry values; findIndexOfValue gives -1 when
	    // nothing matches, e.g. before any value was stored.
	    int indexOfValue = findIndexOfValue(prefs.getString(getKey(), ""));
	    ImageListAdapter adapter = new ImageListAdapter(getContext(), R.layout.prefs_image_list, getEntries(), mEntryImageIds, indexOfValue);

	    builder.setAdapter(adapter, this);
	    super.onPrepareDialogBuilder(builder);
	}

}
