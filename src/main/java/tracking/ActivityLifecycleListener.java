/*
 * Feeds Android activity lifecycle events into the shared fields of an ActivityTracker, recording
 * for each event the activity class name and the current time in milliseconds. Created activities
 * are kept in parallel lists until destroyed, destroyed ones are appended to a history, and a
 * resumed count drives the foreground flag.
 */
package tracking;

import android.app.Application;

public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    public final ActivityTracker tracker;

    public ActivityLifecycleListener(ActivityTracker activityTracker) {
        this.tracker = activityTracker;
    }

    @Override
    public final void onActivityCreated(android.app.Activity activity, android.os.Bundle savedInstanceState) {
        String activityName = activity.getClass().getName();
        this.tracker.createdActivity = activityName;
        this.tracker.createdTime = System.currentTimeMillis();
        // Both lists grow together so the same index pairs a name with its time, which the
        // tracker's JSON methods depend on.
        this.tracker.createdList.add(this.tracker.createdActivity);
        this.tracker.createdTimes.add(this.tracker.createdTime);
    }

    @Override
    public final void onActivityDestroyed(android.app.Activity activity) {
        String activityName = activity.getClass().getName();
        // indexOf returns the first match, so with two live instances of one class the older entry
        // is removed; the destroy is recorded even when no entry is found.
        int index = this.tracker.createdList.indexOf(activityName);
        if (index >= 0 && index < this.tracker.createdList.size()) {
            this.tracker.createdList.remove(index);
            this.tracker.createdTimes.remove(index);
        }
        this.tracker.destroyedList.add(activityName);
        this.tracker.destroyedTimes.add(System.currentTimeMillis());
    }

    @Override
    public final void onActivityPaused(android.app.Activity activity) {
        String activityName = activity.getClass().getName();
        this.tracker.pausedActivity = activityName;
        this.tracker.pausedTime = System.currentTimeMillis();
        // Decrements before testing: resuming A gives 1 and foreground true, pausing A gives 0 and
        // foreground false, and resuming B next sets it back to true.
        if (--this.tracker.resumedCount <= 0) {
            this.tracker.foreground = false;
        }
    }

    @Override
    public final void onActivityResumed(android.app.Activity activity) {
        String activityName = activity.getClass().getName();
        this.tracker.resumedActivity = activityName;
        this.tracker.resumedTime = System.currentTimeMillis();
        this.tracker.foreground = true;
        this.tracker.resumedCount = this.tracker.resumedCount + 1;
    }

    @Override
    public final void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle outState) {
    }

    @Override
    public final void onActivityStarted(android.app.Activity activity) {
        String activityName = activity.getClass().getName();
        this.tracker.startedActivity = activityName;
        this.tracker.startedTime = System.currentTimeMillis();
    }

    @Override
    public final void onActivityStopped(android.app.Activity activity) {
        String activityName = activity.getClass().getName();
        this.tracker.stoppedActivity = activityName;
        this.tracker.stoppedTime = System.currentTimeMillis();
    }
}
