/*
 * Shows a shop's news page: beneath the shared header it lists that shop's articles, then fetches
 * the company record to fill the header. onCreate stops early on a zero or missing companyId.
 * Otherwise it points the list at a URL built from the same id and starts a worker thread that
 * runs getInfoRun. The reply is posted as a bundle string to showInfoHandler, which parses it on
 * the main thread and either closes the page or calls showCompany. A failed request is only
 * printed as a stack trace, so the header keeps its layout defaults.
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
public class ShopNewsActivity extends Activity {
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
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 显示自定义标题
		setContentView(R.layout.activity_shop_news);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_center);

		u = new Util(this);

		Intent intent = getIntent();
		companyId = intent.getIntExtra("companyId", 0);
		if (companyId == 0) {
			u.toast("没找到店铺");
			finish();
			return;
		}

		formUtil = new FormUtil();
		iu = new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle();

		// For companyId 7 the article list is loaded from url +
		// "/Article/listArticle/companyId/7", so it shows only this shop's articles.
		iu.initNewsList(getResources().getString(R.string.url)
				+ "/Article/listArticle/companyId/" + companyId);
		iu.initShopHeaderAction(R.id.btn_shop_news, companyId);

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

		moneyTV.setText("￥" + money);

		iu.initTitle(name);
		nameTV.setText(name);

		Picasso.with(ShopNewsActivity.this).load(pic)
				.placeholder(R.drawable.ic_stub)
				.error(R.drawable.ic_error)
				.into(picIV);
	}

	Runnable getInfoRun = new Runnable() {
		public void run() {
			try {
				// Looper.prepare gives this worker thread a Looper, which Android requires before
				// any Handler is created on a thread; the reply itself goes to showInfoHandler,
				// which belongs to the main thread.
				Looper.prepare();
				String adress_Http = getResources().getString(R.string.url)
						+ "/Company/getCompany";
				adress_Http = adress_Http + "/companyId/" + companyId;
				Log.v("url==", adress_Http);
				// The call returns the reply text directly, so the wait happens here on the worker
				// thread rather than on the main thread.
				String result = HttpUtil.requestUrl(adress_Http);
				Message msg = new Message();
				Bundle bd = new Bundle();
				bd.putString("result", result); // 将结果写入bd
				msg.setData(bd); // 将数据包含在信息中
				showInfoHandler.sendMessage(msg); // 推送消息
			} catch (Exception e) {
				e.printStackTrace();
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

				if (m.equals("null")) {
					u.toast("没找到店铺");
					finish();
				} else {
					JSONObject joCompany = new JSONObject(m);
					// The parsed company is kept in the field as well as shown.
					company = new DataCompany(joCompany);
					showCompany(company);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
