/*
 * Reply body of the version check: a status code and message.
 */
package ads.taku;

/**
 * /api/checkVersion 的响应。
 */
public final class VersionCheckResponse {
    public int code;
    public String message;
}
