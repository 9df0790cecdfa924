/*
 * Handles the privacy dialog buttons for SplashActivity, chosen by action. Action 0 declines and
 * finishes the activity. Every other action records consent and first_launch false in the privacy
 * preferences, then initializes the application's SDKs and then the activity.
 */
package app.splash;

import android.content.DialogInterface;
import android.util.Log;

import com.obmezo.android.MyApplication;
import com.obmezo.android.ui.splash.SplashActivity;

/**
 * 隐私协议对话框 OnClickListener 统一分发。
 */
public final class PrivacyDialogListener implements DialogInterface.OnClickListener {

    public final int action;
    public final SplashActivity activity;

    public PrivacyDialogListener(SplashActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                Log.d("SplashActivity", "用户不同意隐私政策，退出应用");
                activity.finish();
                break;
            default:
                Log.d("SplashActivity", "用户同意隐私政策");
                // Consent is stored before initSdks and initApp run; each flag is written by its
                // own asynchronous apply.
                activity.privacyPreferences.preferences.edit().putBoolean("privacy_agreed", true).apply();
                Log.d("PrivacyManager", "用户隐私协议同意状态: true");
                activity.privacyPreferences.preferences.edit().putBoolean("first_launch", false).apply();

                MyApplication app = (MyApplication) activity.getApplication();
                Log.d("MyApplication", "用户同意隐私政策，开始初始化所有功能");
                app.initSdks();
                activity.initApp();
                break;
        }
    }
}
