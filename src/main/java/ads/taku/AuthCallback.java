/*
 * Receives the real-name verification flow's failure message, completion signal or result.
 */
package ads.taku;

public interface AuthCallback {
    void onFailure(String message);

    void onComplete();

    void onResult(ActionResult authResult);
}
