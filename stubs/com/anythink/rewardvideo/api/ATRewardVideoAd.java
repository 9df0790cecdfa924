// Stand-in for the ad SDK's reward video (not served by any registry): loads at once, plays and rewards at once; no network.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;

import java.util.Map;

public final class ATRewardVideoAd {
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void load() {
        ready = true;
        if (listener != null) listener.onRewardedVideoAdLoaded();
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Here play start, reward and close are all reported at once; the SDK reports them as the
     * video plays and then closes.
     */
    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        ATAdInfo info = new ATAdInfo();
        if (listener != null) {
            listener.onRewardedVideoAdPlayStart(info);
            listener.onReward(info);
            listener.onRewardedVideoAdClosed(info);
        }
    }
}
