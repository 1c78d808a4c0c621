/*
 * Popup raised above the keyboard during a gesture that offers four action bubbles (ALT,
 * delete-word, enter, space) and tracks which one the finger is over. show sizes and places the
 * popup and seeds the action from the gesture direction; handleSelection then maps each finger
 * position to an action, setAction applies it to the trace and the delete repeater, and
 * refreshBubbles redraws the icons. handler2 carries the delayed refresh and the inherited handler
 * carries the dismiss task; show cancels a queued dismiss and dismissNow cancels a queued refresh.
 */
package com.zenvibex.minuum.ui.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.BuildFlags;
import com.zenvibex.minuum.DeviceUtils;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.input.DeleteRepeater;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.input.KeyAction;
import com.zenvibex.minuum.touch.Direction;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;
import com.zenvibex.minuum.ui.MinuumKeyboardView;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;
import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ViewConstructor")
class FeedbackPopup extends PopupFeedbackView {

	/**
	 * The action the finger currently selects; NONE in the middle third or when the tutorial
	 * disables that action.
	 */
	private KeyAction currentAction = KeyAction.NONE;
	private DeleteRepeater repeater;
	/**
	 * Whether non-selected bubbles show their normal icons; false until the delayed refresh or a
	 * selection change sets it.
	 */
	private boolean showAlternates;
	private Map bubbles;
	private Handler handler2;

	public FeedbackPopup(
			Context context,
			MinuumKeyboardService service, 
			FeedbackController parent, 
			ThemeCatalog colors) {
		super(context, service, parent, colors, R.layout.ime_action_view);
		LinearLayout v = getContentView2();
		repeater = new DeleteRepeater(service);
		handler2 = new Handler();
		bubbles = new HashMap();

		bubbles.put(KeyAction.ALT,
				new VoiceBubble(
						FeedbackPopup.this,
						(ViewGroup)v.findViewById(R.id.action_alt)));

		bubbles.put(KeyAction.DELETE_WORD, 
				new ActionBubble(
						FeedbackPopup.this,
						KeyAction.DELETE_WORD,
						(ViewGroup)v.findViewById(R.id.action_delete),
						R.drawable.bubble_delete,
						R.drawable.bubble_delete_big));

		bubbles.put(KeyAction.ENTER, 
				new ActionBubble(
						FeedbackPopup.this,
						KeyAction.ENTER,
						(ViewGroup) v.findViewById(R.id.action_enter),
						R.drawable.bubble_enter,
						R.drawable.bubble_enter_big));

		bubbles.put(KeyAction.SPACE, 
				new ActionBubble(
						FeedbackPopup.this,
						KeyAction.SPACE,
						(ViewGroup) v.findViewById(R.id.action_space),
						R.drawable.bubble_space,
						R.drawable.bubble_space_big));

		for(Object bubble : bubbles.values()) {
			ActionBubble bubble2 = (ActionBubble) bubble;
			ViewUtils.setBackgroundCompat(bubble2.getContainer(), null);

			if(BuildFlags.disableAnimations || !AppSettings.isEnableAnimation()) {
				bubble2.hideIcon();
			}
		}
	}

	@Override
	public void show(TouchTrace selection, Point pos) {

		// Drops anything still queued on the inherited handler, such as a DismissTask from an
		// earlier dismissNow, so it cannot close this new showing.
		handler.removeCallbacksAndMessages(null);

		InputController inputController = getKeyboard();

		MinuumKeyboardView kbView = inputController.getKeyboardView();
		PrimaryKeyboardView primaryKeyboardView = inputController.getPrimaryKeyboardView();
		LinearLayout v = getContentView2();

		// Tutorial-disabled bubbles go INVISIBLE and keep their layout space; the selection must
		// be set next, before setAction below writes the gesture action into it.
		updateBubbleVisibility();
		setSelection(selection);

		int w = kbView.getVisibleWidth();
		// Filler height is the smaller of the default keyboard height and the computed height plus
		// the same 160 pixels the popup is raised by below; for example, a default of 700 and a
		// computed 500 give 660.
		int h = Math.min(
				DeviceUtils.getKeyboardHeightDefault(kbView), 
				kbView.computeKeyboardHeight(
						service.getInputController().isTwoDimensional(),
						true,
						false) + 160
				);

		v.findViewById(R.id.actionfillerview).setLayoutParams(
				new android.widget.LinearLayout.LayoutParams(w, h));




		setOffset(
				primaryKeyboardView.toScreenX(0),
				primaryKeyboardView.toScreenY(0));

		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		setTouchable(false);


		showAtLocation(
				kbView,
				0,
				kbView.getVisibleLeft(),
				kbView.getVisibleTop() - 160);

		// An initial LEFT swipe starts on delete-word and RIGHT on space; any other direction
		// starts with no action.
		if(selection.getDirection() == Direction.LEFT) {
			setAction(KeyAction.DELETE_WORD);
		} else if(selection.getDirection() == Direction.RIGHT) {
			setAction(KeyAction.SPACE);
		} else {
			setAction(KeyAction.NONE);
		}

		handleSelection(
				selection,
				new Point(
					primaryKeyboardView.toScreenX(pos.x),
					primaryKeyboardView.toScreenY(pos.y))
		);
		// After 500 ms the alternates appear; until then only the selected bubble's big icon can
		// show.
		handler2.postDelayed(new DelayedRefresh(this), 500);
	}

	/**
	 * Does nothing unless the popup is showing and the gesture is not DOWN; always returns true.
	 */
	@Override
	public boolean handleSelection(TouchTrace selection, Point pos) {
		if(isShowing() && selection.getDirection() != Direction.DOWN) {

			MinuumKeyboardView keyboardView = service.getInputController().getKeyboardView();
			KeyAction currentAction = KeyAction.NONE;

			// The width splits into thirds and the height into two bands at vertMin. With a width
			// of 900, left is 300 and right is 600: x 250 in the upper band gives ALT, x 700 in
			// the lower band gives SPACE, and x 450 gives NONE in either band.
			int left = keyboardView.getVisibleWidth() / 3;
			int right =  keyboardView.getVisibleWidth() * 2 / 3;
			// The band boundary is the popup-local y of the keyboard view's local y 1, but never
			// less than -40.
			int vertMin = Math.max(
					-40,
					toLocalY(service.getInputController().getKeyboardView().toScreenY(1))
			);

			PrimaryKeyboardView primaryKeyboardView = service.getInputController().getPrimaryKeyboardView();
			int localX = toLocalX(primaryKeyboardView.toScreenX(pos.x));
			// upper band picks alt or enter, lower band delete or space
			if (toLocalY(primaryKeyboardView.toScreenY(pos.y)) <= vertMin) {
				if(localX < left) {
					currentAction = KeyAction.ALT;
				} else if(localX > right) {
					currentAction = KeyAction.ENTER;
				}
			} else {
				if(localX < left) {
					currentAction = KeyAction.DELETE_WORD;
				} else if(localX > right) {
					currentAction = KeyAction.SPACE;
				}
			}

			// Work is done only when the action changes, so holding still does not restart the
			// repeater.
			if(currentAction != this.currentAction) {
				setAction(currentAction);
				enableAlternates();
				refreshBubbles();
			}
		}
		return true;
	}

	/**
	 * Tutorial-disabled actions collapse to NONE. DELETE_WORD starts the repeater with a count of
	 * 1 and leaves the trace's gesture action at NONE; any other action stops the repeater and
	 * becomes the gesture action. A selection must already be set.
	 */
	public void setAction(KeyAction action) {

		if(isActionDisabled(action)) {
			this.currentAction = KeyAction.NONE;
		} else {
			this.currentAction = action;
		}

		action = this.currentAction;

		if(action == KeyAction.DELETE_WORD) {
			repeater.setRepeatCount(1);
			repeater.startRepeat();
		} else {
			repeater.stopRepeat();
		}

		if(action != KeyAction.DELETE_WORD) {
			getSelection().setGestureAction(action);
		} else {
			getSelection().setGestureAction(KeyAction.NONE);
		}

	}

	public void enableAlternates() {
		showAlternates = true;
	}

	public void disableAlternates() {
		showAlternates = false;
	}

	/**
	 * With animations off, every bubble stays hidden. Otherwise the current action's bubble shows
	 * big, and the rest show normal only while alternates are enabled, else they hide.
	 */
	final void refreshBubbles() {
		if(BuildFlags.disableAnimations || !AppSettings.isEnableAnimation()) {
			for(Object o : bubbles.values()) {
				((ActionBubble)o).hideIcon();
			}
			return;
		}
		for(Object o : bubbles.values()) {
			ActionBubble b = (ActionBubble)o;
			if(b.getAction() == currentAction) {
				b.showBigIcon();
			} else if(showAlternates) {
				b.showNormalIcon();
			} else {
				b.hideIcon();
			}
		}
	}

	/**
	 * Each bubble action maps to its tutorial key; NONE and any other action are never disabled.
	 */
	private boolean isActionDisabled(KeyAction action) {
		KeyEnabledController keyEnabledController = service.getInputController().getTutorial();

		boolean disabled = false;
		switch(action) {
		case SPACE:
			if(!keyEnabledController.isEnabled(TutorialKey.FEEDBACK_SPACE)){
				disabled = true;
			}
			break;
		case DELETE_WORD:
			if(!keyEnabledController.isEnabled(TutorialKey.FEEDBACK_DELETE)){
				disabled = true;
			}
			break;
		case ENTER:
			if(!keyEnabledController.isEnabled(TutorialKey.FEEDBACK_ENTER)){
				disabled = true;
			}
			break;
		case ALT:
			if(!keyEnabledController.isEnabled(TutorialKey.FEEDBACK_VOICE)){
				disabled = true;
			}
			break;
		}

		return disabled;
	}

	private void updateBubbleVisibility() {
		KeyEnabledController keyEnabledController = service.getInputController().getTutorial();
		((ActionBubble)bubbles.get(KeyAction.DELETE_WORD)).getContainer()
		.setVisibility(
				keyEnabledController.isEnabled(TutorialKey.FEEDBACK_DELETE) ? View.VISIBLE : View.INVISIBLE );

		((ActionBubble)bubbles.get(KeyAction.ENTER)).getContainer()
		.setVisibility(
				keyEnabledController.isEnabled(TutorialKey.FEEDBACK_ENTER) ? View.VISIBLE : View.INVISIBLE );

		((ActionBubble)bubbles.get(KeyAction.SPACE)).getContainer()
		.setVisibility(
				keyEnabledController.isEnabled(TutorialKey.FEEDBACK_SPACE) ? View.VISIBLE : View.INVISIBLE );

		((ActionBubble)bubbles.get(KeyAction.ALT)).getContainer()
		.setVisibility(
				keyEnabledController.isEnabled(TutorialKey.FEEDBACK_VOICE) ? View.VISIBLE : View.INVISIBLE );
	}


	@Override
	public void onTouchUp(TouchTrace selection, Point pos) {
	}

	/**
	 * With no touch states left, the content view fades out over 200; with no content view it
	 * dismisses at once unpinned, and while any touch remains it dismisses at once pinned.
	 */
	@Override
	protected void hideNow() {

		this.fadeAnimation = null;

		repeater.stopRepeat();

		if(service.getInputController().getTouchStates().values().size() < 1) {
			PopupFeedbackContentView contentView = getContentView2();
			if(contentView != null) {
				fadeOut(contentView, 200);
			} else {
				dismissNow(false);
			}
		} else { 
			dismissNow(true);
		}
	}

	@Override
	public void onFadeFinished(boolean pinned) {
		dismissNow(pinned);
	}	

	/**
	 * Resets the alternates, the action and any queued refresh, then posts a DismissTask on the
	 * inherited handler. The task clears pending touches when a selection exists and either pinned
	 * is true or the selection has no hold action.
	 */
	public void dismissNow(boolean pinned) {
		boolean pinned2 = false;
		disableAlternates();
		setAction(KeyAction.NONE);
		// Cancels a pending DelayedRefresh, which would otherwise re-enable the alternates after
		// dismissal.
		handler2.removeCallbacksAndMessages(null);
		if(getSelection() != null && (pinned || getSelection().getHoldAction() == null)) {
			pinned2 = true;
		} 
		fadeAnimation = null;

		handler.post(new DismissTask(this, pinned2));
	}

	@Override
	public void hide() {
		LinearLayout v = getContentView2();
		v.setVisibility(View.INVISIBLE);
		setPinned(true);
	}

	@Override
	public void reveal() {
		LinearLayout v = getContentView2();
		v.setVisibility(View.VISIBLE);
		setPinned(false);
	}
}
