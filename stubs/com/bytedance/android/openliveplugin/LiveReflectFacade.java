// Stand-in for the live plugin SDK's loader: this build carries no live plugin, so init only logs.
package com.bytedance.android.openliveplugin;

import android.app.Application;
import android.util.Log;

import com.bytedance.android.live.base.api.ILiveHostContextParam;
import com.bytedance.android.live.base.api.ILiveInitCallback;

public final class LiveReflectFacade {
    public static void initLiveInPlugin(Application context, String appId, ILiveHostContextParam.Builder builder,
            boolean runInLiveProcess, ILiveInitCallback callback) {
        Log.d("LiveReflectFacade", "no live plugin in this build");
    }
}
