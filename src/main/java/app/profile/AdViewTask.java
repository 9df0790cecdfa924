/*
 * Applies the outcome of a native ad load to the profile screen's ad container. It reaches the
 * fragment through the ProfileCallback it was built with. The mode picks one of three paths: show
 * the container and the loaded ad, hide the container after a failure, or show it and start a
 * fresh load. Both the success path and the failure path start the fragment's refresh timer, so
 * loading is attempted again.
 */
package app.profile;

import android.util.Log;
import android.view.View;

import com.obmezo.android.ui.profile.ProfileFragment;

/**
 * 个人页原生广告加载结果的 UI 处理。
 * 按 mode 显示或隐藏广告容器，并展示广告、启动刷新计时或重新加载。
 */
public final class AdViewTask implements Runnable {
    public final int mode;

    /** 加载成功：显示广告容器并展示广告。 */
    static final int MODE_AD_FRAME_VISIBLE = 0;
    /** 加载失败：隐藏广告容器。 */
    static final int MODE_AD_FRAME_HIDDEN = 1;

    public final ProfileCallback host;

    public AdViewTask(ProfileCallback host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void run() {
        switch (mode) {
            case MODE_AD_FRAME_VISIBLE: {
                final ProfileFragment fragment = host.profileFragment;
                // A null binding or a null container skips all three steps, including the refresh
                // timer.
                if (fragment.binding != null && fragment.binding.adContainer != null) {
                    fragment.binding.adContainer.setVisibility(View.VISIBLE);
                    fragment.showNativeAd();
                    fragment.startAdRefreshTimer();
                }
                break;
            }
            case MODE_AD_FRAME_HIDDEN: {
                final ProfileFragment fragment = host.profileFragment;
                if (fragment.binding != null && fragment.binding.adContainer != null) {
                    fragment.binding.adContainer.setVisibility(View.GONE);
                }
                Log.d("ProfileFragment", "原生广告加载失败，将在10秒后自动重试");
                // This runs even when the binding check above failed, so a failed load still
                // schedules another attempt.
                fragment.startAdRefreshTimer();
                break;
            }
            // Any mode other than 0 or 1 shows the container again and asks the fragment to load a
            // new ad rather than show an existing one.
            default: {
                final ProfileFragment fragment = host.profileFragment;
                if (fragment.binding != null && fragment.binding.adContainer != null) {
                    fragment.binding.adContainer.setVisibility(View.VISIBLE);
                    fragment.loadNativeAd();
                }
                break;
            }
        }
    }
}
