/*
 * Routes AnyThink SDK events to the owning manager: native ad events go to its nativeAdCallback,
 * and splash events go to its adListener, whose activity is driven directly. Both targets are read
 * from the owner at event time and skipped when null, so events that arrive before registration
 * are only logged. A splash dismissal navigates to the main screen and then calls loadSplash on
 * the owner. A load failure also navigates to main, while a timeout is ignored.
 */
package ads.taku;

import android.util.Log;

import tasks.DeviceInfoTask;
import splashad.SplashActivityAdListener;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;

public final class SplashAdListener implements ATSplashAdListener, ATNativeEventListener {
    public final TakuAdManager owner;

    public SplashAdListener (TakuAdManager takuAdManager) {
        this.owner = takuAdManager;
    }

    @Override // com.anythink.nativead.api.ATNativeEventListener
    public void onAdClicked(ATNativeAdView aTNativeAdView, ATAdInfo aTAdInfo) {
        Log.i("TakuManager", "原生广告被点击: " + aTAdInfo.toString());
        NativeAdCallback nativeAdCallback = this.owner.nativeAdCallback;
        if (nativeAdCallback != null) {
            nativeAdCallback.onClick();
        }
    }

    @Override // com.anythink.nativead.api.ATNativeEventListener
    public void onAdVideoEnd(ATNativeAdView aTNativeAdView) {
        Log.i("TakuManager", "原生广告视频播放结束");
        NativeAdCallback nativeAdCallback = this.owner.nativeAdCallback;
        if (nativeAdCallback != null) {
            nativeAdCallback.onVideoEnd();
        }
    }

    @Override // com.anythink.nativead.api.ATNativeEventListener
    public void onAdVideoProgress(ATNativeAdView aTNativeAdView, int progress) {
        Log.i("TakuManager", "原生广告视频播放进度: " + progress);
        // The progress value from the SDK is passed to the callback unchanged.
        NativeAdCallback nativeAdCallback = this.owner.nativeAdCallback;
        if (nativeAdCallback != null) {
            nativeAdCallback.onVideoProgress(progress);
        }
    }

    @Override // com.anythink.nativead.api.ATNativeEventListener
    public void onAdVideoStart(ATNativeAdView aTNativeAdView) {
        Log.i("TakuManager", "原生广告视频开始播放");
        NativeAdCallback nativeAdCallback = this.owner.nativeAdCallback;
        if (nativeAdCallback != null) {
            nativeAdCallback.onVideoStart();
        }
    }

    @Override // com.anythink.splashad.api.ATSplashAdListener
    public void onAdDismiss(ATAdInfo aTAdInfo, ATSplashAdExtraInfo aTSplashAdExtraInfo) {
        Log.d("TakuManager", "开屏广告关闭");
        TakuAdManager takuAdManager = this.owner;
        // The splash callbacks reach through adListener into its activity field, so that listener
        // must hold a live activity when events arrive.
        SplashActivityAdListener splashListener = takuAdManager.adListener;
        if (splashListener != null) {
            Log.d("SplashActivity", "开屏广告关闭");
            splashListener.activity.navigateToMain();
        }
        takuAdManager.loadSplash();
    }

    @Override // com.anythink.splashad.api.ATSplashAdListener
    public void onAdLoadTimeout() {
    }

    @Override // com.anythink.splashad.api.ATSplashAdListener
    public void onAdLoaded(boolean isTimeout) {
        Log.d("TakuManager", "开屏广告加载成功");
        SplashActivityAdListener splashListener = this.owner.adListener;
        if (splashListener != null) {
            Log.d("SplashActivity", "开屏广告加载成功");
            splashListener.activity.runOnUiThread(new DeviceInfoTask(4, splashListener));
        }
    }

    @Override // com.anythink.splashad.api.ATSplashAdListener
    public void onAdShow(ATAdInfo aTAdInfo) {
        Log.d("TakuManager", "开屏广告展示");
        SplashActivityAdListener splashListener = this.owner.adListener;
        if (splashListener != null) {
            Log.d("SplashActivity", "开屏广告展示");
            // Records on the splash activity that the ad was displayed.
            splashListener.activity.adShown = true;
        }
    }

    @Override // com.anythink.splashad.api.ATSplashAdListener
    public void onNoAdError(AdError adError) {
        Log.e("TakuManager", "开屏广告加载失败: " + adError.getDesc());
        SplashActivityAdListener splashListener = this.owner.adListener;
        if (splashListener != null) {
            String desc = adError.getDesc();
            Log.e("SplashActivity", "开屏广告加载失败: " + desc);
            splashListener.activity.navigateToMain();
        }
    }

    @Override // com.anythink.nativead.api.ATNativeEventListener
    public void onAdImpressed(ATNativeAdView aTNativeAdView, ATAdInfo aTAdInfo) {
        Log.i("TakuManager", "原生广告展示: " + aTAdInfo.toString());
        NativeAdCallback nativeAdCallback = this.owner.nativeAdCallback;
        if (nativeAdCallback != null) {
            nativeAdCallback.onImpressed();
        }
    }

    @Override // com.anythink.splashad.api.ATSplashAdListener
    public void onAdClick(ATAdInfo aTAdInfo) {
        Log.d("TakuManager", "开屏广告被点击");
        SplashActivityAdListener splashListener = this.owner.adListener;
        if (splashListener != null) {
            Log.d("SplashActivity", "开屏广告被点击");
        }
    }
}
