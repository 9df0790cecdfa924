// Stand-in for an image-loading library internal (never run by this program).
package loader;

public interface LoaderFactory {
    default Loader createLoader(LoaderArgs args) {
        return null;
    }
}
