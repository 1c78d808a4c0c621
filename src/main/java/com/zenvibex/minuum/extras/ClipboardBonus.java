/*
 * Extras panel of four clipboard-style buttons (copy, paste, select all, cut), each of which
 * forwards to an InputController action. Every button gets the same two listeners. The touch
 * listener gives a click sound and vibration on press. The click listener runs the action, then
 * records it in both the usage tracker and the composite analytics tracker. Theming is applied
 * once, at the end of construction, after the superclass has inflated the layout.
 */
package com.zenvibex.minuum.extras;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

public class ClipboardBonus extends ExtraPanel implements View.OnClickListener, View.OnTouchListener {
	
	public ClipboardBonus(Context context, ViewGroup extrasView, InputController model, ThemeCatalog theme) {
		// The superclass inflates this layout into panelView, and the findViewById calls below
		// rely on that.
		super(context, extrasView, model, theme, R.layout.bonus_clipboard_tools);
		
		View copyText = panelView.findViewById(R.id.tools_copy);
		copyText.setOnTouchListener(this);
		copyText.setOnClickListener(this);
		
		View pasteText = panelView.findViewById(R.id.tools_paste);
		pasteText.setOnTouchListener(this);
		pasteText.setOnClickListener(this);
		
		View selectAll = panelView.findViewById(R.id.tools_select_all);
		selectAll.setOnTouchListener(this);
		selectAll.setOnClickListener(this);

		View cutText = panelView.findViewById(R.id.tools_cut);
		cutText.setOnTouchListener(this);
		cutText.setOnClickListener(this);
		
		applyTheme();
	}
	
	@Override
	public View getView() {
		return this.panelView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Feedback fires only on the initial press. Returning false leaves the event unconsumed,
		// so the view's own click handling still reaches onClick.
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			model.playKeyClick(0, 1.0f);
			model.vibrate(1f);
		}
		return false;
	}
		
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tools_select_all:
			model.resetInput();
			UsageTracker.getInstance().recordEvent(EventType.TOOLS_SELECT_ALL);
			CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TOOLS_SELECT_ALL);
			break;
		case R.id.tools_cut:
			model.cutSelection();
			UsageTracker.getInstance().recordEvent(EventType.TOOLS_CUT);
			CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TOOLS_CUT);
			break;
		case R.id.tools_copy:
			model.copySelection();
			UsageTracker.getInstance().recordEvent(EventType.TOOLS_COPY);
			CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TOOLS_COPY);
			break;
		case R.id.tools_paste:
			model.pasteSelection();
			UsageTracker.getInstance().recordEvent(EventType.TOOLS_PASTE);
			CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TOOLS_PASTE);
			break;
		}
	}

	@Override
	public void applyTheme() {
		// Styles each child of the inflated layout, which must be a ViewGroup for this cast to
		// succeed.
		themeContext.getPanelStyle().applyToChildren((ViewGroup) panelView);
	}
	
}
