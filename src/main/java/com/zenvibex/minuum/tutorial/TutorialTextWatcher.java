package com.zenvibex.minuum.tutorial;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher for the tutorial's input field; steps override the callbacks they need. */
public abstract class TutorialTextWatcher implements TextWatcher {

    protected TutorialTextWatcher() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
