/*
 * Shows a shop's project page: the shared header sits above a project type list, and the header is
 * filled from the company record fetched in the background. onCreate exits early for a zero or
 * missing companyId, sets up the header and list through IncludeUtil, then starts getInfoRun on
 * its own thread. That thread posts the raw reply to showInfoHandler on the main thread. The
 * handler closes the page when the shop is not found and otherwise builds a DataCompany and shows
 * it.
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
public class ShopProjectActivity extends Activity {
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
		setContentView(R.layout.activity_shop_project);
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

		// The project type list URL carries no companyId, so this list is the same for every shop.
		iu.initProjectList(getResources().getString(R.string.url)
				+ "/Project/listProjectType");
		iu.initShopHeaderAction(R.id.btn_shop_project, companyId);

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

		// Concatenating the Double prints 12 as "￥12.0" and 12.5 as "￥12.5"; a null money value
		// prints as "￥null".
		moneyTV.setText("￥" + money);

		iu.initTitle(name);
		nameTV.setText(name);

		// Picasso shows ic_stub while the picture loads and swaps in ic_error if the picture
		// cannot be loaded.
		Picasso.with(ShopProjectActivity.this).load(pic)
				.placeholder(R.drawable.ic_stub)
				.error(R.drawable.ic_error)
				.into(picIV);
	}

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
				// A failed request is only printed; no message is sent, so the name, money and
				// picture keep their layout defaults.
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

				// m is compared to the text "null" because that word arrives in "msg" for an
				// unknown shop, instead of a JSON object string.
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
