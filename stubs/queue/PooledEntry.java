// Stand-in for an image-loading library internal (never run by this program).
package queue;

public final class PooledEntry {
    public Object value;
    public Object tag;
}
