/*
 * Flashes one row of a preference screen's dialog list toward the accent color. It finds the
 * dialog's ListView, checks that the row at the given adapter position is currently laid out, and
 * animates that row's background from its current color to the accent over 150 ms through
 * RowColorUpdateListener.
 */
package com.zenvibex.minuum;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.zenvibex.minuumfree.R;

class HighlightRowRunnable implements Runnable {
    final MinuumPreferenceFragment fragment;
    private final PreferenceScreen screen;
    private final int position;

    HighlightRowRunnable(MinuumPreferenceFragment fragment, PreferenceScreen screen, int position) {
        this.fragment = fragment;
        this.screen = screen;
        this.position = position;
    }

    @Override
    public void run() {
        View list = screen.getDialog().findViewById(android.R.id.list);
        if (list != null && list instanceof ListView) {
            ListView listView = (ListView)list;
            int visibleItems = listView.getChildCount();
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            // A ListView keeps child views only for visible rows, so 6 children starting at
            // position 10 cover positions 10 to 15.
            int lastVisiblePosition = visibleItems + firstVisiblePosition - 1;

            // Check we're actually on-screen
            if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                View view = listView.getChildAt(position - firstVisiblePosition);
                // Falls back to white when the background is not a plain color, because only a
                // ColorDrawable exposes a color to start from.
                Integer colorFrom = Color.WHITE;
                if (view.getBackground() instanceof ColorDrawable) {
                    colorFrom = ((ColorDrawable)view.getBackground()).getColor();
                }
                Integer colorTo = fragment.getActivity().getResources().getColor(R.color.accent);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(150L);
                colorAnimation.addUpdateListener(new RowColorUpdateListener(this, view));
                colorAnimation.start();
            }
        }
    }
}
