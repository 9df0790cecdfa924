package com.obmezo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.BackendServer;

/** Shared set-up: the backend stand-in on the configured port, fresh app singletons per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) server = BackendServer.start(port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    /** The port of the server that the app is set to call (R.string.api_base_url). */
    static int port() {
        return Uri.parse(app().getString(R.string.api_base_url)).getPort();
    }

    /** The app keeps singletons in statics; each test starts from a fresh application. */
    @After
    public void resetSingletons() throws InterruptedException {
        // Replies still on their way would reach the next test's singletons.
        okhttp3.Dispatcher requests = api.ApiClient.getInstance().client.dispatcher();
        requests.cancelAll();
        for (int i = 0; i < 200 && requests.runningCallsCount() > 0; i++) Thread.sleep(10);
        ads.taku.TakuAdManager.instance = null;
        ads.taku.TokenStore.instance = null;
        ads.taku.PrivacySettings.instance = null;
        ads.taku.AppGuardManager.instance = null;
        ads.taku.UpdateManager.instance = null;
        ads.taku.RealNameAuthManager.instance = null;
        ads.taku.WeChatLoginManager.instance = null;
        antiaddiction.AntiAddictionManager.instance = null;
        app.eventbridge.EventBusManager.instance = null;
        com.obmezo.android.ui.home.HomeFragment.webView = null;
        com.obmezo.android.ui.home.HomeFragment.urlLoaded = false;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Consent given, as the privacy dialog's "同意" stores it, and the SDKs initialised. */
    protected static void consent() {
        prefs("PrivacySettings").edit().putBoolean("privacy_agreed", true).putBoolean("first_launch", false).commit();
        ((MyApplication) app()).initSdks();
    }

    /** Marks today's anti-addiction notice as shown. */
    protected static void noticeShownToday() {
        prefs("anti_addiction_pref").edit().putString("last_show_date", LocalDate.now().toString()).commit();
    }

    /** Logs in as the stand-in server's user for this WeChat code. */
    protected static BackendServer.User login(String code) {
        BackendServer.User user = server.user(code);
        prefs("UserToken").edit().putString("token", server.issueToken(user)).commit();
        return user;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
