// Stand-in for an image-loading library internal (never run by this program).
package loader;

public final class DefaultLoader implements Loader {
    public DefaultLoader(Object factory) {
    }
}
