// Stand-in for an image-loading library internal (never run by this program).
package engine;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Key;

public final class EngineResource {
    public EngineResource(Resource resource, boolean isCacheable, boolean isRecyclable, Key key, ResourceListener listener) {
    }
}
