/*
 * Opens the snippet popup for the row's repository when the row's expand button is clicked.
 */
package com.zenvibex.minuum.extras.snippet;

import android.view.View;

class ExpandClickListener implements View.OnClickListener
{
    final SnippetRow row;
    ExpandClickListener(SnippetRow row)
    {
        this.row = row;
    }
    public void onClick(View view) {
        row.host.getSnippetController().show(row.snippets);
    }
}
