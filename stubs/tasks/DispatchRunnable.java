// Stand-in for an image-loading library internal (never run by this program).
package tasks;

public final class DispatchRunnable implements Runnable {
    public DispatchRunnable(int kind, Object target) {
    }

    @Override
    public void run() {
    }
}
