/*
 * Holds the activity lifecycle record filled in by an ActivityLifecycleListener and turns the
 * created and destroyed lists into JSON arrays of name and time entries. The listener is
 * registered only when the context passed in is an Application; with any other context nothing is
 * ever recorded and both arrays stay empty.
 */
package tracking;

import android.app.Application;
import android.content.Context;

import com.bytedance.sdk.component.utils.sl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityTracker {
    public Application application;
    public String createdActivity;
    public long createdTime;
    public final ArrayList destroyedList;
    public final ArrayList destroyedTimes;
    public final Context context;
    public final ArrayList createdList;
    public final ArrayList createdTimes;
    public String resumedActivity;
    public long resumedTime;
    /**
     * True after any resume, and false once resumedCount drops to 0 or below on a pause.
     */
    public boolean foreground;
    public String startedActivity;
    public long startedTime;
    public String pausedActivity;
    public long pausedTime;
    public String stoppedActivity;
    public long stoppedTime;
    public int resumedCount;

    public ActivityTracker(Context context) {
        this.createdList = new ArrayList();
        this.createdTimes = new ArrayList();
        this.destroyedList = new ArrayList();
        this.destroyedTimes = new ArrayList();
        this.resumedCount = 0;
        this.foreground = false;
        this.context = context;
        if (context instanceof android.app.Application) {
            this.application = (android.app.Application) context;
        }
        ActivityLifecycleListener lifecycleListener = new ActivityLifecycleListener(this);
        if (this.application != null) {
            this.application.registerActivityLifecycleCallbacks(lifecycleListener);
        }
    }

    /**
     * Reads createdList and createdTimes by shared index; any exception on an index, such as
     * createdTimes having fewer entries, stops the loop and returns the entries built so far.
     */
    public final JSONArray createdActivitiesJson() {
        JSONArray result = new JSONArray();
        if (this.createdList == null || this.createdList.isEmpty()) {
            return result;
        }
        int index = 0;
        while (index < this.createdList.size()) {
            try {
                result.put(buildEntry((String) this.createdList.get(index), ((Long) this.createdTimes.get(index)).longValue()));
                ++index;
            }
            catch (Throwable t) {
                return result;
            }
        }
        return result;
    }

    /**
     * Works like createdActivitiesJson over the destroyed lists, which the shown code only appends
     * to.
     */
    public final JSONArray destroyedActivitiesJson() {
        JSONArray result = new JSONArray();
        if (this.destroyedList == null || this.destroyedList.isEmpty()) {
            return result;
        }
        int index = 0;
        while (index < this.destroyedList.size()) {
            try {
                result.put(buildEntry((String) this.destroyedList.get(index), ((Long) this.destroyedTimes.get(index)).longValue()));
                ++index;
            }
            catch (Throwable t) {
                return result;
            }
        }
        return result;
    }

    /**
     * Builds one entry such as name "MainActivity" with time 1000; if put throws, the exception
     * goes to sl.ms and the object is returned with whatever keys were set.
     */
    public static JSONObject buildEntry(String activity, long timestamp) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("name", activity);
            entry.put("time", timestamp);
        }
        catch (JSONException e) {
            sl.ms(e);
        }
        return entry;
    }
}
