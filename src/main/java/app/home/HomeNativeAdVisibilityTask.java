/*
 * Runnable reacting to the outcome of a native ad load for the HomeFragment held as an
 * AdEventRelay's target. Action 0 makes the native container (binding.queue) visible, shows the ad
 * and starts the switch timer; any other action hides the container and logs a failure. Both paths
 * start the native switch timer, but the success path does so only when the container exists.
 */
package app.home;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.obmezo.android.ui.home.HomeFragment;

import app.ads.relay.AdEventRelay;
import tracking.ComponentRegistry;

public final class HomeNativeAdVisibilityTask implements Runnable {
    public final int action;
    public final AdEventRelay relay;

    public HomeNativeAdVisibilityTask(AdEventRelay adEventRelay, int action) {
        this.action = action;
        this.relay = adEventRelay;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                HomeFragment homeFragment = (HomeFragment) this.relay.target;
                ComponentRegistry componentRegistry = homeFragment.binding;
                if (componentRegistry != null && componentRegistry.queue != null) {
                    ((FrameLayout) componentRegistry.queue).setVisibility(View.VISIBLE);
                    homeFragment.showNativeAd();
                    homeFragment.startNativeSwitchTimer();
                    return;
                }
                return;
            default:
                HomeFragment homeFragment2 = (HomeFragment) this.relay.target;
                ComponentRegistry componentRegistry2 = homeFragment2.binding;
                if (componentRegistry2 != null && componentRegistry2.queue != null) {
                    ((FrameLayout) componentRegistry2.queue).setVisibility(View.GONE);
                }
                Log.d("HomeFragment", "原生广告加载失败，将在10秒后自动重试");
                // The timer starts even when the container is null, unlike in the success branch.
                homeFragment2.startNativeSwitchTimer();
                return;
        }
    }
}
