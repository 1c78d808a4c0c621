/*
 * Stages of the delayed progress dialog's display timeline.
 */
package com.zenvibex.minuum;

enum DialogPhase {
	NONE,
	SHOWN,
	CANCELABLE
}
