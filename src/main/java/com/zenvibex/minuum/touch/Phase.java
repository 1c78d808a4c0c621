/*
 * Lists the stages of a touch trace; it starts at PRE_SELECTION, and the other two count as
 * selecting.
 */
package com.zenvibex.minuum.touch;

public enum Phase {
  PRE_SELECTION, ZOOM_SELECTION, ACTION_SELECTION
}
