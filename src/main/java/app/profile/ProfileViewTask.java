/*
 * Two UI actions for the profile screen share one Runnable, and the constructor used decides which
 * one runs. The fragment-and-flag form toggles the login, logout and real-name buttons and then
 * either refreshes or resets the displayed user data. The view form requests the soft keyboard for
 * that view. target holds a ProfileFragment or a View to match the mode.
 */
package app.profile;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.obmezo.android.R;
import com.obmezo.android.ui.profile.ProfileFragment;

/**
 * 个人页（ProfileFragment）的 UI 操作 Runnable。
 * 按 mode 分别处理登录态按钮显隐与输入法弹出。
 */
public final class ProfileViewTask implements Runnable {
    public final int mode;

    /** mode 0：根据登录状态显隐登录/登出/实名认证按钮并刷新用户信息。 */
    static final int MODE_LOGIN_STATE = 0;
    /** mode 1：弹出软键盘。 */
    static final int MODE_SHOW_KEYBOARD = 1;

    public final Object target;
    public final boolean flag;

    public ProfileViewTask(ProfileFragment target, boolean flag) {
        this.mode = MODE_LOGIN_STATE;
        this.target = target;
        this.flag = flag;
    }

    public ProfileViewTask(View view) {
        this.mode = MODE_SHOW_KEYBOARD;
        this.target = view;
        this.flag = false;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                {
                final boolean loggedIn = this.flag;
                final ProfileFragment fragment = (ProfileFragment)this.target;
                // A null binding skips every update.
                if (fragment.binding != null) {
                    if (loggedIn) {
                        fragment.binding.loginButton.setVisibility(View.GONE);
                        fragment.binding.logoutButton.setVisibility(View.VISIBLE);
                        fragment.binding.realNameButton.setVisibility(View.VISIBLE);
                        // In the logged-in state the fragment refreshes the user data itself
                        // rather than having the texts set here.
                        fragment.runOnUiRefresh();
                    } else {
                        // The logged-out state resets the name, ID, avatar and both counters to
                        // placeholders, so no previous user's values stay on screen.
                        fragment.binding.loginButton.setVisibility(View.VISIBLE);
                        fragment.binding.logoutButton.setVisibility(View.GONE);
                        fragment.binding.realNameButton.setVisibility(View.GONE);
                        ((TextView) fragment.binding.nameText).setText("\uD83C\uDFAE 游戏玩家");
                        ((TextView) fragment.binding.idText).setText("\uD83C\uDFC6 ID: ------");
                        ((ImageView) fragment.binding.avatarImage).setImageResource(R.drawable.ic_default_avatar);
                        ((TextView) fragment.binding.checkedCountText).setText("0");
                        ((TextView) fragment.binding.itemCountText).setText("0");
                    }
                }
                break;
                }
            default:
            {
                View viewTarget = (View)target;
                if (flag) {
                    // With flag set, the window insets controller is asked to show the IME first.
                    // When flag is false, or no controller is found, the request falls through to
                    // InputMethodManager.
                    WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(viewTarget);
                    if (controller != null) {
                        controller.show(WindowInsetsCompat.Type.ime());
                        break;
                    }
                }
                InputMethodManager imm = ContextCompat.getSystemService(viewTarget.getContext(), InputMethodManager.class);
                // SHOW_IMPLICIT marks the keyboard request as one the user did not explicitly
                // make.
                imm.showSoftInput(viewTarget, InputMethodManager.SHOW_IMPLICIT);
                break;
            }
        }
    }
}
