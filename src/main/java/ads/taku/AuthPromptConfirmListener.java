/*
 * Confirms a prompt dialog by recording in the shared auth preferences that the user accepted it.
 * It then opens the manager's verification dialog with the same activity and callback.
 */
package ads.taku;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import app.profile.RealNameAuthCallback;

public final class AuthPromptConfirmListener implements DialogInterface.OnClickListener {
    public final RealNameAuthManager manager;
    public final Activity activity;
    public final AuthCallback callback;

    /**
     * The RealNameAuthCallback argument is stored as an AuthCallback. The activity is held as a
     * plain Activity and cast back in onClick, which holds because only a FragmentActivity can be
     * passed in here.
     */
    public AuthPromptConfirmListener (RealNameAuthManager realNameAuthManager, FragmentActivity fragmentActivity, RealNameAuthCallback realNameAuthCallback) {
        this.manager = realNameAuthManager;
        this.activity = fragmentActivity;
        this.callback = realNameAuthCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RealNameAuthManager realNameAuthManager = this.manager;
        SharedPreferences prefs = realNameAuthManager.context.getSharedPreferences("real_name_auth_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("login_after_auth_prompt", true);
        editor.apply();
        realNameAuthManager.showAuthDialog((FragmentActivity) this.activity, this.callback);
    }
}
