/*
 * Horizontal strip of recently used snippet cells, ending in an expand button whose click handler
 * calls the snippet controller's show. refreshCells rebuilds the cells from up to 30 recent
 * snippets and keeps them in a list. onMeasure later sizes every slot as a square the height of
 * the row and hides cells that don't fit.
 */
package com.zenvibex.minuum.extras.snippet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

import java.util.ArrayList;

public class SnippetRow extends LinearLayout {

	private Context context;
	private ThemeCatalog theme;
	SnippetRepository snippets;
	InputController host;

	private ImageView expandButton;
	/**
	 * Filled by refreshCells and read by onMeasure, so refreshCells must run before the first
	 * measure.
	 */
	private ArrayList cells;

	public SnippetRow(Context context, ThemeCatalog theme, InputController ic, SnippetRepository snippets) {
		super(context);
		this.context = context;
		this.theme = theme;
		this.snippets = snippets;
		this.host = ic;

		setOrientation(HORIZONTAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		expandButton = (ImageView) inflate(this.context, R.layout.bonus_snippet_expand_button, null);

		setupExpandButton();
	}

	public void refreshCells() {
		removeAllViews();
		// get recent snippets
		Snippet[] recent = snippets.loadRecentSnippets(30);
		cells = new ArrayList();
		SnippetCell cell;
		int layout;
		if (AppSettings.isCustomEmoji()) {
			layout = R.layout.bonus_snippet_cell_custom_small;
		} else {
			layout = R.layout.bonus_snippet_cell_system_small;
		}
		for (int i = 0; i < recent.length; i++) {
			cell = (SnippetCell) inflate(context, layout, null);
			cell.bind(recent[i], host, snippets);
			addView((View) cell);
			cells.add(cell);
		}
		// The expand button is added again last on each refresh, so it ends the row.
		addView(expandButton);
	}

	private void setupExpandButton() {
		expandButton.setImageDrawable(getResources().getDrawable(R.drawable.bonus_snippet_more));
		expandButton.setRotation(180);
		expandButton.setOnClickListener(new ExpandClickListener(this));

		theme.getToolbarStyle().applyTo(expandButton);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// A zero size skips sizing, which also avoids dividing by a zero height below.
		if (width == 0 || height == 0) {
			return;
		}

		int spec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

		// Determine how many will fit before resizing
		int visibleItems = Math.max(1, Math.min(width / height, cells.size() + 1));
		int extraPadding = width - visibleItems * height;

		int evenPadding = (extraPadding) / (visibleItems * 2);
		int unevenPadding = extraPadding - evenPadding * visibleItems * 2;

		expandButton.measure(spec, spec);
		if (evenPadding != 0 || evenPadding != 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandButton.getLayoutParams();
			// Any remainder from the integer division goes to the button's left margin.
			params.setMargins(unevenPadding + evenPadding, 0, evenPadding, 0);
			expandButton.setLayoutParams(params);
		}
		View view;
		for (int i = 0; i < cells.size(); i++) {
			view = (View) cells.get(i);
			// The button takes one slot, so cells at index visibleItems - 1 and beyond are hidden.
			if (i < visibleItems - 1) {
				view.measure(spec, spec);
				if (evenPadding != 0) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
					params.setMargins(evenPadding, 0, evenPadding, 0);
					view.setLayoutParams(params);
					view.setVisibility(VISIBLE);
				}
			} else {
				view.setVisibility(GONE);
			}
		}

	}
}
