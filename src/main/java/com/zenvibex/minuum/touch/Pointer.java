/*
 * Abstract touch pointer that exposes its current phase and position, which TouchTrace derives
 * from its recorded points.
 */
package com.zenvibex.minuum.touch;

import android.graphics.Point;

public abstract class Pointer {

  public abstract Phase getPhase();
  public abstract Point getPosition();
}
