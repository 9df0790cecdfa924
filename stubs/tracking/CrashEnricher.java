// Stand-in for the crash collector's report enricher: adds error kind, activity history and battery to a report.
package tracking;

import android.content.Context;

import com.bytedance.sdk.component.utils.sl;

import ads.CrashReport;
import battery.BatteryState;
import crash.ErrorType;

import org.json.JSONException;

public final class CrashEnricher {
    private final ErrorType type;
    private final ActivityTracker tracker;
    private final BatteryState battery;
    private final int kind;

    public CrashEnricher(ErrorType type, Context context, ActivityTracker tracker, BatteryState battery, int kind) {
        this.type = type;
        this.tracker = tracker;
        this.battery = battery;
        this.kind = kind;
    }

    public CrashReport enrich(CrashReport report) {
        try {
            report.data.put("crash_type", type.name());
            report.data.put("crash_kind", kind);
            report.data.put("alive_activities", tracker.createdActivitiesJson());
            report.data.put("finish_activities", tracker.destroyedActivitiesJson());
            report.data.put("is_background", !tracker.foreground);
            report.data.put("battery", battery.level);
            report.data.put("charging", battery.charging);
        } catch (JSONException e) {
            sl.ms(e);
        }
        return report;
    }
}
