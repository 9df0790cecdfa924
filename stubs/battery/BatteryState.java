// Stand-in for the crash collector's last known battery state (-1 until a battery broadcast arrives).
package battery;

public final class BatteryState {
    public int level = -1;
    public boolean charging;
}
