/*
 * Listens to rewarded-video events from the ad SDK. Load, failure and play start are only logged.
 * A reward writes its show ID to preferences, and closing the video asks TakuAdManager to load the
 * next one.
 */
package reward;

import android.content.Context;
import android.util.Log;

import ads.taku.TakuAdManager;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

/**
 * 激励视频监听：发放奖励时把展示ID存入 AdReward 的 rewardShowId（首页 onResume 读取），关闭后重新加载。
 */
public final class RewardVideoAdListener implements ATRewardVideoListener {
    public final TakuAdManager manager;
    public final Context context;
    public final boolean rewarded;

    public RewardVideoAdListener(TakuAdManager manager, Context context, boolean rewarded) {
        this.manager = manager;
        this.context = context;
        this.rewarded = rewarded;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("TakuManager", "激励视频广告加载成功");
    }

    @Override
    public void onRewardedVideoAdFailed(AdError adError) {
        Log.e("TakuManager", "激励视频广告加载失败: " + adError.getDesc());
    }

    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
        Log.d("TakuManager", "激励视频广告开始播放");
    }

    @Override
    public void onReward(ATAdInfo adInfo) {
        Log.d("TakuManager", "激励视频广告奖励: " + adInfo.getShowId());
        // apply() updates the in-memory value at once and writes to disk later. Each reward
        // overwrites the previous ID, so only the latest unread one is kept.
        context.getSharedPreferences("AdReward", Context.MODE_PRIVATE).edit()
                .putString("rewardShowId", adInfo.getShowId()).apply();
    }

    @Override
    public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
        Log.d("TakuManager", "激励视频广告关闭");
        // Another video starts loading as soon as one is dismissed.
        manager.loadRewardVideo();
    }
}
