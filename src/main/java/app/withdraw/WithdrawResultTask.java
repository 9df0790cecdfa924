/*
 * Interprets the withdraw response on the UI thread. A code of 200, numeric or text, subtracts the
 * coins from the view model's balance, shows the server message or a default, and tries to open
 * the WeChat merchant-transfer page. It then finishes the activity whether or not that page
 * opened. Any other code shows the server message or a generic failure toast and leaves the
 * activity open.
 */
package app.withdraw;

import android.util.Log;
import android.widget.Toast;

import com.obmezo.android.ui.withdraw.WithdrawActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;

import java.util.Map;

/**
 * 提现结果处理 Runnable。
 */
public final class WithdrawResultTask implements Runnable {

    public final WithdrawCallback callback;
    public final Map response;
    public final double amount;
    public final Double balance;

    public WithdrawResultTask(WithdrawCallback callback, Map response, double amount, Double balance) {
        this.callback = callback;
        this.response = response;
        this.amount = amount;
        this.balance = balance;
    }

    @Override
    public void run() {
        Object code = response.get("code");
        // message must be a String or absent; a null or empty message selects the default text in
        // both branches.
        String message = (String) response.get("message");
        boolean isSuccess;
        if (code instanceof Number) {
            isSuccess = ((Number) code).intValue() == 200;
        } else if (code instanceof String) {
            isSuccess = "200".equals(code);
        } else {
            isSuccess = false;
        }
        WithdrawActivity activity = callback.activity;
        if (isSuccess) {
            String defaultMessage = "提现申请已提交，金额：¥" + amount;
            String toastMessage = message == null || message.isEmpty() ? defaultMessage : message;
            WithdrawViewModel viewModel = activity.withdrawViewModel;
            // 扣除本次提现对应的金币
            double remaining = balance - amount * 10.0;
            viewModel.balance.setValue(remaining);
            Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
            String errorMessage = null;
            // Only a WeChat whose supported API level reaches OPEN_BUSINESS_VIEW_SDK_INT gets the
            // request; otherwise the upgrade message is kept for the toast below.
            if (activity.wxApi.getWXAppSupportAPI() >= Build.OPEN_BUSINESS_VIEW_SDK_INT) {
                try {
                    WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
                    req.businessType = "requestMerchantTransfer";
                    req.query = "mchId=YOUR_MCH_ID&appId=YOUR_WX_APP_ID&package=affffddafdfafddffda%3D%3D";
                    if (activity.wxApi.sendReq(req)) {
                        Log.d("WithdrawActivity", "成功调起微信转账确认页面");
                    } else {
                        Toast.makeText(activity, "调起微信失败，请检查微信是否已安装", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("WithdrawActivity", "调起微信转账确认页面失败", e);
                    errorMessage = "调起微信失败: " + e.getMessage();
                }
            } else {
                errorMessage = "请升级微信版本至8.0.45或以上";
            }
            // A send exception or an old WeChat adds a second toast after the success toast; a
            // false sendReq shows its own toast at once instead.
            if (errorMessage != null) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            }
            activity.finish();
        } else {
            Toast.makeText(activity, message == null || message.isEmpty() ? "提现申请失败" : message, Toast.LENGTH_SHORT).show();
        }
    }
}
