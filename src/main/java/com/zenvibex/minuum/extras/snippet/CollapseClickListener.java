/*
 * Collapse button handler that calls close(true) on the expanded view's popup controller, so setup
 * must have set that controller first.
 */
package com.zenvibex.minuum.extras.snippet;

import android.view.View;

class CollapseClickListener implements View.OnClickListener {

    final SnippetExpandedView expandedView;

    CollapseClickListener (SnippetExpandedView expandedView) {
        this.expandedView = expandedView;
    }

    @Override
    public void onClick(View v) {
        expandedView.listener.close(true);
    }
}
