package api;

/**
 * Result of an ApiClient request: the parsed body, or a failure message.
 */
public interface HttpCallback {
    void onSuccess(Object result);

    void onFailure(String message);
}
