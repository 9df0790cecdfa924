// Stand-in for an image-loading library internal (never run by this program).
package animated;

import android.graphics.drawable.Drawable;

public abstract class AnimatedDrawable extends Drawable {
}
