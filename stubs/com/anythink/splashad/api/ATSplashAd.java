// Stand-in for the ad SDK's splash ad (not served by any registry): loads at once, shows, then is dismissed; no network.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;

public final class ATSplashAd {
    private final ATSplashAdListener listener;
    private boolean ready;
    private boolean reporting;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int timeoutMillis) {
        this.listener = listener;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    // A repeat load of a ready ad reports it loaded again; one asked for while a load is being
    // reported joins that load.
    public void loadAd() {
        if (reporting) return;
        ready = true;
        reporting = true;
        try {
            listener.onAdLoaded(false);
        } finally {
            reporting = false;
        }
    }

    public boolean isAdReady() {
        return ready;
    }

    // The shown ad is dismissed on the container's next turn of the main loop.
    public void show(Activity activity, ViewGroup container, String scenarioId) {
        if (!ready) return;
        ready = false;
        ATAdInfo info = new ATAdInfo();
        container.addView(new View(activity));
        listener.onAdShow(info);
        container.post(() -> listener.onAdDismiss(info, new ATSplashAdExtraInfo()));
    }
}
