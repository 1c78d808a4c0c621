/*
 * Shows a legal or license text passed in the starting intent. The intent's action string becomes
 * the screen title, and its data string is rendered as HTML with clickable links. When there is no
 * intent the activity closes, and analytics sessions follow onStart and onStop.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuumfree.R;

public class LegalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme has to be set before super.onCreate for it to apply.
		if ( BuildFlags.isWear )
		{
            setTheme(android.R.style.Theme_DeviceDefault_Light);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);

		TextView licenseText = (TextView)findViewById(R.id.minuum_license_text);
		
		Intent startingIntent = getIntent();
		if ( startingIntent != null ) {
			// The action string is used as the title, rather than as an action to perform.
			setTitle(startingIntent.getAction());
			licenseText.setText(Html.fromHtml(startingIntent.getDataString()));
			// Without LinkMovementMethod, links in the HTML would be shown but could not be
			// clicked.
			licenseText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else {
			// Without an intent there is nothing to show, so the screen closes.
			finish();
		}

		if ( !BuildFlags.isWear )
		{
			getActionBar().setHomeButtonEnabled(true);
		}
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		CompositeTracker.getInstance().startSession(this);
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
		CompositeTracker.getInstance().stopSession(this);
	}
}
