/*
 * Runnable carrying one deferred action chosen by kind: kind 0 serializes an event and runs it as
 * a script in the manager's WebView, and any other kind hands target, value and eventName to
 * a_2.c.
 */
package app.eventbridge;

import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public final class EventDispatchTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object value;
    public final String eventName;

    public EventDispatchTask(final int kind, final String eventName, final Object target, final Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.eventName = eventName;
    }

    @Override
    public final void run() {
        switch (this.kind) {
        case 0: {
            final EventBusManager eventBusManager = (EventBusManager) this.target;
            try {
                final Gson gson = new Gson();
                String data;
                // Strings that already parse as JSON are passed in as JSON values, e.g. {"n":1}
                // becomes an object argument; non-string values go through Gson serialization.
                if (value instanceof String) {
                    data = toJsonLiteral(gson, (String) value);
                } else {
                    data = gson.toJson(value);
                }
                // The event name is Gson-quoted into a JS string literal, and the guard makes the
                // script do nothing on pages without window.vueEventBus.
                final String script = "if (window.vueEventBus) { window.vueEventBus.emit(" + gson.toJson(eventName) + ", " + data + "); }";
                ((WebView) eventBusManager.webView).evaluateJavascript(script, new EmitResultCallback(eventName, data));
            } catch (Exception ex) {
                // Failures are only logged; the event is not retried.
                Log.e("EventBusManager", "发送事件到Vue失败: " + ex.getMessage());
            }
            return;
        }
        default:
            com.anythink.core.common.s.a.a_2.c((com.anythink.core.common.s.a.a_2) this.target,
                    (SharedPreferences.OnSharedPreferenceChangeListener) value, eventName);
            return;
        }
    }

    /**
     * Text that Gson cannot parse is emitted as a quoted JSON string instead, so it still forms a
     * script argument.
     */
    private static String toJsonLiteral(final Gson gson, final String text) {
        try {
            return gson.toJson(new JsonParser().parse(text));
        } catch (JsonParseException ex) {
            return gson.toJson(text);
        }
    }
}
