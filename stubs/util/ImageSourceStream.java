// Stand-in for an image-loading library internal (never run by this program).
package util;

import java.io.InputStream;

public abstract class ImageSourceStream extends InputStream {
}
