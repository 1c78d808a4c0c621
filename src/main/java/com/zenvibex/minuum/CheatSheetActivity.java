/*
 * Shows a practice cheat sheet with a text field that has focus, so the keyboard can be tried
 * while reading. A ScrollRangeTracker listens to the scroll view and is reset on each onStart. On
 * each onStop, its minValue is reported as the tutorial's maximum scroll depth, and the analytics
 * session is closed.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.TutorialEvent;
import com.zenvibex.minuum.ui.ScrollViewPlus;
import com.zenvibex.minuumfree.R;

public class CheatSheetActivity extends Activity {

    ScrollRangeTracker scrollListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Keeps the screen awake while the user reads and practices typing.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.activity_cheat_sheet);

        EditText editor = (EditText) findViewById(R.id.cheat_sheet_text_editor);

        scrollListener = new ScrollRangeTracker(this);
        ScrollViewPlus view = (ScrollViewPlus) findViewById(R.id.cheat_sheet_scroll_view);
        view.setOnScrollChangedListener(scrollListener);

        // Labels the keyboard's action key for this field. IME_NULL is passed as the action id.
        editor.setImeActionLabel("Return to the Minuum guide", EditorInfo.IME_NULL);
        editor.requestFocus();

        // The cheat sheet body is inflated from the ViewStub here, after the editor has been set
        // up.
        ViewStub stub = (ViewStub) findViewById(R.id.cheat_sheet_body_view_stub);
        stub.inflate();
	}

    @Override
    public void onStart() {

        super.onStart();

        CompositeTracker.getInstance().startSession(this);

        // Resetting on every start means each visible session is measured on its own rather than
        // adding to earlier ones.
        scrollListener.reset();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Focus is requested again on each resume so the keyboard targets the editor after
        // returning from another screen.
        findViewById(R.id.cheat_sheet_text_editor).requestFocus();
    }

    @Override
    protected void onStop() {

        super.onStop();

        CompositeTracker tracker = CompositeTracker.getInstance();

        // The value is read before stopSession so that it is recorded within the current analytics
        // session.
        tracker.trackScrollDepth(TutorialEvent.TUTORIAL_MAX_SCROLL_DEPTH, scrollListener.minValue);

        tracker.stopSession(this);
    }

    @Override
    protected void onPause() {

    	super.onPause();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cheat_sheet, menu);
		return true;
	}
	
}
