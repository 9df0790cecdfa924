package app.core;

/**
 * Holds the screen that a withdraw-option click acts on (ClickActionListener reads target).
 */
public final class ActivityHolder {
    public final Object target;

    public ActivityHolder(Object target) {
        this.target = target;
    }
}
