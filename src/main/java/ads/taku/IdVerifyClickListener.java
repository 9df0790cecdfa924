/*
 * Handles the verify button of the real-name dialog. It trims both inputs and rejects an empty
 * name or a malformed 18-character ID with an inline field error. It then derives the birth date
 * and adult status from the ID digits and replaces the input dialog with a result dialog. A
 * successful result is saved through the manager before the result dialog appears, and that
 * dialog's confirm button receives the callback and the result.
 */
package ads.taku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obmezo.android.R;

import java.time.LocalDate;

public final class IdVerifyClickListener implements View.OnClickListener {
    public final RealNameAuthManager manager;
    public final EditText nameInput;
    public final EditText idInput;
    public final AlertDialog dialog;
    public final Activity activity;
    public final AuthCallback callback;

    public IdVerifyClickListener (RealNameAuthManager realNameAuthManager, EditText nameInput, EditText idInput, AlertDialog alertDialog, FragmentActivity fragmentActivity, AuthCallback authCallback) {
        this.manager = realNameAuthManager;
        this.nameInput = nameInput;
        this.idInput = idInput;
        this.dialog = alertDialog;
        this.activity = fragmentActivity;
        this.callback = authCallback;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.activity;
        AuthCallback authCallback = this.callback;
        RealNameAuthManager realNameAuthManager = this.manager;
        // Input is trimmed, so whitespace-only text counts as empty and leading or trailing spaces
        // never reach the length check.
        String realName = nameInput.getText().toString().trim();
        String idNumber = idInput.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            nameInput.setError("请输入真实姓名");
            return;
        }
        String errorMsg = null;
        // The format error is set only when the value is exactly 18 characters long; empty input
        // or any other length gets the generic message from the else branch.
        if (!TextUtils.isEmpty(idNumber) && idNumber.length() == 18) {
            if (idNumber.length() != 18) {
                errorMsg = "身份证号码格式不正确";
            } else {
                // Positions 0 to 16 must be digits and position 17 a digit, X or x; the first bad
                // character ends the scan.
                for (int i = 0; i < 17; i++) {
                    if (!Character.isDigit(idNumber.charAt(i))) {
                        errorMsg = "身份证号码格式不正确";
                        break;
                    }
                }
                if (errorMsg == null) {
                    char lastChar = idNumber.charAt(17);
                    if (!Character.isDigit(lastChar) && lastChar != 'X' && lastChar != 'x') {
                        errorMsg = "身份证号码格式不正确";
                    }
                }
            }
        } else {
            errorMsg = "请输入正确的身份证号码";
        }
        if (errorMsg != null) {
            idInput.setError(errorMsg);
            return;
        }
        ActionResult result;
        try {
            // Characters 6 to 13 hold the birth date as yyyyMMdd: 6–10 is the year, 10–12 the
            // month, 12–14 the day. These parse cleanly because the digit check already passed.
            String year = idNumber.substring(6, 10);
            String month = idNumber.substring(10, 12);
            String day = idNumber.substring(12, 14);
            int yearNum = Integer.parseInt(year);
            int monthNum = Integer.parseInt(month);
            int dayNum = Integer.parseInt(day);
            // The range check ignores month length, so a day of 31 is accepted in any month.
            if (yearNum < 1900 || yearNum > 2100 || monthNum < 1 || monthNum > 12 || dayNum < 1 || dayNum > 31) {
                result = new ActionResult(false, "身份证号码中的出生日期无效", null, null, false);
            } else {
                LocalDate today = LocalDate.now();
                // A birthday still ahead this year counts one year less.
                int age = today.getYear() - yearNum - (today.getMonthValue() * 100 + today.getDayOfMonth() < monthNum * 100 + dayNum ? 1 : 0);
                // The month-day comparison is strict, so someone whose eighteenth birthday is
                // today already counts as adult: birth month 7, day 4 gives 704, and a current key
                // of 704 subtracts nothing.
                boolean isAdult = age >= 18;
                // Pauses the calling thread for one second before the success result is built; an
                // InterruptedException here lands in the catch below as a generic failure.
                Thread.sleep(1000L);
                result = new ActionResult(true, "验证成功", realName, idNumber, isAdult);
            }
        } catch (Exception e) {
            Log.e("RealNameAuthManager", "身份证验证失败", e);
            result = new ActionResult(false, "验证失败，请稍后重试", null, null, false);
        }
        // The input dialog is dismissed for every outcome, including an invalid birth date, before
        // the result dialog is built.
        dialog.dismiss();
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View  resultView=LayoutInflater.from(context).inflate(R.layout.dialog_auth_result,null);
            builder.setView(resultView);
            builder.setCancelable(false);
            AlertDialog resultDialog = builder.create();

            ImageView iconView = (ImageView) resultView.findViewById(R.id.result_icon);
            TextView    titleView =resultView.findViewById(R.id.result_title);
            TextView    messageView=resultView.findViewById(R.id.result_message);
            Button confirmButton =  resultView.findViewById(R.id.result_confirm);
            if (result.success) {
                iconView.setImageResource(R.drawable.ic_realname);
                iconView.setColorFilter(context.getResources().getColor(android.R.color.holo_green_dark));
                titleView.setText(R.string.auth_success_title);
                messageView.setText(R.string.auth_success_message);
                // Saving happens before the result dialog is shown, so if showing it throws, the
                // auth info stays stored even though the callback gets onFailure.
                realNameAuthManager.saveAuthInfo(result. realName,  result.idNumber, result.adult);
            } else {
                iconView.setImageResource(R.drawable.ic_realname);
                iconView.setColorFilter(context.getResources().getColor(android.R.color.holo_red_dark));
                titleView.setText(R.string.auth_failed_title);
                messageView.setText(R.string.auth_failed_message);
            }
            confirmButton.setOnClickListener(new DialogClickHandler(resultDialog, authCallback, result));
            resultDialog.show();
        } catch (Exception e) {
            Log.e("RealNameAuthManager", "显示认证结果对话框失败", e);
            if (authCallback != null) {
                authCallback.onFailure("显示结果失败");
            }
            return;
        }
    }
}
