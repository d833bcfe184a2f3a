/*
 * Shows a shop's food page, with a food list beneath a shared shop header. onCreate rejects a zero
 * or missing companyId, wires the header through IncludeUtil, and starts getInfoRun on a new
 * thread. The HTTP reply travels in a Message bundle under the key "result" to showInfoHandler.
 * That handler decodes the reply on the main thread and either closes the page or calls
 * showCompany to fill in the name, money and picture.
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
public class ShopFoodActivity extends Activity {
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
		setContentView(R.layout.activity_shop_food);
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

		iu.initFoodList();
		// btn_shop_food marks this page in the shop header, which also receives the same companyId
		// used for the company request below.
		iu.initShopHeaderAction(R.id.btn_shop_food, companyId);

		new Thread(getInfoRun).start();
	}

	@SuppressWarnings("deprecation")
	private void showCompany(DataCompany company) {
		picIV = (ImageView) findViewById(R.id.pic);
		moneyTV = (TextView) findViewById(R.id.money);
		nameTV = (TextView) findViewById(R.id.name);

		String name = company.getName();
		// The picture URL is the companyPicPath resource with the stored file name appended, so a
		// pic of "7.jpg" is fetched from that prefix plus "7.jpg".
		String pic = getResources().getString(R.string.companyPicPath)
				+ company.getPic();
		Double money = company.getMoney();

		moneyTV.setText("￥" + money);

		iu.initTitle(name);
		nameTV.setText(name);

		Picasso.with(ShopFoodActivity.this).load(pic)
				.placeholder(R.drawable.ic_stub)
				.error(R.drawable.ic_error)
				.into(picIV);
	}

	/**
	 * For id 7 the request goes to url + "/Company/getCompany/companyId/7". On any exception the
	 * trace is printed and no reply reaches the handler, so the header stays unfilled; a
	 * network-error toast tells the user.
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
	/**
	 * This Handler is created with the no-argument constructor while the activity is built on the
	 * main thread, so it is bound to the main Looper and handleMessage may touch views.
	 */
	Handler showInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Any JSONException, such as a reply without a "msg" key or text that is not JSON, is
			// only printed; the page then stays open with the header unfilled.
			String strResult = msg.getData().getString("result");
			try {
				JSONObject jo = new JSONObject(strResult);

				String m = jo.getString("msg");
				Log.v("result>>>>>>>>", m);

				if (m.equals("null")) {
					u.toast("没找到店铺");
					// finish closes this page when the shop does not exist, matching the zero-id
					// check in onCreate.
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
