/*
 * Handles Weibo login, user-info lookup and sharing for one Activity, and reports results to a
 * single AuthCallback. Sharing runs setShareContent, then startShare, which creates shareApi and
 * downloads imageUrl on a new thread. The bytes reach handler on the thread that built this
 * object; handler decodes them into thumbnail and calls sendShare. sendShare builds the message
 * objects and passes them to shareApi with a token taken from the accessToken field or from
 * AuthPrefs. Login runs login, then startSsoLogin, then SsoAuthListener, which stores accessToken;
 * fetchUserInfo relies on that token, and release nulls the shared fields.
 */
package com.valvolor.ms.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valvolor.ms.auth.session.AuthPrefs;
import com.valvolor.ms.auth.session.UserInfoApi;
import com.sina.weibo.sdk.api.h;
import com.sina.weibo.sdk.api.j;
import com.sina.weibo.sdk.api.share.i;
import com.sina.weibo.sdk.api.share.m;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.b.k;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Description : 微博登录,分享.
 */
public class WeiboShare {
    /**
     * Set to null by release; startSsoLogin checks it before building any auth objects.
     */
    private Activity activity;
    /** 微博 Web 授权接口 */
    private com.sina.weibo.sdk.auth.a authInfo;
    /** 微博授权回调 */
    private SsoHandler ssoHandler;
    /**
     * Decoded from the downloaded bytes in handler. buildImageObject attaches it unscaled,
     * buildWebpageObject attaches a scaled copy, and release recycles it.
     */
    private Bitmap thumbnail;

    private String shareText;
    private String imageUrl;

    private String webpageUrl;
    private String title;

    /** 获取授权信息 */
    private com.sina.weibo.sdk.auth.b accessToken;
    /**
     * Null after release, or when the constructor got null. handleMessage, login and fetchUserInfo
     * test it to recognise that state.
     */
    private AuthCallback callback;
    /** 分享 API */
    private com.sina.weibo.sdk.api.share.f shareApi;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs WeiboShare and runs handleMessage there, not on the download thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // After release nobody waits for the download.
            if (callback == null) {
                return;
            }
            switch (msg.what) {
                // what 1 carries the downloaded bytes, which may be null, empty or no image; what
                // 2 means the download threw.
                case 1:
                    byte[] data = (byte[]) msg.obj;

                    if (data != null && data.length != 0) {
                        // decodeByteArray returns null for bytes it cannot decode as an image,
                        // which leads to the first error branch below.
                        thumbnail = BitmapFactory
                                .decodeByteArray(data, 0, data.length);
                        if (thumbnail == null) {
                            callback.onError(new Exception("微博分享图片获取失败"));
                        } else if (shareApi != null) {
                            // Passes false for text, so the message carries only the image and
                            // webpage objects; shareText reaches Weibo through the webpage
                            // object's fields.
                            sendShare(false, true, true);
                        } else {
                            callback.onError(new Exception("设备不支持微博分享"));
                        }
                    } else {
                        callback.onError(new Exception("微博分享图片获取失败"));
                    }
                    break;
                case 2:
                    callback.onError(new Exception("微博分享图片获取失败"));
                    break;
            }
        }
    };

    private Runnable downloadTask = new Runnable() {

        @Override
        public void run() {
            // The message is obtained before the download, so the success path and the failure
            // path both send this same instance, with what set to 1 or 2 to match handleMessage.
            Message msg = handler.obtainMessage();

            try {
                // Runs on the thread started by startShare, so a slow download does not block the
                // handler's thread.
                byte[] data = ImageUtils.downloadBytes(imageUrl);
                msg.what = 1;
                msg.obj = data;
                handler.sendMessage(msg);
            } catch (Exception e) {
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    };

    public WeiboShare(Activity activity, AuthCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 压缩缩略图
     */
    private Bitmap compressThumbnail(Bitmap bitmap) {
        // Byte limit for the encoded thumbnail. Example: if the 150x150 copy encodes to 40000
        // bytes, a 120x120 copy is tried; if that encodes to 32000, a 96x96 copy is returned
        // without being measured. If the 150x150 copy encodes to 25000, it is returned unchanged.
        final int MAX_THUMB_DATA_SIZE = 30000;

        // 设置想要的大小
        int newWidth = 150;
        int newHeight = 150;

        // 压缩图片
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

        byte[] data = ImageUtils.bitmapToBytes(newBitmap, false);

        if (data == null || data.length == 0) {
            // An empty encoding makes the method return null, after the error has gone to
            // callback.
            newBitmap = null;

            callback.onError(new Exception("微博分享图片获取失败"));
        } else if (data.length > MAX_THUMB_DATA_SIZE) {
            newBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
            data = ImageUtils.bitmapToBytes(newBitmap, false);

            if (data.length > MAX_THUMB_DATA_SIZE) {
                newBitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
            }
        }

        return newBitmap;
    }

    /**
     * Each flag adds one field to the message object; the only caller passes false, true, true.
     */
    private void sendShare(boolean hasText, boolean hasImage,
                           boolean hasWebpage) {
        // 1. 初始化微博的分享消息
        j weiboMessage = new j();

        if (hasText) {
            weiboMessage.a = buildTextObject();
        }

        if (hasImage) {
            weiboMessage.b = buildImageObject();
        }

        if (hasWebpage) {
            weiboMessage.c = buildWebpageObject();
        }

        // 2. 初始化从第三方到微博的消息请求
        i shareRequest = new i();
        // 用Transaction唯一标识一个请求
        shareRequest.a = String.valueOf(System.currentTimeMillis());
        // shareRequest.a was set to the current time in milliseconds as a decimal string, so two
        // requests made in the same millisecond get the same value.
        shareRequest.c = weiboMessage;

        // Created on the first share in this instance, or reused if an earlier startSsoLogin
        // already built one.
        if (authInfo == null) {
            // 3.1 设置回调地址
            authInfo = new com.sina.weibo.sdk.auth.a(activity,
                    AuthConfig.appKey,
                    "http://www.sina.com",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        }

        // Stays empty only when no token object is available. loadToken returns null only for a
        // null context; otherwise it returns a token built from the stored values, which default
        // to empty strings and 0.
        String token = "";

        // The loaded token is kept in the field, so later shares skip the preference read.
        if (accessToken == null) {
            accessToken = AuthPrefs.loadToken(activity
                    .getApplicationContext());

            if (accessToken != null) {
                token = accessToken.c();
            }
        } else {
            token = accessToken.c();
        }

        // 3. 发送请求消息到微博，唤起微博分享界面
        shareApi.a(activity, shareRequest, authInfo, token,
                new com.sina.weibo.sdk.auth.c() {

                    @Override
                    public void a() {
                        callback.onCancel();
                    }

                    @Override
                    public void a(Bundle values) {
                        // Builds a token from the result bundle and persists it, but does not
                        // assign it to the accessToken field; onSuccess receives the bundle's
                        // toString() text.
                        com.sina.weibo.sdk.auth.b newToken = com.sina.weibo.sdk.auth.b
                                .a(values);

                        // 将 Token 保存到本地
                        AuthPrefs.saveToken(activity
                                .getApplicationContext(), newToken);
                        callback.onSuccess(values.toString());
                    }

                    @Override
                    public void a(WeiboException e) {
                        callback.onError(new Exception("微博分享图片失败"));
                    }

                });
    }

    /**
     * setShareContent is the only caller, so each share creates a new shareApi and starts a new
     * download thread. shareApi must exist before handler receives the bytes, because sendShare
     * sends through it.
     */
    private void startShare() {
        // 创建微博分享接口实例
        shareApi = m
                .a(activity, AuthConfig.appKey);
        // 注册第三方应用到微博客户端中
        shareApi.a();

        // Nothing cancels this thread; release only makes handleMessage drop its result.
        new Thread(downloadTask).start();
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private com.sina.weibo.sdk.api.e buildTextObject() {
        com.sina.weibo.sdk.api.e textObject = new com.sina.weibo.sdk.api.e();
        textObject.g = shareText;

        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private com.sina.weibo.sdk.api.c buildImageObject() {
        com.sina.weibo.sdk.api.c imageObject = new com.sina.weibo.sdk.api.c();

        // When thumbnail is null, the image object is returned with nothing set on it.
        if (thumbnail != null) {
            imageObject.b(thumbnail);
        }

        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private h buildWebpageObject() {
        h webpageObject = new h();
        webpageObject.c = k.a();
        webpageObject.d_3 = shareText;
        webpageObject.e = webpageUrl;

        // compressThumbnail works on a scaled copy, leaving thumbnail at full size for
        // buildImageObject.
        webpageObject.a(compressThumbnail(thumbnail));
        webpageObject.a = title;
        webpageObject.g = shareText;

        return webpageObject;
    }

    /**
     * 微博客户端登录
     */
    private void startSsoLogin() {
        // Reports success at once with accessToken.toString() when authInfo and accessToken both
        // exist and accessToken.a() returns true. Otherwise a fresh authInfo and SsoHandler are
        // built, but only while activity is non-null.
        if (authInfo != null && accessToken != null && accessToken.a()) {
            callback.onSuccess(accessToken.toString());
        } else if (activity != null) {
            // 创建授权认证信息
            authInfo = new com.sina.weibo.sdk.auth.a(activity,
                    AuthConfig.appKey, "http://www.sina.com",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

            // Stored in ssoHandler so getSsoHandler can return it; each login replaces it.
            ssoHandler = new SsoHandler(activity, authInfo);
            // 发起授权，结果由 SsoAuthListener 回调
            ssoHandler.a(new SsoAuthListener());
        }
    }

    /**
     * 解析用户个人信息。
     */
    private void requestUserInfo() {
        // Uses the accessToken field as it stands: it must be non-null and its b() value must
        // parse as a long, or this throws before any request is made.
        UserInfoApi userApi = new UserInfoApi(activity, AuthConfig.appKey,
                accessToken);
        userApi.requestUserInfo(Long.parseLong(accessToken.b()),
                requestListener);
    }

    /**
     * 登录
     */
    public void login() {
        // A released instance ignores login, because release sets callback to null.
        if (callback != null) {
            startSsoLogin();
        }
    }

    /**
     * 分享，处理处理Intent的返回
     */
    public void handleWeiboIntent(
            Intent intent,
            com.sina.weibo.sdk.api.share.e.a listener) {
        // Does nothing until setShareContent has created shareApi, and again after release.
        if (shareApi != null) {
            shareApi.a(intent, listener);
        }
    }

    /**
     * 设置文本内容
     */
    public void setShareContent(String text, String imageUrl, String url, String title) {
        // 设置文本内容
        shareText = text;
        // 设置缩略图
        this.imageUrl = imageUrl;
        // 设置网页素材的链接
        webpageUrl = url;
        // 设置标题
        this.title = title;

        // The fields must be set before this call, because the download thread reads imageUrl and
        // sendShare reads the rest.
        startShare();
    }

    /**
     * 获取用户信息
     */
    public void fetchUserInfo() {
        if (callback != null) {
            requestUserInfo();
        }
    }

    /**
     * 获取SSO代理（微博有sso）
     */
    public SsoHandler getSsoHandler() {
        // Null until startSsoLogin takes its SsoHandler branch, and again after release.
        return ssoHandler;
    }

    /**
     * Does not stop a running download; handleMessage drops its result because callback is now
     * null.
     */
    public void release() {
        activity = null;
        callback = null;

        ssoHandler = null;

        accessToken = null;
        shareApi = null;

        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
        }

        thumbnail = null;
    }

    /**
     * 微博认证授权回调类。
     */
    class SsoAuthListener implements com.sina.weibo.sdk.auth.c {

        @Override
        public void a() {
            callback.onCancel();
        }

        @Override
        public void a(Bundle values) {
            // Replaces the accessToken field, so a later startSsoLogin or fetchUserInfo uses this
            // token.
            accessToken = com.sina.weibo.sdk.auth.b
                    .a(values);

            // The token is saved and success is reported only when accessToken.a() returns true;
            // otherwise nothing is stored and an error is reported.
            if (accessToken.a()) {
                AuthPrefs.saveToken(activity, accessToken);
                callback.onSuccess(values.toString());
            } else {
                callback.onError(new Exception("授权失败:非官方APP"));
            }
        }

        @Override
        public void a(WeiboException e) {
            callback.onError(new Exception("授权失败:跳转微博失败"));
        }

    }

    /**
     * 微博 OpenAPI 回调接口
     */
    private com.sina.weibo.sdk.net.d requestListener = new com.sina.weibo.sdk.net.d() {

        @Override
        public void a(String response) {
            // A null or empty response body counts as a failure.
            if (!TextUtils.isEmpty(response)) {
                callback.onSuccess(response);
            } else {
                callback.onError(new Exception("授权失败::个人信息为空"));
            }
        }

        @Override
        public void a(WeiboException e) {
            callback.onError(new Exception("授权失败:个人信息读取失败"));
        }
    };

}
