// Stand-in for an SDK internal that reads an app's version fields (never run by this program).
package appinfo;

import android.content.Context;

import java.lang.reflect.Field;

public final class AppInfo {
    public static Field versionNameField;
    public static Field versionCodeField;

    public static Class loadAppClass(Context context) {
        return null;
    }
}
