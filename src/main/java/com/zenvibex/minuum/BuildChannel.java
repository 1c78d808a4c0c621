/*
 * Build channel tag; isProduction is true only for PROD.
 */
package com.zenvibex.minuum;

enum BuildChannel {
	DEV, PROD, SKUNK;

	public boolean isProduction() {
		return this == PROD ? true : false;
	}
}
