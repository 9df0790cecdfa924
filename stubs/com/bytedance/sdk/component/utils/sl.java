// Stand-in for the SDK's log helper: logs a caught throwable.
package com.bytedance.sdk.component.utils;

import android.util.Log;

public final class sl {
    public static void ms(Throwable t) {
        Log.w("sl", t);
    }
}
