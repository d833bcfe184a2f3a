/*
 * Runs a phone-number registration screen. It checks the phone, code and password fields, then
 * posts them from a background thread and hands the server's reply to a main-thread handler. That
 * handler turns the reply's "msg" value into a toast or a move to LoginActivity. A second path
 * asks the server for an SMS code by GET and starts a 60-second countdown on the code button. The
 * click listeners write tel, code and password into fields, and the worker runnables read them
 * afterwards.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvorio.wenhua.util.FormUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class RegActivity extends Activity  {
	/**
	 * The to and id extras received at launch are forwarded to LoginActivity only after a
	 * successful registration, and only when to is non-null.
	 */
	private String to;
	private int id;
	private String tel;
	private String code;
	private String password;
	/**
	 * Created in onCreate and cancelled in onDestroy, this timer drives the lock and label of the
	 * get-code button.
	 */
	private TimeCount time;
	
	Intent intent;
	FormUtil fu;
	Util u;
	TextView getCodeBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_reg);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);
		fu = new FormUtil();
		u = new Util(this);
		
		Intent getIntent = getIntent();
		this.to		 = getIntent.getStringExtra("to");
		// Defaults to 0 when the launching intent carries no id extra.
		this.id		 = getIntent.getIntExtra("id",0);
		
		Button submitBtn = (Button) findViewById(R.id.submit);
		submitBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	EditText telET = (EditText)findViewById(R.id.tel);
            	tel = telET.getText().toString();
            	EditText codeET = (EditText)findViewById(R.id.code);
            	code = codeET.getText().toString();
            	EditText passwordET = (EditText)findViewById(R.id.password);
            	password = passwordET.getText().toString();
            	Log.v("input>>>>>>>","tel:"+ tel +" password:******");
            	// Checks run in order and only the first failure is shown: empty phone, empty
            	// code, empty password, then phone format.
            	if(tel.equals("")){
            		u.toast("手机号码不能为空");
            	}else if(code.equals("")){
            		u.toast("请输入验证码");
            	}else if(password.equals("")){
            		u.toast("请输入登陆密码");
            	}else if(!fu.isMobile(tel)){
            		u.toast("请输入正确的手机号码");
            	}else{
            		// Network work must stay off the main thread, so the runnable reads the tel,
            		// code and password fields assigned just above.
            		new Thread(getJsonRun).start();
            	}
            }
        });
		
		TextView loginBtn = (TextView) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.v("input>>>>>>>","to login");
            	intent = new Intent(RegActivity.this, LoginActivity.class);
    	        startActivity(intent);
    	        finish();
			}
	    });
		
		// 60000 ms with 1000 ms ticks gives roughly sixty one-second updates before onFinish
		// restores the button.
		time = new TimeCount(60000, 1000);
        getCodeBtn = (TextView) findViewById(R.id.getCodeBtn);
        getCodeBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	EditText telET = (EditText)findViewById(R.id.tel);
            	tel = telET.getText().toString();
            	if(tel.equals("")){
            		u.toast("手机号码不能为空");
            	}else if(!fu.isMobile(tel)){
            		u.toast("请输入正确的手机号码");
            	}else{
            		// The countdown starts at once, whatever the request later returns.
            		new Thread(getCodeRun).start();
            		initCodeBtn();
            	}
            }
        });
		
	}

	Runnable getJsonRun = new Runnable() {
		public void run() {
			try {
				// Each request runs on a new thread, so a Looper is prepared here once so that
				// calls made on this thread that need one can run.
				Looper.prepare();
                String adress_Http  = getResources().getString(R.string.url) + "/User/doReg";
                // 验证码由服务器核对；电话、密码和验证码放在 POST 表单里
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("tel", tel));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("code", code));
                Log.v("url==",getResources().getString(R.string.url) + "/User/doReg");
				String res = HttpUtil.postUrl(adress_Http, params);
                
                Message msg = new Message();
				Bundle data = new Bundle();
				// The reply travels under the key "result", which is the key the handler reads
				// back.
				data.putString("result", res);
				msg.setData(data);
				//将msg消息发送给handle的handleMessage()
				showListHandler.sendMessage(msg);
            } catch (Exception e) {
            	e.printStackTrace();
            	u.toastNetError();
            }
		}
	};

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread, where toasts and startActivity are allowed.
	 */
	Handler showListHandler = new Handler() {
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
            //取出返回的结果
            String result = msg.getData().getString("result");
            try {
            	// A null or non-JSON reply raises JSONException, which is only printed, so the
            	// user sees nothing.
            	JSONObject nObject = new JSONObject(result);
            	String r = nObject.getString("msg");
        		Log.v("result>>>>>>>>",r);
				// A msg value other than the four handled here produces no feedback.
				if(r.equals("telError")){
					u.toast("该手机号码已注册过，不能重复注册");
				}else if(r.equals("ok")){
					u.toast("注册成功，请登录!");
					// Unlike the login link, this path opens LoginActivity without calling
					// finish().
					intent = new Intent(RegActivity.this, LoginActivity.class);
					
					if (to != null) {
						intent.putExtra("to",to);
						intent.putExtra("id",id);
					}
					startActivity(intent);
				}else if(r.equals("codeError")){
					u.toast("输入的验证码错误");
				}else if(r.equals("error")){
					u.toast("注册失败!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    };
    
    Runnable getCodeRun = new Runnable() {
		public void run() {
			try {
				Looper.prepare();
                String adress_Http  = getResources().getString(R.string.url) + "/User/getCode";
                	// The phone number is URL-encoded into a path segment, giving a URL of the
                	// form .../User/getCode/tel/<encoded number>.
                	adress_Http  += "/tel/" + fu.urlCode(tel); 
                Log.v("url==",adress_Http);
				String res = HttpUtil.requestUrl(adress_Http);
                
                Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result", res);
				msg.setData(data);
				//将msg消息发送给handle的handleMessage()
				showCodeHandler.sendMessage(msg);
            } catch (Exception e) {
            	e.printStackTrace();
            	u.toastNetError();
            }
		}
	};
	
	Handler showCodeHandler = new Handler() {
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
            //取出返回的结果
            String result = msg.getData().getString("result");
            try {
            	JSONObject nObject = new JSONObject(result);
            	String r = nObject.getString("msg");
        		Log.v("result>>>>>>>>",r);
        		if(r.equals("sendError")){
					u.toast("短信发送失败");
				}else if(r.equals("telError")){
					u.toast("操作失败，该手机已注册过!");
				}else{
					u.toast("验证码发送成功，请查看短信!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    };
    
    /**
     * Starts the countdown. The button stays clickable until the first onTick disables it.
     */
    public void initCodeBtn(){
    	time.start();
    }

    @Override
    protected void onDestroy() {
    	// Cancelling stops pending ticks from writing into the button after the activity is gone.
    	time.cancel();
    	super.onDestroy();
    }
    
    class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeBtn.setText("获取验证码");
			getCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeBtn.setClickable(false);
			getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
