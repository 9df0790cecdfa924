/*
 * Runnable that shows or hides the home banner container (binding.map) of the HomeFragment held as
 * the delegate of an AdUpdateCallback, with the branch picked by a fixed action code. Actions 1
 * and 3 make the container visible, while 0, 2 and any other value hide it; action 0 also logs
 * that the banner failed to load.
 */
package app.home;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.obmezo.android.ui.home.HomeFragment;

import R.AdUpdateCallback;
import tracking.ComponentRegistry;

public final class HomeBannerVisibilityTask implements Runnable {
    public final int action;
    /**
     * Its delegate is cast to HomeFragment on every run, so it must hold one.
     */
    public final AdUpdateCallback callback;

    public HomeBannerVisibilityTask(AdUpdateCallback adUpdateCallback, int action) {
        this.action = action;
        this.callback = adUpdateCallback;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ComponentRegistry componentRegistry = ((HomeFragment) this.callback.delegate).binding;
                // Each branch leaves the view alone when the binding or the banner container is
                // null.
                if (!(componentRegistry == null || componentRegistry.map == null)) {
                    ((FrameLayout) componentRegistry.map).setVisibility(View.GONE);
                }
                Log.d("HomeFragment", "横幅广告加载失败，将在10秒后自动重试");
                return;
            case 1:
                ComponentRegistry componentRegistry2 = ((HomeFragment) this.callback.delegate).binding;
                if (componentRegistry2 != null && componentRegistry2.map != null) {
                    ((FrameLayout) componentRegistry2.map).setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 2:
                ComponentRegistry componentRegistry3 = ((HomeFragment) this.callback.delegate).binding;
                if (componentRegistry3 != null && componentRegistry3.map != null) {
                    ((FrameLayout) componentRegistry3.map).setVisibility(View.GONE);
                    return;
                }
                return;
            case 3:
                ComponentRegistry componentRegistry4 = ((HomeFragment) this.callback.delegate).binding;
                if (componentRegistry4 != null && componentRegistry4.map != null) {
                    ((FrameLayout) componentRegistry4.map).setVisibility(View.VISIBLE);
                    return;
                }
                return;
            default:
                // Every action outside 0 to 3 hides the container, the same result as action 2.
                ComponentRegistry componentRegistry5 = ((HomeFragment) this.callback.delegate).binding;
                if (componentRegistry5 != null && componentRegistry5.map != null) {
                    ((FrameLayout) componentRegistry5.map).setVisibility(View.GONE);
                    return;
                }
                return;
        }
    }
}
