/*
 * Reads the app's own package info to report its version name and code, falling back to "" and 0
 * when the package lookup fails.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本信息（取自包信息）。
 */
public final class AppInfo {

    /**
     * With flags set to 0, only the basic package fields are requested.
     */
    public static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int getVersionCode(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionInfo(Context context) {
        // For versionName 1.4.2 and versionCode 17, this gives "v1.4.2 (17)".
        return "v" + getVersionName(context) + " (" + getVersionCode(context) + ")";
    }
}
