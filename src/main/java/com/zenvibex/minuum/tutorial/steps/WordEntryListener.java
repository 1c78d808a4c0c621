/*
 * When the touch ends during the word-entry step, clears the overlay and shows the watch-the-magic
 * hint. It then schedules the ray at 1 s, the letter filtering at 4 s and the hiding and advancing
 * at 7 s, all counted from this touch end.
 */
package com.zenvibex.minuum.tutorial.steps;

import com.zenvibex.minuum.listener.EmptyInputListener;
import com.zenvibex.minuum.tutorial.OverlayMode;
import com.zenvibex.minuumfree.R;

class WordEntryListener extends EmptyInputListener {

    final WordEntryTutorial tutorial;

    WordEntryListener(WordEntryTutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void onTouchEnd() {
        tutorial.tutorialKeyboard.setOverlayMode(OverlayMode.DISABLED);
        tutorial.setHint(R.string.tutorial_word_entry_watch_the_magic);
        tutorial.tutorialKeyboard.clearHints();
        tutorial.host.getHandler().postDelayed(new ShowRayRunnable(this), 1000);
        tutorial.host.getHandler().postDelayed(new TapLettersRunnable(this), 4000);
        tutorial.host.getHandler().postDelayed(new HideViewRunnable(this), 7000);
    }
}
