/*
 * An abstract activity that receives WeChat's callback intents and passes them to IWXAPI, which
 * dispatches to onReq or onResp. Both forward to the SocialAuthManager singleton and then finish.
 * onNewIntent covers an intent that reaches an instance already running. onResume also finishes,
 * so the screen never stays open.
 */
package com.valvolor.ms.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class WXCallbackActivity extends Activity implements IWXAPIEventHandler
{
    private IWXAPI api;
    private SocialAuthManager authManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        authManager = SocialAuthManager.getInstance();
        api = WXAPIFactory.createWXAPI(getApplicationContext(), AuthConfig.WECHAT_APP_ID, true);
        api.registerApp(AuthConfig.WECHAT_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    final protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the
        // launching one.
        setIntent(intent);
        api.handleIntent(intent, this);

        if(authManager == null)
            authManager = SocialAuthManager.getInstance();
    }

    @Override
    public void onReq(BaseReq baseReq)
    {
        if(authManager != null)
        {
            authManager.onWeChatReq(baseReq);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        if(authManager != null)
            authManager.onWeChatResp(baseResp);
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Finishing on every resume closes the activity even when no callback method was
        // triggered.
        finish();
    }

}
