/*
 * Shows a shopping web page inside a WebView after signing the user in by form post. onCreate
 * builds the target link and, only when a password is stored, posts uid, password, a date-based
 * auth key and that link to ApiUrls.appStatusWapUrl. The WebViewClient then loads every navigation
 * itself and closes the screen on a load error for that post URL, on any navigation to it, or on
 * the second visit to the home page. The chrome client swaps the WebView out of its parent for
 * full-screen video views, sharing the customViewShowing flag with the back key, onPause and
 * onDestroy.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.Tool;

import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shopping)
public class ShoppingActivity extends MyWebViewActivity {

	@ViewInject(R.id.shopping_wbv)
	private WebView webView;
	@ViewInject(R.id.home_view)
	private RelativeLayout homeView;
	
	@ViewInject(R.id.actionbar_second_title)
	private TextView titleText;
	
	/**
	 * Counts navigations to the exact home address; the second one closes the activity.
	 */
	private int homeLoadCount = 0;
	
	/**
	 * Default host with no scheme; an extra named "url" replaces it.
	 */
	private String url = "wap.valvolor.com";
	private boolean customViewShowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent.hasExtra("url"))
			url = intent.getStringExtra("url");
		
		if (url.contains("http"))
			url = url.replace("http://", "");
		
		if (intent.hasExtra("title"))
			titleText.setText(intent.getStringExtra("title"));
		else
			titleText.setText(getString(R.string.app_name));
		
		setupWebView(webView);
		
		webView.setWebViewClient(new ShoppingWebViewClient());
		webView.setWebChromeClient(chromeClient);
		
		// With no stored password nothing is loaded and the page stays blank behind the dialog.
		if (Tool.isStringEnable(MyDB.userPassword)) {
			// 验证参数（uid、passwd、auth_key），auth_key 使用md5加密
			// MD5（MD5（当前日期+com.valvolor.app）
			String authKey = Tool.StringToMd5(Tool.StringToMd5(Tool.dateFormatDay.format(new Date()) + "com.valvolor.app"));
			String postData = "uid=" + Uri.encode(MyDB.userId) + "&passwd=" + Uri.encode(MyDB.userPassword) + "&auth_key=" + authKey + "&link=" + Uri.encode(url);
			// The logged copy puts "***" in place of the encoded password value.
			ILog.print("postData:" + postData.replace("&passwd=" + Uri.encode(MyDB.userPassword), "&passwd=***"));
			
			// The loading indicator shown here is dismissed by onProgressChanged once the page
			// reaches 99 percent.
			sendShowLoading();
			webView.postUrl(ApiUrls.appStatusWapUrl, postData.getBytes());
		} else
			ILog.showMessageDialog(this, "个人信息不全，请重新登录后再试！");
	}
	
	@Override
	public void onDestroy() {
		// Hiding a full-screen view first puts the WebView back into its parent, so the removal
		// from homeView below finds it there.
		chromeClient.onHideCustomView();
		super.onDestroy();
		
		if (webView != null) {
			webView.setWebViewClient(null);
			webView.setWebChromeClient(null);
			
			// The WebView is detached from the layout and stopped before destroy() is called.
			homeView.removeView(webView);
			webView.removeAllViews();
			webView.stopLoading();
			webView.clearCache(true);
			webView.destroy();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a full-screen view, then steps back through page history, and only
		// then closes the activity; the first two cases return false.
		boolean pass = false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// 当网页有全屏的View的时候，隐藏这个View，而不关闭整个activity
			if (customViewShowing) {
				chromeClient.onHideCustomView();
				return pass;
			}
			// 如果webView可以返回就回退一页，否则退出该webView的activity
			if (webView.canGoBack()) {
				webView.goBack();
				return pass;
			} else {
				finishWithAnimation();
				pass = super.onKeyDown(keyCode, event);
			}
		} else
			pass = super.onKeyDown(keyCode, event);
		
		return pass;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// WebView.onPause is called only on Honeycomb or later; loading is stopped as well, and
		// onResume does not restart it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && webView != null) {
			webView.onPause();
			webView.stopLoading();
		}
		if (customViewShowing && chromeClient != null)
			chromeClient.onHideCustomView();
    }

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null)
			webView.onResume();
	}
	
	/**
	 * Full-screen views replace the WebView in its parent until onHideCustomView puts it back;
	 * customView and customViewCallback hold that state between the two calls.
	 */
	WebChromeClient chromeClient = new WebChromeClient() {
		private View customView = null;
		private CustomViewCallback customViewCallback = null;
		
		//*** WebChromeClient methods ***\\
		@Override
		public void onHideCustomView() {
			customViewShowing = false;
	        // With nothing shown, only the flag is reset, so calling this from onDestroy or
	        // onPause is harmless.
	        if (customView != null) {
	            if (customViewCallback != null) {
	                customViewCallback.onCustomViewHidden();
	                customViewCallback = null;
	            }
	            if (customView != null) {
	            	// The custom view sits where the WebView was, so its parent is the container
	            	// the WebView must return to.
	            	ViewGroup parent = (ViewGroup) customView.getParent();
	                parent.removeView(customView);
	                parent.addView(webView);
	                customView = null;
	            }
	        }
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Each update at 99 or 100 posts its own dismissal, run on the UI thread 5000 ms
			// later.
			if (newProgress >= 99) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sendDismissLoading();
							};
						});
					};
				}, 5000);
			}
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// While a callback is still held, a new request does not swap views; it only tells the
			// old view it is hidden and clears the callback.
			if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            } else {
            	ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
	            parent.addView(view);
	            customView = view;
	            customViewCallback = callback;
	            customViewShowing = true;
	            chromeClient = this;
            }
		}
	};
	
	public class ShoppingWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// After every finished page, runs the page's window.android_screen JavaScript
			// function.
			view.loadUrl("javascript:window.android_screen();");
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			ILog.print("description " + description + "  failingUrl " + failingUrl);
			// A failed load of the sign-in post URL leaves nothing to show, so the screen closes.
			if (Tool.isStringEnable(failingUrl) && failingUrl.contains(ApiUrls.appStatusWapUrl)) {
				finishWithAnimation();
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			ILog.print("load web:" + url);
			// Only this exact string, with its trailing slash, counts as a home visit.
			if (Tool.isStringEnable(url) && url.equals("http://wap.valvolor.com/"))
				homeLoadCount++;
			
			// finishWithAnimation does not stop the load below; the URL is still handed to the
			// WebView.
			if (homeLoadCount >= 2 || url.contains(ApiUrls.appStatusWapUrl)) {
				finishWithAnimation();
			}
			
			view.loadUrl(url);
			// Returning true means the WebView does not load the URL a second time on its own.
			return true;
		}
	}

	@Event(value=R.id.actionbar_second_left, type=View.OnClickListener.class)
	private void onActionbarSecondLeftClick(View v) {
		finishWithAnimation();
	}
}
