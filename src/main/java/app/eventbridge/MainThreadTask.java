/*
 * Runnable that performs one deferred callback chosen by kind, with payload as the receiver and
 * extra as its argument. Kind 0, built by the handler constructor, delivers Vue event data to a
 * WebBridgeHandler. Other kinds forward window-layout, split and font results to their callbacks,
 * or update withdrawal, profile and home screens with lists, user info or toast messages.
 * dispatchVueEvent posts it to the main looper, and the view and toast work in the other kinds
 * likewise needs the UI thread.
 */
package app.eventbridge;

import app.home.WebBridgeHandler;
import app.profile.LoginCallback;
import app.ads.relay.AdEventRelay;
import app.withdraw.WithdrawCallback;
import app.model.UserInfo;
import ads.taku.TokenStore;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.obmezo.android.R;
import com.obmezo.android.ui.home.HomeFragment;
import com.obmezo.android.ui.profile.ProfileFragment;
import com.obmezo.android.ui.withdraw.WithdrawActivity;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

public final class MainThreadTask implements Runnable {

    public final int kind;
    public final Object payload;
    public final Object extra;

    /**
     * kind must match the payload and extra types the run switch casts to; a kind with no case
     * does nothing.
     */
    public MainThreadTask(final int kind, final Object payload, final Object extra) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    // 事件名不保存，只把事件数据交给监听器
    public MainThreadTask(final WebBridgeHandler webBridgeHandler, final String eventName, final String eventData) {
        this.kind = 0;
        this.payload = webBridgeHandler;
        this.extra = eventData;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Kinds 13, 12 and 9 only pass extra on to the wrapped or font callback.
            case 13:
                ((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) payload).getCallback()
                        .accept((WindowLayoutInfo) extra);
                return;
            case 12: {
                final ArrayList list = (ArrayList) extra;
                ((ExtensionEmbeddingBackend.SplitListenerWrapper) payload).getCallback().accept(list);
                return;
            }
            case 9:
                ((ResourcesCompat.FontCallback) payload).onFontRetrieved((Typeface) extra);
                return;
            case 7: {
                final WithdrawCallback withdrawCallback = (WithdrawCallback) payload;
                // extra is appended as-is, so a null reason shows as the text null.
                final String message = "提现申请失败: " + extra;
                Toast.makeText(withdrawCallback.activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            case 6: {
                final List list = (List) extra;
                // The target field of payload must be a WithdrawActivity; the list replaces the
                // current gears wholesale.
                final WithdrawActivity withdrawActivity = (WithdrawActivity) ((TokenStore) payload).target;
                try {
                    withdrawActivity.gearList.clear();
                    withdrawActivity.gearList.addAll(list);
                    withdrawActivity.withdrawAdapter.notifyDataSetChanged();
                    Log.d("WithdrawTAG", "提现档位数据更新成功，共 " + withdrawActivity.gearList.size() + " 个选项");
                } catch (Exception ex) {
                    Log.e("WithdrawTAG", "更新提现档位数据失败", ex);
                    // Unlike kind 5, a failed update falls back to reloading the gears through
                    // loadGears.
                    withdrawActivity.loadGears();
                }
                return;
            }
            case 5: {
                final List list = (List) extra;
                final WithdrawActivity withdrawActivity = (WithdrawActivity) payload;
                // Same replace-and-notify as kind 6 but for the default gears; a failure here is
                // only logged, with no reload.
                final ArrayList gearList = withdrawActivity.gearList;
                try {
                    gearList.clear();
                    gearList.addAll(list);
                    withdrawActivity.withdrawAdapter.notifyDataSetChanged();
                    Log.d("WithdrawTAG", "默认提现档位数据加载成功，共 " + gearList.size() + " 个选项");
                } catch (Exception ex) {
                    Log.e("WithdrawTAG", "加载默认提现档位数据失败", ex);
                }
                return;
            }
            case 4: {
                // Restores the update button to its idle text and enables it again before showing
                // the error toast.
                final ProfileFragment profileFragment = (ProfileFragment) ((AdEventRelay) payload).target;
                ((Button) profileFragment.binding.updateButton).setText("检查更新");
                profileFragment.binding.updateButton.setEnabled(true);
                Toast.makeText(profileFragment.getContext(), "检查更新失败: " + extra, Toast.LENGTH_SHORT).show();
                return;
            }
            case 3:
                // The toast context comes from the LoginCallback's fragment; extra is the failure
                // reason.
                Toast.makeText(((LoginCallback) payload).fragment.getContext(), "网络请求失败: " + extra, Toast.LENGTH_SHORT).show();
                return;
            case 2: {
                final ProfileFragment profileFragment = (ProfileFragment) payload;
                // Without a binding or user info nothing is updated, including the login state.
                if (profileFragment.binding == null) {
                    return;
                }
                final UserInfo userInfo = (UserInfo) extra;
                if (userInfo == null) {
                    return;
                }
                final String nickname = userInfo.username;
                // Null or empty fields fall back to placeholders, a default nickname and ID:
                // ------; e.g. id "42" shows ID: 42.
                if (nickname != null && !nickname.isEmpty()) {
                    ((TextView) profileFragment.binding.nameText).setText(nickname);
                } else {
                    ((TextView) profileFragment.binding.nameText).setText("游戏玩家");
                }
                final String id = userInfo.id;
                if (id != null && !id.isEmpty()) {
                    ((TextView) profileFragment.binding.idText).setText("ID: ".concat(id));
                } else {
                    ((TextView) profileFragment.binding.idText).setText("ID: ------");
                }
                final String avatarUrl = userInfo.avatar;
                // A successful request build breaks out of the block so the default avatar is not
                // set; a null or empty URL, or an exception thrown while building the request,
                // falls through to the default image.
                avatar:
                {
                    if (avatarUrl != null && !avatarUrl.isEmpty()) {
                        try {
                            final RequestManager requestManager = Glide.with(profileFragment);
                            final RequestBuilder<Drawable> requestBuilder = requestManager.asDrawable()
                                    .load(avatarUrl);
                            final CircleCrop circleCrop = new CircleCrop();
                            requestBuilder.apply(new RequestOptions().transform(circleCrop))
                                    .into((ImageView) profileFragment.binding.avatarImage);
                            break avatar;
                        } catch (Exception ex) {
                            Log.e("ProfileFragment", "加载头像失败: " + ex.getMessage());
                        }
                    }
                    // 没有头像地址或加载失败时显示默认头像
                    ((ImageView) profileFragment.binding.avatarImage).setImageResource(R.drawable.ic_default_avatar);
                }
                // Runs for every non-null UserInfo, whether or not the avatar request was made.
                profileFragment.updateLoginState(true);
                Log.d("ProfileFragment", "用户信息UI更新完成");
                return;
            }
            case 1: {
                // extra must be a String; payload is the HomeFragment that supplies the toast
                // context.
                final Context context2 = ((HomeFragment) payload).getContext();
                final String message = (String) extra;
                Toast.makeText(context2, message, Toast.LENGTH_SHORT).show();
                return;
            }
            case 0: {
                final WebBridgeHandler webBridgeHandler = (WebBridgeHandler) payload;
                final String eventData = (String) extra;
                try {
                    // Exceptions from the listener are logged instead of escaping run().
                    webBridgeHandler.dispatch(eventData);
                } catch (Exception ex) {
                    Log.e("EventBusManager", "处理Vue事件失败: " + ex.getMessage());
                }
                return;
            }
        }
    }
}
