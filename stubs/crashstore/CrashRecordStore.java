// Stand-in for the crash collector's record store: opens its database once the collector has an app context.
package crashstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crash.CrashGlobals;
import crashdao.CrashRecordDao;

public final class CrashRecordStore {
    private static CrashRecordStore instance;
    public CrashRecordDao helper;
    public SQLiteDatabase database;

    public static synchronized CrashRecordStore getInstance() {
        if (instance == null) {
            instance = new CrashRecordStore();
            Context context = CrashGlobals.appContext;
            if (context != null) {
                instance.database = context.openOrCreateDatabase("npth_crash.db", Context.MODE_PRIVATE, null);
                instance.helper = new CrashRecordDao();
            }
        }
        return instance;
    }
}
