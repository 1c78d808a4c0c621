/*
 * Final typing step. The user expands the keyboard, types a raw-entry part, turns on
 * disambiguation for a second part and then enters punctuation. expectedText is the three
 * localized parts joined together. runStep starts in one-dimensional mode with a swipe-up hint and
 * installs ExpandKeyboardTextWatcher, which calls showDisambigHint and showPeriodHint as the
 * matched prefix reaches each part's boundary. ExpandKeyboardListener and EndExpandListener remove
 * the darkening once the user performs the shown action.
 */
package com.zenvibex.minuum.tutorial.steps;

import android.widget.ImageButton;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.tutorial.GestureHint;
import com.zenvibex.minuum.tutorial.HintType;
import com.zenvibex.minuum.tutorial.OverlayMode;
import com.zenvibex.minuum.tutorial.TutorialKey;
import com.zenvibex.minuum.tutorial.TutorialSequencer;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuumfree.R;

public class ExpandKeyboardStep extends TutorialStep {

    /**
     * The part texts are kept separately so the watcher can compare the match count with each
     * boundary.
     */
    final String rawEntryText;
    final String disambigEntryText;
    final String punctEntryText;

    public ExpandKeyboardStep(final TutorialSequencer host, final int stepIndex) {
        super(host, R.string.tutorial_expand_keyboard_title, R.string.tutorial_expand_keyboard_outro,
                R.drawable.tutorial_animation_6, R.drawable.tutorial_animation_6_back,
                R.color.minuum_tutorial_white, EventType.TUTORIAL_STEP_5, AnalyticsEvent.NEW_TUTORIAL_STEP_5, stepIndex);

        rawEntryText = activity.getLocalizedText(R.string.tutorial_expand_keyboard_raw_entry).toString();
        disambigEntryText = activity.getLocalizedText(R.string.tutorial_expand_keyboard_disambig_entry).toString();
        punctEntryText = activity.getLocalizedText(R.string.tutorial_expand_keyboard_punct_entry).toString();

        // Example: parts of 5, 6 and 1 characters give boundaries at 5 (disambiguation hint), 11
        // (period hint) and 12 (step complete).
        expectedText = rawEntryText + disambigEntryText + punctEntryText;
    }

    @Override
    public void runStep() {
        MinuumLogger.instance.debug("Teaching expand keyboard");
        keyboard.setTwoDimensionalMode(false);
        showModeSwitchHint();
        host.addTextWatcher(new ExpandKeyboardTextWatcher(this));
    }

    private void showModeSwitchHint() {
        highlighter.enableOnly(TutorialKey.MODE_SWITCH_DRAG);
        tutorialKeyboard.showSwipeUp();
        tutorialKeyboard.setOverlayMode(OverlayMode.DARKEN);
        host.addInputListener(new ExpandKeyboardListener(this));
    }

    /**
     * Called once at least the raw part is matched and the keyboard is not disambiguating;
     * EndExpandListener undoes this hint when the button is toggled.
     */
    final void showDisambigHint() {
        highlighter.enableOnly(TutorialKey.SWITCH_DISAMBIG);
        final ImageButton disambigButton = keyboard.getKeyboardView().getDisambigButton();
        tutorialKeyboard.showHint(new GestureHint(disambigButton, HintType.TAP, false));
        tutorialKeyboard.setOverlayMode(OverlayMode.DARKEN);
        host.addInputListener(new EndExpandListener(this));
    }

    /**
     * Posted 100 ms later after earlier pending callbacks are cancelled, so the hint is drawn
     * after the current text change has been handled.
     */
    final void showPeriodHint() {
        host.cancelPending();
        host.getHandler().postDelayed(new PeriodHintRunnable(this), 100);
    }
}
