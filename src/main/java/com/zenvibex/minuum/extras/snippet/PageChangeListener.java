package com.zenvibex.minuum.extras.snippet;

import android.support.v4.view.cd;

class PageChangeListener extends cd {

    final SnippetExpandedView expandedView;

    PageChangeListener (SnippetExpandedView snippetExpandedView) {
        expandedView = snippetExpandedView;
    }

    @Override
    public void a_ (int index) {
        expandedView.highlightTab(index);
    }
}
