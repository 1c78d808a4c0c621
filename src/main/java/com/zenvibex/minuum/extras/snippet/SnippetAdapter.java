/*
 * Grid adapter that turns each snippet into a cell view, using the page's cell layout and binding
 * it to the page's input controller and repository.
 */
package com.zenvibex.minuum.extras.snippet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class SnippetAdapter extends ArrayAdapter {

	final SnippetPage page;
	int layoutRes;

	public SnippetAdapter(SnippetPage page, Context context, int layout, Snippet[] snippets) {
		super(context, layout, snippets);
		this.page = page;
		this.layoutRes = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SnippetCell cell;
		// Both freshly inflated and recycled views are cast to SnippetCell, so the layout's root
		// must implement it.
		if (convertView == null) {
			cell = (SnippetCell) LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
		} else {
			cell = (SnippetCell) convertView;
			// A recycled cell is cleared before it is bound to a different snippet.
			cell.clear();
		}

		if (cell instanceof SnippetCellCustom) {
			SnippetCellCustom custom = (SnippetCellCustom) cell;
		}

		cell.bind((Snippet) getItem(position), page.host, page.repository);

		return (View) cell;
	}
}
