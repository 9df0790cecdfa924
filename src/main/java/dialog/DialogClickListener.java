/*
 * Handles a dialog button press in one of two ways chosen by kind: kind 0 finishes the
 * MainActivity target, and any other kind logs the user out of the ProfileFragment target by
 * clearing the stored token and the view model data, marking the fragment logged out and showing a
 * toast.
 */
package dialog;

import ads.taku.TokenStore;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.obmezo.android.MainActivity;
import com.obmezo.android.ui.profile.ProfileFragment;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                {
                    ((MainActivity) this.target).finish();
                    return;
                }
            default:
                {
                    ProfileFragment fragment = (ProfileFragment) this.target;
                    // An exception at any step is logged and shown in a toast with its message;
                    // steps already done are not undone.
                    try {
                        TokenStore.getInstance(fragment.getContext()).clearToken();
                        fragment.viewModel.clearData();
                        fragment.updateLoginState(false);
                        Toast.makeText(fragment.getContext(), "已退出登录", Toast.LENGTH_SHORT).show();
                        Log.d("ProfileFragment", "退出登录成功");
                    } catch (Exception e) {
                        Log.e("ProfileFragment", "退出登录失败", e);
                        Toast.makeText(fragment.getContext(), "退出登录失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
        }
    }

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
