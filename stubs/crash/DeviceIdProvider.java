// Stand-in for the crash collector's device id source: it has no id of its own, so callers use theirs.
package crash;

public final class DeviceIdProvider {
    public String xr() {
        return "";
    }
}
