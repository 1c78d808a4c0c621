/*
 * When text is committed, passes the stored timestamp, narrowed to int, together with the language
 * panel and the text, to the UI controller's showDaysRemaining.
 */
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
    outer.minuumApp.getUiController().showDaysRemaining(outer.languagePanel, (int) timestamp, text);
  }
}
