/*
 * Shows a screen of experimental settings that currently holds one switch, for emoji predictions.
 * The switch is inflated at runtime into the container and starts in the stored state. Changes are
 * handled by ExperimentalToggleListener, and the Up button returns to the parent activity.
 */
package com.zenvibex.minuum;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.zenvibex.minuumfree.R;

public class ExperimentalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_experimental);
        enableHomeButton();
        // Because the switch is inflated with a null parent, the layout parameters on the XML root
        // are not applied, and addView gives it the container's default parameters.
        final Switch emojiExperimentalPrefView
                = (Switch)getLayoutInflater().inflate(R.layout.activity_experimental_toggle_pref, null);
        ((LinearLayout) findViewById(R.id.experimental_container)).addView(emojiExperimentalPrefView);

        // The stored state is set before the listener is attached, so restoring the state does not
        // fire the listener.
        emojiExperimentalPrefView.setChecked(AppSettings.hasEmojiPredictions());
        emojiExperimentalPrefView.setOnCheckedChangeListener(new ExperimentalToggleListener(this));
        emojiExperimentalPrefView.setText(R.string.emoji_pref_title);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enableHomeButton() {

        // The action bar exists only from Honeycomb onward, so older devices skip enabling Up.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.experimental, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean response = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                // Items other than Up are left to the default handling.
                response = super.onOptionsItemSelected(item);
                break;
        }
        return response;
    }
}
