// Stand-in for an image-loading library internal (never run by this program).
package loaders;

public final class AssetLoader implements Loader {
    public AssetLoader(Object source, Object factory) {
    }
}
