/*
 * Follows SplashActivity from launch toward MainActivity. Tests cover the privacy dialog and its
 * two answers, and the permission request with code 1001. They also cover the anti-addiction
 * notice with its once-a-day record, and the splash ad or the timeout without one. Each test
 * arranges preferences, granted permissions or the ad manager's splash ad, then builds a fresh
 * activity with launch(). It then checks dialogs, stored preferences and the next started
 * activity.
 */
package com.obmezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import ads.taku.TakuAdManager;
import com.obmezo.android.ui.splash.SplashActivity;
import java.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The splash screen: privacy consent, permissions, anti-addiction notice, splash ad. */
public class StartupTest extends AppTestBase {
    /**
     * The permissions passed back to onRequestPermissionsResult, or granted up front where a test
     * skips the request; their order matches the result arrays below.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    /**
     * setup runs create, start and resume, so whatever the splash shows on start is already up
     * when this returns.
     */
    static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void firstLaunchShowsPrivacyDialogWithTwoButtons() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私政策", shadowOf(dialog).getTitle().toString());
        assertEquals("同意", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("不同意", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void agreeStoresConsentInitialisesSdksAndAsksForPermissions() {
        SplashActivity activity = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(prefs("PrivacySettings").getBoolean("privacy_agreed", false));
        assertFalse(prefs("PrivacySettings").getBoolean("first_launch", true));
        assertTrue(TakuAdManager.getInstance().initialized);
        // 1001 is also the request code the later tests pass back to onRequestPermissionsResult.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void declineClosesTheApp() {
        SplashActivity activity = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertTrue(activity.isFinishing());
        assertFalse(prefs("PrivacySettings").getBoolean("privacy_agreed", false));
    }

    @Test
    public void laterLaunchSkipsPrivacyDialog() {
        consent();
        launch();
        // A null latest alert means no dialog was ever created on this launch.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deniedPermissionsStillLeadToAntiAddictionNoticeAndConfirmShowsSplashAdThenMain() {
        consent();
        SplashActivity activity = launch();
        // Calls the permission callback directly, as the system would after the prompt. All three
        // permissions are denied, yet the flow must continue to the notice.
        activity.onRequestPermissionsResult(1001, PERMISSIONS, new int[] {PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btn_confirm).performClick();
        // Confirming records today's ISO date as last_show_date, marking the notice as shown
        // today.
        assertEquals(LocalDate.now().toString(), prefs("anti_addiction_pref").getString("last_show_date", ""));
        assertTrue(activity.adShown);
        assertTrue(activity.splashContainer.getChildCount() > 0);
        // The move to MainActivity is posted, so idling is needed before the started intent can be
        // read.
        idleFor(0);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsAndNoticeAlreadyShownTodayGoStraightToSplashAd() {
        consent();
        noticeShownToday();
        // With permissions already granted and the notice already recorded, no dialog appears and
        // the splash ad shows straight from launch.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        SplashActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.adShown);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitOnAntiAddictionNoticeClosesTheScreen() {
        consent();
        SplashActivity activity = launch();
        activity.onRequestPermissionsResult(1001, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
        // Exit leaves last_show_date unset, so the notice is not recorded as shown.
        assertEquals("", prefs("anti_addiction_pref").getString("last_show_date", ""));
    }

    @Test
    public void splashTimeoutGoesToMainWhenNoAdShows() {
        consent();
        noticeShownToday();
        shadowOf(app()).grantPermissions(PERMISSIONS);
        // With no splash ad, nothing shows at launch and the activity waits. Five seconds of
        // looper time then trigger the timeout that starts the next activity and finishes.
        TakuAdManager.getInstance().splashAd = null;
        SplashActivity activity = launch();
        assertFalse(activity.adShown);
        assertFalse(activity.isFinishing());
        idleFor(5000);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
