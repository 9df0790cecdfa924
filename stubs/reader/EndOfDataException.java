// Stand-in for an image-loading library internal (never run by this program).
package reader;

import java.io.IOException;

public final class EndOfDataException extends IOException {
}
