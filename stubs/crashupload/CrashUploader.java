// Stand-in for the crash collector's uploader: there is no crash server to reach, so nothing is sent.
package crashupload;

public final class CrashUploader {
    public final int code;

    private CrashUploader(int code) {
        this.code = code;
    }

    // Code 0 would mean sent; the stand-in always answers -1 (not sent), so logs stay for a later scan.
    public static CrashUploader upload(String path, String body, Object file) {
        return new CrashUploader(-1);
    }
}
