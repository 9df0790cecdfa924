// Stand-in for an image-loading library internal (never run by this program).
package remote;

import com.bumptech.glide.load.model.ModelCache;
import loader.Loader;

public final class RemoteLoader implements Loader {
    public RemoteLoader(ModelCache cache) {
    }
}
