/*
 * Wallet screen. onCreate takes the user id from the stored record and starts a worker thread that
 * GETs that user's current record from /User/getUser. showListHandler runs on the main thread: it
 * saves the returned record through uu.setUser, then setUser reads the record back from storage to
 * fill the balance labels. Nothing from the stored record is displayed until the server reply has
 * been saved.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;
import com.zenvorio.wenhua.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MoneyActivity extends Activity {
	UserUtil uu;
	Util u;
	IncludeUtil iu;
	JSONObject user;
	int id;
	int mp;
	int smp;
	int points;
	int money;
	int exp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState ); 
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题栏
		setContentView( R.layout.activity_money );
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);
		//引入工具
		u =new Util(this);
		iu =new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle("我的钱包");
        uu =new UserUtil();
        user=uu.getUser(this);
        try {
        	 // If the stored record has no int id, id stays 0 and the request below still goes out
        	 // with id 0.
        	 id=user.getInt("id");
		} catch ( JSONException e ) {
		   e.printStackTrace();
		}  
		new Thread(getJsonRun).start();
	}
	/**
	 * All six numbers are read before any label is written, so a missing field leaves all four
	 * labels as they were. The total label is the sum of mp and smp; for example, mp 30 and smp 20
	 * show ￥50. smp, money and points are shown as stored.
	 */
	public void setUser(){
        uu =new UserUtil();
        user=uu.getUser(this);
        try {
        	 id=user.getInt("id");
        	 mp=user.getInt("mp");
          	 smp=user.getInt("smp");	  
          	 money=user.getInt("money");
           	 points=user.getInt("points");
        	 exp=user.getInt("exp");
        	 TextView allmpTV= (TextView) findViewById(R.id.score_allmp);
        	 TextView  smpTV= (TextView) findViewById(R.id.score_smp);
        	 TextView moneyTV= (TextView) findViewById(R.id.score_money);
        	 TextView pointsTV= (TextView) findViewById(R.id.score_points);
        	 allmpTV.setText("￥"+(mp+smp));
        	 smpTV.setText("￥"+smp);
        	 moneyTV.setText("￥"+money);
        	 pointsTV.setText(""+points);
		} catch ( JSONException e ) {
		   e.printStackTrace();
		}  
	}
	Runnable getJsonRun = new Runnable() {
		@Override
		public void run() {
	    	try {
	    		Looper.prepare(); 
            	// 请求网络数据   
	    		String adress_Http=getResources().getString(R.string.url)+"/User/getUser";
	    		// The id goes into the path; for example, id 42 gives the base URL followed by
	    		// /User/getUser/id/42.
	    		adress_Http+="/id/"+id;
	    		Log.v("url==",adress_Http);
                String res = HttpUtil.requestUrl(adress_Http);  
                // 发送消息给handler  
                Message msg = new Message();   
                Bundle data = new Bundle();   
                data.putString("result", res);   
                msg.setData(data);  
                showListHandler.sendMessage(msg);  
	    	}catch( Exception e ){
	    		// Failures only print a stack trace and send no message, so the labels keep their
	    		// layout text.
	    		e.printStackTrace(); 
	    	}
		}
    };
    
    Handler showListHandler = new Handler() {
    	 @Override        
    	 public void handleMessage(Message msg)    {       
    		super.handleMessage(msg);  
    		String result =msg.getData().getString("result");
    		try {
    			JSONObject jo= new JSONObject(result);
    			result=jo.getString("msg");
    			Log.v("result>>>>>>>>",result);
    			// The server's "msg" field is either the literal "error", which only shows a
    			// toast, or the user record, which replaces the stored one before setUser redraws
    			// the labels.
    			if (result.equals("error")) {
    				u.toast("\ufffd\ufffd\u0221\u02a7\ufffd\ufffd!");
    			} else {
    		        uu.setUser(result,MoneyActivity.this);
    		        setUser();  
    			}
    		} catch ( JSONException e ) { 
    			e.printStackTrace();
    		} 
    	} 
    };
}
