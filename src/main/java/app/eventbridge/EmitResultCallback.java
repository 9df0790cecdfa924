/*
 * Logs the event name and serialized data once WebView finishes running the emitted script; the
 * script's own result value is ignored.
 */
package app.eventbridge;

import android.util.Log;
import android.webkit.ValueCallback;

public final class EmitResultCallback implements ValueCallback<String> {

    public final String eventName;
    public final String data;

    public EmitResultCallback(final String eventName, final String data) {
        this.eventName = eventName;
        this.data = data;
    }

    @Override
    public final void onReceiveValue(final String result) {
        Log.d("EventBusManager", "发送事件到Vue: " + this.eventName + ", 数据: " + this.data);
    }
}
