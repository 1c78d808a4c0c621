/*
 * A delayed task posted by the gesture detector; running it calls the detector's onTapTimeout.
 */
package com.zenvibex.minuum.input;

class TapTimeoutRunnable implements Runnable {

  final TwoFingerGestureDetector owner;

  TapTimeoutRunnable(TwoFingerGestureDetector owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.onTapTimeout();
  }
}
