/*
 * Restyles one setup step's background, icon, secondary icon and text color for a state of
 * INACTIVE (0), ACTIVE (1) or DONE (2). The state is used as an index into the parallel
 * resource-id arrays.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvibex.minuumfree.R;

public class StateViewUpdater {
	static final int INACTIVE = 0;
	static final int ACTIVE = 1;
	static final int DONE = 2;

	StepViews stepViews;
	private int[] backgroundResIds;
	private int[] iconResIds;
	private int[] secondaryIconResIds;
	Activity activity;

	/**
	 * Leaves every field unset; stepViews, the three arrays and activity must all be assigned
	 * before updateState is called.
	 */
	public StateViewUpdater() {

	}

	public StateViewUpdater(StepViews stepViews, int[] bgRes, int[] iconRes, int[] secondaryIconRes, int state, Activity setupActivity) {
		this.stepViews = stepViews;
		backgroundResIds = bgRes;
		iconResIds = iconRes;
		secondaryIconResIds = secondaryIconRes;
		activity = setupActivity;
		updateState(state);
	}


	void updateState(int state) {
		View bgView = activity.findViewById(stepViews.getBackgroundId());
		ImageView iconView = (ImageView) activity.findViewById(stepViews.getIconId());
		ImageView secondaryIconView = (ImageView) activity.findViewById(stepViews.getSecondaryIconId());
		TextView textView = (TextView) activity.findViewById(stepViews.getTextId());

		// Any view missing from the activity is skipped; each array needs at least three entries,
		// one per state.
		if (bgView != null)
			bgView.setBackgroundResource(backgroundResIds[state]);
		if (textView != null) {
			// DONE greys the label; the other states use black.
			if (state == 2)
				textView.setTextColor(activity.getResources().getColor(R.color.dark_grey));
			else
				textView.setTextColor(activity.getResources().getColor(android.R.color.black));
		}
		if (iconView != null) {
			// Stops any running icon animation before the icon image is swapped.
			iconView.clearAnimation();
			iconView.setImageResource(iconResIds[state]);
		}
		if (secondaryIconView != null) {
			secondaryIconView.setImageResource(secondaryIconResIds[state]);
		}
	}
}
