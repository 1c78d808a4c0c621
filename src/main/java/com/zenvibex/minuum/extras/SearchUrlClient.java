/*
 * Keeps pages opened from links in the search dialog loading in the same WebView instead of
 * handing them to another app.
 */
package com.zenvibex.minuum.extras;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class SearchUrlClient extends WebViewClient {

    final SearchBonus bonus;

    SearchUrlClient (SearchBonus context) {
        bonus = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return false;
    }
}
