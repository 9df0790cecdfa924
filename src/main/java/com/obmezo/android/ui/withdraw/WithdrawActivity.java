/*
 * Shows the withdrawal screen: it inflates the layout, checks that the option grid, toolbar and
 * balance text exist, and wraps them in a ComponentRegistry binding. It copies the intent's
 * balance into a WithdrawViewModel, whose observer is registered later. It also registers a WeChat
 * API handle, wires the toolbar's up button, and binds a three-column grid to a WithdrawAdapter
 * over gearList. It then requests gears from the server, builds a fixed local list, and finally
 * tries to show or preload an interstitial ad.
 */
package com.obmezo.android.ui.withdraw;

import tracking.ComponentRegistry;

import app.eventbridge.EventBusManager;
import app.eventbridge.MainThreadTask;

import api.ApiClient;

import app.withdraw.WithdrawAdapter;
import app.withdraw.WithdrawOption;
import app.withdraw.WithdrawViewModel;

import ads.taku.TakuAdManager;
import ads.taku.TokenStore;

import app.core.ActivityHolder;
import common.NavigationClickListener;
import app.profile.ProfileObserver;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.anythink.interstitial.api.ATInterstitial;
import com.obmezo.android.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

/**
 * 提现页面
 */
public class WithdrawActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;
    public final ApiClient apiClient = ApiClient.getInstance();
    /**
     * This same list object becomes the adapter's items in onCreate, so the adapter reads whatever
     * this list holds rather than a copy.
     */
    public final ArrayList gearList = new ArrayList<>();
    public WithdrawAdapter withdrawAdapter;
    public ComponentRegistry binding;
    public IWXAPI wxApi;
    public WithdrawViewModel withdrawViewModel;
    public TakuAdManager takuManager;

    /**
     * Builds six fixed options, each with a first value 1000 times its second, from 1000 with 1.0
     * up to 100000 with 100.0. It hands that new list to a MainThreadTask run through
     * runOnUiThread; the list is built fresh on each call and is not gearList itself.
     */
    public final void loadGears() {
        ArrayList withdrawOptions = new ArrayList<>();
        WithdrawOption option = new WithdrawOption(1000, 1.0);
        withdrawOptions.add(option);
        option = new WithdrawOption(3000, 3.0);
        withdrawOptions.add(option);
        option = new WithdrawOption(5000, 5.0);
        withdrawOptions.add(option);
        option = new WithdrawOption(10000, 10.0);
        withdrawOptions.add(option);
        option = new WithdrawOption(50000, 50.0);
        withdrawOptions.add(option);
        option = new WithdrawOption(100000, 100.0);
        withdrawOptions.add(option);
        this.runOnUiThread(new MainThreadTask(5, this, withdrawOptions));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = this.getLayoutInflater().inflate(R.layout.activity_withdraw, null, false);
        // 依次查找必需的子视图，记录当前查找的 ID 以便报错
        int missingId = R.id.rv_withdraw_options;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(root, R.id.rv_withdraw_options);
        Toolbar toolbar = null;
        TextView textView = null;
        if (recyclerView != null) {
            // Each later lookup runs only if the previous view was found, so missingId names the
            // first absent view; e.g. with no toolbar, tv_balance is never looked up and the
            // message names withdraw_toolbar.
            missingId = R.id.withdraw_toolbar;
            toolbar = (Toolbar) ViewBindings.findChildViewById(root, R.id.withdraw_toolbar);
            if (toolbar != null) {
                missingId = R.id.tv_balance;
                textView = (TextView) ViewBindings.findChildViewById(root, R.id.tv_balance);
            }
        }
        if (recyclerView == null || toolbar == null || textView == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
        }
        // The cast assumes the layout's root is a LinearLayout; any other root type fails here
        // with ClassCastException.
        LinearLayout layout = (LinearLayout) root;
        this.binding = new ComponentRegistry(layout, recyclerView, toolbar, textView, 1);
        this.setContentView(layout);
        // A missing extra yields 0.0, which then becomes the ViewModel's balance.
        double balance = this.getIntent().getDoubleExtra("user_balance", 0.0);
        EventBusManager.getInstance();
        this.takuManager = TakuAdManager.getInstance();
        this.withdrawViewModel = new ViewModelProvider(this).get(WithdrawViewModel.class);
        // The observer registered below still gets this value, since LiveData delivers its latest
        // value to an observer once the activity's lifecycle is active.
        this.withdrawViewModel.balance.setValue(balance);
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The toolbar must be installed before getSupportActionBar is read, so the up-button flags
        // come after this call and are guarded against null.
        this.setSupportActionBar((Toolbar) this.binding.queue);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ((Toolbar) this.binding.queue).setNavigationOnClickListener(new NavigationClickListener(3, this));
        // With three columns the six options lay out as two rows of three.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        ((RecyclerView) this.binding.map).setLayoutManager(layoutManager);
        ArrayList gears = this.gearList;
        ActivityHolder holder = new ActivityHolder(this);
        WithdrawAdapter adapter = new WithdrawAdapter();
        adapter.items = gears;
        adapter.host = holder;
        this.withdrawAdapter = adapter;
        ((RecyclerView) this.binding.map).setAdapter(adapter);
        this.withdrawViewModel.balance.observe(this, new ProfileObserver(6, this));
        TokenStore gearCallback = new TokenStore(3, this);
        // Both this server request and the local loadGears call run; their results arrive through
        // different objects, TokenStore and MainThreadTask, and nothing here orders them.
        apiClient.get("/api/getGear", Map.class, gearCallback);
        this.loadGears();


        // The whole ad step is wrapped so any exception is only logged and never aborts onCreate
        // after the screen is built.
        try {
            if (takuManager.initialized) {
                Log.d("WithdrawActivity", "播放插屏广告");

                // 检查插屏广告状态
                boolean isInterstitialReady = false;
                // A failure while checking readiness counts as not ready, which leads to a load
                // request below instead of a show.
                try {
                    ATInterstitial interstitial = takuManager.interstitialAd;
                    isInterstitialReady = interstitial != null && interstitial.isAdReady();
                } catch (Exception e) {
                    Log.e("TakuManager", "检查插屏广告状态失败", e);
                    isInterstitialReady = false;
                }

                if (isInterstitialReady) {
                    boolean showSuccess = takuManager.showInterstitial(this);

                    if (showSuccess) {
                        Log.d("WithdrawActivity", "插屏广告显示成功");
                    } else {
                        Log.w("WithdrawActivity", "插屏广告显示失败");
                    }
                } else {
                    Log.w("WithdrawActivity", "插屏广告未准备好，尝试重新加载");
                    // Only a load is requested here; nothing in this method shows the ad after it
                    // loads.
                    takuManager.loadInterstitial();
                }
            } else {
                Log.w("WithdrawActivity", "Taku SDK未初始化，无法播放插屏广告");
            }
        } catch (Exception e) {
            Log.e("WithdrawActivity", "播放插屏广告失败", e);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }
}
