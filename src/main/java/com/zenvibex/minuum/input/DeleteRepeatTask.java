/*
 * One tick of a held delete key: it deletes a word, logs the deleted character count, bumps the
 * repeater's count and schedules the next tick, until stopRepeat cancels it.
 */
package com.zenvibex.minuum.input;

import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

class DeleteRepeatTask implements Runnable {

    final DeleteRepeater repeater;

    DeleteRepeatTask(DeleteRepeater repeater) {
        this.repeater = repeater;
    }

    @Override
    public void run() {
        int deletedCharacters = repeater.service.getInputController().onWordDelete();
        UsageTracker.getInstance().recordEvent(EventType.DELETE_WORD_REPEAT, deletedCharacters);
        repeater.repeatCount++;
        repeater.scheduleNext();
    }
}
