// Stand-in for an image-loading library internal (never run by this program).
package remote;

import cache.ModelCache;
import loader.Loader;

public final class RemoteLoader implements Loader {
    public RemoteLoader(ModelCache cache) {
    }
}
