/*
 * TextView that holds a target word and marks typing progress by underlining and bolding a span of
 * it.
 */
package com.zenvibex.minuum.tutorial;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class FeedbackTextView extends TextView {

	String expectedText;

	public FeedbackTextView(Context context) {
		super(context);
	}

	public FeedbackTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedbackTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setProgress(int progress) {
		if (expectedText != null) {
			Spannable s = new SpannableString(expectedText);
			// Spans cover indices 1 to progress, e.g. progress 2 styles characters 1 and 2;
			// progress + 1 must not exceed the word length, and nothing happens before
			// setExpectedText.
			s.setSpan(new UnderlineSpan(), 1, progress + 1, 0);
			s.setSpan(new StyleSpan(Typeface.BOLD), 1, progress + 1, 0);
			setText(s);
		}

	}

	public void setExpectedText(String word) {
		expectedText = word;
		super.setText(word);
	}

}
