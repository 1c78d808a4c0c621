/*
 * Classifies a finished touch stroke as a gesture, a directional swipe or a press, and turns it
 * into keyboard actions. handleStroke first tries the stroke's precomputed gesture action. For
 * short strokes it then derives a direction from recent velocity and maps right, left and down to
 * space, word delete and hiding the keyboard. Held strokes in the zoom selection phase are checked
 * only for a downward swipe. When the tutorial allows presses, anything left over reaches
 * handleZoomSelection, which sends text or a disambiguating press. Each action also needs gestures
 * enabled in settings and the matching tutorial key or KEYBOARD_ALL.
 */
package com.zenvibex.minuum.input;

import android.graphics.Point;
import android.media.AudioManager;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.layout.Button2;
import com.zenvibex.minuum.layout.Glyph;
import com.zenvibex.minuum.layout.KeyType;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.touch.Direction;
import com.zenvibex.minuum.touch.Phase;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;

public class SwipeGestureHandler extends BaseKeyHandler {

    /**
     * The lower edge of the swipe band is boundaryOffset * distance + boundaryWidth * scalar.
     * sensitivityBase and sensitivityMax shape its upper edge. All these fields are static, so
     * every instance shares them.
     */
    public static float boundaryWidth = 2;
    public static float boundaryOffset = -0.02f;
    public static float sensitivityMax = 100;
    public static float sensitivityBase = 7;
    /**
     * Holds longer than this count as reliable in handleZoomSelection; handleStroke derives a
     * direction only for strokes under 1.5 times this value, which is 450 ms at the default.
     */
    public static int holdTimeMillis = 300;

    /**
     * Gesture sensitivity from settings; isInSwipeBand clamps it to 1..100 in place.
     */
    int sensitivity;
    TouchController owner;
    KeyEnabledController tutorial;

    SwipeGestureHandler(TouchController owner, InputController controller) {
        super(controller);
        this.owner = owner;
        this.sensitivity = AppSettings.getGestureSensitivity();
        this.tutorial = controller.getTutorial();
    }

    public void setSensitivity(int value) {
        sensitivity = value;
    }

    /**
     * True when speed lies strictly between two lines in distance (speed0). Example with
     * sensitivity 50, distance 200 and scalar 1: slope = 7/50 = 0.14 and intercept = -7*50/50 =
     * -7, so the upper edge is 28 - 7 = 21. The lower edge is -0.02*200 + 2 = -2, so speeds
     * between -2 and 21 pass. At sensitivity 100 the intercept is 0 and the upper edge becomes
     * 0.07*200 = 14.
     */
    public boolean isInSwipeBand(double speed, double speed0, double sensitivityScalar) {
        double threshOffset = boundaryOffset;
        double threshWidth = sensitivityScalar * boundaryWidth;
        double slope, intercept;
        double sSensitivity, sSensitivityMax;
        // Clamping writes back to the field, so an out-of-range value from setSensitivity is
        // corrected on first use.
        if (sensitivity < 1) // min sensitivity = 1
            sensitivity = 1;
        if (sensitivity > 100) // max sensitivity = 100
            sensitivity = 100;
        sSensitivity = sensitivity;
        sSensitivityMax = sensitivityMax;
        slope = sensitivityBase / sSensitivity;
        intercept = -sensitivityBase * (sSensitivityMax - sSensitivity) / sSensitivity;

        return (speed > threshOffset * speed0 + threshWidth
                && speed < slope * speed0 + intercept);

    }

    /**
     * Sets the stroke's direction from its net displacement and from its velocity over the final
     * samples.
     */
    public void applyDirection(TouchTrace stroke, float velocityScale) {
        Point first = stroke.getFirstPosition();
        Point last = stroke.getPosition();
        int strokeDy = last.y - first.y;
        int strokeDx = last.x - first.x;
        long time = stroke.getLastTime() - stroke.getFirstTime();
        int index2 = stroke.getPointCount() - 1;
        int index1 = index2;
        long sumTime = 0;
        while ((sumTime <= 12 || (index2 - index1) < 3) && index1 > 0) { // walk back until more than 12 ms and at least 3 points are covered
            sumTime += stroke.getTimeAt(index1) - stroke.getTimeAt(index1 - 1);
            index1--;
        }
        // Average velocity across samples index1..index2 on each axis. For example, 30 px over a
        // time difference of 15 gives 2.0; the sign is dropped by Math.abs before the band test.
        float averVx = (stroke.getPositionAt(index2).x - stroke.getPositionAt(index1).x) / (float) (stroke.getTimeAt(
                index2) - stroke.getTimeAt(index1));
        float averVy = (stroke.getPositionAt(index2).y - stroke.getPositionAt(index1).y) / (float) (stroke.getTimeAt(
                index2) - stroke.getTimeAt(index1));
        // This scalar multiplies boundaryWidth for the vertical test only. At 1.3 the lower edge
        // starts at 2.6 instead of 1.8 at 0.9, so vertical swipes need more speed when secondary
        // glyphs are rendered.
        float secondarySensitivity = 1.0f;
        if (AppSettings.isSecondaryRendered()) {
            secondarySensitivity = 1.3f;
        } else {
            secondarySensitivity = 0.9f;
        }

        // filter out detection of single dots
        if (time > 1) {
            // Horizontal is tested first; vertical is tried only if it fails. If neither axis
            // falls in its band, the stroke keeps whatever direction it had.
            if (isInSwipeBand(Math.abs(averVx), Math.abs(strokeDx),
                    1)) { // detect fastest of the last bunch of speed values
                if (strokeDx < 0) stroke.setDirection(Direction.LEFT);
                else stroke.setDirection(Direction.RIGHT);
            } else if (isInSwipeBand(Math.abs(averVy), Math.abs(strokeDy), secondarySensitivity)) {
                if (strokeDy < 0) stroke.setDirection(Direction.UP);
                else stroke.setDirection(Direction.DOWN);
            }
        }
    }

    public boolean handleStroke(TouchTrace stroke) {
        // A stroke already marked DOWN is not processed here and reports false.
        if (stroke.getDirection() == Direction.DOWN) return false;

        // A precomputed gesture action takes priority over velocity analysis, and any recognised
        // action ends handling with false.
        if (handleSwipeGesture(stroke)) return false;

        long duration = stroke.getEndTime() - stroke.getStartTime();
        // Short strokes are decided by their derived direction. Long strokes are reconsidered only
        // in the zoom selection phase, where only DOWN is acted on.
        if (duration < 1.5 * holdTimeMillis) {
            if (handleSwipeDirection(stroke)) return false;
        } else if (stroke.getPhase() == Phase.ZOOM_SELECTION) {
            applyDirection(stroke, getKeyboardView().getVelocityScale());
            stroke.handleRelease(keyboard);

            // A downward swipe after a hold hides the keyboard only if gestures are enabled, but
            // it is consumed either way. Unlike a short swipe, it is not checked against the
            // tutorial.
            if (stroke.getDirection() == Direction.DOWN) {
                if (AppSettings.isGesturesEnabled()) {
                    keyboard.hideSelf();
                }
                return false;

            }
        }
        // True is returned whenever this point is reached. Zoom selection runs only for a null
        // pressed key or a GLYPH key, and only while the tutorial allows presses.
        if (tutorial.isEnabled(TutorialKey.KEYBOARD_PRESS)
                || tutorial.isEnabled(TutorialKey.KEYBOARD_ALL)) {
            Button2 k = stroke.getPressedKey();
            if (k == null || k.getType() == KeyType.GLYPH) {
                handleZoomSelection(stroke);
            }
        }
        return true;
    }

    /**
     * Emits input only in the zoom selection phase: an emoji-tagged group toggles extras, and
     * otherwise a press either goes to disambiguation or sends the glyph's text directly.
     */
    private void handleZoomSelection(TouchTrace stroke) {
        PrimaryKeyboardView view = getPrimaryView();
        String chars = stroke.getKeyGroup().getName();
        long duration = stroke.getEndTime() - stroke.getStartTime();
        float reliable = 0.0f;

        // Example: a 320 ms hold with the default 300 ms makes the press reliable. Its glyph text
        // is then sent as is, even while the keyboard is disambiguating letters.
        if (duration > holdTimeMillis) {
            reliable = 1.0f;
        }
        if (stroke.isCancelled()) {
            reliable = 1.0f;
        }
        float pressPos = view.normalizeX(stroke.getFirstPosition().x);
        float pressPosY = view.normalizeY(stroke.getFirstPosition().y);
        Glyph glyph = stroke.getKeyGroup();
        if (stroke.getPhase() == Phase.ZOOM_SELECTION) {
            // The tag is checked for null first because equals is called on it.
            if (glyph.getTag() != null && glyph.getTag().equals("emoji")) {
                keyboard.toggleExtras();
                UsageTracker.getInstance().recordEvent(EventType.TOGGLE_EXTRAS_ZOOMVIEW);
                CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TOGGLE_EXTRAS_SECOND_ROW);

            } else {

                // Only unreliable presses on a letters layout during disambiguation pass the
                // normalized touch position; every other case sends the glyph's text.
                if (keyboard.isDisambiguating() && keyboard.getKeyboardLayout().isLetters() && reliable == 0.0f) {
                    keyboard.onPress(pressPos, pressPosY);
                } else {
                    String text = glyph.toString();
                    keyboard.sendText(text);
                }
            }
        }
        MinuumLogger.instance.info(
                "highlightedGlyph getChars(): " + chars + " stroke.getHighlightedGlyph():"
                        + stroke.getKeyGroup());
        MinuumLogger.instance.verbose(
                "Press: " + pressPos + " Move time:" + duration + " Reliable:" + reliable);

        MinuumLogger.instance.debug(
                "Stroke: " + stroke.getPhase() + "-" + stroke.getDirection());
    }

    /**
     * Returns true for every recognised action even when settings or the tutorial block it. A
     * blocked gesture therefore still stops handleStroke from treating the stroke as a press, and
     * only unrecognised actions return false.
     */
    private boolean handleSwipeGesture(TouchTrace stroke) {
        KeyAction gesture = stroke.getGestureAction();
        switch (gesture) {
            case SPACE:
                if (AppSettings.isGesturesEnabled() && (tutorial.isEnabled(
                        TutorialKey.KEYBOARD_SWIPE_RIGHT) || tutorial.isEnabled(
                        TutorialKey.KEYBOARD_ALL))) {
                    keyboard.vibrate(1);
                    keyboard.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                    UsageTracker.getInstance().recordEvent(EventType.SPACE_GESTURE);
                    keyboard.onSpace();
                }
                return true;
            case DELETE_WORD:
            // DELETE_CHARACTER takes the same path as DELETE_WORD and deletes through
            // onWordDelete.
            case DELETE_CHARACTER:
                if (AppSettings.isGesturesEnabled() && (tutorial.isEnabled(
                        TutorialKey.KEYBOARD_SWIPE_LEFT) || tutorial.isEnabled(
                        TutorialKey.KEYBOARD_ALL))) {
                    int wordLength = keyboard.onWordDelete();
                    UsageTracker.getInstance()
                            .recordEvent(EventType.DELETE_WORD_GESTURE, wordLength);
                }
                return true;
            case ENTER:
                if (AppSettings.isGesturesEnabled() && (tutorial.isEnabled(
                        TutorialKey.KEYBOARD_SWIPE_RIGHT) || tutorial.isEnabled(
                        TutorialKey.KEYBOARD_ALL))) {
                    keyboard.vibrate(1);
                    keyboard.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                    UsageTracker.getInstance().recordEvent(EventType.ENTER_GESTURE);
                    keyboard.onEnter();
                }
                return true;
            // ALT is gated by the swipe-left tutorial key. The fast language switching setting
            // chooses between the language switcher and voice input.
            case ALT:
                if (AppSettings.isGesturesEnabled() && (tutorial.isEnabled(
                        TutorialKey.KEYBOARD_SWIPE_LEFT) || tutorial.isEnabled(
                        TutorialKey.KEYBOARD_ALL))) {
                    if (AppSettings.isFastLanguageSwitchingEnabled()) {
                        UsageTracker.getInstance()
                                .recordEvent(EventType.LAUNCH_LANGUAGE_SWITCHER);
                        keyboard.onLanguageButtonClicked();
                    } else {
                        UsageTracker.getInstance().recordEvent(EventType.LAUNCH_VOICE_GESTURE);
                        keyboard.startVoiceInput();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Derives the direction, releases the stroke, then acts on the direction. RIGHT, LEFT and DOWN
     * return true even when blocked, while UP or no direction return false, so the stroke falls
     * through to the press path.
     */
    private boolean handleSwipeDirection(TouchTrace stroke) {
        applyDirection(stroke, getKeyboardView().getVelocityScale());
        stroke.handleRelease(keyboard);
        if (stroke.getDirection() == Direction.RIGHT) {
            if (AppSettings.isGesturesEnabled() && (tutorial.isEnabled(
                    TutorialKey.KEYBOARD_SWIPE_RIGHT) || tutorial.isEnabled(
                    TutorialKey.KEYBOARD_ALL))) {
                keyboard.vibrate(1);
                keyboard.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                UsageTracker.getInstance().recordEvent(EventType.SPACE_GESTURE);
                keyboard.onSpace();
            }
            return true;

        } else if (stroke.getDirection() == Direction.LEFT) {
            if (AppSettings.isGesturesEnabled() && (tutorial.isEnabled(
                    TutorialKey.KEYBOARD_SWIPE_LEFT) || tutorial.isEnabled(
                    TutorialKey.KEYBOARD_ALL))) {
                int wordLength = keyboard.onWordDelete();
                UsageTracker.getInstance().recordEvent(EventType.DELETE_WORD_GESTURE, wordLength);
            }
            return true;
        } else if (stroke.getDirection() == Direction.DOWN) {
            // Downward swipes use the tutorial's swipe-down key, unlike the held-stroke path in
            // handleStroke, which skips the tutorial check.
            if (AppSettings.isGesturesEnabled() && (tutorial.isEnabled(
                    TutorialKey.KEYBOARD_SWIPE_DOWN) || tutorial.isEnabled(
                    TutorialKey.KEYBOARD_ALL))) {
                keyboard.hideSelf();
            }
            return true;
        }
        return false;
    }

}
