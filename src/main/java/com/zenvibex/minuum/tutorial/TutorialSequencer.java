/*
 * Runs a tutorial as a queue of steps built from a colon-separated code string, moving through it
 * one step at a time. It owns the shared tools the steps use: the overlay popup, the key enabled
 * controller, a Handler for delayed callbacks, and the listeners and text watchers added to the
 * keyboard and the input field. These are registered through this class so that reset can remove
 * them all. nextStep ends the current step and starts the next one, scheduleNext and
 * scheduleFinish act after a delay, and reset undoes overlay, key, listener and keyboard changes.
 */
package com.zenvibex.minuum.tutorial;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextWatcher;

import com.zenvibex.minuum.BuildFlags;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.listener.InputListener;
import com.zenvibex.minuum.listener.VisibilityListener;
import com.zenvibex.minuum.tutorial.steps.CollapseStep;
import com.zenvibex.minuum.tutorial.steps.EraseStep;
import com.zenvibex.minuum.tutorial.steps.ExpandKeyboardStep;
import com.zenvibex.minuum.tutorial.steps.FullEntryStep;
import com.zenvibex.minuum.tutorial.steps.IntroStep;
import com.zenvibex.minuum.tutorial.steps.TutorialStep;
import com.zenvibex.minuum.tutorial.steps.WordEntryTutorial;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("InflateParams")
public class TutorialSequencer {

    private List steps;

    TutorialStep currentStep;
    TutorialActivity activity;
    private InputController keyboardService;
    private TutorialOverlay popup;
    private KeyEnabledController enabledController;
    private Handler handler;
    private List keyListeners;
    private List inputListeners;
    private List textWatchers;

    public TutorialSequencer(TutorialActivity activity, InputController keyboardService, String sequence) {
        this.activity = activity;
        popup = new TutorialOverlay(keyboardService);
        this.keyboardService = keyboardService;
        // The key controller is the one held by the keyboard service, so key states set here
        // affect that service.
        this.enabledController = keyboardService.getTutorial();
        steps = new LinkedList();
        currentStep = null;
        // Copy-on-write lists let the clear methods iterate a snapshot while the lists may still
        // change.
        keyListeners = new CopyOnWriteArrayList();
        inputListeners = new CopyOnWriteArrayList();
        textWatchers = new CopyOnWriteArrayList();
        // A no-argument Handler binds to the Looper of the constructing thread, so delayed
        // runnables run on that thread.
        handler = new Handler();
        // buildSteps calls reset, which uses the popup, controller, lists and handler, so it must
        // run after all of them are set.
        buildSteps(sequence);
    }

    public void buildSteps(String sequence) {
        // reset ends any running step first. currentStep is then nulled so that nextStep does not
        // end that step a second time.
        reset();
        steps.clear();
        currentStep = null;
        if (sequence != null) {
            // Codes are matched exactly and are case-sensitive. Unknown codes are skipped, and a
            // repeated code adds its step again. For "in:wo:zz" the queue becomes IntroStep, then
            // WordEntryTutorial. Every custom step gets -1 as its second argument.
            String[] stepNames = sequence.split(":");

            for (String name : stepNames) {
                if (name.equals("in")) {
                    steps.add(new IntroStep(this, -1));
                }
                else if (name.equals("co")) {
                    steps.add(new CollapseStep(this, -1));
                }
                else if (name.equals("wo")) {
                    steps.add(new WordEntryTutorial(this, -1));
                }
                else if (name.equals("se")) {
                    steps.add(new FullEntryStep(this, -1));
                }
                else if (name.equals("er")) {
                    steps.add(new EraseStep(this, -1));
                }
                else if (name.equals("ex")) {
                    steps.add(new ExpandKeyboardStep(this, -1));
                }

            }

        }
        // Falls back to a default list when the sequence is null or yields no known code, as with
        // "" or "zz".
        boolean buildDefault = steps.size() == 0;
        if (buildDefault) {
            // The default lists pass -1 to the intro and number the later steps from 0 upward.
            if (BuildFlags.compactTutorial) {
                steps.add(new IntroStep(this, -1));
                steps.add(new WordEntryTutorial(this, 0));
                steps.add(new FullEntryStep(this, 1));
                steps.add(new EraseStep(this, 2));
            }
            else {
                steps.add(new IntroStep(this, -1));
                steps.add(new CollapseStep(this, 0));
                steps.add(new WordEntryTutorial(this, 1));
                steps.add(new FullEntryStep(this, 2));
                steps.add(new EraseStep(this, 3));
                steps.add(new ExpandKeyboardStep(this, 4));
            }
        }
    }

    public void reset() {
        if (currentStep != null)
            currentStep.endTutorial(true);
        popup.setOverlayMode(OverlayMode.DISABLED);
        popup.clearHints();
        popup.dismiss();
        enabledController.enableAll();
        // Pending callbacks are cancelled so that a scheduled advance or finish cannot fire after
        // the reset.
        cancelPending();
        clearListeners();
        clearTextWatchers();
        keyboardService.getPrimaryKeyboardView().setEnabled(true);
        keyboardService.getKeyboardView().getCandidatesView().setBlank(false);
    }

    public void nextStep() {
        // The outgoing step is ended with false, and the queue head is removed, so each step is
        // started once. When the queue is empty, the ended step stays in currentStep.
        if (currentStep != null)
            currentStep.endTutorial(false);
        if (steps.size() > 0) {
            currentStep = (TutorialStep) steps.remove(0);
            currentStep.reset();
        }
    }

    public void scheduleNext() {
        Runnable r = new NextStepRunnable(this);
        // Runs after 3000 ms unless cancelPending or reset clears it first.
        handler.postDelayed(r, 3000);
    }

    public void scheduleFinish() {
        Runnable r = new FinishRunnable(this);
        handler.postDelayed(r, 3000);
    }

    public void addKeyListener(InputListener listener) {
        keyboardService.addInputListener(listener);
        keyListeners.add(listener);
    }

    public void addInputListener(VisibilityListener listener) {
        keyboardService.addLayoutListener(listener);
        inputListeners.add(listener);
    }

    public void removeInputListener(VisibilityListener listener) {
        keyboardService.removeLayoutListener(listener);
        inputListeners.remove(listener);
    }

    public void clearListeners() {
        Iterator iterator = keyListeners.iterator();
        while (iterator.hasNext()) {
            InputListener listener = (InputListener) iterator.next();
            keyboardService.removeInputListener(listener);
        }

        keyListeners.clear();
        VisibilityListener visibilitylistener;
        // The update clause runs after the body has fetched the next listener, so each tracked
        // layout listener is removed from the service before the next hasNext check.
        for (Iterator iterator1 = inputListeners.iterator(); iterator1.hasNext(); keyboardService.removeLayoutListener(visibilitylistener))
            visibilitylistener = (VisibilityListener) iterator1.next();

        inputListeners.clear();
    }

    public void addTextWatcher(TextWatcher watcher) {
        activity.getInputField().addTextChangedListener(watcher);
        textWatchers.add(watcher);
    }

    public void clearTextWatchers() {
        // Watchers are removed from whatever getInputField returns at the time of this call.
        Iterator iterator = textWatchers.iterator();
        while (iterator.hasNext()) {
            TextWatcher textwatcher = (TextWatcher) iterator.next();
            activity.getInputField().removeTextChangedListener(textwatcher);
        }

        textWatchers.clear();
    }

    public void cancelPending() {
        // A null token makes removeCallbacksAndMessages drop every pending callback and message on
        // this handler, including any posted through getHandler.
        handler.removeCallbacksAndMessages(null);
    }

    public InputController getService() {
        return keyboardService;
    }

    public TutorialOverlay getPopup() {
        return popup;
    }

    public KeyEnabledController getEnabledController() {
        return enabledController;
    }

    public Handler getHandler() {
        return handler;
    }

    public TutorialActivity getActivity() {
        return activity;
    }
}
