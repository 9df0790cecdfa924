/*
 * Wraps the AnyThink (Taku) ad SDK in a process-wide singleton that holds one object each for
 * interstitial, splash, rewarded video, banner and native ads. init must run first: it keeps the
 * application context, reads the user ID, starts the SDK, creates each ad object with its listener
 * and preloads the interstitial and rewarded video. The show methods check readiness and return
 * whether an ad was shown; interstitial, splash and rewarded video also request a new load when
 * nothing is ready. The bannerLoading and nativeLoading flags stop a second request while one is
 * outstanding, and every method except getInstance catches exceptions and only logs them.
 */
package ads.taku;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.splashad.api.ATSplashAd;

import callbacks.NativeAdLoadListener;
import R.AdUpdateCallback;
import reward.RewardVideoAdListener;
import app.ads.relay.AdEventRelay;

import java.util.HashMap;

public final class TakuAdManager {
    /**
     * Volatile, so that double-checked locking in getInstance gives other threads a fully
     * constructed manager.
     */
    public static volatile TakuAdManager instance;
    /**
     * Set by init to the application context; until then refreshUserId has no preferences to read
     * and only logs a warning.
     */
    public Context context;
    public ATInterstitial interstitialAd;
    public ATSplashAd splashAd;
    public ATRewardVideoAd rewardVideoAd;
    public ATBannerView bannerView;
    public NativeAdCallback nativeAdCallback;
    public AdUpdateCallback bannerListener;
    public splashad.SplashActivityAdListener adListener;
    public ATNative nativeAd;
    /**
     * Set only after ATSDK.init and ATSDK.start return without throwing; once true, any later init
     * call returns at once.
     */
    public boolean initialized = false;
    /**
     * Set by loadBanner when a request starts; within this class only destroyBanner and a failed
     * loadBanner clear it, and while it is true further loadBanner calls are skipped.
     */
    public boolean bannerLoading = false; 
    /**
     * Same guard for native requests; within this class only an exception in loadNative clears it.
     */
    public boolean nativeLoading = false; 
    /**
     * Main-looper handler; destroyBanner clears every pending callback on it and drops the
     * reference.
     */
    public Handler handler = new Handler(android.os.Looper.getMainLooper());
    /**
     * Read from stored preferences under "user_id", empty when unset, and passed with each
     * rewarded-video load.
     */
    public String userId;

    /** The splash ad's outcome, as SplashActivity listens for it. */
    public interface AdListener {
        void onAdLoaded(String adType);
        void onAdFailed(String errorMsg);
        void onAdClosed();
        void onAdClicked();
    }
    
    /**
     * The first null check keeps later calls lock-free; the second, inside the lock, stops two
     * threads that both saw null from each creating a manager.
     */
    public static TakuAdManager getInstance() {
        if (instance == null) {
            synchronized (TakuAdManager.class) {
                if (instance == null) {
                    instance = new TakuAdManager();
                }
            }
        }
        return instance;
    }
    
    
    /**
     * destroyBanner also clears bannerLoading, so the fresh view made by initBanner can be loaded
     * right away.
     */
    public void reinitBanner(Context context) {
        try {
            Log.d("TakuManager", "重新初始化横幅广告");
            destroyBanner();
            initBanner(context);
            Log.d("TakuManager", "横幅广告重新初始化完成");
        } catch (Exception e) {
            Log.e("TakuManager", "重新初始化横幅广告失败", e);
        }
    }
    
    /**
     * Called before every rewarded-video load, so a change to the stored ID is picked up by the
     * next request.
     */
    public void refreshUserId() {
        try {
            if (context != null) {
                // The store's target is cast to SharedPreferences; a missing key gives the empty
                // string, not null.
                userId = ((SharedPreferences) TokenStore.getInstance(context).target).getString("user_id", "");
                Log.d("TakuManager", "用户ID已更新: " + (userId != null ? userId : "null"));
            } else {
                Log.w("TakuManager", "Context为空，无法更新用户ID");
            }
        } catch (Exception e) {
            Log.e("TakuManager", "更新用户ID失败", e);
        }
    }
    
    /**
     * Calls after the first successful one are ignored, so the listeners and ad objects below are
     * set up once per process.
     */
    public void init(Context context) {
        if (initialized) {
            Log.w("TakuManager", "Taku SDK已经初始化过了");
            return;
        }
        
        try {
            // Only the application context is kept on the singleton; the caller's context is still
            // what the SDK and ad objects below receive.
            this.context = context.getApplicationContext();
            Log.d("TakuManager", "开始初始化Taku SDK...");
            
            refreshUserId();
            
            // The SDK is initialized and started before any ad object is built, because the loads
            // below go through it.
            ATSDK.init(context, "****", "****");
            ATSDK.start();
            ATSDK.setNetworkLogDebug(false);
            initialized = true;
            Log.d("TakuManager", "Taku SDK初始化成功");
            
            checkIntegration(context);
            
            // Each format is built in its own try block, so one that fails to construct does not
            // stop the others and initialized stays true.
            try {

            if (interstitialAd == null) {
                interstitialAd = new ATInterstitial(context, "****");
                interstitialAd.setAdListener(new AdUpdateCallback(5, this));
                    // Preloaded at once so showInterstitial can usually find a ready ad.
                    loadInterstitial();
                    Log.d("TakuManager", "插屏广告初始化成功");
                }
            } catch (Exception e) {
                Log.e("TakuManager", "插屏广告初始化失败", e);
            }
            
            try {
            if (splashAd == null) {
                // The splash ad is only created here; nothing loads it until loadSplash runs or
                // showSplash finds it not ready.
                splashAd = new ATSplashAd(context, "****", new SplashAdListener(this), 5000);
                Log.d("TakuManager", "开屏广告初始化成功");
                }
            } catch (Exception e) {
                Log.e("TakuManager", "开屏广告初始化失败", e);
            }
            
            try {

            if (rewardVideoAd == null) {
                    rewardVideoAd = new ATRewardVideoAd(context, "****");
                    RewardVideoAdListener listener = new RewardVideoAdListener(this, context, false);
                    rewardVideoAd.setAdListener(listener);
                Log.d("TakuManager", "激励视频广告初始化成功");
                    // Preloaded at once with the user ID read just above by refreshUserId.
                    loadRewardVideo();
                }
            } catch (Exception e) {
                Log.e("TakuManager", "激励视频广告初始化失败", e);
            }
            
            // The banner view is built but not loaded; loadBanner supplies the container and size
            // later.
            initBanner(context);
            
            try {

            if (nativeAd == null) {

                    // Created without a request; loadNative sends one with size extras.
                    nativeAd = new ATNative(context, "****", new NativeAdLoadListener(4, this));
            Log.d("TakuManager", "原生广告初始化成功");
                }
            } catch (Exception e) {
                Log.e("TakuManager", "原生广告初始化失败", e);
            }
        } catch (Exception e) {
            Log.e("TakuManager", "Taku SDK初始化失败", e);
        }
    }
    

    /**
     * Builds a view only when none exists, so repeated calls keep the current banner and its
     * listener.
     */
    public void initBanner(Context context) {
        try {
            if (bannerView == null) {
                bannerView = new ATBannerView(context);
                bannerView.setPlacementId("****");
                bannerView.setBannerAdListener(new AdEventRelay(4, this));
                Log.d("TakuManager", "横幅广告初始化成功");
            }
        } catch (Exception e) {
            Log.e("TakuManager", "横幅广告初始化失败", e);
        }
    }
    
    /**
     * With no interstitial object, because init has not run or construction failed, this only logs
     * a warning.
     */
    public void loadInterstitial() {
        try {

        if (interstitialAd != null) {
            interstitialAd.load();
            Log.d("TakuManager", "开始加载插屏广告");
        } else {
            Log.w("TakuManager", "插屏广告实例为空，无法加载");
            }
        } catch (Exception e) {
            Log.e("TakuManager", "加载插屏广告失败", e);
        }
    }
    
    /**
     * The context is cast to Activity; any other context throws inside the try, which is logged
     * and reported as false. When no ad is ready a load is started, so a later call can succeed.
     */
    public boolean showInterstitial(Context context) {
        try {
            if (interstitialAd != null && interstitialAd.isAdReady()) {
                interstitialAd.show((Activity) context);
                Log.d("TakuManager", "显示插屏广告");
                return true;
            } else {
                Log.w("TakuManager", "插屏广告未准备好，无法显示");
                loadInterstitial(); // 尝试重新加载
                return false;
            }
        } catch (Exception e) {
            Log.e("TakuManager", "显示插屏广告失败", e);
            return false;
        }
    }

    public void loadSplash() {
        try {
            if (splashAd != null) {
                splashAd.loadAd();
                Log.d("TakuManager", "开始加载开屏广告");
            } else {
                Log.w("TakuManager", "开屏广告实例为空，无法加载");
            }
        } catch (Exception e) {
            Log.e("TakuManager", "加载开屏广告失败", e);
        }
    }

    /**
     * The scenario is entered before the ready check, so every attempt is recorded even when
     * nothing is shown. A finishing activity is refused, and that refusal also triggers a reload.
     */
    public boolean showSplash(android.app.Activity activity, ViewGroup container) {
        try {
            ATSplashAd.entryAdScenario("****", "splash_scenario");
            
            if (splashAd != null && splashAd.isAdReady() && !activity.isFinishing()) {
                splashAd.show(activity, container, "splash_scenario");
                Log.d("TakuManager", "显示开屏广告");
                return true;
            } else {
                Log.w("TakuManager", "开屏广告未准备好或Activity已结束，无法显示");
                loadSplash(); // 尝试重新加载
                return false;
            }
        } catch (Exception e) {
            Log.e("TakuManager", "显示开屏广告失败", e);
            return false;
        }
    }

    public void loadRewardVideo() {
        try {

        if (rewardVideoAd != null) {

                // Reads the user ID again so the extras below carry the current value.
                refreshUserId();
                
                // A fresh map is built on every load and passed even when empty, so it never
                // carries an ID from an earlier load.
                java.util.HashMap<String, Object> extras = new java.util.HashMap<>();
                if (userId != null && !userId.isEmpty()) {
                    extras.put("user_id", userId);
                    Log.d("TakuManager", "设置激励视频广告用户ID: " + userId);
                } else {
                    Log.w("TakuManager", "用户ID为空，跳过设置");
                }
                rewardVideoAd.setLocalExtra(extras);
                
            Log.d("TakuManager", "开始加载激励视频广告，广告位ID: " + "****");
            Log.d("TakuManager", "SDK初始化状态: " + initialized);
                Log.d("TakuManager", "广告实例状态: " + (rewardVideoAd != null ? "已创建" : "未创建"));
                

            rewardVideoAd.load();
            Log.d("TakuManager", "激励视频广告加载请求已发送");
        } else {
            Log.w("TakuManager", "激励视频广告实例为空，无法加载");
            }
        } catch (Exception e) {
            Log.e("TakuManager", "加载激励视频广告失败", e);
        }
    }
    
    /**
     * Unlike showSplash and showNative, the scenario is entered only when an ad is ready; when
     * none is, a new load starts with the current user ID.
     */
    public boolean showRewardVideo(android.app.Activity activity) {
        try {

        if (rewardVideoAd != null && rewardVideoAd.isAdReady()) {

                ATRewardVideoAd.entryAdScenario("****", "reward_video_scenario");
            rewardVideoAd.show(activity);
            Log.d("TakuManager", "显示激励视频广告成功");
            return true;
        } else {
                Log.w("TakuManager", "激励视频广告未准备好，无法显示");
                loadRewardVideo();
            return false;
            }
        } catch (Exception e) {
            Log.e("TakuManager", "显示激励视频广告失败", e);
            return false;
        }
    }

    /**
     * Shows only template (express) native ads: status is checked, the loaded ad is fetched, event
     * and dislike listeners are attached, then it is rendered into a new ATNativeAdView. A
     * not-ready or self-rendered ad returns false without starting a load, so the caller must call
     * loadNative.
     */
    public boolean showNative(ViewGroup container) {
        try {

            ATNative.entryAdScenario("****", "native_scenario");
            
            if (nativeAd != null) {
                ATAdStatusInfo adStatus = nativeAd.checkAdStatus();
                if (adStatus.isReady()) {
                    ATNativeAdView nativeAdView = new ATNativeAdView(container.getContext());
                    

                    NativeAd nativeAdInstance = nativeAd.getNativeAd();
                    if (nativeAdInstance != null) {

                        // The same SplashAdListener type used for the splash ad also receives this
                        // native ad's events.
                        nativeAdInstance.setNativeEventListener(new SplashAdListener(this));

                        // The dislike listener is given the container that the ad is placed in.
                        nativeAdInstance.setDislikeCallbackListener(new NativeAdDislikeListener(this, container));
                        

                        if (nativeAdInstance.isNativeExpress()) {
                            // Rendered and prepared before being attached, and the container is
                            // emptied first so the ad view is its only child.
                            nativeAdInstance.renderAdContainer(nativeAdView, null);
                            nativeAdInstance.prepare(nativeAdView, null);
                            

                            container.removeAllViews();
                            

                            container.addView(nativeAdView);
                            
                            Log.d("TakuManager", "原生广告显示成功");
                            return true;
                        } else {

                            Log.w("TakuManager", "当前广告为自渲染广告，暂不支持");
                            return false;
                        }
                    } else {
                        Log.w("TakuManager", "原生广告对象为空，无法显示");
                        return false;
                    }
                } else {
                    Log.w("TakuManager", "原生广告未准备好，无法显示");
                    return false;
                }
            } else {
                Log.w("TakuManager", "原生广告实例为空，无法显示");
                return false;
            }
        } catch (Exception e) {
            Log.e("TakuManager", "显示原生广告失败", e);
            return false;
        }
    }

    /**
     * Sizes the banner from the container and attaches it before loading. Height is width / 6.4,
     * truncated: a 1080 px container gives 1080 / 6.4 = 168.75, so 1080x168. A container not yet
     * laid out reports width 0, so the screen width is used; on a 720 px screen that gives
     * 720x112.
     */
    public void loadBanner(ViewGroup container) {
        try {


            if (bannerView == null) {
                Log.w("TakuManager", "横幅广告实例为空，尝试重新初始化");

                Context containerContext = container.getContext();
                if (containerContext == null) {
                    Log.e("TakuManager", "无法获取Context，无法重新初始化横幅广告");
                    return;
                }

                // Recreated with the container's context because there is no banner to reuse.
                reinitBanner(containerContext);
            }
            
            // A banner that is already loading is not reloaded; the call is skipped until the flag
            // is cleared.
            if (bannerView != null && !bannerLoading) {
                bannerLoading = true; // 标记为加载中

                java.util.HashMap<String, Object> localExtra = new java.util.HashMap<>();
                

                int containerWidth = container.getWidth();
                int containerHeight = (int) (containerWidth / 6.4f); // 高度为宽度的1/6.4

                if (containerWidth <= 0) {
                    containerWidth = container.getResources().getDisplayMetrics().widthPixels;
                    containerHeight = (int) (containerWidth / 6.4f); // 高度为宽度的1/6.4
                }
                
                // The same width and height are passed to the SDK as extras and used for the
                // view's layout params, so the request matches the space given.
                localExtra.put("key_width", containerWidth);
                localExtra.put("key_height", containerHeight);
                bannerView.setLocalExtra(localExtra);
                

                android.view.ViewGroup.LayoutParams layoutParams = 
                    new android.view.ViewGroup.LayoutParams(containerWidth, containerHeight);
                bannerView.setLayoutParams(layoutParams);
                

                // The container is emptied so the banner view is its only child.
                container.removeAllViews();
                container.addView(bannerView);
                
                bannerView.loadAd();
                Log.d("TakuManager", "开始加载横幅广告，尺寸: " + containerWidth + "x" + containerHeight);
            } else if (bannerLoading) {
                Log.w("TakuManager", "横幅广告正在加载中，跳过重复请求");
            } else {
                Log.w("TakuManager", "横幅广告实例为空，无法加载");
            }
        } catch (Exception e) {
            // Cleared so one failed attempt does not block every later load.
            bannerLoading = false; // 重置状态
            Log.e("TakuManager", "加载横幅广告失败", e);
        }
    }

    /**
     * Requests a native ad as wide as the screen and 220 dp tall; at density 3.0 that is 220 * 3.0
     * = 660 px, so on a 1080 px screen the request is 1080x660.
     */
    public void loadNative(Context context) {
        try {


            if (nativeAd != null && !nativeLoading) {
                nativeLoading = true; // 标记为加载中

                java.util.HashMap<String, Object> localExtra = new java.util.HashMap<>();

                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = (int)(220 * context.getResources().getDisplayMetrics().density);
                localExtra.put("key_width", width);
                localExtra.put("key_height", height);
                nativeAd.setLocalExtra(localExtra);
                
                nativeAd.makeAdRequest();
                Log.d("TakuManager", "开始加载原生广告，尺寸: " + width + "x" + height);
            } else if (nativeLoading) {
                Log.w("TakuManager", "原生广告正在加载中，跳过重复请求");
            } else {
                Log.w("TakuManager", "原生广告实例为空，无法加载");
            }
        } catch (Exception e) {
            nativeLoading = false; // 重置状态
            Log.e("TakuManager", "加载原生广告失败", e);
        }
    }

    /**
     * Removes the banner view from its parent before destroying it, so no layout keeps a destroyed
     * view, then clears the field and the loading flag so initBanner and loadBanner can start
     * over.
     */
    public void destroyBanner() {
        try {

        
            if (handler != null) {

                handler.removeCallbacksAndMessages(null);
                handler = null; // 释放Handler引用
            }
            


            if (bannerView != null) {
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                if (parent != null) {

                    parent.removeView(bannerView);
                }


                bannerView.destroy();
                bannerView = null;
                bannerLoading = false;
                Log.d("TakuManager", "横幅广告已销毁");
            }
        } catch (Exception e) {
            Log.e("TakuManager", "销毁横幅广告失败", e);
        }
    }
    /**
     * A null status from the SDK counts as not ready, as does a missing native object or a thrown
     * exception.
     */
    public boolean isNativeReady() {
        try {
            if (nativeAd != null) {
                ATAdStatusInfo adStatus = nativeAd.checkAdStatus();
                return adStatus != null && adStatus.isReady();
            }
            return false;
        } catch (Exception e) {
            Log.e("TakuManager", "检查原生广告状态失败", e);
            return false;
        }
    }

    /**
     * Logs the SDK version and region; the SDK's integration check runs only for the China-region
     * SDK.
     */
    public static void checkIntegration(Context context) {
        try {
            String version = ATSDK.getSDKVersionName();
            boolean isCnSDK = ATSDK.isCnSDK();
            
            Log.d("TakuManager", "Taku SDK版本: " + version);
            Log.d("TakuManager", "是否为中国区SDK: " + isCnSDK);
            

            if (ATSDK.isCnSDK()) {
                ATSDK.integrationChecking(context);
            }
        } catch (Exception e) {
            Log.e("TakuManager", "获取SDK信息失败", e);
        }
    }
}
