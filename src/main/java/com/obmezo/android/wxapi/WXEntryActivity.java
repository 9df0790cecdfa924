/*
 * Receives callbacks from the WeChat SDK, using the IWXAPI held by the WeChatLoginManager
 * singleton to dispatch the incoming intent back to this activity. Authorization responses are
 * routed to the manager's RealNameAuthCallback. A denial or an unknown error is reported directly
 * as a failure. A cancel or a success is posted as a task to the UI thread of the callback
 * fragment's activity. At the end of onResp the activity finishes.
 */
package com.obmezo.android.wxapi;

import tasks.DeviceInfoTask;

import app.profile.RealNameAuthCallback;
import app.profile.WechatLoginTask;

import ads.taku.WeChatLoginManager;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调接收
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            // 获取IWXAPI实例并处理回调
            WeChatLoginManager manager = WeChatLoginManager.getInstance();
            IWXAPI api = manager.api;
            
            // Without the shared IWXAPI the intent cannot be dispatched, so the activity closes at
            // once.
            if (api != null) {
                // handleIntent parses the WeChat intent and calls onReq or onResp on this
                // activity.
                api.handleIntent(getIntent(), this);
            } else {
                Log.e("WXEntryActivity", "IWXAPI实例为空");
                finish();
            }
        } catch (Exception e) {
            Log.e("WXEntryActivity", "WXEntryActivity创建异常", e);
            finish();
        }
    }
    
    @Override
    public final void onReq(BaseReq baseReq) {
        // 处理微信发来的请求
        Log.d("WXEntryActivity", "收到微信请求: " + baseReq.getType());
    }
    
    @Override
    public final void onResp(BaseResp baseResp) {
        Log.d("WXEntryActivity", "收到微信响应: " + baseResp.getType());
        
        // Only authorization responses are acted on; any other response type is just logged before
        // finish.
        if (baseResp instanceof SendAuth.Resp) {
            // 处理微信授权登录响应
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            WeChatLoginManager manager = WeChatLoginManager.getInstance();
            try {
                // With no registered callback, the result is dropped after logging.
                if (manager.callback == null) {
                    Log.w("WeChatLoginManager", "登录回调为空");
                } else {
                    int errCode = resp.errCode;
                    // Any other code is reported through onWechatLoginFailed.
                    if (errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                        Log.e("WeChatLoginManager", "用户拒绝微信授权");
                        manager.callback.onWechatLoginFailed("用户拒绝授权");
                    } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        Log.d("WeChatLoginManager", "用户取消微信登录");
                        RealNameAuthCallback callback = manager.callback;
                        Log.d("ProfileFragment", "用户取消微信登录");
                        Fragment fragment = callback.fragment;
                        // If the fragment is no longer attached to an activity, nothing is posted
                        // and the cancel or success is lost without notice.
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().runOnUiThread(new DeviceInfoTask(2, callback));
                        }
                    } else if (errCode == BaseResp.ErrCode.ERR_OK) {
                        // The one-time code from WeChat is passed unchanged to WechatLoginTask.
                        String code = resp.code;
                        Log.d("WeChatLoginManager", "微信登录成功");
                        RealNameAuthCallback callback = manager.callback;
                        Log.d("ProfileFragment", "微信登录成功");
                        Fragment fragment = callback.fragment;
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().runOnUiThread(new WechatLoginTask(callback, code, 0));
                        }
                    } else {
                        Log.e("WeChatLoginManager", "微信登录失败，错误码: " + resp.errCode);
                        manager.callback.onWechatLoginFailed("登录失败，错误码: " + resp.errCode);
                    }
                }
            } catch (Exception e) {
                Log.e("WeChatLoginManager", "处理微信登录响应异常", e);
                RealNameAuthCallback callback = manager.callback;
                if (callback != null) {
                    callback.onWechatLoginFailed("处理登录响应异常: " + e.getMessage());
                }
            }
        }
        
        // Runs for every response type, so the activity closes after handling any response.
        finish();
    }
}
