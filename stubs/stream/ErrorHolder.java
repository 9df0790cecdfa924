// Stand-in for an image-loading library internal (never run by this program).
package stream;

import java.io.IOException;

public final class ErrorHolder {
    public IOException error;
}
