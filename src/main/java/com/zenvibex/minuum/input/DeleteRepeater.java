/*
 * Repeats deletion while the delete key is held. startRepeat deletes a character on a fresh press
 * and posts DeleteRepeatTask, which reschedules itself through scheduleNext; stopRepeat cancels it
 * and resets the count.
 */
package com.zenvibex.minuum.input;

import android.os.Handler;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

public class DeleteRepeater {
    int repeatCount = 0;
    MinuumKeyboardService service;
    private Handler handler = new Handler();
    private Runnable repeatTask;

    public DeleteRepeater(MinuumKeyboardService ims) {
        this.service = ims;
        repeatTask = new DeleteRepeatTask(this);
    }


    public void setRepeatCount(int count) {
        this.repeatCount = count;
    }

    public void startRepeat() {
        // A nonzero count, set through setRepeatCount, resumes repeating without the
        // single-character delete.
        if (repeatCount == 0) {
            service.getInputController().onDelete();
            UsageTracker.getInstance().recordEvent(EventType.DELETE_CHAR_BUTTON);
        }
        scheduleNext();

    }

    public void scheduleNext() {
        // the delay shrinks as the repeat count grows

        long firstDelay = 500;
        long midDelay = 200;
        long lastDelay = 50;
        long delay;

        // Count 0 or 1 waits 500 ms, 2 to 5 waits 200 ms, 6 to 10 waits 100 ms, and above 10 waits
        // 50 ms.
        if (repeatCount > 10) {
            delay = lastDelay;
        } else if (repeatCount > 5) {
            delay = lastDelay * 2;
        } else if (repeatCount >= 2) {
            delay = midDelay;
        } else {
            delay = firstDelay;
        }

        handler.postDelayed(repeatTask, delay);

    }

    public void stopRepeat() {
        // repeatsTask will stop getting put on the queue.
        handler.removeCallbacksAndMessages(null);
        // clear repeat count.
        repeatCount = 0;
    }

}
