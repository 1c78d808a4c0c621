/*
 * Four shift states, each with an icon resource; FORCE_LOWER and NORMAL share the outline icon.
 * next and previous cycle through FORCE_LOWER, SHIFT and CAPS_LOCK in opposite directions, and
 * neither ever returns NORMAL. The last two methods convert to and from CapsState.
 */
package com.zenvibex.minuum.ui;

import com.zenvibex.minuumfree.R;
import com.zenvibex.prediction.CapsState;

public enum ShiftState {
  FORCE_LOWER(R.drawable.icon_shift_outline),
  NORMAL(R.drawable.icon_shift_outline),
  SHIFT(R.drawable.icon_shift_full),
  CAPS_LOCK(R.drawable.icon_shift_caps);

  final int iconRes;


  ShiftState(int iconRes) {
    this.iconRes = iconRes;
  }

  public ShiftState next() {
    ShiftState state;

    // Forward cycle: FORCE_LOWER to SHIFT to CAPS_LOCK and back to FORCE_LOWER; NORMAL joins the
    // cycle at SHIFT.
    switch (this) {
      case FORCE_LOWER:
        state = SHIFT;
        break;
      case SHIFT:
        state = CAPS_LOCK;
        break;
      case NORMAL:
        state = SHIFT;
        break;
      case CAPS_LOCK:
        state = FORCE_LOWER;
        break;
      default:
        state = this;
    }

    return state;
  }

  public ShiftState previous() {
    ShiftState state;

    switch (this) {
      case FORCE_LOWER:
        state = CAPS_LOCK;
        break;
      case SHIFT:
        state = FORCE_LOWER;
        break;
      case NORMAL:
        state = FORCE_LOWER;
        break;
      case CAPS_LOCK:
        state = SHIFT;
        break;
      default:
        state = this;
    }

    return state;
  }
  public int getIconRes() {
    return iconRes;
  }

  public CapsState toInputState() {
    return this == SHIFT ? CapsState.SHIFT : this == FORCE_LOWER ? CapsState.FORCE_LOWER : this == CAPS_LOCK ? CapsState.CAPS_LOCK : CapsState.NONE;
  }

  public static ShiftState fromInputState(CapsState state) {
    // AUTO_SHIFT becomes SHIFT and any unlisted CapsState becomes NORMAL, so a round trip through
    // toInputState turns AUTO_SHIFT into CapsState.SHIFT.
    return state == CapsState.SHIFT || state == CapsState.AUTO_SHIFT ? SHIFT : state == CapsState.CAPS_LOCK ? CAPS_LOCK : state == CapsState.FORCE_LOWER ? FORCE_LOWER : NORMAL;
  }
}
