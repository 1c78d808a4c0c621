/*
 * Builds one page of the snippet pager: a grid inflated from a shared layout and filled through a
 * SnippetAdapter. Page 0 shows up to 40 of the most recently used snippets from the repository.
 * Every other page shows the fixed snippets the repository holds for that index and hides the
 * second grid. The cell layout follows the custom emoji setting.
 */
package com.zenvibex.minuum.extras.snippet;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;


public class SnippetPage {

	Context context;
	ThemeCatalog theme;
	int tabIndex;
	GridView mainGrid;
	GridView altGrid;
	View root;
	SnippetRepository repository;
	InputController host;
	SnippetAdapter adapter;

	public SnippetPage(int tabIndex, ViewGroup pager, Context context, ThemeCatalog theme, InputController ic,
			SnippetRepository repo) {
		this.tabIndex = tabIndex;
		this.context = context;
		this.theme = theme;
		this.host = ic;
		this.repository = repo;

		int layout;
		if (AppSettings.isCustomEmoji()) {
			layout = R.layout.bonus_snippet_cell_custom;
		} else {
			layout = R.layout.bonus_snippet_cell_system;
		}
		// Inflated with the pager as parent for layout params but not attached; the pager adapter
		// adds the root itself.
		root = LayoutInflater.from(this.context).inflate(R.layout.bonus_snippet_grid, pager, false);
		mainGrid = (GridView) root.findViewById(R.id.snippet_main_grid);
		altGrid = (GridView) root.findViewById(R.id.snippet_alt_grid);

		int baseHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0F, this.context
				.getResources().getDisplayMetrics());

		// If we're on the recent page, manually load those
		if (tabIndex == 0) {
			// Grab the recent snippets
			Snippet[] suggestions = repository.loadRecentSnippets(40);

			// And pass them to the adapter for display
			adapter = new SnippetAdapter(this, this.context, layout, suggestions);
			mainGrid.setAdapter(adapter);
			return;

		} else {
			// Load normal tab snippets
			Snippet[] snippets = repository.getTabSnippets(tabIndex);
			adapter = new SnippetAdapter(this, this.context, layout, snippets);
			mainGrid.setAdapter(adapter);
			altGrid.setVisibility(View.GONE);
			return;
		}

	}

	/**
	 * The pager adapter uses this to add and remove the page and to match views to pages.
	 */
	public View getRootView() {
		return root;
	}
}
