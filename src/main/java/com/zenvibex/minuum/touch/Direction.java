/*
 * Lists the directions a touch trace can take; NONE means no direction is set.
 */
package com.zenvibex.minuum.touch;

public enum Direction
{
  NONE, LEFT, RIGHT, DOWN, UP
}
