/*
 * Changes the signed-in user's password. A click on submit checks the three fields on the device,
 * and only then does getJsonRun start on a worker thread. The worker posts the old and new
 * passwords and passes the server reply to showListHandler on the main thread. The password and
 * oldPassword fields carry the values from the click listener to the worker.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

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
public class PasswordActivity extends Activity {
	FormUtil fu;
	UserUtil uu;
	IncludeUtil iu;
	Util u;
	JSONObject user;
	Button submitBtn;
	String password;
	String password2;
	/**
	 * Stays 0 if the stored user has no "id" field, because the exception is only logged.
	 */
	int id;
	String oldPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_password);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_center);
		fu = new FormUtil();
		uu = new UserUtil();
		u = new Util(this);
		iu = new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle("修改密码");
		user = uu.getUser(this);
		try {
			id = user.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		submitBtn = (Button) findViewById(R.id.submit);
		submitBtn.setOnClickListener(new Button.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				EditText passwordET = (EditText) findViewById(R.id.password);
				password = passwordET.getText().toString();
				EditText password2ET = (EditText) findViewById(R.id.password2);
				password2 = password2ET.getText().toString();
				EditText oldPasswordET = (EditText) findViewById(R.id.oldPassword);
				oldPassword = oldPasswordET.getText().toString();

				// Checks run in order and stop at the first failure: empty new password, empty old
				// password, then a mismatch. For example, new "abc" with confirmation "abd" and a
				// non-empty old password shows only the mismatch toast. password2 is only compared
				// and never sent.
				if (password.equals("")) {
					u.toast("新密码不能为空");
				} else if (oldPassword.equals("")) {
					u.toast("旧密码不能为空");
				} else if (!password.equals(password2)) {
					u.toast("两次密码不一致");
				} else {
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
				Looper.prepare();

				String adress_Http = getResources().getString(R.string.url)
						+ "/User/doPassword";
				// The user id goes in the request path; for id 7 the URL ends with
				// "/User/doPassword/id/7".
				adress_Http += "/id/" + id;
				// 密码放在 POST 表单里，不进请求地址
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("oldPassword", oldPassword));

				String res = HttpUtil.postUrl(adress_Http, params);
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

	Handler showListHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			try {
				JSONObject JSONResult = new JSONObject(result);
				String r = JSONResult.getString("msg");
				Log.v("result>>>>>>>>", r);
				// Any msg other than these three values shows nothing and leaves the screen open;
				// only "ok" closes it.
				if (r.equals("passwordError")) {
					u.toast("旧密码不正确");
				} else if (r.equals("error")) {
					u.toast("密码修改失败");
				} else if (r.equals("ok")) {
					u.toast("密码修改成功，请记住新密码");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
