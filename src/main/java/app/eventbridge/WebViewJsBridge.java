/*
 * JavaScript interface whose methods the page calls on a WebView thread rather than the main
 * thread, which is why dispatchVueEvent posts to the main looper. Each method logs and turns the
 * call into a named event on the shared EventBusManager, except getDeviceInfo, which returns fixed
 * JSON.
 */
package app.eventbridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * WebView JavaScript桥接接口
 * 提供Java与Vue的双向通信方法
 */
public final class WebViewJsBridge {
    public final EventBusManager manager;

    /**
     * 构造函数
     */
    public WebViewJsBridge() {
        // Shares the singleton, so listeners registered on EventBusManager.getInstance() receive
        // these calls.
        this.manager = EventBusManager.getInstance();
    }

    /**
     * 供JavaScript调用Java的方法（Vue调用Java）
     * @param eventName 事件名称
     * @param eventData 事件数据（字符串格式）
     */
    @JavascriptInterface
    public void emitToJava(final String eventName, final String eventData) {
        Log.d("WebViewJSInterface", "Vue调用Java: " + eventName + ", 数据: " + eventData);
        this.manager.dispatchVueEvent(eventName, eventData);
    }

    /**
     * 供JavaScript调用获取设备信息的方法
     * @return 设备信息（JSON字符串）
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        // A constant string; nothing about the running device is read.
        return "{\"platform\":\"Android\",\"version\":\"1.0.0\"}";
    }

    /**
     * 供JavaScript调用显示Toast的方法
     * @param message 消息内容
     */
    @JavascriptInterface
    public void showToast(final String message) {
        Log.d("WebViewJSInterface", "显示Toast: " + message);
        this.manager.dispatchVueEvent("showToast", message);
    }

    /**
     * 供JavaScript调用获取数据的方法（Vue主动获取Java数据）
     * @param key 数据键名
     * @return 空字符串，请求以事件形式转发
     */
    @JavascriptInterface
    public String getData(final String key) {
        Log.d("WebViewJSInterface", "获取数据: " + key);
        this.manager.dispatchVueEvent("getData", key);
        // Always returns an empty string; the requested key only travels as the getData event's
        // data.
        return "";
    }

    /**
     * 供JavaScript调用保存数据的方法（Vue发送数据到Java保存）
     * @param key 数据键名
     * @param value 数据值
     */
    @JavascriptInterface
    public void saveData(final String key, final String value) {
        Log.d("WebViewJSInterface", "保存数据: " + key + " = " + value);
        // JSONObject.quote escapes both strings, so a key containing a quote still yields valid
        // JSON with key and value fields for the saveData listener.
        this.manager.dispatchVueEvent("saveData", "{\"key\":" + JSONObject.quote(key) + ",\"value\":" + JSONObject.quote(value) + "}");
    }
}
