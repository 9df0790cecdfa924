// Stand-in for an image-loading library internal (never run by this program).
package decoder;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public interface Releasable {
    void resetCache();

    void decodeInto(Bitmap bitmap, BitmapPool bitmapPool);
}
