/*
 * Handles a comma or period key that opens a popup of options under the finger. A down event
 * claims one pointer and shows the popup. Moves of that pointer highlight the option beneath it.
 * Release triggers voice input, a delayed extras toggle, or committing the chosen glyph as text,
 * then closes the popup.
 */
package com.zenvibex.minuum.input;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.layout.Glyph;
import com.zenvibex.minuum.ui.OptionPopupView;
import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

public class PopupKeyHandler implements TouchHandler {
    InputController keyboard;
    private Handler handler;
    private OptionPopupView popup;
    private int buttonId;
    private String label;
    /**
     * Integer.MAX_VALUE means no pointer is tracked; while one is, further down events are
     * ignored, so a second finger cannot reopen the popup.
     */
    private int activePointer = Integer.MAX_VALUE;
    /**
     * Set on down so the next move event is ignored and only later moves change the highlight.
     */
    private boolean skipNextMove = false;

    public PopupKeyHandler(Context context, MinuumKeyboardService service, InputController keyboard, int buttonId, String label, ThemeCatalog pack, int layoutResource) {
        this.keyboard = keyboard;
        this.popup = new OptionPopupView(context, service, pack, layoutResource);
        this.buttonId = buttonId;
        this.label = label;
        this.handler = new Handler();
    }

    public boolean handleTouch(MotionEvent me) {

        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (activePointer == Integer.MAX_VALUE) {
                    activePointer = ViewUtils.getPointerId(me);
                    showPopup(new Point((int) me.getX(), (int) me.getY()));
                    skipNextMove = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:

                // The selected id is checked against the voice and smiley options first; any other
                // selection is read as a glyph, and a null glyph commits nothing.
                if (R.id.voice == popup.getSelectedId()) {
                    UsageTracker.getInstance().recordEvent(EventType.LAUNCH_VOICE_BUTTON);
                    keyboard.startVoiceInput();
                } else if (R.id.smiley == popup.getSelectedId()) {
                    // toggle the extras shortly after the release
                    handler.removeCallbacksAndMessages(null);
                    // Clearing pending callbacks first means several releases within 100 ms still
                    // toggle the extras only once, since only the last posted runnable survives.
                    handler.postDelayed(new ToggleExtrasRunnable(this), 100L);
                } else {

                    Glyph selected = popup.getSelectedWord();
                    if (selected != null) {
                        keyboard.commitPrecise(selected.toString());
                        // Only the comma and period ids record a usage event; the glyph text is
                        // committed either way.
                        if (buttonId == R.id.commabutton) {
                            UsageTracker.getInstance().recordEvent(EventType.COMMA_BUTTON);
                        } else if (buttonId == R.id.periodbutton) {
                            UsageTracker.getInstance().recordEvent(EventType.PERIOD_BUTTON);
                        }
                    }
                }

                // Up, cancel and pointer-up all reach this point, so each of them applies the
                // current selection, closes the popup and frees the pointer slot.
                hidePopup();
                activePointer = Integer.MAX_VALUE;
                break;

            case MotionEvent.ACTION_MOVE:
                if (skipNextMove) {
                    skipNextMove = false;
                    break;
                }
                if (popup == null) break;
                int pointerIndex = me.findPointerIndex(activePointer);
                // An index of -1 means the tracked pointer is absent from this event, so the
                // highlight stays as it was.
                if (pointerIndex == -1) {
                    break;
                }

                int x = (int) me.getX(pointerIndex);
                int y = (int) me.getY(pointerIndex);
                popup.highlightAt(new Point(x, y));
                break;
        }
        return false;
    }

    private ImageView getButtonView() {
        ImageButton view = null;
        // Only the comma id maps to the comma button; every other id, including the period id,
        // gets the period button.
        switch (buttonId) {
            case R.id.commabutton:
                view = keyboard.getKeyboardView().getCommaButton();
                break;
            default:
                view = keyboard.getKeyboardView().getPeriodButton();
                break;
        }
        return view;
    }

    public void showPopup(Point tl) {
        ImageView b = null;

        b = getButtonView();

        popup.showAt(b, label);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setIconResource(int layoutId) {
        getButtonView().setImageResource(layoutId);
    }

    @Override
    public void setLayout(int layout) {
        // The replacement popup is built from the controller's current themed context, service and
        // theme catalog rather than the constructor's arguments.
        this.popup = new OptionPopupView(keyboard.getThemedContext(), keyboard.getService(),
                keyboard.getThemeCatalog(), layout);
    }

    public void hidePopup() {
        // Touch is turned off before closing, and closeOptions runs only while the popup is
        // showing, so a second call skips it.
        if (popup != null) {
            popup.setTouchable(false);
            if (popup.isShowing()) {
                popup.closeOptions();
            }
        }
    }

    public void cancelPress() {
    }

    @Override
    public void show() {
        // Refreshes the popup's options without displaying it; display happens on touch down
        // through showPopup.
        popup.refreshOptions();
    }
}
