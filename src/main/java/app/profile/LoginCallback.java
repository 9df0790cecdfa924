/*
 * Handles the server's reply to the login request. On a 200 code it stores the returned token with
 * the login time, requests the user's profile with a ProfileCallback, and posts a ProfileTask that
 * schedules the real-name check. Failures are logged and, while the fragment still has an
 * activity, handed to a MainThreadTask on the UI thread. The onResult and onComplete methods
 * behave like those in RealNameAuthCallback: they refresh the UI, show a toast and remind minors,
 * or just log.
 */
package app.profile;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.obmezo.android.ui.profile.ProfileFragment;

import java.util.Map;

import ads.taku.ActionResult;
import ads.taku.TokenStore;
import app.eventbridge.MainThreadTask;
import api.ApiClient;
import api.HttpCallback;

/**
 * 登录请求回调：成功时保存 token、拉取用户信息并切回主线程检查实名认证。
 */
public final class LoginCallback implements HttpCallback {
    public final ProfileFragment fragment;
    public LoginCallback(ProfileFragment profileFragment) { this.fragment = profileFragment; }


    public void onComplete() {
        Log.d("ProfileFragment", "用户取消实名认证");
    }

    public void onResult(ActionResult result) {
        String nickname = result.realName;
        boolean isAdult = result.adult;
        Log.d("ProfileFragment", "实名认证成功，用户: " + nickname + ", 成年: " + isAdult);
        fragment.runOnUiRefresh();
        Toast.makeText(fragment.requireContext(), "实名认证成功！", Toast.LENGTH_SHORT).show();
        if (!isAdult) {
            ProfileFragment.showMinorUserReminder(fragment);
        }
    }

    @Override
    public void onFailure(String errMsg) {
        Log.e("wechatLogin", "登录失败: " + errMsg);
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new MainThreadTask(3, this, errMsg));
        }
    }

    @Override
    public void onSuccess(Object result) {
        Map map = (Map) result;
        Log.d("wechatLogin", "登录成功: " + map);
        // 处理整数或字符串形式的状态码
        Object codeObj = map.get("code");
        boolean isSuccess = false;
        if (codeObj instanceof Number) {
            isSuccess = ((Number) codeObj).intValue() == 200;
        } else if (codeObj instanceof String) {
            isSuccess = "200".equals(codeObj);
        }

        if (isSuccess) {
            String token = map.get("data").toString();
            // 保存token
            SharedPreferences.Editor editor = ((SharedPreferences) TokenStore.getInstance(fragment.getContext()).target).edit();
            editor.putString("token", token);
            editor.putLong("login_time", System.currentTimeMillis());
            editor.apply();
            Log.d("TokenManager", "Token已保存");
            // 使用token获取用户信息
            ApiClient.getInstance().get("/api/getUserInfo", Map.class,
                    new ProfileCallback(fragment));

            // 切换到主线程更新UI
            if (fragment.getActivity() != null) {
                // ProfileTask mode 2 only posts the real-name check to run two seconds later.
                // Nothing is posted if the fragment has no activity.
                fragment.getActivity().runOnUiThread(new ProfileTask(fragment, ProfileTask.MODE_POST_DELAYED_REAL_CHECK));
            }
        } else {
            Log.e("wechatLogin", "登录失败: " + map);
        }
    }
}
