/*
 * Passes suggestion engine events on to the controller's keyboard and candidates views, and does
 * nothing for an event while the view it needs is null.
 */
package com.zenvibex.minuum.input;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.prediction.SuggestionListener;

class ControllerCallbacks implements SuggestionListener {

  final InputController outer;

  ControllerCallbacks(InputController outer) {
    this.outer = outer;
  }

  @Override
  public void onEnabledChanged(boolean enabled) {
    // Hide the overlay after a delay once the layout is ready, otherwise show it right away
    if (outer.keyboardView != null) {
      // Acts only when the setting to remove the candidates row is on; otherwise enable changes
      // leave the row as it is.
      if (AppSettings.isRemoveCandidatesRow()) {
        if (!enabled) {
          // Drops every pending callback on the main handler, including an earlier HideRunnable,
          // so only the latest enable change takes effect.
          outer.mainHandler.removeCallbacksAndMessages(null);
          outer.mainHandler.postDelayed(new HideRunnable(this), 500);
        } else {
          outer.mainHandler.removeCallbacksAndMessages(null);
          outer.keyboardView.setCandidatesHidden(false, false);
        }
      }
    }
  }

  @Override
  public void onReset() {
    // On a reset the candidates view redraws from its candidate list.
    if (outer.getCandidatesView() != null) {
      outer.getCandidatesView().onCandidatesChanged();
    }
  }

  @Override
  public void onSelectionChanged(int selectedIndex) {
    if (outer.getCandidatesView() != null) {
      outer.getCandidatesView().onSelectionChanged(selectedIndex);
    }
  }
}
