/*
 * Builds the project tab of the bottom navigation: a centred custom title, a footer whose project
 * button is highlighted with foot_project_sel, and the list of project categories filled by
 * IncludeUtil.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.zenvorio.wenhua.util.IncludeUtil;

/**
 * 项目策划：底部导航的项目页，列出项目分类，点击分类进入该类项目列表
 */
@SuppressLint("HandlerLeak")
public class ProjectActivity extends Activity {
	IncludeUtil iu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_project);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);

		iu = new IncludeUtil(this);
		iu.initFootAction(R.id.btnProject, R.drawable.foot_project_sel);
		iu.initTitle("项目策划");
		// Fills list_project with the project types; a click opens ProjectListActivity.
		iu.initProjectList();
	}
}
