// Stand-in for an image-loading library internal (never run by this program).
package loader;

import android.content.Context;

public final class DefaultServiceProvider implements Loader {
    public DefaultServiceProvider(Context context, int kind) {
    }
}
