/*
 * Supplies the window token of the controller's current keyboard view, or null while there is no
 * keyboard view.
 */
package com.zenvibex.minuum.input;

import android.os.IBinder;

class KeyboardTokenProvider implements com.zenvibex.minuum.ui.WindowTokenProvider {

  final InputController outer;

  KeyboardTokenProvider(InputController outer) {
    this.outer = outer;
  }

  @Override
  public IBinder getToken() {
    return outer.getKeyboardView() != null ? outer.getKeyboardView().getWindowToken() : null;
  }
}
