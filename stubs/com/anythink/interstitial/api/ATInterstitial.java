// Stand-in for the ad SDK's interstitial (not served by any registry): loads at once, no network.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;

public final class ATInterstitial {
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        if (listener != null) listener.onInterstitialAdLoaded();
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Here show reports the ad shown and then closed at once; the SDK reports the close only when
     * the user dismisses the ad.
     */
    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        ATAdInfo info = new ATAdInfo();
        if (listener != null) {
            listener.onInterstitialAdShow(info);
            listener.onInterstitialAdClose(info);
        }
    }
}
