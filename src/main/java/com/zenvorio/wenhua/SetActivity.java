/*
 * Settings screen that links to the profile, password and address screens, shows the app version
 * and can check for updates. The last action logs the user out: it clears the stored user through
 * UserUtil, shows a toast, and restarts MainActivity in a new task that replaces every screen
 * below this one.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;
import com.zenvorio.wenhua.util.Util;
import com.zenvorio.wenhua.util.VersionUtil;

/**
 * 设置：个人信息、密码、地址、版本检查和退出登录
 */
@SuppressLint("HandlerLeak")
public class SetActivity extends Activity {
	IncludeUtil iu;
	UserUtil uu;
	Util u;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView; setFeatureInt then
		// sets its layout.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_set);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_center);
		iu = new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle("设置");
		// Used only by the log-out button.
		uu = new UserUtil();
		u = new Util(this);

		// 修改个人信息
		Button btnEdit = (Button) findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this, UserEditActivity.class);
				startActivity(intent);
			}
		});

		// 修改密码
		Button btnPassword = (Button) findViewById(R.id.btn_password);
		btnPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this, PasswordActivity.class);
				startActivity(intent);
			}
		});

		// 我的地址
		Button btnAddress = (Button) findViewById(R.id.btn_address);
		btnAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this, MyAddressActivity.class);
				startActivity(intent);
			}
		});

		// 当前版本与检查更新
		u.setTextView(R.id.text_version, u.getVersion());
		Button btnVersion = (Button) findViewById(R.id.btn_version);
		btnVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap creates a new VersionUtil bound to this screen and asks it to check.
				new VersionUtil(SetActivity.this).getVersion(true);
			}
		});

		// 退出登录
		Button btnExit = (Button) findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user is cleared before MainActivity starts, so the new task finds no stored
				// user.
				uu.clearUser(SetActivity.this);
				u.toast("已退出登录");
				// A new task without the screens that need a user, such as MeActivity below
				// this one.
				Intent intent = new Intent(SetActivity.this, MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK;
				// with both set, every activity already in the task is removed.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}
}
