/*
 * Runs profile-screen work on the main thread, with the mode fixed at construction. The modes load
 * the native ad, recolour the real-name button from the stored auth state, or run the two-step
 * post-login real-name prompt. Mode 2 schedules a new mode 3 task on the main looper two seconds
 * later. Mode 3 shows a reminder dialog only when the stored preferences say the user is neither
 * authenticated nor already prompted. Both the button refresh and the prompt read the
 * real_name_auth_pref preferences through the fragment's auth manager context.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.obmezo.android.ui.profile.ProfileFragment;

import ads.taku.AuthPromptConfirmListener;
import ads.taku.AuthPromptDeclineListener;
import ads.taku.RealNameAuthManager;

/**
 * 个人页（ProfileFragment）的 UI 线程 Runnable。
 * 按 mode 分别加载原生广告、刷新实名认证按钮、延迟触发或显示登录后实名认证提示。
 */
public final class ProfileTask implements Runnable {

    /** 2：延迟 2 秒后触发实名认证检查。 */
    static final int MODE_POST_DELAYED_REAL_CHECK = 2;

    public final int mode;
    public final ProfileFragment fragment;

    public ProfileTask(ProfileFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Mode 0 loads the ad only while the activity is alive and the ad container
                // exists. Modes 4 and default call loadNativeAd without these checks.
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.binding != null && fragment.binding.adContainer != null) {
                    fragment.loadNativeAd();
                }
                break;
            case 1:
                if (fragment.binding != null && fragment.binding.realNameButton != null) {
                    boolean isAuth = fragment.authManager.context.getSharedPreferences("real_name_auth_pref", Context.MODE_PRIVATE)
                        .getBoolean("is_authenticated", false);
                    
                    // Authenticated users get a green verified label and everyone else an orange
                    // prompt label, so the button follows the currently stored flag.
                    if (isAuth) {
                        ((Button) fragment.binding.realNameButton).setText("✅ 已实名认证");
                        fragment.binding.realNameButton.setBackgroundTintList(
                            ColorStateList.valueOf(fragment.getResources().getColor(android.R.color.holo_green_dark)));
                    } else {
                        ((Button) fragment.binding.realNameButton).setText("🆔 实名认证");
                        fragment.binding.realNameButton.setBackgroundTintList(
                            ColorStateList.valueOf(fragment.getResources().getColor(android.R.color.holo_orange_dark)));
                    }
                }
                break;
            case 2:
                // The delay runs on the main looper, so the mode 3 task executes on the UI thread
                // where the dialog is built.
                new Handler(Looper.getMainLooper()).postDelayed(new ProfileTask(fragment, 3), 2000);
                break;
            case 3:
                SharedPreferences prefs = fragment.authManager.context
                    .getSharedPreferences("real_name_auth_pref", Context.MODE_PRIVATE);
                
                // 检查是否已经进行过实名认证
                boolean isAlreadyAuth = prefs.getBoolean("is_authenticated", false);
                boolean isPromptedAfterLogin = prefs.getBoolean("login_after_auth_prompt", false);
                
                // Both flags default to false, so a user with no stored auth data gets the prompt.
                // A true value for either flag suppresses it.
                if (!isAlreadyAuth && !isPromptedAfterLogin) {
                    // 显示登录后实名认证提示弹框
                    RealNameAuthManager authManager = fragment.authManager;
                    FragmentActivity activity = fragment.getActivity();
                    RealNameAuthCallback callback = new RealNameAuthCallback(fragment);
                    if (activity != null && !activity.isFinishing()) {
                        try {
                            // The dialog cannot be cancelled, so the user has to choose decline or
                            // confirm. The listener of each button receives the auth manager and
                            // the same callback.
                            new AlertDialog.Builder(activity)
                                .setTitle("实名认证提醒")
                                .setMessage("为了您的账户安全和游戏体验，建议您完成实名认证。\n\n实名认证后可以享受更多游戏功能，并且符合国家相关法规要求。")
                                .setCancelable(false)
                                .setNegativeButton("暂不认证", new AuthPromptDeclineListener(authManager, callback))
                                .setPositiveButton("立即认证", new AuthPromptConfirmListener(authManager, activity, callback))
                                .show();
                            Log.d("RealNameAuthManager", "显示登录后实名认证提示");
                            // Returning here skips the onComplete call below, which runs only when
                            // the dialog could not be shown.
                            return;
                        } catch (Exception e) {
                            Log.e("RealNameAuthManager", "显示登录后实名认证提示失败", e);
                        }
                    } else {
                        Log.w("RealNameAuthManager", "Activity为空或已结束，无法显示登录后实名认证提示");
                    }
                    // 弹框未能显示时按用户取消处理
                    callback.onComplete();
                }
                break;
            case 4:
                fragment.loadNativeAd();
                break;
            default:
                fragment.loadNativeAd();
                break;
        }
    }
}
