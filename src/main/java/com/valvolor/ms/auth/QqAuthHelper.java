/*
 * Wraps the QQ SDK's Tencent client for three flows that all report to one AuthCallback: login,
 * fetching the user's profile, and sharing a link. createTencent obtains the client and starts
 * login straight away. The login answer arrives in authListener, which getAuthListener exposes so
 * the host can route the SDK's activity result to it. A successful login stores the openid and
 * token on the client, and requestUserInfo needs that session before it can query the profile.
 * release drops the client, listeners, callback and activity, so null-checked listeners ignore
 * answers that come later.
 */
package com.valvolor.ms.auth;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqAuthHelper
{

    /**
     * Set by createTencent, or lazily by shareToQq. login, requestUserInfo and the failure paths
     * that log out all read it, and release clears it.
     */
    private Tencent tencent;
    private QqAuthListener authListener = new QqAuthListener();
    private String appName = "\u793a\u4f8b\u5e94\u7528";
    /**
     * Default share type. Only SHARE_TO_QQ_TYPE_IMAGE makes shareToQq put the icon under the
     * local-image key.
     */
    private int requestType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
    private int shareFlag = 0;
    private AuthCallback callback;
    private Activity activity;

    public QqAuthHelper(Activity activity, AuthCallback callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Returns null and does nothing when callback is null, as it is after release. Otherwise it
     * stores the instance from Tencent.createInstance in the field and calls login at once. The
     * result may therefore reach the callback before this method returns, when a session is
     * already valid, or later through authListener.
     */
    public Tencent createTencent()
    {
        Tencent result = null;
        if (callback != null)
        {
            tencent = Tencent.createInstance(AuthConfig.QQ_APP_ID, activity.getApplicationContext());
            login();
            result = tencent;
        }
        return result;
    }

    public void shareToQq(String title, String iconUrl, String summary, String targetUrl)
    {
        if (activity != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, iconUrl);
            // With the default type this writes the same URL under the same key as the line above.
            // Only the image type sends it under the local-image key instead.
            bundle.putString(requestType == QQShare.SHARE_TO_QQ_TYPE_IMAGE ? QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL :
                    QQShare.SHARE_TO_QQ_IMAGE_URL, iconUrl);
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, requestType);
            bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, shareFlag);

            // Creating the client lazily lets sharing work without a prior login.
            if (tencent == null)
                tencent = Tencent.createInstance(AuthConfig.QQ_APP_ID, activity.getApplicationContext());

            tencent.shareToQQ(activity, bundle, new IUiListener()
            {
                @Override
                public void onCancel()
                {
                    if (callback != null)
                        callback.onCancel();
                }

                @Override
                public void onComplete(Object response)
                {
                    // A null response makes obj.getInt throw inside handleShareResult, and the
                    // catch there turns that into onError.
                    handleShareResult((JSONObject) response);
                }

                @Override
                public void onError(UiError e)
                {
                    if (callback != null)
                        callback.onError(new Exception("QQ\u5206\u4eab\u5931\u8d25 " + e.errorDetail));
                }

                protected void handleShareResult(JSONObject obj)
                {
                    if (callback != null)
                    {
                        try
                        {
                            // A ret of 0 means success, and the whole JSON goes to onSuccess. Any
                            // other ret logs the session out and reports the "msg" field. A
                            // missing "ret" or "msg" throws a JSONException, which becomes
                            // onError.
                            int ret = obj.getInt("ret");
                            if (ret == 0)
                            {
                                callback.onSuccess(obj.toString());
                            }
                            else
                            {
                                tencent.logout(activity);
                                callback.onError(new Exception("QQ\u5206\u4eab\u5931\u8d25 " + obj.getString("msg")));
                            }
                        }
                        catch (Exception e)
                        {
                            callback.onError(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Frees the SDK resources first, then nulls everything the listeners read. Listener paths that
     * check callback for null therefore drop answers that arrive after this. getAuthListener
     * returns null from then on.
     */
    public void release()
    {
        if (tencent != null)
            tencent.releaseResource();
        tencent = null;
        authListener = null;
        callback = null;
        userInfoListener = null;
        activity = null;
    }

    public IUiListener getAuthListener()
    {
        return authListener;
    }

    /**
     * Receives the SDK's login answer once the host forwards the activity result to it. A
     * successful answer installs the openid and token on the client, so isSessionValid holds for
     * later calls.
     */
    private class QqAuthListener implements IUiListener
    {
        protected void handleAuthResult(JSONObject obj)
        {
            try
            {
                int ret = obj.getInt("ret");
                if (ret == 0)
                {
                    // expires_in is read as a string and passed unchanged with the token. The
                    // openid is set first, then both are installed only if the client still
                    // exists.
                    String tokenStr = obj.getString("access_token");
                    String expires = obj.getString("expires_in");

                    if (tencent != null)
                    {
                        tencent.setOpenId(obj.getString("openid"));
                        tencent.setAccessToken(tokenStr, expires);
                    }
                    if (callback != null)
                        callback.onSuccess(obj.toString());
                }
                else
                {
                    if (callback != null)
                        callback.onError(new Exception("\u6388\u6743\u5931\u8d25 " + obj.getString("msg")));
                }
            }
            catch (Exception e)
            {
                if (callback != null)
                    callback.onError(e);
            }
        }

        @Override
        public void onCancel()
        {
            if (callback != null)
                callback.onCancel();
        }

        @Override
        public void onComplete(Object response)
        {
            // A null or empty JSON answer counts as a failed login. Only a non-empty object
            // reaches handleAuthResult.
            if (null == response)
            {
                callback.onError(new Exception("QQ\u6388\u6743\u8fd4\u56de\u4e3a\u7a7a\uff0c\u767b\u5f55\u5931\u8d25"));
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0)
            {
                callback.onError(new Exception("QQ\u6388\u6743\u8fd4\u56de\u4e3a\u7a7a\uff0cQQ\u767b\u5f55\u5931\u8d25"));
                return;
            }

            handleAuthResult(jsonResponse);
        }

        @Override
        public void onError(UiError e)
        {
            if (callback != null)
                callback.onError(new Exception(e.errorDetail));
        }
    }

    /**
     * Takes one of three paths. With no valid session it starts SDK login with scope "all", and
     * any return value other than 1 is reported as an error. With a valid session it reports
     * success at once. With no client it reports an error. Nothing happens when callback is null.
     */
    protected void login()
    {
        if (callback != null)
        {
            if (tencent != null && !tencent.isSessionValid())
            {
                int ret = tencent.login(activity, "all", authListener);
                if (ret != 1)
                {
                    callback.onError(new Exception("\u8bf7\u68c0\u67e5QQ\u5ba2\u6237\u7aef\u662f\u5426\u5b89\u88c5"));
                }
            }
            else if (tencent != null && tencent.isSessionValid())
            {
                // Built by string concatenation, so the success JSON here holds only the openid,
                // e.g. {"openid":"ABC"}, and not the full login answer.
                callback.onSuccess("{\"openid\":\"" + tencent.getOpenId() + "\"}");
            }
            else
            {
                callback.onError(new Exception("\u8bf7\u68c0\u67e5QQ\u5ba2\u6237\u7aef\u662f\u5426\u5b89\u88c5"));
            }
        }
    }

    /**
     * Needs a valid session from an earlier login, otherwise it reports an error. The profile
     * arrives in userInfoListener.
     */
    public void requestUserInfo()
    {
        if (callback != null && tencent != null && tencent.isSessionValid())
        {
            // The UserInfo request uses the client's current QQ token, which login installed.
            UserInfo userInfo = new UserInfo(activity.getApplicationContext(), tencent.getQQToken());
            userInfo.getUserInfo(userInfoListener);
        }
        else if (callback != null)
        {
            callback.onError(new Exception("\u8bf7\u5148\u8fdb\u884cQQ\u6388\u6743"));
        }
    }

    /**
     * User-info listener. Every failure path logs out the QQ session, so the next attempt starts a
     * fresh login. An answer that comes after release() is dropped.
     */
    IUiListener userInfoListener = new IUiListener()
    {
        @Override
        public void onComplete(Object response)
        {
            if (callback == null)
                return;
            if (null == response)
            {
                tencent.logout(activity);
                callback.onError(new Exception("QQ\u4e2a\u4eba\u4fe1\u606f\u83b7\u53d6\u5931\u8d25"));
                return;
            }
            JSONObject obj = (JSONObject) response;
            if (null != obj && obj.length() == 0)
            {
                tencent.logout(activity);
                callback.onError(new Exception("QQ\u4e2a\u4eba\u4fe1\u606f\u83b7\u53d6\u5931\u8d25"));
                return;
            }

            handleUserInfoResult(obj);
        }

        @Override
        public void onError(UiError uiError)
        {
            if (callback == null)
                return;
            // The error is reported before the logout, so the callback runs while the session
            // still exists.
            callback.onError(new Exception("QQ\u4e2a\u4eba\u4fe1\u606f\u83b7\u53d6\u5931\u8d25 " + uiError.errorDetail));
            tencent.logout(activity);
        }

        protected void handleUserInfoResult(JSONObject obj)
        {
            try
            {
                // Uses the same ret/msg convention as login. A malformed answer throws into the
                // catch, which also logs out.
                int ret = obj.getInt("ret");
                if (ret == 0)
                {
                    callback.onSuccess(obj.toString());
                }
                else
                {
                    tencent.logout(activity);
                    callback.onError(new Exception("QQ\u4e2a\u4eba\u4fe1\u606f\u83b7\u53d6\u5931\u8d25 " + obj.getString("msg")));
                }
            }
            catch (Exception e)
            {
                tencent.logout(activity);
                callback.onError(e);
            }
        }

        @Override
        public void onCancel()
        {
            if (callback != null)
                callback.onCancel();
        }
    };

}
