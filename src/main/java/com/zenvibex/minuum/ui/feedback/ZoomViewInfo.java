package com.zenvibex.minuum.ui.feedback;

import com.zenvibex.minuum.MinuumKeyboardService;

/**
 * State of the 1D zoom popup, shared with the key renderer so it can draw the zoomed range and
 * the selected key under the popup. All X values are in primary keyboard coordinates.
 */
public class ZoomViewInfo {

	final MinuumKeyboardService service;
	private final ZoomView1D zoomView;

	public int left;
	public int right;
	public int firstIndex;
	public int lastIndex;
	public int selectedKeyIndex;
	public int highlightLeft;
	public int highlightRight;
	public int hintedKeyIndex;
	public boolean hintsExpanded;

	public ZoomViewInfo(MinuumKeyboardService service, ZoomView1D zoomView) {
		this.service = service;
		this.zoomView = zoomView;
		reset();
	}

	public void reset() {
		left = 0;
		right = 0;
		firstIndex = -1;
		lastIndex = -1;
		selectedKeyIndex = -1;
		highlightLeft = 0;
		highlightRight = 0;
		hintedKeyIndex = -1;
		hintsExpanded = false;
	}

	public boolean isActive() {
		return zoomView.isShowing();
	}

	public int getStartIndex() {
		return firstIndex;
	}

	public int getEndIndex() {
		return lastIndex;
	}

	public int getSelectedIndex() {
		return selectedKeyIndex;
	}

	public int getRangeLeftX() {
		return left;
	}

	public int getRangeRightX() {
		return right;
	}

	public int getSelectedLeftX() {
		return highlightLeft;
	}

	public int getSelectedRightX() {
		return highlightRight;
	}
}
