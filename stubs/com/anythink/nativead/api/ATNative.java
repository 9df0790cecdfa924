// Stand-in for the ad SDK's native ad loader (not served by any registry): loads at once, no network.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdStatusInfo;

import java.util.Map;

public final class ATNative {
    private final ATNativeNetworkListener listener;
    private boolean ready;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void makeAdRequest() {
        ready = true;
        listener.onNativeAdLoaded();
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready);
    }

    // Hands out the loaded ad once; it is then no longer ready.
    public NativeAd getNativeAd() {
        if (!ready) return null;
        ready = false;
        return new NativeAd();
    }
}
