// Stand-in for the crash collector's battery receiver: keeps BatteryState up to date.
package tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import battery.BatteryState;

public final class BatteryReceiver extends BroadcastReceiver {
    private final BatteryState state;

    public BatteryReceiver(BatteryState state) {
        this.state = state;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        state.level = level >= 0 && scale > 0 ? level * 100 / scale : -1;
        state.charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
