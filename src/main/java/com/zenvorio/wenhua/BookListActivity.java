/*
 * Lists the signed-in user's orders and lets the user tick orders for deletion. onCreate sends a
 * user with no login to LoginActivity, and otherwise builds the list URL from the user id. Every
 * onResume then runs getJsonRun on a worker thread, and showListHandler turns its reply into
 * DataBook records shown through MyAdapter. Ticked rows are kept in listChecks, and the right-hand
 * title button sends a delete request for each one. Every successful reply in showDelHandler
 * reloads the list, which also clears the ticks.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvorio.wenhua.pojo.DataBook;
import com.zenvorio.wenhua.util.AjaxUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;
import com.zenvorio.wenhua.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BookListActivity extends Activity {
	IncludeUtil iu;
	Intent intent;
	JSONObject user;
	UserUtil uu;
	Util u;
	int userId;
	MyAdapter ma ;
	ListView lin;
	/**
	 * Records of the current load, shared by MyAdapter and the row click listener; replaced on
	 * each non-empty load.
	 */
	List<DataBook> listRecords ;
	String adress_Http;
	/**
	 * Ticked orders, at most one entry per id, cleared whenever a reload replaces the rows.
	 */
	List<DataBook> listChecks;
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, so this is also the first load; coming back from an order
		// screen reloads again.
		new Thread(getJsonRun).start();
	}
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_book_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);
		iu =new IncludeUtil(this);
		iu.initBackAction();
		uu = new UserUtil();
		u = new Util(this);
		// With no stored user the screen closes and the login screen opens instead.
		if(!uu.checkUser(this)){
			intent = new Intent(this,LoginActivity.class);
			finish();
			startActivity(intent);
		}else{
			user = uu.getUser(this);
			try {
				userId = user.getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listChecks = new ArrayList<DataBook>();
			Button btnRight  = iu.setRightBtn("删除");
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete button needs at least one ticked order; otherwise it only shows a
					// toast.
					if(listChecks.size()==0){
						u.toast("请至少选择一个产品");	
					}else{
						delAllToList();
					}
				}
			});
			adress_Http = getResources().getString(R.string.url)+"/Book/listBook/userId/"+userId;
		}
	}
	/**
	 * 添加购物车选中记录
	 */
	public void addToList(DataBook dc){
		// Removing any record with the same id first keeps one entry per order when a box is
		// ticked again.
		delToList(dc);
		listChecks.add(dc);
	}
	/**
	 * 获取购物车选中记录
	 */
	public DataBook getToList(int id){
		
		DataBook dcNow;
		// Linear search by id; a null result means the order is not ticked, and MyAdapter relies
		// on that to set each box.
		for(int i=0;i<listChecks.size();i++){
			dcNow = listChecks.get(i);
			if(id == dcNow.getId()){
				return dcNow;
			}
		}
		
		return null;
	}
	/**
	 * 删除购物车选中记录
	 */
	public void delToList(DataBook dc) {
		DataBook dcNow;
		int id;
		for (int i = 0; i < listChecks.size(); i++) {
			dcNow =listChecks.get(i);
			id = dcNow.getId();
			// Matches by id rather than by object, so a record from a newer load removes the entry
			// for the same order.
			if (id==dc.getId()) {
				listChecks.remove(i);
			}
		}
	}
	/**
	 * 删除所有购物车选中记录
	 */
	public void delAllToList() {
		DataBook dcNow;
		int id;
		for (int i = 0; i < listChecks.size(); i++) {
			dcNow =listChecks.get(i);
			id = dcNow.getId();
			// Sends one request per ticked order, so three ticks send three deletes, and each ok
			// reply starts its own reload.
			delBook(id);
		}
	}
	/**
	 * 清空购物车选中记录
	 */
	public void clearToList() {
		listChecks.clear();
	}
	/**
	 * 获取列表信息json
	 */
	Runnable getJsonRun = new Runnable() {
		@Override
		public void run() {
			try {
				Looper.prepare();
				Log.v("adress_Http","adress_Http=="+adress_Http);
				String res = HttpUtil.requestUrl(adress_Http);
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
	/**
	 * 显示列表信息
	 */
	Handler showListHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			lin = (ListView)findViewById(R.id.list_book);
			// A reload detaches the old adapter and clears the ticks, since the rows they belonged
			// to are being replaced.
			if(lin.getAdapter()!=null){
				lin.setAdapter(null);
				clearToList();
			}
			Bundle data = msg.getData();
			String result = data.getString("result");
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				LinearLayout rl = (LinearLayout)findViewById(R.id.noData);
				// An empty "list" shows the noData layout and leaves the ListView without an
				// adapter.
				if(jsonArray.length()!=0){
					rl.setVisibility(View.GONE);
					listRecords= new ArrayList<DataBook>();
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jo = jsonArray.getJSONObject(i);
						String name=jo.getString("name");
						String tel=jo.getString("tel");
						String address=jo.getString("address");
						String demo=jo.getString("demo");
						int id=jo.getInt("id");
						// rand, price and count arrive as strings and are parsed to Float, and
						// number is parsed to int.
						Float rand=Float.parseFloat((jo.getString("rand")));
						String time=jo.getString("time");
						int status=jo.getInt("status");
						int userId=jo.getInt("userId");
						String companyName=jo.getString("companyName");
						String companyTel=jo.getString("companyTel");
						Float price=Float.parseFloat(jo.getString("price"));
						int number=Integer.parseInt(jo.getString("number"));
						Float count=Float.parseFloat(jo.getString("count"));
						String show=jo.getString("show");
						// foodPic is a path appended to the picPath base, giving the full address
						// Picasso loads.
						String foodPic = getResources().getString(R.string.picPath)+jo.getString("foodPic");
						listRecords.add(new DataBook(id, name,tel,address,demo,rand,time,status,userId,companyName,companyTel,price,number,count,show,foodPic));
					}
					lin.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// arg2 is the tapped position, which matches listRecords because the
							// adapter is built on that same list.
							DataBook mr=listRecords.get(arg2);
							int id = mr.getId();
							int status = mr.getStatus();
							Log.v("msg", "click>>>>" + id);
							Intent intent = new Intent(BookListActivity.this,BookInfoActivity.class);
							intent.putExtra("id", ""+id);
							intent.putExtra("status",status);
							startActivity(intent);
						}
					});
					ma = new MyAdapter(BookListActivity.this);
					lin.setAdapter(ma);
				}else{
					rl.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 处理删除结果，成功后刷新列表
	 */
	Handler showDelHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			Log.v("result", "result=="+result);
			try {
				// The server answers under "msg"; only "ok" triggers a reload, anything else shows
				// a failure toast, and unparsable JSON is only logged.
				String r = new JSONObject(result).getString("msg");
				Log.v("result>>>>>>>>", r);
				if(r.equals("ok")){
					new Thread(getJsonRun).start();
				}else{
					u.toast("删除失败!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 删除订单
	 * @param id
	 */
	public void delBook(int id){
		// Each call makes its own AjaxUtil, and all of them report to showDelHandler.
		String adress_Http = getResources().getString(R.string.url)+"/Book/delBook/id/"+id;
		AjaxUtil au = new AjaxUtil(this,showDelHandler);
		au.ajax(adress_Http);
	}
	class MyAdapter extends ArrayAdapter<DataBook>{
		public MyAdapter(Context context) {
			// Backs the rows with listRecords and the list_book layout; the base class writes each
			// record's text into R.id.name, which getView then overwrites with getShow().
			super(context, R.layout.list_book, R.id.name,listRecords);
		}
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			final DataBook record = getItem(position);
			TextView nameLabel=(TextView) view.findViewById(R.id.name);
			TextView priceLabel=(TextView)view.findViewById(R.id.price);
			TextView authorLabel=(TextView)view.findViewById(R.id.author);
			ImageView imageView = (ImageView)view.findViewById(R.id.image);
			CheckBox cb = (CheckBox)view.findViewById(R.id.checkBox);
			// Rows are recycled, so the box shows this record's check, set with no listener attached,
			// and the listener is replaced on each bind to point at the current record.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(getToList(record.getId()) != null);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
					Log.v("setOnCheckedChangeListener", "setOnCheckedChangeListener="+isCheck);
					if(isCheck){
						addToList(record);
					}else{
						delToList(record);
					}
				}
			
			});
			Button payNo = (Button)view.findViewById(R.id.payNo);
			Button payYes = (Button)view.findViewById(R.id.payYes);
			// Loads the picture resized to 160 by 160, with a stub while loading and an error
			// image on failure.
			Picasso.with(BookListActivity.this).load(record.getFoodPic()).placeholder(R.drawable.ic_stub).error(R.drawable.ic_error).resize(160,160).into(imageView);
			final int id = record.getId();
			final int status = record.getStatus();
			final Float count = record.getCount();
			// Status 1 shows payYes and hides payNo, and any other status does the reverse; both
			// buttons open the order screen with the same extras.
			if(status ==1){
				payYes.setVisibility(View.VISIBLE);
				payNo.setVisibility(View.GONE);
			}else{
				payYes.setVisibility(View.GONE);
				payNo.setVisibility(View.VISIBLE);
			}
			nameLabel.setText(record.getShow());
			priceLabel.setText("￥" + record.getCount());
			authorLabel.setText("时间：" + record.getTime());
			payYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.v("msg", "click>>>>" + id);
					Intent intent = new Intent(BookListActivity.this,BookInfoActivity.class);
					intent.putExtra("id", ""+id);
					intent.putExtra("status",status);
					intent.putExtra("count", count);
					startActivity(intent);
				}
			});
			payNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.v("msg", "click>>>>" + id);
					Intent intent = new Intent(BookListActivity.this,BookInfoActivity.class);
					intent.putExtra("id", ""+id);
					intent.putExtra("status",status);
					intent.putExtra("count", count);
					startActivity(intent);
				}	
			});
			return view;
		}
	}
	
}
