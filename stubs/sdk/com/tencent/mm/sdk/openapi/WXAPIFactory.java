// Stand-in for the WeChat SDK: WXAPIFactory; WeChat counts as not installed until a test calls authorizeForTest.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * With WeChat present, sendReq answers as WeChat does: it starts the app's
 * PACKAGE.wxapi.WXEntryActivity with the response in the extras "_wxapi_command_type",
 * "_wxapi_baseresp_errcode", "_wxapi_baseresp_transaction" and, for sign-in,
 * "_wxapi_sendauth_resp_token" (the code) and "_wxapi_sendauth_resp_state"; handleIntent reads
 * them back.
 */
public class WXAPIFactory {

    /**
     * The authorization code WeChat gives on sign-in; null while WeChat counts as not installed.
     */
    private static String testCode;

    /**
     * Test hook: from now on WeChat is installed and the user approves every request; a sign-in
     * answers with this code. A null code makes WeChat not installed again.
     */
    public static void authorizeForTest(String code) {
        testCode = code;
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return testCode != null;
            }

            @Override
            public boolean isWXAppInstalled() {
                return testCode != null;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return testCode != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (testCode == null)
                    return false;
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("_wxapi_command_type", req.getType());
                intent.putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
                intent.putExtra("_wxapi_baseresp_transaction", req.transaction);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra("_wxapi_sendauth_resp_token", testCode);
                    intent.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_command_type"))
                    return false;
                BaseResp resp;
                if (intent.getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp authResp = new SendAuth.Resp();
                    authResp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                    authResp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                    resp = authResp;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
                resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
