/*
 * Process-wide holder of the "PrivacySettings" preferences, which DeviceInfoUtils reads for the
 * privacy_agreed flag, plus a device ID lookup with a stored fallback.
 */
package ads.taku;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import crash.CrashGlobals;
import crash.DeviceIdProvider;

/**
 * 隐私设置类
 */
public final class PrivacySettings {
    public static volatile PrivacySettings instance;

    public SharedPreferences preferences;

    /**
     * 获取单例
     */
    public static PrivacySettings getInstance(Context context) {
        // Double-checked locking on the volatile instance; the first caller's context opens the
        // preferences and later contexts are ignored.
        if (instance == null) {
            synchronized (PrivacySettings.class) {
                if (instance == null) {
                    PrivacySettings settings = new PrivacySettings();
                    context.getApplicationContext();
                    settings.preferences = context.getSharedPreferences("PrivacySettings", Context.MODE_PRIVATE);
                    instance = settings;
                }
            }
        }
        return instance;
    }

    /**
     * 获取设备唯一标识
     */
    public String getDeviceId() {
        DeviceIdProvider provider = CrashGlobals.config.deviceIdProvider;
        String deviceId = provider.xr();
        // The provider's value wins unless it is null, empty or "0"; otherwise the stored
        // device_id is returned, which itself defaults to "0".
        if (!TextUtils.isEmpty(deviceId) && !"0".equals(deviceId)) {
            return deviceId;
        }
        return preferences.getString("device_id", "0");
    }

}
