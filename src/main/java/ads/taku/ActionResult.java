/*
 * Immutable result of a real-name check: whether it succeeded, a message, the verified name and ID
 * number, and whether the person is an adult.
 */
package ads.taku;

/**
 * 实名认证结果。
 */
public final class ActionResult {
    public final boolean success;
    public final String message;
    public final String realName;
    public final String idNumber;
    public final boolean adult;

    public ActionResult(boolean success, String message, String realName, String idNumber, boolean adult) {
        this.success = success;
        this.message = message;
        this.realName = realName;
        this.idNumber = idNumber;
        this.adult = adult;
    }
}
