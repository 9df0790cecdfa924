/*
 * Receives the withdraw request result and moves its handling onto the activity's UI thread. A
 * completed call hands the response map, amount and balance to WithdrawResultTask. A failure posts
 * MainThreadTask 7 with the error text.
 */
package app.withdraw;

import android.util.Log;

import app.eventbridge.MainThreadTask;
import api.HttpCallback;
import com.obmezo.android.ui.withdraw.WithdrawActivity;

import java.util.Map;

public final class WithdrawCallback implements HttpCallback {
    public final WithdrawActivity activity;
    public final double amount;
    /**
     * The balance as read when the option was clicked, possibly null; it is not read again when
     * the response arrives.
     */
    public final Double balance;

    public WithdrawCallback(WithdrawActivity activity, double amount, Double balance) {
        this.activity = activity;
        this.amount = amount;
        this.balance = balance;
    }

    @Override
    public void onSuccess(Object result) {
        Map<String, Object> responseMap = (Map<String, Object>) result;
        Log.d("WithdrawActivity", "提现申请成功: " + responseMap.toString());
        WithdrawResultTask task = new WithdrawResultTask(this, responseMap, amount, this.balance);
        activity.runOnUiThread(task);
    }

    @Override
    public void onFailure(String error) {
        Log.e("WithdrawActivity", "提现申请失败: " + error);
        MainThreadTask task = new MainThreadTask(7, this, error);
        activity.runOnUiThread(task);
    }
}
