/*
 * Setup stages, declared in order: ENABLE, DEFAULT, DONE.
 */
package com.zenvibex.minuum;

public enum SetupStep {
	ENABLE, DEFAULT, DONE
}
