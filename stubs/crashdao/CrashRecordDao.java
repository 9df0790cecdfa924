// Stand-in for the crash collector's record table: paths of uploaded logs that could not be deleted.
package crashdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import crashrecord.CrashRecord;

public final class CrashRecordDao {
    private static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS crash_record (path TEXT PRIMARY KEY, time INTEGER)");
    }

    public boolean exists(SQLiteDatabase db, String path) {
        createTable(db);
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM crash_record WHERE path = ?", new String[] {path})) {
            return cursor.moveToFirst();
        }
    }

    public void insert(SQLiteDatabase db, CrashRecord record) {
        createTable(db);
        db.execSQL("INSERT OR REPLACE INTO crash_record (path, time) VALUES (?, ?)", new Object[] {record.path, record.time});
    }
}
