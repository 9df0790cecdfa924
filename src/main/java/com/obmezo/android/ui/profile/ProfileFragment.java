/*
 * Builds the profile screen: it inflates the layout, checks that every required control exists,
 * wires five buttons and several LiveData observers, and runs a native ad in a container on the
 * page. User data is requested when the stored token is valid, from both onViewCreated and
 * onResume; otherwise the logged-out state is applied on the UI thread. The ad path goes load,
 * then show, and a 10-second refresh timer on uiHandler, guarded by adRefreshRunning, is started
 * from onResume. onPause and onDestroyView stop that timer, and onDestroyView also detaches the ad
 * callback and clears binding, which the ad methods check before touching the container.
 */
package com.obmezo.android.ui.profile;

import dialog.DialogClickListener;

import binding.FragmentProfileBinding;

import app.profile.ProfileClickListener;
import app.profile.ProfileCallback;
import app.profile.ProfileObserver;
import app.profile.ProfileTask;
import app.profile.ProfileViewModel;
import app.profile.ProfileViewTask;

import ads.taku.RealNameAuthManager;
import ads.taku.TakuAdManager;
import ads.taku.TokenStore;
import ads.taku.UpdateManager;
import ads.taku.WeChatLoginManager;

import app.eventbridge.EventBusManager;

import app.ads.relay.TimerTask;

import util.AppInfo;

import api.ApiClient;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBindings;

import com.obmezo.android.R;

import java.util.Map;

public class ProfileFragment extends Fragment {

    /**
     * Set in onCreateView and set to null in onDestroyView, so code that may run after the view is
     * gone must check it for null, as loadNativeAd, showNativeAd and onResume do.
     */
    public FragmentProfileBinding binding;
    public ProfileViewModel viewModel;
    /**
     * Obtained through getInstance; its initialized flag gates every ad step, and its
     * nativeAdCallback field is assigned here and cleared when the view is destroyed.
     */
    public TakuAdManager nativeAdManager;
    /**
     * True from startAdRefreshTimer until stopAdRefreshTimer; while it is true a second start
     * returns early, so the timer task is not posted twice.
     */
    public boolean adRefreshRunning = false; // 广告刷新状态标记
    public WeChatLoginManager loginManager;
    public RealNameAuthManager authManager;
    /**
     * Main-looper handler created in onCreateView; in this class only the refresh timer posts to
     * it, and stopAdRefreshTimer removes everything queued on it.
     */
    public Handler uiHandler;
    public UpdateManager updateManager;

    /**
     * 显示未成年用户提醒
     */
    public static void showMinorUserReminder(ProfileFragment fragment) {
        // requireContext throws IllegalStateException if the fragment is not attached; the null
        // positive listener means the button only dismisses the dialog.
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle("未成年用户提醒")
                .setMessage("检测到您为未成年用户，将受到游戏时长限制。\n\n建议在监护人指导下使用游戏。")
                .setPositiveButton("我知道了", null)
                .show();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so the same ProfileViewModel instance comes back when the view
        // is recreated while the fragment lives.
        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // 依次查找布局中的控件，记录当前查找的ID以便缺失时报错
        FragmentProfileBinding newBinding = null;
        // missingId is set to each ID just before its lookup, so when a lookup returns null the
        // nesting stops and missingId still names the first absent view; e.g. if btn_real_name is
        // missing, the update and logout buttons are found and the error names btn_real_name.
        int missingId = R.id.btn_check_update;
        Button updateButton = ViewBindings.findChildViewById(view, R.id.btn_check_update);
        if (updateButton != null) {
            missingId = R.id.btn_logout;
            Button logoutButton = ViewBindings.findChildViewById(view, R.id.btn_logout);
            if (logoutButton != null) {
                missingId = R.id.btn_real_name;
                Button realNameButton = ViewBindings.findChildViewById(view, R.id.btn_real_name);
                if (realNameButton != null) {
                    missingId = R.id.btn_login;
                    Button loginButton = ViewBindings.findChildViewById(view, R.id.btn_login);
                    if (loginButton != null) {
                        missingId = R.id.btn_withdraw;
                        Button withdrawButton = ViewBindings.findChildViewById(view, R.id.btn_withdraw);
                        if (withdrawButton != null) {
                            missingId = R.id.iv_avatar;
                            ImageView avatarImage = ViewBindings.findChildViewById(view, R.id.iv_avatar);
                            if (avatarImage != null) {
                                missingId = R.id.profile_ad_container;
                                FrameLayout adContainer = ViewBindings.findChildViewById(view, R.id.profile_ad_container);
                                if (adContainer != null) {
                                    missingId = R.id.tv_nickname;
                                    TextView nameText = ViewBindings.findChildViewById(view, R.id.tv_nickname);
                                    if (nameText != null) {
                                        missingId = R.id.tv_user_id;
                                        TextView idText = ViewBindings.findChildViewById(view, R.id.tv_user_id);
                                        if (idText != null) {
                                            missingId = R.id.tv_checked_count;
                                            TextView checkedCountText = ViewBindings.findChildViewById(view, R.id.tv_checked_count);
                                            if (checkedCountText != null) {
                                                missingId = R.id.tv_item_count;
                                                TextView itemCountText = ViewBindings.findChildViewById(view, R.id.tv_item_count);
                                                if (itemCountText != null) {
                                                    // Reached only when all eleven views were found; any
                                                    // null leaves newBinding null.
                                                    newBinding = new FragmentProfileBinding(0);
                                                    newBinding.root = view;
                                                    newBinding.updateButton = updateButton;
                                                    newBinding.logoutButton = logoutButton;
                                                    newBinding.realNameButton = realNameButton;
                                                    newBinding.loginButton = loginButton;
                                                    newBinding.withdrawButton = withdrawButton;
                                                    newBinding.avatarImage = avatarImage;
                                                    newBinding.adContainer = adContainer;
                                                    newBinding.nameText = nameText;
                                                    newBinding.idText = idText;
                                                    newBinding.checkedCountText = checkedCountText;
                                                    newBinding.itemCountText = itemCountText;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (newBinding == null) {
            // getResourceName turns the stored integer ID into its full resource name for the
            // message, so a partial binding is never returned.
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }
        binding = newBinding;

        // 初始化EventBus
        EventBusManager.getInstance();

        // 初始化原生广告相关组件
        nativeAdManager = TakuAdManager.getInstance();

        // 登录/实名相关组件初始化
        loginManager = WeChatLoginManager.getInstance();
        // initApi receives the fragment's context, while the auth manager below stores only the
        // application context, which outlives this activity.
        loginManager.initApi(getContext());
        Context context = getContext();
        // Lazily creates the shared instance through its public static field; later fragments
        // reuse it along with the context stored the first time.
        if (RealNameAuthManager.instance == null) {
            RealNameAuthManager manager = new RealNameAuthManager();
            manager.context = context.getApplicationContext();
            RealNameAuthManager.instance = manager;
        }
        authManager = RealNameAuthManager.instance;
        uiHandler = new Handler(Looper.getMainLooper());
        updateManager = UpdateManager.getInstance(getContext());

        // 绑定按钮
        binding.loginButton.setOnClickListener(new ProfileClickListener(this, 1));
        binding.realNameButton.setOnClickListener(new ProfileClickListener(this, 2));
        binding.logoutButton.setOnClickListener(new ProfileClickListener(this, 3));
        binding.withdrawButton.setOnClickListener(new ProfileClickListener(this, 4));
        // Each button gets its own ProfileClickListener built with this fragment and a distinct
        // integer: 0 for update, 1 to 4 for login, real-name, logout and withdraw.
        binding.updateButton.setOnClickListener(new ProfileClickListener(this, 0));

        // VM观察者
        viewModel.isLoggedIn.observe(getViewLifecycleOwner(), new ProfileObserver(0, this));
        viewModel.userInfo.observe(getViewLifecycleOwner(), new ProfileObserver(3, this));
        viewModel.items.observe(getViewLifecycleOwner(), new ProfileObserver(4, this));
        // items has two observers, 4 and 5; LiveData delivers each change to both while the view
        // lifecycle is at least started.
        viewModel.items.observe(getViewLifecycleOwner(), new ProfileObserver(5, this));

        // 设置原生广告
        try {
            // 检查SDK是否已初始化
            if (!nativeAdManager.initialized) {
                Log.w("ProfileFragment", "Taku SDK未初始化，无法加载原生广告");
            } else {
                // 确保原生广告容器可见
                if (binding.adContainer != null) {
                    binding.adContainer.setVisibility(View.VISIBLE);
                    // 设置最小高度以确保广告可见
                    binding.adContainer.setMinimumHeight((int)(220 * getResources().getDisplayMetrics().density));
                    // 设置透明背景
                    binding.adContainer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                }

                // 设置监听器
                setNativeAdListener();
                // 延迟一点时间后再执行，确保容器已经布局
                new Handler(Looper.getMainLooper()).postDelayed(new ProfileTask(this, 5), 500);
            }
        } catch (Exception e) {
            // Any failure while preparing the ad is only logged, so the screen is still returned,
            // just without an ad.
            Log.e("ProfileFragment", "设置原生广告失败", e);
        }

        // 记录版本信息
        try {
            // The version string is only logged; no view shows it here.
            String versionInfo = AppInfo.getVersionInfo(getContext());
            Log.d("ProfileFragment", "版本信息: " + versionInfo);
        } catch (Exception e) {
            Log.e("ProfileFragment", "设置版本信息失败", e);
        }

        return binding.root;
    }

    public final void showLogoutDialog() {
        // The confirm button passes DialogClickListener with code 1 and this fragment; cancel has
        // no listener and only dismisses.
        new AlertDialog.Builder(getContext())
                .setTitle("退出登录")
                .setMessage("确定要退出登录吗？退出后需要重新登录才能使用相关功能。")
                .setPositiveButton("确定退出", new DialogClickListener(1, this))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 加载原生广告
     */
    public final void loadNativeAd() {
        try {
            // 检查SDK是否已初始化和广告容器是否可用
            if (nativeAdManager == null || !nativeAdManager.initialized || binding == null || binding.adContainer == null) {
                Log.w("ProfileFragment", "Taku SDK未初始化或广告容器为空，无法加载原生广告");
                return;
            }

            // 加载原生广告
            nativeAdManager.loadNative(getContext());
            Log.d("ProfileFragment", "开始加载原生广告");
        } catch (Exception e) {
            Log.e("ProfileFragment", "加载原生广告失败", e);
        }
    }

    /**
     * 设置原生广告监听器
     */
    public final void setNativeAdListener() {
        try {
            // nativeAdCallback is a single field, so assigning it replaces any earlier callback;
            // this runs in onCreateView and again on every resume.
            nativeAdManager.nativeAdCallback = new ProfileCallback(this);
            Log.d("ProfileFragment", "原生广告监听器设置成功");
        } catch (Exception e) {
            Log.e("ProfileFragment", "设置原生广告监听器失败", e);
        }
    }

    /**
     * 显示原生广告
     */
    public final void showNativeAd() {
        try {
            // 检查SDK是否已初始化和广告容器是否可用
            if (nativeAdManager == null || !nativeAdManager.initialized || binding == null || binding.adContainer == null) {
                Log.w("ProfileFragment", "Taku SDK未初始化或广告容器为空");
                return;
            }

            // 显示原生广告
            boolean result = nativeAdManager.showNative((FrameLayout) binding.adContainer);
            if (!result) {
                Log.w("ProfileFragment", "原生广告显示失败，可能广告未准备好");
                // On a false result a retry is posted 2 seconds later on a fresh main-looper
                // Handler, outside uiHandler, so stopping the refresh timer does not cancel it.
                new Handler(Looper.getMainLooper()).postDelayed(new ProfileTask(this, 4), 2000);
            }
        } catch (Exception e) {
            Log.e("ProfileFragment", "显示原生广告失败", e);
        }
    }

    /**
     * 启动原生广告定时切换
     */
    public final void startAdRefreshTimer() {
        try {
            // 检查是否已经启动定时器
            if (uiHandler == null || adRefreshRunning) {
                return;
            }
            
            adRefreshRunning = true;
            
            // Clears everything pending on uiHandler before posting, so at most one refresh task
            // is queued on it from here.
            uiHandler.removeCallbacksAndMessages(null);
            // 10000L ms is the 10-second interval named in the log line below.
            uiHandler.postDelayed(new TimerTask(4, this), 10000L);
            
            Log.d("ProfileFragment", "原生广告定时切换已启动，间隔: 10秒");
        } catch (Exception e) {
            Log.e("ProfileFragment", "启动原生广告定时切换失败", e);
        }
    }
    
    /**
     * 停止原生广告定时切换
     */
    public final void stopAdRefreshTimer() {
        try {
            if (uiHandler != null) {
                // Resets the flag only when uiHandler exists; since onPause and onDestroyView call
                // this, the next onResume can start a new timer.
                uiHandler.removeCallbacksAndMessages(null);
                adRefreshRunning = false;
                Log.d("ProfileFragment", "原生广告定时切换已停止");
            }
        } catch (Exception e) {
            Log.e("ProfileFragment", "停止原生广告定时切换失败", e);
        }
    }
    
    // 在UI线程刷新界面
    public final void runOnUiRefresh() {
        // getActivity is null once the fragment is detached, in which case the refresh is skipped
        // rather than posted.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ProfileTask(this, 1));
        }
    }
    
    public final void updateLoginState(boolean isLogin) {
        if (getActivity() != null) {
            // runOnUiThread runs the task at once when already on the main thread and queues it
            // otherwise; e.g. onResume calls this on the main thread, so the task runs
            // immediately.
            getActivity().runOnUiThread(new ProfileViewTask(this, isLogin));
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        
        // 停止原生广告定时切换
        stopAdRefreshTimer();
        
        // 清理原生广告监听器
        if (nativeAdManager != null) {
            // Cleared so later ad events are not delivered to a ProfileCallback holding this
            // fragment after its views are gone.
            nativeAdManager.nativeAdCallback = null;
        }
        // From here on, the null checks in loadNativeAd, showNativeAd and onResume make late calls
        // return without touching views.
        binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        
        // 检查本地Token有效性，无效则不调用API直接显示未登录
        if (TokenStore.getInstance(getContext()).isTokenValid()) {
            // Same request as in onViewCreated; on first display both run, since onResume follows
            // onViewCreated. The result, typed as a raw Map, goes to a ProfileCallback for this
            // fragment.
            ApiClient.getInstance().get("/api/getUserInfo", Map.class, new ProfileCallback(this));
        } else {
            updateLoginState(false);
        }
        
        // 在页面可见时显示或重新加载原生广告
        if (nativeAdManager != null && nativeAdManager.initialized && binding != null && binding.adContainer != null) {
            // Re-assigned on each resume, so this fragment holds the callback even if another
            // assignment happened while it was paused.
            setNativeAdListener();
            if (nativeAdManager.isNativeReady()) {
                Log.d("ProfileFragment", "原生广告已准备好，直接显示");
                showNativeAd();
                // Only this branch starts the timer; when the ad has to be loaded first, the timer
                // is not started here.
                startAdRefreshTimer();
            } else {
                Log.d("ProfileFragment", "原生广告未准备好，重新加载");
                loadNativeAd();
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 观察ViewModel的用户信息
        viewModel.userInfo.observe(getViewLifecycleOwner(), new ProfileObserver(1, this));
        // userInfo and isLoggedIn already have observers from onCreateView. These are added
        // alongside them, and every observer receives each update.
        viewModel.isLoggedIn.observe(getViewLifecycleOwner(), new ProfileObserver(2, this));
        // 初始加载用户信息
        if (TokenStore.getInstance(getContext()).isTokenValid()) {
            // Runs once per view creation, before the first onResume issues the same request.
            ApiClient.getInstance().get("/api/getUserInfo", Map.class, new ProfileCallback(this));
        } else {
            updateLoginState(false);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        
        // 在页面不可见时停止原生广告定时切换
        stopAdRefreshTimer();
    }
}
