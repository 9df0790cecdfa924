// Stand-in for a coroutines library internal (never run by this program).
package kotlinx.coroutines.flow;

import kotlin.coroutines.CoroutineContext;

public interface g_2 {
    g_2 l(CoroutineContext context, int capacity, int mode);
}
