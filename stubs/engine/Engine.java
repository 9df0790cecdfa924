// Stand-in for an image-loading library internal (never run by this program).
package engine;

import com.bumptech.glide.load.Key;

public class Engine {
    public void onResourceReleased(Key key, EngineResource resource) {
    }
}
