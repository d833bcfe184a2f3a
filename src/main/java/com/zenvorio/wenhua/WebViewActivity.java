/*
 * Shows a titled screen whose WebView loads the URL and title passed in the starting intent, but
 * only when a user is stored. With no stored user it opens the login screen instead. Links inside
 * the page go through myLoadUrl, so they load in the same view. The progress bar is shown when a
 * load starts and hidden in onPageFinished. The back key steps back through WebView history before
 * falling back to the default behaviour.
 */
package com.zenvorio.wenhua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;

public class WebViewActivity extends Activity {

	private static final String TAG = WebViewActivity.class.getSimpleName();
	private WebView mWebView;
	/**
	 * url and title are static, so every instance shares them and the most recent onCreate
	 * overwrites them.
	 */
	private static String url;
	private static String title;
	
UserUtil uu;
IncludeUtil iu;
	// 页面加载进度条
	ProgressBar dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_webview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);
		dialog = (ProgressBar) findViewById(R.id.progressBar);
		mWebView = (WebView) findViewById(R.id.webView);
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d("ANDROID_LAB", "TITLE=" + title);
			}
		};
		// 设置setWebChromeClient对象
		mWebView.setWebChromeClient(wvcc);
		
		

		// 设置支持javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		Intent getIntent=WebViewActivity.this.getIntent();
		
		
        url=getIntent.getStringExtra("url");
		title=getIntent.getStringExtra("title");
		iu=new IncludeUtil(this);
		iu.initTitle(title);
		iu.initBackAction();
		 uu=new UserUtil();
		// Without a stored user the login screen is started, but this activity is not finished and
		// stays behind it with nothing loaded.
		if(!uu.checkUser(WebViewActivity.this)){
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);	
		}else{
			Log.i(TAG, "url==>" + url);

		if (mWebView != null) {
			// 页面内跳转仍在本WebView中加载，并显示进度条
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					dialog.setVisibility(View.GONE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					 dialog.setVisibility(View.VISIBLE);
					 myLoadUrl(url);
					return true;
				}
			});
			myLoadUrl(url);
		}
	}
		
	}


	public boolean shouldOverridUrlLoading(WebView view, String url) {

		view.loadUrl(url);
		return true;
	}

	public void myLoadUrl(String url) {
		// 设置网页加载url
		if (mWebView != null) {
			mWebView.loadUrl(url);
			// The bar becomes visible on every load and is hidden only by onPageFinished in the
			// client set in onCreate.
			dialog.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	class webViewClient extends WebViewClient {

	}

	// 设置回退,覆盖默认的后退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 游览网页时,点击系统按钮进行回退操作
		boolean flag;

		// Back goes to the previous page while the WebView has history; on the first page it
		// reaches the default handler, which normally closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			flag = true;

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

}
