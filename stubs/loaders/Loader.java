// Stand-in for an image-loading library internal (never run by this program).
package loaders;

public interface Loader {
}
