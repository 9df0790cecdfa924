// Stand-in for the ad SDK's entry point (not served by any registry): nothing to set up, no network.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public final class ATSDK {
    public static void init(Context context, String appId, String appKey) {
    }

    public static void start() {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static boolean isCnSDK() {
        return true;
    }

    public static void integrationChecking(Context context) {
        Log.d("ATSDK", "stand-in SDK: no ad networks to check");
    }
}
