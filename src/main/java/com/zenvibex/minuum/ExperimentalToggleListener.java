package com.zenvibex.minuum;

import android.widget.CompoundButton;

/** Emoji predictions on or off, as the announcement's two buttons set them. */
class ExperimentalToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ExperimentalActivity activity;

    ExperimentalToggleListener(ExperimentalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreference.NEXT_WORD_PREDICTIONS.setValue(isChecked ? "word_emoji" : "word");
        BoolSetting.EMOJI_SYNONYMS.setValue(isChecked);
    }
}
