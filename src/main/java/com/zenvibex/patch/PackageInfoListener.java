/*
 * Callback receiving a loaded PackageInfo, which is null when lookup failed.
 */
package com.zenvibex.patch;

import android.content.pm.PackageInfo;

public interface PackageInfoListener{
	public void onPackageInfoLoaded(PackageInfo info);
}
