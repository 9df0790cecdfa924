// Stand-in for an image-loading library internal (never run by this program).
package loader;

public final class LoaderCache {
    public LoaderCache(int size) {
    }
}
