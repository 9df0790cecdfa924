/*
 * Click listener for three kinds of dialog buttons, chosen by mode: 0 records that the
 * anti-addiction notice was shown today, 1 starts the 30-minute login ban that
 * AppGuardManager.isBanned later checks, and any other value delivers an ActionResult to an
 * AuthCallback. Each path dismisses the dialog before running its follow-up.
 */
package ads.taku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import antiaddiction.AntiAddictionManager;

import java.time.LocalDate;

/**
 * 根据模式选择不同的对话框按钮点击处理逻辑
 */
public final class DialogClickHandler implements android.view.View.OnClickListener {
    /**
     * Holds the AntiAddictionManager in mode 0, the AppGuardManager in mode 1 and the AuthCallback
     * otherwise; onClick casts it by mode, so a mismatch throws ClassCastException.
     */
    public final Object target;
    public final AlertDialog dialog;
    /**
     * A Runnable follow-up in modes 0 and 1, an ActionResult in every other mode.
     */
    public final Object payload;
    public final int mode;

    public DialogClickHandler(AlertDialog dialog, AuthCallback target, ActionResult payload) {
        this.mode = 2;
        this.dialog = dialog;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The parameter named payload is stored in the target field and the Runnable named target in
     * the payload field, which is the layout that onClick's casts expect.
     */
    public DialogClickHandler(Object payload, AlertDialog dialog, Runnable target, int mode) {
        this.mode = mode;
        this.target = payload;
        this.dialog = dialog;
        this.payload = target;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (mode) {
            case 0: {
                AntiAddictionManager manager = (AntiAddictionManager) target;
                SharedPreferences prefs = manager.context.getSharedPreferences("anti_addiction_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // 获取今天的日期字符串
                String today = LocalDate.now().toString();
                // Stored as an ISO yyyy-MM-dd string for the device's default time zone, under
                // last_show_date.
                editor.putString("last_show_date", today);
                editor.apply();

                Log.d("AntiAddictionManager", "标记今天已显示防沉迷忠告");
                dialog.dismiss();
                Runnable callback = (Runnable) payload;
                if (callback != null) {
                    callback.run();
                }
                break;
            }
            case 1: {
                // 设置禁止登录状态
                AppGuardManager manager = (AppGuardManager) target;
                SharedPreferences prefs = manager.context.getSharedPreferences("game_time_limit_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_banned", true);
                // Same file and keys that AppGuardManager.isBanned reads; it treats the ban as
                // lapsed once 1,800,000 ms have passed since this timestamp.
                editor.putLong("ban_start_time", System.currentTimeMillis());
                editor.apply();
                Log.d("GameTimeLimitManager", "设置禁止登录状态，禁止时长: 1800000ms");
                dialog.dismiss();
                Runnable callback = (Runnable) payload;
                if (callback != null) {
                    callback.run();
                }
                break;
            }
            default: {
                dialog.dismiss();
                AuthCallback callback = (AuthCallback) target;
                if (callback != null) {
                    ActionResult result = (ActionResult) payload;
                    // result must be non-null here; success passes the whole result to onResult,
                    // failure passes only its message to onFailure.
                    if (result.success) {
                        callback.onResult(result);
                    } else {
                        callback.onFailure(result.message);
                    }
                }
                break;
            }
        }
    }
}
