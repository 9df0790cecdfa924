/*
 * Handles the close button of a native ad view: it notifies the owner's current native ad
 * callback, if any, and then clears the container holding the ad.
 */
package ads.taku;

import android.util.Log;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;

public final class NativeAdDislikeListener extends ATNativeDislikeListener {
    public final ViewGroup container;
    public final TakuAdManager owner;

    public NativeAdDislikeListener (TakuAdManager takuAdManager, ViewGroup viewGroup) {
        this.owner = takuAdManager;
        this.container = viewGroup;
    }

    @Override // com.anythink.nativead.api.ATNativeDislikeListener
    public final void onAdCloseButtonClick(ATNativeAdView aTNativeAdView, ATAdInfo aTAdInfo) {
        Log.i("TakuManager", "原生广告关闭按钮被点击");
        // The callback is read from the owner on each click rather than captured at construction,
        // so one set or replaced later is still reached.
        NativeAdCallback nativeAdCallback = this.owner.nativeAdCallback;
        if (nativeAdCallback != null) {
            nativeAdCallback.onClose();
        }
        this.container.removeAllViews();
    }
}
