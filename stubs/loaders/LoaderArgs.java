// Stand-in for an image-loading library internal (never run by this program).
package loaders;

public interface LoaderArgs {
    Loader loaderFor(Class modelClass, Class dataClass);
}
