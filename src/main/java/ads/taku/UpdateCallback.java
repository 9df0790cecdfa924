/*
 * Callback with one method for a finished update and one for an error message.
 */
package ads.taku;

/**
 * 更新回调接口
 */
public interface UpdateCallback {
    void onComplete();
    void onError(String error);
}
