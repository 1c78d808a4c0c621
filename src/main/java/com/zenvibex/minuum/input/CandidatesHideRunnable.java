/*
 * Hides the candidates row of the keyboard view held by the show task's controller, doing nothing
 * when that view is null.
 */
package com.zenvibex.minuum.input;

class CandidatesHideRunnable implements Runnable {

  final CandidatesShowRunnable owner;

  CandidatesHideRunnable(CandidatesShowRunnable owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.owner.keyboardView != null) {
      owner.owner.keyboardView.getCandidatesView().setCandidatesVisible(false);
    }
  }
}
