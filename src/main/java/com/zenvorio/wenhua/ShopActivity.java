/*
 * Shows a shop's home page: onCreate reads companyId from the launching intent and sets up the
 * shared header and the project and food lists through IncludeUtil. It then starts a worker thread
 * running getInfoRun. That thread fetches the company record over HTTP and hands the raw reply to
 * showInfoHandler, which parses it on the main thread and either closes the page or fills the
 * header through showCompany. The id must be non-zero before any of this runs, and the header
 * views are looked up only once data has arrived.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvorio.wenhua.pojo.DataCompany;
import com.zenvorio.wenhua.pojo.DataFood;
import com.zenvorio.wenhua.util.FormUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ShopActivity extends Activity {
	public static String pageName = "";
	IncludeUtil iu;
	FormUtil formUtil;
	TextView nameTV;
	TextView opentime, moneyTV;
	ImageView picIV;
	Util u;
	int screenWidth;
	List<DataFood> listRecords;
	@SuppressWarnings("unused")
	private DataCompany company;
	private int companyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, and the title layout
		// can only be set after it, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 显示自定义标题
		setContentView(R.layout.activity_shop);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_center);

		u = new Util(this);

		Intent intent = getIntent();
		companyId = intent.getIntExtra("companyId", 0);
		// A missing extra yields 0, which is treated the same as an unknown shop; the return keeps
		// the header setup and the network thread from starting on a finishing activity.
		if (companyId == 0) {
			u.toast("没找到店铺");
			finish();
			return;
		}

		formUtil = new FormUtil();
		iu = new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle();

		iu.initProjectList();
		iu.initFoodList();
		iu.initShopHeaderAction(R.id.btn_shop_home, companyId);

		new Thread(getInfoRun).start();
	}

	@SuppressWarnings("deprecation")
	private void showCompany(DataCompany company) {
		picIV = (ImageView) findViewById(R.id.pic);
		moneyTV = (TextView) findViewById(R.id.money);
		nameTV = (TextView) findViewById(R.id.name);

		String name = company.getName();
		String pic = getResources().getString(R.string.companyPicPath)
				+ company.getPic();
		Double money = company.getMoney();

		// Concatenating the Double prints 12 as "￥12.0" and 12.5 as "￥12.5".
		moneyTV.setText("￥" + money);

		iu.initTitle(name);
		nameTV.setText(name);

		Picasso.with(ShopActivity.this).load(pic)
				.placeholder(R.drawable.ic_stub)
				.error(R.drawable.ic_error)
				.into(picIV);
	}

	/**
	 * For id 7 this requests url + "/Company/getCompany/companyId/7". On any exception no message
	 * is sent, so the header keeps its layout defaults, and a network-error toast is shown.
	 */
	Runnable getInfoRun = new Runnable() {
		public void run() {
			try {
				Looper.prepare();
				String adress_Http = getResources().getString(R.string.url)
						+ "/Company/getCompany";
				adress_Http = adress_Http + "/companyId/" + companyId;
				Log.v("url==", adress_Http);
				String result = HttpUtil.requestUrl(adress_Http);
				Message msg = new Message();
				Bundle bd = new Bundle();
				bd.putString("result", result); // 将结果写入bd
				msg.setData(bd); // 将数据包含在信息中
				showInfoHandler.sendMessage(msg); // 推送消息
			} catch (Exception e) {
				e.printStackTrace();
				u.toastNetError();
			}
		}
	};
	Handler showInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			String strResult = msg.getData().getString("result");
			try {
				JSONObject jo = new JSONObject(strResult);

				String m = jo.getString("msg");
				Log.v("result>>>>>>>>", m);

				// The server's "msg" field is either the literal text null, meaning no such shop,
				// or the company object encoded as a JSON string, which is why it is parsed a
				// second time below.
				if (m.equals("null")) {
					u.toast("没找到店铺");
					finish();
				} else {
					JSONObject joCompany = new JSONObject(m);
					company = new DataCompany(joCompany);
					showCompany(company);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
