// Stand-in for a library internal (never run by this program).
package ads;

public interface Loadable {
}
