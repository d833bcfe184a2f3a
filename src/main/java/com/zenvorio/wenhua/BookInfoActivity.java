/*
 * Shows one order in a WebView and wires a button that sends the order to payment. onCreate reads
 * the order id and status from the Intent and loads the order page into mWebView. In parallel it
 * asks AjaxUtil for the order data, whose reply reaches showInfoHandler. That handler builds a
 * DataBook, keeps its count and sets btnSubmit to open PayWayActivity. Links tapped inside the
 * page are routed by the overridden shouldOverrideUrlLoading, and the back key walks the page
 * history before leaving.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvorio.wenhua.pojo.DataBook;
import com.zenvorio.wenhua.util.AjaxUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;
import com.zenvorio.wenhua.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class BookInfoActivity extends Activity {
	private static String url;
	public static String pageName="";
	private static final String TAG = MainActivity.class.getSimpleName();
	AjaxUtil au ;
	TextView textName;
	ImageView smallPic;
	ProgressBar dialog =null;
	private WebView mWebView;
	String id;
	String name;
	String pic;
	IncludeUtil iu;
	Util u;
	UserUtil uu;
	int userId;
	int status;
	int screenWidth;
	int companyId;
	String infoUrl;
	String to;
	Intent intent;
	/**
	 * Order total from the getInfo reply; the pay button sends it as total_fee.
	 */
	Float count;
	Button btnSubmit;
	Handler showInfoHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			try {
				// The order sits under "msg"; a JSONException skips the listener below, so
				// btnSubmit stays without a click action.
				JSONObject r = new JSONObject(result).getJSONObject("msg");
				Log.v("result>>>>>>>>", "result>>>>>>>>"+r);
				DataBook da = new DataBook(r);
				count = da.getCount();
				btnSubmit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final String out_trade_no = id;
						// total_fee is the Float as text, so a count of 12.5 becomes "12.5";
						// out_trade_no is the order id taken from the Intent.
						final String total_fee = ""+count;
						final String subject = "购物"+total_fee+"元";
						final String body = "您正通过支付宝支付到"+getResources().getString(R.string.app_name)+"！";
						intent = new Intent(BookInfoActivity.this,PayWayActivity.class);
						intent.putExtra("out_trade_no", out_trade_no);
						intent.putExtra("total_fee", total_fee);
						intent.putExtra("subject", subject);
						intent.putExtra("body", body);
						intent.putExtra("expire","");
						startActivity(intent);
						finish();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_book_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);
		setTitle("订单详情");
		iu =new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle();
		uu = new UserUtil();
		u = new Util(this);
		dialog =(ProgressBar)findViewById(R.id.progressBar);
		mWebView = (WebView)findViewById(R.id.infoWebView);  
		WebSettings setting =mWebView.getSettings();
		setting.setJavaScriptEnabled(true);//支持js  
		Intent getIntent = getIntent();
		id = getIntent.getStringExtra("id");
		// status defaults to 0 when the extra is absent; only 1 hides btnSubmit further down.
		status = getIntent.getIntExtra("status", 0);
		url =  getResources().getString(R.string.url_show)+"/Book/info/id/"+id;
		Log.i(TAG, "url==>" + url);
		if (mWebView != null) {
			mWebView.setWebViewClient(new webViewClient(){
				public void onPageFinished(WebView view, String url) {
					// Hides the progress bar that myLoadUrl shows whenever a load starts.
					dialog.setVisibility(View.GONE);
				}
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i(TAG, "url==>" + url);
					if (url.startsWith("tel:")) {
						//通过一个运行 ACTION_VIEW 的 Intent 对象来告诉 Android 去发手机拨号键，通过使用 tel: 来作为此惯用法的协议
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(intent);         
						return true;
					}else if(url.contains("/goToShop/")){
						// The text after the marker is the shop id, so ".../goToShop/12" gives
						// companyId 12 and opens ShopActivity. A URL that ends with the marker
						// splits into one part, which leaves companyId empty and skips this
						// branch.
						String[] gotopays = url.split("/goToShop/");
						String companyId = gotopays.length > 1 ? gotopays[1] : "";
						Log.v(TAG, "apk companyId==>" + companyId);
						if(!companyId.equals("")){
							int id = Integer.parseInt(companyId);
							Intent intent =new Intent(BookInfoActivity.this,ShopActivity.class);
							intent.putExtra("companyId", id);
							startActivity(intent);
							return true;
						}
					}
					// Any other link, or a shop link with no id, loads inside this WebView;
					// returning true marks the URL as handled here.
					dialog.setVisibility(View.VISIBLE);
					myLoadUrl(url);
					return true;
				}
			});
			myLoadUrl(url);
		}
		// A second request, separate from the page load, fetches the order data that sets up the
		// pay button.
		infoUrl =getResources().getString(R.string.url)+"/Book/getInfo/id/"+id;
		au = new AjaxUtil(this,showInfoHandler);
		au.ajax(infoUrl);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		if(status ==1){
			btnSubmit.setVisibility(View.GONE);
		}
	}
	/**
	 * 拦截webview内跳转
	 */
	public boolean shouldOverridUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
	/**
	 * Adds nothing to WebViewClient; onCreate subclasses it anonymously to supply the overrides.
	 */
	class webViewClient extends WebViewClient{
	}
	/**
	 * 加载url
	 * @param url
	 */
	public void myLoadUrl(String url) {
		if (mWebView != null) {
			mWebView.loadUrl(url);
			dialog.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 返回键监听：后退一步浏览器历史
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history, and only when there is no earlier page does
		// the default handling leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//Option菜单键
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
