// Stand-in for the ad SDK's loaded native ad: an express ad with no content; prepare() counts as its impression.
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.ATAdInfo;

public final class NativeAd {
    private ATNativeEventListener eventListener;

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
    }

    public boolean isNativeExpress() {
        return true;
    }

    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
    }

    public void prepare(ATNativeAdView view, Object prepareInfo) {
        if (eventListener != null) eventListener.onAdImpressed(view, new ATAdInfo());
    }
}
