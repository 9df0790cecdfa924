// Stand-in for an image-loading library internal (never run by this program).
package bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.InputStream;

public class ArrayHolder extends InputStream {
    public int markLimit;
    public byte[] buffer;

    public ArrayHolder(InputStream in, ArrayPool arrayPool) {
    }

    @Override
    public int read() {
        return -1;
    }

    @Override
    public void reset() {
    }

    public void release() {
    }
}
