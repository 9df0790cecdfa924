// Stand-in for a coroutines library internal (never run by this program).
package kotlinx.coroutines.flow;

public interface h_2 {
}
