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
 * PACKAGE.wxapi.WXEntryActivity with the response in the extras named below; handleIntent reads
 * them back.
 */
public class WXAPIFactory {

    /** The stand-in's answer extras: the request's type, the result code, its transaction, and for sign-in the code and state. */
    private static final String TYPE = "wechat.type", ERR_CODE = "wechat.errCode", TRANSACTION = "wechat.transaction",
            CODE = "wechat.code", STATE = "wechat.state";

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

    /**
     * The appId and checkSignature arguments are ignored here, while WeChat's factory keeps the
     * app id and, when asked, checks WeChat's package signature.
     */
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
                // WeChat's own check also needs a recent enough WeChat; the stub counts any
                // installed WeChat as supporting the API.
                return testCode != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // WeChat's API returns false for a request whose checkArgs fails, but the stub
                // sends any request once WeChat counts as installed.
                if (testCode == null)
                    return false;
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(TYPE, req.getType());
                intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(TRANSACTION, req.transaction);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra(CODE, testCode);
                    intent.putExtra(STATE, ((SendAuth.Req) req).state);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(TYPE))
                    return false;
                BaseResp resp;
                if (intent.getIntExtra(TYPE, 0) == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp authResp = new SendAuth.Resp();
                    authResp.code = intent.getStringExtra(CODE);
                    authResp.state = intent.getStringExtra(STATE);
                    resp = authResp;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                resp.transaction = intent.getStringExtra(TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
