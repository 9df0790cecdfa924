/*
 * Builds the home screen around one static WebView that every instance of this fragment shares.
 * Each new view puts that WebView in the place of the layout's own WebView, so the loaded page
 * outlives view recreation. onCreateView checks the required views, configures the WebView on
 * first use, attaches banner and native ad callbacks to the ad manager singleton, and registers
 * five named handlers on the event bus. onResume and onPause pass lifecycle signals to the page
 * through the bus and the WebView, and onResume delivers any reward id left in shared preferences.
 * onDestroyView removes these hooks and records the page address.
 */
package com.obmezo.android.ui.home;

import app.ads.relay.AdEventRelay;
import app.ads.relay.TimerTask;

import tracking.ComponentRegistry;

import R.AdUpdateCallback;

import app.eventbridge.EventBusManager;
import app.eventbridge.WebViewJsBridge;

import app.home.HomeAdRestoreTask;
import app.home.HomeViewModel;
import app.home.HomeWebViewClient;
import app.home.WebBridgeHandler;

import ads.taku.TakuAdManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBindings;

import com.obmezo.android.R;

import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Holds the views found in onCreateView and is set to null in onDestroyView, which is why the
     * ad methods below check it before touching a container.
     */
    public ComponentRegistry binding;
    public EventBusManager eventBus;
    
    // Taku SDK 广告管理器
    public TakuAdManager adManager;

    public SharedPreferences prefs;
    
    // 定时器相关
    public android.os.Handler mainHandler;
    /**
     * Set by startNativeSwitchTimer and cleared only by stopNativeSwitchTimer, so a second start
     * while a switch is pending does not push the 10-second delay back.
     */
    public boolean timerScheduled = false;

    /**
     * Static so the same WebView and its page survive both view and fragment recreation; it is
     * created with the context of the first fragment that needs it.
     */
    public static WebView webView;
    /**
     * Once true, later views reuse whatever page the shared WebView already shows instead of
     * calling loadUrl again.
     */
    public static boolean urlLoaded; // 标记URL是否已加载
    /**
     * onDestroyView overwrites this with the WebView's current address.
     */
    public static String currentUrl = "https://h5.portal.example/"; // 缓存当前URL

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        HomeViewModel homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);

        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // 依次查找布局中的必需视图，记录第一个缺失的ID
        int missingId = R.id.banner_container;
        FrameLayout bannerContainer = (FrameLayout) ViewBindings.findChildViewById(root, R.id.banner_container);
        FrameLayout nativeContainer = null;
        WebView layoutWebView = null;
        // missingId is moved forward just before each lookup, so it always names the view that was
        // not found; for example, a found banner container and a missing native container leave it
        // at native_container.
        if (bannerContainer != null) {
            missingId = R.id.native_container;
            nativeContainer = (FrameLayout) ViewBindings.findChildViewById(root, R.id.native_container);
            if (nativeContainer != null) {
                missingId = R.id.web_view;
                layoutWebView = (WebView) ViewBindings.findChildViewById(root, R.id.web_view);
            }
        }
        // A null layoutWebView covers all three failures, because the WebView is looked up only
        // after both containers were found.
        if (layoutWebView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
        }
        binding = new ComponentRegistry((ConstraintLayout) root, bannerContainer, nativeContainer, layoutWebView, 2);


        eventBus = EventBusManager.getInstance();
        
        // 初始化 Taku SDK 广告管理器
        adManager = TakuAdManager.getInstance();
        
        // 初始化广告奖励缓存
        prefs = getActivity().getSharedPreferences("AdReward", Context.MODE_PRIVATE); 
        // 初始化Handler
        mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        
        // Setup runs only when no shared WebView exists yet; otherwise the existing one is
        // detached from its old parent, because a view with a parent cannot be added to another
        // ViewGroup.
        if (webView == null) {
            webView = new WebView(getContext());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            //缩放
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true); // 启用内置缩放控制
            webSettings.setDisplayZoomControls(false); // 隐藏缩放按钮
            webSettings.setSupportZoom(true); // 支持缩放

            // 优化网页加载
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDatabaseEnabled(true);
            // File URLs are turned off, and an https page may not load http subresources.
            webSettings.setAllowFileAccess(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);


            // 添加JavaScript接口
            webView.addJavascriptInterface(new WebViewJsBridge(), "AndroidBridge");
            
            webView.setWebViewClient(new HomeWebViewClient());
            webView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // 如果已经存在，从父容器移除
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
        }

        // 替换布局中的WebView
        ViewGroup container2 = (ViewGroup) ((WebView) binding.listener).getParent();
        int webViewIndex = container2.indexOfChild((WebView) binding.listener);
        container2.removeView((WebView) binding.listener);

        // 添加新WebView
        container2.addView(webView, webViewIndex);
        webView.setLayoutParams(((WebView) binding.listener).getLayoutParams());

        // 将WebView设置到EventBusManager中
        eventBus.webView = webView;
        
        // 加载当前URL
        if (!urlLoaded) {
            // urlLoaded is set only after the first load, so recreated views keep the current page
            // instead of reloading it.
            webView.loadUrl(currentUrl);
            urlLoaded = true;
        }

        // 设置 Taku SDK 广告
        try {
            // When the ad manager is not initialized, no banner callback is set. If setup throws,
            // the banner container is hidden instead of staying empty.
            if (!adManager.initialized) {
                Log.w("HomeFragment", "Taku SDK未初始化，无法加载横幅广告");
            } else {
                // 设置横幅广告监听器
                adManager.bannerListener = new AdUpdateCallback(4, this);
                
                // 加载橫幅广告
                loadBanner();
            }
        } catch (Exception e) {
            Log.e("HomeFragment", "设置横幅广告失败", e);
            // 隐藏横幅广告容器
            if (binding != null) {
                ((FrameLayout) binding.map).setVisibility(View.GONE);
            }
        }

        // 设置原生广告
        try {
            // The native callback is set before HomeAdRestoreTask with code 0 is posted 500 ms
            // later on the main looper, so the callback is already in place when that task runs.
            if (!adManager.initialized) {
                Log.w("HomeFragment", "Taku SDK未初始化，无法加载原生广告");
            } else {
                // 注册原生广告监听事件
                setNativeListener();
                // 延迟500ms执行 HomeAdRestoreTask
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new HomeAdRestoreTask(this, 0), 500);
            }
        } catch (Exception e) {
            Log.e("HomeFragment", "设置原生广告失败", e);
        }


        // 注册各种事件监听器 
        eventBus.registerListener("showToast", new WebBridgeHandler(this, 0));

        // Each key registered here is removed by the same string in onDestroyView, so a key added
        // here without a matching removal would leave a handler that holds this fragment after its
        // view is gone.
        eventBus.registerListener("saveData", new WebBridgeHandler(this, 1));

        eventBus.registerListener("getData", new WebBridgeHandler(this, 2));

        eventBus.registerListener("playInterstitialAd", new WebBridgeHandler(this, 3));

        eventBus.registerListener("playRewardedVideo", new WebBridgeHandler(this, 4));
        return root;
    }

    /**
     * 加载Taku SDK横幅广告
     */
    public final void loadBanner() {
        try {
            // Calls that arrive after onDestroyView find binding null and only log a warning.
            if (adManager.initialized && binding != null && binding.map != null) {
                adManager.loadBanner((FrameLayout) binding.map);
                Log.d("HomeFragment", "开始加载横幅广告");
            } else {
                Log.w("HomeFragment", "Taku SDK未初始化或广告容器为空，无法加载横幅广告");
            }
        } catch (Exception e) {
            Log.e("HomeFragment", "加载横幅广告失败", e);
        }
    }
    /**
     * 加载Taku SDK原生广告
     */
    public final void loadNative() {
        try {
            // Only the context goes to loadNative, but the native container must still exist,
            // because showNativeAd later places the ad into it.
            if (adManager != null && adManager.initialized && binding != null && binding.queue != null) {
                adManager.loadNative(getContext());
                Log.d("HomeFragment", "开始加载原生广告");
            } else {
                Log.w("HomeFragment", "Taku SDK未初始化或广告容器为空，无法加载原生广告");
            }
        } catch (Exception e) {
            Log.e("HomeFragment", "加载原生广告失败", e);
        }
    }
    
    /**
     * 设置原生广告监听器
     */
    public final void setNativeListener() {
        try {
            adManager.nativeAdCallback = new AdEventRelay(1, this);
            Log.d("HomeFragment", "原生广告监听器设置成功");
        } catch (Exception e) {
            Log.e("HomeFragment", "设置原生广告监听器失败", e);
        }
    }

    /**
     * 显示原生广告
     */
    public final void showNativeAd() {
        try {
            if (adManager != null && adManager.initialized && binding != null && binding.queue != null) {
                // A false result posts HomeAdRestoreTask with code 2 after 2000 ms, so each failed
                // show schedules exactly one more delayed task.
                boolean success = adManager.showNative((FrameLayout) binding.queue);
                if (success) {
                    Log.d("HomeFragment", "原生广告显示成功");
                } else {
                    Log.w("HomeFragment", "原生广告显示失败，可能广告未准备好");
                    // 延迟2秒后执行 HomeAdRestoreTask
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new HomeAdRestoreTask(this, 2), 2000);
                }
            } else {
                Log.w("HomeFragment", "Taku SDK未初始化或广告容器为空");
            }
        } catch (Exception e) {
            Log.e("HomeFragment", "显示原生广告失败", e);
        }
    }

    
    /**
     * 启动原生广告定时切换
     */
    public final void startNativeSwitchTimer() {
        try {
            // The flag keeps at most one TimerTask pending. removeCallbacksAndMessages(null)
            // clears everything posted to mainHandler, but HomeAdRestoreTask posts use separate
            // Handlers and are not affected.
            if (mainHandler != null && !timerScheduled) {
                timerScheduled = true;
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(new TimerTask(3, this), 10000);
                Log.d("HomeFragment", "原生广告定时切换已启动，间隔: 10秒");
            }
        } catch (Exception e) {
            Log.e("HomeFragment", "启动原生广告定时切换失败", e);
        }
    }

    
    /**
     * 停止原生广告定时切换
     */
    public final void stopNativeSwitchTimer() {
        try {
            if (mainHandler != null) {
                // The flag is cleared together with the pending callbacks, so a later
                // startNativeSwitchTimer can schedule again; tasks posted through the separate
                // Handlers keep running.
                mainHandler.removeCallbacksAndMessages(null);
                timerScheduled = false;
                Log.d("HomeFragment", "原生广告定时切换已停止");
            }
        } catch (Exception e) {
            Log.e("HomeFragment", "停止原生广告定时切换失败", e);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        
        // 保存当前URL以便后续恢复
        if (webView != null) {
            // Stores the page address in the static field before the view and binding are dropped.
            currentUrl = webView.getUrl();
        }
        
        // 停止原生广告定时切换
        stopNativeSwitchTimer();
        
        // 清理Taku SDK
        if (adManager != null) {
            // The callbacks are cleared before the banner is destroyed, so ad events after this
            // point no longer reach this fragment.
            adManager.bannerListener = null;
            adManager.nativeAdCallback = null;
            adManager.destroyBanner();
        }
        
        // 清理事件监听器
        if (eventBus != null) {
            eventBus.unregisterListener("showToast");
            eventBus.unregisterListener("saveData");
            eventBus.unregisterListener("getData");
            eventBus.unregisterListener("playInterstitialAd");
            eventBus.unregisterListener("playRewardedVideo");
        }

        // After this, loadBanner, loadNative and showNativeAd skip their work, because each checks
        // binding.
        binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        
        // 发送恢复消息
        eventBus.emitToVue("resumeRedPacket", "{\"timestamp\":" + System.currentTimeMillis() + "}");
        
        // 恢复WebView
        if (webView != null) {
            webView.onResume();
        }
        
        // 从SharedPreferences中获取奖励广告ID
        String rewardShowId = prefs.getString("rewardShowId", "");
        // getString falls back to an empty string, so a missing key fails the length check and
        // sends no reward event.
        Log.d("HomeFragment", "从缓存获取奖励广告ID: " + rewardShowId);
        
        // 如果存在奖励广告ID，发送事件
        if (rewardShowId != null && rewardShowId.length() > 0) {
            Log.d("HomeFragment", "奖励广告ID: ".concat(rewardShowId));
            // JSONObject.quote escapes the id as a JSON string, so id abc becomes {"adid":"abc"}.
            // The key is then removed, so each stored reward reaches the page on one resume only.
            // HomeAdRestoreTask with code 1 follows 200 ms after every resume.
            eventBus.emitToVue("rewardVideoAdRewarded", "{\"adid\":" + JSONObject.quote(rewardShowId) + "}");
            //清除缓存
            prefs.edit().remove("rewardShowId").apply();
        }
        
        // 恢复后延迟一小段时间再执行广告任务
        (new android.os.Handler(android.os.Looper.getMainLooper())).postDelayed(new HomeAdRestoreTask(this, 1), 200);
    }

    @Override
    public final void onPause() {
        // Mirrors onResume: the page gets pauseRedPacket with a millisecond timestamp, the WebView
        // is paused, and the native switch timer is cancelled so it cannot fire while the fragment
        // is paused.
        super.onPause();
        
        // 发送暂停消息
        eventBus.emitToVue("pauseRedPacket", "{\"timestamp\":" + System.currentTimeMillis() + "}");
        
        // 暂停WebView
        if (webView != null) {
            webView.onPause();
        }
        
        // 记录原生广告暂停
        if (adManager != null) {
            Log.d("HomeFragment", "页面暂停，暂停原生广告操作");
        }
        
        // 停止原生广告定时切换
        stopNativeSwitchTimer();
    }
}
