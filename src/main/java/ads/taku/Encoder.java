package ads.taku;

import java.io.File;

import com.bumptech.glide.load.Options;

/**
 * Writes data to a file (AdEventRelay's stream-encoding role).
 */
public interface Encoder {
    boolean writeStream(Object data, File file, Options options);
}
