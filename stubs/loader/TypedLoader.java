// Stand-in for an image-loading library internal (never run by this program).
package loader;

public final class TypedLoader implements Loader {
    public TypedLoader(int kind, LoaderCache cache) {
    }
}
