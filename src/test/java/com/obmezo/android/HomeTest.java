/*
 * Robolectric tests of the home tab, run against MainActivity after consent is given and today's
 * notice is marked shown. They call the page's JavaScript bridge directly and read back what
 * reaches the page through the WebView's last evaluated script. They advance the main looper with
 * idleFor, so posted work and ad timers run.
 */
package com.obmezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import ads.taku.TakuAdManager;
import app.eventbridge.EventBusManager;
import app.eventbridge.WebViewJsBridge;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obmezo.android.ui.home.HomeFragment;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The home tab: WebView portal, its JavaScript bridge, and the home ads. */
public class HomeTest extends AppTestBase {
    ActivityController<MainActivity> controller;

    /**
     * Consent and today's notice come first, so neither the privacy prompt nor the anti-addiction
     * dialog sits over the tabs. The controller is kept so tests can pause, resume or destroy the
     * activity later.
     */
    MainActivity open() {
        consent();
        noticeShownToday();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * The tab fragment is the nav host's primary navigation fragment, not a direct child of the
     * activity.
     */
    static HomeFragment home(MainActivity activity) {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static void selectTab(MainActivity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(id);
        // idleFor(0) runs the tasks the selection posted, so navigation has finished on return.
        idleFor(0);
    }

    static WebViewJsBridge bridge() {
        // Returns the object the fragment registered on the static WebView under the name
        // AndroidBridge.
        return (WebViewJsBridge) shadowOf(HomeFragment.webView).getJavascriptInterface("AndroidBridge");
    }

    static String lastScript() {
        return shadowOf(HomeFragment.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void webViewIsCreatedOnceLoadsTheUrlSurvivesTabSwitchAndDiesWithMainActivity() {
        MainActivity activity = open();
        WebView webView = HomeFragment.webView;
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getAllowFileAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertTrue(HomeFragment.currentUrl.startsWith("https://"));
        assertEquals(HomeFragment.currentUrl, shadowOf(webView).getLastLoadedUrl());
        View root = home(activity).getView();
        // The WebView carries no web_view id, yet it is the fragment root's direct child.
        assertNull(root.findViewById(R.id.web_view));
        assertSame(root, webView.getParent());
        String page = "http://h5.portal.example/game";
        // A link followed inside the page must become currentUrl and be loaded in the same
        // WebView.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page);
        selectTab(activity, R.id.navigation_mine);
        selectTab(activity, R.id.navigation_home);
        // After leaving home and returning, the same WebView is re-parented into the current
        // fragment view and still shows the followed page.
        assertSame(webView, HomeFragment.webView);
        assertSame(home(activity).getView(), webView.getParent());
        assertEquals(page, HomeFragment.currentUrl);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        controller.pause().stop().destroy();
        assertNull(HomeFragment.webView);
    }

    @Test
    public void bridgeShowsToastsSavesAndReturnsDataAndAnswersDeviceInfo() throws Exception {
        open();
        bridge().showToast("你好");
        idleFor(0);
        assertEquals("你好", toast());
        bridge().saveData("coins", "12");
        idleFor(0);
        // saveData keeps only the latest pair, stored as JSON under lastData in VueData.
        assertEquals("{\"key\":\"coins\",\"value\":\"12\"}", prefs("VueData").getString("lastData", ""));
        // getData returns an empty string at once. The value reaches the page through a
        // dataReceived event instead, guarded by a window.vueEventBus check.
        assertEquals("", bridge().getData("lastData"));
        idleFor(0);
        assertEquals("if (window.vueEventBus) { window.vueEventBus.emit(\"dataReceived\", "
                + "{\"key\":\"lastData\",\"value\":\"{\\\"key\\\":\\\"coins\\\",\\\"value\\\":\\\"12\\\"}\"}); }", lastScript());
        // Quotes, a backslash and a newline must survive the JSON round trip unchanged.
        String note = "say \"hi\"\\\n";
        bridge().saveData("note", note);
        idleFor(0);
        assertEquals(note, new JSONObject(prefs("VueData").getString("lastData", "")).getString("value"));
        assertTrue(bridge().getDeviceInfo().contains("\"platform\":\"Android\""));
        // An event with no registered listener is only logged by EventBusManager.
        bridge().emitToJava("noSuchEvent", "x");
        idleFor(0);
        assertTrue(ShadowLog.getLogsForTag("EventBusManager").stream().anyMatch(l -> l.msg.contains("未找到事件监听器: noSuchEvent")));
    }

    @Test
    public void nothingIsSentToThePageWhileNoWebViewIsSet() {
        open();
        String before = lastScript();
        // With no WebView set on EventBusManager, emitToVue must evaluate nothing, so the last
        // script stays as it was.
        EventBusManager.getInstance().webView = null;
        EventBusManager.getInstance().emitToVue("dataReceived", "{}");
        idleFor(0);
        assertEquals(before, lastScript());
    }

    @Test
    public void playInterstitialAdShowsTheReadyInterstitial() {
        open();
        // After consent, the SDK has an interstitial ready, which the bridge event then shows.
        assertTrue(TakuAdManager.getInstance().interstitialAd.isAdReady());
        bridge().emitToJava("playInterstitialAd", "");
        idleFor(0);
        assertTrue(ShadowLog.getLogsForTag("TakuManager").stream().anyMatch(l -> l.msg.equals("插屏广告展示")));
    }

    @Test
    public void rewardedVideoNeedsALoginSelectsMineAndTellsThePageOnce() {
        MainActivity activity = open();
        // No token is stored yet, so the request is turned away.
        bridge().emitToJava("playRewardedVideo", "");
        idleFor(0);
        assertEquals("请先登录！", toast());
        assertEquals(R.id.navigation_mine, ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getSelectedItemId());
        selectTab(activity, R.id.navigation_home);
        login("home-reward");
        // status 1 in UserToken marks an active user; 0, as in the next test, marks a frozen one.
        prefs("UserToken").edit().putInt("status", 1).commit();
        bridge().emitToJava("playRewardedVideo", "");
        idleFor(0);
        // The reward's show ID must already be stored, as RewardVideoAdListener.onReward writes
        // it.
        String showId = prefs("AdReward").getString("rewardShowId", "");
        assertTrue(!showId.isEmpty());
        // Pausing and then resuming sends rewardVideoAdRewarded with that ID and clears the stored
        // ID, so the page is told only once.
        controller.pause().resume();
        idleFor(0);
        assertTrue(lastScript().contains("\"rewardVideoAdRewarded\", {\"adid\":\"" + showId + "\"}"));
        assertEquals("", prefs("AdReward").getString("rewardShowId", ""));
    }

    @Test
    public void frozenUserGetsAToastInsteadOfTheVideo() {
        open();
        login("home-frozen");
        prefs("UserToken").edit().putInt("status", 0).commit();
        bridge().emitToJava("playRewardedVideo", "");
        idleFor(0);
        assertEquals("该用户已被冻结！", toast());
        // The ready ad is left unused.
        assertTrue(TakuAdManager.getInstance().rewardVideoAd.isAdReady());
    }

    @Test
    public void resumeAndPauseAreSentToThePage() {
        open();
        controller.pause();
        idleFor(0);
        assertTrue(lastScript().contains("\"pauseRedPacket\""));
        controller.resume();
        idleFor(0);
        assertTrue(lastScript().contains("\"resumeRedPacket\""));
    }

    @Test
    public void bannerAndNativeAdsFillTheirContainersAndTheNativeAdRotates() {
        MainActivity activity = open();
        // One second of looper time lets the banner and the first native ad load.
        idleFor(1000);
        ViewGroup root = (ViewGroup) home(activity).getView();
        ViewGroup banner = root.findViewById(R.id.banner_container);
        ViewGroup nativeAd = root.findViewById(R.id.native_container);
        assertSame(TakuAdManager.getInstance().bannerView, banner.getChildAt(0));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        View first = nativeAd.getChildAt(0);
        assertNotNull(first);
        // After 10 seconds the rotation loads a new native ad, so the container's first child is
        // replaced.
        idleFor(10000);
        assertNotSame(first, nativeAd.getChildAt(0));
    }
}
