/*
 * Shows a pageable list of works loaded as JSON from the server, filtered by type, address, author
 * and company. Each load runs getJsonRun on a new thread, which adds the current filter fields to
 * the shared address_Http base and posts the reply to showListHandler on the main thread.
 * Drop-down and bottom gestures go through GetDataTask, which sets upLock or downLock and the page
 * address. The handler reads those flags to replace or append listRecords, the list that also
 * backs MyAdapter. The four filter lists load at start on their own threads, and picking an entry
 * stores its id and starts a drop-down refresh.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.zenvorio.wenhua.pojo.DataFood;
import com.zenvorio.wenhua.util.FormUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.Util;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品列表页：类别、地区、作者、机构筛选，下拉刷新与向下翻页
 */

@SuppressLint("HandlerLeak") public class ListActivity extends Activity {
	/**
	 * upLock is set by a drop-down refresh and cleared once the refreshed list is shown, or the reply has no list.
	 */
	private boolean upLock = false;// 向上滑动锁
	/**
	 * downLock is set by a bottom load and cleared once the appended page is shown, or the reply has no list.
	 */
	private boolean downLock = false;// 向下滑动锁
	/* 测试数据 */
	private LinkedList<String> listItems = null;
	/**
	 * Returned by GetDataTask after its one-second delay; onPostExecute ignores the content and
	 * only passes it on to super.
	 */
	private String[] mStrings = { "Aaaaaa", "Bbbbbb", "Cccccc", "Dddddd",
			"Eeeeee", "Ffffff", "Gggggg", "Hhhhhh", "Iiiiii", "Jjjjjj",
			"Kkkkkk", "Llllll", "Mmmmmm", "Nnnnnn" };
	// 向下加载的计数器
	public int moreDataCount = 1;
	public static String pageName = "";
	/**
	 * Used in two ways: as the highest page number a bottom load may reach, and as the page size
	 * below which showListHandler decides there is nothing more to load.
	 */
	public static final int MORE_DATA_MAX_COUNT = 20;
	DropDownListView lin;
	IncludeUtil iu;
	/**
	 * 0 means no type filter, and getJsonRun then leaves typeId out of the URL; a tap in the type
	 * list replaces it.
	 */
	private int typeId;
	TextView btnType;
	Button btnSearch;
	String catid;
	/**
	 * Null unless the caller passed a keyword; a non-null value is added to every list request and
	 * hides the type list.
	 */
	private String kw;
	/**
	 * When true, initTypeBtn hides both the type list and the spinner row, so only the list itself
	 * is shown.
	 */
	Boolean isProject;
	LinearLayout typeLin;
	Util u;
	LinearLayout conditionLL;
	Spinner selectAddress, selectAuthor, selectCompany;
	private ArrayAdapter<String> arrayCompany,arrayAuthor,arrayAddress;
	FormUtil formUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A custom title must be requested before setContentView, and its layout is set with
		// setFeatureInt only after the content is in place.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_list);

		conditionLL = (LinearLayout) findViewById(R.id.condition);
		selectAddress = (Spinner) findViewById(R.id.select_address);
		selectAuthor = (Spinner) findViewById(R.id.select_author);
		selectCompany = (Spinner) findViewById(R.id.select_company);
		typeLin = (LinearLayout) findViewById(R.id.typeLin);

		btnSearch = (Button) findViewById(R.id.input_so);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击查询图片按钮
				Intent intent = new Intent(ListActivity.this, SoActivity.class);
				ListActivity.this.startActivity(intent);
			}
		});
		Intent getIntent = this.getIntent();
		// Extras are read before initList and initTypeBtn, since the first list request and the
		// hiding of the filter rows both depend on them.
		typeId = getIntent.getIntExtra("typeId", 0);
		kw = getIntent.getStringExtra("kw");
		isProject = getIntent.getBooleanExtra("isProject", false);

		iu = new IncludeUtil(this);
		iu.initHomeAction();
		iu.initFootAction(R.id.btnProduct, R.drawable.foot_product_sel);

		u = new Util(this);
		formUtil = new FormUtil();

		// initList must run before the filter threads start: their handlers call lin.onDropDown,
		// which needs lin and its listeners in place.
		initList();
		initTypeBtn();
		new Thread(getTypeJsonRun).start();

		new Thread(getAddressJsonRun).start();
		new Thread(getAuthorJsonRun).start();
		new Thread(getCompanyJsonRun).start();
	}

	/**
	 * 添加类别模块内容
	 */
	public void initTypeBtn() {
		btnType = (TextView) findViewById(R.id.btn_type);
		btnType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		Button btnLeft = (Button) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The two layouts used here are looked up in onCreate before this method runs.
		if (isProject) {
			typeLin.setVisibility(View.GONE);
			conditionLL.setVisibility(View.GONE);
		}
	}

	/**
	 * listView数据获取、组装、分页处理
	 */
	public void initList() {
		// 必须启动一个新线程才能进行HTTP请求和显示
		lin = (DropDownListView) findViewById(R.id.list_Lin);
		// Created before the first load starts, because showListHandler fills this list and
		// MyAdapter later wraps the same object.
		listRecords = new ArrayList<DataFood>();

		lin.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				// A drop-down gesture reloads page 1 with the current filters.
				new GetDataTask(true).execute();
			}
		});

		lin.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A bottom tap asks for the next page, which is appended to the pages already
				// shown.
				new GetDataTask(false).execute();
			}
		});
		address_Http = getResources().getString(R.string.url)
				+ "/Food/listFood?fill=null";
		// This first load sets neither lock, so showListHandler clears the list and takes its last
		// branch, which creates the adapter.
		new Thread(getJsonRun).start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Only the first press of a held key counts. Example: a press at time t shows the
			// toast and sets exitTime to t; a press at t+1500 ms finishes the activity, and one at
			// t+2500 ms shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				String applicationName = getResources().getString(
						R.string.app_name);
				String msg = "再按一次返回键退出" + applicationName;
				u.toast(msg);

				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}

			// Returning true consumes the key, so the default back handling never runs for it.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	long exitTime = 0;

	/**
	 * Adds a one-second pause before a refresh or page load. onPostExecute runs on the main
	 * thread, so it can set the lock flags and address_Http before starting the worker thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private boolean isDropDown;

		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (isDropDown) {
				upLock = true;
				address_Http = getResources().getString(R.string.url)
						+ "/Food/listFood?fill=null";
				// No page parameter is given, so the server returns page 1, and showListHandler
				// resets moreDataCount to 1.
				new Thread(getJsonRun).start();
			} else {
				// 把该部分的作用限制在滑动后台数据刷新，而不影响正常数据获取
				downLock = true;
				// The count goes up before the URL is built. Example: after the first page, the
				// first bottom load requests p=2.
				moreDataCount += 1;
				address_Http = getResources().getString(R.string.url)
						+ "/Food/listFood?fill=null&p=" + moreDataCount;
				new Thread(getJsonRun).start();

				// moreDataCount大于数据库限定时，强制终止向下翻页的开启按钮
				if (moreDataCount >= MORE_DATA_MAX_COUNT) {
					lin.setHasMore(false);
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows the entries of listRecords. The adapter holds that same list, so showListHandler
	 * changes it in place and then calls notifyDataSetChanged.
	 */
	class MyAdapter extends ArrayAdapter<DataFood> {
		public MyAdapter(Context context) {
			super(context, R.layout.list_item, R.id.name, listRecords);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base ArrayAdapter recycles the row and puts the item's toString into R.id.name;
			// the lines below replace that text with the name.
			View view = super.getView(position, convertView, parent);
			DataFood record = getItem(position);
			TextView nameLabel = ((TextView) view.findViewById(R.id.name));
			TextView priceLabel = ((TextView) view.findViewById(R.id.price));
			TextView authorLabel = ((TextView) view.findViewById(R.id.author));
			TextView companyLabel = ((TextView) view.findViewById(R.id.company));
			TextView finishTimeLabel = ((TextView) view.findViewById(R.id.time));
			ImageView imageView = (ImageView) view.findViewById(R.id.image);

			String URI = getResources().getString(R.string.picPath)
					+ record.getPic();
			nameLabel.setText(record.getName());
			priceLabel.setText(record.getPrice2() + "元");
			authorLabel.setText("作者：" + record.getAuthor());
			companyLabel.setText("机构：" + record.getCompany());
			finishTimeLabel.setText("完成时间："+ record.getFinishTime());
			// Picasso loads the image from picPath plus the item's pic, scaled to 160 by 160, with
			// stub and error drawables while it loads or if it fails.
			Picasso.with(ListActivity.this).load(URI).placeholder(R.drawable.ic_stub).error(R.drawable.ic_error).resize(160, 160).into(imageView);
			return view;
		}
	}

	List<DataFood> listRecords;
	// 异步获取json，等待返回
	Runnable getJsonRun = new Runnable() {
		@Override
		public void run() {
			String res;
			try {
				// Each run happens on a fresh Thread, so prepare is called only once per thread;
				// nothing here calls Looper.loop.
				Looper.prepare();
				// Filters are appended to this thread's own copy of the base URL that initList or
				// onPostExecute assigned, so loads running at once do not mix their parameters.
				String address_Http = ListActivity.this.address_Http;
				// The three spinner ids are always sent; "0" is the value of each spinner's "不限"
				// entry and of the initial field value.
				address_Http += "&addressId=" + addressId;
				address_Http += "&authorId=" + authorId;
				address_Http += "&companyId=" + companyId;
				if (typeId != 0) {
					address_Http += "&typeId=" + typeId;
				}
				if (kw != null) {
					address_Http += "&kw=" + formUtil.urlCode(kw);
					// 视图只能在主线程中修改
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							typeLin.setVisibility(View.GONE);
						}
					});
				}
				Log.v("adress_Http", "url=" + address_Http);

				// The reply goes to showListHandler in a Bundle under "result". If any step
				// throws, the stack trace is printed and no message is sent.
				res = HttpUtil.requestUrl(address_Http);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", res);
				msg.setData(bundle);
				ListActivity.this.showListHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created with no Looper argument while the activity is being built on the main thread, so
	 * handleMessage runs on the main thread and may change views.
	 */
	Handler showListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONArray jsonArray;
			// 响应requestUrl的JSON结果
			String result = msg.getData().getString("result");
			// A refresh, or any load that is not a bottom load, starts from an empty list and may
			// page again, while a bottom load appends to the pages already shown.
			if (upLock || !downLock) {
				// 数据刷新前，清空原数组
				listRecords.clear();
				// Paging is turned back on for a fresh list and turned off again below if this
				// page comes back short.
				lin.setHasMore(true);
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonArray = jsonObject.getJSONArray("list");
				int jsonArrayLength = jsonArray.length();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					listRecords.add(new DataFood(jo));
				}
				// 获取数据后给DropDown添加点击处理函数
				lin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 列表开头位置是下拉刷新的显示区域
						DataFood mr = listRecords.get(position - 1);
						int id2 = mr.getId();
						int companyId = mr.getCompanyId();
						String pic = mr.getPic();
						String name = mr.getName();
						Log.v("msg", "click>>>>" + id2);
						// 显示info页面
						Intent intent = new Intent(ListActivity.this,
								InfoActivity.class);
						intent.putExtra("id", id2);
						intent.putExtra("pic", pic);
						intent.putExtra("name", name);
						intent.putExtra("companyId", companyId);
						ListActivity.this.startActivity(intent);

					}
				});
				// 返回条数不足一页时，HasMore设置为false，终止继续下拉
				if (jsonArrayLength < MORE_DATA_MAX_COUNT) {
					lin.setHasMore(false);
				}
				// The first load, or a refresh answered before it, creates the adapter. Later loads
				// change listRecords in place and notify, since MyAdapter is backed by that same
				// list.
				if (upLock) {
					Log.v("msg", "upLock>>>>" + upLock);
					// Page 1 has just been reloaded, so the next bottom load asks for p=2 again.
					moreDataCount = 1;

					// 向上刷新数据--重新开始计数
					if (adapter == null) {
						adapter = new MyAdapter(ListActivity.this);
						lin.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					upLock = false;
					// 下拉刷新显示时间
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
					lin.onDropDownComplete("上次刷新："+simpleDateFormat.format(new Date()));
				} else if (downLock) {
					// This branch needs the adapter created by an earlier load; the new entries
					// are already appended to the list it wraps.
					adapter.notifyDataSetChanged();
					downLock = false;
					// add completion view
					lin.onBottomComplete();
				} else {
					// Reached when neither lock is set, as on the first load; a new adapter over
					// listRecords replaces any earlier one.
					adapter = new MyAdapter(ListActivity.this);
					lin.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply without a list shows the cleared list and ends the load, so the next one can start.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (upLock) {
					upLock = false;
					lin.onDropDownComplete("");
				}
				if (downLock) {
					downLock = false;
					lin.onBottomComplete();
				}
			}
		}
	};
	private MyAdapter adapter;
	String address_Http;
	/**
	 * Loads the type list once at start and passes the reply to showTypeHandler in the same way as
	 * getJsonRun.
	 */
	Runnable getTypeJsonRun = new Runnable() {
		@Override
		public void run() {
			String res;
			try {
				Looper.prepare();
				String adress_Http = getResources().getString(R.string.url)
						+ "/Company/listCompanyType" ;
				Log.v("adress_Http", "url=" + adress_Http);

				res = HttpUtil.requestUrl(adress_Http);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", res);
				msg.setData(bundle);
				showTypeHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Handler showTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONArray jsonArray;
			// 响应requestUrl的JSON结果
			String result = msg.getData().getString("result");
			ListView linType = (ListView) findViewById(R.id.list_type);

			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonArray = jsonObject.getJSONArray("list");
				// Each row map holds the server's id and name. The id is kept for the tap handler,
				// and only name is shown in R.id.GridTitle.
				final List<Map<String, Object>> listType = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					int id = jo.getInt("id");
					String name = jo.getString("name");

					map.put("id", id);
					map.put("name", name);

					listType.add(map);
				}
				SimpleAdapter typeItems = new SimpleAdapter(ListActivity.this,
						listType, R.drawable.grid_item_sub,
						new String[] { "name" }, new int[] { R.id.GridTitle });
				linType.setAdapter(typeItems);

				linType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Map<String, Object> map = listType.get(position);
						int id2 = Integer.parseInt(map.get("id").toString());
						String name = map.get("name").toString();
						
						// 类型标题栏的文字点击切换颜色
						for (int i = 0; i < parent.getChildCount(); i++) {
							LinearLayout first = (LinearLayout) parent
									.getChildAt(i);// 先清空
							first.setBackgroundResource(R.color.alpha);
						}

						LinearLayout ll = (LinearLayout) view;
						ll.setBackgroundResource(R.drawable.type_sel);

						Log.v("toType", "typeId=" + id2 + " and title=" + name);

						// 启动显示
						typeId = id2;
						lin.onDropDown();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Address filter value sent with every list request; "0" until the user picks a real entry.
	 */
	String addressId = "0";
	/**
	 * Kept parallel to the spinner's labels, so a spinner position is also an index here.
	 */
	List<String> addressIds;
	Runnable getAddressJsonRun = new Runnable() {
		@Override
		public void run() {
			String res;
			try {
				Looper.prepare();
				String adress_Http = getResources().getString(R.string.url)
						+ "/Address/listBuilding" ;
				Log.v("adress_Http", "url=" + adress_Http);

				res = HttpUtil.requestUrl(adress_Http);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", res);
				msg.setData(bundle);
				showAddressHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds the address spinner from the reply, with "不限省份" and id "0" at index 0, so the server
	 * entries start at position 1.
	 */
	Handler showAddressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONArray jsonArray;
			// 响应requestUrl的JSON结果
			String result = msg.getData().getString("result");
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonArray = jsonObject.getJSONArray("list");
				// Example: a reply with two entries gives labels [不限省份, first, second] and ids
				// ["0", firstId, secondId].
				List<String> list = new ArrayList<String>();
				list.add("不限省份");
				addressIds = new ArrayList<String>();
				addressIds.add("0");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					String name = jo.getString("name");
					String id = jo.getString("id");
					list.add(name);
					addressIds.add(id);
				}
				arrayAddress = new ArrayAdapter<String>(
						ListActivity.this, R.layout.item_spinner,R.id.text,list);
				selectAddress.setAdapter(arrayAddress);
				// The listener is set only after addressIds is filled, because it reads that list
				// by position.
				selectAddress.setOnItemSelectedListener(new SelectedListenerForAddress());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Author filter value; same rules as addressId, filled by SelectedListenerForAuthor.
	 */
	String authorId = "0";
	List<String> authorIds;
	Runnable getAuthorJsonRun = new Runnable() {
		@Override
		public void run() {
			String res;
			try {
				Looper.prepare();
				String adress_Http = getResources().getString(R.string.url)
						+ "/Author/listAuthor" ;
				Log.v("adress_Http", "url=" + adress_Http);

				res = HttpUtil.requestUrl(adress_Http);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", res);
				msg.setData(bundle);
				showAuthorHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Same layout as the address spinner: "不限作者" with id "0" first, then the server entries in
	 * reply order.
	 */
	Handler showAuthorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONArray jsonArray;
			// 响应requestUrl的JSON结果
			String result = msg.getData().getString("result");
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonArray = jsonObject.getJSONArray("list");
				List<String> list = new ArrayList<String>();
				list.add("不限作者");
				authorIds = new ArrayList<String>();
				authorIds.add("0");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					String name = jo.getString("name");
					String id = jo.getString("id");
					authorIds.add(id);
					list.add(name);
				}
				arrayAuthor = new ArrayAdapter<String>(
						ListActivity.this, R.layout.item_spinner,R.id.text,list);
				selectAuthor.setAdapter(arrayAuthor);
				selectAuthor.setOnItemSelectedListener(new SelectedListenerForAuthor());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Company filter value; same rules as addressId, filled by SelectedListenerForCompany.
	 */
	String companyId = "0";
	List<String> companyIds;
	Runnable getCompanyJsonRun = new Runnable() {
		@Override
		public void run() {
			String res;
			try {
				Looper.prepare();
				String adress_Http = getResources().getString(R.string.url)
						+ "/Company/listCompany" ;
				Log.v("adress_Http", "url=" + adress_Http);

				res = HttpUtil.requestUrl(adress_Http);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", res);
				msg.setData(bundle);
				showCompanyHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Same layout as the address spinner: "不限机构" with id "0" first, then the server entries in
	 * reply order.
	 */
	Handler showCompanyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONArray jsonArray;
			// 响应requestUrl的JSON结果
			String result = msg.getData().getString("result");
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonArray = jsonObject.getJSONArray("list");
				List<String> list = new ArrayList<String>();
				list.add("不限机构");
				companyIds = new ArrayList<String>();
				companyIds.add("0");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					String name = jo.getString("name");
					String id = jo.getString("id");
					companyIds.add(id);
					list.add(name);
				}
				arrayCompany = new ArrayAdapter<String>(
						ListActivity.this, R.layout.item_spinner,R.id.text,list);
				selectCompany.setAdapter(arrayCompany);
				selectCompany.setOnItemSelectedListener(new SelectedListenerForCompany());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Maps the picked position to its id and starts a drop-down refresh. A Spinner also reports
	 * its first selection after layout, which gives id "0" and one refresh.
	 */
	class SelectedListenerForAddress implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Log.v("msg", "addressIds：" + addressIds.get(position));
			// Example: position 2 picks addressIds.get(2), the id of the second server entry.
			addressId = addressIds.get(position);
			// 启动显示
			lin.onDropDown();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Same as SelectedListenerForAddress, but it sets authorId from authorIds.
	 */
	class SelectedListenerForAuthor implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Log.v("msg", "authorIds：" + authorIds.get(position));
			authorId = authorIds.get(position);
			// 启动显示
			lin.onDropDown();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Same as SelectedListenerForAddress, but it sets companyId from companyIds.
	 */
	class SelectedListenerForCompany implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Log.v("msg", "companyIds：" + companyIds.get(position));
			companyId = companyIds.get(position);
			// 启动显示
			lin.onDropDown();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

}
