package ads.taku;

public interface AuthCallback {
    void onFailure(String str);

    void onComplete();

    void onResult(ActionResult authResult);
}
