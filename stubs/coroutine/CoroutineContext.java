// Stand-in for a coroutines library internal (never run by this program).
package coroutine;

public interface CoroutineContext {
}
