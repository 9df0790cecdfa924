// Stand-in for the live plugin SDK's helper: keeps init listeners; app-log stopping in background is off.
package com.bytedance.android.openliveplugin;

import com.bytedance.android.live.base.api.ILiveInitCallback;

import java.util.ArrayList;
import java.util.List;

public final class LivePluginHelper {
    static final List<ILiveInitCallback> initListeners = new ArrayList<>();

    public static void addInitListener(ILiveInitCallback callback) {
        initListeners.add(callback);
    }

    public static boolean getStopAppLogOnEnterBackground() {
        return false;
    }

    public static final class LiveInitCallback implements ILiveInitCallback {
        public static final LiveInitCallback INSTANCE = new LiveInitCallback();
    }
}
