/*
 * onCreate fills a sticky-header grid from ThemePreviewAdapter, sends grid taps to
 * ThemeItemClickListener and sends the show-keyboard button to KeyboardToggleListener. A photo for
 * the IMAGE theme is picked through launchImageCapture, and its URI reaches a
 * BackgroundImageLoader in onActivityResult. saveBitmap writes a bitmap to
 * ThemeCatalog.CACHE_FILE, and refreshKeyboardView makes a running keyboard reload its theme
 * catalog. Analytics sessions open in onStart and close in onStop.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

import java.io.FileOutputStream;
import java.io.IOException;

/** The theme gallery: a grid of theme previews under sticky section headers; a tap chooses the theme. */
public class ThemeChooserActivity extends Activity {

	/**
	 * Request code that lets onActivityResult recognise the result of the image pick.
	 */
	private static final int PICK_IMAGE_REQUEST = 1;

	ThemePreviewAdapter themeAdapter;
	LayoutInflater layoutInflater;
	MinuumApplication application;

	/** Number of themes under each header, in the order of R.array.theme_values. */
	int[] themeSpans = new int[]{6, 2, 13, 4, 4, 4, 4, 7};
	/**
	 * Eight header titles, one for each entry of themeSpans and in the same order.
	 */
	String[] themeNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_chooser);

		application = (MinuumApplication) getApplication();
		layoutInflater = getLayoutInflater();
		themeNames = new String[]{
				getString(R.string.theme_section_material), getString(R.string.theme_section_classic),
				getString(R.string.theme_section_fancy), getString(R.string.theme_section_rhombus),
				getString(R.string.theme_section_colourblur), getString(R.string.theme_section_nature),
				getString(R.string.theme_section_geo), getString(R.string.theme_section_special)};

		themeAdapter = new ThemePreviewAdapter(this, this);
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) findViewById(R.id.theme_grid);
		grid.setAdapter(themeAdapter);
		grid.setOnItemClickListener(new ThemeItemClickListener(this));

		findViewById(R.id.theme_show_keyboard).setOnClickListener(new KeyboardToggleListener(this));
	}

	@Override
	public void onStart() {
		super.onStart();
		CompositeTracker.getInstance().startSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds the visible previews, so changes made while the gallery was in the background
		// show up.
		themeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
		CompositeTracker.getInstance().stopSession(this);
	}

	void updateKeyboardVisibility(boolean inPickerMode) {
		// BuildFlags.isTablet is false in this build, so this test always passes and inPickerMode
		// has no effect.
		if (!inPickerMode || !BuildFlags.isTablet) {
			MinuumKeyboardService keyboardService = application.getKeyboardService();
			if (keyboardService != null) {
				// toggleSoftInput flips visibility, so it is called only while the keyboard's
				// input is inactive; calling it while input is active would hide the keyboard.
				if (!keyboardService.getInputController().isInputActive()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, 0);
				}
			}
		}
	}

	/** Lets the user pick a photo for the IMAGE theme. */
	void launchImageCapture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick that carries a URI is loaded; cancelled picks and other request
		// codes go to super.
		if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
			new BackgroundImageLoader(this, this, data.getData()).execute();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	void saveBitmap(Bitmap bitmap) throws IOException {
		// The mkdirs result is ignored; if the directory is missing, the FileOutputStream
		// constructor throws, and the IOException reaches the caller.
		ThemeCatalog.CACHE_FILE.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(ThemeCatalog.CACHE_FILE);
		try {
			// The bitmap is written as JPEG at quality 90, and the finally block closes the stream
			// even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	void refreshKeyboardView() {
		MinuumKeyboardService keyboardService = application.getKeyboardService();
		if (keyboardService != null) {
			keyboardService.getInputController().getThemeCatalog().refresh();
		} else {
			// Without a running keyboard service there is nothing to refresh, so only a debug line
			// is logged.
			MinuumLogger.instance.debug("No keyboard to refresh");
		}
	}
}
