/*
 * Tracks an enabled flag for each TutorialKey in a map and, once an input controller is set,
 * pushes that flag to the matching buttons of its keyboard view. The constructor enables every
 * key, so the map holds an entry for every TutorialKey from the start. enableOnly, enableAll and
 * disableAll all work through setEnabled. Keys with no button case, such as the keyboard press and
 * swipe keys, live only in the map, where anyKeyboardEnabled reads them.
 */
package com.zenvibex.minuum.tutorial;

import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.MinuumKeyboardView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KeyEnabledController {

    private InputController service;
    /**
     * Raw map from TutorialKey to Boolean; only setEnabled writes to it, so every value is a
     * Boolean.
     */
    private Map enabledStates;

    public KeyEnabledController() {
        service = null;
        enabledStates = new HashMap();
        // Fills the map before any setService call, so no view is touched here and isEnabled
        // always finds an entry.
        enableAll();
    }

    public void setService(InputController keyboardService) {
        service = keyboardService;
    }

    /**
     * Walks the map rather than the enum, but every key is already present, so the result is the
     * same: only the given key ends up enabled. A null key disables them all.
     */
    public void enableOnly(TutorialKey key) {
        Iterator iterator = enabledStates.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Putting an existing key inside this loop only replaces a value, which is not a
            // structural change to the HashMap, so the iterator does not throw
            // ConcurrentModificationException.
            if (entry.getKey() != key) {
                setEnabled((TutorialKey) entry.getKey(), false);
            }
            else {
                setEnabled((TutorialKey) entry.getKey(), true);
            }
        }
    }

    public void enableAll() {
        TutorialKey atutorialkey[] = TutorialKey.values();
        for (TutorialKey tutorialkey : atutorialkey) {
            setEnabled(tutorialkey, true);
        }

    }

    public void disableAll() {
        TutorialKey atutorialkey[] = TutorialKey.values();
        for (TutorialKey tutorialkey : atutorialkey) {
            setEnabled(tutorialkey, false);
        }

    }

    public boolean isEnabled(TutorialKey tutorialkey) {
        // Unboxes the stored Boolean; the entry exists because the constructor ran enableAll.
        return (Boolean) enabledStates.get(tutorialkey);
    }

    public void setEnabled(TutorialKey tutorialkey, boolean flag) {
        MinuumKeyboardView minuumkeyboardview;
        // The map is updated before the service check, so the recorded state changes even with no
        // view yet. A later setService does not replay these earlier calls onto the buttons.
        enabledStates.put(tutorialkey, flag);
        if (service == null || service.getKeyboardView() == null) {
            return;
        }
        minuumkeyboardview = service.getKeyboardView();
        switch (tutorialkey) {
            case SWITCH_DISAMBIG:
                minuumkeyboardview.getDisambigButton().setEnabled(flag);
                break;
            // Shift and delete each have two buttons, and both get the same flag.
            case BUTTON_SHIFT:
                minuumkeyboardview.getShift2DButton().setEnabled(flag);
                minuumkeyboardview.getShift1DButton().setEnabled(flag);
                break;
            case BUTTON_DELETE:
                minuumkeyboardview.getDelete2DButton().setEnabled(flag);
                minuumkeyboardview.getDelete1DButton().setEnabled(flag);
                break;
            case BUTTON_SPACEBAR:
                minuumkeyboardview.getSpaceButton().setEnabled(flag);
                break;
            case BUTTON_PERIOD:
                minuumkeyboardview.getPeriodButton().setEnabled(flag);
                break;
            case BUTTON_COMMA:
                minuumkeyboardview.getCommaButton().setEnabled(flag);
                break;
            case BUTTON_ENTER:
                minuumkeyboardview.getEnterButton().setEnabled(flag);
                break;
            case BUTTON_NUM_MODE:
                minuumkeyboardview.getNumButton().setEnabled(flag);
                break;
            // The KEYBOARD_* keys and any other unlisted key change only the map.
            default:
                break;
        }
    }

    /**
     * Returns false after disableAll, or after enableOnly with a button key, since all six
     * keyboard keys are then off.
     */
    public boolean anyKeyboardEnabled() {
        return isEnabled(TutorialKey.KEYBOARD_ALL) || isEnabled(TutorialKey.KEYBOARD_PRESS) || isEnabled(TutorialKey.KEYBOARD_SWIPE_DOWN) || isEnabled(TutorialKey.KEYBOARD_SWIPE_UP) || isEnabled(TutorialKey.KEYBOARD_SWIPE_LEFT) || isEnabled(TutorialKey.KEYBOARD_SWIPE_RIGHT);
    }
}
