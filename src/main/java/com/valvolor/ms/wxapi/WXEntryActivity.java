package com.valvolor.ms.wxapi;

import com.valvolor.ms.auth.WXCallbackActivity;

/**
 * The screen WeChat opens with its answers: WeChat finds it by this exact name, PACKAGE.wxapi.WXEntryActivity.
 */
public class WXEntryActivity extends WXCallbackActivity
{
}
