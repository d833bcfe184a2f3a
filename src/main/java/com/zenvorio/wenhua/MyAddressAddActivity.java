/*
 * Edits, creates or deletes one address of the signed-in user on a form screen. An "id" extra of
 * 0, or no extra, means a new address. Any other id makes getInfo fill the form from the server
 * and adds a delete button behind a confirmation dialog. Submitting checks the phone number, then
 * getJsonRun posts the form from a worker thread and hands the reply to showListHandler on the
 * main thread. The name, tel, address and demo fields carry the form values from the click
 * listener to the worker thread.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zenvorio.wenhua.pojo.DataAddress;
import com.zenvorio.wenhua.util.AjaxUtil;
import com.zenvorio.wenhua.util.FormUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;
import com.zenvorio.wenhua.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyAddressAddActivity extends Activity {
	FormUtil fu;
	UserUtil uu;
	IncludeUtil iu;
	Util u;
	JSONObject user;
	int userId;
	Button submitBtn;
	String urlGetInfo;
	AjaxUtil au;
	String name;
	String tel;
	String address;
	String demo;
	/**
	 * Address being edited; 0 means a new address.
	 */
	int id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_address_add);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_center);
		fu = new FormUtil();
		uu = new UserUtil();
		u = new Util(this);
		iu = new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle("地址管理");
		id = getIntent().getIntExtra("id", 0);
		if (id != 0) {
			getInfo();
			Button btnRight = iu.setRightBtn("删除");
			btnRight.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MyAddressAddActivity.this);
					builder.setTitle("示例学校提示您");
					builder.setMessage("是否删除该地址？");
					builder.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// A new client bound to showDelHandler, so this reply is read
									// as the result of a delete.
									au = new AjaxUtil(MyAddressAddActivity.this,
											showDelHandler);
									String urlDelInfo = getResources()
											.getString(R.string.url)
											+ "/Address/delAddress/id/"
											+ id;
									au.ajax(urlDelInfo);
								}
							});
					builder.setNegativeButton("否", null);
					builder.show();
				}
			});
		}
		user = uu.getUser(this);
		try {
			userId = user.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		submitBtn = (Button) findViewById(R.id.submit);
		submitBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				name = u.getEditText(R.id.edit_name);
				tel = u.getEditText(R.id.edit_tel);
				address = u.getEditText(R.id.edit_address);
				demo = u.getEditText(R.id.edit_demo);
				// Only the phone number is checked; the other fields are sent as typed, even when
				// empty.
				if (!fu.isMobile(tel)) {
					u.toast("手机号码格式错误");
				} else {
					// The post runs off the main thread, and its reply comes back through
					// showListHandler.
					Thread myThread = new Thread(getJsonRun);
					myThread.start();
				}
			}
		});
	}

	Runnable getJsonRun = new Runnable() {
		@SuppressWarnings("deprecation")
		public void run() {
			try {
				// Gives this worker thread a Looper, which Android requires before a Toast can be
				// created off the main thread, as toastNetError may do in the catch below.
				Looper.prepare();
				String adress_Http = getResources().getString(R.string.url)
						+ "/Address/doAddress";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Joining with "" turns each value into a string, and a null would be sent as the
				// text "null".
				params.add(new BasicNameValuePair("userId", ""
						+ userId));
				params.add(new BasicNameValuePair("name", "" + name));
				params.add(new BasicNameValuePair("tel", "" + tel));
				params.add(new BasicNameValuePair("address", "" + address));
				params.add(new BasicNameValuePair("demo", "" + demo));
				// Only an edit request carries id; a new address is posted without one.
				if (id != 0) {
					params.add(new BasicNameValuePair("id", "" + id));
				}
				Log.v("address>>>>>>>>", "address>>>>>>>>" + address);
				Log.v("url==", "url==" + adress_Http);
				String res = HttpUtil.postUrl(adress_Http, params);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result", res);
				msg.setData(data);
				// The handler was created on the main thread, so handleMessage and its finish call
				// run there even though this message is sent from the worker.
				showListHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				u.toastNetError();
			}
		}
	};

	Handler showListHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			try {
				JSONObject JSONResult = new JSONObject(result);
				String r = JSONResult.getString("msg");
				Log.v("result>>>>>>>>", "result>>>>>>>>" + r);
				// Any reply other than "error" closes the screen, unexpected values included.
				if (r.equals("error")) {
					u.toast("修改失败");
				} else {
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public void getInfo() {
		au = new AjaxUtil(this, showInfoHandler);
		urlGetInfo = getResources().getString(R.string.url)
				+ "/Address/getInfo/id/" + id;
		au.ajax(urlGetInfo);
	}

	Handler showInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			try {
				JSONObject JSONResult = new JSONObject(result);
				// In this reply "msg" holds the address object itself, not a status string as in
				// the other replies.
				JSONObject r = JSONResult.getJSONObject("msg");
				Log.v("result>>>>>>>>", "result>>>>>>>>" + r);
				DataAddress da = new DataAddress(r);
				name = da.getName();
				tel = da.getTel();
				address = da.getAddress();
				demo = da.getDemo();
				u.setEditText(R.id.edit_name, name);
				u.setEditText(R.id.edit_tel, tel);
				u.setEditText(R.id.edit_address, address);
				u.setEditText(R.id.edit_demo, demo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	Handler showDelHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			try {
				JSONObject JSONResult = new JSONObject(result);
				String r = JSONResult.getString("msg");
				Log.v("result>>>>>>>>", "result>>>>>>>>" + r);
				// On failure the screen stays open, so the user can try again or go back.
				if (r.equals("ok")) {
					finish();
				} else {
					u.toast("删除失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
