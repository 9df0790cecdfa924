/*
 * Routes clicks on the profile screen's buttons, with the action number fixed at construction
 * choosing the behaviour. Action 0 checks for an app update, 1 logs in or asks to log out, 2 shows
 * the stored real-name details or the auth dialog, and 3 asks to log out. Any other value opens
 * the withdraw screen with the parsed balance. Login and authentication results come back through
 * a RealNameAuthCallback bound to the same fragment, and the update result comes back through an
 * AdEventRelay.
 */
package app.profile;

import ads.taku.WeChatLoginManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obmezo.android.ui.profile.ProfileFragment;
import com.obmezo.android.ui.withdraw.WithdrawActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ads.relay.AdEventRelay;
import app.model.UserInfo;

/**
 * 个人页（ProfileFragment）的按钮点击监听。
 * 按 action 分别处理检查更新、登录/退出、实名认证、退出登录与跳转提现。
 */
public final class ProfileClickListener implements View.OnClickListener {
    public final int action;

    public final ProfileFragment fragment;

    public ProfileClickListener(ProfileFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                ((Button) fragment.binding.updateButton).setText("检查中...");
                fragment.binding.updateButton.setEnabled(false);
                fragment.updateManager.checkForUpdate(new AdEventRelay(2, fragment));
                break;
            case 1:
                // Login state comes from the view model. A null value counts as logged out, so the
                // button starts a login rather than opening the logout dialog.
                if (fragment.viewModel.isLoggedIn.getValue() != null && (Boolean) fragment.viewModel.isLoggedIn.getValue()) {
                    fragment.showLogoutDialog();
                } else {
                    try {
                        if (fragment.getActivity() == null) {
                            Toast.makeText(fragment.getContext(), "Activity为空，无法执行登录", Toast.LENGTH_SHORT).show();
                        } else {
                            WeChatLoginManager loginManager = fragment.loginManager;
                            fragment.getActivity();
                            // The WeChat login runs only when the fragment is attached to an
                            // activity. Any exception thrown while starting it is caught below and
                            // shown as a toast instead of escaping the click handler.
                            loginManager.login(new RealNameAuthCallback(fragment));
                        }
                    } catch (Exception e) {
                        Log.e("ProfileFragment", "微信登录异常", e);
                        Toast.makeText(fragment.getContext(), "微信登录异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 2:
                // Each value is read from the real_name_auth_pref preferences of the auth
                // manager's context. The details dialog appears only when is_authenticated is
                // true; otherwise the auth dialog is opened.
                if (fragment.authManager.context.getSharedPreferences("real_name_auth_pref", Context.MODE_PRIVATE).getBoolean("is_authenticated", false)) {
                    String realName = fragment.authManager.context.getSharedPreferences("real_name_auth_pref", Context.MODE_PRIVATE).getString("real_name", "");
                    boolean isAdult = fragment.authManager.context.getSharedPreferences("real_name_auth_pref", Context.MODE_PRIVATE).getBoolean("is_adult", false);
                    // A missing auth_time defaults to 0, which the dialog formats as the start of
                    // the epoch in the device's time zone.
                    long authTime = fragment.authManager.context.getSharedPreferences("real_name_auth_pref", Context.MODE_PRIVATE).getLong("auth_time", 0);
                    
                    new AlertDialog.Builder(fragment.requireContext())
                        .setTitle("实名认证信息")
                        .setMessage("认证姓名: " + realName + 
                                   "\n用户类型: " + (isAdult ? "成年用户" : "未成年用户") +
                                   "\n认证时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(authTime)))
                        .setPositiveButton("确定", null)
                        .show();
                } else {
                    // 显示实名认证弹框
                    fragment.authManager.showAuthDialog(fragment.requireActivity(), new RealNameAuthCallback(fragment));
                }
                break;
            case 3:
                fragment.showLogoutDialog();
                break;
            default:
                // The balance sent to WithdrawActivity falls back to 0 when the user info or its
                // balance is null or not a number. For example, "12.50" becomes 12.5, while "abc"
                // logs an error and sends 0.
                UserInfo value = (UserInfo) fragment.viewModel.userInfo.getValue();
                double d = 0;
                if (value != null) {
                    String balanceText = value.balance;
                    if (balanceText != null) {
                        try {
                            d = Double.parseDouble(balanceText);
                        } catch (NumberFormatException e) {
                            Log.e("ProfileFragment", "解析用户余额失败", e);
                        }
                    }
                }
                Intent intent = new Intent(fragment.getActivity(), WithdrawActivity.class);
                intent.putExtra("user_balance", d);
                fragment.startActivity(intent);
                break;
        }
    }
}
