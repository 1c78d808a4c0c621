/*
 * Holds one hint for the highlight layer: its screen bounds, hint type, radius, swipe direction,
 * start delay and scale. The constructors that take a view or an inscribed flag derive the radius
 * from the bounds through computeRadius, and they use UNSPECIFIED direction and zero delay. The
 * other constructors take radius, direction and delay as given, with scale defaulting to 1.
 */
package com.zenvibex.minuum.tutorial;

import android.graphics.Rect;
import android.view.View;

import com.zenvibex.minuum.ui.ViewUtils;

public class GestureHint {

    public final Rect bounds;
    public final HintType type;
    public final int radius;
    public final SwipeDirection direction;
    public final int delay;
    public final float scale;

    public GestureHint(Rect bounds, HintType type, boolean inscribed, float scale) {
        this(bounds, type, computeRadius(bounds, inscribed), SwipeDirection.UNSPECIFIED, 0, scale);
    }

    public GestureHint(Rect bounds, HintType type, int radius, SwipeDirection direction, int delay) {
        this(bounds, type, radius, direction, delay, 1);
    }

    public GestureHint(Rect bounds, HintType type, int radius, SwipeDirection direction, int delay, float scale) {
        this.bounds = bounds;
        this.type = type;
        this.radius = radius;
        this.direction = direction;
        this.delay = delay;
        this.scale = scale;
    }

    public GestureHint(View view, HintType type, boolean inscribed) {
        this(view, type, inscribed, 1);
    }

    public GestureHint(View view, HintType type, boolean inscribed, float scale) {
        // The bounds are measured once, at construction, so later layout changes of the view are
        // not reflected in this hint.
        bounds = ViewUtils.getBoundsOnScreen(view);
        this.type = type;
        this.radius = computeRadius(bounds, inscribed);
        this.direction = SwipeDirection.UNSPECIFIED;
        this.delay = 0;
        this.scale = scale;
    }

    // Half the shorter side when inscribed, otherwise half the diagonal.
    public static int computeRadius(Rect bounds, boolean inscribed) {
        int radius;
        int h = bounds.height();
        int w = bounds.width();
        // For a 60 by 80 rectangle, inscribed gives min(80, 60) / 2 = 30, and otherwise sqrt(3600
        // + 6400) / 2 = 50. Both results are truncated to int.
        if (!inscribed)
            radius = (int) (Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2)) / 2);
        else
            radius = Math.min(h, w) / 2;

        return radius;
    }
}
