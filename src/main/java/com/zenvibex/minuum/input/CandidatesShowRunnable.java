/*
 * Shows the candidates row unless the snippet expansion popup is showing, then posts a
 * CandidatesHideRunnable on the delay handler that hides the row again 20 seconds later.
 */
package com.zenvibex.minuum.input;

class CandidatesShowRunnable implements Runnable {

  final InputController owner;

  CandidatesShowRunnable(InputController inputController) {
    this.owner = inputController;
  }

  @Override
  public void run() {
    // Only show if there isn't a keyboard popup currently visible
    if (owner.keyboardView == null || owner.keyboardView.getSnippetExpandedPopup() == null || !owner.keyboardView.getSnippetExpandedPopup().isShowing()) {
      if (owner.keyboardView != null) {
        owner.keyboardView.getCandidatesView().setCandidatesVisible(true);
        owner.delayHandler.postDelayed(new CandidatesHideRunnable(this), 20000);
      }
    }
  }
}
