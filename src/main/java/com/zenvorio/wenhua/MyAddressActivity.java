/*
 * Lists the signed-in user's saved addresses and lets the user either pick one or open it for
 * editing, depending on the boolean "isCheck" extra. onCreate builds the title bar, chooses the
 * right-hand button and reads the user id. onResume then requests the address list, so the list is
 * reloaded each time the screen comes back to the front, for example after adding or editing an
 * address. The list reply reaches showListHandler on the main thread, which fills listRecords and
 * binds MyAdapter to it. In pick mode a tap sends the choice through setAddress, and
 * showInfoHandler closes the screen when that reply arrives.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvorio.wenhua.pojo.DataAddress;
import com.zenvorio.wenhua.util.AjaxUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;
import com.zenvorio.wenhua.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyAddressActivity extends Activity {
	String url;
	JSONObject user;
	ListView lin;
	List<DataAddress> listRecords;
	AjaxUtil au;
	IncludeUtil iu;
	UserUtil uu;
	Util u;
	MyAdapter ma;
	Button btnRight;
	/**
	 * True when the screen was opened to pick an address; false when it is used to manage the
	 * addresses.
	 */
	boolean isCheck;
	/**
	 * Stays 0 if the stored user has no "id" field, because the JSONException below is only
	 * logged.
	 */
	int userId;
	String urlSetInfo;

	@Override
	protected void onResume() {
		super.onResume();
		// The URL is built here rather than in onCreate so the request repeats on every resume.
		// onCreate always runs before the first onResume, so userId is already set.
		url = getResources().getString(R.string.url)
				+ "/Address/listAddress/userId/" + userId;
		au.ajax(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_address);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_center);
		u = new Util(this);
		iu = new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle("我的地址");
		uu = new UserUtil();
		// showListHandler is a field initializer, so it already exists when onCreate runs.
		au = new AjaxUtil(this, showListHandler);
		isCheck = getIntent().getBooleanExtra("isCheck", false);
		if (isCheck) {
			btnRight = iu.setRightBtn("编辑");
			btnRight.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Starts a new instance without the isCheck extra, so that instance opens in
					// manage mode, where taps edit an address and the button adds one.
					Intent intent = new Intent(MyAddressActivity.this,
							MyAddressActivity.class);
					startActivity(intent);
				}
			});
		} else {
			btnRight = iu.setRightBtn("添加");
			btnRight.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// No "id" extra is passed, so the add screen reads 0 and treats the form as a
					// new address.
					Intent intent = new Intent(MyAddressActivity.this,
							MyAddressAddActivity.class);
					startActivity(intent);
				}
			});
		}
		user = uu.getUser(this);
		try {
			userId = user.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Handler showListHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			lin = (ListView) findViewById(R.id.list_Lin);
			String result = msg.getData().getString("result");
			Log.v("result", "result=" + result);
			try {
				JSONObject JSONResult = new JSONObject(result);
				JSONArray jsonArray = JSONResult.getJSONArray("list");
				// A new list is built for each reply. The adapter built below wraps this same
				// list, so positions in it match the rows on screen.
				listRecords = new ArrayList<DataAddress>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					listRecords.add(new DataAddress(jo));
				}

				lin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the tapped row position, which indexes listRecords because the
						// adapter is backed by that list.
						DataAddress mr = listRecords.get(arg2);
						int id = mr.getId();
						Log.v("msg", "click>>>>" + id);
						if (isCheck) {
							setAddress(id);
						} else {
							Intent intent = new Intent(MyAddressActivity.this,
									MyAddressAddActivity.class);
							intent.putExtra("id", id);
							startActivity(intent);
						}
					}
				});
				ma = new MyAdapter(MyAddressActivity.this);
				lin.setAdapter(ma);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public void setAddress(int id) {
		// Replaces au with a client bound to showInfoHandler, so this reply is read as the result
		// of setting an address rather than as a list.
		au = new AjaxUtil(this, showInfoHandler);
		urlSetInfo = getResources().getString(R.string.url)
				+ "/Address/setAddress/id/"
				+ id
				+ "/userId/"
				+ userId;
		au.ajax(urlSetInfo);
	}

	Handler showInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			try {
				JSONObject JSONResult = new JSONObject(result);
				String r = JSONResult.getString("msg");
				Log.v("result>>>>>>>>", "result>>>>>>>>" + r);
				// The screen closes whether or not the server answers "ok"; only the toast
				// differs.
				if (r.equals("ok")) {
					finish();
				} else {
					u.toast("设置失败");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	class MyAdapter extends ArrayAdapter<DataAddress> {

		public MyAdapter(Context context) {
			// R.id.name is the view that ArrayAdapter fills with each item's toString; getView
			// then overwrites it with the real name.
			super(context, R.layout.list_address, R.id.name, listRecords);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView inflates or reuses the row view, so only the four labels need to be
			// set.
			View view = super.getView(position, convertView, parent);
			DataAddress record = getItem(position);
			String name = record.getName();
			String address = record.getAddress();
			String tel = record.getTel();
			String demo = record.getDemo();
			TextView nameLabel = (TextView) view.findViewById(R.id.name);
			TextView addressLabel = (TextView) view.findViewById(R.id.address);
			TextView telLabel = (TextView) view.findViewById(R.id.tel);
			TextView demoLabel = (TextView) view.findViewById(R.id.demo);
			nameLabel.setText(name);
			addressLabel.setText(address);
			telLabel.setText(tel);
			demoLabel.setText(demo);
			return view;
		}

	}
}
