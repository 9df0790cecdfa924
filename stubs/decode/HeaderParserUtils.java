// Stand-in for an image-loading library internal (never run by this program).
package decode;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.data.n_2;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class HeaderParserUtils {
    public static int getOrientation(List parsers, InputStream stream, ArrayPool arrayPool) {
        return -1;
    }

    public static ImageHeaderParser.ImageType getType(List parsers, ByteBuffer buffer) {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static ImageHeaderParser.ImageType getType(List parsers, InputStream stream, ArrayPool arrayPool) {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static ImageHeaderParser.ImageType getType(List parsers, n_2 rewinder, ArrayPool arrayPool) {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
