/*
 * One Runnable class serves several unrelated follow-ups. kind selects the branch and fixes the
 * type that payload must have, so both are chosen together at construction. A wrong pairing fails
 * with ClassCastException only when the task runs.
 */
package tasks;

import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import ads.taku.TakuAdManager;
import app.ads.relay.AdEventRelay;
import app.profile.RealNameAuthCallback;
import com.obmezo.android.ui.profile.ProfileFragment;
import deviceinfo.DeviceInfo;
import splashad.SplashActivityAdListener;

/**
 * Runs one deferred step; kind picks it: 2 WeChat login cancelled, 3 update check done,
 * 4 splash ad loaded, 5 device info collected (on DeviceInfoUtils' executor).
 */
public final class DeviceInfoTask implements Runnable {
    public final int kind;
    public final Object payload;

    public DeviceInfoTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Any kind other than 2, 3 or 4, including 5, falls to default and needs a DeviceInfo
        // payload.
        switch (kind) {
            case 2:
                // The toast uses the context of the fragment held by the RealNameAuthCallback.
                Toast.makeText(((RealNameAuthCallback) payload).fragment.getContext(), "已取消微信登录", Toast.LENGTH_SHORT).show();
                return;
            case 3: {
                // Success twin of MainThreadTask case 4.
                ProfileFragment fragment = (ProfileFragment) ((AdEventRelay) payload).target;
                ((Button) fragment.binding.updateButton).setText("检查更新");
                // Restores the label and re-enables the button, so the user can check again.
                fragment.binding.updateButton.setEnabled(true);
                Toast.makeText(fragment.getContext(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
                return;
            }
            case 4: {
                SplashActivityAdListener listener = (SplashActivityAdListener) payload;
                // The splash is shown in the activity's own splashContainer through the
                // TakuAdManager singleton.
                TakuAdManager.getInstance().showSplash(listener.activity, listener.activity.splashContainer);
                return;
            }
            default: {
                DeviceInfo info = (DeviceInfo) payload;
                // Logs brand, model, Android version, network type and carrier on one line.
                Log.d("DeviceInfoUtils", "设备信息: " + info.brand + " " + info.model + ", Android " + info.osVersion
                        + ", " + info.networkType + ", " + info.carrier);
                return;
            }
        }
    }
}
