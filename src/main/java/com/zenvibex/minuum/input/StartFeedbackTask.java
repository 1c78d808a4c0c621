/*
 * Delayed task that TouchController posts on touch-down. After the tap delay it starts feedback
 * for the pointer's stroke, then clears the trace's hold slot, which holds this task.
 */
package com.zenvibex.minuum.input;

import com.zenvibex.minuum.touch.TouchTrace;

class StartFeedbackTask implements Runnable{
    private final int pointerId;
    final TouchController owner;
    StartFeedbackTask(TouchController o, int id){
        owner=o;
        pointerId=id;
    }
    @Override
    public void run() {
        owner.startFeedback(pointerId);
        try{//just in case it's removed
            TouchTrace t = owner.strokes.get(pointerId);
            t.setHoldAction(null);
        }catch (Exception e){
        }
    }
}
