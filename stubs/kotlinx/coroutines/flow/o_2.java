// Stand-in for a coroutines library internal (never run by this program).
package kotlinx.coroutines.flow;

import kotlin.coroutines.Continuation;

public interface o_2 {
    Object collect(h_2 collector, Continuation continuation);
}
