/*
 * Gathers three guards behind one process-wide instance built from the application context:
 * last-known device location, a login ban kept in the "game_time_limit_pref" preferences, and a
 * launch-time crash log scan. The ban is set by DialogClickHandler in mode 1, which writes
 * is_banned and ban_start_time; isBanned only reads that state and clears it once the timeout has
 * passed. scanCrashLogs first ages out the crash history file, then on launcher scenes uploads up
 * to 50 crash logs and records in a store any file that was uploaded but not removed.
 */
package ads.taku;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bytedance.sdk.component.utils.sl;
import com.bytedance.sdk.openadsdk.api.plugin.xr_2;

import crash.CrashGlobals;
import crashdao.CrashRecordDao;
import crashfiles.CrashFiles;
import crashfilter.CrashFileFilter;
import crashrecord.CrashRecord;
import crashstore.CrashRecordStore;
import crashupload.CrashUploader;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import loader.Decodable;
import loader.DefaultServiceProvider;
import loader.Loader;
import loader.LoaderArgs;

import org.json.JSONObject;

/**
 * 位置权限、游戏时长限制与崩溃日志扫描
 */
public final class AppGuardManager implements Decodable {

    /** 实例对象 */
    public static volatile AppGuardManager instance;

    /** 位置权限管理器实例 */
    public static AppGuardManager locationInstance;

    /**
     * Application context assigned in getInstance, so the static singleton does not keep an
     * Activity alive; every other method here reads preferences and system services through it.
     */
    public Context context;

    /**
     * 获取单例
     */
    public static AppGuardManager getInstance(Context context) {
        // Double-checked locking: the outer null test skips the lock on the common path, and the
        // inner test stops two threads that both saw null from building two instances. Once the
        // instance exists, the context passed by later callers is ignored.
        if (instance == null) {
            synchronized (AppGuardManager.class) {
                if (instance == null) {
                    AppGuardManager manager = new AppGuardManager();
                    manager.context = context.getApplicationContext();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    // ========== 位置相关方法 ==========

    public Location getLocation() {
        // Either fine or coarse permission is enough; with neither, the method returns null before
        // touching LocationManager.
        if (!hasLocationPermission()) {
            Log.w("LocationPermissionManager", "没有位置权限，无法获取位置信息");
            return null;
        }

        // Only cached last-known fixes are read and no new fix is requested, so the result can be
        // stale, or null even with providers enabled. Any exception, such as a SecurityException
        // if permission is revoked in between, becomes a null return.
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;

            // 尝试GPS定位
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Log.d("LocationPermissionManager", "尝试GPS定位");
            }

            // 如果GPS不可用，尝试网络定位
            if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                Log.d("LocationPermissionManager", "尝试网络定位");
            }

            if (location != null) {
                Log.d("LocationPermissionManager", "获取到位置信息: " +
                        location.getLatitude() + ", " + location.getLongitude());
            } else {
                Log.w("LocationPermissionManager", "无法获取位置信息，可能原因：1.定位服务未开启 2.没有最近的位置记录");
            }

            return location;
        } catch (Exception e) {
            Log.e("LocationPermissionManager", "获取位置信息失败", e);
            return null;
        }
    }

    /**
     * 检查是否有位置权限
     */
    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // ========== 游戏时长限制相关方法 ==========

    /** 禁止登录时长（毫秒） */
    private static final long LOGIN_TIMEOUT_MS = 1800000; // 30分钟

    /**
     * 检查是否处于禁止登录状态
     */
    public boolean isBanned() {
        // Same preferences file and keys that DialogClickHandler mode 1 writes when it starts a
        // ban.
        SharedPreferences prefs = context.getSharedPreferences("game_time_limit_pref", Context.MODE_PRIVATE);
        boolean isBanned = prefs.getBoolean("is_banned", false);

        if (!isBanned) {
            return false;
        }

        // 检查禁止登录是否已过期（重新计算时间）
        long banStartTime = prefs.getLong("ban_start_time", 0L);
        long currentTime = System.currentTimeMillis();

        // Example: banned at 1,000,000 ms and checked at 2,800,000 ms, the difference of 1,800,000
        // reaches LOGIN_TIMEOUT_MS (30 minutes), so the ban is lifted; at 2,799,999 it still
        // holds. A missing ban_start_time reads as 0, which makes the difference huge and clears
        // the ban at once.
        if (currentTime - banStartTime >= LOGIN_TIMEOUT_MS) {
            // 禁止登录时间已过，清除禁止登录状态
            SharedPreferences.Editor editor = context.getSharedPreferences("game_time_limit_pref", Context.MODE_PRIVATE).edit();
            editor.putBoolean("is_banned", false);
            editor.remove("ban_start_time");
            editor.apply();

            Log.d("GameTimeLimitManager", "清除禁止登录状态");
            return false;
        }

        return true;
    }

    // ========== 崩溃日志扫描 ==========

    public void scanCrashLogs(boolean isLauncherScene) {
        // 检查历史管理，超过一天则清除崩溃历史
        try {
            // history_time reads -1 when absent, so the first call only stamps the current time;
            // later calls delete crash_history once more than 86,400,000 ms (24 hours) have passed
            // since that stamp, then restart the window. This aging runs on every call, whether or
            // not it is a launcher scene.
            SharedPreferences sp = xr_2.xr(context, "npth", Context.MODE_PRIVATE);
            long historyTime = sp.getLong("history_time", -1);
            if (historyTime < 0) {
                sp.edit().putLong("history_time", System.currentTimeMillis()).apply();
            } else if ((System.currentTimeMillis() - historyTime) > 86400000L) {
                File file = new File(CrashFiles.getRootDir(context), "crash_history");
                if (file.exists()) {
                    file.delete();
                }
                sp.edit().putLong("history_time", System.currentTimeMillis()).apply();
            }
        } catch (Exception e) {
            sl.ms(e);
        }

        // Only launcher scenes go on to scan and upload logs.
        if (!isLauncherScene) {
            return;
        }

        // Files in CrashLogJava are listed through CrashFileFilter; if the directory is missing or
        // the listing fails, logFiles stays null and the scan ends.
        File crashDir = new File(CrashFiles.getRootDir(context), "CrashLogJava");
        File[] logFiles = null;
        if (crashDir.exists()) {
            if (TextUtils.isEmpty(".npth")) {
                logFiles = crashDir.listFiles();
            } else {
                logFiles = crashDir.listFiles(new CrashFileFilter());
            }
        }

        if (logFiles == null) return;

        // File's natural order compares pathnames, so reversing it sorts by descending path before
        // the cap below, and the cap keeps the 50 files that sort last by name.
        Arrays.sort(logFiles, Collections.reverseOrder());

        int count = 0;
        for (File logFile : logFiles) {
            // count is incremented before the test, so files 1 through 50 are handled and the 51st
            // breaks out; files past the cap wait for a later scan.
            if (++count > 50) break;
            // Each file gets its own try, so a log that fails to parse or upload is skipped and
            // the loop moves on to the next one.
            try {
                // 已记录过的日志直接删除
                CrashRecordStore store = CrashRecordStore.getInstance();
                String absolutePath = logFile.getAbsolutePath();
                boolean shouldDelete;
                // The store instance is the lock for every DAO access here, both this lookup and
                // the insert below; a null helper means no path counts as recorded.
                synchronized (store) {
                    CrashRecordDao dao = store.helper;
                    if (dao != null) {
                        shouldDelete = dao.exists(store.database, absolutePath);
                    } else {
                        shouldDelete = false;
                    }
                }
                // A path already in the store was uploaded earlier but survived deletion, so it is
                // deleted now instead of being uploaded a second time.
                if (shouldDelete) {
                    if (logFile.exists()) logFile.delete();
                    continue;
                }

                // Files that parse to null, or whose JSON part is null, are left on disk
                // untouched.
                com.bumptech.glide.manager.q_2 data = CrashFiles.parse(logFile.getAbsolutePath());
                if (data == null) continue;

                JSONObject jsonObject = (JSONObject) data.q;
                if (jsonObject == null) continue;

                String logName = logFile.getName();
                if ((jsonObject != null || !TextUtils.isEmpty(logName))
                        && !logName.startsWith("launch_")
                        && !logName.startsWith("anr_")
                        && logName.startsWith("java_")
                        && jsonObject.optInt("is_dart") != 1) {
                    jsonObject.optInt("isJava");
                }

                ((JSONObject) data.q).put("upload_scene", "launch_scan");
                // The JSON was tagged with upload_scene "launch_scan" just above, and a response
                // code of 0 counts as success; after a failed upload the file stays and is retried
                // on the next launcher scan.
                boolean uploadState = CrashUploader.upload((String) data.p, jsonObject.toString(), data.o).code == 0;
                // True when the upload succeeded and the file either no longer exists or could not
                // be deleted; storing its path with the current time lets the lookup above remove
                // it on a later scan.
                if (uploadState && !(logFile.exists() && logFile.delete())) {
                    // 上传成功但文件删除失败时记录到数据库
                    CrashRecordStore recordStore = CrashRecordStore.getInstance();
                    CrashRecord logData = new CrashRecord();
                    logData.path = logFile.getAbsolutePath();
                    logData.time = System.currentTimeMillis();
                    synchronized (recordStore) {
                        CrashRecordDao dao = recordStore.helper;
                        if (dao != null) {
                            dao.insert(recordStore.database, logData);
                        }
                    }
                }
            } catch (Exception e) {
                Context appContext = CrashGlobals.appContext;
            }
        }
    }

    @Override
    public Loader createHandler(LoaderArgs loaderArgs) {
        // Returns a new DefaultServiceProvider on each call, built from the stored application
        // context; loaderArgs is not used.
        DefaultServiceProvider provider = new DefaultServiceProvider(context, 0);
        return provider;
    }
}
