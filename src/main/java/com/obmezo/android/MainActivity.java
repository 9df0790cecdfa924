/*
 * Sets up the main screen with bottom-tab navigation, then runs startup gates in order before
 * checking for an app update. A ban stored by the shared AppGuardManager halts startup behind a
 * non-cancelable dialog. Otherwise the daily play-time counter in game_time_limit_pref is either
 * reset on a new day or, past its limit, answered with a reminder dialog, and onCreate returns.
 * Next, the anti-addiction notice from anti_addiction_pref can stop startup at most once per
 * stored day. onResume and onPause feed foreground time into the counter, and onDestroy releases
 * the static WebView and event-bus state.
 */
package com.obmezo.android;

import antiaddiction.AntiAddictionManager;

import dialog.DialogClickListener;
import dialog.MainActivityAction;

import app.eventbridge.EventBusManager;

import ads.taku.AppGuardManager;
import ads.taku.DialogClickHandler;
import ads.taku.UpdateManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obmezo.android.ui.home.HomeFragment;

import java.time.LocalDate;
import java.util.concurrent.ConcurrentHashMap;

import callbacks.StartupUpdateCallback;

public class MainActivity extends AppCompatActivity {
    public static final int INITIAL_STATE = 0;
    public AntiAddictionManager antiAddictionManager;
    public AppGuardManager gameTimeLimitManager;
    public UpdateManager binding;
    public long resumedAt;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Inflated with no parent and cast to ConstraintLayout, so the layout's root must be that
        // type. A missing nav_view throws at once, naming the resource, instead of failing later
        // in navigation setup.
        View inflate = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        final ConstraintLayout rootLayout = (ConstraintLayout) inflate;
        final BottomNavigationView navigationView = ViewBindings.findChildViewById(inflate, R.id.nav_view);
        if (navigationView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(R.id.nav_view)));
        }
        this.binding = new UpdateManager(2, rootLayout, navigationView);
        setContentView(rootLayout);
        
        // This must come after setContentView, because the nav host fragment is looked up among
        // the activity's content views.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        // Home and mine are both top-level destinations, so switching between them shows no up
        // button.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(R.id.navigation_home, R.id.navigation_mine).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController((BottomNavigationView) binding.extra, navController);

        // Lazily creates the shared instance with the application context, so the singleton does
        // not keep this activity alive.
        if (AppGuardManager.instance == null) {
            AppGuardManager manager = new AppGuardManager();
            manager.context = getApplicationContext();
            AppGuardManager.instance = manager;
        }
        this.gameTimeLimitManager = AppGuardManager.instance;
        if (this.gameTimeLimitManager.isBanned()) {
            Log.d("MainActivity", "用户被禁止登录");
            // For example, a ban started ten minutes ago leaves 1800000 - 600000 = 1200000 ms,
            // shown as 20 minutes. Math.max keeps the figure at 0 once more than 30 minutes have
            // passed.
            long banStartTime = this.gameTimeLimitManager.context.getSharedPreferences("game_time_limit_pref", Context.MODE_PRIVATE).getLong("ban_start_time", 0L);
            // Remaining minutes of the 30-minute ban
            String message = "您是未实名认证或未成年用户，且单日累计游戏时长超过3小时，系统将在接下来的30分钟内禁止您登录游戏。\n\n这是为了您的健康着想，请合理安排您的学习和生活时间，剩余时间："
                    + Math.max(0L, 1800000L - (System.currentTimeMillis() - banStartTime)) / 60000L + "分钟";
            new AlertDialog.Builder(this).setTitle("登录限制").setMessage(message).setCancelable(false)
                    .setPositiveButton("我知道了", new DialogClickListener(0, this)).show();
            // While banned, onCreate stops here: no daily reset, no anti-addiction notice and no
            // update check.
            return;
        }
        Context context = this.gameTimeLimitManager.context;
        SharedPreferences prefs = context.getSharedPreferences("game_time_limit_pref", Context.MODE_PRIVATE);
        String lastPlayDate = prefs.getString("last_play_date", "");
        String currentDateStr = LocalDate.now().toString();
        // A stored date that differs from today's yyyy-MM-dd string, including the empty default
        // on first run, zeroes the counter. The limit is then not checked on this start.
        if (!currentDateStr.equals(lastPlayDate)) {
            SharedPreferences.Editor editor = context.getSharedPreferences("game_time_limit_pref", Context.MODE_PRIVATE).edit();
            editor.putLong("daily_play_time", 0);
            editor.putString("last_play_date", LocalDate.now().toString());
            editor.apply();
            Log.d("GameTimeLimitManager", "重置每日游戏时长");
        } else if (!this.gameTimeLimitManager.isBanned()) {
            long dailyPlayTime = context.getSharedPreferences("game_time_limit_pref", Context.MODE_PRIVATE).getLong("daily_play_time", 0);
            // 5 hours in milliseconds
            if (dailyPlayTime >= 18000000) {
                Log.d("MainActivity", "需要显示游戏时长限制提醒");
                AppGuardManager appGuardManager = this.gameTimeLimitManager;
                MainActivityAction runnable = new MainActivityAction(this, 0);
                // A finishing activity cannot host a dialog, so control falls through to running
                // the action directly at the end of this block.
                if (isFinishing()) {
                    Log.w("GameTimeLimitManager", "Activity为空或已结束，无法显示游戏时长限制提醒");
                } else {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_game_time_limit, null);
                        builder.setView(dialogView);
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        Button confirmButton = (Button) dialogView.findViewById(R.id.confirm_button);
                        // The confirm button's handler receives the dialog and the action.
                        // Returning below leaves the rest of startup to that action.
                        confirmButton.setOnClickListener(new DialogClickHandler(appGuardManager, dialog, runnable, 1));
                        dialog.show();
                        Log.d("GameTimeLimitManager", "显示游戏时长限制提醒对话框");
                        return;
                    } catch (Exception e) {
                        Log.e("GameTimeLimitManager", "显示游戏时长限制提醒对话框失败", e);
                    }
                }
                // Reached when the activity is finishing or the dialog could not be built. The
                // action then runs at once, so startup still continues.
                runnable.run();
                return;
            }
        }

        if (AntiAddictionManager.instance == null) {
            AntiAddictionManager manager = new AntiAddictionManager(1);
            manager.context = getApplicationContext();
            AntiAddictionManager.instance = manager;
        }
        this.antiAddictionManager = AntiAddictionManager.instance;
        Context context3 = this.antiAddictionManager.context;
        SharedPreferences prefs2 = context3.getSharedPreferences("anti_addiction_pref", Context.MODE_PRIVATE);
        String lastShowDate = prefs2.getString("last_show_date", "");
        String currentDate = LocalDate.now().toString();
        // A date different from the last stored one, including the empty default, shows the
        // notice. Both actions are passed to it, and returning here skips the direct update check.
        if (!currentDate.equals(lastShowDate)) {
            Log.d("MainActivity", "需要显示防沉迷忠告（包含适龄提示）");
            this.antiAddictionManager.showAntiAddictionDialog(this, new MainActivityAction(this, 1), new MainActivityAction(this, 2));
            return;
        }

        Log.d("MainActivity", "今天已显示过防沉迷忠告，直接检查更新");
        // Reached only when every gate above has passed.
        UpdateManager.getInstance(this).checkForUpdate(new StartupUpdateCallback(13));
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Adds the time this screen was in front to today's play time, which onCreate checks.
        SharedPreferences prefs = getSharedPreferences("game_time_limit_pref", Context.MODE_PRIVATE);
        // For example, resuming at 1000 ms and pausing at 61000 ms adds 60000 ms. elapsedRealtime
        // keeps counting through sleep and is not affected by wall-clock changes.
        prefs.edit().putLong("daily_play_time", prefs.getLong("daily_play_time", 0) + SystemClock.elapsedRealtime() - resumedAt).apply();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The WebView is static and outlives this activity. Clearing the reference and
        // urlLoaded marks it as needing setup again.
        WebView inAppBrowserWebView = HomeFragment.webView;
        if (inAppBrowserWebView != null) {
            inAppBrowserWebView.destroy();
            HomeFragment.webView = null;
            HomeFragment.urlLoaded = false;
        }
        EventBusManager eventBusManager = EventBusManager.getInstance();
        ((ConcurrentHashMap) eventBusManager.store).clear();
        eventBusManager.webView = null;
        Log.d("EventBusManager", "EventBusManager已清理");
    }
}
