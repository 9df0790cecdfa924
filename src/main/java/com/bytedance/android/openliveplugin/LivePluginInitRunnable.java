/*
 * Holds the arguments for one live-plugin initialization and, when run, registers the caller's
 * callback with LivePluginHelper, optionally adds a background-applog extra to the host-context
 * builder, then starts initialization through LiveReflectFacade using the helper's shared callback
 * instance.
 */
package com.bytedance.android.openliveplugin;

import android.app.Application;

import androidx.constraintlayout.core.parser.a_2;

import com.bytedance.android.live.base.api.ILiveHostContextParam;
import com.bytedance.android.live.base.api.ILiveInitCallback;

import java.util.HashMap;

class LivePluginInitRunnable implements Runnable {

    final ILiveInitCallback liveInitCallback;
    final ILiveHostContextParam.Builder builder;
    final Application context;
    final String appId;
    final boolean runInLiveProcess;

    @Override
    public void run() {
        // Registered before initLiveInPlugin is called, so the caller's listener is already added
        // when initialization is requested.
        LivePluginHelper.addInitListener(liveInitCallback);

        if (LivePluginHelper.getStopAppLogOnEnterBackground()) {
            // The builder is changed here, before it is passed to initLiveInPlugin, so this extra
            // reaches initialization only when the helper flag is set.
            HashMap extra = a_2.x(
                    "stop_applog_on_background",
                    "1");
            builder.addHostInitExtra(extra);
        }

        LiveReflectFacade.initLiveInPlugin(
                context,
                appId,
                builder,
                runInLiveProcess,
                LivePluginHelper.LiveInitCallback.INSTANCE);
    }

    public LivePluginInitRunnable(ILiveInitCallback liveInitCallback, ILiveHostContextParam.Builder builder, Application context, String appId, boolean runInLiveProcess) {
        this.liveInitCallback = liveInitCallback;
        this.builder = builder;
        this.context = context;
        this.appId = appId;
        this.runInLiveProcess = runInLiveProcess;
    }
}
