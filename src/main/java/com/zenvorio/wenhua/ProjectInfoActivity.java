/*
 * Shows one project's detail page in a WebView and finds the product linked to that project.
 * onCreate reads the "id" extra and builds the page URL from it. getInfo separately asks AjaxUtil
 * for the project JSON, and showInfoHandler stores its foodIds value in foodId, which the product
 * button reads. The WebViewClient sends tel: links to the system, opens /gotoFood/ links in
 * InfoActivity, and loads every other link in the same WebView with the progress bar showing. The
 * back key steps through WebView history before it leaves the activity.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.zenvorio.wenhua.util.AjaxUtil;
import com.zenvorio.wenhua.util.IncludeUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ProjectInfoActivity extends Activity {
	/**
	 * Static, so every instance shares it, and each onCreate overwrites it with the URL for its
	 * own id.
	 */
	private static String url;
	public static String pageName = "";
	private static final String TAG = MainActivity.class.getSimpleName();
	Intent intent;
	private WebView mWebView;
	/**
	 * Stays 0 until showInfoHandler parses a response, and the product button does nothing while
	 * it is 0.
	 */
	int foodId = 0;
	int id;
	int companyId;
	AjaxUtil au;
	IncludeUtil iu;
	ProgressBar dialog = null;
	int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt only
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_project_info);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_center);
		setTitle("项目详情");
		iu = new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle();
		dialog = (ProgressBar) findViewById(R.id.progressBar);
		mWebView = (WebView) findViewById(R.id.infoWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);

		Intent getIntent = this.getIntent(); // 获取已有的intent对象
		// A missing extra gives 0, so the page URL then ends in "/id/0".
		id = getIntent.getIntExtra("id", 0);
		companyId = getIntent.getIntExtra("companyId", 0);

		url = getResources().getString(R.string.url_show)
				+ "/Project/info/id/" + id;
		// Starts the product lookup before the WebView is set up; its result arrives later through
		// showInfoHandler.
		getInfo();
		Log.i(TAG, "url==>" + url);
		if (mWebView != null) {
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// Hides the spinner after every finished page, including the ones loaded
					// through myLoadUrl.
					dialog.setVisibility(View.GONE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {

					Log.i(TAG, "url==>" + url);
					// Returns true so the WebView does not try to load the tel: scheme itself.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(intent);
						return true;
					} else if (url.contains("/gotoFood/")) {
						// For ".../gotoFood/12", temps[1] is "12", which becomes 12; the text
						// after the marker must be a plain integer for parseInt.
						String[] temps = url.split("/gotoFood/");
						String $foodId = temps[1];
						int id = Integer.parseInt($foodId);
						Intent intent = new Intent(ProjectInfoActivity.this,
								InfoActivity.class);
						intent.putExtra("id", id);
						ProjectInfoActivity.this.startActivity(intent);
						return true;
					}

					// Returning true and calling myLoadUrl keeps the navigation inside this
					// WebView with the spinner shown.
					dialog.setVisibility(View.VISIBLE);
					myLoadUrl(url);
					return true;
				}
			});

			myLoadUrl(url);
		}

		Button btnProduct = (Button) findViewById(R.id.btn_product);
		btnProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(ProjectInfoActivity.this,
						InfoActivity.class);
				intent.putExtra("id", foodId);
				// 判断是否有对应产品
				if (foodId != 0) {
					ProjectInfoActivity.this.startActivity(intent); // 打开对应商品页面
				}
			}
		});
	}

	class webViewClient extends WebViewClient {
	}

	/** 获取活动详情 */
	public void getInfo() {
		au = new AjaxUtil(this, showInfoHandler);
		String infoUrl = getResources().getString(R.string.url)
				+ "/Project/getInfo/id/" + id;
		au.ajax(infoUrl);
	}

	public boolean shouldOverridUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	/** 加载网页并显示进度条 **/
	public void myLoadUrl(String url) {
		if (mWebView != null) {
			mWebView.loadUrl(url);
			dialog.setVisibility(View.VISIBLE);
		}
	}

	// return the before page
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// return the before page
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** 默认活动详情，取得对应产品ID */
	Handler showInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String result = b.getString("result");
			Log.v("result", "result==" + result);

			JSONObject jsonData;
			
			try {
				// Expects a body like {"msg":{"foodIds":5}}; on a JSONException foodId keeps its
				// value, 0 at first.
				jsonData = new JSONObject(result).getJSONObject("msg");
				foodId = jsonData.getInt("foodIds");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so the options menu has nothing in it.
		return true;
	}

}
