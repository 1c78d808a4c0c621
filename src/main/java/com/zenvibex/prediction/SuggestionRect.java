/*
 * Integer rectangle given by two corners and normalized on every setBounds, so left never exceeds
 * right, and when left equals right, top never exceeds bottom. When both corners are equal it is a
 * single point, which collapse produces and hasArea detects.
 */
package com.zenvibex.prediction;

public class SuggestionRect {
	public int left, top, right, bottom;
	
	public SuggestionRect() {
		this(0,0,0,0);
	}
	
	public SuggestionRect(int x, int y) {
		this(x,y,x,y);
	}
	
	public SuggestionRect(int left, int top, int right, int bottom) {
		setBounds(left, top, right, bottom);
	}
	
	public void setPoint(int x, int y) {
		setBounds(x,y,x,y);
	}
	
	public void copyFrom(SuggestionRect rect) {
		setBounds(rect.left, rect.top, rect.right, rect.bottom);
	}
	
	public void setBounds(int left, int top, int right, int bottom) {
		this.left = left; this.top = top; this.right = right; this.bottom = bottom;
		
		normalize();
	}
	
	public boolean hasArea() {
		// A line of zero width or zero height still counts as having area; only a single point
		// returns false.
		return left != right || top != bottom;
	}
	
	public void collapse() {
		normalize();
		right = left;
		bottom = top;
	}
	
	//in case top,left is to right of bottom,right, swap them
	void normalize() {
		// Example: bounds (5,2)-(1,8) become (1,8)-(5,2) because whole corners are swapped, so top
		// can still exceed bottom when left is smaller than right.
		if (right < left) {
			int temp=left; left=right; right=temp;
			temp=top; top=bottom; bottom=temp;
		}
		else if (left == right && bottom < top) {
			int temp=top; top=bottom; bottom=temp;
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof SuggestionRect) {
			SuggestionRect that = (SuggestionRect)obj;
			if (that.left == left && that.right == right && that.top == top && that.bottom == bottom) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		return "("+left+","+top+") ("+right+","+bottom+")";
	}
}
