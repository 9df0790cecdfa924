/*
 * Routes view clicks by action code to a withdraw request, one of two dialog-button behaviours, or
 * up-navigation. For action 0 it checks the option against the activity's balance and builds a
 * form POST of the amount to /api/Withdrawal with the ApiClient headers. It then enqueues that
 * POST on the ApiClient's OkHttp client with a WithdrawCallback, so the click returns before any
 * response arrives.
 */
package app.withdraw;

import ads.taku.AuthCallback;
import app.core.ActivityHolder;
import app.eventbridge.EventBusManager;
import api.ApiClient;
import com.obmezo.android.ui.withdraw.WithdrawActivity;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * View.OnClickListener 的统一分发类。
 * action 标识不同的点击行为，target 与 data 为对应行为所需的对象。
 */
public final class ClickActionListener implements View.OnClickListener {

    public final int action;
    public final Object target;
    public final Object data;

    /**
     * target and data must match the action: 0 takes a WithdrawAdapter and a WithdrawOption, 1 an
     * AlertDialog and a Runnable, 2 an AlertDialog and an AuthCallback, and any other value a
     * NavController and an AppBarConfiguration; a mismatch throws ClassCastException on click.
     */
    public ClickActionListener(int action, Object target, Object data) {
        this.action = action;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onClick(View view) {
        Object arg = data;
        Object t = target;
        switch (action) {
            case 0: {
                // 提现选项点击
                WithdrawAdapter adapter = (WithdrawAdapter) t;
                ActivityHolder host = adapter.host;
                // An adapter without a host ignores the click.
                if (host == null) return;
                WithdrawActivity activity = (WithdrawActivity) host.target;
                WithdrawOption option = (WithdrawOption) arg;
                double amount = option.money;
                Double balance = activity.withdrawViewModel.balance.getValue();
                // The balance is compared against ten times the money: an option of 5.0 needs at
                // least 50, so a balance of 40 is refused; a null balance skips the check.
                if (balance != null && amount * 10 > balance) {
                    Toast.makeText(activity, "可提现金额不足", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("amount", String.valueOf(amount));
                // The balance read here goes to the callback so that the result task subtracts
                // from this same value.
                WithdrawCallback callback = new WithdrawCallback(activity, amount, balance);
                ApiClient apiClient = activity.apiClient;
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
                FormBody body = formBuilder.build();
                String url = apiClient.buildUrl("/api/Withdrawal");
                Log.d("HttpManager", "请求URL: " + url);
                Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
                Map<?, ?> headers = apiClient.getHeaders();
                for (Map.Entry<?, ?> entry : headers.entrySet()) {
                    // Header keys and values are cast to String, so a non-string entry throws
                    // ClassCastException.
                    requestBuilder.addHeader((String) entry.getKey(), (String) entry.getValue());
                }
                Request request = requestBuilder.build();
                apiClient.client.newCall(request).enqueue(new EventBusManager(apiClient, callback, Map.class));
                break;
            }
            case 1:
                // 对话框按钮：关闭后执行回调
                ((AlertDialog) t).dismiss();
                Runnable r = (Runnable) arg;
                if (r != null) r.run();
                break;
            case 2:
                // 对话框按钮：关闭后通知回调
                ((AlertDialog) t).dismiss();
                AuthCallback authCb = (AuthCallback) arg;
                if (authCb != null) authCb.onComplete();
                break;
            default: {
                // 导航点击交由 NavigationUI 处理
                NavController navController = (NavController) t;
                AppBarConfiguration conf = (AppBarConfiguration) arg;
                // Hands the click to NavigationUI.navigateUp.
                NavigationUI.navigateUp(navController, conf);
                break;
            }
        }
    }
}
