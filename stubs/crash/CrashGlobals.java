// Stand-in for the crash collector's globals: its config and the app context it was started with.
package crash;

import android.content.Context;

public final class CrashGlobals {
    public static final CrashGlobals config = new CrashGlobals();
    public static Context appContext;

    public final DeviceIdProvider deviceIdProvider = new DeviceIdProvider();
}
