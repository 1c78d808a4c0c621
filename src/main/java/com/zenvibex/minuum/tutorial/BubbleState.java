/*
 * Display states passed to progress bubbles; only END changes their colours and check marks.
 */
package com.zenvibex.minuum.tutorial;

public enum BubbleState {
    READY, START, TYPING, HINT, END
}
