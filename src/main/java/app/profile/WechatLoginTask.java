/*
 * Runs on the UI thread after a WeChat login attempt. In the fetch mode it shows a success toast,
 * then sends the login code plus the device's longitude and latitude to the server with a
 * LoginCallback that handles the reply. In the failure mode it shows a toast with the text held in
 * code.
 */
package app.profile;

import android.util.Log;
import android.widget.Toast;

import com.obmezo.android.ui.profile.ProfileFragment;

import java.util.HashMap;

import ads.taku.DeviceInfoUtils;
import api.ApiClient;

/**
 * 微信登录结果任务。
 * 按 mode 分别把登录 code 连同经纬度发到服务器，或提示登录失败。
 */
public final class WechatLoginTask implements Runnable {
    public final int mode;

    /** 0：把登录 code 发到服务器。 */
    static final int MODE_FETCH_AND_POST = 0;
    /** 1：微信登录失败提示。 */
    static final int MODE_LOGIN_FAILED = 1;

    public final RealNameAuthCallback callback;
    public final String code;

    public WechatLoginTask(RealNameAuthCallback callback, String code, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        switch (mode) {
            case MODE_FETCH_AND_POST: {
                final ProfileFragment fragment = callback.fragment;
                Toast.makeText(fragment.getContext(), "微信登录成功", Toast.LENGTH_SHORT).show();

                try {
                    // The request body has three keys: code, lng and lat. Device info is collected
                    // separately for each coordinate.
                    java.util.Map<String, Object> params = new HashMap<>();
                    params.put("code", code);
                    String lon = DeviceInfoUtils.collectDeviceInfo(fragment.getContext()).longitude;
                    String lat = DeviceInfoUtils.collectDeviceInfo(fragment.getContext()).latitude;
                    params.put("lng", lon);
                    params.put("lat", lat);
                    ApiClient.getInstance().post(params, new LoginCallback(fragment));
                } catch (Exception e) {
                    // Any exception while building or sending the request is logged and shown as a
                    // toast, so the task ends without rethrowing.
                    Log.e("wechatLogin", "发送code到服务器异常", e);
                    Toast.makeText(fragment.getContext(), "网络请求异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                // In this mode code carries a failure reason, not a login code.
                Toast.makeText(callback.fragment.getContext(), "微信登录失败: " + code, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
