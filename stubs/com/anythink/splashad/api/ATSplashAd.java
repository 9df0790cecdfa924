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

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int timeoutMillis) {
        this.listener = listener;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    // A ready ad has nothing new to load, so a repeat load reports nothing.
    public void loadAd() {
        if (ready) return;
        ready = true;
        listener.onAdLoaded(false);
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
