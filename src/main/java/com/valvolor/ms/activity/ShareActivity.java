/*
 * Shows a share sheet at the bottom of the screen, as wide as the display, with four share targets
 * and a cancel button, and reports outcomes as toasts. Each target calls the shared
 * SocialAuthManager with its own platform number but the same title, image URL, description and
 * MyDB.shareUrl, and results come back through shareCallback. Weibo SDK responses arrive as
 * intents, so onCreate and onNewIntent both pass the intent to handleWeiboResponse with this
 * activity as the IWeiboHandler.Response. Other activity results are forwarded to the manager, and
 * onDestroy releases it.
 */
package com.valvolor.ms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.valvolor.ms.R;
import com.valvolor.ms.auth.SocialAuthManager;
import com.valvolor.ms.auth.ShareStatusListener;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.Tool;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class ShareActivity extends Activity implements IWeiboHandler.Response {

    private SocialAuthManager shareHelper;

    /**
     * Platform numbers 1, 4, 2 and 3 go to share here, the same numbers notifyMessage maps to its
     * success toasts.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ll_wechat_friends:// 微信好友
                    shareHelper.share(ShareActivity.this, 1, shareCallback,
                            getString(R.string.share_title_1),
                            ApiUrls.siteUrl + "Public/images/share_img.png",
                            getString(R.string.share_title_2),
                            MyDB.shareUrl);
                    break;

                case R.id.ll_wechat_moments: // 微信朋友圈
                    shareHelper.share(ShareActivity.this, 4, shareCallback,
                            getString(R.string.share_title_1),
                            ApiUrls.siteUrl + "Public/images/share_img.png",
                            getString(R.string.share_title_2),
                            MyDB.shareUrl);
                    break;

                case R.id.ll_qq_friends: // QQ好友
                    shareHelper.share(ShareActivity.this, 2, shareCallback,
                            getString(R.string.share_title_1),
                            ApiUrls.siteUrl + "Public/images/share_img.png",
                            getString(R.string.share_title_2),
                            MyDB.shareUrl);
                    break;

                case R.id.ll_sina: // 微博
                    shareHelper.share(ShareActivity.this, 3, shareCallback,
                            getString(R.string.share_title_1),
                            ApiUrls.siteUrl + "Public/images/share_img.png",
                            getString(R.string.share_title_2),
                            MyDB.shareUrl);
                    break;

                // Cancel only closes the sheet.
                case R.id.btn_cancel:// 取消
                    finish();
                    break;
            }
        }
    };

    private ShareStatusListener shareCallback = new ShareStatusListener() {

        // Toasts a cancel message whatever platform or status is passed.
        @Override
        public void notifyStatus(int platform, int status) {
            ILog.makeTextShort("分享取消");
        }

        @Override
        public void notifyMessage(int platform, int status, String message) {
            // Only status 3 produces a toast; platforms 1 and 4 share the same text, and any other
            // status is silent.
            if (status == 3) { //分享成功
                if (platform == 1) {
                    ILog.makeTextShort("微信分享成功");
                } else if (platform == 4) {
                    ILog.makeTextShort("微信分享成功");
                } else if (platform == 3) {
                    ILog.makeTextShort("微博分享成功");
                } else if (platform == 2) {
                    ILog.makeTextShort("QQ分享成功");
                }

            }
        }

        @Override
        public void notifyError(int platform, int status, Throwable throwable) {
            // Uses the throwable's message when non-empty, otherwise a generic failure toast;
            // throwable must not be null.
            String message = throwable.getMessage();
            if (Tool.isStringEnable(message)) {
                ILog.makeTextShort(message);

            } else {
                ILog.makeTextShort("分享失败");
            }
        }
    };

    /**
     * Must run after setContentView, since the ids are looked up in the dialog_share layout.
     */
    public void bindClickListeners() {
        this.findViewById(R.id.ll_wechat_friends).setOnClickListener(clickListener);
        this.findViewById(R.id.ll_wechat_moments).setOnClickListener(clickListener);
        this.findViewById(R.id.ll_sina).setOnClickListener(clickListener);
        this.findViewById(R.id.ll_qq_friends).setOnClickListener(clickListener);
        this.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
    }

    @Override
    public void onResponse(BaseResponse response) {
        // errCode 0, 1 and 2 toast success, cancel, and failure prefixed with errMsg; any other
        // code shows nothing.
        int error = response.errCode;
        switch (error) {
            case 0:
                ILog.makeTextShort("分享成功");
                break;
            case 1:
                ILog.makeTextShort("取消分享");
                break;
            case 2:
                ILog.makeTextShort(response.errMsg + "分享失败！");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper != null) {
            // Forwarded so results of activities started through shareHelper reach the manager.
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sets the window width to the display width and the gravity to the bottom.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = metrics.widthPixels;
        params.gravity = Gravity.BOTTOM;
        bindClickListeners();

        // getInstance returns a shared manager, and onDestroy releases it.
        shareHelper = SocialAuthManager.getInstance();
        if (getIntent() != null) {
            // When Weibo starts this activity with its response, that response is in the launch
            // intent.
            shareHelper.handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareHelper != null) {
            // Releases the shared instance obtained in onCreate.
            shareHelper.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareHelper != null) {
            // Handles a Weibo response delivered while this activity is already running.
            shareHelper.handleWeiboResponse(intent, this);
        }
    }
}
