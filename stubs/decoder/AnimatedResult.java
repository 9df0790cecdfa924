// Stand-in for an image-loading library internal (never run by this program).
package decoder;

public final class AnimatedResult {
    public AnimatedResult(int kind, Object drawable) {
    }
}
