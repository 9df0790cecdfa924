// Stand-in for a coroutines library internal (never run by this program).
package kotlinx.coroutines.flow;

import kotlin.coroutines.CoroutineContext;

public final class s_2 {
    public static g_2 c(o_2 flow, CoroutineContext context, int capacity, int mode) {
        return null;
    }
}
