/*
 * Runs the search screen: a query typed into the input, or a tap on one of five preset keywords,
 * opens ListActivity with that keyword under "kw" and a fixed results title. Tapping the
 * background layout closes the screen. The search screen is not finished when results open, so
 * pressing back returns to it.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class SoActivity extends Activity {
	private EditText kwET;
	IncludeUtil iu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 显示自定义标题
		setContentView(R.layout.activity_so);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_so);

		iu = new IncludeUtil(this);

		/*** 返回 ***/
		iu.initBackAction();

		RelativeLayout btnBg = (RelativeLayout) findViewById(R.id.bg);
		// A tap on the bg layout closes this screen.
		btnBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnSo = (Button) findViewById(R.id.btn_so);
		btnSo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is read at click time, so an empty field sends an empty kw instead of
				// leaving the extra out.
				kwET = (EditText) findViewById(R.id.input_so);
				String kw = kwET.getText().toString();

				Intent intent;
				intent = new Intent(SoActivity.this, ListActivity.class);
				intent.putExtra("kw", kw);
				intent.putExtra("title", "搜索结果");
				startActivity(intent);
			}
		});

		initKw();

	}

	public void initKw() {
		MyGridView kwGridView = (MyGridView) findViewById(R.id.GridViewKw);

		/*** 定义需要显示的属性 ***/
		String[] kws = new String[] { "雕塑", "自由女神", "齐白石", "书法", "国画" };

		// 添加关键词到列表中
		ArrayList<HashMap<String, Object>> subKwItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < kws.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemName", kws[i]);
			subKwItem.add(map);
		}
		// 创建一个适配器与kwGridView绑定
		SimpleAdapter saKwItems = new SimpleAdapter(this, subKwItem,
				R.drawable.grid_item_sub, new String[] { "ItemName" },
				new int[] { R.id.GridTitle });

		kwGridView.setAdapter(saKwItems);

		// 添加GridView项目的单击监听器
		kwGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, and the adapter is backed by subKwItem itself, so
				// position 2 yields kws[2], the third keyword.
				String kw = subKwItem.get(arg2).get("ItemName").toString();
				Intent intent = new Intent(SoActivity.this, ListActivity.class);
				intent.putExtra("kw", kw);
				intent.putExtra("title", "搜索结果");
				startActivity(intent);
			}
		});
	}
}
