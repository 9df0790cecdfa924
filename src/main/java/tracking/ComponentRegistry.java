/*
 * A holder whose four Object fields take a different meaning per role. Kind 3 is a cache of
 * resources held through WeakValue entries keyed by Key, with a reference queue and a
 * single-thread executor; the five-argument constructor serves as a view binding; and init builds
 * the kind 0 instance, which keeps a context, an ActivityTracker and a BatteryState and lazily
 * creates one CrashEnricher per error type in resolve.
 */
package tracking;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bumptech.glide.load.Key;

import engine.DefaultThreadFactory;
import engine.Engine;
import engine.EngineResource;
import com.bumptech.glide.load.engine.Resource;
import engine.ResourceListener;
import engine.WeakValue;

import crash.ErrorType;

import battery.BatteryState;

import ads.CrashReport;

import tasks.DispatchRunnable;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// Shared holder; what each field stores depends on the kind it was built with.
public final class ComponentRegistry implements ViewBinding {
    public static volatile ComponentRegistry instance;
    public final int kind;
    public Object map;
    public Object queue;
    public Object context;
    public Object listener;

    public ComponentRegistry(int kind) {
        this.kind = kind;
        switch (kind) {
            case 3:
                {
                    // The fields are set before execute, so the DispatchRunnable bound to this
                    // registry sees the map and queue already in place.
                    Executor executor = Executors.newSingleThreadExecutor(new DefaultThreadFactory());
                    this.map = new HashMap<>();
                    this.queue = new ReferenceQueue<>();
                    this.context = executor;
                    executor.execute(new DispatchRunnable(8, this));
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public View getRoot() {
        // Kind 1 expects a LinearLayout root and any other kind a ConstraintLayout; a different
        // view type throws ClassCastException.
        switch (this.kind) {
            case 1:
                return (LinearLayout) this.context;
            default:
                return (ConstraintLayout) this.context;
        }
    }

    public ComponentRegistry(ViewGroup root, ViewGroup map, ViewGroup queue, View listener, int kind) {
        this.kind = kind;
        this.context = root;
        this.map = map;
        this.queue = queue;
        this.listener = listener;
    }

    public void put(Key key, EngineResource engineResource) {
        synchronized (this) {
            // When a key is replaced, the old WeakValue drops its resource and is cleared, so it
            // no longer keeps the earlier resource reachable.
            WeakValue weakValue = (WeakValue)((HashMap)this.map).put(key, new WeakValue(key, engineResource, (ReferenceQueue)this.queue));
            if (weakValue != null) {
                weakValue.resource = null;
                weakValue.clear();
            }
            return;
        }
    }

    public void release(WeakValue weakValue) {
        Resource resource;
        synchronized (this) {
            ((HashMap)this.map).remove(weakValue.key);
            // Nothing is passed on for entries that are not cacheable or whose resource is already
            // gone.
            if (!weakValue.isCacheable || (resource = weakValue.resource) == null) {
                return;
            }
        }
        // The EngineResource is built and handed to the Engine outside the lock, so the engine's
        // callback runs without this registry's monitor held; listener must be an Engine.
        EngineResource engineResource = new EngineResource(resource, true, false, weakValue.key, (ResourceListener)this.listener);
        ((Engine)this.listener).onResourceReleased(weakValue.key, engineResource);
    }

    /**
     * Does nothing once instance is set; the registry is published only after all four fields are
     * filled.
     */
    public static void init(Context context) {
        if (instance == null) {
            ComponentRegistry componentRegistry = new ComponentRegistry(0);
            componentRegistry.map = new HashMap<>();
            componentRegistry.context = context;
            componentRegistry.queue = new ActivityTracker(context);
            BatteryState batteryState = new BatteryState();
            try {
                // If the receiver cannot be registered, the BatteryState is still stored but never
                // updated by it.
                context.registerReceiver(new BatteryReceiver(batteryState), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
            catch (Throwable th) {
                // registration failures are ignored
            }
            componentRegistry.listener = batteryState;
            ComponentRegistry.instance = componentRegistry;
        }
    }

    /**
     * Synchronized so each error type gets one CrashEnricher, created on first use and reused
     * after; types other than JAVA, ANR and CUSTOM_JAVA get none and the report comes back
     * unchanged.
     */
    public synchronized CrashReport resolve(ErrorType errorType, CrashReport report) {
        HashMap map = (HashMap) this.map;
        CrashEnricher enricher = (CrashEnricher) map.get(errorType);
        if (enricher == null) {
            BatteryState batteryState = (BatteryState) this.listener;
            ActivityTracker tracker = (ActivityTracker) this.queue;
            Context context = (Context) this.context;
            switch (errorType) {
                case JAVA:
                    enricher = new CrashEnricher(ErrorType.JAVA, context, tracker, batteryState, 0);
                    break;
                case ANR:
                    enricher = new CrashEnricher(ErrorType.ANR, context, tracker, batteryState, 2);
                    break;
                case CUSTOM_JAVA:
                    enricher = new CrashEnricher(ErrorType.CUSTOM_JAVA, context, tracker, batteryState, 1);
                    break;
                default:
                    break;
            }
            if (enricher != null) {
                map.put(errorType, enricher);
            }
        }
        if (enricher != null) {
            return enricher.enrich(report);
        }
        return report;
    }
}
