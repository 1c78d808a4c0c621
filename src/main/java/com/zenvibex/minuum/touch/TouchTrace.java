/*
 * Records one touch pointer's path as timed points and carries the per-touch state that gesture
 * handling reads and sets: keys, key group and index, direction, phase, gesture, tap and hold
 * actions, and flags. addPoint caps the list while always keeping the first point. Start time
 * comes from that first point, and end time is set from outside. handleRelease uses the direction
 * and the span from start to end to move the trace into action selection, highlighting the pressed
 * key, or into zoom selection with the direction cleared.
 */
package com.zenvibex.minuum.touch;

import android.graphics.Point;

import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.input.KeyAction;
import com.zenvibex.minuum.input.SwipeGestureHandler;
import com.zenvibex.minuum.layout.Button2;
import com.zenvibex.minuum.layout.Glyph;

import java.util.ArrayList;
import java.util.List;

public class TouchTrace extends Pointer {
    /**
     * Off-screen position used as the captured point until captureLastPointCheck stores a real
     * one.
     */
    private static final TimedPoint DEFAULT_POINT = new TimedPoint(0L, new Point(-1000, -1000));
    private final int id;
    private final List points;
    private Glyph keyGroup;
    private int keyIndex;
    private Button2 pressedKey;
    private Button2 releasedKey;
    private boolean consumed;
    private Runnable holdAction;
    private Runnable tapAction;
    private TimedPoint capturedPoint;
    private boolean cancelled;
    private KeyAction gestureAction;
    private Direction direction;
    private Phase phase;
    private long endTime;
    public int anchorX;
    public int anchorY;
    private boolean longPress;
    private boolean handled;

    public TouchTrace(int index) {
        // anchorX and anchorY start at Integer.MIN_VALUE; nothing in this class changes them
        // afterwards.
        this.anchorX = Integer.MIN_VALUE;
        this.anchorY = Integer.MIN_VALUE;
        this.capturedPoint = DEFAULT_POINT;
        this.keyGroup = Glyph.EMPTY;
        this.keyIndex = -1;
        this.cancelled = false;
        this.gestureAction = KeyAction.NONE;
        this.direction = Direction.NONE;
        this.phase = Phase.PRE_SELECTION;
        this.longPress = false;
        this.handled = false;
        // The initial capacity matches the 100-point trim threshold in addPoint.
        this.points = new ArrayList<TimedPoint>(100);
        this.id = index;
        this.longPress = false;
        this.handled = false;
    }

    public TimedPoint addPoint(long time, Point position) {
        TimedPoint point = new TimedPoint(time, position);
        this.points.add(point);
        // Once the trace is full, keep the first point and the most recent ones
        if (this.points.size() >= 100) {
            // Example: adding the 100th point leaves all[0] plus all[51] to all[99], 50 points in
            // total, so the next trim comes after 50 more adds.
            TimedPoint[] all = (TimedPoint[]) this.points.toArray(new TimedPoint[this.points.size()]);
            this.points.clear();
            this.points.add(all[0]);
            int length = all.length;

            for (int i = length - 50 + 1; i < length; ++i) {
                this.points.add(all[i]);
            }
        }
        // The returned point survives any trim as the last entry.
        return point;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public List getPoints() {
        return this.points;
    }

    public int getPointCount() {
        return this.points.size();
    }

    /**
     * Indices refer to the trimmed list, so after a trim index 1 is no longer the second point
     * recorded.
     */
    public Point getPositionAt(int index) {
        return ((TimedPoint) this.points.get(index)).position;
    }

    public long getTimeAt(int index) {
        return ((TimedPoint) this.points.get(index)).time;
    }

    public TimedPoint getFirstPoint() {
        TimedPoint first;
        if (this.points.size() > 0) {
            first = (TimedPoint) this.points.get(0);
        } else {
            first = null;
        }
        return first;
    }

    public TimedPoint getLastPoint() {
        TimedPoint last;
        if (this.points.size() > 0) {
            last = (TimedPoint) this.points.get(-1 + this.points.size());
        } else {
            last = null;
        }
        return last;
    }

    public boolean handleRelease(final InputController inputController) {
        boolean zoomSelection = true;
        // endTime must be set first; while it is still 0 the span is negative and any qualifying
        // direction takes the action path. Example: with holdTimeMillis at 400, a LEFT swipe of
        // 600 ms or less goes to ACTION_SELECTION and returns false, while 601 ms, or any UP
        // swipe, goes to ZOOM_SELECTION and returns true.
        if (this.direction != Direction.NONE && this.direction != Direction.UP && this.getEndTime() - this.getStartTime() <= 1.5D * (double) SwipeGestureHandler.holdTimeMillis) {
            // Clearing the key group also resets keyIndex to -1.
            this.setKeyGroup(Glyph.EMPTY, -1);
            if (this.pressedKey != null) {
                inputController.getPrimaryKeyboardView().highlightKey(this.pressedKey);
            }
            this.setPhase(Phase.ACTION_SELECTION);
            zoomSelection = false;
        } else {
            this.setPhase(Phase.ZOOM_SELECTION);
            this.setDirection(Direction.NONE);
        }
        return zoomSelection;
    }

    public Direction getDirection() {
        return this.direction;
    }

    public int getId() {
        return this.id;
    }

    public Glyph getKeyGroup() {
        return this.keyGroup;
    }

    public KeyAction getGestureAction() {
        return this.gestureAction;
    }

    public Button2 getPressedKey() {
        return this.pressedKey;
    }

    public Phase getPhase() {
        return this.phase;
    }

    /**
     * Implements Pointer with the latest point; returns null before any point is added.
     */
    public Point getPosition() {
        TimedPoint last = this.getLastPoint();
        Point position;
        if (last == null) {
            position = null;
        } else {
            position = last.position;
        }
        return position;
    }

    public Point getFirstPosition() {
        TimedPoint first = this.getFirstPoint();
        return first == null ? null : first.position;
    }

    public long getStartTime() {
        return this.getFirstTime();
    }

    /**
     * Returns 0 for an empty trace, which is also what getStartTime returns.
     */
    public long getFirstTime() {
        TimedPoint first = this.getFirstPoint();
        return first == null ? 0L : first.time;
    }

    public long getLastTime() {
        TimedPoint last = this.getLastPoint();
        return last == null ? 0L : last.time;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGestureAction(KeyAction gestureAction) {
        this.gestureAction = gestureAction;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public void setHoldAction(Runnable holdAction) {
        this.holdAction = holdAction;
    }

    public Runnable getHoldAction() {
        return this.holdAction;
    }

    public void setLongPress(boolean longPress) {
        this.longPress = longPress;
    }

    public void setPhase(Phase phase) {
        this.phase = phase;
    }

    public void setPressedKey(Button2 pressedKey) {
        this.pressedKey = pressedKey;
    }

    public void setReleasedKey(Button2 releasedKey) {
        this.releasedKey = releasedKey;
    }

    public void setTapAction(Runnable tapAction) {
        this.tapAction = tapAction;
    }

    public Runnable getTapAction() {
        return this.tapAction;
    }

    /**
     * When capture is true and no point exists yet, capturedPoint becomes null rather than the
     * off-screen default.
     */
    public void captureLastPointCheck(boolean capture) {
        if (capture) {
            this.capturedPoint = this.getLastPoint();
        }
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public boolean isHandled() {
        return this.handled;
    }

    /**
     * Strictly greater than the hold time. Example: with holdTimeMillis at 400, a 500 ms trace is
     * a long hold yet still within handleRelease's 600 ms action limit.
     */
    public boolean isLongHold() {
        return this.endTime - this.getStartTime() > SwipeGestureHandler.holdTimeMillis;
    }

    public boolean isLongPress() {
        return this.longPress;
    }

    /**
     * Only PRE_SELECTION counts as not selecting.
     */
    public boolean isSelecting() {
        return this.phase == Phase.ACTION_SELECTION || this.phase == Phase.ZOOM_SELECTION;
    }

    public void setKeyGroup(Glyph keyGroup, int index) {
        int newIndex;
        // A null group is stored as Glyph.EMPTY, and an empty group forces keyIndex to -1 whatever
        // index is passed.
        this.keyGroup = keyGroup == null ? Glyph.EMPTY : keyGroup;
        if (this.keyGroup == Glyph.EMPTY) {
            newIndex = -1;
        } else {
            newIndex = index;
        }
        this.keyIndex = newIndex;
    }

}
