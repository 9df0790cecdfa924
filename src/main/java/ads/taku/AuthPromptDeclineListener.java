/*
 * Dialog click handler that records, under login_after_auth_prompt in the real_name_auth_pref
 * preferences, that the prompt was answered this way, then lets the optional callback continue the
 * flow. The button index is ignored.
 */
package ads.taku;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.profile.RealNameAuthCallback;

public final class AuthPromptDeclineListener implements DialogInterface.OnClickListener {
    public final RealNameAuthManager manager;
    public final AuthCallback callback;

    public AuthPromptDeclineListener (RealNameAuthManager realNameAuthManager, RealNameAuthCallback realNameAuthCallback) {
        this.manager = realNameAuthManager;
        this.callback = realNameAuthCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RealNameAuthManager realNameAuthManager = this.manager;
        // apply() sets the in-memory value at once and writes to disk later, so the flag is
        // readable before onComplete runs.
        SharedPreferences prefs = realNameAuthManager.context.getSharedPreferences("real_name_auth_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("login_after_auth_prompt", true);
        editor.apply();
        AuthCallback authCallback = this.callback;
        // A null callback is allowed; the flag is still saved.
        if (authCallback != null) {
            authCallback.onComplete();
        }
    }
}
