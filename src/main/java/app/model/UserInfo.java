/*
 * Holds the user profile fields the server returns, plus a helper that reads one map entry as
 * text.
 */
package app.model;

import java.util.Map;

/**
 * /api/getUserInfo 返回的用户信息。
 */
public final class UserInfo {
    public String id;
    public String username;
    public int sex;
    public String avatar;
    public String desc;
    public int status;
    public String balance;
    public String registerIp;
    public double lng;
    public double lat;
    public String openId;
    public String createTime;
    public String updateTime;
    public String deleteTime;

    /** The value under key as text, or null when absent. */
    public static String readString(Map<String, Object> data, String key) {
        Object value = data.get(key);
        // String.valueOf keeps numbers readable: an Integer 12 becomes "12" and a Double 1.5
        // becomes "1.5".
        return value == null ? null : String.valueOf(value);
    }
}
