/*
 * Combines two roles. As a resource and loader provider, it opens raw resources as
 * AssetFileDescriptors, returns the connectivity system service and builds a loader chosen by
 * type. As the real-name auth manager, it shows the input dialog and wires its cancel and verify
 * buttons to listeners that share the dialog and callback. It also saves successful results to the
 * real_name_auth_pref preferences file, which AuthPromptConfirmListener also writes.
 */
package ads.taku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.withdraw.ClickActionListener;

import com.obmezo.android.R;

import resource.ResourceTypeProvider;

import java.io.IOException;

import loader.AssetLoader;
import loader.DefaultServiceProvider;
import loader.Decodable;
import loader.Loader;
import loader.LoaderArgs;
import loader.ServiceProvider;

public final class RealNameAuthManager implements ResourceTypeProvider, Decodable, ServiceProvider {
    public static RealNameAuthManager instance;
    /**
     * Selects the loader built by createService: 2 gives an AssetLoader, while 0 or any other
     * value gives a DefaultServiceProvider.
     */
    public final int type;
    /**
     * Null after the no-argument constructor, so saveAuthInfo, get and createService need an
     * instance built with a context.
     */
    public Context context;

    public RealNameAuthManager() {
        this.type = 0;
    }

    @Override // resource.ResourceTypeProvider
    public Class getResourceType() {
        return AssetFileDescriptor.class;
    }

    @Override // resource.ResourceTypeProvider
    public Object openRawFd(Resources resources, int id, Resources.Theme theme) {
        return resources.openRawResourceFd(id);
    }

    @Override // resource.ResourceTypeProvider
    public void close(Object data) throws IOException {
        ((AssetFileDescriptor) data).close();
    }

    /**
     * Each call overwrites the previous record and stamps auth_time with the current epoch
     * milliseconds. Because apply writes to disk asynchronously, the values are visible in memory
     * at once but may not be on disk yet when the method returns.
     */
    public void saveAuthInfo(String realName, String idCard, boolean isAdult) {
        SharedPreferences prefs = this.context.getSharedPreferences("real_name_auth_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_authenticated", true);
        editor.putString("real_name", realName);
        editor.putString("id_card", idCard);
        editor.putBoolean("is_adult", isAdult);
        editor.putLong("auth_time", System.currentTimeMillis());
        editor.apply();
        Log.d("RealNameAuthManager", "保存实名认证信息: " + realName + ", 成年: " + isAdult);
    }

    public void showAuthDialog(FragmentActivity activity, AuthCallback listener) {
        // Both the null-or-finishing activity case and a failure while building the dialog end
        // with onComplete. The listener must therefore be non-null, and it hears the same signal
        // whether or not a dialog appeared.
        if (activity != null) {
            boolean finishing = activity.isFinishing();

            if (!finishing) {
                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View  dialogView= LayoutInflater.from(activity).inflate(R.layout.dialog_realname_auth,null);;

                    builder.setView(dialogView);
                    // Not cancelable, so back presses and outside touches do not close the dialog;
                    // only its buttons do.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();

                    EditText nameInput =  dialogView.findViewById(R.id.name_input);
                    EditText idInput =  dialogView.findViewById(R.id.id_input);
                    Button cancelButton =  dialogView.findViewById(R.id.cancel_button);
                    cancelButton.setOnClickListener(new ClickActionListener(2, dialog, listener));
                    Button verifyButton =  dialogView.findViewById(R.id.verify_button);
                    verifyButton.setOnClickListener(new IdVerifyClickListener(this, nameInput, idInput, dialog, activity, listener));
                    dialog.show();
                    Log.d("RealNameAuthManager", "显示实名认证对话框");
                    return;
                } catch (Exception e) {
                    Log.e("RealNameAuthManager", "显示实名认证对话框失败", e);
                    listener.onComplete();
                    return;
                }
            }
        }
        Log.w("RealNameAuthManager", "Activity为空或已结束，无法显示实名认证");
        listener.onComplete();
    }

    @Override
    public Object get() {
        return this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    @Override // loader.ServiceProvider
    public Loader createService(LoaderArgs factory) {
        switch (this.type) {
            case 0:
            default:
                Loader connectivityMonitorFactory = new DefaultServiceProvider(this.context, 1);
                return connectivityMonitorFactory;
            case 2:
                // Passes this manager, whose ResourceTypeProvider methods open and close
                // AssetFileDescriptors.
                Loader fileDescriptorUriLoader = new AssetLoader(this.context, this);
                return fileDescriptorUriLoader;
        }
    }
    public RealNameAuthManager(Context context, int type) {
        this.type = type;
        this.context = context;
    }
}
