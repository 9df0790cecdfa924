// Stand-in for an image-loading library internal (never run by this program).
package loader;

public interface Decodable {
    default Loader createHandler(LoaderArgs args) {
        return null;
    }
}
