/*
 * Login screen: the submit button checks the phone and password fields on the device, then a
 * worker thread posts them to the server's /User/doLogin path and hands the reply text to
 * showListHandler on the main thread. That handler either shows an error toast, or stores the
 * returned user and opens MainActivity. The register button passes the incoming "to" and "id"
 * extras on to RegActivity, and the find-password button opens FindPWActivity; both close this
 * screen, as a successful login does. tel and password are shared fields: the click listener
 * writes them and the worker thread reads them.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvorio.wenhua.util.FormUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;
import com.zenvorio.wenhua.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity{
	private String tel;
	private String password;
	FormUtil fu;
	UserUtil uu;
	Util u;
	Intent intent;
	IncludeUtil iu;
	/**
	 * Optional value taken from the launching intent. It is only passed on to RegActivity,
	 * together with id, and only when it is non-null; id falls back to 0 when the extra is absent.
	 */
	private String to;
	private int id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState ); 
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题栏
		setContentView( R.layout.activity_login );
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);
        //初始化
    	fu = new FormUtil();
    	u = new Util(this);
    	uu =new UserUtil();
    	iu =new IncludeUtil(this);
        //点击事件
        iu.initBackAction();
        
        
        Intent getIntent=this.getIntent();
        to =getIntent.getStringExtra("to");
        id =getIntent.getIntExtra("id",0);
        Log.v("msg","to >>>>>>>>>"+id);
        
    	Button submitBtn=(Button)findViewById(R.id.submit);
    	submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText telET=(EditText)findViewById(R.id.tel);
				tel=telET.getText().toString();
				EditText passwordET=(EditText)findViewById(R.id.password);
				password=passwordET.getText().toString();
				Log.v("input>>>>>>>","tel:"+tel);

				// Checks run in order and stop at the first failure: empty phone, then empty
				// password, then phone format through fu.isMobile. For example, tel "" with any
				// password shows only the empty-phone toast. The request thread starts only after
				// all three pass, and only after tel and password have been assigned, so the
				// worker reads these values.
				if (tel.equals("")) {
					u.toast("电话不能为空");
				} else if (password.equals("")) {
					u.toast("密码不能为空");
				} else if (!fu.isMobile(tel)) {
					u.toast("请输入有效的电话号码");
				} else {
					//请求并验证输入
		            new Thread(getJsonRun).start();
				}
		
				
			}
			
		});
    	
        //点击事件
    	TextView regBtn=(TextView)findViewById(R.id.regBtn);
    	regBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("input>>>>>>>","to reg");
				intent =new Intent( LoginActivity.this,RegActivity.class);
				// to and id are passed on as a pair, and only when to exists, so RegActivity gets
				// neither extra when this screen was opened without them.
				if (to!=null){
		        	intent.putExtra("to", to);
		        	intent.putExtra("id", id);
		        }
			    startActivity(intent);
				finish();
			}
		});
    	//点击事件
    	TextView findBtn=(TextView)findViewById(R.id.findBtn);
    	findBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("input>>>>>>>","to reg");
				intent =new Intent( LoginActivity.this,FindPWActivity.class);
				finish();
			    startActivity(intent);		    
			}
		});

    	
        //点击事件
    	TextView skinBtn=(TextView)findViewById(R.id.skinBtn);
    	skinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves a fixed user JSON string through uu.setUser and goes straight to
				// MainActivity without contacting the server.
				uu.setUser("{name:'east',password:'123456'}", LoginActivity.this);
		    	intent = new Intent( LoginActivity.this, MainActivity.class);
			    startActivity(intent);
			    finish();		    
			}
		});


        
	}
	Runnable getJsonRun = new Runnable() {
		@Override
		public void run() {
	    	try {
	    		// Gives this worker thread a Looper; each run uses a new Thread, so prepare is
	    		// never called twice on one thread. loop() is never run here, and the catch below
	    		// calls u.toastNetError from this same thread.
	    		Looper.prepare(); 
            	// 请求网络数据   
	    		String adress_Http=getResources().getString(R.string.url)+"/User/doLogin";
	    		// 电话和密码放在 POST 表单里，不进请求地址
	    		List<NameValuePair> params = new ArrayList<NameValuePair>();
	    		// The phone and password go into the POST body as form fields named "tel" and
	    		// "password".
	    		params.add(new BasicNameValuePair("tel", tel));
	    		params.add(new BasicNameValuePair("password", password));
                String res = HttpUtil.postUrl(adress_Http, params);  
                // 发送消息给handler  
                Message msg = new Message();   
                Bundle data = new Bundle();   
                data.putString("result", res);   
                msg.setData(data);  
                // showListHandler was created with the default constructor while the activity was
                // being built on the main thread, so handleMessage runs there and can touch views.
                // The reply travels under the bundle key "result".
                showListHandler.sendMessage(msg);  
	    	}catch( Exception e ){
	    		e.printStackTrace(); 
	    		u.toastNetError();
	    	}
		}

	    };
	    
    /**
     * Reads the "msg" field of the reply. "userError" and "error" each show a toast and keep this
     * screen open. Any other value is taken as the user record: it is saved through uu.setUser,
     * and MainActivity replaces this screen. A reply that is not JSON, or has no "msg", ends in
     * the JSONException catch with no toast.
     */
    Handler showListHandler = new Handler() {
    	 @Override        
    	 public void handleMessage(Message msg)    
    	 {       
    		super.handleMessage(msg);  
    		String result =msg.getData().getString("result");
    		try {
    			JSONObject jo= new JSONObject(result);
    			result=jo.getString("msg");
    			Log.v("result>>>>>>>>",result);
    			if (result.equals("userError")) {
    				u.toast("用户名不存在");
    			} else if (result.equals("error")) {
    				u.toast("登陆失败!");
    			}else {
    				u.toast("登陆成功!");
    		        uu.setUser(result,LoginActivity.this);
    		    	intent = new Intent( LoginActivity.this, MainActivity.class );
    			    startActivity(intent);
    			    finish();
    			}
    		} catch ( JSONException e ) { 
    			e.printStackTrace();
    		} 
    	} 
    };
    
}
