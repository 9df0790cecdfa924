/*
 * Runnable that drives the home fragment's ad loading, with the branch chosen by an integer action
 * fixed at construction. Actions 0 and 2 just reload the native ad, and the default action does
 * the same only while the activity is alive and the native container exists. Action 1 restores
 * both slots in order: it checks or rebuilds the banner through the fragment's TakuAdManager, then
 * shows or reloads the native ad. Each slot sits in its own try block, so a banner failure never
 * stops the native restore.
 */
package app.home;

import ads.taku.TakuAdManager;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdStatusInfo;
import com.obmezo.android.ui.home.HomeFragment;

public final class HomeAdRestoreTask implements Runnable {
    /**
     * Selects the branch in run(); values other than 0, 1 and 2 fall to the guarded default.
     */
    public final int action;
    public final HomeFragment fragment;

    public HomeAdRestoreTask(HomeFragment homeFragment, int action) {
        this.action = action;
        this.fragment = homeFragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.fragment.loadNative();
                return;
            case 1:
                // Restore the banner ad first, then the native ad
                HomeFragment homeFragment = this.fragment;
                try {
                    // Banner work needs an initialized SDK and the banner container (binding.map);
                    // otherwise only a warning is logged and the native step still runs.
                    if (homeFragment.adManager.initialized && homeFragment.binding != null && homeFragment.binding.map != null) {
                        // A missing banner view is rebuilt from the fragment context before its
                        // status is read below.
                        if (homeFragment.adManager.bannerView == null) {
                            Log.d("HomeFragment", "横幅广告实例为空，重新初始化");
                            homeFragment.adManager.reinitBanner(homeFragment.getContext());
                        }
                        TakuAdManager takuAdManager = homeFragment.adManager;
                        // Stays false when the view is still null, when the status is null, or
                        // when the status check throws, so each of those cases takes the reload
                        // path.
                        boolean bannerReady = false;
                        try {
                            if (takuAdManager.bannerView != null) {
                                ATAdStatusInfo checkAdStatus = takuAdManager.bannerView.checkAdStatus();
                                if (checkAdStatus == null || !checkAdStatus.isReady()) {
                                    bannerReady = false;
                                } else {
                                    bannerReady = true;
                                }
                                Log.d("TakuManager", "横幅广告状态检查: ".concat(bannerReady ? "已准备好" : "未准备好"));
                            } else {
                                Log.w("TakuManager", "横幅广告实例为空");
                            }
                        } catch (Exception e) {
                            Log.e("TakuManager", "检查横幅广告状态失败", e);
                        }
                        if (bannerReady) {
                            Log.d("HomeFragment", "横幅广告已准备好，直接显示");
                            homeFragment.adManager.loadBanner((FrameLayout) homeFragment.binding.map);
                        } else {
                            Log.d("HomeFragment", "横幅广告未准备好，重新加载");
                            if (!(homeFragment.binding == null || homeFragment.binding.map == null)) {
                                ((FrameLayout) homeFragment.binding.map).setVisibility(View.GONE);
                            }
                            homeFragment.loadBanner();
                        }
                    } else {
                        Log.w("HomeFragment", "Taku SDK未初始化或广告容器为空");
                    }
                } catch (Exception e2) {
                    Log.e("HomeFragment", "恢复横幅广告失败", e2);
                    // Any exception during the banner restore leaves the banner container hidden.
                    if (!(homeFragment.binding == null || homeFragment.binding.map == null)) {
                        ((FrameLayout) homeFragment.binding.map).setVisibility(View.GONE);
                    }
                }
                try {
                    // Unlike the banner block, this guard also checks adManager for null, and it
                    // needs the native container (binding.queue).
                    if (homeFragment.adManager == null || !homeFragment.adManager.initialized || homeFragment.binding == null || homeFragment.binding.queue == null) {
                        Log.w("HomeFragment", "Taku SDK未初始化或广告容器为空，跳过原生广告恢复");
                        return;
                    }
                    // The native listener is registered before either showing or loading, so both
                    // branches below start with it in place.
                    homeFragment.setNativeListener();
                    if (homeFragment.adManager.isNativeReady()) {
                        Log.d("HomeFragment", "原生广告已准备好，直接显示");
                        homeFragment.showNativeAd();
                        // Only the direct-show branch starts the switch timer here.
                        homeFragment.startNativeSwitchTimer();
                        return;
                    }
                    Log.d("HomeFragment", "原生广告未准备好，重新加载");
                    homeFragment.loadNative();
                    return;
                } catch (Exception e3) {
                    Log.e("HomeFragment", "恢复原生广告失败", e3);
                    return;
                }
            case 2:
                this.fragment.loadNative();
                return;
            default:
                HomeFragment homeFragment2 = this.fragment;
                // Skips the reload when the fragment is detached, its activity is finishing, or
                // the binding or native container is null.
                if (!(homeFragment2.getActivity() == null || homeFragment2.getActivity().isFinishing() || homeFragment2.binding == null || homeFragment2.binding.queue == null)) {
                    homeFragment2.loadNative();
                    return;
                }
                return;
        }
    }
}
