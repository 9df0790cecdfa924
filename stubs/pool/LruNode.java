// Stand-in for an image-loading library internal (never run by this program).
package pool;

import java.util.List;

public final class LruNode {
    public final Object key;
    public List<Object> values;
    public LruNode next = this;
    public LruNode prev = this;

    public LruNode(Object key) {
        this.key = key;
    }
}
