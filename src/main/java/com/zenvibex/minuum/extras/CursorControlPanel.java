/*
 * Builds the cursor-control extra page and turns presses on its buttons into cursor moves. A
 * static map from button view ids to CursorAction drives both the listener wiring in the
 * constructor and the lookup in every callback. A tap runs performAction once. A long press hands
 * the action to a CursorRepeater, which keeps calling performAction through the shared handler.
 * When onTouch sees the finger lift or the gesture cancel, it stops the repeater, drops pending
 * posts and sends the matching key-up.
 */
package com.zenvibex.minuum.extras;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

public class CursorControlPanel extends ExtraPanel implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	/**
	 * Keyed by view id in the inflated layout. Each id must exist in that layout, because the
	 * constructor calls setOnClickListener on the result of findViewById for every entry.
	 */
	static SparseArray cursorActions = new SparseArray();
	
	static {
		cursorActions.put(R.id.cursor_control_left, CursorAction.CURSOR_LEFT);
		cursorActions.put(R.id.cursor_control_right, CursorAction.CURSOR_RIGHT);
		cursorActions.put(R.id.cursor_control_up, CursorAction.CURSOR_UP);
		cursorActions.put(R.id.cursor_control_down, CursorAction.CURSOR_DOWN);
		cursorActions.put(R.id.cursor_control_skip_left, CursorAction.CURSOR_SKIP_LEFT);
		cursorActions.put(R.id.cursor_control_skip_right, CursorAction.CURSOR_SKIP_RIGHT);
	}
	
	private CursorRepeater repeater;
	
    Handler handler;
	
	public CursorControlPanel(Context context, ViewGroup pager, InputController model, ThemeCatalog themeContext) {
		super(context, pager, model, themeContext, R.layout.bonus_cursor_control);
		
		applyTheme();
		
		// Every button gets click handling. Only repeatable ones also get long-click and touch
		// listeners, and the touch listener is where a repeat is stopped.
		for(int i=0; i<cursorActions.size(); i++) {
			int resourceID = cursorActions.keyAt(i);
			CursorAction action = (CursorAction) cursorActions.get(resourceID);
			panelView.findViewById(resourceID).setOnClickListener(this);
			if(action.isRepeatable()) {
				panelView.findViewById(resourceID).setOnLongClickListener(this);
				panelView.findViewById(resourceID).setOnTouchListener(this);
			}
		}
		
		repeater = new CursorRepeater(this);
		
		// A no-argument Handler binds to the constructing thread's looper, so the repeater's posts
		// and the removals in onTouch all act on that one queue.
		handler = new Handler();
	}
	
	@Override
	public View getView() { 
		return panelView;
	}
	
	/**
	 * Records a usage event first. The arrow cases send only a key-down built from the action's
	 * key code, and key-up events are sent from onTouch. The skip cases ask the model to jump a
	 * word. Every case then stores the action label as a flag, with the model's two-dimensional
	 * state as its value.
	 */
	public void performAction(CursorAction higherAction) {
		switch (higherAction) {
			case CURSOR_LEFT:
			{
				UsageTracker.getInstance().recordEvent(EventType.EXTRA_CURSOR_LEFT);
				int kc = higherAction.getKeyCode();
				model.sendKeyEvent(
					new KeyEvent(KeyEvent.ACTION_DOWN, kc)
				);
				break;
			}
			case CURSOR_RIGHT:
			{
				UsageTracker.getInstance().recordEvent(EventType.EXTRA_CURSOR_RIGHT);
				int kc = higherAction.getKeyCode();
				model.sendKeyEvent(
					new KeyEvent(KeyEvent.ACTION_DOWN, kc)
				);
				break;
			}
			case CURSOR_UP:
			{
				UsageTracker.getInstance().recordEvent(EventType.EXTRA_CURSOR_UP);
				int kc = higherAction.getKeyCode();
				model.sendKeyEvent(
					new KeyEvent(KeyEvent.ACTION_DOWN, kc)
				);
				break;
			}
			case CURSOR_DOWN:
			{
				UsageTracker.getInstance().recordEvent(EventType.EXTRA_CURSOR_DOWN);
				int kc = higherAction.getKeyCode();
					model.sendKeyEvent(
					new KeyEvent(KeyEvent.ACTION_DOWN, kc)
				);
				break;
			}
			case CURSOR_SKIP_LEFT: {
				UsageTracker.getInstance().recordEvent(EventType.EXTRA_CURSOR_SKIP_LEFT);
				model.previousWord();
				break;
			}
			case CURSOR_SKIP_RIGHT: {
				UsageTracker.getInstance().recordEvent(EventType.EXTRA_CURSOR_SKIP_RIGHT);
				model.nextWord();
				break;
			}
		}
		CompositeTracker.getInstance().setFlag(higherAction.toString(), model.isTwoDimensional());
	}

	@Override
	public void onClick(View cursorButton) {
		// The id lookup succeeds because this listener is only registered on ids taken from
		// cursorActions.
		CursorAction action = (CursorAction) cursorActions.get(cursorButton.getId()); 
        performAction(action);
	}
	
	@Override
	public boolean onLongClick(View cursorButton) {
		CursorAction action = (CursorAction) cursorActions.get(cursorButton.getId());
		// Arms the repeater and posts its first run at once. Returning true consumes the long
		// press, so no click is delivered for the same gesture.
		if(action.isRepeatable()) {
			repeater.start(action);
			handler.post(repeater);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		CursorAction action = (CursorAction) cursorActions.get(v.getId());
		// On each press-down the model's opacity is restored to full and its fade step reset,
		// before any click or repeat happens.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            model.setOpacity(1.0F);
            model.setFadeStep(0);
		}

        // Lift or cancel ends a repeat. stop clears the repeater's flag, and
        // removeCallbacksAndMessages(null) drops every pending post on this handler, so an already
        // queued run cannot fire once more.
        if ((event.getAction() == MotionEvent.ACTION_UP ||
             event.getAction() == MotionEvent.ACTION_CANCEL)
             && action.isRepeatable()) {
			repeater.stop();
			handler.removeCallbacksAndMessages(null);
			// Skip actions have key code -1 and never send a key-down, so no key-up is sent for
			// them.
			if(action.getKeyCode() != -1)
				model.sendKeyEvent( new KeyEvent(KeyEvent.ACTION_UP, action.getKeyCode()));
		}
		// Returning false lets the view go on handling the touch itself, which is what produces
		// the click and long-click callbacks above.
		return false;
	}
	
	@Override
	public void applyTheme() {
		// Styles the panel's child views with the theme's key style. It runs in the constructor
		// and again whenever the pager adapter's refreshPanels reaches this panel.
		themeContext.getKeyStyle().applyToChildren(((ViewGroup)panelView));
	}
}
