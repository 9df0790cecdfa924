/*
 * Initializes the app's SDKs at process start, but only once the privacy_agreed flag in
 * PrivacySettings' preferences is true. Until then, only the base application setup runs. initSdks
 * brings up the API client, the ad manager, WeChat login and the location helper, then logs the
 * permission state.
 */
package com.obmezo.android;

import api.ApiClient;

import ads.taku.PrivacySettings;
import ads.taku.TakuAdManager;
import ads.taku.WeChatLoginManager;
import ads.taku.AppGuardManager;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

public class MyApplication extends Application {

    public final void initSdks() {
        Log.d("MyApplication", "用户已同意隐私政策，初始化所有功能");
        ApiClient.getInstance().init(this);
        TakuAdManager.getInstance().init(this);
        boolean wechatResult = WeChatLoginManager.getInstance().initApi(this).booleanValue();
        Log.d("MyApplication", "微信SDK初始化结果: " + wechatResult);
        AppGuardManager appGuardManager = AppGuardManager.getInstance(this);
        Log.d("MyApplication", "位置权限管理器初始化完成");
        String str;
        if (appGuardManager.hasLocationPermission()) {
            Log.d("MyApplication", "已有位置权限");
            // With permission granted but no location returned, the method returns early and
            // nothing further is logged.
            if (appGuardManager.getLocation() != null) {
                str = "成功获取位置信息";
            } else {
                return;
            }
        } else {
            str = "暂无位置权限，将在用户首次使用相关功能时申请";
        }
        Log.d("MyApplication", str);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        PrivacySettings privacySettings = PrivacySettings.getInstance(this);
        SharedPreferences sharedPreferences = privacySettings.preferences;
        if (sharedPreferences.getBoolean("privacy_agreed", false)) {
            initSdks();
        } else {
            Log.d("MyApplication", "用户未同意隐私政策，只初始化基础功能");
        }
    }
}
