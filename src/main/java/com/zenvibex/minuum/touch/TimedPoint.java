/*
 * Pairs a screen position with a timestamp. Two pairs are equal when their times match and their x
 * and y coordinates match.
 */
package com.zenvibex.minuum.touch;

import android.graphics.Point;

public class TimedPoint {
    public final Point position;
    public final long time;

    public TimedPoint(long time, Point position) {
        super();
        this.time = time;
        this.position = position;
    }

    public boolean equals(Object object) {
        boolean equal = false;
        if (object instanceof TimedPoint) {
            TimedPoint other = (TimedPoint) object;
            // Coordinates are compared one by one, so a null position on either side throws here.
            if (other.time == this.time && other.position.x == this.position.x && other.position.y == this.position.y) {
                equal = true;
            }

        }

        return equal;
    }
}
