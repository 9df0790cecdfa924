package splashad;

import ads.taku.TakuAdManager;

import com.obmezo.android.ui.splash.SplashActivity;

/**
 * The splash ad listener SplashActivity sets on TakuAdManager; SplashAdListener reaches the
 * activity through it.
 */
public abstract class SplashActivityAdListener implements TakuAdManager.AdListener {
    public final SplashActivity activity;

    public SplashActivityAdListener(SplashActivity activity) {
        this.activity = activity;
    }
}
