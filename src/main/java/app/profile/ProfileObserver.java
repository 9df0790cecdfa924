/*
 * Reacts to LiveData changes for the profile screen and the withdraw screen. The type chosen at
 * construction decides both how the new value is cast and which views change. Types 0 to 5 expect
 * a ProfileFragment target and cover login state, user info, task counts and login-state updates.
 * Any other type expects a WithdrawActivity and shows its balance. A target or value of the wrong
 * class for its type throws a ClassCastException.
 */
package app.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.obmezo.android.R;
import com.obmezo.android.ui.profile.ProfileFragment;
import com.obmezo.android.ui.withdraw.WithdrawActivity;

import java.util.List;
import java.util.Map;

import app.ads.relay.AdEventRelay;
import app.eventbridge.MainThreadTask;
import app.model.RewardTask;
import app.model.UserInfo;
import api.ApiClient;

/**
 * 个人页（ProfileFragment）与提现页（WithdrawActivity）的 LiveData Observer。
 * 按 type 分别处理登录状态、用户信息、任务数量与余额显示。
 */
public final class ProfileObserver implements Observer {
    public final int type;

    public final Object target;

    public ProfileObserver(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        switch (type) {
            case 0:
                {
                ProfileFragment fragment = (ProfileFragment)target;
                Boolean loggedIn = (Boolean)value;
                // Logging in shows the logout and withdraw buttons and marks the view model as
                // loading. It then requests today's tasks, and the reply goes to an AdEventRelay
                // holding the view model.
                if (loggedIn) {
                    fragment.binding.loginButton.setVisibility(View.GONE);
                    fragment.binding.logoutButton.setVisibility(View.VISIBLE);
                    fragment.binding.withdrawButton.setVisibility(View.VISIBLE);
                    ProfileViewModel viewModel = fragment.viewModel;
                    viewModel.isLoading.setValue(Boolean.TRUE);
                    ApiClient.getInstance().get("/api/tasks/today", Map.class, new AdEventRelay(3, viewModel));
                } else {
                    fragment.binding.loginButton.setVisibility(View.VISIBLE);
                    fragment.binding.logoutButton.setVisibility(View.GONE);
                    fragment.binding.withdrawButton.setVisibility(View.GONE);
                    ((TextView) fragment.binding.nameText).setText("游戏玩家");
                    ((TextView) fragment.binding.idText).setText("ID: ------");
                    ((ImageView) fragment.binding.avatarImage).setImageResource(R.drawable.ic_default_avatar);
                }
                break;
                }
            case 1:
                {
                ProfileFragment fragment = (ProfileFragment)target;
                UserInfo userInfo = (UserInfo)value;
                if (userInfo != null) {
                    // The user info is applied by a MainThreadTask posted to the UI thread.
                    // Nothing happens for null info or a fragment without an activity.
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new MainThreadTask(2, fragment, userInfo));
                    }
                }
                break;
                }
            case 2:
                ((ProfileFragment)target).updateLoginState((Boolean)value);
                break;
            case 3:
                {
                ProfileFragment fragment = (ProfileFragment)target;
                UserInfo userInfo = (UserInfo)value;
                if (userInfo != null) {
                    ((TextView) fragment.binding.nameText).setText(userInfo.username);
                    ((TextView) fragment.binding.idText).setText(userInfo.id);
                    ((ImageView) fragment.binding.avatarImage).setImageResource(R.drawable.ic_default_avatar);
                }
                break;
                }
            case 4:
                {
                ProfileFragment fragment = (ProfileFragment)target;
                List<RewardTask> list = (List<RewardTask>)value;
                if (list != null) {
                    // Counts only completed tasks: a list of three tasks with two completed shows
                    // "2". A null list shows "0".
                    int count = 0;
                    for (RewardTask task : list) {
                        if (task.completed) {
                            count++;
                        }
                    }
                    ((TextView) fragment.binding.checkedCountText).setText(String.format("%d", count));
                } else {
                    ((TextView) fragment.binding.checkedCountText).setText("0");
                }
                break;
                }
            case 5:
                {
                ProfileFragment fragment = (ProfileFragment)target;
                List<RewardTask> list = (List<RewardTask>)value;
                if (list != null) {
                    ((TextView) fragment.binding.itemCountText).setText(String.valueOf(list.size()));
                } else {
                    ((TextView) fragment.binding.itemCountText).setText("0");
                }
                break;
                }
            default:
                {
                Double balance = (Double)value;
                ((TextView) ((WithdrawActivity)target).binding.listener).setText(balance.toString());
                break;
                }
        }
    }
}
