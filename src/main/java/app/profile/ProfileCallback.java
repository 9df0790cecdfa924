/*
 * Handles native ad events and the user-info HTTP response for one ProfileFragment, reaching into
 * its activity, binding and view model. Ad load, failure and close each queue an AdViewTask with
 * action 0, 1 or 2. Load and failure are queued on the UI thread only while the activity is alive
 * and the binding exists. A response with code 200 becomes a UserInfo that is posted to the view
 * model and has its id and status stored through TokenStore. It then leads to either a
 * frozen-account toast or MainThreadTask 2 on the UI thread. A non-200 code clears the token and
 * logs out, and a transport failure logs out only when the token is no longer valid.
 */
package app.profile;

import ads.taku.NativeAdCallback;
import ads.taku.TokenStore;
import app.eventbridge.MainThreadTask;
import app.model.UserInfo;
import api.HttpCallback;
import com.obmezo.android.ui.profile.ProfileFragment;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Map;

public final class ProfileCallback implements NativeAdCallback, HttpCallback {
    public final ProfileFragment profileFragment;

    public ProfileCallback(ProfileFragment fragment) {
        this.profileFragment = fragment;
    }

    @Override
    public void onNativeAdLoaded() {
        // The ad result is dropped, not queued, when there is no live activity or the binding has
        // already been cleared.
        if (profileFragment.getActivity() != null && !profileFragment.getActivity().isFinishing() && profileFragment.binding != null) {
            profileFragment.getActivity().runOnUiThread(new AdViewTask(this, 0));
        }
    }

    @Override
    public void onNativeAdFailed(String error) {
        Log.e("ProfileFragment", "原生广告加载失败: " + error);
        if (profileFragment.getActivity() != null && !profileFragment.getActivity().isFinishing() && profileFragment.binding != null) {
            profileFragment.getActivity().runOnUiThread(new AdViewTask(this, 1));
        }
    }

    @Override
    public void onImpressed() {
    }

    @Override
    public void onClick() {
        Log.d("ProfileFragment", "原生广告被点击");
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoProgress(int progress) {
        Log.d("ProfileFragment", "原生广告视频播放进度: " + progress);
    }

    @Override
    public void onVideoEnd() {
        Log.d("ProfileFragment", "原生广告视频播放结束");
    }

    @Override
    public void onClose() {
        Log.d("ProfileFragment", "原生广告关闭");
        if (profileFragment.binding != null) {
            // When the binding or the container is null, nothing is hidden and no delayed task is
            // posted.
            FrameLayout adContainer = (FrameLayout) profileFragment.binding.adContainer;
            if (adContainer != null) {
                // The container is hidden, then AdViewTask action 2 is posted on the main looper
                // 30000 ms (30 s) later.
                adContainer.setVisibility(View.GONE);
                new Handler(Looper.getMainLooper()).postDelayed(new AdViewTask(this, 2), 30000);
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a Map; any other type makes this cast throw ClassCastException.
        Map<String, Object> responseMap = (Map<String, Object>) result;
        Log.d("ProfileFragment", "获取用户信息响应: " + responseMap);
        boolean isSuccess = false;
        // The code may arrive as a number or as text: 200 and 200.0 both pass through intValue,
        // "200" passes, and "200.0" or a missing code counts as failure.
        Object code = responseMap.get("code");
        if (code instanceof Number) {
            isSuccess = ((Number) code).intValue() == 200;
        } else if (code instanceof String) {
            isSuccess = "200".equals(code);
        }
        if (isSuccess) {
            Map<String, Object> data = (Map<String, Object>) responseMap.get("data");
            if (data != null) {
                UserInfo userInfo = new UserInfo();
                userInfo.id = UserInfo.readString(data, "id");
                userInfo.username = UserInfo.readString(data, "username");
                Object sexObj = data.get("sex");
                // Numeric fields fall back to 0, or 0.0 for lng and lat, when absent or not a
                // Number, so a sex sent as the text "1" is read as 0.
                userInfo.sex = sexObj instanceof Number ? ((Number) sexObj).intValue() : 0;
                userInfo.avatar = UserInfo.readString(data, "avatar");
                userInfo.desc = UserInfo.readString(data, "desc");
                Object statusObj = data.get("status");
                userInfo.status = statusObj instanceof Number ? ((Number) statusObj).intValue() : 0;
                userInfo.balance = UserInfo.readString(data, "balance");
                userInfo.registerIp = UserInfo.readString(data, "register_ip");
                Object lngObj = data.get("lng");
                userInfo.lng = lngObj instanceof Number ? ((Number) lngObj).doubleValue() : 0.0;
                Object latObj = data.get("lat");
                userInfo.lat = latObj instanceof Number ? ((Number) latObj).doubleValue() : 0.0;
                userInfo.openId = UserInfo.readString(data, "open_id");
                userInfo.createTime = UserInfo.readString(data, "create_time");
                userInfo.updateTime = UserInfo.readString(data, "update_time");
                userInfo.deleteTime = UserInfo.readString(data, "delete_time");
                // postValue delivers on the main thread, so this callback need not run there; if
                // several posts happen before delivery, observers see only the last one.
                profileFragment.viewModel.userInfo.postValue(userInfo);
                profileFragment.viewModel.isLoggedIn.postValue(Boolean.TRUE);
                // The id is written through the SharedPreferences held in the store's target;
                // apply writes asynchronously, so the call returns before the value reaches disk.
                TokenStore tokenStore = TokenStore.getInstance(profileFragment.getContext());
                String userId = userInfo.id;
                SharedPreferences.Editor editor = ((SharedPreferences) tokenStore.target).edit();
                editor.putString("user_id", userId);
                editor.apply();
                TokenStore statusStore = TokenStore.getInstance(profileFragment.getContext());
                int status = userInfo.status;
                SharedPreferences.Editor statusEditor = ((SharedPreferences) statusStore.target).edit();
                statusEditor.putInt("status", status);
                statusEditor.apply();
                // A status of 0, including a missing or non-numeric status, shows the frozen toast
                // and returns early, skipping MainThreadTask 2 and updateLoginState, though
                // isLoggedIn was already posted true and user_id and status are stored.
                if (userInfo.status == 0) {
                    if (profileFragment.getActivity() != null) {
                        profileFragment.getActivity().runOnUiThread(() -> Toast.makeText(profileFragment.getContext(), "该用户已被冻结！", Toast.LENGTH_SHORT).show());
                    }
                    return;
                }
                if (profileFragment.getActivity() != null) {
                    profileFragment.getActivity().runOnUiThread(new MainThreadTask(2, profileFragment, userInfo));
                }
                Log.d("ProfileFragment", "用户信息获取成功: " + userInfo.username);
                return;
            }
            // A 200 response with no data object falls through to updateLoginState(false) but
            // keeps the stored token.
            Log.e("ProfileFragment", "用户信息数据为空");
        } else {
            Log.e("ProfileFragment", "获取用户信息失败: " + responseMap);
            TokenStore.getInstance(profileFragment.getContext()).clearToken();
        }
        profileFragment.updateLoginState(false);
    }

    @Override
    public void onFailure(String message) {
        Log.e("ProfileFragment", "获取用户信息失败: " + message);
        // A dropped connection does not log the user out while the stored token still counts as
        // valid.
        if (!TokenStore.getInstance(profileFragment.getContext()).isTokenValid()) {
            profileFragment.updateLoginState(false);
        }
    }
}
