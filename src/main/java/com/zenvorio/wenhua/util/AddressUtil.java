/*
 * Keeps one JSON string under the key "json" in the private "address" preferences file of the
 * activity given to the constructor. Each method reads or writes that single entry. An empty
 * string means "not set": clearUser writes "" rather than removing the entry, so checkAddress
 * returns false afterwards.
 */
package com.zenvorio.wenhua.util;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressUtil {

	Activity activity;
	
	public AddressUtil(Activity activity) {
		this.activity=activity;
	}

	// 判断参数是否设置过。true 为 已经设置过
	public boolean checkAddress() {
		boolean re = true;
		SharedPreferences objSharedPreferences = activity.getSharedPreferences("address",
				Activity.MODE_PRIVATE);
		String userDataJson = objSharedPreferences.getString("json", "");
		// Only an empty value counts as unset; any other text, even invalid JSON, counts as set.
		if (userDataJson.equals("")) {
			re = false;
		}
		return re;
	}

	public void setAddress(String userDataJson) {

		SharedPreferences objSharedPreferences = activity.getSharedPreferences("address",
				Activity.MODE_PRIVATE);

		// 设置值
		SharedPreferences.Editor objSharedPreferEditor = objSharedPreferences.edit();
		// Stores the text as given, without checking that it parses as JSON.
		objSharedPreferEditor.putString("json", userDataJson);
		// 提交值
		objSharedPreferEditor.commit();

	}

	// 获得参数
	public JSONObject getAddress() {

		SharedPreferences objSharedPreferences = activity.getSharedPreferences("address",
				Activity.MODE_PRIVATE);
		String userDataJson = objSharedPreferences.getString("json", "");
		
		
		JSONObject jsonObject = null;
		try {
			// An empty or unparsable value throws here; the error is printed and null is returned,
			// so callers must handle null.
			jsonObject = new JSONObject(userDataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	// 清空
	public void clearUser() {

		SharedPreferences objSharedPreferences = activity.getSharedPreferences("address",
				Activity.MODE_PRIVATE);

		// 设置值
		SharedPreferences.Editor objSharedPreferEditor = objSharedPreferences.edit();
		objSharedPreferEditor.putString("json", "");
		// 提交值
		objSharedPreferEditor.commit();

	}

}
