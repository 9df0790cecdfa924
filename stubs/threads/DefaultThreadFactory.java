// Stand-in for an image-loading library internal (never run by this program).
package threads;

import java.util.concurrent.ThreadFactory;

public final class DefaultThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable);
    }
}
