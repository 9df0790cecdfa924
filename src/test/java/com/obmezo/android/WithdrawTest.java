/*
 * Exercises WithdrawActivity on its own, started by open() with the same user_balance extra the
 * mine tab sends. The grid holds six built-in gears until the server's gears arrive. The tests
 * feed gear replies to a TokenStore directly to check parsing and the fallback to built-ins on
 * error. Tapping a gear first checks the balance locally, then sends the request to the backend,
 * whose answer is toasted. A successful withdrawal lowers the view model's balance and closes the
 * screen.
 */
package com.obmezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;
import ads.taku.TakuAdManager;
import ads.taku.TokenStore;
import com.anythink.interstitial.api.ATInterstitial;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.withdraw.WithdrawOption;
import com.obmezo.android.ui.withdraw.WithdrawActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import server.BackendServer;

/** The withdraw screen: gears, balance, the withdrawal request and its result. */
public class WithdrawTest extends AppTestBase {
    /**
     * The balance goes in as a double extra; consent is recorded before the activity is built.
     */
    static WithdrawActivity open(double balance) {
        consent();
        Intent intent = new Intent(app(), WithdrawActivity.class).putExtra("user_balance", balance);
        return Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
    }

    static RecyclerView grid(WithdrawActivity activity) {
        return activity.findViewById(R.id.rv_withdraw_options);
    }

    /**
     * A RecyclerView makes no view holders until it is laid out, so the grid is measured and laid
     * out at 1080x1920 by hand first. A position with no holder gives null and then a
     * NullPointerException.
     */
    static void tapGear(WithdrawActivity activity, int position) {
        RecyclerView grid = grid(activity);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void opensWithBalanceToolbarAndBuiltInGearsThenTheServersGears() {
        WithdrawActivity activity = open(250);
        // The text is the double's string form, so 250 shows as 250.0.
        assertEquals("250.0", ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals(3, ((GridLayoutManager) grid(activity).getLayoutManager()).getSpanCount());
        // The server's first gear has 10 coins, against 1000 for the built-in first gear, so this
        // waits until the server's list has replaced the built-ins.
        await(() -> ((WithdrawOption) activity.gearList.get(0)).coins == 10);
        assertEquals(6, activity.gearList.size());
        assertEquals(1.0, ((WithdrawOption) activity.gearList.get(0)).money, 0);
        Toolbar toolbar = activity.findViewById(R.id.withdraw_toolbar);
        // The toolbar's navigation icon is an ImageButton child, and clicking it must finish the
        // activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gearsWithBadIdOrAmountAreSkippedAndAnErrorFallsBackToBuiltIns() {
        WithdrawActivity activity = open(0);
        List<Map<String, Object>> data = new ArrayList<>();
        // A non-numeric id, a non-numeric amount and a null amount are each skipped. That leaves
        // only id 4, whose amount 40 becomes 40 coins.
        for (Object[] item : new Object[][] {{"x", "20"}, {2, "abc"}, {3, null}, {4, "40"}}) {
            Map<String, Object> gear = new HashMap<>();
            gear.put("id", item[0]);
            gear.put("amount", item[1]);
            data.add(gear);
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", 200);
        reply.put("data", data);
        // Calling the callback directly bypasses the network, so the parsing result can be checked
        // right after idling.
        new TokenStore(3, activity).onSuccess(reply);
        idleFor(0);
        assertEquals(1, activity.gearList.size());
        assertEquals(40, ((WithdrawOption) activity.gearList.get(0)).coins);
        // A failure replaces the parsed list with the six built-in gears, the first of 1000 coins.
        new TokenStore(3, activity).onFailure("HTTP错误: 500");
        idleFor(0);
        assertEquals(6, activity.gearList.size());
        assertEquals(1000, ((WithdrawOption) activity.gearList.get(0)).coins);
    }

    @Test
    public void tooSmallABalanceIsRefusedLocally() {
        // A balance of 5 cannot cover the first gear, so the tap is refused with a toast before
        // any request.
        WithdrawActivity activity = open(5);
        tapGear(activity, 0);
        assertEquals("可提现金额不足", toast());
    }

    @Test
    public void successToastsLowersTheBalanceRequestsWeChatAndCloses() {
        BackendServer.User user = login("withdraw-ok");
        user.balance = 500;
        WithdrawActivity activity = open(500);
        await(() -> ((WithdrawOption) activity.gearList.get(0)).coins == 10);
        // Position 2 is the ¥5.0 gear. The balance goes from 500 to 450, so it costs 50 coins,
        // deducted both in the view model and on the backend.
        tapGear(activity, 2);
        await(activity::isFinishing);
        assertTrue(ShadowToast.showedToast("提现申请已提交，金额：¥5.0"));
        // The last toast is the WeChat version notice, showing that the WeChat step is reached
        // after submitting.
        assertEquals("请升级微信版本至8.0.45或以上", toast());
        assertEquals(450.0, activity.withdrawViewModel.balance.getValue(), 0);
        assertEquals(450.0, user.balance, 0);
    }

    @Test
    public void serverRefusalIsToastedAndTheScreenStays() {
        // The backend holds 10 while the screen believes 500, so the local check passes and the
        // server refuses. The screen keeps its balance and stays open.
        login("withdraw-poor").balance = 10;
        WithdrawActivity activity = open(500);
        await(() -> ((WithdrawOption) activity.gearList.get(0)).coins == 10);
        tapGear(activity, 2);
        await(() -> "余额不足".equals(toast()));
        assertFalse(activity.isFinishing());
        assertEquals(500.0, activity.withdrawViewModel.balance.getValue(), 0);
    }

    @Test
    public void networkFailureIsToasted() throws Exception {
        // 50000 passes the local balance check, so the failure comes from the stopped server and
        // is toasted with the withdraw-failure prefix.
        WithdrawActivity activity = open(50000);
        server.stop();
        try {
            tapGear(activity, 0);
            await(() -> toast() != null && toast().startsWith("提现申请失败: "));
        } finally {
            server = BackendServer.start(port());
        }
    }

    @Test
    public void interstitialShowsOnEntryWhenReadyElseLoads() {
        WithdrawActivity activity = open(0);
        // The first open finds an interstitial ready and logs a successful display.
        assertTrue(ShadowLog.getLogsForTag("WithdrawActivity").stream().anyMatch(l -> l.msg.equals("插屏广告显示成功")));
        ATInterstitial interstitial = TakuAdManager.getInstance().interstitialAd;
        // With its listener removed, the manual show below triggers no activity callbacks. The
        // next activity then finds no ready ad, logs the reload message, and the reload leaves an
        // ad ready again.
        interstitial.setAdListener(null);
        interstitial.show(activity);
        Robolectric.buildActivity(WithdrawActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("WithdrawActivity").stream().anyMatch(l -> l.msg.equals("插屏广告未准备好，尝试重新加载")));
        assertTrue(interstitial.isAdReady());
    }
}
