/*
 * Handles one kind of message from the fragment's web page, with the kind fixed by an action code
 * and the message text passed to dispatch. Action 0 forwards the text to the UI thread as a
 * MainThreadTask. Action 1 saves it in the VueData preferences, and action 2 looks a key up there
 * and emits the result back through the fragment's event bus. Action 3 shows an interstitial ad,
 * and any other action runs the reward video flow after login and account-status checks.
 * Exceptions in actions 1 to 3 and in the reward flow are printed and swallowed.
 */
package app.home;

import ads.taku.TakuAdManager;
import ads.taku.TokenStore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.eventbridge.MainThreadTask;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obmezo.android.MainActivity;
import com.obmezo.android.R;
import com.obmezo.android.ui.home.HomeFragment;

import org.json.JSONObject;

public final class WebBridgeHandler {
    public final int action;
    public final HomeFragment fragment;

    public WebBridgeHandler(HomeFragment homeFragment, int action) {
        this.action = action;
        this.fragment = homeFragment;
    }

    public final void dispatch(String data) {
        HomeFragment homeFragment = this.fragment;
        switch (this.action) {
            case 0:
                if (homeFragment.getActivity() != null) {
                    // Skipped while the fragment has no activity.
                    homeFragment.getActivity().runOnUiThread(new MainThreadTask(1, homeFragment, data));
                    return;
                }
                return;
            case 1:
                try {
                    // Each call overwrites the single lastData entry; apply() writes
                    // asynchronously.
                    homeFragment.getActivity().getSharedPreferences("VueData", Context.MODE_PRIVATE).edit().putString("lastData", data).apply();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 2:
                try {
                    // Here data is the key, and a missing key yields an empty string. For example,
                    // data abc with no stored value emits {"key":"abc","value":""}, with quote()
                    // escaping both parts.
                    String string = homeFragment.getActivity().getSharedPreferences("VueData", Context.MODE_PRIVATE).getString(data, "");
                    homeFragment.eventBus.emitToVue("dataReceived", "{\"key\":" + JSONObject.quote(data) + ",\"value\":" + JSONObject.quote(string) + "}");
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            case 3:
                try {
                    if (TakuAdManager.getInstance().initialized) {
                        Log.d("HomeFragment", "播放插屏广告");
                        // A false return only logs a warning; nothing is retried here.
                        if (TakuAdManager.getInstance().showInterstitial(homeFragment.getContext())) {
                            Log.d("HomeFragment", "插屏广告显示成功");
                            return;
                        } else {
                            Log.w("HomeFragment", "插屏广告显示失败，可能广告未准备好");
                            return;
                        }
                    } else {
                        Log.w("HomeFragment", "Taku SDK未初始化，无法播放广告");
                        return;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return;
                }
            default:
                try {
                    // The token itself is never logged; only *** or an empty string shows whether
                    // one is stored.
                    Log.d("HomeFragment", "TokenManager.getInstance(getContext()).getToken():" + (TextUtils.isEmpty(((SharedPreferences) TokenStore.getInstance(homeFragment.getContext()).target).getString("token", "")) ? "" : "***"));
                    // A missing stored token counts as logged out: a toast appears and, when the
                    // activity is present, the bottom navigation switches to the mine tab.
                    if (((SharedPreferences) TokenStore.getInstance(homeFragment.getContext()).target).getString("token", "") == null || ((SharedPreferences) TokenStore.getInstance(homeFragment.getContext()).target).getString("token", "").equals("")) {
                        Log.d("HomeFragment", "请先登录！");
                        Toast.makeText(homeFragment.getContext(), "请先登录！", Toast.LENGTH_SHORT).show();
                        MainActivity mainActivity = (MainActivity) homeFragment.getActivity();
                        if (mainActivity != null) {
                            ((BottomNavigationView) mainActivity.binding.extra).setSelectedItemId(R.id.navigation_mine);
                            return;
                        }
                        return;
                    }
                    Log.d("HomeFragment", "TokenManager.getInstance(getContext()).getStatus():" + ((SharedPreferences) TokenStore.getInstance(homeFragment.getContext()).target).getInt("status", 0));
                    // A missing status reads as 0, so an account without a stored status is
                    // treated like a frozen one and gets no reward video.
                    if (((SharedPreferences) TokenStore.getInstance(homeFragment.getContext()).target).getInt("status", 0) == 0) {
                        Log.d("HomeFragment", "该用户已被冻结！");
                        Toast.makeText(homeFragment.getContext(), "该用户已被冻结！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The warning text starts as the not-ready message and is replaced only when
                    // the SDK is initialized but showRewardVideo returns false.
                    String str = "激励广告未准备好，无法显示";
                    if (TakuAdManager.getInstance().initialized) {
                        Log.d("HomeFragment", "播放激励广告");
                        // showRewardVideo takes an Activity, so the fragment context is cast to
                        // one.
                        if (TakuAdManager.getInstance().showRewardVideo((Activity) homeFragment.getContext())) {
                            Log.d("HomeFragment", "激励广告显示成功");
                            return;
                        }
                        str = "激励广告显示失败，可能广告未准备好";
                    }
                    Log.w("HomeFragment", str);
                    return;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    return;
                }
        }
    }
}
