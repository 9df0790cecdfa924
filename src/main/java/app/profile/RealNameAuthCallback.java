/*
 * Reacts to real-name auth outcomes for the profile screen. Success refreshes the UI, shows a
 * toast and, for a user who is not an adult, shows the minor-user reminder. Failure and
 * cancellation only show a toast or write a log entry. It also receives WeChat login failures and,
 * when the fragment has an activity, forwards the reason to a WechatLoginTask on the UI thread.
 */
package app.profile;

import android.util.Log;
import android.widget.Toast;

import com.obmezo.android.ui.profile.ProfileFragment;

import ads.taku.ActionResult;
import ads.taku.AuthCallback;

/**
 * 个人页的实名认证结果回调，同时处理微信登录失败。
 */
public final class RealNameAuthCallback implements AuthCallback {
    public final ProfileFragment fragment;

    public RealNameAuthCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onResult(ActionResult result) {
        String nickname = result.realName;
        boolean isAdult = result.adult;
        Log.d("ProfileFragment", "实名认证成功，用户: " + nickname + ", 成年: " + isAdult);
        // 刷新界面
        fragment.runOnUiRefresh();
        Toast.makeText(fragment.requireContext(), "实名认证成功！", Toast.LENGTH_SHORT).show();
        // The reminder is shown only when the result marks the user as not adult.
        if (!isAdult) {
            ProfileFragment.showMinorUserReminder(fragment);
        }
    }

    @Override public void onFailure(String msg) {
        Log.d("ProfileFragment", "实名认证失败: " + msg);
        Toast.makeText(fragment.requireContext(), "实名认证失败: " + msg, Toast.LENGTH_SHORT).show();
    }

    @Override public void onComplete() {
        Log.d("ProfileFragment", "用户取消实名认证");
    }

    public void onWechatLoginFailed(String reason) {
        Log.e("ProfileFragment", "微信登录失败: " + reason);
        // The reason travels in WechatLoginTask's code field, which that task's failure mode shows
        // in a toast.
        if (fragment.getActivity() != null) {
            fragment.getActivity()
                    .runOnUiThread(new WechatLoginTask(this, reason, WechatLoginTask.MODE_LOGIN_FAILED));
        }
    }
}
