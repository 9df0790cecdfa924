// Stand-in for a library internal (never run by this program).
package callback;

public interface ResultCallback {
}
