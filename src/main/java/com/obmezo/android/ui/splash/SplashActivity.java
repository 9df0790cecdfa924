/*
 * Runs the app's launch screen as a chain of gates: privacy consent, runtime permissions, a
 * once-per-day anti-addiction notice, then a splash ad with a timeout, before moving to the main
 * screen. onCreate reads two stored flags and either shows a consent dialog, whose buttons are
 * handled by listener objects, or goes straight to initApp. initApp sets up the permission manager
 * and API client, then checkPermissions either proceeds at once or requests permissions, and
 * onRequestPermissionsResult resumes the chain. setupAndCheckAntiAddiction creates the views and
 * the main-thread handler that loadSplashAd relies on, so it must run before loadSplashAd.
 * navigateToMain and onDestroy both clear the handler's pending callbacks.
 */
package com.obmezo.android.ui.splash;

import antiaddiction.AntiAddictionManager;

import api.ApiClient;

import ads.taku.AppGuardManager;
import ads.taku.PrivacySettings;
import ads.taku.TakuAdManager;

import app.splash.PrivacyDialogListener;
import app.splash.SplashActionRunnable;

import splashad.SplashActivityAdListener;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obmezo.android.MainActivity;
import com.obmezo.android.R;

import java.time.LocalDate;

// ==================== 启动页 ====================
public class SplashActivity extends Activity {

    public static final int INITIAL_STEP = 0;

    /**
     * Used only as the postDelayed delay in loadSplashAd; the posted runnable runs after this many
     * milliseconds whether or not the ad has finished loading.
     */
    private static final int SPLASH_TIMEOUT = 5000; // 5秒超时
    public boolean adShown = false;

    public PrivacySettings privacyPreferences;

    public FrameLayout splashContainer;

    public ImageView logoView;
    /**
     * Main-looper handler created in setupAndCheckAntiAddiction; it stays null until then, which
     * is why navigateToMain and onDestroy check it before clearing callbacks.
     */
    public Handler handler;

    /**
     * Points at the process-wide shared instance, which setupAndCheckAntiAddiction creates lazily
     * with the application context.
     */
    public AntiAddictionManager antiAddictionManager;

    // 权限管理器
    public AppGuardManager locationPermissionManager;
    private static final String TAG = "SplashActivity";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_activity_splash);

        // 获取偏好设置
        privacyPreferences = PrivacySettings.getInstance(this);

        // 检查是否第一次启动或者未同意隐私政策
        boolean isFirstLaunch = privacyPreferences.preferences.getBoolean("first_launch", true);
        boolean privacyAgreed = privacyPreferences.preferences.getBoolean("privacy_agreed", false);

        if (isFirstLaunch || !privacyAgreed) {
            // 显示隐私政策对话框
            Log.d(TAG, "需要显示隐私政策");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("隐私政策");
            builder.setMessage("隐私政策\n\n"
                    + "欢迎使用我们的星河应用！我们深知个人信息对您的重要性，并会尽全力保护您的个人信息安全可靠。"
                    + "我们致力于维持您对我们的信任，恪守以下原则，保护您的个人信息：权责一致原则、目的明确原则、"
                    + "选择同意原则、最少够用原则、确保安全原则、主体参与原则、公开透明原则等。同时，我们承诺，"
                    + "我们将按业界成熟的安全标准，采取相应的安全保护措施来保护您的个人信息。\n\n"
                    + "一、我们如何收集和使用您的个人信息\n\n"
                    + "1.1 设备信息\n"
                    + "为了确保应用正常运行，我们可能收集您的设备信息，包括：\n"
                    + "• 设备标识符（如IMEI、Android ID、OAID等）\n"
                    + "• 设备型号、操作系统版本\n"
                    + "• 网络状态、IP地址\n"
                    + "• 应用安装列表（用于反作弊和安全防护）\n\n"
                    + "1.2 使用数据\n"
                    + "我们收集您使用应用的相关数据，包括：\n"
                    + "• 应用使用时长、功能使用情况\n"
                    + "• 广告展示和点击数据\n"
                    + "• 错误日志和性能数据\n\n"
                    + "1.3 位置信息（可选）\n"
                    + "在获得您的明确同意后，我们可能收集您的位置信息，用于：\n"
                    + "• 提供基于位置的服务\n"
                    + "• 展示相关广告内容\n\n"
                    + "二、我们如何使用您的个人信息\n\n"
                    + "2.1 提供服务\n"
                    + "• 提供、维护和改进我们的服务\n"
                    + "• 处理您的请求和反馈\n"
                    + "• 提供客户支持\n\n"
                    + "2.2 个性化体验\n"
                    + "• 根据您的使用习惯提供个性化内容\n"
                    + "• 优化用户体验和界面设计\n\n"
                    + "2.3 广告服务\n"
                    + "• 展示相关广告内容\n"
                    + "• 分析广告效果\n"
                    + "• 防止恶意点击和欺诈行为\n\n"
                    + "2.4 安全保障\n"
                    + "• 检测和防止欺诈、滥用行为\n"
                    + "• 保护用户和平台安全\n"
                    + "• 遵守法律法规要求\n\n"
                    + "三、我们如何共享、转让、公开披露您的个人信息\n\n"
                    + "3.1 共享\n"
                    + "我们不会向第三方出售您的个人信息。在以下情况下，我们可能会共享您的信息：\n"
                    + "• 获得您的明确同意\n"
                    + "• 与广告合作伙伴共享必要信息（如设备ID、广告展示数据）\n"
                    + "• 与数据分析服务商共享匿名化数据\n"
                    + "• 法律要求或政府机构要求\n\n"
                    + "3.2 转让\n"
                    + "我们不会转让您的个人信息，除非：\n"
                    + "• 获得您的明确同意\n"
                    + "• 涉及合并、收购、资产转让等交易\n\n"
                    + "3.3 公开披露\n"
                    + "我们不会公开披露您的个人信息，除非：\n"
                    + "• 获得您的明确同意\n"
                    + "• 法律法规要求\n\n"
                    + "四、我们如何保护您的个人信息\n\n"
                    + "4.1 安全措施\n"
                    + "我们采用业界标准的安全技术和程序来保护您的个人信息：\n"
                    + "• 数据加密传输和存储\n"
                    + "• 访问控制和身份验证\n"
                    + "• 安全审计和监控\n"
                    + "• 定期安全评估和更新\n\n"
                    + "4.2 数据保留\n"
                    + "我们仅在实现服务目的所必需的期间内保留您的个人信息，除非法律要求或获得您的同意延长保留期。\n\n"
                    + "五、您的权利\n\n"
                    + "根据相关法律法规，您享有以下权利：\n"
                    + "• 访问权：了解我们处理的您的个人信息\n"
                    + "• 更正权：要求我们更正不准确的个人信息\n"
                    + "• 删除权：要求我们删除您的个人信息\n"
                    + "• 撤回同意权：撤回您之前给予的同意\n"
                    + "• 投诉权：向相关监管机构投诉\n\n"
                    + "六、未成年人保护\n\n"
                    + "我们非常重视对未成年人个人信息的保护。如果您是未满18周岁的未成年人，请在监护人的指导下使用我们的服务。"
                    + "如果我们发现自己在未事先获得可证实的父母同意的情况下收集了未成年人的个人信息，则会设法尽快删除相关数据。\n\n"
                    + "七、本政策的更新\n\n"
                    + "我们可能会不时更新本隐私政策。当我们对本政策进行重大变更时，我们会通过应用内通知或其他方式通知您。"
                    + "建议您定期查看本政策以了解我们如何保护您的信息。\n\n"
                    + "八、联系我们\n\n"
                    + "如果您对本隐私政策有任何疑问、意见或建议，或需要行使您的权利，请通过以下方式联系我们：\n"
                    + "• 邮箱：[support@contact.example]\n"
                    + "• 客服电话：[00000000000]\n\n"
                    + "我们将在收到您的请求后15个工作日内回复您。\n\n"
                    + "九、同意和授权\n\n"
                    + "使用我们的应用即表示您已阅读、理解并同意本隐私政策的全部内容。如果您不同意本政策的任何内容，请停止使用我们的应用。\n\n"
                    + "本政策最后更新时间：[2025-08-08]");
            // Non-cancelable, so back presses and outside taps can't dismiss it and the flow only
            // continues through a button; the negative button's listener is built with 0 and the
            // positive one's with 1.
            builder.setCancelable(false);

            builder.setNegativeButton("不同意", new PrivacyDialogListener(this, 0));

            builder.setPositiveButton("同意", new PrivacyDialogListener(this, 1));

            builder.create().show();
        } else {
            // 已同意隐私政策，请求必要权限
            initApp();
        }
    }


    /**
     * 初始化应用和权限检查
     */
    public final void initApp() {
        Log.d(TAG, "开始初始化应用");

        // The permission manager must exist before checkPermissions, which reads its context; any
        // exception here skips the permission, anti-addiction and ad steps and goes straight to
        // the main screen.
        try {
            // 初始化位置权限管理器
            locationPermissionManager = AppGuardManager.getInstance(this);

            // 初始化API客户端
            ApiClient.getInstance().init(this);

            // 检查并请求权限
            checkPermissions();

        } catch (Exception e) {
            Log.e(TAG, "初始化失败", e);
            // 即使失败也要继续流程
            navigateToMain();
        }
    }

    /**
     * 检查权限
     */
    public final void checkPermissions() {
        // Recreates the manager when this runs before initApp has set it.
        if (locationPermissionManager == null) {
            Log.w(TAG, "LocationPermissionManager 未初始化，重新初始化");
            locationPermissionManager = AppGuardManager.getInstance(this);
        }

        // Location permission (as the manager reports it) and READ_PHONE_STATE must both be
        // granted to continue at once; if either is missing, all three permissions are requested
        // together and the chain resumes in onRequestPermissionsResult under code 1001.
        try {
            // 检查是否需要申请权限
            if (locationPermissionManager.hasLocationPermission() &&
                    ContextCompat.checkSelfPermission(locationPermissionManager.context,
                            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "已有所有必要权限，继续初始化");
                // 如果已有权限，直接继续初始化
                setupAndCheckAntiAddiction();
            } else {
                Log.d(TAG, "申请位置和电话状态权限");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE}, 1001);
            }
        } catch (Exception e) {
            // A failure here still moves on, so a permission check error never stops the launch
            // flow.
            Log.e(TAG, "权限检查失败", e);
            // 权限检查失败也继续初始化
            setupAndCheckAntiAddiction();
        }
    }

    /**
     * 初始化视图和检查防沉迷
     */
    public final void setupAndCheckAntiAddiction() {
        // 初始化视图
        splashContainer = findViewById(R.id.splash_container);
        logoView = findViewById(R.id.logo);
        // Created here rather than in onCreate, so loadSplashAd, which posts its timeout on this
        // handler, must not run before this method.
        handler = new Handler(Looper.getMainLooper());

        // 初始化防沉迷管理器
        if (AntiAddictionManager.instance == null) {
            // The shared instance keeps the application context rather than this activity, so it
            // does not hold the splash screen after it finishes.
            AntiAddictionManager manager = new AntiAddictionManager(1);
            manager.context = getApplicationContext();
            AntiAddictionManager.instance = manager;
        }
        antiAddictionManager = AntiAddictionManager.instance;

        // 检查今日是否已显示防沉迷告知
        String lastShowDate = antiAddictionManager.context
                .getSharedPreferences("anti_addiction_pref", Context.MODE_PRIVATE)
                .getString("last_show_date", "");
        // LocalDate.toString gives an ISO date, so a stored value matches only on the same
        // calendar day; an absent key falls back to a default that never equals a date, so the
        // first run shows the dialog. Agreement leads to loadSplashAd, and refusal goes to a
        // runnable built with code 2.
        if (!LocalDate.now().toString().equals(lastShowDate)) {
            Log.d(TAG, "需要显示防沉迷忠告（包含适龄提示）");
            antiAddictionManager.showAntiAddictionDialog(this,
                    // 同意后回调
                    () -> {
                        Log.d(TAG, "用户已同意防沉迷协议");
                        // 开始显示开屏广告
                        loadSplashAd();
                    },
                    // 拒绝后回调
                    new SplashActionRunnable(this, 2));
        } else {
            Log.d(TAG, "今天已显示过防沉迷忠告，直接加载广告");
            // 今天已显示过，直接加载广告
            loadSplashAd();
        }
    }


    /**
     * Initializes the shared ad manager at most once, installs this screen's listener, starts the
     * splash load and arms the timeout; it needs the handler from setupAndCheckAntiAddiction.
     */
    public final void loadSplashAd() {
        // 初始化广告管理器
        if (!TakuAdManager.getInstance().initialized) {
            TakuAdManager.getInstance().init(this);
        }

        // 设置广告监听器
        TakuAdManager.getInstance().adListener = new SplashActivityAdListener(this) {
            // These overrides only log; none calls the base class's version of the same method.
            @Override
            public void onAdLoaded(String adType) {
                android.util.Log.d("SplashActivity", "广告加载成功");

            }

            @Override
            public void onAdFailed(String errorMsg) {
                android.util.Log.d("SplashActivity", "广告加载失败");
            }

            @Override
            public void onAdClosed() {
                android.util.Log.d("SplashActivity", "广告关闭，进入 MainActivity");
            }

            @Override
            public void onAdClicked() {
                android.util.Log.d("SplashActivity", "广告点击");
            }
        };

        // 加载开屏广告
        TakuAdManager.getInstance().loadSplash();

        // 设置超时
        handler.postDelayed(new SplashActionRunnable(this, 0), SPLASH_TIMEOUT);
    }

    /**
     * 跳转到主页面
     */
    public final void navigateToMain() {
        // A second call after finish() returns here, so one instance starts MainActivity at most
        // once even if both the timeout and an ad event reach this method.
        if (isFinishing()) {
            return;
        }
        // Clears every pending callback on this handler, including the splash timeout, so it
        // cannot fire after navigation. The handler is null if initApp failed before it was made.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        // Called after startActivity and finish so the fade animations replace the default
        // transition for this switch.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // 处理权限请求结果
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 汇总位置权限和电话状态权限的申请结果
        if (requestCode == 1001) {
            // An empty result array, which the platform delivers when the request is interrupted,
            // leaves both flags false.
            boolean locationGranted = false;
            boolean phoneStateGranted = false;
            for (int index = 0; index < permissions.length; index++) {
                if (permissions[index].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                        || permissions[index].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Fine and coarse both write this flag, so the later entry in the array
                    // decides it; with the order requested in checkPermissions that is the coarse
                    // result.
                    locationGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                } else if (permissions[index].equals(Manifest.permission.READ_PHONE_STATE)) {
                    phoneStateGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                }
            }
            if (locationGranted) {
                Log.d("LocationPermissionManager", "位置权限申请成功");
                // The location is only logged here, and a null result is skipped.
                Location location = locationPermissionManager.getLocation();
                if (location != null) {
                    Log.d("LocationPermissionManager",
                            "成功获取位置: " + location.getLatitude() + ", " + location.getLongitude());
                }
            } else {
                Log.w("LocationPermissionManager", "位置权限申请被拒绝");
            }
            if (phoneStateGranted) {
                Log.d("LocationPermissionManager", "电话状态权限申请成功");
            } else {
                Log.w("LocationPermissionManager", "电话状态权限申请被拒绝");
            }
        }

        // 继续原来的启动流程
        Log.d(TAG, "权限申请结果处理完成，继续初始化");
        // Runs for every request code and whatever the grants, so denied permissions only change
        // the log output and never stop the launch.
        setupAndCheckAntiAddiction();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels the pending timeout runnable so it can't run against a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The ad manager outlives this screen, so its splash listener is dropped with it.
        TakuAdManager.getInstance().adListener = null;
    }

}
