package com.zenvibex.minuum;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * HoloColorPicker's colour wheel with what the colour screens need beyond version 1.5:
 * saturation and value factors that adapt the picked colour to the light or dark scheme,
 * and an enabled state that a tap on the centre toggles (a disabled wheel means "no custom colour").
 */
public class ColorPicker extends com.larswerkman.holocolorpicker.ColorPicker {

	public interface OnEnabledListener {
		void onEnabledChanged(boolean enabled);
	}

	private float saturateFactor = 1f;
	private float valueFactor = 1f;
	private OnEnabledListener onEnabledListener;
	private boolean centerPressed;
	private boolean touching;
	private int wheelColor;

	public ColorPicker(Context context) {
		super(context);
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSaturateFactor(float saturateFactor) {
		this.saturateFactor = saturateFactor;
	}

	public void setValueFactor(float valueFactor) {
		this.valueFactor = valueFactor;
	}

	public void setOnEnabledListener(OnEnabledListener listener) {
		onEnabledListener = listener;
	}

	/** The colour chosen on the wheel: set from the settings or a link, or picked by a touch. */
	@Override
	public int getColor() {
		return wheelColor;
	}

	@Override
	public void setColor(int color) {
		wheelColor = color;
		super.setColor(color);
	}

	/** The centre shows the scheme; only a touch on the wheel picks a colour, adapted by the factors. */
	@Override
	public void setNewCenterColor(int color) {
		if (touching) {
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			hsv[1] *= saturateFactor;
			hsv[2] *= valueFactor;
			wheelColor = Color.HSVToColor(hsv);
		}
		super.setNewCenterColor(color);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.4f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		float centerRadius = Math.min(getWidth(), getHeight()) * 0.2f;
		boolean inCenter = dx * dx + dy * dy <= centerRadius * centerRadius;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				centerPressed = inCenter;
				break;
			case MotionEvent.ACTION_UP:
				if (centerPressed && inCenter) {
					centerPressed = false;
					setEnabled(!isEnabled());
					if (onEnabledListener != null) onEnabledListener.onEnabledChanged(isEnabled());
					return true;
				}
				break;
		}
		if (centerPressed || !isEnabled()) return true;
		touching = true;
		boolean handled = super.onTouchEvent(event);
		touching = false;
		return handled;
	}
}
