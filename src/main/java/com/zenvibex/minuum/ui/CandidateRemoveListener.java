/*
 * Dialog button handler that removes one word from the candidates view's input state and then
 * hides the text view that was showing that word.
 */
package com.zenvibex.minuum.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

class CandidateRemoveListener implements android.content.DialogInterface.OnClickListener {
    final CandidatesView candidatesView;
    private final String word;
    private final TextView textView;

    CandidateRemoveListener(final CandidatesView cv, final String w,
            final TextView v) {
        candidatesView = cv;
        word = w;
        textView = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so this runs for whichever dialog button the listener
        // is attached to.
        candidatesView.inputState.removeCandidate(word);
        textView.setVisibility(View.GONE);
    }
}
