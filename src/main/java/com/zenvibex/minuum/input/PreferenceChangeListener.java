/*
 * Rebuilds the keyboard through the controller on every shared preference change, without looking
 * at which key or preferences object changed.
 */
package com.zenvibex.minuum.input;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

  final InputController outer;

  PreferenceChangeListener(InputController outer) {
    this.outer = outer;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
    outer.recreateKeyboard();
  }
}
