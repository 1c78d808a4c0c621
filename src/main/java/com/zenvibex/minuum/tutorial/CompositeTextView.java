/*
 * Shows a focused letter with up to three neighbours on each side, taken from a GlyphRow around a
 * touch position, then highlights or hides them as the tutorial reacts to a chosen key.
 * peripheralViews holds the three left-panel views at indices 0 to 2 and the three right-panel
 * views at 3 to 5, and the inflated layout must contain all of them. reset restores sizes,
 * colours, visibility and empty text before a new round.
 */
package com.zenvibex.minuum.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvibex.minuum.layout.GlyphRow;
import com.zenvibex.minuum.service.LocaleSettings;
import com.zenvibex.minuumfree.R;

public class CompositeTextView extends LinearLayout {

	private TextView mainText;

	private LinearLayout leftPanel;

	private LinearLayout rightPanel;

	private TextView[] peripheralViews;

	public CompositeTextView(Context context) {
		this(context, null);
	}

	public CompositeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CompositeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onFinishInflate() {
		mainText = (TextView) findViewById(R.id.composite_textview_main);
		leftPanel = (LinearLayout) findViewById(R.id.composite_textview_peripheral_left);
		rightPanel = (LinearLayout) findViewById(R.id.composite_textview_peripheral_right);
		peripheralViews = new TextView[] { (TextView) leftPanel.findViewById(R.id.composite_textview_peripheral_1),
				(TextView) leftPanel.findViewById(R.id.composite_textview_peripheral_2),
				(TextView) leftPanel.findViewById(R.id.composite_textview_peripheral_3),

				(TextView) rightPanel.findViewById(R.id.composite_textview_peripheral_4),
				(TextView) rightPanel.findViewById(R.id.composite_textview_peripheral_5),
				(TextView) rightPanel.findViewById(R.id.composite_textview_peripheral_6), };
	}

	/**
	 * Displays a cluster of the words in range.
	 * 
	 * @param glyphRow
	 * @param x
	 */
	public void showSuggestions(GlyphRow glyphRow, float x) {
		int focusIndex = glyphRow.indexAt(x);
		// The window is clamped to the row, e.g. focus 1 in a 10-item row covers 0..4.
		int begin = Math.max(0, focusIndex - 3);
		int end = Math.min(focusIndex + 3, glyphRow.size() - 1);
		for (int i = begin; i <= end; i++) {
			String word = glyphRow.getText(i);
			if (word == null) {
				continue;
			}
			word = word.toUpperCase(LocaleSettings.instance.getLocale());
			if (i == focusIndex) {
				mainText.setText(word);
			} else {
				int display = i - focusIndex;
				// Offsets map to slots: -3 to 0, -1 to 2, +1 to 3, +3 to 5.
				int base = display > 0 ? 2 : 3;
				int index = base + display;
				TextView targetView = peripheralViews[index];
				targetView.setText(word);
			}
		}
	}

	public void reset() {
		mainText.setVisibility(View.VISIBLE);
		mainText.setAlpha(1f);
		mainText.setTextSize(30);
		mainText.setTextColor(0xff000000);
		mainText.setText("");
		leftPanel.setVisibility(View.VISIBLE);
		rightPanel.setVisibility(View.VISIBLE);
		for (TextView textView : peripheralViews) {
			textView.setVisibility(View.VISIBLE);
			textView.setAlpha(1f);
			textView.setTextSize(10);
			textView.setTextColor(0xffaaaaaa);
			textView.setText("");
		}
	}

	public View highlightKey(char key) {
		TextView highlightView = mainText;
		boolean found = false;
		String letter = String.valueOf(key).toUpperCase(LocaleSettings.instance.getLocale());
		for (TextView textView : peripheralViews) {
			// Comparison is on the locale-uppercased letter; if several views match, the last one
			// is returned.
			if (textView.getText().toString().equals(letter)) {
				textView.setTextColor(0xfff6921e);
				highlightView = textView;
				found = true;
			} else {
				textView.setTextColor(0xffaaaaaa);
				textView.animate().alpha(0).setDuration(1000);
			}
		}
		if (!found) {

			// With no peripheral match, the main text shows the key as given, not uppercased.
			mainText.setText(key + "");
		}
		if (mainText.getText().toString().equals(letter) || !found) {
			mainText.setTextColor(0xfff6921e);
		} else {
			mainText.setTextColor(0xffaaaaaa);
			mainText.animate().alpha(0).setDuration(1000);
		}
		return highlightView;
	}

	public void hideNonMatching(char chosen) {
		boolean matchFound = false;
		String choice = String.valueOf(chosen).toUpperCase(LocaleSettings.instance.getLocale());
		for (int i = 0; i < 6; i++) {
			TextView v = peripheralViews[i];
			boolean match = v.getText().toString().equals(choice);
			if (match) {
				matchFound = true;
				v.setTextSize(30);
				// A match on the left side hides the right panel, and the reverse.
				if (i <= 2) {
					rightPanel.setVisibility(View.GONE);
				} else {
					leftPanel.setVisibility(View.GONE);
				}
			} else {
				v.setVisibility(View.GONE);
			}
		}
		if (!mainText.getText().toString().equals(choice)) {
			if (matchFound) {
				// The main letter is hidden only when a neighbour matched; otherwise it is
				// replaced with the choice.
				mainText.setVisibility(View.GONE);
			} else {
				mainText.setText(choice);
			}
		}
	}

}
