// Stand-in for an image-loading library internal (never run by this program).
package loader;

public interface ServiceProvider {
    Object get();

    Loader createService(LoaderArgs args);
}
