/*
 * kind decides how fragment is cast: 3 needs a HomeFragment, and any other value is treated as a
 * ProfileFragment. A mismatched pair throws ClassCastException only when the task runs. Each
 * branch resets its page's timer flag before starting the next native ad load.
 */
package app.ads.relay;

import android.util.Log;

import com.obmezo.android.ui.home.HomeFragment;
import com.obmezo.android.ui.profile.ProfileFragment;

/**
 * 原生广告定时切换（10秒一次）：清除页面的计时标记并加载下一条广告。kind 3 首页，4 个人页。
 */
public final class TimerTask implements Runnable {
    public final int kind;
    public final Object fragment;

    public TimerTask(int kind, Object fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (kind == 3) {
            HomeFragment home = (HomeFragment) fragment;
            home.timerScheduled = false;
            Log.d("HomeFragment", "定时切换原生广告");
            home.loadNative();
        } else {
            ProfileFragment profile = (ProfileFragment) fragment;
            profile.adRefreshRunning = false;
            Log.d("ProfileFragment", "定时切换原生广告");
            profile.loadNativeAd();
        }
    }
}
