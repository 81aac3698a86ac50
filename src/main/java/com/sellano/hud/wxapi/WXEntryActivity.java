/*
 * Receives callbacks from the WeChat open SDK and relays login and share results to a Unity scene
 * object. Both onCreate and onNewIntent pass the incoming intent to the SDK, which then calls
 * onReq or onResp on this activity. Each callback finishes the activity, so it lives only long
 * enough to relay one result. The static activity field holds the most recently created instance.
 */
package com.sellano.hud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "MicroMsg.WXEntryActivity";
    /**
     * Assigned in onCreate to the newest instance.
     */
    public static WXEntryActivity activity=null;
    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity activity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle data = msg.getData();
                try {
                    System.out.println("DDS handleMessage" + msg);
                    new JSONObject(data.getString("result"));
                } catch (JSONException e) {

                }
            }
        }
    }

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        getSystemService(TELEPHONY_SERVICE);
        super.onCreate(savedInstanceState);
        activity=this;
        // The api must exist before handleIntent runs here, and onNewIntent relies on it already
        // being set.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
        System.out.println("DDS WXEntryActivity onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this intent rather than
        // the one that launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        System.out.println("DDS -------resp code");
        System.out.println("DDS type" + req.getType());
        // Incoming requests are only logged; the activity closes without replying.
        finish();
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        System.out.println("DDS -------resp code" + resp.errCode);
        System.out.println("DDS type" + resp.getType());
        // Only an errCode of 0 counts as a successful login; any other code sends "0" to the error
        // receiver instead of an auth code.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == 0) {
                String code = ((SendAuth.Resp) resp).code;
                UnityPlayer.UnitySendMessage("ReceivingAndroidMessagesObj", "ReceiveAuthorizeMsg", code);
            } else {
                UnityPlayer.UnitySendMessage("ReceivingAndroidMessagesObj", "ReceiveAuthorizeErrorMsg", "0");
            }
        }
        // A share that fails sends nothing back to Unity.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == 0) {
            UnityPlayer.UnitySendMessage("ReceivingAndroidMessagesObj", "ReceiveShareCallBack", "success");
        }
        // Runs for every response type, including types neither branch above handles.
        finish();
    }


}
