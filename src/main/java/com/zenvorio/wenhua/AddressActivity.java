/*
 * Shows a list of addresses fetched from the server and lets the user pick one. onCreate starts
 * getJsonRun on a worker thread, which downloads the list and hands the raw reply to
 * showListHandler. That handler runs on the main thread and parses the reply into rows for the
 * ListView. Tapping a row saves that address's full JSON through au, opens MainActivity and closes
 * this screen.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenvorio.wenhua.util.AddressUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.IncludeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class AddressActivity extends Activity{
	AddressUtil au;
	IncludeUtil iu;
	/**
	 * 获取列表信息json
	 */
	Runnable getJsonRun = new Runnable() {
		@Override
		public void run() {
			try {
				Looper.prepare();
				String adress_Http = getResources().getString(R.string.url)+"/Address/listAddress";
				Log.v("adress_Http","url="+adress_Http);
				// Runs off the main thread; the reply travels in the message Bundle under
				// "result", the key showListHandler reads.
				String res = HttpUtil.requestUrl(adress_Http);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result", res);
				msg.setData(data);
				showListHandler.sendMessage(msg);
			} catch (Exception e) {
				// A failure is only logged and no message is sent, so the list stays empty.
				e.printStackTrace();
			}
		}
	};
	/**
	 * 显示列表信息
	 */
	Handler showListHandler =new Handler(){
		@SuppressLint("InflateParams") @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			try {
				// A missing "list", "id" or "name" ends in the catch below, leaving the ListView
				// with no adapter.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jo = jsonArray.getJSONObject(i);
					// Keeps each element's whole JSON text beside id and name, so a tap can save
					// the complete address rather than only the shown fields.
					String addressJson = jsonArray.getString(i);
					int id = jo.getInt("id");
					String name=jo.getString("name");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", id);
					map.put("name", name);
					map.put("addressJson", addressJson);
					list.add(map);
				}
				ListView lin = (ListView)findViewById(R.id.list_Lin);
				lin.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						// arg2 is the tapped position; the adapter is built on this same list, so
						// position 2 reads list.get(2).
						String addressJson = list.get(arg2).get("addressJson").toString();
						au.setAddress(addressJson);
						Intent intent =new Intent(AddressActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
				
				SimpleAdapter mSimpleAdapter = new SimpleAdapter(AddressActivity.this,list,R.layout.list_text,
						new String[]{"name"},new int[]{R.id.title});
				lin.setAdapter(mSimpleAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_address);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);
		au =new AddressUtil(this);
		iu =new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle();
		// Started last, after the layout and au exist, since the handler uses both.
		new Thread(getJsonRun).start();
	}

}
