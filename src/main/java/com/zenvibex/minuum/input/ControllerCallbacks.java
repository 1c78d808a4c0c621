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
    if (outer.overlay != null) {
      if (AppSettings.isRemoveCandidatesRow()) {
        if (outer.layoutState.isReady()) {
          outer.mainHandler.removeCallbacksAndMessages(null);
          outer.mainHandler.postDelayed(new HideRunnable(this), 500);
        } else {
          outer.mainHandler.removeCallbacksAndMessages(null);
          outer.overlay.setVisible(true, false);
        }
      }
    }
  }

  @Override
  public void onReset() {
    if (outer.getCandidates() != null) {
      outer.getCandidates().onReset();
    }
  }

  @Override
  public void onSelectionChanged(int selectedIndex) {
    if (outer.getCandidates() != null) {
      outer.getCandidates().onSelectionChanged(selectedIndex);
    }
  }
}
