/*
 * Joins the visibility, input and lifecycle callbacks in one type, implemented by the pager
 * adapter and its panels.
 */
package com.zenvibex.minuum.listener;

public interface MinuumListener extends VisibilityListener, InputListener, LifecycleListener {
}
