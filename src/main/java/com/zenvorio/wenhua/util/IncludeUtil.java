/*
 * Binds to one Activity and does two jobs: it wires the shared screen chrome (title, back, home,
 * shop tabs, bottom bar, a top slide banner that hides on scroll) and it loads server lists into
 * views. Each list load runs an HTTP request on a new thread and posts the JSON string, under the
 * key "result", to a Handler that parses it into a list field and then builds the adapter. The
 * adapters read those fields when they are built. Food loading is a chain: the category handler
 * adds one grid per category, then each food reply fills grid index and requests the next, so only
 * one food request runs at a time. The methods here work through activity, so the Activity
 * constructor or setActivity must come first.
 */
package com.zenvorio.wenhua.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvorio.wenhua.CarActivity;
import com.zenvorio.wenhua.InfoActivity;
import com.zenvorio.wenhua.ListActivity;
import com.zenvorio.wenhua.LoginActivity;
import com.zenvorio.wenhua.MainActivity;
import com.zenvorio.wenhua.MeActivity;
import com.zenvorio.wenhua.ProjectActivity;
import com.zenvorio.wenhua.ProjectListActivity;
import com.zenvorio.wenhua.R;
import com.zenvorio.wenhua.ShopActivity;
import com.zenvorio.wenhua.ShopFoodActivity;
import com.zenvorio.wenhua.ShopNewsActivity;
import com.zenvorio.wenhua.ShopProjectActivity;
import com.zenvorio.wenhua.WebViewActivity;
import com.zenvorio.wenhua.pojo.DataFood;
import com.zenvorio.wenhua.pojo.DataNews;
import com.zenvorio.wenhua.pojo.DataProjectType;
import com.zenvorio.wenhua.pojo.DataType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncludeUtil {

	/**
	 * Position of the category whose foods are loading; it indexes typeList and foodGridView
	 * together and is advanced only by showFoodHandler.
	 */
	int index = 0;
	/**
	 * One grid per category, added in the same order as typeList, so entry index belongs to
	 * typeList.get(index).
	 */
	List<MyGridView> foodGridView;
	ImageCycleView mSlideView;
	TranslateAnimation mShowActionUp;
	TranslateAnimation mShowActionDown;
	private Activity activity;
	private Context context;
	private LinearLayout main;
	MyAdapter ma;
	List<DataType> typeList;
	List<DataFood> foodList;
	MyGridView typeGridView;
	MyFoodAdapter mfa;
	/**
	 * Read by getFoodJsonRun when its thread runs, so it must not change while a food request is
	 * in flight; the one-at-a-time chain keeps that.
	 */
	int typeId;
	List<DataProjectType> projectTypeList;
	List<DataNews> newsList;
	String url_news;
	String url_project;

	public IncludeUtil(Activity mainActivity) {
		setActivity(mainActivity);
	}

	public IncludeUtil(Context context) {
		setContext(context);
	}

	public void setActivity(Activity a) {
		activity = a;
	}

	public void setContext(Context c) {
		context = c;
	}

	/**
	 * 滑动菜单效果初始化
	 */
	public void initSlide(ImageCycleView mSlideView, ScrollView sv) {
		// Slides the banner from one full height above its place down to it (Y from -100% to 0).
		mShowActionDown = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		// The reverse move, 0 to -100%; the listener below hides the view when it ends so it stops
		// taking space.
		mShowActionUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		mShowActionDown.setDuration(500);
		mShowActionUp.setDuration(500);

		this.mSlideView = mSlideView;
		mShowActionUp.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mSlideView.setVisibility(View.GONE);
			}
		});
		// The touch listener returns false, so the scroll view still gets every touch and scrolls
		// as usual.
		sv.setOnTouchListener(new ScrollViewListenerImpl());
	}

	/**
	 * Shows the title bar's right button with the given label and returns it so the caller can
	 * attach its own click action.
	 */
	public Button setRightBtn(String lable) {
		Button btnRight = (Button) this.activity.findViewById(R.id.btn_right);
		btnRight.setText(lable);
		btnRight.setVisibility(View.VISIBLE);
		return btnRight;
	}

	/**
	 * 修改title
	 */
	public void initTitle() {
		// Copies the activity's own title into the title bar text view.
		String title = this.activity.getTitle().toString();
		TextView titleTV = (TextView) this.activity.findViewById(R.id.title);
		titleTV.setText(title);
	}

	/**
	 * 修改title
	 */
	public void initTitle(String title) {
		TextView titleTV = (TextView) this.activity.findViewById(R.id.title);
		titleTV.setText(title);
	}

	/**
	 * 添加返回按钮动作
	 */
	public void initBackAction() {
		Button backBtn = (Button) this.activity.findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Finishing pops this screen, returning to whatever started it.
				activity.finish();
			}
		});
	}

	/**
	 * 添加主页按钮动作
	 */
	public void initHomeAction() {
		Button homeBtn = (Button) this.activity.findViewById(R.id.btn_home);
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Opens the main screen and finishes this one, so it is not left behind in the
				// back stack.
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
	}

	/**
	 * 店铺头部初始化
	 */
	public void initShopHeaderAction(int id, final int companyId) {
		// Each of the four shop tabs opens its screen with the same companyId extra and finishes
		// the current one, so moving between tabs replaces the screen instead of stacking it.
		LinearLayout btnHome = (LinearLayout) this.activity
				.findViewById(R.id.btn_shop_home);
		btnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(activity, ShopActivity.class);
				intent.putExtra("companyId", companyId);
				activity.startActivity(intent);
				activity.finish();
			}
		});

		LinearLayout btnProject = (LinearLayout) this.activity
				.findViewById(R.id.btn_shop_project);
		btnProject.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(activity, ShopProjectActivity.class);
				intent.putExtra("companyId", companyId);
				activity.startActivity(intent);
				activity.finish();
			}
		});

		LinearLayout btnProduct = (LinearLayout) this.activity
				.findViewById(R.id.btn_shop_food);
		btnProduct.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(activity, ShopFoodActivity.class);
				intent.putExtra("companyId", companyId);
				activity.startActivity(intent);
				activity.finish();
			}
		});

		LinearLayout btnNews = (LinearLayout) this.activity
				.findViewById(R.id.btn_shop_news);
		btnNews.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(activity, ShopNewsActivity.class);
				intent.putExtra("companyId", companyId);
				activity.startActivity(intent);
				activity.finish();
			}
		});

		// Marks tab id as selected. setClickable(false) must follow the listener above, because
		// setOnClickListener turns clickable back on.
		LinearLayout btnSel = (LinearLayout) activity.findViewById(id);
		btnSel.setClickable(false);
		// Relies on the tab layout: child 1 must be a TextView and child 2 a RelativeLayout, or
		// the casts throw ClassCastException.
		TextView tv = (TextView) btnSel.getChildAt(1);
		tv.setTextColor(activity.getResources().getColor(R.color.main));
		RelativeLayout rl = (RelativeLayout) btnSel.getChildAt(2);
		rl.setBackgroundColor(activity.getResources().getColor(R.color.main));

	}

	/**
	 * 脚部初始化
	 */
	public void initFootAction(int id, int selId) {
		// checkUser is asked on each click, not once here, so a login made after setup is honored.
		final UserUtil uu = new UserUtil();
		Button btnHome = (Button) this.activity.findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});

		Button btnProject = (Button) this.activity.findViewById(R.id.btnProject);
		btnProject.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(activity, ProjectActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});

		Button btnProduct = (Button) this.activity.findViewById(R.id.btnProduct);
		btnProduct.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(activity, ListActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});

		Button btnCar = (Button) this.activity.findViewById(R.id.btnCar);
		btnCar.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Cart and Me need a logged-in user; otherwise the login screen opens without
				// finishing this one, so going back returns here.
				if(uu.checkUser(activity)){
					Intent intent = new Intent(activity, CarActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}else{
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});

		Button btnMe = (Button) this.activity.findViewById(R.id.btnMe);
		btnMe.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if(uu.checkUser(activity)){
					Intent intent = new Intent(activity, MeActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}else{
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});

		// Marks the current tab: click disabled after its listener is set, orange text, and top
		// icon swapped for selId.
		Button btnSel = (Button) activity.findViewById(id);
		btnSel.setClickable(false);
		btnSel.setTextColor(activity.getResources().getColor(R.color.orange));

		Drawable sel = activity.getResources().getDrawable(selId);
		// setCompoundDrawables uses the drawable's own bounds, so they are set first; a 48×48
		// minimum size gives bounds (0, 0, 48, 48).
		sel.setBounds(0, 0, sel.getMinimumWidth(), sel.getMinimumHeight());
		btnSel.setCompoundDrawables(null, sel, null, null);
	}

	/**
	 * Resets the grid list and starts the category request; the grids are created later in
	 * showTypeHandler.
	 */
	public void initFoodList() {
		typeGridView = (MyGridView) activity.findViewById(R.id.GridViewType);
		main = (LinearLayout) activity.findViewById(R.id.main);
		foodGridView = new ArrayList<MyGridView>();
		new Thread(getTypeJsonRun).start();
	}
	/**
	 * Precondition: index < typeList.size(). Stores the category id in typeId for the worker
	 * thread, then starts the food request.
	 */
	public void getFoods() {
		DataType data = typeList.get(index);
		typeId = data.getId();
		new Thread(getFoodJsonRun).start();
		
	}
	/**
	 * Adds one category section at the bottom of main; its grid is appended to foodGridView in
	 * step with typeList.
	 */
	public void setOneGridView(final int typeId,final String typeName){
		View view = LayoutInflater.from(activity).inflate(R.layout.item_product_list, null);
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText("  "+typeName);
		TextView moreTv = (TextView) view.findViewById(R.id.more);
		// "More" opens the full list of this category without finishing the current screen.
		moreTv.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Log.v("input>>>>>>>", "to reg");
					Intent intent = new Intent(activity, ListActivity.class);
					intent.putExtra("typeId", typeId);
					intent.putExtra("title", typeName);
					activity.startActivity(intent);
			}
		});
		MyGridView gridview = (MyGridView) view
				.findViewById(R.id.GridView);
		foodGridView.add(gridview);
		main.addView(view);
	}
	final Runnable getTypeJsonRun = new Runnable() {
		@Override
		public void run() {
			try {
				// Prepares a Looper on the worker thread before the request runs.
				Looper.prepare();

				String adress_Http = activity.getResources().getString(R.string.url)
						+ "/Company/listCompanyType";
				Log.v("adress_Http", "url=" + adress_Http);
				// Any exception is only printed below, so on failure no message is posted and no
				// categories appear.
				String res = HttpUtil.requestUrl(adress_Http);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result", res);
				msg.setData(data);
				showTypeHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	final Runnable getFoodJsonRun = new Runnable() {
		@Override
		public void run() {
			try {
				Looper.prepare();
				// For typeId 7 this asks for path "/Food/listFood/top/3/typeId/7" under the base
				// URL.
				String adress_Http = activity.getResources().getString(R.string.url)
						+ "/Food/listFood/top/3/typeId/" + typeId;
				Log.v("adress_Http", "foodurl=" + adress_Http);
				String res = HttpUtil.requestUrl(adress_Http);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result", res);
				msg.setData(data);
				showFoodHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 依次加载每个分类的商品，加载完一个再请求下一个
	Handler showFoodHandler = new Handler() {
		// Runs on the Looper of the thread that built this object, since the Handler was created
		// with no Looper argument, so it can touch views when built on the UI thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			Log.v("result", "result=" + result);
			// A reply of the text "null" leaves this grid empty and moves the chain to the next
			// category.
			if (result.equals("null")) {
				index++;
				if (index < foodGridView.size()){
					getFoods();
				}
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					foodList = new ArrayList<DataFood>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						DataFood df = new DataFood(jo);
						foodList.add(df);
					}
					// MyFoodAdapter takes foodList as it is now, so the list must be filled before
					// this line.
					mfa = new MyFoodAdapter(activity);
					foodGridView.get(index).setAdapter(mfa);
					// Each click listener keeps its own category's list, because foodList is
					// replaced by the next reply.
					final List<DataFood> foodListTemp = foodList;
					foodGridView.get(index).setOnItemClickListener(
							new OnItemClickListener() {
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {

									DataFood mr = foodListTemp.get(arg2);
									int id = mr.getId();
									int companyId = mr.getCompanyId();
									String pic = mr.getPic();
									String name = mr.getName();
									Log.v("msg", "click>>>>" + id);

									Intent intent = new Intent(activity,
											InfoActivity.class);
									intent.putExtra("id", id);
									intent.putExtra("pic", pic);
									intent.putExtra("name", name);
									intent.putExtra("companyId", companyId);
									activity.startActivity(intent);
								}
							});
					index++;
					// With 3 grids: index 0, 1 and 2 each request again; after the third reply
					// index is 3 and 3 < 3 ends the chain.
					if (index < foodGridView.size()){
						getFoods();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply leaves this grid empty, like "null" above, and the chain goes on.
					index++;
					if (index < foodGridView.size()){
						getFoods();
					}
				}
			}
		}
	};

	Handler showTypeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			try {
				// A parse error is only printed, leaving no categories and no food requests.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				typeList = new ArrayList<DataType>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					String name = jo.getString("name");
					// Picture paths are made full here by prefixing typePicPath, so MyAdapter
					// loads getPic() as it is.
					String pic = activity.getResources().getString(
							R.string.typePicPath)
							+ jo.getString("pic");
					int id = jo.getInt("id");
					DataType dy = new DataType(id, name, pic);
					typeList.add(dy);
					// Creating the section in the loop keeps grid order equal to typeList order,
					// which the food chain depends on.
					setOneGridView(id, name);
				}

				// Built after typeList is filled, because the adapter reads that field in its
				// constructor.
				ma = new MyAdapter(activity);
				typeGridView.setAdapter(ma);

				typeGridView.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						DataType data = typeList.get(arg2);
						Intent intent = new Intent(activity,
								ListActivity.class);
						intent.putExtra("typeId", data.getId());
						intent.putExtra("title", data.getName());
						activity.startActivity(intent);
					}
				});
				// Starts the food chain only when at least one category grid exists.
				if (index < foodGridView.size()){
					getFoods();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Loads project types from the default server path; the overload below takes any URL that
	 * returns the same "list" JSON.
	 */
	public void initProjectList(){
		url_project = activity.getResources().getString(R.string.url)
				+ "/Project/listProjectType";
		new Thread(getJsonRun).start();
	}
	public void initProjectList(String url){
		url_project = url;
		new Thread(getJsonRun).start();
	}
	public void initNewsList(String url){
		url_news = url;
		
		// showNewsListHandler reads the "result" string from the message Bundle, so replies must
		// arrive in that form.
		AjaxUtil au = new AjaxUtil(activity, showNewsListHandler);
		au.ajax(url_news);
	}

	/**
	 * Reads url_project when the thread runs, so it uses the value set by the last initProjectList
	 * call.
	 */
	final Runnable getJsonRun = new Runnable() {
		@Override
		public void run() {
			try {
				Looper.prepare();

				Log.v("adress_Http", "url=" + url_project);
				String res = HttpUtil.requestUrl(url_project);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result", res);
				msg.setData(data);
				showListHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Handler showListHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			try {
				// Expects an object with a "list" array; each entry is turned into a
				// DataProjectType by getPojo.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				projectTypeList = new ArrayList<DataProjectType>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					DataProjectType dp = new DataProjectType();
					projectTypeList.add(dp.getPojo(jo));
				}
				ListView lin = (ListView) activity.findViewById(R.id.list_project);
				// Built after projectTypeList is filled, since its constructor reads that field.
				MyProjectAdapter mpa = new MyProjectAdapter(activity);
				lin.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// arg2 is the row position, which matches the list order because the
						// adapter is backed by this same list.
						DataProjectType dp = projectTypeList.get(arg2);
						int id = dp.getId();
						String pic = dp.getPic();
						Intent intent = new Intent(activity,
								ProjectListActivity.class);
						intent.putExtra("typeId", id);
						intent.putExtra("pic", pic);
						activity.startActivity(intent);
					}
				});
				lin.setAdapter(mpa);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	

	Handler showNewsListHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String result = data.getString("result");
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				newsList = new ArrayList<DataNews>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					int id = jo.getInt("id");
					String pic = jo.getString("pic");
					String title = jo.getString("title");
					String title2 = jo.getString("title2");
					// Content is left empty; the news list reads only title and picture.
					String content = "";
					int companyId = jo.getInt("companyId");
					int typeId = jo.getInt("typeId");
					String time = jo.getString("time");
					DataNews news = new DataNews(id, title, title2, pic, content,
							typeId, companyId, time);
					newsList.add(news);
				}
				ListView lin = (ListView) activity.findViewById(R.id.list_news);
				MyNewsAdapter mpa = new MyNewsAdapter(activity);
				lin.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						DataNews dp = newsList.get(arg2);
						int id = dp.getId();
						Log.v("setOnItemClickListener", "id=" + id);
						Intent intent = new Intent(activity,
								WebViewActivity.class);
						// For id 15 the page is url_show + "/Article/info/id/15", shown in a web
						// view under a fixed title.
						intent.putExtra(
								"url",
								activity.getResources().getString(R.string.url_show) + "/Article/info/id/"
										+ id);
						intent.putExtra("title", "店铺动态");
						activity.startActivity(intent);
					}
				});
				// The listener is attached before the adapter; each reply builds a new adapter
				// over the new newsList.
				lin.setAdapter(mpa);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Category grid cells: name and picture, with the picture scaled to 160×160 and a stub shown
	 * while loading or on error.
	 */
	class MyAdapter extends ArrayAdapter<DataType> {
		public MyAdapter(Context context) {
			super(context, R.layout.grid_type_item, R.id.name, typeList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// The superclass inflates or reuses the cell and fills R.id.name from toString(); the
			// name is then set again from getName().
			View view = super.getView(position, convertView, parent);

			DataType record = getItem(position);

			TextView nameLabel = (TextView) view.findViewById(R.id.name);
			ImageView picView = (ImageView) view.findViewById(R.id.pic);
			nameLabel.setText(record.getName());

			String pic = record.getPic();
			Picasso.with(activity).load(pic).placeholder(R.drawable.ic_stub)
					.error(R.drawable.ic_error).resize(160, 160).into(picView);

			return view;
		}
	}
	class MyFoodAdapter extends ArrayAdapter<DataFood> {
		public MyFoodAdapter(Context context) {
			// Backed by foodList as it is at construction, so each grid keeps the list that was
			// current when its reply arrived.
			super(context, R.layout.grid_item, R.id.name, foodList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			DataFood record = getItem(position);

			TextView nameLabel = (TextView) view.findViewById(R.id.name);
			TextView priceLabel = (TextView) view.findViewById(R.id.price);
			ImageView picView = (ImageView) view.findViewById(R.id.pic);
			nameLabel.setText(record.getName());
			// Price shown with a yen sign; getPrice() must not return null or toString() throws.
			priceLabel.setText("￥" + record.getPrice().toString());

			// Unlike category pictures, food pictures are stored as relative paths and get picPath
			// prefixed here.
			String pic = activity.getResources().getString(R.string.picPath)
					+ record.getPic();
			Picasso.with(activity).load(pic).placeholder(R.drawable.ic_stub)
					.error(R.drawable.ic_error).resize(160, 160).into(picView);

			return view;
		}
	}

	class MyProjectAdapter extends ArrayAdapter<DataProjectType> {
		public MyProjectAdapter(Context context) {
			// Project type rows; R.id.demo receives the type name and the picture is loaded at its
			// natural size.
			super(context, R.layout.list_project, R.id.demo, projectTypeList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			DataProjectType record = getItem(position);

			TextView demoLabel = (TextView) view.findViewById(R.id.demo);
			ImageView picView = (ImageView) view.findViewById(R.id.image);
			String demo = record.getName();
			demoLabel.setText(demo);

			String pic = activity.getResources().getString(R.string.projectTypePicPath)
					+ record.getPic();
			Picasso.with(activity).load(pic).placeholder(R.drawable.ic_stub)
					.error(R.drawable.ic_error).into(picView);

			return view;
		}
	}
	class MyNewsAdapter extends ArrayAdapter<DataNews> {
		public MyNewsAdapter(Context context) {
			// News rows show only the title and a picture prefixed with newsPicPath.
			super(context, R.layout.list_news, R.id.title, newsList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			DataNews record = getItem(position);

			TextView titleLabel = (TextView) view.findViewById(R.id.title);
			ImageView picView = (ImageView) view.findViewById(R.id.image);
			String title = record.getTitle();
			titleLabel.setText(title);

			String pic = activity.getResources().getString(R.string.newsPicPath)
					+ record.getPic();
			Picasso.with(activity).load(pic).placeholder(R.drawable.ic_stub)
					.error(R.drawable.ic_error).into(picView);

			return view;
		}
	}

	// 滚动到顶端时显示轮播图，向下滚动后隐藏
	private class ScrollViewListenerImpl implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {

			// Acts only when the finger lifts, using the scroll position then.
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_UP:
					int scrollY = view.getScrollY();
					// At the very top a hidden banner slides down and shows; a banner already
					// visible is left alone.
					if (scrollY == 0) {
						System.out.println("滑动到了顶端 view.getScrollY()=" + scrollY);
						if (mSlideView.getVisibility() == View.GONE) {
							mSlideView.startAnimation(mShowActionDown);
							mSlideView.setVisibility(View.VISIBLE);
						}
					}
					// Past 10 pixels a visible banner slides up and is hidden when the animation
					// ends; between 1 and 10 pixels, e.g. 5, nothing changes.
					if (scrollY > 10) {
						System.out.println("滑动到了中间 view.getScrollY()=" + scrollY);
						if (mSlideView.getVisibility() == View.VISIBLE) {
							mSlideView.startAnimation(mShowActionUp);
						}
					}

					break;
				default:
					break;
			}
			return false;
		}
	}
}
