// Stand-in for a JSON library internal (never run by this program).
package factory;

public interface InstanceFactory {
    Object create();
}
