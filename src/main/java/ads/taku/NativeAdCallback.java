/*
 * Callback interface through which a native ad reports loading, failure, impressions, clicks,
 * closing and video playback events.
 */
package ads.taku;

public interface NativeAdCallback {
    void onClick();

    void onClose();

    void onVideoStart();

    void onImpressed();

    void onVideoEnd();

    void onNativeAdFailed(String error);

    void onVideoProgress(int progress);

    void onNativeAdLoaded();
}
