/*
 * Lifecycle states of the rating prompt, stored by name as strings.
 */
package com.zenvibex.minuum.announcement;

public enum NagStatus {
	NEW,
	DEFERRED,
	NEVER,
	ALMOST_NEVER,
	DONE;
}
