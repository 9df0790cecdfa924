// Stand-in for an image-loading library internal (never run by this program).
package resource;

import android.content.res.Resources;

import java.io.IOException;

public interface ResourceTypeProvider {
    Class getResourceType();

    Object openRawFd(Resources resources, int id, Resources.Theme theme);

    void close(Object data) throws IOException;
}
