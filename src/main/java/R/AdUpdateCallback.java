/*
 * Plays several unrelated roles, chosen by the int kind and the delegate object a constructor
 * stores. Each interface method casts the delegate to the one type it needs, so an instance only
 * works for the methods of its own role; any other call fails with a ClassCastException. The roles
 * are a Gson context backed by a TreeAdapter, an object constructor that always fails, an
 * update-check HTTP callback, an interstitial ad listener, a loader factory, and a byte reader
 * over a ByteBuffer.
 */
package R;

import handlers.MessageCallback;

import ads.Loadable;

import json.TreeAdapter;

import ads.taku.TakuAdManager;
import ads.taku.UpdateCallback;

import api.HttpCallback;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.bumptech.glide.load.data.e_2;
import com.bumptech.glide.load.data.k_2;
import com.bumptech.glide.load.data.o_2;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;

import loaders.AssetLoader;
import loaders.Decodable;
import loaders.DefaultLoader;
import loaders.LoaderArgs;
import loaders.LoaderFactory;
import loaders.Loader;
import loaders.Registrable;

import reader.EndOfDataException;
import reader.ByteReader;

// The delegate's type depends on which constructor built this instance.
public final class AdUpdateCallback implements Loadable, JsonSerializationContext, JsonDeserializationContext, ATInterstitialListener, HttpCallback, ObjectConstructor, Decodable, LoaderFactory, Registrable, ByteReader {
    public static volatile AdUpdateCallback instance;
    public static AdUpdateCallback current;
    public final int kind;
    public final Object delegate;

    /**
     * Kind 8 gets an empty ArrayDeque and kind 14 an empty ArrayList as delegate; every other kind
     * gets a bare Object and also creates a main-looper Handler whose callback is a
     * MessageCallback bound to this instance.
     */
    public AdUpdateCallback(int kind) {
        this.kind = kind;
        switch (kind) {
            case 8:
                this.delegate = new ArrayDeque<>();
                return;
            case 14:
                this.delegate = new ArrayList<>();
                return;
            default:
                this.delegate = new Object();
                new Handler(Looper.getMainLooper(), new MessageCallback(0, this));
                return;
        }
    }

    /**
     * The kind argument is not read: kind is set to 6 and the callback becomes the delegate of
     * onFailure and onSuccess, which both accept a null callback.
     */
    public AdUpdateCallback(int kind, UpdateCallback callback) {
        this.kind = 6;
        this.delegate = callback;
    }

    /**
     * The caller must match the delegate to the methods it will call, for example a TreeAdapter
     * for serialize, a String for construct, a TakuAdManager for the ad listener or a
     * ContentResolver for fetcherForUri.
     */
    public AdUpdateCallback(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    public AdUpdateCallback(Context context) {
        this.kind = 0;
        this.delegate = new ContextHolder(context);
    }

    /**
     * The same buffer object is kept, so the byte order also changes on the caller's buffer;
     * readUInt16 assembles its bytes itself and does not depend on it.
     */
    public AdUpdateCallback(ByteBuffer buffer) {
        this.kind = 12;
        this.delegate = buffer;
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    @Override
    public JsonElement serialize(Object obj) {
        return ((TreeAdapter) this.delegate).gson.toJsonTree(obj);
    }

    @Override
    public JsonElement serialize(Object obj, Type type) {
        return ((TreeAdapter) this.delegate).gson.toJsonTree(obj, type);
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type) {
        return ((TreeAdapter) this.delegate).gson.fromJson(jsonElement, type);
    }

    @Override
    public Object construct() {
        // Every call throws, with the stored String as the message, so an instance built this way
        // only reports why no object can be made.
        throw new JsonIOException((String) this.delegate);
    }

    @Override
    public void onFailure(String message) {
        Log.e("UpdateManager", "检查更新失败: " + message);
        UpdateCallback callback = (UpdateCallback) this.delegate;
        if (callback != null) {
            callback.onError(message);
        }
    }

    @Override
    public void onSuccess(Object response) {
        androidx.constraintlayout.core.parser.a_2.B(response);
        // Both messages are fixed text, so the response content never reaches the log; the
        // callback, when present, then gets onComplete.
        Log.d("UpdateManager", "检查更新成功: null");
        Log.d("UpdateManager", "当前已是最新版本");
        UpdateCallback callback = (UpdateCallback) this.delegate;
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onInterstitialAdLoaded() {
        Log.d("TakuManager", "插屏广告加载成功");
    }

    @Override
    public void onInterstitialAdLoadFail(AdError adError) {
        Log.e("TakuManager", "插屏广告加载失败: " + adError.getDesc());
    }

    @Override
    public void onInterstitialAdShow(ATAdInfo adInfo) {
        Log.d("TakuManager", "插屏广告展示");
    }

    @Override
    public void onInterstitialAdClicked(ATAdInfo adInfo) {
        Log.d("TakuManager", "插屏广告被点击");
    }

    @Override
    public void onInterstitialAdClose(ATAdInfo adInfo) {
        // Starts a new interstitial load on the delegate TakuAdManager each time one is closed.
        Log.d("TakuManager", "插屏广告关闭");
        ((TakuAdManager)this.delegate).loadInterstitial();
    }

    @Override
    public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
        Log.d("TakuManager", "插屏广告视频开始播放");
    }

    @Override
    public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
        Log.d("TakuManager", "插屏广告视频播放结束");
    }

    @Override
    public void onInterstitialAdVideoError(AdError adError) {
        Log.e("TakuManager", "插屏广告视频播放错误: " + adError.getDesc());
    }

    @Override
    public e_2 fetcherForUri(Uri uri) {
        return new o_2(1, uri, (ContentResolver)this.delegate);
    }

    @Override
    public e_2 fetcherForAsset(AssetManager assetManager, String path) {
        return new k_2(assetManager, path, 1);
    }

    @Override
    public Loader build(LoaderArgs args) {
        // Kind 9 wraps the delegate AssetManager and passes this as the factory, so
        // fetcherForAsset supplies its fetchers; kind 10 wraps the delegate Resources around the
        // loader args give for Uri to AssetFileDescriptor; any other kind returns a DefaultLoader
        // over this.
        switch (this.kind) {
            case 9:
                {
                    AssetManager assetManager = (AssetManager) this.delegate;
                    return new AssetLoader(assetManager, this);
                }
            case 10:
                {
                    Loader loader = args.loaderFor(Uri.class, AssetFileDescriptor.class);
                    Resources resources = (Resources) this.delegate;
                    return new AssetLoader(resources, loader);
                }
            default:
                return new DefaultLoader(this);
        }
    }

    // Big-endian unsigned 16-bit value.
    @Override
    public int readUInt16() throws EndOfDataException {
        // The left call runs first, so the first byte is the high one: 0x12 then 0x34 give 0x1234,
        // or 4660; with one byte left, that byte is consumed before EndOfDataException.
        return readUInt8() << 8 | readUInt8();
    }

    @Override
    public short readUInt8() throws EndOfDataException {
        ByteBuffer buffer = (ByteBuffer) this.delegate;
        if (buffer.remaining() < 1) {
            throw new EndOfDataException();
        }
        // Masking keeps the result in 0..255, so a stored byte of -1 comes back as 255.
        return (short) (buffer.get() & 0xff);
    }

    @Override
    public int read(byte[] bytes, int length) {
        ByteBuffer buffer = (ByteBuffer) this.delegate;
        // Copies into bytes from index 0; with 3 bytes remaining and length 10 it copies 3 and
        // returns 3, and it returns -1 when nothing is left or length is 0.
        int count = Math.min(length, buffer.remaining());
        if (count == 0) {
            return -1;
        }
        buffer.get(bytes, 0, count);
        return count;
    }

    @Override
    public long skip(long count) {
        ByteBuffer buffer = (ByteBuffer) this.delegate;
        // Clamped to what remains: with 5 bytes left, skip(100) moves the position by 5 and
        // returns 5.
        int skipped = (int) Math.min(buffer.remaining(), count);
        ((Buffer) buffer).position(buffer.position() + skipped);
        return skipped;
    }
}
