// Stand-in for a JSON library internal (never run by this program).
package construct;

public interface Loadable {
    Object buildInstance();
}
