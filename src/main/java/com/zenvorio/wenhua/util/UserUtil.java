/*
 * Keeps the logged-in user's JSON under "json" in the private "userdata" preferences file. The
 * class holds no state; each call receives the Activity or Context to read through. An empty
 * string stands for "no user": clearUser writes "", after which checkUser returns false and
 * getUser returns null.
 */
package com.zenvorio.wenhua.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {

	public UserUtil() {

	}

	// 判断参数是否设置过。true 为 已经设置过
	public boolean checkUser(Activity activity) {
		// Checks only that the stored text is non-empty, not that it parses.
		boolean re = true;
		SharedPreferences objSharedPreferences = activity.getSharedPreferences("userdata",
				Activity.MODE_PRIVATE);
		String userDataJson = objSharedPreferences.getString("json", "");
		if (userDataJson.equals("")) {
			re = false;
		}
		return re;
	}

	public void setUser(String userDataJson, Activity activity) {

		SharedPreferences objSharedPreferences = activity.getSharedPreferences("userdata",
				Activity.MODE_PRIVATE);

		// 设置值
		SharedPreferences.Editor objSharedPreferEditor = objSharedPreferences.edit();
		// Stores the text unchecked; UserEditActivity passes the server's "msg" value here after a
		// successful update.
		objSharedPreferEditor.putString("json", userDataJson);
		// 提交值
		objSharedPreferEditor.commit();

	}

	// 清空
	public void clearUser(Activity activity) {

		SharedPreferences objSharedPreferences = activity.getSharedPreferences("userdata",
				Activity.MODE_PRIVATE);

		// 设置值
		SharedPreferences.Editor objSharedPreferEditor = objSharedPreferences.edit();
		objSharedPreferEditor.putString("json", "");
		// 提交值
		objSharedPreferEditor.commit();

	}

	// 获得参数
	public JSONObject getUser(Activity activity) {

		SharedPreferences objSharedPreferences = activity.getSharedPreferences("userdata",
				Activity.MODE_PRIVATE);
		String userDataJson = objSharedPreferences.getString("json", "");
		JSONObject jsonObject = null;
		try {
			// When no user is stored the empty string fails to parse, so the result is null.
			jsonObject = new JSONObject(userDataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * For an Activity argument Java picks the more specific Activity overload; this one serves
	 * other Context callers and also logs the stored text.
	 */
	public JSONObject getUser(Context context) {
		Log.v("UserUtil","userJson===>begin");
		SharedPreferences objSharedPreferences = context.getSharedPreferences("userdata",
		Context.MODE_PRIVATE);
		String userDataJson = objSharedPreferences.getString("json", "");
		JSONObject jsonObject = null;
		Log.v("UserUtil","userJson===>"+userDataJson);
		
		if (userDataJson == null) {

		} else {
			try {
				jsonObject = new JSONObject(userDataJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonObject;
	}

}
