// Stand-in for an image-loading library internal (never run by this program).
package engine;

import com.bumptech.glide.load.engine.Resource;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import com.bumptech.glide.load.Key;

public final class WeakValue extends WeakReference<EngineResource> {
    public final Key key;
    public boolean isCacheable;
    public Resource resource;

    public WeakValue(Key key, EngineResource referent, ReferenceQueue queue) {
        super(referent, queue);
        this.key = key;
    }
}
