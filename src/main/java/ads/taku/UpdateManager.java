/*
 * Like TokenStore, one class plays several roles picked by kind, with target and extra holding
 * whatever each role needs and cast on every use. Kind 0 is a singleton pairing the application
 * context with the ApiClient that sends the version check. Kind 4 is a grouped LRU map in which
 * target is a sentinel LruNode and extra maps each CacheKey to its node; pollEntry, putEntry,
 * evictOldest and toString share that state. Other instances serve as a Gson instance constructor,
 * a view binding root, an array size resetter, and a decode step that rethrows a stored
 * IOException.
 */
package ads.taku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import api.ApiClient;
import com.google.gson.internal.ObjectConstructor;
import decoder.AnimatedResult;
import decoder.ArrayHolder;
import decoder.Releasable;
import decoding.DecoderConfig;
import options.DecodeOptions;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import pool.CacheKey;
import pool.LruNode;
import stream.ErrorHolder;
import R.AdUpdateCallback;
import util.AppInfo;

public final class UpdateManager implements ObjectConstructor, ViewBinding, Releasable {
    // 单例相关
    public static volatile UpdateManager instance;

    public final int kind;
    public Object target;
    public Object extra;

    // 通用构造函数
    public UpdateManager(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    // 按kind初始化容器的构造函数
    public UpdateManager(int kind) {
        this.kind = kind;
        // Kinds other than 3, 4 and 8 leave target and extra null.
        switch (kind) {
            case 3:
                this.target = new java.util.HashMap<>();
                this.extra = new java.util.HashMap<>();
                break;
            case 4:
                // The sentinel head starts with a null key. Every real node lives in the ring
                // between head.next and head.prev.
                this.target = new LruNode(null);
                this.extra = new java.util.HashMap<>();
                break;
            case 8:
                this.target = new java.util.concurrent.atomic.AtomicReference<>();
                this.extra = new androidx.collection.ArrayMap<>();
                break;
        }
    }

    // 用于kind=5的特殊构造函数
    public UpdateManager(Context context) {
        kind = 5;
        // Stores the context as given, unlike getInstance, which takes the application context.
        this.target = context;
        this.extra = "image_manager_disk_cache";
    }

    // 单例获取方法（kind=0）
    public static UpdateManager getInstance(Context context) {
        // Double-checked locking on the volatile instance. Only the first caller's context and the
        // ApiClient instance at that moment are kept.
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    UpdateManager obj = new UpdateManager(0,
                            context.getApplicationContext(),
                            ApiClient.getInstance()
                    );
                    instance = obj;
                }
            }
        }
        return instance;
    }

    public static AnimatedResult decodeAnimated(ImageDecoder.Source source, int width, int height, DecodeOptions decodeFormat) throws java.io.IOException {
        Drawable drawable = ImageDecoder.decodeDrawable(source, new DecoderConfig(width, height, decodeFormat));
        // A source that decodes to a still image gives a non-animated drawable, which is rejected
        // with an IOException instead of causing a ClassCastException later.
        if (!(drawable instanceof AnimatedImageDrawable)) {
            throw new java.io.IOException("Received unexpected drawable type for animated image, failing: " + drawable);
        } else {
            AnimatedImageDrawable ad = (AnimatedImageDrawable)drawable;
            return new AnimatedResult(2, ad);
        }
    }

    @Override
    public void resetCache() {
        ArrayHolder holder = (ArrayHolder)target;
        // Locks the holder itself, so this reset does not interleave with other code synchronized
        // on the same holder. Afterwards size equals the full array length.
        synchronized (holder) {
            holder.size = holder.array.length;
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so a checked exception such as IOException leaves
        // the method without being declared. The method never returns normally.
        throw (T)throwable;
    }

    @Override
    public void decodeInto(Bitmap bitmap, BitmapPool callback) {
        try {
            // With no stored error the call returns without touching the bitmap.
            ErrorHolder errorHolder = (ErrorHolder)extra;
            java.io.IOException error = errorHolder.error;
            if (error != null) {
                if (bitmap != null) {
                    // Returning the bitmap to the pool before throwing keeps it from being lost
                    // when the caller aborts the decode.
                    callback.put(bitmap);  // 先释放位图
                }
                throw error;  // 再抛出错误
            }
        } catch (Throwable t) {
            // The catch and rethrow let the checked IOException pass through this override, whose
            // signature declares no exceptions.
            rethrowUnchecked(t);
        }
    }

    public void checkForUpdate(UpdateCallback callback) {
        Context context = (Context)target;
        // The version code goes to AdUpdateCallback, while the version name goes into the query
        // string.
        int currentVersion = AppInfo.getVersionCode(context);
        String versionName = AppInfo.getVersionName(context);

        // 获取版本信息用于日志
        String versionInfo = "v" + AppInfo.getVersionName(context) + " (" + AppInfo.getVersionCode(context) + ")";
        android.util.Log.d("UpdateManager", "当前版本: " + versionInfo);

        // 构建请求路径
        String requestUrl = "/api/checkVersion?platform=android&version=" + versionName;

        // 发送请求
        ApiClient apiClient = (ApiClient)extra;
        // The callback receives the current version code together with the caller's
        // UpdateCallback. The response is parsed into VersionCheckResponse.
        AdUpdateCallback adCallback = new AdUpdateCallback(currentVersion, callback);
        apiClient.get(requestUrl, VersionCheckResponse.class, adCallback);
    }

    public Object pollEntry(CacheKey key) {
        @SuppressWarnings("unchecked")
        java.util.HashMap<CacheKey, LruNode> map = (java.util.HashMap<CacheKey, LruNode>)extra;
        // If the key is already mapped, the stored key stays and the caller's duplicate is
        // released. Otherwise the new key becomes owned by the map.
        LruNode entry = map.get(key);
        if (entry == null) {
            entry = new LruNode(key);
            map.put(key, entry);
        } else {
            key.release();
        }

        // 移到头部
        LruNode head = (LruNode)target;
        // Unlinks the node and relinks it right after head, the most recently used end. putEntry
        // adds new nodes before head, which is the end evictOldest starts from.
        entry.next.prev = entry.prev;
        entry.prev.next = entry.next;
        entry.prev = head;
        entry.next = head.next;
        entry.prev.next = entry;
        entry.next.prev = entry;

        // Values come back last-in first-out within a group. An empty or never-filled group
        // returns null but keeps its node.
        if (entry.values != null && entry.values.size() > 0) {
            return entry.values.remove(entry.values.size() - 1);
        }
        return null;
    }

    public void putEntry(CacheKey key, Object value) {
        @SuppressWarnings("unchecked")
        java.util.HashMap<CacheKey, LruNode> map = (java.util.HashMap<CacheKey, LruNode>)extra;
        LruNode entry = map.get(key);
        if (entry == null) {
            entry = new LruNode(key);
            // Self-linking first gives the new node valid pointers before the splice.
            entry.prev = entry.next = entry;

            // 插入到尾部（头节点之前）
            LruNode head = (LruNode)target;
            // Splices the node in before head, so a new group starts as least recently used. For
            // example, the ring head, A becomes head, A, B, with B equal to head.prev.
            entry.prev = head.prev;
            entry.next = head;
            head.prev = entry;
            entry.prev.next = entry;

            map.put(key, entry);
        } else {
            // As in pollEntry, the duplicate key is released and the stored one is kept.
            key.release();
        }

        // Values are appended, so pollEntry and evictOldest return the most recently put value of
        // a group first.
        if (entry.values == null) {
            entry.values = new java.util.ArrayList<>();
        }
        entry.values.add(value);
    }

    @Override
    public View getRoot() {
        // Needs target to be the ConstraintLayout root passed in at construction.
        return (ConstraintLayout)target;
    }

    @Override
    public Object construct() {
        // Delegates to a Gson InstanceCreator held in target, with the Type to build held in
        // extra.
        com.google.gson.InstanceCreator creator = (com.google.gson.InstanceCreator)target;
        java.lang.reflect.Type type = (java.lang.reflect.Type)extra;
        return creator.createInstance(type);
    }

    public Object evictOldest() {
        LruNode head = (LruNode)target;
        // Starts at the least recently used node and walks toward head.
        LruNode node = head.prev;

        while (!node.equals(head)) {
            Object value = node.values == null ? null :
                    (node.values.size() > 0 ? node.values.remove(node.values.size() - 1) : null);
            // The first non-empty group supplies the value, and its node stays linked even if it
            // is now empty.
            if (value != null) {
                return value;
            }

            // 移除节点
            node.next.prev = node.prev;
            node.prev.next = node.next;
            @SuppressWarnings("unchecked")
            java.util.HashMap<Object, LruNode> map = (java.util.HashMap<Object, LruNode>)extra;
            map.remove(node.key);
            ((CacheKey)node.key).release();

            // The node still points at its old neighbours after unlinking, so node.prev is the
            // next older node to try. Reaching head means no group held a value, and null is
            // returned.
            node = node.prev;
        }
        return null;
    }

    @Override
    public String toString() {
        switch (kind) {
            // Lists groups from most to least recently used with their value counts, for example
            // GroupedLinkedMap( {a:2}, {b:0} ). An empty map prints GroupedLinkedMap(  ).
            case 4: // GroupedLinkedMap的toString
                StringBuilder sb = new StringBuilder();
                sb.append("GroupedLinkedMap( ");
                boolean found = false;
                LruNode head = (LruNode)target;
                for (LruNode current = head.next; !current.equals(head); current = current.next) {
                    found = true;
                    sb.append('{').append(current.key).append(':').append(current.values != null ? current.values.size() : 0).append("}, ");
                }
                if (found) {
                    // Drops the trailing comma and space after the last group.
                    sb.delete(sb.length() - 2, sb.length());
                }
                return sb.append(" )").toString();

            default:
                return super.toString();
        }
    }
}
