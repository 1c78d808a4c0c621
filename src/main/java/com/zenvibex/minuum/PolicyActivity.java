/*
 * Shows the policy text with tappable links and records whether the user accepts it. Accepting
 * stores the choice, logs it and opens setup. Denying stores false and sends the user to the home
 * screen without finishing this activity. onStart and onStop open and close an analytics session.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuumfree.R;

public class PolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        TextView termsOfService = (TextView) findViewById(R.id.minuum_terms_of_service);
        // The policy string is parsed as HTML, and LinkMovementMethod on the next line makes its
        // links respond to taps.
        termsOfService.setText(Html.fromHtml(getResources().getString(R.string.policy)));
        termsOfService.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.policy, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        CompositeTracker.getInstance().startSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        CompositeTracker.getInstance().stopSession(this);
    }

    /**
     * Takes a View so that it can serve as a click handler. The flag is stored before setup
     * starts, so setup and the settings screen see the policy as accepted.
     */
    public void acceptPolicy(View v) {
        AppSettings.setPolicyAccepted(true);

        UsageTracker.getInstance().recordEvent(EventType.SETUP_ACCEPT_POLICY);
        CompositeTracker.getInstance().trackEvent(AnalyticsEvent.ACCEPT_POLICY);

        // This activity finishes only when BuildFlags.enabled is set; setup starts in either case.
        if (BuildFlags.enabled) finish();
        Intent intent = new Intent(this, SetupActivity.class);
        startActivity(intent);
    }

    public void denyPolicy(View v) {
        AppSettings.setPolicyAccepted(false);

        CompositeTracker.getInstance().trackEvent(AnalyticsEvent.DENY_POLICY);

        // A home-category main intent sends the user to the launcher and leaves this activity in
        // the back stack.
        Intent leave = new Intent(Intent.ACTION_MAIN);
        leave.addCategory(Intent.CATEGORY_HOME);
        startActivity(leave);
    }

}
