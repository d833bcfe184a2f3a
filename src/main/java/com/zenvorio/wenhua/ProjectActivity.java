package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.Util;

/**
 * 项目策划：底部导航的项目页，列出项目分类，点击分类进入该类项目列表
 */
@SuppressLint("HandlerLeak")
public class ProjectActivity extends Activity {
	IncludeUtil iu;
	Util u;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_project);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);

		u = new Util(this);
		iu = new IncludeUtil(this);
		iu.initFootAction(R.id.btnProject, R.drawable.foot_project_sel);
		iu.initTitle("项目策划");
		// Fills list_project with the project types; a click opens ProjectListActivity.
		iu.initProjectList();
	}

	long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				String applicationName = getResources().getString(R.string.app_name);
				String msg = "再按一次返回键退出" + applicationName;
				u.toast(msg);
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
