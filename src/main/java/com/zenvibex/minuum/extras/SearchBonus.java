/*
 * Extras panel for acting on typed text: share it, run a web search, or look it up in a thesaurus
 * or dictionary. Share and web search send the composing text or the whole field to other apps
 * through intents. The lookups use the composing text or the words around the cursor, and show the
 * result page in a WebView dialog attached to the keyboard window. The last dialog is kept in a
 * field so onRelease can dismiss it when the panel goes away. Every button also gets press
 * feedback through onTouch.
 */
package com.zenvibex.minuum.extras;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.input.TextInputHelper;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

import java.util.List;

public class SearchBonus extends ExtraPanel implements View.OnClickListener, View.OnTouchListener {

	private AlertDialog dialog;

	public SearchBonus(Context context, ViewGroup extrasView, InputController model, ThemeCatalog theme) {
		super(context, extrasView, model, theme, R.layout.bonus_search);
		
		View searchGo = panelView.findViewById(R.id.search_go);
		searchGo.setOnTouchListener(this);
		searchGo.setOnClickListener(this);
		PackageManager pm = context.getPackageManager();
		Intent webSearchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
        List<ResolveInfo> activities = pm.queryIntentActivities(webSearchIntent, 0);
        // The web search button is hidden when no installed activity handles ACTION_WEB_SEARCH;
        // otherwise the startActivity in onClick would find no handler.
        if (activities.size() == 0) {
            searchGo.setVisibility(View.GONE);
        } else {
            searchGo.setVisibility(View.VISIBLE);
        }

        View thesSearch = panelView.findViewById(R.id.search_thesaurus);
		thesSearch.setOnTouchListener(this);
		thesSearch.setOnClickListener(this);

        View dictSearch = panelView.findViewById(R.id.search_dict);
        dictSearch.setOnTouchListener(this);
        dictSearch.setOnClickListener(this);

		View shareText = panelView.findViewById(R.id.search_share);
		shareText.setOnTouchListener(this);
		shareText.setOnClickListener(this);
		
		applyTheme();
	}

	@Override
	public View getView() {
		return this.panelView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Feedback fires on the initial press only, and returning false lets the tap still reach
		// onClick.
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			model.playKeyClick(0, 1.0f);
			model.vibrate(1f);
		}
		return false;
	}
		
	@Override
	public void onClick(View v) {
		String searchText = null;
		switch(v.getId()) {
		case R.id.search_share:
			searchText = getInputText();

			// Null or empty text does nothing here: no event is recorded and no chooser opens.
			if (searchText != null && searchText.length() != 0) {
				UsageTracker.getInstance().recordEvent(EventType.SEARCH_SHARE);
				Intent composeIntent = new Intent();
				composeIntent.setAction(Intent.ACTION_SEND);
				composeIntent.putExtra(Intent.EXTRA_TEXT, searchText);
				composeIntent.setType("text/plain");
				Intent intent = Intent.createChooser(composeIntent, context.getResources().getText(R.string.controller_share));
				// Starting an activity from a context that is not an activity requires
				// FLAG_ACTIVITY_NEW_TASK, and the same flag is added to the web search intent.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			break;
		case R.id.search_go:
			searchText = getInputText();
			if (searchText != null && searchText.length() != 0) {
				UsageTracker.getInstance().recordEvent(EventType.SEARCH_SEARCH);
				Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
				intent.putExtra(SearchManager.QUERY, searchText);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			break;
        case R.id.search_thesaurus:
            searchText = getSearchableText();
            if (searchText != null && searchText.length() != 0) {
                UsageTracker.getInstance().recordEvent(EventType.SEARCH_THES);
                // Lookups use the word around the cursor rather than the whole field, and pass the
                // primary language from settings.
                showSearchDialog(SearchType.THESAURUS, AppSettings.getPrimaryLanguage(), searchText);
            }
            break;
        case R.id.search_dict:
            searchText = getSearchableText();
            if (searchText != null && searchText.length() != 0) {
                UsageTracker.getInstance().recordEvent(EventType.SEARCH_DICT);
                showSearchDialog(SearchType.DICTONARY, AppSettings.getPrimaryLanguage(), searchText);
            }
            break;
		}
	}

    /**
     * Returns the trimmed composing text, or, when that is null or blank, the helper's full text
     * content untrimmed. For example, composing text " cat " gives "cat", while composing text "
     * " falls back to the whole field. The result can still be null or empty, which callers check.
     */
    String getInputText () {
        TextInputHelper helper = model.getTextState();
        final String input = helper.getComposingText();
        String inputText = null;

        String currentInput = input;
        if (currentInput != null) currentInput = currentInput.trim();

        if (currentInput == null || currentInput.length() == 0) {
            currentInput = helper.getTextContent();
        }
        inputText = currentInput;
        return inputText;
    }

    /**
     * Returns either the trimmed composing text, or the words before and after the cursor joined when no composing text is present.
     */
    String getSearchableText() {
        TextInputHelper helper = model.getTextState();
        final String input = helper.getComposingText();
        String inputText = null;

        String currentInput = input;
        if (currentInput != null) currentInput = currentInput.trim();

        if (currentInput == null || currentInput.length() == 0) {
            inputText = "";
            // Both halves are trimmed and appended with no separator. A null half is skipped, so
            // with no words around the cursor the result is the empty string.
            String before = helper.getWordBeforeCursor(1);
            String after = helper.getWordAfterCursor(1);
            if (before != null) {
                inputText += before.trim();
            }
            if (after != null) {
                inputText += after.trim();
            }
        } else {
            inputText = currentInput;
        }

        return inputText;
    }

    void showSearchDialog (SearchType type, String language, String text) {
        // Builds the lookup URL from action, language and query parameters; Uri.Builder
        // percent-encodes each value, so spaces or symbols in the text survive in the query.
        Uri.Builder uri = Uri.parse("https://search.example/static/searchme/").buildUpon();
        uri.appendQueryParameter("action", type.getCode());
        uri.appendQueryParameter("lang", language);
        uri.appendQueryParameter("q", text);

        WebView content = new WebView(context);
        // Links followed inside the result page load in this same WebView.
        content.setWebViewClient(new SearchUrlClient(this));
        content.loadUrl(uri.build().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(content);
        builder.setNegativeButton("Close", new CloseListener(this));
        dialog = builder.create();
        // requestWindowFeature has to run before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A keyboard has no activity window, so the dialog borrows the keyboard view's window
        // token and uses the attached-dialog type. Without a valid token, showing the dialog would
        // fail, and getWindowToken is null while the view is detached.
        params.token = model.getKeyboardView().getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
        dialog.show();
    }

    @Override
    public void onRelease() {
        // Only the most recent dialog is tracked; it is dismissed here if it is still up when the
        // panel is released.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
	public void applyTheme() {
		themeContext.getPanelStyle().applyToChildren((ViewGroup) panelView);
	}
}
