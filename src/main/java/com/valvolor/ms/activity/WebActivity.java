/*
 * Shows one web page, taken from the launching intent, inside an embedded WebView with a title
 * bar. onCreate reads the url and title extras, then initWebView loads the page and installs two
 * clients: one keeps link navigation in this view, and chromeClient can swap the WebView for a
 * full-screen custom view and dismiss the loading indicator as the page finishes. customViewShown
 * is shared state, so the left button, the Back key and onPause restore the page before doing
 * anything else. onDestroy detaches the clients and tears the WebView down.
 */
package com.valvolor.ms.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_web)
public class WebActivity extends MyWebViewActivity {

	//Link
	public String url;

	@ViewInject(R.id.WebView)
	private WebView webView;

	@ViewInject(R.id.WebView_layout_bottom)
	private View bottomLayout;

	@ViewInject(R.id.actionbar_second_title)
	private TextView titleView;

	@ViewInject(R.id.home_view)
	private RelativeLayout homeView;

	private boolean customViewShown = false;

	@Event(R.id.actionbar_second_mleft)
	private void onActionbarSecondLeftClick(View v) {
		// While a custom view (such as full-screen video) has replaced the WebView, the left
		// button restores the page instead of leaving the activity.
		if (customViewShown) {
			chromeClient.onHideCustomView();
		} else {
			finishWithAnimation();
		}
	}

	@Event(R.id.WebView_back_btn)
	private void onWebViewBackClick(View v) {
		webView.goBack();
	}

	@Event(R.id.WebView_forward_btn)
	private void onWebViewForwardClick(View v) {
		webView.goForward();
	}

	@Event(R.id.WebView_reload_btn)
	private void onWebViewReloadClick(View v) {
		webView.reload();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		bottomLayout.setVisibility(View.GONE);
		//移除旧版系统注入的JS接口
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

		// Settings are applied before loadUrl so that the first load already uses them.
		configWebView(webView);

		if (Tool.isStringEnable(url) && !url.contains("http")) url = "http://" + url;
		webView.loadUrl(url);

		//设置不用系统浏览器打开,直接显示在当前Webview
		webView.setWebViewClient(new UrlWebViewClient());
		// The indicator shown here is dismissed by chromeClient.onProgressChanged once progress
		// passes 90.
		sendShowLoading();

		webView.setWebChromeClient(chromeClient);
	}

	public class UrlWebViewClient extends WebViewClient {


		/**
		 * 防止加载网页时调起系统浏览器
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link, whatever its scheme, is loaded in this same view, and returning true
			// stops the default handling of the URL.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void finishWithAnimation() {
		finish();
		MyTransition.ComeOut(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		Intent intent = getIntent();

		// Without the extra, url stays null and initWebView still runs with it.
		if (intent.hasExtra("url")) {
			url = intent.getStringExtra("url");
		}

		if (intent.hasExtra("title")) {
			titleView.setText(intent.getStringExtra("title"));
		} else {
			titleView.setText("示例学堂");
		}

		// Must run after url is read, because initWebView loads the page immediately.
		initWebView();
	}

	WebChromeClient chromeClient = new WebChromeClient() {

		private View customView = null;
		private CustomViewCallback customViewCallback = null;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second show request while a callback is still stored only tells that callback to
			// hide and clears it. The new view is not shown, and customView and customViewShown
			// stay as they were.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				return;
			}

			// The swap happens in the WebView's own parent, so the page stays detached until
			// onHideCustomView adds it back.
			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeView(webView);
			parent.addView(view);
			customView = view;
			customViewCallback = callback;
			customViewShown = true;

			chromeClient = this;
		}

		@Override
		public void onHideCustomView() {

			// When no custom view is present, only this flag changes, which is why onDestroy can
			// call this method unconditionally.
			customViewShown = false;

			if (customView != null) {

				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}

				if (customView != null) {
					// This parent is the one the WebView was removed from. addView appends, so the
					// WebView goes back as the last child, not necessarily at its old index.
					ViewGroup parent = (ViewGroup) customView.getParent();
					parent.removeView(customView);
					parent.addView(webView);
					customView = null;
				}
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress){

			super.onProgressChanged(view, newProgress);

			// Any value from 91 to 100 dismisses the indicator, so this can fire several times for
			// one load.
			if (newProgress > 90) {
				sendDismissLoading();
			}
		}
	};


	@Override
	public void onDestroy() {

		// Puts the WebView back in its parent before teardown if a custom view was showing.
		chromeClient.onHideCustomView();

		if (webView != null) {
			// The clients are detached first so that no callback reaches this finishing activity
			// during teardown.
			webView.setWebViewClient(null);
			webView.setWebChromeClient(null);
			homeView.removeView(webView);
			webView.removeAllViews();
			webView.stopLoading();
			webView.clearCache(true);
			webView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// In both handled cases super.onKeyDown is skipped, so the activity does not finish.
			// Back leaves only when no custom view is shown and the history is empty.
			if (customViewShown) {
				chromeClient.onHideCustomView();
				return false;
			} else if (webView.canGoBack()) {
				webView.goBack();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
			//动作会停止执行,视频等会暂停播放
			webView.onPause();
			webView.stopLoading();
		}

		//全屏视频播放停止
		if(customViewShown && chromeClient != null){
			chromeClient.onHideCustomView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes onPause's webView.onPause, so the page's media and animations go on.
		if (webView != null) {
			webView.onResume();
		}
	}

}
