// Stand-in for an image-loading library internal (never run by this program).
package options;

public final class DecodeOptions {
}
