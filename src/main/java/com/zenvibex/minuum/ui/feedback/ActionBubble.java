/*
 * Binds one KeyAction to a bubble view in the feedback popup and switches its icon between hidden,
 * normal and enlarged. The show methods go through the overridable drawable getters on every call,
 * so a subclass can pick its icons at display time.
 */
package com.zenvibex.minuum.ui.feedback;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvibex.minuum.input.KeyAction;

class ActionBubble {
	final FeedbackPopup owner;
	final KeyAction action;
	ViewGroup container;
	ImageView icon;
	Drawable normalDrawable;
	Drawable bigDrawable;


	ActionBubble(FeedbackPopup owner,
			KeyAction action,
			ViewGroup container, 
			int normalIcon,
			int bigIcon) {
		this.owner = owner;
		this.action = action;
		this.container = container;
		// Child 0 of the container must be an ImageView, or this cast throws.
		icon = (ImageView) this.container.getChildAt(0);	
		// An id of -1 means no drawable: the field stays null and the icon keeps whatever image
		// the layout gave it.
		if(normalIcon != -1) {
			normalDrawable = 
					owner.service.getResources().getDrawable(normalIcon);
			icon.setImageDrawable(normalDrawable);
		}
		if(bigIcon != -1) {
			bigDrawable = 
					owner.service.getResources().getDrawable(bigIcon);
		}
	}

	KeyAction getAction() {
		return action;
	}

	ViewGroup getContainer() {
		return container;
	}

	Drawable getDrawable3(){
		return normalDrawable;
	}

	Drawable getBigDrawable(){
		return bigDrawable;
	}

	public void hideIcon() {
		icon.setVisibility(View.INVISIBLE);
	}

	public void showNormalIcon() {
		icon.setVisibility(View.VISIBLE);
		icon.setImageDrawable(getDrawable3());
	}

	public void showBigIcon() {
		icon.setVisibility(View.VISIBLE);
		icon.setImageDrawable(getBigDrawable());	
	}

}
