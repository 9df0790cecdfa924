/*
 * Adapts one object to many unrelated callback and factory interfaces, where kind picks a role and
 * target holds the single collaborator that role works on. The constructor a caller uses fixes
 * both fields, and every role method casts target to the type it expects, so calling a method
 * built for another role fails with a ClassCastException. Native ad and banner events are logged
 * and forwarded to the home screen on the UI thread. The reward task response fills the profile
 * view model. The rest wrap pools, loaders, flows, a thread pool and a byte buffer.
 */
package app.ads.relay;

import app.profile.ProfileViewModel;

import ads.taku.NativeAdCallback;
import ads.taku.TakuAdManager;
import ads.taku.UpdateManager;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.bumptech.glide.f_2;
import com.obmezo.android.ui.home.HomeFragment;
import com.obmezo.android.ui.profile.ProfileFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.flow.g_2;
import kotlinx.coroutines.flow.h_2;
import kotlinx.coroutines.flow.o_2;
import kotlinx.coroutines.flow.s_2;

import loader.AssetLoader;
import loader.Loader;
import loader.LoaderArgs;
import loader.LoaderCache;
import loader.LoaderFactory;
import loader.TypedLoader;

import remote.RemoteLoader;

import com.bumptech.glide.load.model.ModelCache;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import R.AdUpdateCallback;

import app.home.HomeBannerVisibilityTask;
import app.home.HomeNativeAdVisibilityTask;

import app.eventbridge.MainThreadTask;

import tasks.DeviceInfoTask;

import app.model.RewardTask;

import api.HttpCallback;

import ads.taku.UpdateCallback;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;

import queue.PooledEntry;

import threads.DefaultThreadFactory;

/**
 * Multi-purpose callback and adapter; {@link #kind} selects which role {@link #target} plays.
 */
public final class AdEventRelay
        implements Encoder,
        NativeAdCallback,
        HttpCallback,
        ATBannerListener,
        o_2,
        g_2,
        UpdateCallback,
        LoaderFactory {
    /**
     * Role selector; createLoader branches on it, and each constructor sets it alongside a target
     * of the matching type.
     */
    public final int kind;
    public final Object target;

    /**
     * Generic form for roles whose target is built elsewhere, such as the home or profile
     * fragment, TakuAdManager, the view model, the array pool or Resources for kind 9.
     */
    public AdEventRelay(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds the target from the kind alone; kinds 11, 13 and 14 get their own containers and
     * every other kind, including 8, gets a LoaderCache.
     */
    public AdEventRelay(int kind) {
        this.kind = kind;
        switch (kind) {
            case 11:
                target = new ModelCache(7);
                return;
            case 13:
                target = new ArrayDeque<>(0);
                return;
            case 14:
                target = new ArrayList<>();
                return;
            default:
                target = new LoaderCache(7);
                return;
        }
    }

    // ---- Native ad events (HomeFragment) ----
    @Override
    public void onImpressed() {
        Log.d("HomeFragment", "原生广告展示");
    }

    @Override
    public void onClick() {
        Log.d("HomeFragment", "原生广告被点击");
    }

    @Override
    public void onClose() {
        Log.d("HomeFragment", "原生广告关闭");
    }

    @Override
    public void onVideoStart() {
        Log.d("HomeFragment", "原生广告视频开始播放");
    }

    @Override
    public void onVideoEnd() {
        Log.d("HomeFragment", "原生广告视频播放结束");
    }

    @Override
    public void onVideoProgress(int progress) {
        Log.d("HomeFragment", "原生广告视频播放进度: " + progress);
    }

    @Override
    public void onNativeAdLoaded() {
        Log.d("HomeFragment", "原生广告加载成功");
        HomeFragment f = (HomeFragment) target;
        // Skips the UI update once the activity is gone or finishing or the view binding is
        // cleared, so late callbacks do not touch a destroyed view.
        if (f.getActivity() != null && !f.getActivity().isFinishing()
                && f.binding != null) {
            // Task code 0 marks a loaded native ad, and code 1 in onNativeAdFailed marks a
            // failure.
            f.getActivity().runOnUiThread(new HomeNativeAdVisibilityTask(this, 0));
        }
    }

    @Override
    public void onNativeAdFailed(String msg) {
        Log.e("HomeFragment", "原生广告加载失败: " + msg);
        HomeFragment f = (HomeFragment) target;
        if (f.getActivity() != null && !f.getActivity().isFinishing()
                && f.binding != null) {
            f.getActivity().runOnUiThread(new HomeNativeAdVisibilityTask(this, 1));
        }
    }

    // ---- Banner events (TakuAdManager) ----
    @Override
    public void onBannerLoaded() {
        Log.d("TakuManager", "横幅广告加载成功");
        TakuAdManager m = (TakuAdManager) target;
        // Clears the in-flight flag on both load and failure so the manager can request another
        // banner.
        m.bannerLoading = false;
        AdUpdateCallback listener = m.bannerListener;
        if (listener != null) {
            Log.d("HomeFragment", "横幅广告加载成功");
            HomeFragment f = (HomeFragment) listener.delegate;
            // Unlike the native ad path, this check does not test isFinishing.
            if (f.getActivity() != null && f.binding != null) {
                // Banner task codes across these callbacks: 1 loaded, 0 failed, 3 shown, 2 closed,
                // 4 auto-refresh failed.
                f.getActivity().runOnUiThread(new HomeBannerVisibilityTask(listener, 1));
            }
        }
    }

    @Override
    public void onBannerFailed(AdError e) {
        Log.e("TakuManager", "横幅广告加载失败: " + e.getDesc());
        TakuAdManager m = (TakuAdManager) target;
        m.bannerLoading = false;
        AdUpdateCallback listener = m.bannerListener;
        if (listener != null) {
            String desc = e.getDesc();
            Log.e("HomeFragment", "横幅广告加载失败: " + desc);
            HomeFragment f = (HomeFragment) listener.delegate;
            if (f.getActivity() != null && f.binding != null) {
                f.getActivity().runOnUiThread(new HomeBannerVisibilityTask(listener, 0));
            }
        }
    }

    @Override
    public void onBannerShow(ATAdInfo a) {
        Log.d("TakuManager", "横幅广告展示");
        AdUpdateCallback listener = ((TakuAdManager) target).bannerListener;
        if (listener != null) {
            Log.d("HomeFragment", "横幅广告展示");
            HomeFragment f = (HomeFragment) listener.delegate;
            if (f.getActivity() != null && f.binding != null) {
                f.getActivity().runOnUiThread(new HomeBannerVisibilityTask(listener, 3));
            }
        }
    }

    /**
     * Click events are only logged; nothing is forwarded to the fragment.
     */
    @Override
    public void onBannerClicked(ATAdInfo a) {
        Log.d("TakuManager", "横幅广告被点击");
        AdUpdateCallback listener = ((TakuAdManager) target).bannerListener;
        if (listener != null) {
            Log.d("HomeFragment", "横幅广告被点击");
        }
    }

    @Override
    public void onBannerClose(ATAdInfo a) {
        Log.d("TakuManager", "横幅广告关闭");
        AdUpdateCallback listener = ((TakuAdManager) target).bannerListener;
        if (listener != null) {
            Log.d("HomeFragment", "横幅广告关闭");
            HomeFragment f = (HomeFragment) listener.delegate;
            if (f.getActivity() != null && f.binding != null) {
                f.getActivity().runOnUiThread(new HomeBannerVisibilityTask(listener, 2));
            }
        }
    }

    @Override
    public void onBannerAutoRefreshed(ATAdInfo a) {
        Log.d("TakuManager", "横幅广告自动刷新");
        AdUpdateCallback listener = ((TakuAdManager) target).bannerListener;
        if (listener != null) {
            Log.d("HomeFragment", "横幅广告自动刷新");
        }
    }

    @Override
    public void onBannerAutoRefreshFail(AdError e) {
        Log.e("TakuManager", "横幅广告自动刷新失败: " + e.getDesc());
        AdUpdateCallback listener = ((TakuAdManager) target).bannerListener;
        if (listener != null) {
            String desc = e.getDesc();
            Log.e("HomeFragment", "横幅广告自动刷新失败: " + desc);
            HomeFragment f = (HomeFragment) listener.delegate;
            if (f.getActivity() != null && f.binding != null) {
                f.getActivity().runOnUiThread(new HomeBannerVisibilityTask(listener, 4));
            }
        }
    }

    // ---- Reward task response (ProfileViewModel) ----
    @Override
    public void onSuccess(Object result) {
        // Expects a map whose code is 200 and whose data.tasks holds one map per task. Any other
        // code or a missing data or tasks entry posts an empty list, not the defaults.
        Map<String, Object> response = (Map<String, Object>) result;
        ProfileViewModel vm = (ProfileViewModel) target;
        List<RewardTask> tasks = new ArrayList<>();
        try {
            Integer code = (Integer) response.get("code");
            if (code != null && code == 200) {
                Map<String, Object> data = (Map<String, Object>) response.get("data");
                if (data != null) {
                    List<Map<String, Object>> taskList = (List<Map<String, Object>>) data.get("tasks");
                    if (taskList != null) {
                        for (Map<String, Object> t : taskList) {
                            RewardTask task = new RewardTask();
                            ((Number) t.get("id")).intValue();
                            String title = (String) t.get("title");
                            String desc = (String) t.get("description");
                            task.targetCount = ((Number) t.get("targetCount")).intValue();
                            if (((Number) t.get("currentCount")).intValue() >= task.targetCount && !task.completed) task.completed = true;
                            ((Number) t.get("rewardGold")).intValue();
                            String type = (String) t.get("taskType");
                            // A task without isCompleted or targetCount unboxes null and throws,
                            // which sends the whole response to the fallback below.
                            task.completed = (Boolean) t.get("isCompleted");
                            ((Boolean) t.get("isClaimed")).booleanValue();
                            if (t.get("createTime") != null) ((Number) t.get("createTime")).longValue();
                            if (t.get("expireTime") != null) ((Number) t.get("expireTime")).longValue();
                            tasks.add(task);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The fallback replaces every task already parsed, so one bad entry among ten yields
            // the default list.
            tasks = ProfileViewModel.buildRewardTasks();
        }
        // postValue may be called from any thread. Every path, including failure, clears
        // isLoading.
        vm.items.postValue(tasks);
        // Every outcome of this method clears isLoading.
        vm.isLoading.postValue(false);
    }

    @Override
    public void onFailure(String reason) {
        // A failed request shows the same default tasks as a malformed response.
        ProfileViewModel vm = (ProfileViewModel) target;
        vm.items.postValue(ProfileViewModel.buildRewardTasks());
        vm.isLoading.postValue(false);
    }

    // ---- ProfileFragment callbacks ----
    @Override
    public void onError(String msg) {
        ProfileFragment f = (ProfileFragment) target;
        // Dropped silently when the fragment has no activity; otherwise the message is handled on
        // the UI thread.
        if (f.getActivity() != null) f.getActivity().runOnUiThread(new MainThreadTask(4, this, msg));
    }

    @Override
    public void onComplete() {
        ProfileFragment f = (ProfileFragment) target;
        if (f.getActivity() != null)
            f.getActivity().runOnUiThread(new DeviceInfoTask(3, this));
    }

    // ---- Flow delegation ----
    @Override
    public Object collect(h_2 r, Continuation c) {
        // Collection is passed straight to the wrapped flow, so this object adds no buffering of
        // its own.
        return ((o_2) target).collect(r, c);
    }

    @Override
    public g_2 l(CoroutineContext context, int capacity, int mode) {
        return s_2.c(this, context, capacity, mode);
    }

    // ---- Stream encoding ----
    @Override
    public boolean encode(Object data, File file, Options options) {
        // The input stream is read to its end but never closed here, so the caller keeps ownership
        // of it.
        InputStream is = (InputStream) data;
        LruArrayPool pool = (LruArrayPool) target;
        // Borrows a 64 KiB buffer from the shared pool; the finally block returns it on every
        // path, including failure.
        byte[] buf = pool.get(65536, byte[].class);
        boolean ok = false;
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            int len;
            while ((len = is.read(buf)) != -1) fos.write(buf, 0, len);
            // The stream is closed before success is recorded, so a failing close also reports
            // false.
            fos.close();
            ok = true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG))
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
        } finally {
            // Closing a stream that is already closed has no effect, so this extra close is
            // harmless after the success path.
            if (fos != null) try { fos.close(); } catch (IOException e) { }
            pool.put(buf);
        }
        return ok;
    }

    // ---- Loader factory ----
    @Override
    public Loader createLoader(LoaderArgs f) {
        switch (kind) {
            case 8:
                // Pairs with the one-argument constructor, whose default branch gives kind 8 a
                // LoaderCache.
                return new TypedLoader(1, (LoaderCache) target);
            case 9:
                // Delegates to the Uri to InputStream loader obtained from the arguments, with
                // target holding Resources.
                return new AssetLoader(
                        (Resources) target,
                        f.build(Uri.class, InputStream.class));
            default:
                // Other kinds, such as 11, expect a ModelCache target.
                return new RemoteLoader((ModelCache) target);
        }
    }

    public AdEventRelay(f_2 map) {
        kind = 5;
        // Copies the entries into a new HashMap before wrapping them, so later changes to map.a
        // are not seen and the result cannot be modified.
        target = Collections.unmodifiableMap(new HashMap<>(map.a));
    }

    public AdEventRelay(Context c) {
        kind = 7;
        target = new UpdateManager(c);
    }

    public AdEventRelay(DefaultThreadFactory threadFactory) {
        kind = 0;
        // With zero core threads and a SynchronousQueue, each task is handed to an idle thread or
        // a new one; the pool has no upper bound and idle threads end after 60 seconds.
        target = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS, new SynchronousQueue(), threadFactory);
    }

    // Clears the entry and returns it to the pool.
    public synchronized void recycle(PooledEntry l) {
        // Fields are cleared before pooling so a reused entry never carries stale data.
        l.value = null;
        l.tag = null;
        ((ArrayDeque<PooledEntry>) target).offer(l);
    }

    public AdEventRelay(byte[] data, int limit) {
        kind = 12;
        // Shares the array rather than copying it, so later writes to data show through; position
        // is 0 and reads stop at limit. The Buffer cast calls Buffer.limit, and the result is cast
        // back to ByteBuffer.
        target = (ByteBuffer) ((Buffer) ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN)).limit(limit);
    }

    // Reads a big-endian short at the given index, or -1 when fewer than two bytes remain.
    public short readShort(int position) {
        ByteBuffer b = (ByteBuffer) target;
        // With position still 0, remaining equals limit; for a limit of 10, index 8 reads bytes 8
        // and 9, while index 9 returns -1. The read is absolute and does not move the position.
        return b.remaining() - position >= 2 ? b.getShort(position) : (short) -1;
    }
}
