package com.zenvibex.minuum.input;

class CandidatesShowRunnable implements Runnable {

  final InputController owner;

  CandidatesShowRunnable(InputController inputController) {
    this.owner = inputController;
  }

  @Override
  public void run() {
    // Only show if there isn't a keyboard popup currently visible
    if (!owner.keyboard.getPopupManager().isShowing()) {
      if (owner.overlay != null) {
        owner.overlay.getCandidatesView().setVisible(true);
        owner.handler.postDelayed(new CandidatesHideRunnable(this), 20000);
      }
    }
  }
}
