/*
 * Builds a DeviceInfo snapshot of app version, screen class, brand, model, OS version, carrier,
 * network type and last-known location, gated on the privacy_agreed flag stored in
 * PrivacySettings. Without consent it returns placeholders and reads nothing from the device. With
 * consent each field is looked up in its own try block, so a missing permission, absent SIM or
 * failing service turns only that field into "unknown". The filled object is handed to a
 * DeviceInfoTask on a single background thread and also returned at once; toCarrierCode turns
 * operator names into carrier codes.
 */
package ads.taku;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import deviceinfo.DeviceInfo;
import tasks.DeviceInfoTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设备信息收集工具类
 */
public abstract class DeviceInfoUtils {

    private static final String TAG = "DeviceInfoUtils";
    // 后台任务的单线程执行器
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * 收集并返回设备信息
     * @param context 上下文
     * @return DeviceInfo 设备信息容器
     */
    public static DeviceInfo collectDeviceInfo(Context context) {
        // 检查用户是否同意隐私政策
        SharedPreferences agreementPrefs = PrivacySettings.getInstance(context).preferences;
        // A missing key reads as false, so an install with no recorded consent gets the
        // placeholder object.
        boolean hasAgreedToPrivacy = agreementPrefs.getBoolean("privacy_agreed", false);
        
        // 如果用户未同意隐私政策，返回空的设备信息
        if (!hasAgreedToPrivacy) {
            Log.w(TAG, "用户未同意隐私政策，返回空设备信息");
            // platform and osType stay "Android" because they are constants rather than device
            // readings; every other field is "unknown", and nothing is submitted to the executor
            // on this path.
            DeviceInfo emptyInfo = new DeviceInfo(0);
            emptyInfo.appVersion = "unknown";
            emptyInfo.platform = "Android";
            emptyInfo.deviceType = "unknown";
            emptyInfo.brand = "unknown";
            emptyInfo.model = "unknown";
            emptyInfo.osType = "Android";
            emptyInfo.osVersion = "unknown";
            emptyInfo.carrier = "unknown";
            emptyInfo.networkType = "unknown";
            emptyInfo.latitude = "unknown";
            emptyInfo.longitude = "unknown";
            emptyInfo.deviceId = "unknown";
            return emptyInfo;
        }
        
        DeviceInfo deviceInfo = new DeviceInfo(0);
        
        // 获取应用版本
        String appVersion;
        try {
            // Only NameNotFoundException falls back to "unknown"; versionName itself may be null
            // if the manifest declares none.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取应用版本失败", e);
            appVersion = "unknown";
        }
        deviceInfo.appVersion = appVersion;
        
        // 操作系统
        deviceInfo.platform = "Android";
        
        // 设备类型判断
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        float density = context.getResources().getDisplayMetrics().density;
        // Both dimensions must be at least 600 dp, so the result does not depend on orientation.
        boolean isTablet = (screenWidth / density >= 600 && screenHeight / density >= 600);
        // An int divided by a float gives a float, so no truncation happens. Example: 1080 x 2340
        // px at density 3.0 is 360 x 780 dp, under 600 in width, so "phone"; 1600 x 2560 px at
        // density 2.0 is 800 x 1280 dp, so "tablet".
        deviceInfo.deviceType = isTablet ? "tablet" : "phone";
        
        // 设备品牌和型号
        deviceInfo.brand = android.os.Build.BRAND;
        deviceInfo.model = android.os.Build.MODEL;
        
        // 系统和版本
        deviceInfo.osType = "Android"; // 操作系统类型
        deviceInfo.osVersion = android.os.Build.VERSION.RELEASE; // 系统版本
        
        // 运营商信息
        String carrierCode = "unknown";
        // carrierCode stays "unknown" unless READ_PHONE_STATE is granted, the SIM reports
        // SIM_STATE_READY and some operator value is found.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            
            // 检查权限
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) 
                    != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "没有READ_PHONE_STATE权限，无法获取运营商信息");
            } else {
                // 只检查SIM卡状态和SIM卡运营商信息
                int simState = telephonyManager.getSimState();
                // Any state other than ready, such as absent or PIN-locked, leaves the carrier
                // unknown without reading any operator data.
                if (simState != TelephonyManager.SIM_STATE_READY) {
                    Log.w(TAG, "SIM卡状态异常: " + simState);
                } else {
                    // 获取SIM卡运营商信息
                    String simOperator = telephonyManager.getSimOperator();
                    // The SIM operator string is the MCC followed by the MNC, so "46001" is MCC
                    // 460 with MNC 01; only the exact codes listed below map directly.
                    Log.d(TAG, "SIM运营商代码: " + simOperator);
                    
                    if (simOperator == null || simOperator.isEmpty()) {
                        Log.w(TAG, "SIM运营商代码为空");
                    } else {
                        // 根据运营商代码设置对应的运营商标识
                        switch (simOperator) {
                            case "46000": // 中国移动
                            case "46002": // 中国移动
                            case "46007": // 中国移动
                            case "46008": // 中国移动
                                carrierCode = "CMCC";
                                break;
                            case "46001": // 中国联通
                            case "46006": // 中国联通
                            case "46009": // 中国联通
                                carrierCode = "CUCC";
                                break;
                            case "46003": // 中国电信
                            case "46005": // 中国电信
                            case "46011": // 中国电信
                                carrierCode = "CTCC";
                                break;
                            case "46015": // 中国广电
                                carrierCode = "CBN";
                                break;
                            default:
                                // 尝试获取网络运营商信息作为备用
                                String networkOperator = telephonyManager.getNetworkOperatorName();
                                if (networkOperator != null && !networkOperator.isEmpty()) {
                                    Log.d(TAG, "网络运营商名称: " + networkOperator);
                                    carrierCode = toCarrierCode(networkOperator);
                                } else {
                                    // 如果网络运营商信息也为空，尝试获取SIM卡运营商名称
                                    String simOperatorName = telephonyManager.getSimOperatorName();
                                    if (simOperatorName != null && !simOperatorName.isEmpty()) {
                                        Log.d(TAG, "SIM卡运营商名称: " + simOperatorName);
                                        carrierCode = toCarrierCode(simOperatorName);
                                    } else {
                                        Log.w(TAG, "未知的运营商代码: " + simOperator);
                                        carrierCode = "unknown";
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取运营商信息失败", e);
            carrierCode = "unknown";
        }
        deviceInfo.carrier = carrierCode;
        
        // 网络类型
        String networkType = "unknown";
        // Only a connected active network is classified: no active network, or one that is not
        // connected, stays "unknown", and types other than Wi-Fi and mobile, such as Ethernet,
        // become "other".
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            
            if (networkInfo != null && networkInfo.isConnected()) {
                int type = networkInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_WIFI:
                        networkType = "wifi";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        networkType = "mobile";
                        break;
                    default:
                        networkType = "other";
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取网络类型失败", e);
            networkType = "unknown";
        }
        deviceInfo.networkType = networkType;
        
        // 获取位置信息（如果有权限）
        try {
            // Same last-known lookup as AppGuardManager.getLocation: GPS first, then network when
            // GPS is off or has no cached fix, and no new fix is requested.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            
            // 检查权限
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED && 
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED) {
                // Reached only when neither fine nor coarse location permission is granted.
                Log.w(TAG, "没有位置权限，无法获取位置信息");
                deviceInfo.latitude = "unknown";
                deviceInfo.longitude = "unknown";
            } else {
                Location location = null;
                
                // 尝试GPS定位
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    Log.d(TAG, "尝试GPS定位");
                }
                
                // 如果GPS不可用，尝试网络定位
                if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    Log.d(TAG, "尝试网络定位");
                }
                
                // 如果位置信息可用
                if (location != null) {
                    // Coordinates are stored as decimal strings from String.valueOf(double), so a
                    // latitude of -33.5 becomes "-33.5".
                    deviceInfo.latitude = String.valueOf(location.getLatitude());
                    deviceInfo.longitude = String.valueOf(location.getLongitude());
                    Log.d(TAG, "获取到位置信息: " + location.getLatitude() + ", " + location.getLongitude());
                } else {
                    // 位置信息不可用时设为unknown
                    deviceInfo.latitude = "unknown";
                    deviceInfo.longitude = "unknown";
                    Log.w(TAG, "无法获取位置信息，可能原因：1.定位服务未开启 2.没有最近的位置记录");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取位置信息失败", e);
            // Any exception, including a SecurityException if permission is revoked between the
            // check and the read, resets both coordinates.
            deviceInfo.latitude = "unknown";
            deviceInfo.longitude = "unknown";
        }
        
        // 在后台线程继续处理设备信息
        DeviceInfoTask task = new DeviceInfoTask(5, deviceInfo);
        // The same DeviceInfo object is passed to the task and returned to the caller. The
        // single-thread executor runs tasks one at a time in submission order, so the caller can
        // hold the object while the task is still working on it.
        executor.execute(task);

        // 立即返回设备信息
        return deviceInfo;
    }
    

    
    /**
     * 将运营商名称转换为标准代码
     * @param operatorName 运营商名称
     * @return 标准化的运营商代码
     */
    public static String toCarrierCode(String operatorName) {
        // operatorName must be non-null, and both callers check for null and empty first. Checks
        // run in order and the first match wins, so "China Mobile" lower-cases to "china mobile"
        // and gives CMCC, and a name containing both "mobile" and "telecom" also gives CMCC.
        String lowerName = operatorName.toLowerCase();
        
        if (lowerName.contains("移动") || lowerName.contains("mobile")) {
            return "CMCC";
        } else if (lowerName.contains("联通") || lowerName.contains("unicom")) {
            return "CUCC";
        } else if (lowerName.contains("电信") || lowerName.contains("telecom")) {
            return "CTCC";
        } else if (lowerName.contains("广电") || lowerName.contains("broadcasting")) {
            return "CBN";
        } else {
            // URL编码目标运营商名称
            try {
                // Unmatched names are URL-encoded from the original casing, not the lower-cased
                // copy; spaces become "+" and reserved characters are percent-escaped, so "Foo &
                // Bar" gives "Foo+%26+Bar".
                return URLEncoder.encode(operatorName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "URL编码失败", e);
                return "unknown";
            }
        }
    }
}
