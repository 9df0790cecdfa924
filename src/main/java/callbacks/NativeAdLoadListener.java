/*
 * Takes the native-ad SDK's load result and clears TakuAdManager's nativeLoading flag on both
 * success and failure. It then forwards the outcome to whichever NativeAdCallback the manager
 * holds at that moment. When no callback is set, the result is dropped.
 */
package callbacks;

import android.util.Log;

import ads.taku.NativeAdCallback;
import ads.taku.TakuAdManager;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNativeNetworkListener;

/**
 * 原生广告加载监听（kind 4）：清除 nativeLoading，并把加载结果告诉当前页面的原生广告回调。
 */
public final class NativeAdLoadListener implements ATNativeNetworkListener {
    public final int kind;
    public final TakuAdManager manager;

    public NativeAdLoadListener(int kind, TakuAdManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void onNativeAdLoaded() {
        Log.d("TakuManager", "原生广告加载成功");
        // The flag is cleared before the callback runs, so a callback that reads nativeLoading
        // finds it false.
        manager.nativeLoading = false;
        NativeAdCallback callback = manager.nativeAdCallback;
        if (callback != null) {
            callback.onNativeAdLoaded();
        }
    }

    @Override
    public void onNativeAdLoadFail(AdError adError) {
        Log.e("TakuManager", "原生广告加载失败: " + adError.getDesc());
        manager.nativeLoading = false;
        NativeAdCallback callback = manager.nativeAdCallback;
        if (callback != null) {
            callback.onNativeAdFailed(adError.getDesc());
        }
    }
}
