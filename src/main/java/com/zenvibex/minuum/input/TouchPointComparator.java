/*
 * Orders touch traces by start time, earlier first, returning the start-time difference cast to
 * int; starts 100 and 250 give -150. Non-TouchTrace elements make the casts throw
 * ClassCastException.
 */
package com.zenvibex.minuum.input;

import java.util.Comparator;

import com.zenvibex.minuum.touch.TouchTrace;

class TouchPointComparator implements Comparator {
    final TouchController controller;

    public int compare(Object left, Object right) {
        return compareDistance((TouchTrace)left, (TouchTrace)right);
    }

    public int compareDistance(TouchTrace left, TouchTrace right) {
        return (int)(left.getStartTime() - right.getStartTime());
    }

    TouchPointComparator(TouchController controller) {
        super();
        this.controller = controller;
    }
}
