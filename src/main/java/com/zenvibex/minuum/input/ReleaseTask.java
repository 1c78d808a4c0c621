/*
 * Delayed task that TouchController posts on touch-down. After the release delay it finishes the
 * pointer's stroke, then clears the trace's tap slot, which holds this task.
 */
package com.zenvibex.minuum.input;

import com.zenvibex.minuum.touch.TouchTrace;

class ReleaseTask implements Runnable{
    final TouchController owner;
    private final int pointerId;
    ReleaseTask(TouchController o, int id){
        owner=o;
        pointerId=id;
    }
    @Override
    public void run() {
        owner.finishStroke(pointerId);
        try{//just in case it's removed
            TouchTrace t = owner.strokes.get(pointerId);
            t.setTapAction(null);
        }catch (Exception e){
        }
    }
}
