// Stand-in for the ad SDK's loaded native ad: an express ad whose only content is its close control; prepare() counts as its impression.
package com.anythink.nativead.api;

import android.view.View;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;

public final class NativeAd {
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    public boolean isNativeExpress() {
        return true;
    }

    // The close control reports its click to the dislike listener, as a native ad's close button does.
    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        TextView close = new TextView(view.getContext());
        close.setText("关闭");
        close.setOnClickListener(v -> {
            if (dislikeListener != null) dislikeListener.onAdCloseButtonClick(view, new ATAdInfo());
        });
        view.addView(close);
    }

    public void prepare(ATNativeAdView view, Object prepareInfo) {
        if (eventListener != null) eventListener.onAdImpressed(view, new ATAdInfo());
    }
}
