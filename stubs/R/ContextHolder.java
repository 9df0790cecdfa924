// Stand-in for a library internal (never run by this program).
package R;

import android.content.Context;

public final class ContextHolder {
    public ContextHolder(Context context) {
    }
}
