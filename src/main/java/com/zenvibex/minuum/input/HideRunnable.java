/*
 * Posted with a delay by ControllerCallbacks; when run, it hides the candidates row of the
 * controller's keyboard view.
 */
package com.zenvibex.minuum.input;

class HideRunnable implements Runnable {

  final ControllerCallbacks outer;

  HideRunnable(ControllerCallbacks outer) {
    this.outer = outer;
  }

  @Override
  public void run() {
    outer.outer.keyboardView.setCandidatesHidden(true, false);
  }
}
