/*
 * First stage of the word-entry animation, posted 1 s after the touch ends. It aims the overlay's
 * ray from the magic view's source and highlights one key per expected character, showing all of
 * them together as ray hints.
 */
package com.zenvibex.minuum.tutorial.steps;

import android.view.View;

import com.zenvibex.minuum.tutorial.GestureHint;
import com.zenvibex.minuum.tutorial.HintType;

import java.util.ArrayList;
import java.util.List;

class ShowRayRunnable implements Runnable {

    final WordEntryListener listener;

    ShowRayRunnable(WordEntryListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        listener.tutorial.tutorialKeyboard.setRay(listener.tutorial.activity.getMagicView().getRaySource());
        ArrayList<GestureHint> hints = new ArrayList<GestureHint>();
        // entryViews needs at least one entry per character of expectedText; the entry at index i
        // gives the key for character i.
        for (int i = 0; i < listener.tutorial.expectedText.length(); i++) {
            View view = listener.tutorial.entryViews[i].highlightKey(listener.tutorial.expectedText.charAt(i));
            hints.add(new GestureHint(view, HintType.RAY, false));
        }
        listener.tutorial.tutorialKeyboard.showHints(hints);
    }
}
