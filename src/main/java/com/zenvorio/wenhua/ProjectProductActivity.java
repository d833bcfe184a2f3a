/*
 * Shows a shop's header and its product list for the "id" extra, and closes at once when that id
 * is 0. onCreate starts two worker threads: getInfoRun fetches the shop and getJsonRun fetches its
 * foods, each posting the raw text to its own handler on the main thread. Either response can
 * arrive first. showInfoHandler parses the shop into a DataCompany and passes it to showCompany,
 * which fills the name, picture, address and the call button. showListHandler either shows the
 * noData view or builds listRecords and MyAdapter, and a tapped item opens InfoActivity with the
 * product and shop ids.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvorio.wenhua.pojo.DataCompany;
import com.zenvorio.wenhua.pojo.DataFood;
import com.zenvorio.wenhua.util.FormUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.MyListView;
import com.zenvorio.wenhua.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ProjectProductActivity extends Activity {
	public static String pageName ="";
	/**
	 * Read from the "id" extra and used for both the shop request and the food request.
	 */
	private int id; // 店铺ID
	List<DataFood> listRecords;
	LinearLayout telBtn;
	ImageView picIV;
	TextView addressTV;
	TextView opentime;
	Util u;
	IncludeUtil iu;
	int screenWidth;
	FormUtil formUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_project_product);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_center);

		Intent getIntent = this.getIntent(); // 获取已有的intent对象
		id = getIntent.getIntExtra("id", 0); // 获取赋值

		u = new Util(this);

		// 判断是否有对应店铺
		if (id == 0) {
			u.toast("没找到店铺");
			finish();
			return;
		}

		formUtil = new FormUtil();
		iu = new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle();

		// 读取店铺基础数据
		new Thread(getInfoRun).start();
		// 店铺的商品列表JSON
		new Thread(getJsonRun).start();
	}
	
	Runnable getInfoRun = new Runnable() {
		public void run() {
			try {
				// Prepares a Looper for this worker thread; Looper.loop is not called.
				Looper.prepare();

				String adress_Http = getResources().getString(
						R.string.url)
						+ "/Company/getCompany";
				// For example, id 7 gives ".../Company/getCompany/companyId/7".
				adress_Http += "/companyId/" + id;
				Log.v("url==", adress_Http);
				String res = HttpUtil.requestUrl(adress_Http);

				Message msg = new Message();
				Bundle data = new Bundle();

				data.putString("result", res);
				msg.setData(data);

				showInfoHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				u.toastNetError();
			}
		}
	};

	Handler showInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String result = b.getString("result");

			try {
				// Reads "msg" as text; a JSON null there becomes the string "null", which the next
				// test treats as "no shop".
				String r = new JSONObject(result).getString("msg");

				Log.v("result>>>>>>>>", r);
				if (r.equals("null")) {
					u.toast("没找到店铺");
					finish();
				} else {
					// The "msg" text is parsed a second time to get the shop object.
					JSONObject companyJson = new JSONObject(r);
					company = new DataCompany(companyJson);
					showCompany(company);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Set only by showInfoHandler, just before showCompany uses it.
	 */
	private DataCompany company;

	/** 加载店铺商品列表JSON */
	Runnable getJsonRun = new Runnable() {
		public void run() {
			// Runs at the same time as getInfoRun; the two results are handled independently.
			try {
				Looper.prepare();

				String adress_Http = getResources().getString(
						R.string.url)
						+ "/Food/listFood/companyId/" + id;
				Log.v("adress_Http", "url=" + adress_Http);
				String res = HttpUtil.requestUrl(adress_Http);

				Message msg = new Message();
				Bundle data = new Bundle();

				data.putString("result", res);
				msg.setData(data);

				showListHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				u.toastNetError();
			}
		}
	};

	/** 显示商品列表 */
	Handler showListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String result = b.getString("result");
			// Only a body that is exactly "null" shows noData; a body with an empty list shows an
			// empty product list.
			if (result.equals("null")) {
				RelativeLayout noData = (RelativeLayout) findViewById(R.id.noData);
				noData.setVisibility(View.VISIBLE);

			} else {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONObject(result).getJSONArray("list");

					listRecords = new ArrayList<DataFood>();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						listRecords.add(new DataFood(jo));
					}
					MyListView lin = (MyListView) findViewById(R.id.list_Lin);
					lin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {

							// arg2 is the tapped position, which is also the index in listRecords.
							DataFood mr = listRecords.get(arg2);
							int id = mr.getId(); // 商品ID
							int companyId = mr.getCompanyId(); // 店铺ID
							Log.v("msg", "click>>>>" + id);

							Intent intent = new Intent(
									ProjectProductActivity.this,
									InfoActivity.class); // 实体化意图
							intent.putExtra("id", id);
							intent.putExtra("companyId", companyId);
							startActivity(intent); // 打开商品页面
						}
					});
					lin.setAdapter(new MyAdapter(ProjectProductActivity.this));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/** 商品列表适配器 */
	class MyAdapter extends ArrayAdapter<DataFood> {
		public MyAdapter(Context context) {
			// ArrayAdapter first writes each item's toString into R.id.name; getView then replaces
			// it with the product name.
			super(context, R.layout.list_item, R.id.name, listRecords);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			DataFood record = getItem(position);
			TextView nameLabel = (TextView) view.findViewById(R.id.name);
			TextView priceLabel = (TextView) view.findViewById(R.id.price);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);

			nameLabel.setText(record.getName());
			// The price text is getPrice2 followed by the yuan sign 元.
			priceLabel.setText(record.getPrice2()+"元");
			Picasso.with(ProjectProductActivity.this).load(getResources().getString(R.string.picPath) + record.getPic())
					.placeholder(R.drawable.ic_stub).error(R.drawable.ic_error)
					.resize(160, 160).into(imageView);
			return view;
		}
	}

	/** 显示店铺信息 */
	private void showCompany(DataCompany company) {

		picIV = (ImageView) findViewById(R.id.pic);
		addressTV = (TextView) findViewById(R.id.address);
		telBtn = (LinearLayout) findViewById(R.id.btn_tel);

		String name = company.getName();
		String pic = getResources().getString(
				R.string.companyPicPath)
				+ company.getPic();
		String address = company.getAddress();
		// Final so the click listener can capture it; an empty number shows a toast instead of
		// opening the dialer.
		final String tel = company.getTel();

		iu.initTitle(name);

		Picasso.with(this).load(pic).placeholder(R.drawable.ic_stub)
				.error(R.drawable.ic_error).into(picIV);
		addressTV.setText(address);

		telBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tel.equals("")) {
					u.toast("没有找到对应号码");
				} else {
					// ACTION_DIAL opens the dialer with the number filled in and places no call.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + tel));
					startActivity(intent);
				}
			}
		});
	}

}
