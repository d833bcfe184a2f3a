/*
 * Home screen: onCreate wires up the footer, search, city and four project-list buttons, warns
 * when there is no network, asks VersionUtil for an update check, and starts two background loads
 * whose results come back to main-thread handlers. AjaxUtil fetches /Slide/listSlide for
 * showSlideHandler, which builds the slide URL list and fills the ImageCycleView. A plain worker
 * thread fetches /Company/listCount and hands it to showCountHandler, which writes four count
 * labels. If AddressUtil has a stored city, its name labels the address button. Leaving the screen
 * takes two back presses within two seconds.
 */
package com.zenvorio.wenhua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zenvorio.wenhua.pojo.DataProject;
import com.zenvorio.wenhua.util.AddressUtil;
import com.zenvorio.wenhua.util.AjaxUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.ImageCycleView;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.Util;
import com.zenvorio.wenhua.util.VersionUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity{
	
	int addressId;
	Button btnAddress;
	AjaxUtil ajaxU;
	Button btnSearch;
	VersionUtil vu;
	IncludeUtil iu;
	AddressUtil au;
	JSONObject address;
	String addressName;
	Util u;
	List<DataProject> projectList;

	private ImageCycleView mSlideView;
	/**
	 * showSlideHandler builds this list anew from the server reply; it stays null until the first
	 * slide reply has been parsed.
	 */
	private ArrayList<String> mImageUrl = null;
	private String imageUrl1 =  "file:///android_asset/slide_1.png";
	private String imageUrl2 =  "file:///android_asset/slide_1.png";	
	private String imageUrl3 =  "file:///android_asset/slide_1.png";
	private String imageUrl4 =  "file:///android_asset/slide_1.png";

  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题栏
		setContentView(R.layout.activity_main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_main);
		
		u=new Util(this);
		iu=new IncludeUtil(this);
		
		iu.initFootAction(R.id.btnHome, R.drawable.foot_home_sel);
	    au=new AddressUtil(this);
		btnAddress=(Button)findViewById(R.id.btn_address);
		
    	// This only warns; the slide, count and list loads below still start without a network.
    	if ( !u.isNetworkAvailable() ) {
    		u.toast("当前没有网络！");
    	}
    	
        //搜索
        btnSearch =(Button)findViewById(R.id.input_so);
        btnSearch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
        		Intent intent =new Intent( MainActivity.this,SoActivity.class );
        		startActivity(intent);		
            }
        });
        
        //自动升级
        vu =new VersionUtil(this);
        vu.getVersion(false);
        
        //获取幻灯
        ajaxU=new AjaxUtil(this,showSlideHandler);
        // The reply to this request is handled by showSlideHandler, which was passed to AjaxUtil
        // above.
        ajaxU.ajax(getResources().getString(R.string.url)+"/Slide/listSlide");
        
        //选择城市
        if (au.checkAddress()) {
        	// au.getAddress returns the stored city as JSON, and its "name" becomes the button
        	// label. With no stored city, or no "name" field, the button keeps its layout text.
        	try {
        		address = au.getAddress();
        		addressName = address.getString("name");
        		btnAddress.setText(addressName);
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        }
        btnAddress.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
        		Intent intent =new Intent( MainActivity.this,AddressActivity.class );
        		startActivity(intent);
            }
        });
        
    	// The counts are loaded on a separate worker thread, and the result is delivered to
    	// showCountHandler.
    	new Thread(getCountJsonRun).start();

    	iu.initProjectList();
    	iu.initFoodList();
    	initProjectBtns();
	}
  	//点击项目按钮
  	public void initProjectBtns(){
        // Each of the four buttons opens ProjectListActivity with exactly one boolean extra set to
        // true (end, isNew, isNear or isLast); that extra is the only difference between them.
        Button btnEnd =(Button)findViewById(R.id.btn_project_end);
        Button btnNew =(Button)findViewById(R.id.btn_project_new);
        Button btnNear =(Button)findViewById(R.id.btn_project_near);
        Button btnLast =(Button)findViewById(R.id.btn_project_last);
        btnEnd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
        		Intent intent =new Intent( MainActivity.this,ProjectListActivity.class );
        		intent.putExtra("end", true);
        		startActivity(intent);		
            }
        });
        btnNew.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
        		Intent intent =new Intent( MainActivity.this,ProjectListActivity.class );
        		intent.putExtra("isNew", true);
        		startActivity(intent);		
            }
        });
        btnNear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
        		Intent intent =new Intent( MainActivity.this,ProjectListActivity.class );
        		intent.putExtra("isNear", true);
        		startActivity(intent);		
            }
        });
        btnLast.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
        		Intent intent =new Intent( MainActivity.this,ProjectListActivity.class );
        		intent.putExtra("isLast", true);
        		startActivity(intent);		
            }
        });
	}
  	
	/**
	 * Worker-thread GET of /Company/listCount. On any exception the stack trace is printed and no
	 * message is sent, so the four count labels keep their layout text.
	 */
	Runnable getCountJsonRun = new Runnable() {
		@Override
		public void run() {
	    	try {
	    		// Gives the worker a Looper, though loop() is never called on it.
	    		Looper.prepare(); 
            	// 请求网络数据          
            	String adress_Http=getResources().getString(R.string.url)+"/Company/listCount";
            	Log.v("adress_Http", "url="+adress_Http);
                String res = HttpUtil.requestUrl(adress_Http);  
                // 发送消息给handler  
                Message msg = new Message();   
                Bundle data = new Bundle();   
                data.putString("result", res);   
                msg.setData(data);  
                showCountHandler.sendMessage(msg);  
	    	}catch( Exception e ){
	    		e.printStackTrace(); 
	    	}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Expects {"data":{"projectEnd","projectNew","foodAll","foodNew"}}. All four values are read
	 * before any label is set, so a single missing key leaves every label unchanged. Each label
	 * becomes a caption, a line break and the count; for example, projectEnd "12" gives 完成项目, then
	 * a new line, then 12.
	 */
	Handler showCountHandler = new Handler() {
	    @Override        
	    public void handleMessage(Message msg)    {       
	    	super.handleMessage(msg);  
	        //处理信息放到主线程中  
	        String result =msg.getData().getString("result");
	        JSONObject counts;
			try {  
				counts = new JSONObject( result ).getJSONObject("data");
				Log.v("counts", "counts projectEnd="+counts.getString("projectEnd"));
				String projectEnd=counts.getString("projectEnd");
				String projectNew=counts.getString("projectNew");
				String foodAll=counts.getString("foodAll");
				String foodNew=counts.getString("foodNew");
            	
            	u.setTextView(R.id.text_project_end, "完成项目\n"+projectEnd);
            	u.setTextView(R.id.text_project_new, "最新项目\n"+projectNew);
            	u.setTextView(R.id.text_food_all, "所有宝贝\n"+foodAll);
            	u.setTextView(R.id.text_food_new, "最新宝贝\n"+foodNew);
			} catch ( JSONException e ) { 
	            	e.printStackTrace();
			} 
	     } 
	     
    }; 
    
    
    
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	long exitTime = 0;

	@Override
	public boolean onKeyDown( int keyCode,KeyEvent event ) {
		// Repeat count 0 ignores auto-repeats from a held key. For example, a press at t=10000
		// shows the toast and stores 10000. A second press at 11500 is 1500 ms later, which is not
		// over 2000, so the activity finishes. A press at 12500 instead is 2500 ms later, so it
		// shows the toast again and resets the time.
		if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && ( event.getRepeatCount() == 0 ) ) {
			if ( ( System.currentTimeMillis() - exitTime ) > 2000 ) {
				String applicationName = getResources().getString(R.string.app_name);
				String msg = "再按一次返回键退出" + applicationName;
				u.toast( msg );
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
			// Returning true consumes the back key, so the default handling does not also close
			// the activity on the first press.
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}

        
	/**
	 * Expects {"list":[{"pic":...},...]}. Each pic is appended to the slidePicPath string
	 * resource, in server order, so two entries give a two-URL list. A JSONException at any entry
	 * skips the view setup entirely, so the slider is only configured when every entry has parsed.
	 */
	Handler showSlideHandler = new Handler() {
	    @Override        
	    public void handleMessage(Message msg) {       
	    	super.handleMessage(msg);  
	        //处理信息放到主线程中  
	        String result =msg.getData().getString("result");
	        JSONObject jsonObject;
			try {  
				jsonObject = new JSONObject( result );
            	JSONArray jsonArray=jsonObject.getJSONArray("list");
            	mImageUrl = new ArrayList<String>();
            	for (int i=0;i<jsonArray.length();i++ ){
            		String pic=jsonArray.getJSONObject(i).getString("pic");
            		mImageUrl.add(getResources().getString(R.string.slidePicPath)+pic);
            	}
        		//初始化幻灯
        		mSlideView = (ImageCycleView)findViewById(R.id.slide_view);	
        		mSlideView.setImageResources(mImageUrl, mSlideViewListener);
        		
        		
        		ScrollView sv =(ScrollView)findViewById(R.id.scrollView);
        		// iu.initSlide receives both the slider and its enclosing ScrollView, after the
        		// images have been set.
        		iu.initSlide(mSlideView,sv);

				
			} catch ( JSONException e ) { 
            	e.printStackTrace();
			} 
	     } 
    }; 
    
    //圖片切換
    private ImageCycleView.ImageCycleViewListener mSlideViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {

		}
		@Override
		//加载异步图片
		public void displayImage(String imageURL, ImageView imageView) {
			Log.v("displayImage", "imageURL=="+imageURL);
	        // Picasso fetches imageURL in the background and places the image into imageView when
	        // it arrives.
	        Picasso.with(MainActivity.this)
	        .load(imageURL)
	        .into(imageView);
		}
    };
	
}
