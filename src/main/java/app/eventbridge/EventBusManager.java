/*
 * Plays one of several unrelated roles, picked by kind, with the three Object fields cast
 * differently per role. With the no-argument constructor it is the event bus: store is a
 * ConcurrentHashMap of listeners by event name, helper is a main-looper Handler, and webView is
 * the WebView that emitToVue scripts. Vue events come in through dispatchVueEvent and run later on
 * the main thread, while Java events leave through emitToVue. Other constructors make it an OkHttp
 * callback that parses JSON into a class (kind 2), a Glide drawable transcoder, or an image source
 * over a ByteBuffer (kind 6), a buffered stream (kind 7) or a file descriptor (kind 8) for
 * decoding and header parsing. Most methods cast the fields without checking kind first, so call a
 * method only on an instance built for its role.
 */
package app.eventbridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import app.home.WebBridgeHandler;
import api.ApiClient;
import api.HttpCallback;

import appinfo.AppInfo;
import appinfo.VersionInfoSource;

import bitmap.ArrayHolder;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.data.i_2;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.google.gson.JsonSyntaxException;

import com.bumptech.glide.load.Options;

import engine.JobContext;
import engine.JobListener;
import com.bumptech.glide.load.engine.Resource;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import request.RequestHandle;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import util.ByteBufferInputStream;
import com.bumptech.glide.util.ByteBufferUtil;
import util.ImageSourceStream;
import com.bumptech.glide.util.Preconditions;

/**
 * 统一事件总线管理器，实现Java与Vue的双向通信
 */
public final class EventBusManager implements Callback, ResourceTranscoder {
    /**
     * Written once under the class lock in getInstance; volatile so other threads see a fully
     * constructed object.
     */
    public static volatile EventBusManager instance;

    // kind 决定 store、helper、webView 三个字段各自保存的对象
    public final int kind;
    /**
     * Listener map, HttpCallback, BitmapPool, ByteBuffer, ArrayPool, JobListener or Context,
     * depending on role.
     */
    public Object store;
    /**
     * Main-looper Handler, image header parser list, ArrayPool, target Class, RequestHandle,
     * VersionInfoSource or bitmap transcoder, depending on role.
     */
    public Object helper;
    /**
     * WebView, ArrayPool, parser list, descriptor rewinder, ApiClient, JobContext or GIF
     * transcoder, depending on role.
     */
    public Object webView;

    /**
     * Builds the event bus role; webView stays null until assigned, and emitToVue drops events
     * until then.
     */
    public EventBusManager() {
        this.kind = 0;
        this.store = new ConcurrentHashMap<>();
        this.helper = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking: the unlocked first check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from creating two
     * managers.
     */
    public static EventBusManager getInstance() {
        if (instance == null) {
            synchronized (EventBusManager.class) {
                if (instance == null) {
                    instance = new EventBusManager();
                }
            }
        }
        return instance;
    }

    private final void clearPending() {
    }

    private final void resetState() {
    }

    /**
     * Uses the four-argument layout: store is the BitmapTarget, helper transcodes bitmaps and
     * webView transcodes GifDrawables. Bitmap drawables are rewrapped as a BitmapResource
     * first. Any other drawable type returns null.
     */
    @Override
    public Resource transcode(Resource resource, final Options decodeOptions) {
        // resource.get() must hold a Drawable; decodeOptions is passed through unchanged to
        // whichever transcoder is chosen.
        final Drawable drawable = (Drawable) resource.get();
        Object transcoder;
        if (drawable instanceof BitmapDrawable) {
            resource = BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), (BitmapPool) this.store);
            transcoder = this.helper;
        } else {
            if (!(drawable instanceof GifDrawable)) {
                return null;
            }
            transcoder = this.webView;
        }
        return ((ResourceTranscoder) transcoder).transcode(resource, decodeOptions);
    }

    /**
     * Rewinds the source that kind selects before decoding: kind 6 rewinds the ByteBuffer in
     * store, kind 7 resets the ArrayHolder kept in store's o field, and every other kind rewinds
     * the descriptor held by the rewinder in webView.
     */
    public Bitmap decodeBitmap(final BitmapFactory.Options options) throws IOException {
        switch (this.kind) {
            case 6: {
                final ByteBuffer buffer = ByteBufferUtil.rewind((ByteBuffer) this.store);
                return BitmapFactory.decodeStream(new ByteBufferInputStream(buffer), null, options);
            }
            case 7: {
                final ArrayHolder stream = (ArrayHolder) ((i_2) this.store).o;
                stream.reset();
                return BitmapFactory.decodeStream(stream, null, options);
            }
            default:
                return BitmapFactory.decodeFileDescriptor(((ParcelFileDescriptorRewinder) this.webView).rewindAndGet().getFileDescriptor(), null, options);
        }
    }

    /**
     * 发送事件到Vue
     * @param eventName 事件名称
     * @param eventData 事件数据（字符串格式）
     */
    public void emitToVue(final String eventName, final String eventData) {
        // Without a WebView the event is dropped with a warning, not queued; otherwise
        // EventDispatchTask kind 0 builds and runs the script later on the main looper, because
        // WebView calls belong on the UI thread, so this method returns before the event reaches
        // Vue.
        if (this.webView == null) {
            Log.w("EventBusManager", "WebView未设置，无法发送事件到Vue");
            return;
        }
        ((Handler) this.helper).post(new EventDispatchTask(0, eventName, this, eventData));
    }

    /**
     * Returns the orientation reported by the first parser whose answer is not -1, or -1 when none
     * gives one.
     */
    public int getOrientation() throws IOException {
        switch (this.kind) {
            case 6: {
                final ByteBuffer buffer = ByteBufferUtil.rewind((ByteBuffer) this.store);
                final ArrayPool arrayPool = (ArrayPool) this.webView;
                // A null buffer yields -1 without consulting any parser.
                if (buffer != null) {
                    final List parsers = (List) this.helper;
                    final int size = parsers.size();
                    for (int i = 0; i < size; i++) {
                        final ImageHeaderParser parser = (ImageHeaderParser) parsers.get(i);
                        int orientation;
                        try {
                            orientation = parser.getOrientation(buffer, arrayPool);
                        } finally {
                            // Rewinding in finally hands the next parser the buffer at position 0,
                            // whatever the previous parser consumed.
                            ByteBufferUtil.rewind(buffer);
                        }
                        if (orientation != -1) {
                            return orientation;
                        }
                    }
                    return -1;
                }
                return -1;
            }
            case 7: {
                final ArrayHolder stream = (ArrayHolder) ((i_2) this.store).o;
                stream.reset();
                // Kind 7 swaps the field roles: webView holds the parser list and helper the
                // ArrayPool, as set by the stream constructor.
                return ImageHeaderParserUtils.getOrientation((ArrayList) this.webView, stream, (ArrayPool) this.helper);
            }
            // Kind 8 layout: webView is the rewinder, store the pool and helper the parser list.
            default: {
                final ParcelFileDescriptorRewinder rewinder = (ParcelFileDescriptorRewinder) this.webView;
                final ArrayPool arrayPool = (ArrayPool) this.store;
                final ArrayList parsers = (ArrayList) this.helper;
                final int size = parsers.size();
                int i = 0;
                while (true) {
                    // Reset to -1 on each pass, so an exhausted list returns -1; e.g. with parsers
                    // A and B where A reports -1 and B reports 6, the loop opens two streams and
                    // returns 6.
                    int orientation = -1;
                    if (i >= size) {
                        return orientation;
                    }
                    final ImageHeaderParser parser = (ImageHeaderParser) parsers.get(i);
                    ArrayHolder stream = null;
                    try {
                        // Each parser gets its own stream over the rewound descriptor; finally
                        // releases that stream and rewinds the descriptor again, even when the
                        // parser throws.
                        stream = new ArrayHolder(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                        orientation = parser.getOrientation(stream, arrayPool);
                    } finally {
                        if (stream != null) {
                            stream.release();
                        }
                        rewinder.rewindAndGet();
                    }
                    if (orientation != -1) {
                        return orientation;
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Asks the parser list for the image type after rewinding the source as decodeBitmap does; the
     * descriptor case passes the rewinder itself rather than an opened stream.
     */
    public ImageHeaderParser.ImageType getImageType() throws IOException {
        switch (this.kind) {
            case 6: {
                final ByteBuffer buffer = ByteBufferUtil.rewind((ByteBuffer) this.store);
                return ImageHeaderParserUtils.getType((List) this.helper, buffer);
            }
            case 7: {
                final ArrayHolder stream = (ArrayHolder) ((i_2) this.store).o;
                stream.reset();
                final ArrayPool arrayPool = (ArrayPool) this.helper;
                return ImageHeaderParserUtils.getType((List) this.webView, stream, arrayPool);
            }
            default: {
                final ParcelFileDescriptorRewinder rewinder = (ParcelFileDescriptorRewinder) this.webView;
                final ArrayPool arrayPool = (ArrayPool) this.store;
                return ImageHeaderParserUtils.getType((List) this.helper, rewinder, arrayPool);
            }
        }
    }

    /**
     * 处理从Vue接收到的事件
     * @param eventName 事件名称
     * @param eventData 事件数据（字符串格式）
     */
    public void dispatchVueEvent(final String eventName, final String eventData) {
        // Listener lookup is by exact event name; a null name makes the ConcurrentHashMap lookup
        // throw NullPointerException.
        Log.d("EventBusManager", "收到Vue事件: " + eventName + ", 数据: " + eventData);
        // The listener runs later on the main thread through MainThreadTask kind 0, so this
        // returns before dispatch and a listener's exception does not reach the JavaScript caller.
        final WebBridgeHandler webBridgeHandler = (WebBridgeHandler) ((ConcurrentHashMap) this.store).get(eventName);
        if (webBridgeHandler != null) {
            ((Handler) this.helper).post(new MainThreadTask(webBridgeHandler, eventName, eventData));
        } else {
            Log.w("EventBusManager", "未找到事件监听器: " + eventName);
        }
    }

    /**
     * 加载版本信息
     */
    public Map loadVersionInfo() {
        // Needs store to be a Context and helper a VersionInfoSource; a null map from ms() is
        // replaced with an empty one so the lookup below fills it.
        final Context context = (Context) this.store;
        Map map = ((VersionInfoSource) this.helper).ms();
        if (map == null) {
            map = new HashMap<>(4);
        }
        // The package lookup runs when the map is empty, has neither app_version nor version_name,
        // or lacks version_code or update_version_code; a map holding version_name, version_code
        // and update_version_code is returned untouched, while {app_version, version_code} still
        // triggers the lookup.
        if (map.isEmpty() || !map.containsKey("app_version") && !map.containsKey("version_name")
                || !map.containsKey("version_code") || !map.containsKey("update_version_code")) {
            try {
                // GET_META_DATA fills applicationInfo.metaData.
                // Package values overwrite any version_name and version_code already in the map.
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                map.put("version_name", packageInfo.versionName);
                map.put("version_code", packageInfo.versionCode);
                // An existing update_version_code is kept; otherwise it comes from the
                // UPDATE_VERSION_CODE meta-data entry or falls back to version_code, e.g. no
                // meta-data and versionCode 12 gives 12.
                if (map.get("update_version_code") == null) {
                    final BaseBundle metaData = packageInfo.applicationInfo.metaData;
                    Object updateVersionCode;
                    if (metaData != null) {
                        updateVersionCode = metaData.get("UPDATE_VERSION_CODE");
                    } else {
                        updateVersionCode = null;
                    }
                    map.put("update_version_code", updateVersionCode == null ? map.get("version_code") : updateVersionCode);
                }
            } catch (Throwable t) {
                // 读取包信息失败时改用应用类中的常量
                final Class appClass = AppInfo.loadAppClass(context);
                // The Field lookups are cached in static fields on AppInfo; a missing field leaves
                // the cache null, so the lookup is retried on every later fallback.
                if (AppInfo.versionNameField == null && appClass != null) {
                    try {
                        AppInfo.versionNameField = appClass.getDeclaredField("VERSION_NAME");
                    } catch (NoSuchFieldException ex) {
                        // 字段不存在时使用默认值
                    }
                }
                final Field versionNameField = AppInfo.versionNameField;
                String versionName;
                if (versionNameField != null) {
                    try {
                        // Static field read with a null receiver; a non-String value or any access
                        // failure falls back to the empty default.
                        versionName = (String) versionNameField.get(null);
                    } catch (Throwable t2) {
                        versionName = "";
                    }
                } else {
                    versionName = "";
                }
                map.put("version_name", versionName);
                final Class appClass2 = AppInfo.loadAppClass(context);
                if (AppInfo.versionCodeField == null && appClass2 != null) {
                    try {
                        AppInfo.versionCodeField = appClass2.getDeclaredField("VERSION_CODE");
                    } catch (NoSuchFieldException ex) {
                        // 字段不存在时使用默认值
                    }
                }
                final Field versionCodeField = AppInfo.versionCodeField;
                int intValue;
                if (versionCodeField != null) {
                    try {
                        // Unboxing a null or non-Integer value throws inside the try and yields
                        // -1, the same result as a missing field.
                        intValue = (Integer) versionCodeField.get(null);
                    } catch (Throwable t3) {
                        intValue = -1;
                    }
                } else {
                    intValue = -1;
                }
                map.put("version_code", intValue);
                // update_version_code mirrors version_code here as well, e.g. -1 when no code
                // could be read.
                if (map.get("update_version_code") == null) {
                    map.put("update_version_code", map.get("version_code"));
                }
            }
        }
        return map;
    }

    /**
     * 注册事件监听器
     */
    public void registerListener(final String eventName, final WebBridgeHandler webBridgeHandler) {
        ((ConcurrentHashMap) this.store).put(eventName, webBridgeHandler);
        // ConcurrentHashMap.put replaces any listener already registered under the same name; a
        // null name or listener throws NullPointerException before this log line.
        Log.d("EventBusManager", "注册事件监听器: ".concat(eventName));
    }

    /**
     * Only kind 7 has work: under the stream's own lock it sets markLimit to the length of the
     * stream's current buffer; kind 6 and every other kind return at once.
     */
    public void rewindStream() {
        switch (this.kind) {
            case 6:
                return;
            case 7: {
                final ArrayHolder stream = (ArrayHolder) ((i_2) this.store).o;
                synchronized (stream) {
                    stream.markLimit = stream.buffer.length;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * 注销事件监听器
     */
    public void unregisterListener(final String eventName) {
        ((ConcurrentHashMap) this.store).remove(eventName);
        // Removing a name that has no listener changes nothing but still logs; a null name throws
        // from ConcurrentHashMap.remove.
        Log.d("EventBusManager", "注销事件监听器: ".concat(eventName));
    }

    /**
     * Failure path for the kind 2 role; a null HttpCallback in store means failures are only
     * logged.
     */
    @Override
    public void onFailure(final Call call, final IOException ex) {
        Log.e("HttpManager", "请求失败", ex);
        final HttpCallback httpCallback = (HttpCallback) this.store;
        if (httpCallback != null) {
            httpCallback.onFailure("网络请求失败: " + ex.getMessage());
        }
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        // The body is read fully once, before the status check, so a non-2xx response hands its
        // code and body to onFailure, e.g. a 404 reports code 404 followed by that body text.
        final HttpCallback httpCallback = (HttpCallback) this.store;
        Throwable error;
        StringBuilder builder;
        try {
            final String string = response.body().string();
            Log.d("HttpManager", "响应: " + string);
            if (!response.isSuccessful()) {
                if (httpCallback != null) {
                    httpCallback.onFailure("HTTP错误: " + response.code() + " - " + string);
                }
                return;
            }
            // Successful bodies are parsed by the ApiClient's Gson into the Class kept in helper;
            // Gson returns null for an empty body, and onSuccess receives that null.
            final Object fromJson = ((ApiClient) this.webView).gson.fromJson(string, (Class) this.helper);
            if (httpCallback != null) {
                httpCallback.onSuccess(fromJson);
            }
            return;
        } catch (JsonSyntaxException ex) {
            // This catch must stay ahead of the general Exception catch so malformed JSON gets its
            // own prefix; other errors, such as a failing body read, get the generic prefix.
            error = ex;
            Log.e("HttpManager", "JSON解析失败", error);
            if (httpCallback == null) {
                return;
            }
            builder = new StringBuilder("JSON解析失败: ");
        } catch (Exception ex) {
            error = ex;
            Log.e("HttpManager", "响应处理失败", error);
            if (httpCallback == null) {
                return;
            }
            builder = new StringBuilder("响应处理失败: ");
        }
        // Both catch paths end here with their prefix plus the exception message; a null callback
        // has already returned.
        httpCallback.onFailure(builder.append(error.getMessage()).toString());
    }

    /**
     * Sets only kind; all three fields stay null.
     */
    public EventBusManager(final int kind) {
        this.kind = kind;
    }

    /**
     * The only constructor that sets arbitrary field contents, so roles without their own
     * constructor, such as kind 6 and the transcoder, depend on it; the objects passed must match
     * the casts in the methods later called.
     */
    public EventBusManager(final int kind, final Object store, final Object helper, final Object webView) {
        this.kind = kind;
        this.store = store;
        this.helper = helper;
        this.webView = webView;
    }

    /**
     * Preconditions rejects a null pool or parser list; here helper holds the pool and webView the
     * parsers, the reverse of kind 8.
     */
    public EventBusManager(final ImageSourceStream stream, final ArrayList list, final ArrayPool arrayPool) {
        this.kind = 7;
        Preconditions.checkNotNull(arrayPool, "Argument must not be null");
        this.helper = arrayPool;
        Preconditions.checkNotNull(list, "Argument must not be null");
        this.webView = list;
        this.store = new i_2(stream, arrayPool);
    }

    /**
     * Kind 2 layout: webView is the ApiClient whose Gson parses bodies, store the result callback,
     * and helper the target class.
     */
    public EventBusManager(final ApiClient apiClient, final HttpCallback httpCallback, final Class clazz) {
        this.kind = 2;
        this.webView = apiClient;
        this.store = httpCallback;
        this.helper = clazz;
    }

    /**
     * Kind 8 layout that the default branches of the image methods rely on: store is the pool,
     * helper the parsers, and webView a rewinder wrapping the descriptor.
     */
    public EventBusManager(final ParcelFileDescriptor parcelFileDescriptor, final ArrayList list, final ArrayPool arrayPool) {
        this.kind = 8;
        Preconditions.checkNotNull(arrayPool, "Argument must not be null");
        this.store = arrayPool;
        Preconditions.checkNotNull(list, "Argument must not be null");
        this.helper = list;
        this.webView = new ParcelFileDescriptorRewinder(parcelFileDescriptor);
    }

    public EventBusManager(final JobContext jobContext, final RequestHandle requestHandle, final JobListener jobListener) {
        this.kind = 5;
        this.webView = jobContext;
        this.helper = requestHandle;
        this.store = jobListener;
    }
}
