/*
 * Mutable bag of device and app details, all kept as strings, latitude and longitude included; the
 * constructor only stores kind.
 */
package deviceinfo;

/**
 * 设备信息容器：DeviceInfoUtils 收集的各项字段。
 */
public final class DeviceInfo {
    public final int kind;
    public String appVersion;
    public String platform;
    public String deviceType;
    public String brand;
    public String model;
    public String osType;
    public String osVersion;
    public String carrier;
    public String networkType;
    public String latitude;
    public String longitude;
    public String deviceId;

    public DeviceInfo(int kind) {
        this.kind = kind;
    }
}
