/*
 * TextView that recovers from an IndexOutOfBoundsException during measuring, gravity changes or
 * setting text by replacing the text with its plain String form, which drops any spans, and then
 * repeating the call once.
 */
package com.zenvibex.patch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PatchedTextView extends TextView {

	public PatchedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PatchedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PatchedTextView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (IndexOutOfBoundsException e) {
			// This goes through the overridden setText, so a failure while setting the plain copy
			// is caught there; the repeated onMeasure is not guarded.
			this.setText(this.getText().toString());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	public void setGravity(int gravity) {
		try {
			super.setGravity(gravity);
		} catch (IndexOutOfBoundsException e) {
			this.setText(this.getText().toString());
			super.setGravity(gravity);
		}
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		try {
			super.setText(text, type);
		} catch (IndexOutOfBoundsException e) {
			// The String goes back through this override via the one-argument setText; text must
			// be non-null here.
			this.setText(text.toString());
		}
	}
}
