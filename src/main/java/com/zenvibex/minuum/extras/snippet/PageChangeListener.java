/*
 * Relays page swipes to the expanded view, so the tab for the newly selected page gets the
 * highlight style.
 */
package com.zenvibex.minuum.extras.snippet;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final SnippetExpandedView expandedView;

    PageChangeListener (SnippetExpandedView snippetExpandedView) {
        expandedView = snippetExpandedView;
    }

    @Override
    public void onPageSelected (int index) {
        expandedView.highlightTab(index);
    }
}
