/*
 * A singleton that puts WeChat, QQ and Weibo login, profile fetch and link sharing behind one
 * ShareStatusListener. Each public entry point stores the activity, platform code, action code and
 * listener, then dispatches. QQ and Weibo work is delegated to QqAuthHelper and WeiboShare, which
 * report through the shared AuthCallback. That callback forwards to the listener, tagged with the
 * current platform and action. WeChat is handled here: requests go out through IWXAPI, answers
 * come back through WXCallbackActivity into onWeChatReq/onWeChatResp, and a login code is
 * exchanged for a token over HTTP with xUtils. Platform and action are plain fields, so
 * overlapping operations report with whichever values were set last.
 */
package com.valvolor.ms.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.valvolor.ms.util.ILog;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SocialAuthManager
{

    /**
     * Created lazily by getInstance and never cleared, not even by release.
     */
    private static SocialAuthManager instance;
    /**
     * WeChat's sign-in service; System property "ms.wechatApiUrl" points it elsewhere, as "ms.baseUrl" does ApiUrls.baseUrl.
     */
    private static final String wechatApiUrl = System.getProperty("ms.wechatApiUrl", "https://api.weixin.qq.com/");
    private IWXAPI wxApi;
    private Tencent tencent;
    private IUiListener qqListener;
    private SsoHandler ssoHandler;
    private ShareStatusListener resultListener;
    private WeiboShare weiboHelper;
    private QqAuthHelper qqHelper;
    /**
     * Static, so the last activity passed to any entry point stays referenced until release.
     */
    private static Activity activity;
    /**
     * Holds the id of the last request sent to WeChat. Its "login" or "share:webpage" prefix lets
     * onWeChatResp tell the two kinds of answer apart.
     */
    private String transaction;
    /**
     * Random state for the pending WeChat login. It is cleared when the first login answer
     * arrives, so a repeated answer can no longer match.
     */
    private String authState;
    /**
     * Set only by a successful token exchange. fetchWeChatUserInfo does nothing until both this
     * and openId are non-null.
     */
    private String accessToken;
    private String openId;
    private int authType; // WECHAT: 1, QQ 2, WEIBO: 3, WECHAT timeline (share only) 4
    private int actionType; // Login 1, userInfo 2, share 3
    /**
     * Set by share before each WeChat share and read later by ShareHandler when it builds the
     * request.
     */
    private int scene = SendMessageToWX.Req.WXSceneSession; // SendMessageToWX.Req.WXSceneSession or SendMessageToWX.Req.WXSceneTimeline

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SocialAuthManager getInstance()
    {
        if (instance == null)
            instance = new SocialAuthManager();
        return instance;
    }

    /**
     * The host activity must forward its onActivityResult here. The result is routed by the last
     * authType: 2 goes to the QQ SDK with qqListener, 3 goes to the Weibo SSO handler. WeChat
     * answers do not come this way, so types 1 and 4 are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (authType == 2)
        {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        else if (authType == 3)
        {
            if (ssoHandler != null)
                ssoHandler.a(requestCode, resultCode, data);
        }
    }

    /**
     * A null type gives just the current millisecond time. Otherwise the type is followed by that
     * time, e.g. "login" plus the millis.
     */
    private String buildTransaction(final String type)
    {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Produces 16 random bytes as 32 lowercase hex characters. Masking with 0xff turns each signed
     * byte into 0–255, e.g. -1 becomes 255, which prints as "ff".
     */
    private static String newAuthState()
    {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /**
     * authType 1 is WeChat, 2 is QQ and 3 is Weibo. Any other value, 4 included, stores the fields
     * but starts nothing and never calls the listener.
     */
    public void login(Activity activity, int authType, ShareStatusListener listener)
    {
        SocialAuthManager.activity = activity;
        this.authType = authType;
        this.resultListener = listener;
        this.actionType = 1;

        if (this.authType == 2)
        {
            initQqLogin();
        }
        else if (this.authType == 3)
        {
            initWeiboLogin();
        }
        else if (this.authType == 1)
        {
            sendWeChatAuth();
        }
    }

    /**
     * QQ and Weibo need a helper left by an earlier login or share, otherwise an error is
     * reported. WeChat needs the token from an earlier login, otherwise nothing happens at all.
     */
    public void fetchUserInfo(Activity activity, int authType, ShareStatusListener listener)
    {
        SocialAuthManager.activity = activity;
        this.authType = authType;
        this.resultListener = listener;
        this.actionType = 2;

        if (this.authType == 2)
        {
            fetchQqUserInfo();
        }
        else if (this.authType == 3)
        {
            fetchWeiboUserInfo();
        }
        else if (this.authType == 1)
        {
            fetchWeChatUserInfo();
        }
    }

    /**
     * Types 1 and 4 both share to WeChat, 1 to a chat session and 4 to the timeline. scene has to
     * be set before shareWeChatWebpage because the handler reads it later, on another thread's
     * turn.
     */
    public void share(Activity activity, int authType, ShareStatusListener listener, String title, String imageUrl, String content, String targetUrl)
    {
        SocialAuthManager.activity = activity;
        this.authType = authType;
        this.resultListener = listener;
        this.actionType = 3;

        if (this.authType == 2)
        {
            shareToQq(title, imageUrl, content, targetUrl);
        }
        else if (this.authType == 3)
        {
            shareToWeibo(title, imageUrl, content, targetUrl);
        }
        else if (this.authType == 1)
        {
            scene = SendMessageToWX.Req.WXSceneSession;
            shareWeChatWebpage(title, imageUrl, content, targetUrl);
        }
        else if (authType == 4)
        {
            scene = SendMessageToWX.Req.WXSceneTimeline;
            shareWeChatWebpage(title, imageUrl, content, targetUrl);
        }
    }

    /**
     * The single callback handed to both helpers. It reads authType and actionType when it fires,
     * so its tags follow the latest entry-point call. Cancel maps to notifyStatus, success to
     * notifyMessage and error to notifyError.
     */
    private AuthCallback callback = new AuthCallback()
    {
        @Override
        public void onCancel()
        {
            if (resultListener != null)
                resultListener.notifyStatus(authType, actionType);
        }

        @Override
        public void onSuccess(String infoJson)
        {
            if (resultListener != null)
                resultListener.notifyMessage(authType, actionType, infoJson);
        }

        @Override
        public void onError(Throwable error)
        {
            if (resultListener != null)
                resultListener.notifyError(authType, actionType, error);
        }
    };

    /**
     * Checks that WeChat is installed and supports the API, then builds the webpage message. The
     * thumbnail is fetched off the calling thread, and the request itself is sent later by
     * ShareHandler. Exceptions here are only printed.
     */
    private void shareWeChatWebpage(String title, String thumbUrl, String desc, String targetUrl)
    {

        try
        {
            if (activity != null)
            {
                // wxApi is recreated on every share. ShareHandler sends through this field, so a
                // later share or login replaces the client it uses.
                wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), AuthConfig.WECHAT_APP_ID, true);
                wxApi.registerApp(AuthConfig.WECHAT_APP_ID);

                if (wxApi.isWXAppInstalled())
                {
                    if (wxApi.isWXAppSupportAPI())
                    {

                        WXWebpageObject wxWebpageObject = new WXWebpageObject();
                        wxWebpageObject.webpageUrl = targetUrl;
                        WXMediaMessage wxMediaMessage = new WXMediaMessage();
                        wxMediaMessage.title = title;
                        wxMediaMessage.mediaObject = wxWebpageObject;
                        wxMediaMessage.description = desc;

                        // Network reads are not allowed on Android's main thread, so the thumbnail
                        // download runs on a plain thread.
                        new Thread(new ShareThumbTask(wxMediaMessage, thumbUrl)).start();
                    }
                    else
                    {
                        resultListener.notifyError(authType, actionType, new Exception("\u8bf7\u66f4\u65b0\u5fae\u4fe1\u5230\u6700\u65b0\u7248\u672c"));
                    }
                }
                else
                {
                    resultListener.notifyError(authType, actionType, new Exception("\u8bf7\u5148\u4e0b\u8f7d\u5fae\u4fe1\u5ba2\u6237\u7aef"));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Handler's no-argument constructor binds to the creating thread's Looper. So getInstance must
     * first be called on a thread that has one, normally the main thread, and messages are handled
     * there.
     */
    private Handler handler = new ShareHandler(this);

    /**
     * This is static and holds only a weak reference, so queued messages don't keep the manager
     * alive. what 1 means the thumbnail is ready and the request should be sent; what 2 means the
     * thumbnail fetch failed. After release() nobody waits for either, so both are dropped.
     */
    static class ShareHandler extends Handler
    {
        /**
         * When this is cleared or the owner has no listener, every message is ignored.
         */
        WeakReference<SocialAuthManager> ownerRef;

        ShareHandler(SocialAuthManager owner)
        {
            this.ownerRef = new WeakReference<SocialAuthManager>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // 微信分享Handle
            if (ownerRef != null && ownerRef.get() != null && ownerRef.get().resultListener != null)
            {
                // Case 1 builds the request with a fresh "share:webpage" transaction and stores it
                // on the owner, so onWeChatResp can recognise the answer as a share.
                switch (msg.what)
                {
                    case 1:
                        WXMediaMessage wxMediaMessage = (WXMediaMessage) msg.obj;
                        if (wxMediaMessage != null)
                        {
                            // 构造一个Req
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            ownerRef.get().transaction = ownerRef.get().buildTransaction("share:webpage");
                            req.transaction = ownerRef.get().transaction;
                            req.message = wxMediaMessage;
                            req.scene = ownerRef.get().scene;
                            // 调用api接口发送数据到微信
                            ownerRef.get().wxApi.sendReq(req);
                        }
                        else
                        {
                            ownerRef.get().resultListener.notifyError(ownerRef.get().authType, ownerRef
                                    .get().actionType, new Exception("\u5fae\u4fe1\u5206\u4eab\u5931\u8d25"));
                        }

                        break;
                    case 2:
                        // 获取分享内容图片失败
                        ownerRef.get().resultListener
                                .notifyError(ownerRef.get().authType, ownerRef.get().actionType, new Exception(
                                        "\u5fae\u4fe1\u5206\u4eab\u56fe\u7247\u83b7\u53d6\u5931\u8d25"));
                        break;
                }
            }
        }
    }

    /**
     * Runs on a worker thread. It downloads the thumbnail, scales it, encodes it as PNG and
     * attaches it to the message, then posts what 1 or what 2 to the handler.
     */
    class ShareThumbTask implements Runnable
    {
        WXMediaMessage message;
        String thumbUrl;

        public ShareThumbTask(WXMediaMessage mediaMessage, String thumbUrl)
        {
            this.message = mediaMessage;
            this.thumbUrl = thumbUrl;
        }

        /**
         * The Message comes from handler, so whatever this posts is processed on the handler's
         * Looper thread.
         */
        @Override
        public void run()
        {
            // 分享图片太大会出现错误  we have to compress it
            final Message msg = handler.obtainMessage();

            try
            {

                Bitmap bitmap = BitmapFactory.decodeStream(new URL(thumbUrl).openStream());
                // Always scaled to 150×150 whatever the source aspect ratio, so non-square images
                // are stretched. A null decode result makes this throw, which ends up as what 2.
                Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                // The original is recycled once the scaled copy exists, and bitmapToBytes then
                // recycles the scaled copy.
                bitmap.recycle();

                byte[] photoBytes = ImageUtils.bitmapToBytes(resizeBitmap, true);

                // An empty encoding is reported straight from the worker thread rather than
                // through the handler.
                if (photoBytes == null || photoBytes.length == 0)
                {
                    resultListener.notifyError(authType, actionType, new Exception("\u5206\u4eab\u7684\u56fe\u7247\u4e3a\u7a7a"));
                    return;
                }
                // 设置缩略图
                message.thumbData = photoBytes;
                // 新建一个MSG，将数据发送给微信

                msg.what = 1;
                msg.obj = message;
                handler.sendMessage(msg);
            }
            catch (Exception e)
            {
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * WeiboShare is created lazily with the shared callback, and the share result comes back
     * through that callback.
     */
    private void shareToWeibo(String title, String imageUrl, String content, String targetUrl)
    {
        if (weiboHelper == null)
            weiboHelper = new WeiboShare(activity, callback);

        weiboHelper.setShareContent(content, imageUrl, targetUrl, title);
    }

    /**
     * Needs an activity. An existing helper is reused and keeps the activity it was built with.
     * qqListener is stored so onActivityResult can forward to it, and createTencent starts the
     * login.
     */
    private void initQqLogin()
    {
        if (activity != null && callback != null)
        {
            if (qqHelper == null)
                qqHelper = new QqAuthHelper(activity, callback);

            qqListener = qqHelper.getAuthListener();
            tencent = qqHelper.createTencent();
        }
    }

    private void shareToQq(String title, String iconUrl, String summary, String targetUrl)
    {
        if (qqHelper == null)
            qqHelper = new QqAuthHelper(activity, callback);

        qqHelper.shareToQq(title, iconUrl, summary, targetUrl);
    }

    /**
     * Without a helper from an earlier QQ login or share, there is no session to query.
     */
    private void fetchQqUserInfo()
    {
        if (qqHelper != null)
        {
            qqHelper.requestUserInfo();
        }
        else
        {
            resultListener.notifyError(authType, actionType, new Exception("\u8bf7\u5148\u8fdb\u884c\u6388\u6743"));
        }
    }

    /**
     * ssoHandler is read after login() and kept for onActivityResult to pass the SSO result on.
     */
    private void initWeiboLogin()
    {
        if (activity != null && callback != null)
        {
            if (weiboHelper == null)
                weiboHelper = new WeiboShare(activity, callback);

            weiboHelper.login();
            ssoHandler = weiboHelper.getSsoHandler();
        }
    }

    private void fetchWeiboUserInfo()
    {
        if (weiboHelper != null)
        {
            weiboHelper.fetchUserInfo();
        }
        else
        {
            resultListener.notifyError(authType, actionType, new Exception("\u8bf7\u5148\u8fdb\u884c\u6388\u6743"));
        }
    }

    /**
     * Sends an auth request with scope snsapi_userinfo, a fresh state and a "login" transaction.
     * The answer returns through WXCallbackActivity into onWeChatResp.
     */
    private void sendWeChatAuth()
    {

        if (activity != null)
        {
            wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), AuthConfig.WECHAT_APP_ID, true);
            wxApi.registerApp(AuthConfig.WECHAT_APP_ID);
            if (wxApi.isWXAppInstalled())
            {
                if (wxApi.isWXAppSupportAPI())
                {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    authState = newAuthState();
                    req.state = authState;
                    transaction = buildTransaction("login");
                    req.transaction = transaction;
                    wxApi.sendReq(req);
                }
                else
                {
                    resultListener.notifyError(authType, actionType, new Exception("\u8bf7\u66f4\u65b0\u5fae\u4fe1\u5230\u6700\u65b0\u7248\u672c"));
                }

            }
            else
            {
                resultListener.notifyError(authType, actionType, new Exception("\u8bf7\u5148\u4e0b\u8f7d\u5fae\u4fe1\u5ba2\u6237\u7aef"));
            }
        }
    }

    /**
     * Uses the token and openid from the exchange, appended to the URL as they are. Request type 2
     * passes the raw JSON reply to the listener.
     */
    private void fetchWeChatUserInfo()
    {
        if (accessToken != null && openId != null)
            requestWeChatApi(wechatApiUrl + "sns/userinfo?access_token=" + accessToken + "&openid=" + openId,
                    2);
    }

    /**
     * Only logs the request type and takes no other action.
     */
    public void onWeChatReq(BaseReq baseReq)
    {
        switch (baseReq.getType())
        {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                ILog.print("COMMAND_GETMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                ILog.print("COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_SENDAUTH:
                ILog.print("COMMAND_SENDAUTH");
                break;
            default:
                ILog.print("onWXReq default");
                break;
        }
    }

    /**
     * 流程: onWeChatReq->onWeChatResp->type：1 登录;2：分享
     */
    public void onWeChatResp(BaseResp baseResp)
    {
        // Shares are recognised either by the send-message type or by a transaction containing
        // "share". A login needs both the auth type and a "login" transaction. An answer matching
        // neither is ignored.
        String transactionResp = baseResp.transaction; // type前缀
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX || (transactionResp != null && transactionResp.contains("share")))
        {
            // 微信分享结果处理
            switch (baseResp.errCode)
            {
                case BaseResp.ErrCode.ERR_OK:
                    // 分享成功
                    if (resultListener != null)
                        resultListener.notifyMessage(authType, actionType, "\u5fae\u4fe1\u5206\u4eab\u6210\u529f");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 分享拒绝
                    if (resultListener != null)
                        resultListener.notifyStatus(authType, actionType);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // send oauth fail
                    if (resultListener != null)
                        resultListener.notifyError(authType, actionType, new Exception("\u5fae\u4fe1\u5206\u4eab\u5931\u8d25 error: " + baseResp.errStr));
                    break;
                default:
                    // 发送失败
                    if (resultListener != null)
                        resultListener.notifyError(authType, actionType, new Exception("\u5fae\u4fe1\u5206\u4eab\u5931\u8d25 error: " + baseResp.errStr));
                    break;
            }

        }
        else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && transactionResp != null && transactionResp.contains("login"))
        {
            // The cast holds because this branch has already checked for COMMAND_SENDAUTH.
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            switch (baseResp.errCode)
            {
                case BaseResp.ErrCode.ERR_OK:
                    // login success
                    String code = authResp.code;
                    // The returned state must equal the one sendWeChatAuth sent. The stored state
                    // is cleared straight after the comparison, so only the first answer can
                    // match. A missing code or a mismatched state reports an error and sends no
                    // token request.
                    boolean stateMatches = authState != null && authState.equals(authResp.state);
                    authState = null;
                    if (code != null && stateMatches)
                        requestWeChatApi(wechatApiUrl + "sns/oauth2/access_token?appid=" + AuthConfig.WECHAT_APP_ID + "&secret=" + AuthConfig.WECHAT_APP_SECRET + "&code=" + code + "&grant_type=authorization_code",
                                1);
                    else
                    {
                        if (resultListener != null)
                            resultListener.notifyError(authType, actionType, new Exception("\u5fae\u4fe1\u6388\u6743\u5931\u8d25"));
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // login cancel
                    ILog.print("msg: errcode_cancel");
                    if (resultListener != null)
                        resultListener.notifyStatus(authType, actionType);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // send oauth fail
                    ILog.print("msg: errcode_deny");
                    if (resultListener != null)
                        resultListener.notifyError(authType, actionType, new Exception("\u5fae\u4fe1\u6388\u6743\u9519\u8bef"));
                    break;
                default:
                    if (resultListener != null)
                        resultListener.notifyError(authType, actionType, new Exception("\u5fae\u4fe1\u6388\u6743\u672a\u77e5\u9519\u8bef"));
                    break;
            }

        }
    }

    // requestType: 1 access token, 2 user info
    private void requestWeChatApi(String apiUrl, final int requestType)
    {
        // Issues a GET through xUtils. For type 1 it stores the token and openid only when both
        // keys are present, then passes on the raw reply. Type 2 passes the reply through. A body
        // that is not JSON becomes an error, and every result is dropped when no listener is set.
        RequestParams params = new RequestParams(apiUrl);

        x.http().get(params, new Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                if (resultListener != null)
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(result);
                        if (requestType == 1)
                        {

                            // A reply lacking either key is reported as an error, and the previous
                            // token and openid stay unchanged.
                            if (jsonObj.has("access_token") && jsonObj.has("openid"))
                            {
                                // 授权成功，保存token accessToken
                                accessToken = jsonObj.getString("access_token");
                                openId = jsonObj.getString("openid");
                                resultListener.notifyMessage(authType, actionType, result);
                            }
                            else
                            {
                                // 失败信息
                                resultListener.notifyError(authType, actionType, new Exception("\u5fae\u4fe1\u5ba2\u6237\u7aef\u83b7\u53d6\u4e2a\u4eba\u4fe1\u606f\u5931\u8d25"));
                            }
                        }
                        else if (requestType == 2)
                        {
                            resultListener.notifyMessage(authType, actionType, result);
                        }
                    }
                    catch (JSONException e)
                    {
                        if (resultListener != null)
                            resultListener.notifyError(authType, actionType, new Exception("JSON \u6570\u636e\u5904\u7406\u9519\u8bef"));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                if (resultListener != null)
                    resultListener.notifyError(authType, actionType, ex);
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
                if (resultListener != null)
                    resultListener.notifyStatus(authType, actionType);
            }

            @Override
            public void onFinished()
            {
            }
        });
    }

    /**
     * Forwards a Weibo answer to WeiboShare, creating it if needed. Nothing happens while no
     * activity is set.
     */
    public void handleWeiboResponse(Intent intent, com.sina.weibo.sdk.api.share.e.a response)
    {
        if (activity != null)
        {
            if (weiboHelper == null)
                weiboHelper = new WeiboShare(activity, callback);
            weiboHelper.handleWeiboIntent(intent, response);
        }
    }

    /**
     * Releases the helpers, then clears the references they and the handlers use. accessToken,
     * openId and the instance itself survive, so a later WeChat profile fetch can still use the
     * old token.
     */
    public void release()
    {
        if (qqHelper != null)
            qqHelper.release();
        if (weiboHelper != null)
            weiboHelper.release();

        weiboHelper = null;
        qqHelper = null;
        activity = null;
        resultListener = null;
        ssoHandler = null;
        wxApi = null;
        tencent = null;
        qqListener = null;
    }

}
