/*
 * Keeps an optionally set PackageInfo and answers questions about it; every query tolerates an
 * unset info or a missing applicationInfo.
 */
package com.zenvibex.patch;

import android.content.pm.PackageInfo;

public class PackageInfoHolder {
    private PackageInfo packageInfo;

    public void setPackageInfo(PackageInfo pkgInfo) {
        packageInfo = pkgInfo;
    }
    
    public boolean isLegacyTarget() {
        // For example, a target of 15 gives true, 16 gives false, and an unset info gives false.
        return packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.targetSdkVersion < 16;
    }

    @Override
    public String toString() {
        // Stays empty when no info or applicationInfo is available.
        String result = "";
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            result = "Target application : " + packageInfo.applicationInfo.name + "\n" + "Package : "
                    + packageInfo.applicationInfo.packageName + "\n" + "Target app sdk version : "
                    + packageInfo.applicationInfo.targetSdkVersion;
        }
        return result;
    }
}
