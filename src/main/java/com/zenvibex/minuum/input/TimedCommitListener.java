package com.zenvibex.minuum.input;

import com.zenvibex.minuum.TextResultCallback;

class TimedCommitListener implements TextResultCallback {

  private final long timestamp;
  final InputController outer;

  TimedCommitListener(InputController outer, long timestamp) {
    this.outer = outer;
    this.timestamp = timestamp;
  }

  @Override
  public void onTextCommitted(String text) {
    outer.keyboard.getCommitRecorder().record(outer.textField, (int) timestamp, text);
  }
}
