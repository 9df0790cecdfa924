/*
 * Drives the mine tab of MainActivity under Robolectric against a local BackendServer. open()
 * launches the main screen and returns the fragment behind the mine tab, and wechatAnswers() feeds
 * a WeChat authorisation reply through WXEntryActivity into that fragment. Each test then reads
 * the fragment's binding views, toasts, dialogs and shared preferences. Tests use await where a
 * network reply is pending and idleFor where the work is delayed on the main looper. Tests that
 * stop the server restart it on the same port in a finally block so later tests still reach a
 * backend.
 */
package com.obmezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import ads.taku.DeviceInfoUtils;
import ads.taku.WeChatLoginManager;
import api.ApiClient;
import app.profile.RealNameAuthCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obmezo.android.ui.profile.ProfileFragment;
import com.obmezo.android.ui.withdraw.WithdrawActivity;
import com.obmezo.android.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import server.BackendServer;

/** The mine tab: WeChat login, user info and tasks, real-name check, logout, update check, withdraw. */
public class ProfileTest extends AppTestBase {
    MainActivity activity;

    /**
     * Consent and today's notice are recorded before the activity is built. The activity is kept
     * in the field so tests can switch tabs or read the intents it started.
     */
    ProfileFragment open() {
        consent();
        noticeShownToday();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_mine);
        // Runs the posted main-looper work so the navigation transaction from setSelectedItemId
        // has finished before the fragment lookup below.
        idleFor(0);
        // The nav host fragment's child manager holds the destinations, and its primary navigation
        // fragment is the destination currently shown, here the mine tab.
        return (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Casts to TextView, so it also reads Buttons such as realNameButton, since Button extends
     * TextView; any other view type throws ClassCastException.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Simulates WeChat handing control back to the app. A SendAuth.Resp with the given errCode and
     * code goes to the onResp of a freshly created WXEntryActivity, and the looper is then idled
     * so posted UI work such as toasts has run. errCode 0 with a code is the success path; -2 and
     * -4 are WeChat's user-cancel and auth-denied codes.
     */
    static void wechatAnswers(ProfileFragment fragment, int errCode, String code) {
        // Set before onResp so the reply reaches this test's fragment rather than a callback left
        // on the shared manager instance.
        WeChatLoginManager.getInstance().callback = new RealNameAuthCallback(fragment);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        idleFor(0);
    }

    @Test
    public void loggedOutShowsPlaceholdersAndLoginSaysWeChatIsMissing() {
        ProfileFragment fragment = open();
        assertEquals(View.VISIBLE, fragment.binding.loginButton.getVisibility());
        assertEquals(View.GONE, fragment.binding.logoutButton.getVisibility());
        assertTrue(text(fragment.binding.nameText).endsWith("游戏玩家"));
        assertTrue(text(fragment.binding.idText).endsWith("ID: ------"));
        assertEquals("0", text(fragment.binding.checkedCountText));
        assertEquals("0", text(fragment.binding.itemCountText));
        fragment.binding.loginButton.performClick();
        idleFor(0);
        assertEquals("微信登录失败: 请先安装微信", toast());
    }

    @Test
    public void weChatCancelAndDenialAreToasted() {
        ProfileFragment fragment = open();
        // Each error code produces its own toast, checked right after the reply, so the second
        // reply's toast replaces the first.
        wechatAnswers(fragment, -2, null);
        assertEquals("已取消微信登录", toast());
        wechatAnswers(fragment, -4, null);
        assertEquals("微信登录失败: 用户拒绝授权", toast());
    }

    @Test
    public void weChatCodeLogsInLoadsUserAndTasksThenOffersRealNameCheck() {
        ProfileFragment fragment = open();
        // Registers a backend user for this WeChat code. Setting the first task's currentCount to
        // 1 before login is what makes the checked count read 1 after login; the item count is
        // expected to be 2.
        BackendServer.User user = server.user("wx-code-1");
        user.tasks.get(0).put("currentCount", 1);
        wechatAnswers(fragment, 0, "wx-code-1");
        assertEquals("微信登录成功", toast());
        // Login, then user info and task loading, are network round trips, so the test polls until
        // the name appears and then until the item count arrives instead of idling a fixed time.
        await(() -> text(fragment.binding.nameText).equals(user.username));
        await(() -> text(fragment.binding.itemCountText).equals("2"));
        assertEquals("ID: " + user.id, text(fragment.binding.idText));
        assertEquals("1", text(fragment.binding.checkedCountText));
        assertEquals(View.VISIBLE, fragment.binding.logoutButton.getVisibility());
        // The user id is kept in the UserToken preferences as a string, not an int.
        assertEquals(String.valueOf(user.id), prefs("UserToken").getString("user_id", ""));
        // The real-name reminder is expected only after a delay following login, so two seconds of
        // looper time are advanced before it is looked for.
        idleFor(2000);
        assertEquals("实名认证提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The negative button declines the check for now; the flag it writes in
        // real_name_auth_pref is what the next assertion reads.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertTrue(prefs("real_name_auth_pref").getBoolean("login_after_auth_prompt", false));
    }

    @Test
    public void leavingTheMineTabBeforeThePostLoginCheckSkipsThePrompt() {
        ProfileFragment fragment = open();
        BackendServer.User user = server.user("wx-code-leave");
        wechatAnswers(fragment, 0, "wx-code-leave");
        await(() -> text(fragment.binding.nameText).equals(user.username));
        HomeTest.selectTab(activity, R.id.navigation_home);
        idleFor(2000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aPhoneScreenIsReportedAsAPhone() {
        consent();
        assertEquals("phone", DeviceInfoUtils.collectDeviceInfo(app()).deviceType);
    }

    @Test
    public void loginNetworkFailureIsToasted() throws Exception {
        ProfileFragment fragment = open();
        // With the server stopped, the login request fails at the connection level and surfaces as
        // a toast with the network-failure prefix. The server field is reassigned in finally so
        // later tests talk to the new instance.
        server.stop();
        try {
            wechatAnswers(fragment, 0, "wx-offline");
            await(() -> toast().startsWith("网络请求失败: "));
        } finally {
            server = BackendServer.start(port());
        }
    }

    @Test
    public void unknownTokenClearsItAndShowsLoggedOut() {
        // The backend does not know this token, so loading user info with it must clear the stored
        // token and fall back to the logged-out view.
        prefs("UserToken").edit().putString("token", "no-such-token").commit();
        ProfileFragment fragment = open();
        await(() -> prefs("UserToken").getString("token", "").isEmpty());
        assertEquals(View.VISIBLE, fragment.binding.loginButton.getVisibility());
    }

    @Test
    public void frozenUserIsToasted() {
        // login sets up a logged-in backend user. Status 0 marks that user frozen, which must be
        // toasted and also stored as status 0 in UserToken.
        login("frozen-user").status = 0;
        open();
        await(() -> "该用户已被冻结！".equals(toast()));
        assertEquals(0, prefs("UserToken").getInt("status", -1));
    }

    /**
     * Exercises the validation order: an empty name is checked first, then the ID length, then the
     * ID format. Only a well-formed 18-character ID passes and stores an adult record.
     */
    @Test
    public void realNameDialogChecksInputAndStoresAValidAdultRecord() {
        ProfileFragment fragment = open();
        fragment.binding.realNameButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.name_input);
        EditText id = dialog.findViewById(R.id.id_input);
        View verify = dialog.findViewById(R.id.verify_button);
        verify.performClick();
        assertEquals("请输入真实姓名", name.getError().toString());
        name.setText("张三");
        // 17 characters, one short of 18, so the length check fires.
        id.setText("11010119900307123");
        verify.performClick();
        assertEquals("请输入正确的身份证号码", id.getError().toString());
        // 18 characters ending in the letter A, so the length passes but the format check fires.
        id.setText("11010119900307123A");
        verify.performClick();
        assertEquals("身份证号码格式不正确", id.getError().toString());
        // None of the failed attempts may have marked the user authenticated.
        assertFalse(prefs("real_name_auth_pref").getBoolean("is_authenticated", false));
        // 110101, then birth date 19900307, then 1234: an adult birth date, so verification
        // succeeds.
        id.setText("110101199003071234");
        verify.performClick();
        // The outcome appears in a second dialog. Only its confirm button completes the flow,
        // which triggers the toast, stores the record and relabels the button.
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.auth_success_title), text(result.findViewById(R.id.result_title)));
        result.findViewById(R.id.result_confirm).performClick();
        idleFor(0);
        assertEquals("实名认证成功！", toast());
        assertEquals("张三", prefs("real_name_auth_pref").getString("real_name", ""));
        assertTrue(prefs("real_name_auth_pref").getBoolean("is_adult", false));
        assertEquals("✅ 已实名认证", text(fragment.binding.realNameButton));
        // Once authenticated, the same button opens an alert with the stored information instead
        // of the input dialog.
        fragment.binding.realNameButton.performClick();
        assertEquals("实名认证信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void impossibleBirthDateFailsAndMinorGetsTheReminder() {
        ProfileFragment fragment = open();
        fragment.binding.realNameButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_input)).setText("李四");
        ((EditText) dialog.findViewById(R.id.id_input)).setText("110101199013071234");
        // The birth field is 19901307, month 13. Length and format are correct, so the failure
        // comes from the birth-date check.
        dialog.findViewById(R.id.verify_button).performClick();
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.auth_failed_title), text(result.findViewById(R.id.result_title)));
        result.findViewById(R.id.result_confirm).performClick();
        assertEquals("实名认证失败: 身份证号码中的出生日期无效", toast());
        fragment.binding.realNameButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_input)).setText("李四");
        // Turns 18 tomorrow.
        String birth = LocalDate.now().minusYears(18).plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        ((EditText) dialog.findViewById(R.id.id_input)).setText("110101" + birth + "1234");
        // The ID is region 110101, the eight-digit yyyyMMdd birth date and 1234. Being one day
        // short of 18, the user is a minor, so confirming stores is_adult false and raises the
        // minor reminder.
        dialog.findViewById(R.id.verify_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.result_confirm).performClick();
        idleFor(0);
        // The default is true, so a missing key would fail; the record must store false
        // explicitly.
        assertFalse(prefs("real_name_auth_pref").getBoolean("is_adult", true));
        assertEquals("未成年用户提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void logoutClearsTheTokenAndShowsLoggedOut() {
        // A logged-in user is set up before opening, so the fragment starts in the logged-in
        // state.
        BackendServer.User user = login("logout-user");
        ProfileFragment fragment = open();
        // Both getUserInfo requests (view created, resumed) must be answered before logging out.
        await(() -> text(fragment.binding.nameText).equals(user.username)
                && ApiClient.getInstance().client.dispatcher().runningCallsCount() == 0);
        // The logout button asks for confirmation first. Its positive button clears the token and
        // resets the view to the logged-out placeholders.
        fragment.binding.logoutButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("已退出登录", toast());
        assertEquals("", prefs("UserToken").getString("token", ""));
        assertEquals(View.VISIBLE, fragment.binding.loginButton.getVisibility());
        assertTrue(text(fragment.binding.nameText).endsWith("游戏玩家"));
    }

    @Test
    public void checkUpdateShowsCheckingThenRestoresTheButton() {
        // While the check runs, the button is disabled and relabelled; it is restored when the
        // reply arrives, which here reports no newer version.
        ProfileFragment fragment = open();
        Button update = (Button) fragment.binding.updateButton;
        update.performClick();
        assertEquals("检查中...", update.getText().toString());
        assertFalse(update.isEnabled());
        await(() -> update.isEnabled());
        assertEquals("检查更新", update.getText().toString());
        assertEquals("当前已是最新版本", toast());
    }

    @Test
    public void closedNativeAdIsHiddenThenShownAgainAfterThirtySeconds() {
        ProfileFragment fragment = open();
        // One second of looper time lets the native ad load and render into adContainer.
        idleFor(1000);
        FrameLayout ad = (FrameLayout) fragment.binding.adContainer;
        // The ad stand-in's close control, the only view of the rendered ad.
        ((ViewGroup) ad.getChildAt(0)).getChildAt(0).performClick();
        // Closing hides the container and removes the ad views; after 30 seconds of looper time an
        // ad is shown in it again.
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, ad.getChildCount());
        idleFor(30000);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildCount() > 0);
    }

    @Test
    public void withdrawOpensWithTheBalanceAndTheNativeAdFillsItsContainer() {
        // The backend balance of 250 must reach the withdraw intent as the double extra
        // user_balance, read back as 250.0.
        BackendServer.User user = login("withdraw-open");
        user.balance = 250;
        ProfileFragment fragment = open();
        // The withdraw button appears once user info has loaded, so the test waits for it before
        // tapping.
        await(() -> fragment.binding.withdrawButton.getVisibility() == View.VISIBLE);
        idleFor(1000);
        assertTrue(((FrameLayout) fragment.binding.adContainer).getChildCount() > 0);
        fragment.binding.withdrawButton.performClick();
        // getNextStartedActivity returns the intent the fragment asked to start. Robolectric
        // records the intent without launching WithdrawActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(250.0, intent.getDoubleExtra("user_balance", 0), 0);
    }
}
