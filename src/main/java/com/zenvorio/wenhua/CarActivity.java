/*
 * Shows the signed-in user's cart loaded from the server, lets the user select items and change
 * quantities, keeps a running total, deletes items and sends the selection to checkout. onResume
 * starts getJsonRun on a new thread; its reply goes to showListHandler, which rebuilds the rows,
 * resets the selection and binds MyAdapter and the checkout button. Selection state is shared by
 * listChecks (selected items, one per id), _checkedPosMap (checked flag per id) and _checkedNumMap
 * (edited quantity per id, 0 meaning unset); count() turns them into the total. Delete replies go
 * to showDelHandler, which reloads the list on success. onCreate must set adress_Http, bookBtn and
 * textCount before any reply arrives, since the handlers use them.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvorio.wenhua.pojo.DataCar;
import com.zenvorio.wenhua.pojo.DataFood;
import com.zenvorio.wenhua.util.AjaxUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;
import com.zenvorio.wenhua.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CarActivity extends Activity{
	/**
	 * Cart-list URL, set in onCreate only when a user is signed in; getJsonRun reads it on each
	 * reload.
	 */
	String adress_Http;
	/**
	 * Stays 0 if the stored user JSON has no "id".
	 */
	int userId;
	JSONObject user;
	MyAdapter ma;
	ListView lin;
	IncludeUtil iu;
	UserUtil uu;
	Util u;
	/**
	 * One checkbox per row position, sized on each load; getView and initCount store into it by
	 * position.
	 */
	CheckBox[] cbs;
	/**
	 * Rows from the latest load; they back the adapter and are indexed by list position in the
	 * row-tap listener.
	 */
	List<DataFood> listRecords;
	/**
	 * Never holds two entries with the same id, because addToList(DataCar) is the only add and
	 * removes that id first.
	 */
	List<DataCar> listChecks;
	Intent intent;
	TextView textCount;
	Button bookBtn;
	/**
	 * Both arrays are filled the same way by initArrys; only foodIdsSubmit is sent to checkout.
	 */
	String[] foodIds,foodIdsSubmit;
	String[] foodNames;
	int[] foodNum;
	/**
	 * Id passed in by the caller, 0 if absent; that item is preselected on every load.
	 */
	int foodId;
	/**
	 * Cached size of listChecks, updated only by count(), so the delete and checkout buttons see
	 * the size as of the last count().
	 */
	int checkLength = 0;
	
	private HashMap<Integer, Boolean> _checkedPosMap = new LinkedHashMap<Integer, Boolean>();
	/**
	 * An edited quantity of 0 means no edit, so the item's booked quantity applies.
	 */
	private HashMap<Integer, Integer> _checkedNumMap = new LinkedHashMap<Integer, Integer>();
	
	
	Runnable getJsonRun = new Runnable(){
		@Override
		public void run() {
			try {
				// Each run happens on a new Thread, so the looper is prepared once per thread.
				Looper.prepare();
				Log.v("adress_Http","adress_Http=="+adress_Http);
				// Any failure is only printed, so no message is sent and the screen keeps its
				// current rows.
				String res = HttpUtil.requestUrl(adress_Http);
				Message msg = new Message();
				Bundle data = new Bundle();        
				data.putString("result", res);
				msg.setData(data);
				// The handler was created on the main thread during construction, so the reply is
				// handled on the UI thread.
				showListHandler.sendMessage(msg);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}  
	};
	
	Handler showListHandler=new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);
            lin = (ListView) findViewById(R.id.list_car); 
            // On a reload the old adapter and selection are dropped; count() then shows a zero
            // total and a count of 0 until rows are re-selected.
            if(lin.getAdapter()!=null){
            	lin.setAdapter(null);
            	clearToList();
            	Log.v("clearToList","clearToList="+listChecks.size());
            	count();
            }
            /*
             * 获取从网络上传来的信息
             */
            String result = msg.getData().getString("result");
            try {
       			JSONObject jo = new JSONObject(result);
       			
       			JSONArray jsonArray = jo.getJSONArray("list"); 
       			
       			LinearLayout rl = (LinearLayout) findViewById(R.id.noData);
       			LinearLayout llCount = (LinearLayout) findViewById(R.id.ll_count);
       			int jsonLength=jsonArray.length();
       			// An empty cart shows the no-data panel and hides the totals bar; no adapter or
       			// checkout listener is set then.
       			if(jsonLength==0){
       				rl.setVisibility(View.VISIBLE);
       				llCount.setVisibility(View.GONE);
       			}else{
       				llCount.setVisibility(View.VISIBLE);
       				rl.setVisibility(View.GONE);
       				cbs = new CheckBox[jsonLength];
       				listRecords = new ArrayList<DataFood>();
           			for (int i = 0; i < jsonArray.length(); i++) {
           				JSONObject jsonObj = jsonArray.getJSONObject(i); 
           				DataFood df = new DataFood(jsonObj);
           				listRecords.add(df);
           				// Every load resets each row's edited quantity to 0 (unset).
           				_checkedNumMap.put(df.getId(), 0);
           				
           				// Preselect the requested item: with num 0, addToList uses the booked
           				// quantity. Example: foodId 7, bookNum 3 gives a selected entry of 3 and
           				// _checkedNumMap[7] = 3.
           				if(df.getId()==foodId){
           					_checkedPosMap.put(df.getId(), true);
           					addToList(df,0);
           					Log.v("df.getBookNum()","df.getBookNum()="+df.getBookNum());
           					_checkedNumMap.put(df.getId(), df.getBookNum());
           					count();
           				}else{
           					_checkedPosMap.put(df.getId(), false);
           				}
           			}
           			Log.v("_checkedPosMap","listRecords_checkedPosMap="+_checkedPosMap);
           			
           			// Tapping a row opens the detail screen for the row at that position; the
           			// checkbox and buttons inside a row use their own listeners.
           			lin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               			@Override
               			public void onItemClick(AdapterView<?> arg0, View view ,
               					int arg2, long arg3) {
               				Log.v("setOnItemClickListener","setOnItemClickListener");
               				DataFood mr = listRecords.get(arg2);
               				int id = mr.getId();
               				int companyId = mr.getCompanyId();
               				String pic = mr.getPic();
               				String name = mr.getName();
               				Log.v("msg","click>>>>"+id);
               				Intent intent=new Intent(CarActivity.this,InfoActivity.class);//跳转Intent 
               				intent.putExtra("id", id);
               				intent.putExtra("pic",pic);
               				intent.putExtra("name",name);
               				intent.putExtra("companyId",companyId);
               				startActivity(intent);  
               			} 
           			}); 
           			
           			
           			ma = new MyAdapter(CarActivity.this); 
           			
           			lin.setAdapter(ma); 
           			
           			
           			bookBtn.setText("结算（"+listChecks.size()+"）");
           			bookBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Build the four arrays from listChecks, in list order, only when
							// something is selected.
							if(checkLength!=0){
								initArrys();
				    			Intent intent = new Intent(CarActivity.this,BookToActivity.class);
				    			intent.putExtra("foodNum", foodNum);
				    			intent.putExtra("foodIds", foodIdsSubmit);
				    			intent.putExtra("foodNames", foodNames);
				    			DataFood mr;
				    			// Only the first selected item's picture is sent, prefixed with
				    			// the picture path; without a matching row no "pic" extra is
				    			// added.
				    			for(int j=0;j<listRecords.size();j++){
				    				mr=listRecords.get(j);
				    				if(foodIdsSubmit[0].equals(""+mr.getId())){
				    					intent.putExtra("pic", getResources().getString(R.string.picPath)+mr.getPic());
				    					break;
				    				}
				    			}
				    			
				    			startActivity(intent);
							}else{
								u.toast("请至少选择一个产品");
							}
						}
           			});
       			}
       			
       		} catch (JSONException e) {
       			e.printStackTrace();
       		}
        }  
	};
	
	/**
	 * Reads the delete reply's "msg": "ok" starts a full reload on a new thread, anything else
	 * shows a failure toast.
	 */
	Handler showDelHandler=new Handler(){
		@Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);
            /*
             * 获取从网络上传来的信息
             */
            
            String result = msg.getData().getString("result");// 得到服务器响应成功与否的信息
            Log.v("result","result=="+result);
            try {
       			JSONObject jo = new JSONObject(result);
       			String r = jo.getString("msg");
       			Log.v("result>>>>>>>>",r);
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
	
	
	@Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes to the front, so changes made on the detail or
        // checkout screens show up.
        new Thread(getJsonRun).start(); 
        
    }
	
	@Override    
    public void onCreate(Bundle savedInstanceState)    
    {        
       super.onCreate(savedInstanceState);    
       
       final Window window =getWindow();
       // The custom title feature must be requested before setContentView; setFeatureInt
       // afterwards supplies the title layout.
       this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
       
       setContentView(R.layout.activity_car);
       window.setFeatureInt (Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);
       
       iu=new IncludeUtil(this);
       iu.initTitle("购物车");
       iu.initFootAction(R.id.btnCar,R.drawable.foot_car_sel);
       
       uu=new UserUtil();
       u=new Util(this);
       
       foodId = getIntent().getIntExtra("foodId", 0);
       Log.v("foodId","onCreate foodId="+foodId);
       
       // Created before any reply can arrive, because count() and the delete button read it.
       listChecks = new ArrayList<DataCar>();
       Button btnRight = iu.setRightBtn("删除");
       btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkLength==0){
					u.toast("请至少选择一个产品");
				}else{
					delAllToList();
				}
				
				
			}
		});
       
       // checkAll needs listRecords and ma, which exist only after a non-empty load.
       CheckBox cb=(CheckBox)findViewById(R.id.checkBox);
       cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				checkAll(isCheck);
			}});
       
       
       // Without a signed-in user this screen closes and opens login; adress_Http, textCount and
       // bookBtn stay unset in that branch.
       if(!uu.checkUser(this)){
       		intent=new Intent(CarActivity.this,LoginActivity.class);
       		finish();
       		startActivity(intent);
       	}else{
       		user = uu.getUser(CarActivity.this);
       		try {
				userId = user.getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
       		
       		textCount = (TextView) findViewById(R.id.text_count);
       		bookBtn = (Button) findViewById(R.id.book_btn);
       		
       		
       		// Example: userId 12 gives base URL + "/Book/listCar/userId/12".
       		adress_Http =getResources().getString(R.string.url)+"/Book/listCar/userId/"+userId;
			
		}
    }
	
	public void delCar(int id){
		// This local URL shadows the field, so the cart-list URL used for reloads is unchanged.
		String adress_Http =getResources().getString(R.string.url)+"/Book/delCar/foodId/"+id+"/userId/"+userId;
		AjaxUtil au = new AjaxUtil(CarActivity.this,showDelHandler);
		au.ajax(adress_Http);
	}
	
	
	/**
	 * Checking adds each row with its edited quantity, or its booked quantity when that is 0;
	 * unchecking removes by id. notifyDataSetChanged lets getView copy the map onto the
	 * checkboxes.
	 */
	public void checkAll(boolean isCheck){
		DataFood df;
		for(int i=0;i<listRecords.size();i++){
			df = listRecords.get(i);
			_checkedPosMap.put(df.getId(),isCheck);
			if(isCheck){
				// An edited quantity is kept; 0 (none) means the item's booked quantity is used.
				addToList(df,_checkedNumMap.get(df.getId()));
			}else{
				delToList(df);
			}
		}
		ma.notifyDataSetChanged();
		count();
	}
	
	/**
	 * Total is the sum of price × quantity over listChecks, where a non-zero edited quantity
	 * overrides the entry's own. Example: 12.5 × edited 2 plus 8 × stored 1 (edit 0) gives 33.0.
	 */
	public void count(){
		Float count = 0.0F;
    	checkLength = listChecks.size();
    	int id,num,numEd;
    	Float price;
    	DataCar dc;
    	for(int j=0;j<checkLength;j++){
    		dc = listChecks.get(j);
    		num = dc.getNum();
    		id = dc.getId();
    		numEd = _checkedNumMap.get(id);
    		if(numEd!=0){
    			num = numEd;
    		}
    		price = dc.getPrice();
    		count+=price*num;
    	}
    	bookBtn.setText("结算（"+checkLength+"）");
    	textCount.setText("总额：￥"+count+"");
	}
	
	/**
	 * Minus only acts when the result is at least 1, so the field never drops below 1 through it;
	 * plus treats an empty field as 0 and gives 1. Both select the row and record the new
	 * quantity.
	 */
	public void initCount(View v,final DataFood df,final int position){
		final EditText numET = (EditText)v.findViewById(R.id.edit_num); 
		
		final CheckBox cb = (CheckBox)v.findViewById(R.id.checkBox);
		
		cbs[position]=cb;
		
		ImageButton btnMinus = (ImageButton)v.findViewById(R.id.btn_minus); 
		ImageButton btnPlus = (ImageButton)v.findViewById(R.id.btn_plus); 
		
		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field holds an integer; an empty field counts as 0.
				int num = numET.length()==0 ? 0 : Integer.parseInt(numET.getText().toString());
				num--;
				if(num>0){
					numET.setText(""+num);
					addToList(df,num);
					
					// setChecked does not fire the row's click listener, so the selection maps are
					// updated here directly.
					cb.setChecked(true);
					
					_checkedPosMap.put(df.getId(),true);
					_checkedNumMap.put(df.getId(), num);
					count();
				}
				
			}
		});
		
		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = numET.length()==0 ? 0 : Integer.parseInt(numET.getText().toString());
				num++;
				if(num>0){
					numET.setText(""+num);
					addToList(df,num);
					
					cb.setChecked(true);
					
					_checkedPosMap.put(df.getId(),true);
					_checkedNumMap.put(df.getId(), num);
					count();
				}
			}
		});
	}
	
	/**
	 * A num of 0 means no quantity was chosen, so the booked quantity is used; any entry with the
	 * same id is replaced.
	 */
	public void addToList(DataFood df,int num){
		String name = df.getName();
		int foodId = df.getId();
		Float price = df.getPrice();
		if(num==0){
			num = df.getBookNum();
		}
		DataCar dc = new DataCar(foodId, name, foodId, num,price);
		addToList(dc);
	}
	
	/**
	 * Removal matches on id only; the other fields are not compared.
	 */
	public void delToList(DataFood df){
		String name = df.getName();
		int foodId = df.getId();
		Float price = df.getPrice();
		int num = df.getBookNum();
		DataCar dc = new DataCar(foodId, name, foodId, num,price);
		delToList(dc);
	}
	
	/**
	 * The entry moves to the end of the list, which changes checkout order and whose picture is
	 * sent.
	 */
	public void addToList(DataCar dc){
		delToList(dc);
		listChecks.add(dc);
	}
	
	/**
	 * Linear search by id; null when the item is not selected.
	 */
	public DataCar getToList(int id){
		DataCar dcNow = null;
		for(int i=0;i<listChecks.size();i++){
			dcNow = listChecks.get(i);
			if(id==dcNow.getId()){
				return dcNow;
			}
		}
		return null;
	}
	
	/**
	 * No-op for an unselected id; otherwise sets the quantity and moves the entry to the end.
	 */
	public void updateToList(int id,int num){
		DataCar dc = getToList(id);
		if(dc!=null){
			dc.setNum(num);
			addToList(dc);
		}
	}
	
	public void delToList(DataCar dc){
		DataCar dcNow = null;
		int id;
		// Ids are unique in listChecks, so at most one entry matches and the index shift after
		// remove skips none that could.
		for(int i=0;i<listChecks.size();i++){
			dcNow = listChecks.get(i);
			id = dcNow.getId();
			if(id==dc.getId()){
				listChecks.remove(i);
			}
		}
	}
	
	/**
	 * Sends one delete per selected item; each "ok" reply triggers its own reload. The local
	 * selection, and with it the total and the checkout count, is cleared at once, without
	 * waiting for replies.
	 */
	public void delAllToList(){
		DataCar dcNow;
		int id;
		for(int i=0;i<listChecks.size();i++){
			dcNow = listChecks.get(i);
			id = dcNow.getId();
			delCar(id);
			
		}
		clearToList();
		count();
	}
	
	/**
	 * Edited quantities in _checkedNumMap survive until the next load resets them.
	 */
	public void clearToList(){
		listChecks = new ArrayList<DataCar>();
		_checkedPosMap.clear();
		
	}
	
	/**
	 * Example: listChecks [(4, "A", 2), (9, "B", 1)] gives foodIdsSubmit ["4","9"], foodNames
	 * ["A","B"] and foodNum [2,1].
	 */
	public void initArrys(){
		foodIdsSubmit = new String[listChecks.size()];
		foodIds = new String[listChecks.size()];
		foodNames = new String[listChecks.size()];
		foodNum = new int[listChecks.size()];
		
		DataCar dcNow;
		int id,bookNum;
		String name;
		for(int i=0;i<listChecks.size();i++){
			dcNow = listChecks.get(i);
			id = dcNow.getId();
			name = dcNow.getName();
			bookNum = dcNow.getNum();
			foodIds[i] = ""+id;
			foodIdsSubmit[i] = ""+id;
			foodNames[i] = name;
			foodNum[i] = bookNum;
		}
	}
	
	
	
	
	/**
	 * ArrayAdapter sets R.id.name from each item's toString; getView then overwrites it with the
	 * name.
	 */
	class MyAdapter extends ArrayAdapter<DataFood>{
		public MyAdapter(Context context){
			super(context,R.layout.list_car,R.id.name,listRecords);
			
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			final DataFood record = getItem(position);
			final int id = record.getId();
			
			TextView nameLabel = (TextView)view.findViewById(R.id.name);
			TextView priceLabel = (TextView)view.findViewById(R.id.price);
			
			final TextView numLabel = (TextView)view.findViewById(R.id.edit_num);
			
			
			ImageView imageView = (ImageView)view.findViewById(R.id.image); 
			
			final CheckBox cb = (CheckBox)view.findViewById(R.id.checkBox);
			
			Log.v("position","position="+position);
			cbs[position]=cb;
			// A click listener fires only on user taps, not on the setChecked calls below. An
			// empty quantity field falls back to the booked quantity.
			cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v ;
						Log.v("setOnCheckedChangeListener","setOnCheckedChangeListener="+cb.isChecked());
						String name = record.getName();
						int foodId = record.getId();
						
						int num = numLabel.length()==0 ? record.getBookNum() : Integer.parseInt(numLabel.getText().toString());
						Float price = record.getPrice();
						DataCar dc = new DataCar(foodId, name, foodId, num,price);
						if(cb.isChecked()){
							addToList(dc);
						}else{
							delToList(dc);
						}
						_checkedPosMap.put(foodId,cb.isChecked());
						Log.v("setOnClickListener","setOnClickListener="+_checkedPosMap);
						count();
					}
			});
			
			Log.v("_checkedPosMap","_checkedPosMap="+_checkedPosMap);
			
			nameLabel.setText(record.getName());
			priceLabel.setText("￥"+record.getPrice());
			
			
			// A row recycled from another item starts from this item's own quantity, not the one it
			// still shows; "0" is read as unset and replaced by the booked quantity.
			String numLabelValue = numLabel.getText().toString();
			DataCar dc = getToList(record.getId());
			// The tag holds the id last bound to this row. Example: a row tagged 5 now binding
			// unselected id 8 with _checkedNumMap[8] = 0 reads "0" and shows the booked quantity.
			if(!Integer.valueOf(id).equals(numLabel.getTag())){
				numLabelValue = dc!=null ? dc.getNum()+"" : _checkedNumMap.get(id)+"";
			}
			numLabel.setTag(id);
			if(dc==null){
				if(numLabelValue.equals("0")){
					numLabel.setText(""+record.getBookNum());
				}else{
					numLabel.setText(numLabelValue);
				}
								
			}else{
				// For a selected item a differing, non-zero field value wins and is written back
				// to its entry.
				if(numLabelValue.equals(dc.getNum()+"")){
					numLabel.setText(dc.getNum()+"");
				}else if(numLabelValue.equals("0")){
					numLabel.setText(""+record.getBookNum());
				}else{
					numLabel.setText(numLabelValue);
					updateToList(id,Integer.parseInt(numLabelValue));
				}
			}
			
			// When the map is empty the checkbox keeps whatever state the row view had.
			if (!_checkedPosMap.isEmpty())
			{
				if(_checkedPosMap.get(id)!=null){
					cb.setChecked(_checkedPosMap.get(id));
				}else{
					cb.setChecked(false);
				}
			}
			
			
			Picasso.with(CarActivity.this).load(getResources().getString(R.string.picPath)+record.getPic())
			.placeholder(R.drawable.ic_stub)
			.error(R.drawable.ic_error)
			.resize(160, 160)
			.into(imageView);
			
			
			
			initCount(view,record,position);
			
			Button btnDel = (Button)view.findViewById(R.id.btn_del); 
			
			// Sends the same delete request as delCar for this row's item.
			btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String adress_Http =getResources().getString(R.string.url)+"/Book/delCar/foodId/"+record.getId()+"/userId/"+userId;
					AjaxUtil au = new AjaxUtil(CarActivity.this,showDelHandler);
					au.ajax(adress_Http);
				}
			});
			
			// Records the state shown, so every bound row has a map entry.
			_checkedPosMap.put(id,cb.isChecked());
			
			return view;
		}
	}
	
}
