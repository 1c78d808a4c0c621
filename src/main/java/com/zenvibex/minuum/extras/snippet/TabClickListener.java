/*
 * Tab tap handler that smooth-scrolls the pager to its fixed tab index; the highlight then follows
 * from the page-change listener.
 */
package com.zenvibex.minuum.extras.snippet;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    private final int index;
    final SnippetExpandedView expandedView;

    TabClickListener(SnippetExpandedView snippetExpandedView, int i) {
        expandedView = snippetExpandedView;
        index = i;
    }

    @Override
    public void onClick (View v) {
        expandedView.pager.setCurrentItem(index, true);
    }
}
