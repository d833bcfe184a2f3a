/*
 * Lists projects, filtered by intent extras, over a slideshow of related food pictures. initUrl
 * turns the extras into the list URL and shows the type picture from the "pic" extra. initSlide
 * asks AjaxUtil for the food list of that type, and showSlideHandler swaps the picture for the
 * slideshow when that list has items. onCreate then starts a worker thread that fetches the
 * project list with HttpUtil and posts the raw text to showListHandler. That handler builds
 * projectList and MyProjectAdapter. Each row shows progress toward its target and links to
 * ProjectInfoActivity or InfoActivity.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvorio.wenhua.pojo.DataProject;
import com.zenvorio.wenhua.util.AjaxUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.ImageCycleView;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ProjectListActivity extends Activity {
	/**
	 * Replaced on each list response; the adapter and the row click listener both index into it by
	 * position.
	 */
	List<DataProject> projectList;
	AjaxUtil au;
	IncludeUtil iu;
	MyProjectAdapter ma;

	/** 轮播图 */
	private ImageCycleView mSlideView;
	private ArrayList<String> mImageUrl = null;

	/**
	 * Only the first true flag, tested in the order end, isNew, isNear, isLast, is added to the
	 * URL.
	 */
	boolean end;// 已结束
	boolean isLast;
	boolean isNew;
	boolean isNear;
	ImageView picView;
	int typeId;
	Util u;
	String adress_Http;

	/** 加载项目列表页面 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_project_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_center);

		u = new Util(this);
		iu = new IncludeUtil(this);
		iu.initFootAction(R.id.btnProject, R.drawable.foot_project_sel);
		iu.initTitle("项目策划");
		iu.initBackAction();
		// initUrl must run first, because initSlide uses typeId and showSlideHandler hides
		// picView, and both are set there.
		initUrl();
		initSlide();

		// Started after initUrl so the worker thread reads a finished adress_Http.
		new Thread(getJsonRun).start();	
	}

	/** 拼接URL */
	public void initUrl() {
		Intent getIntent = this.getIntent(); // 获取已有的intent对象
		end = getIntent.getBooleanExtra("end", false);
		isNew = getIntent.getBooleanExtra("isNew", false);
		isNear = getIntent.getBooleanExtra("isNear", false);
		isLast = getIntent.getBooleanExtra("isLast", false);
		typeId = getIntent.getIntExtra("typeId", 0);

		adress_Http = getResources().getString(R.string.url)
				+ "/Project/listProject";

		// For example, isNew true and typeId 3 give ".../Project/listProject/isNew/1/typeId/3".
		if (end == true) {
			adress_Http += "/end/1";
		} else if (isNew == true) {
			adress_Http += "/isNew/1";
		} else if (isNear == true) {
			adress_Http += "/isNear/1";
		} else if (isLast == true) {
			adress_Http += "/isLast/1";
		}
		if (typeId != 0) {
			adress_Http += "/typeId/" + typeId;
		}

		
		// The extra is a file name, appended to the projectTypePicPath resource to make the
		// picture URL.
		String pic = getIntent.getStringExtra("pic"); // 获取类型大图
		picView = (ImageView) findViewById(R.id.bigPic);
		if (pic!=null) {
			pic = getResources().getString(R.string.projectTypePicPath)
					+ pic;
			Picasso.with(this).load(pic).placeholder(R.drawable.ic_stub)
					.error(R.drawable.ic_error).into(picView);
		}
	}

	/** 初始化轮换广告 */
	public void initSlide() {
		mSlideView = (ImageCycleView) findViewById(R.id.slide_view);
		String slideUrl = getResources()
				.getString(R.string.url) + "/Project/listFood/typeId/" + typeId;
		au = new AjaxUtil(this, showSlideHandler);
		au.ajax(slideUrl);
		
		ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
		iu.initSlide(mSlideView, sv);
	}

	Handler showSlideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String result = b.getString("result");

			// Only a non-blank response is parsed; a blank one leaves the type picture showing.
			if (!result.trim().equals("")) {
				try {
					JSONArray jsonArray = new JSONObject(result)
							.getJSONArray("list");
					// With an empty list the slideshow stays as the layout set it and the type
					// picture remains.
					if (jsonArray.length() > 0) {
						mSlideView.setVisibility(View.VISIBLE);
						picView.setVisibility(View.GONE);
					}
					mImageUrl = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						// Each entry's "pic" name is appended to the picPath resource.
						String pic = getResources().getString(
								R.string.picPath) + jo.getString("pic");

						mImageUrl.add(pic);
					}

					mSlideView.setImageResources(mImageUrl,
							mSlideViewListener);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/** 轮播图图片加载 */
	private ImageCycleView.ImageCycleViewListener mSlideViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			Log.v("displayImage", "imageURL==" + imageURL);
			Picasso.with(ProjectListActivity.this).load(imageURL)
					.into(imageView);
		}

		@Override
		public void onImageClick(int position, View imageView) {
		}
	};

	Runnable getJsonRun = new Runnable() {
		public void run() {
			try {
				// Prepares a Looper for this worker thread; Looper.loop is not called, so no
				// message is ever processed on it.
				Looper.prepare();
				Log.v("adress_Http", "url=" + adress_Http);

				// A blocking request, run here rather than on the main thread; the handler was
				// created with the activity, so handleMessage runs on the main thread.
				String res = HttpUtil.requestUrl(adress_Http);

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

	/** 加载项目列表LIST */
	Handler showListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String result = b.getString("result");

			JSONArray jsonArray;
			try {
				// Expects a body like {"list":[{...},...]}, each element turned into a DataProject
				// by getPojo.
				jsonArray = new JSONObject(result).getJSONArray("list");

				projectList = new ArrayList<DataProject>();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);

					DataProject dp = new DataProject();// 定义对象
					projectList.add(dp.getPojo(jo));// 把对象存放到列表中
				}

				ListView lin = (ListView) findViewById(R.id.list_Lin);
				// Built only after projectList is filled, since the constructor hands that list to
				// ArrayAdapter.
				ma = new MyProjectAdapter(ProjectListActivity.this);
				lin.setAdapter(ma);

				lin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// arg2 is the row position, which matches the index in projectList.
						DataProject dp = projectList.get(arg2);
						int id = dp.getId();
						Log.v("dp.getId()", "dp.getId()==" + dp.getId());

						Intent intent = new Intent(ProjectListActivity.this,
								ProjectInfoActivity.class); // 实体化意图
						intent.putExtra("id", id); // 传递项目ID
						ProjectListActivity.this.startActivity(intent); // 打开项目详情页面
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/** 项目列表适配器 */
	class MyProjectAdapter extends ArrayAdapter<DataProject> {
		public MyProjectAdapter(Context context) {
			// ArrayAdapter first puts each item's toString into R.id.demo; getView then overwrites
			// it with the title.
			super(context, R.layout.list_project_item, R.id.demo, projectList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			DataProject record = getItem(position);
			
			u.setTextView(R.id.name, record.getName(), view);// 名称
			u.setTextView(R.id.demo, record.getTitle(), view);// 描述
			u.setTextView(R.id.count, record.getCount() + "", view);
			u.setTextView(R.id.last, "目标金额：￥" + record.getLast()+"",view);
			
			// Float math avoids integer division: count 250 and target 1000 give 25. A target of 0
			// gives Infinity, cast to Integer.MAX_VALUE, or NaN, cast to 0, when count is also 0.
			int precentValue = (int) (100.0F * record.getCount() / record.getLast());
			u.setTextView(R.id.percent, precentValue + "", view);
			
			ProgressBar percentProgressBar = (ProgressBar)view.findViewById(R.id.percentProgressBar);
			// ProgressBar clamps values outside 0 to its max, so results above 100 show as full.
			percentProgressBar.setProgress(precentValue);
			
			// Copied into finals so the click listeners capture this row's ids; the listeners are
			// set again each time a recycled row is bound.
			final int id = record.getId(); // 项目ID
			final int foodId = record.getFoodId();
			TextView btnInfo = (TextView) view.findViewById(R.id.btn_info);
			Button btnBuy = (Button) view.findViewById(R.id.btn_buy);

			btnInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProjectListActivity.this,
							ProjectInfoActivity.class);
					intent.putExtra("id", id);
					ProjectListActivity.this.startActivity(intent);
				}
			});

			btnBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProjectListActivity.this,
							InfoActivity.class);
					intent.putExtra("id", foodId);
					ProjectListActivity.this.startActivity(intent);
				}
			});

			return view;
		}
	}

}
