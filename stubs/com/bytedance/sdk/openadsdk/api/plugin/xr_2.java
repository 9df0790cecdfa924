// Stand-in for the SDK's SharedPreferences getter.
package com.bytedance.sdk.openadsdk.api.plugin;

import android.content.Context;
import android.content.SharedPreferences;

public final class xr_2 {
    public static SharedPreferences xr(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
