/*
 * Bubble for the ALT action whose icon depends on current settings: a language icon when fast
 * language switching is on, otherwise a voice icon, or a no-voice icon when voice input is
 * unavailable. Both getters re-read these conditions and reload the drawable on every call, so the
 * icon follows setting changes between refreshes.
 */
package com.zenvibex.minuum.ui.feedback;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.input.KeyAction;
import com.zenvibex.minuumfree.R;

class VoiceBubble extends ActionBubble {
	final FeedbackPopup owner2;

	VoiceBubble(FeedbackPopup owner, ViewGroup container) {
		// Passing -1 for both icons skips loading in the base class; the voice icon is set
		// directly instead.
		super(owner, KeyAction.ALT, container, -1, -1);
		owner2 = owner;
		icon.setImageDrawable(owner.service.getResources().getDrawable(R.drawable.bubble_voice));
	}

	@Override
	Drawable getDrawable3() {
		if(AppSettings.isFastLanguageSwitchingEnabled()) {
			normalDrawable = owner2.service.getResources().getDrawable(R.drawable.bubble_lang);
		} else 	if(owner2.service.getInputController().isVoiceAvailable()) {
			normalDrawable = 
					owner2.service.getResources().getDrawable(R.drawable.bubble_voice);
		} else {
			normalDrawable = 
					owner2.service.getResources().getDrawable(R.drawable.bubble_voice_none);
		}
		return normalDrawable;
	}

	@Override
	Drawable getBigDrawable() {
		if(AppSettings.isFastLanguageSwitchingEnabled()) {
			bigDrawable = owner2.service.getResources().getDrawable(R.drawable.bubble_lang_big);
		} else	if(owner2.service.getInputController().isVoiceAvailable()) {
			bigDrawable = 
					owner2.service.getResources().getDrawable(R.drawable.bubble_voice_big);
		} else {
			bigDrawable = 
					owner2.service.getResources().getDrawable(R.drawable.bubble_voice_none);
		}
		return bigDrawable;
	}


}
