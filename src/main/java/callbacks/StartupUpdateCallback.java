/*
 * Start-up update-check callback that only logs: completion at debug level and errors, with their
 * message, at error level, both under the MainActivity tag.
 */
package callbacks;

import android.util.Log;

import ads.taku.UpdateCallback;

/**
 * 启动时检查更新的结果回调，只记录结果。
 */
public final class StartupUpdateCallback implements UpdateCallback {
    public final int kind;

    public StartupUpdateCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete() {
        Log.d("MainActivity", "检查更新完成");
    }

    @Override
    public void onError(String error) {
        Log.e("MainActivity", "检查更新失败: " + error);
    }
}
