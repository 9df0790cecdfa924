/*
 * Shows the daily anti-addiction notice as a modal dialog whose two buttons decide how the caller
 * continues: confirming hands this manager, the dialog and onAgree to DialogClickHandler, and
 * exiting hands the dialog and onDecline to ClickActionListener.
 */
package antiaddiction;

import ads.taku.DialogClickHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import app.withdraw.ClickActionListener;

import com.obmezo.android.R;

/**
 * 防沉迷忠告（含适龄提示），每天最多显示一次；今天是否已显示记录在 anti_addiction_pref 的 last_show_date。
 */
public final class AntiAddictionManager {
    public static AntiAddictionManager instance;
    public final int kind;
    public Context context;

    public AntiAddictionManager(int kind) {
        this.kind = kind;
    }

    /**
     * 确认：DialogClickHandler 模式 0 记下今天并执行 onAgree；退出：关闭对话框并执行 onDecline。
     */
    public void showAntiAddictionDialog(Activity activity, Runnable onAgree, Runnable onDecline) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_anti_addiction, null);
        // Not cancelable, so back presses and outside taps cannot close it; only the two buttons
        // lead on to onAgree or onDecline.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        view.findViewById(R.id.btn_confirm).setOnClickListener(new DialogClickHandler(this, dialog, onAgree, 0));
        view.findViewById(R.id.btn_exit).setOnClickListener(new ClickActionListener(1, dialog, onDecline));
        dialog.show();
        Log.d("AntiAddictionManager", "显示防沉迷忠告");
    }
}
