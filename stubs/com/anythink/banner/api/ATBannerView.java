// Stand-in for the ad SDK's banner view (not served by any registry): an empty view that loads at once; no network.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdStatusInfo;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private ATBannerListener listener;
    private boolean ready;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void loadAd() {
        ready = true;
        if (listener != null) listener.onBannerLoaded();
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready);
    }
}
