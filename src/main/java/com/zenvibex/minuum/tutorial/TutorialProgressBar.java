/*
 * Row of progress bubbles, one per child view, each a FrameLayout holding filled, hollow, check
 * and number views. initBubbles must run after the children exist and before updateProgress, which
 * reads the cached array. updateProgress restyles every bubble for the given state. It then shows
 * bubbles before the index as checked, the bubble at the index as filled with its number, and
 * later bubbles as hollow.
 */
package com.zenvibex.minuum.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvibex.minuumfree.R;

public class TutorialProgressBar extends LinearLayout {

    FrameLayout[] bubbles;

    public TutorialProgressBar(Context context) {
        super(context);
    }

    public TutorialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutorialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initBubbles() {
        int c = getChildCount();
        // Sized to the child count at call time; children added later are not tracked.
        bubbles = new FrameLayout[c];

        for (int i = 0; i < c; i++) {
            // Every child must be a FrameLayout, or the cast throws.
            bubbles[i] = (FrameLayout) getChildAt(i);
            styleBubble(bubbles[i], BubbleState.START);
        }

    }


    public void styleBubble(FrameLayout bubble, BubbleState state) {
        ImageView filled = (ImageView) bubble.findViewById(R.id.progress_bubble_filled);
        ImageView hollow = (ImageView) bubble.findViewById(R.id.progress_bubble_hollow);
        ImageView check = (ImageView) bubble.findViewById(R.id.progress_bubble_check);
        TextView number = (TextView) bubble.findViewById(R.id.progress_bubble_number);

        // END gives the filled and hollow images their own colours, while every other state uses
        // one shared colour for both. The check and number always get the same fixed colour.
        filled.setColorFilter(state == BubbleState.END ? 0xFFF6921E : 0xFF119BD7);
        hollow.setColorFilter(state == BubbleState.END ? 0xFFFFFFFF : 0xFF119BD7);
        check.setColorFilter(0xFFFFFFFF);
        number.setTextColor(0xFFFFFFFF);
    }

    public void updateProgress(int index, BubbleState state) {

        // A negative index leaves every bubble untouched.
        if (index >= 0) {
            for (int i = 0; i < bubbles.length; i++) {
                FrameLayout bubble = bubbles[i];
                // The state is applied to every bubble, not just the current one, so END recolours
                // the whole row.
                styleBubble(bubble, state);

                ImageView filled = (ImageView) bubble.findViewById(R.id.progress_bubble_filled);
                ImageView hollow = (ImageView) bubble.findViewById(R.id.progress_bubble_hollow);
                ImageView check = (ImageView) bubble.findViewById(R.id.progress_bubble_check);
                TextView number = (TextView) bubble.findViewById(R.id.progress_bubble_number);
                if (i < index) {
                    filled.setVisibility(View.VISIBLE);
                    hollow.setVisibility(View.INVISIBLE);
                    check.setVisibility(View.VISIBLE);
                    number.setVisibility(View.INVISIBLE);
                }
                else if (i == index) {
                    // Only the current bubble's label is set, to its one-based position; index 2
                    // shows "3". Other bubbles keep their old text while it is hidden.
                    number.setText(String.valueOf(i + 1));

                    filled.setVisibility(View.VISIBLE);
                    hollow.setVisibility(View.INVISIBLE);
                    // In END the current bubble shows a check in place of its number. For 4
                    // bubbles with index 2 and TYPING: bubbles 0 and 1 are checked, bubble 2 shows
                    // "3" and bubble 3 is hollow.
                    check.setVisibility(state == BubbleState.END ? View.VISIBLE : View.INVISIBLE);
                    number.setVisibility(state == BubbleState.END ? View.INVISIBLE : View.VISIBLE);
                }
                else if (i > index) {
                    filled.setVisibility(View.INVISIBLE);
                    hollow.setVisibility(View.VISIBLE);
                    check.setVisibility(View.INVISIBLE);
                    number.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
