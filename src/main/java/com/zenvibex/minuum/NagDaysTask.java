package com.zenvibex.minuum;

import android.os.AsyncTask;

import java.util.Locale;

/**
 * Finds the user's country code in the background (for the wording of the days-remaining nag)
 * and hands it to the callback.
 */
public class NagDaysTask extends AsyncTask<Void, Void, String> {

    private final TextResultCallback callback;

    public NagDaysTask(TextResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        return Locale.getDefault().getCountry();
    }

    @Override
    protected void onPostExecute(String countryCode) {
        callback.onTextCommitted(countryCode);
    }
}
