// Stand-in for the crash collector's record of an uploaded log file.
package crashrecord;

public final class CrashRecord {
    public String path;
    public long time;
}
