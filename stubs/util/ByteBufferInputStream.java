// Stand-in for an image-loading library internal (never run by this program).
package util;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ByteBufferInputStream extends InputStream {
    public ByteBufferInputStream(ByteBuffer buffer) {
    }

    @Override
    public int read() {
        return -1;
    }
}
