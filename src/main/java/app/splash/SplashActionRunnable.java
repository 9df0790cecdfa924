package app.splash;

import android.util.Log;

import com.obmezo.android.ui.splash.SplashActivity;

/**
 * 开屏页 Runnable 统一分发。
 */
public final class SplashActionRunnable implements Runnable {

    public final int action;
    public final SplashActivity activity;

    public SplashActionRunnable(SplashActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        // 0 is the ad timeout, 1 loads the splash ad after the notice is confirmed, and any other
        // value finishes the activity.
        switch (action) {
            case 0:
                // 开屏广告超时，直接进入主界面
                if (!activity.adShown && !activity.isFinishing()) {
                    // Runs only while adShown is unset and the activity is alive, so a late
                    // timeout does not navigate again.
                    Log.d("SplashActivity", "开屏广告超时，直接进入主界面");
                    activity.navigateToMain();
                }
                break;
            case 1:
                Log.d("SplashActivity", "用户确认防沉迷忠告，开始加载广告");
                activity.loadSplashAd();
                break;
            default:
                Log.d("SplashActivity", "用户选择退出游戏");
                activity.finish();
                break;
        }
    }
}
