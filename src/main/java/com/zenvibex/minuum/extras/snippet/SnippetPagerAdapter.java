/*
 * Supplies snippet pages to a ViewPager, creating a new SnippetPage for each position it asks for
 * and removing that page's root view when the pager releases it.
 */
package com.zenvibex.minuum.extras.snippet;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;

public class SnippetPagerAdapter extends PagerAdapter {

	private Context context;
	private ThemeCatalog theme;
	private InputController host;
	private SnippetRepository repository;

	public SnippetPagerAdapter(Context context, ThemeCatalog theme, InputController ic, SnippetRepository repository) {
		this.context = context;
		this.theme = theme;
		this.host = ic;
		this.repository = repository;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
		// all pages are rebuilt with fresh data.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// The page count is the repository's last tab index: nine Tab elements with flag support
		// give 8 pages, and there are 0 without a repository.
		return repository == null ? 0 : repository.getLastTabIndex();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((SnippetPage) object).getRootView();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		SnippetPage page = new SnippetPage(position, container, context, theme, host, repository);

		container.addView(page.getRootView());

		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(((SnippetPage) object).getRootView());
	}

}
