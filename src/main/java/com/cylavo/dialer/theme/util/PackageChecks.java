/*
 * Asks PackageManager for the package's info with no flags. A NameNotFoundException means the
 * package is not installed; any other return means it is.
 */
package com.cylavo.dialer.theme.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether an app is installed.
 */
public final class PackageChecks {

    private PackageChecks() {
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
