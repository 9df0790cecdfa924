// Stand-in for an image-loading library internal (never run by this program).
package cache;

public final class ModelCache {
    public ModelCache(int size) {
    }
}
