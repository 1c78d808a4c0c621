/*
 * Describes a drawable as data, either a filled rounded shape with an optional stroke and vertical
 * inset, or a pressed/normal pair. It builds a new Drawable from that data on each toDrawable
 * call.
 */
package com.zenvibex.minuum.ui.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class ThemeDrawableSpec {
	
	@Override
	public Object clone(){
		return this.toDrawable();
	}
	
	private boolean isComposite;
	
	// The radii of the drawable's corners
	private float[] cornerRadii;
	
	private int color;
	
	private ThemeDrawableSpec pressedSpec;
	private ThemeDrawableSpec normalSpec;
	
    private int insetSize;

	private int strokeColor;
	/**
	 * -1 means no stroke; setStroke replaces it.
	 */
	private int strokeWidth = -1;
	
	public ThemeDrawableSpec(int color, float[] cornerRadii) {
		super();
		this.cornerRadii = cornerRadii;
		this.color = color;
		this.isComposite = false;
	}
	
	public ThemeDrawableSpec(int color, float[] cornerRadii, int insetSize) {
		this.cornerRadii = cornerRadii;
		this.color = color;
		this.isComposite = false;
		this.insetSize = insetSize;
	}
	
	public ThemeDrawableSpec(ThemeDrawableSpec pressedSpec,
			ThemeDrawableSpec normalSpec) {
		super();
		this.pressedSpec = pressedSpec;
		this.normalSpec = normalSpec;
		this.isComposite = true;
	}
	
	public void setStroke(int strokeWidth, int strokeColor){
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
	}
	
	public Drawable toDrawable(){
		
		if (isComposite){
			
			StateListDrawable drawable = new StateListDrawable();
			
			// Pressed is added first because StateListDrawable uses the first matching state, and
			// the wild card matches every state.
			drawable.addState(new int[] {android.R.attr.state_pressed}, pressedSpec.toDrawable());
			drawable.addState(StateSet.WILD_CARD, normalSpec.toDrawable());
			return drawable;
			
		} else {
			
			GradientDrawable drawable = new GradientDrawable();
			
			// Uses the radii array as passed, so it must hold eight values.
			drawable.setCornerRadii(cornerRadii);

			drawable.setColor(color);
			
			if (strokeWidth != -1) {
				drawable.setStroke(strokeWidth, strokeColor);
			}
			if (insetSize > 0) {
				// Insets only the top and bottom by insetSize, leaving left and right at 0.
				InsetDrawable insetDrawable = new InsetDrawable(drawable, 0, insetSize, 0, insetSize);
				return insetDrawable;
			} else {
				return drawable;
			}
		}
	}
}
