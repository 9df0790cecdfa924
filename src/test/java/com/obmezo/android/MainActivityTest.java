/*
 * Robolectric tests of MainActivity's start-up gates and tabs. Each test seeds the preferences a
 * gate reads before building the activity, then checks dialogs, stored values and whether the
 * activity finishes. Play-time values are in milliseconds, so 18000000 is five hours.
 */
package com.obmezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import androidx.navigation.Navigation;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** MainActivity's gates (ban, daily play time, anti-addiction notice), its tabs and the start-up update check. */
public class MainActivityTest extends AppTestBase {
    static String today() {
        return LocalDate.now().toString();
    }

    @Test
    public void bottomNavigationSwitchesBetweenHomeAndMine() {
        consent();
        noticeShownToday();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.id.navigation_home, Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main).getCurrentDestination().getId());
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_mine);
        idleFor(0);
        assertEquals(R.id.navigation_mine, Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main).getCurrentDestination().getId());
    }

    @Test
    public void loginBanShowsRemainingMinutesAndClosesOnConfirm() {
        // The ban began 9.5 minutes ago. The 30-second offset keeps the expected remaining time
        // away from a minute boundary, so the message reads 20 minutes while the test runs.
        prefs("game_time_limit_pref").edit().putBoolean("is_banned", true)
                .putLong("ban_start_time", System.currentTimeMillis() - 10 * 60000L + 30000L).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录限制", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("剩余时间：20分钟"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newDayResetsDailyPlayTime() {
        // Only create runs, so the day change is handled there: yesterday's total is reset to 0
        // and today's date is stored.
        noticeShownToday();
        prefs("game_time_limit_pref").edit().putString("last_play_date", LocalDate.now().minusDays(1).toString())
                .putLong("daily_play_time", 18000000L).commit();
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(0L, prefs("game_time_limit_pref").getLong("daily_play_time", -1));
        assertEquals(today(), prefs("game_time_limit_pref").getString("last_play_date", ""));
    }

    @Test
    public void playTimeLimitShowsDialogThatStartsTheBanAndCloses() {
        // Five hours already played today brings up the limit dialog; its confirm button starts
        // the ban and closes the activity.
        prefs("game_time_limit_pref").edit().putString("last_play_date", today()).putLong("daily_play_time", 18000000L).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(prefs("game_time_limit_pref").getBoolean("is_banned", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeInFrontIsAddedToDailyPlayTime() {
        consent();
        noticeShownToday();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // One simulated minute in the foreground is added when the activity pauses; the upper
        // bound allows less than one second of extra time.
        idleFor(60000);
        controller.pause();
        long playTime = prefs("game_time_limit_pref").getLong("daily_play_time", 0);
        assertTrue(playTime >= 60000L && playTime < 61000L);
    }

    @Test
    public void antiAddictionNoticeOnceADayThenUpdateCheckAtTheServer() {
        consent();
        // Without today's date stored, the notice appears, and the update check has not finished
        // while the notice is open.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertFalse(updateChecked());
        notice.findViewById(R.id.btn_confirm).performClick();
        assertEquals(today(), prefs("anti_addiction_pref").getString("last_show_date", ""));
        assertTrue(!notice.isShowing() && !activity.isFinishing());
        // StartupUpdateCallback(13) logs this only on /api/checkVersion's reply.
        await(MainActivityTest::updateChecked);
    }

    /**
     * True once the start-up callback has logged completion under the MainActivity tag; await
     * polls it while running the main looper.
     */
    static boolean updateChecked() {
        return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("检查更新完成"));
    }
}
