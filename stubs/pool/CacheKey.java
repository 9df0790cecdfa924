// Stand-in for an image-loading library internal (never run by this program).
package pool;

public interface CacheKey {
    void release();
}
