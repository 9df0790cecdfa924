/*
 * Process-wide holder for the WeChat SDK API used to start an authorization login. initApi must
 * run first to create the API and register the app id. login then checks that the API exists and
 * that WeChat is installed, keeps the caller's callback for the later result, and sends a SendAuth
 * request. Failures inside login reach the caller through onWechatLoginFailed and are not thrown.
 */
package ads.taku;

import android.content.Context;

import app.profile.RealNameAuthCallback;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录管理器，负责微信授权登录
 */
public final class WeChatLoginManager {
    public static volatile WeChatLoginManager instance;
    /**
     * Null until initApi succeeds; login reports failure while it is null.
     */
    public IWXAPI api;
    /**
     * The last callback passed to login, kept for whatever handles the login response.
     */
    public RealNameAuthCallback callback;

    public static WeChatLoginManager getInstance() {
        if (instance == null) {
            synchronized (WeChatLoginManager.class) {
                if (instance == null) {
                    instance = new WeChatLoginManager();
                }
            }
        }
        return instance;
    }

    public Boolean initApi(Context context) {
        // 微信开放平台申请的AppID
        String appId = "YOUR_WECHAT_APP_ID";
        // Any exception during creation or registration is logged and becomes false. api may
        // already be set if only registerApp threw.
        try {
            // 创建微信API实例并注册
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);
            android.util.Log.d("WeChatLoginManager", "微信API初始化成功");
            return true;
        } catch (Exception e) {
            // 捕获所有异常，避免崩溃
            android.util.Log.e("WeChatLoginManager", "微信API初始化失败", e);
            return false;
        }
    }

    public void login(RealNameAuthCallback callback) {
        try {
            if (api == null) {
                android.util.Log.e("WeChatLoginManager", "微信API未初始化");
                callback.onWechatLoginFailed("微信API未初始化");
                return;
            }
            
            if (!api.isWXAppInstalled()) {
                android.util.Log.e("WeChatLoginManager", "微信未安装");
                callback.onWechatLoginFailed("请先安装微信");
                return;
            }

            // Saved only after both checks pass, so a failed check leaves the previous callback in
            // place.
            this.callback = callback;

            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for permission to read the user's profile, and state is echoed
            // back in the authorization response.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";

            // true only means the request was handed to WeChat, not that the user has authorized.
            boolean result = api.sendReq(req);
            if (result) {
                android.util.Log.d("WeChatLoginManager", "微信登录请求发送成功");
            } else {
                android.util.Log.e("WeChatLoginManager", "微信登录请求发送失败");
                callback.onWechatLoginFailed("微信登录请求发送失败");
            }
        } catch (Exception e) {
            android.util.Log.e("WeChatLoginManager", "微信登录异常", e);
            callback.onWechatLoginFailed("微信登录异常: " + e.getMessage());
        }
    }
}
