/*
 * Runs a MainActivity dialog's follow-up action picked by kind: kind 1 starts an update check
 * through UpdateManager with a new StartupUpdateCallback, while kind 0 and every other kind log
 * and finish the activity.
 */
package dialog;

import ads.taku.UpdateManager;

import android.util.Log;

import com.obmezo.android.MainActivity;

import callbacks.StartupUpdateCallback;

public final class MainActivityAction implements Runnable {
    public final int kind;
    public final MainActivity activity;

    @Override
    public final void run() {
        // Kind 0 and the default branch differ only in their log message.
        switch (this.kind) {
            case 0:
                Log.d("MainActivity", "用户确认游戏时长限制，退出游戏");
                activity.finish();
                return;
            case 1:
                Log.d("MainActivity", "用户确认防沉迷忠告，开始检查更新");
                UpdateManager.getInstance(activity).checkForUpdate(new StartupUpdateCallback(13));
                return;
            default:
                Log.d("MainActivity", "用户选择退出游戏");
                activity.finish();
                return;
        }
    }

    public MainActivityAction(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
