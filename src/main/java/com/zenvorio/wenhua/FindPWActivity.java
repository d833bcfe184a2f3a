/*
 * Runs a three-step password reset screen: the user enters a phone number, receives an SMS code,
 * types it, then sets a new password. The field step (0, 1, 2) records progress; the next button
 * branches on it and showNext swaps which views are visible. Network calls run on new threads
 * (getCodeRun, getJsonRun) that put the reply under "result" in a Bundle and send it to
 * showCodeHandler or showHandler, which read the JSON "msg" field, then advance step or return to
 * login. TimeCount locks the resend control for 60 seconds.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

@SuppressLint("HandlerLeak")
public class FindPWActivity extends Activity {
	Intent intent;
	TextView titleET;
	EditText telET;
	EditText codeET;
	EditText passwordET;
	EditText passwordET2;
	RelativeLayout codeInput;
	TextView explain;
	TextView getCodeBtn;
	Button nextBtn;
	Button submitBtn;
	private TimeCount time;
	private String code;
	private String password;
	private String password2;
	private String tel;
	FormUtil fu;
	Util u;
	private String to;
	private int id;
	/**
	 * Stage of the flow: 0 phone entry, 1 code entry, 2 new password entry. It becomes 1 only in
	 * showCodeHandler after a send reply, and 2 only from the next button.
	 */
	private int step=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_find);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_reg);
		
		titleET=(TextView)findViewById(R.id.title);
		titleET.setText("找回密码（1/3）");
		telET=(EditText)findViewById(R.id.tel);
		codeET=(EditText)findViewById(R.id.code);
		passwordET=(EditText)findViewById(R.id.password);
		passwordET2=(EditText)findViewById(R.id.password2);
		codeInput=(RelativeLayout)findViewById(R.id.code_input);
		explain=(TextView)findViewById(R.id.explain);
		getCodeBtn=(TextView)findViewById(R.id.getCodeBtn);
		nextBtn=(Button)findViewById(R.id.btn_next);
		submitBtn=(Button)findViewById(R.id.submit);
		// 60000 ms in total with a tick each 1000 ms; a tick with 45000 ms left shows "45秒".
		time = new TimeCount(60000, 1000);
		fu=new FormUtil();
		u=new Util(FindPWActivity.this);
		
		Intent getIntent=this.getIntent();
		
		to=getIntent.getStringExtra("to");
		id=getIntent.getIntExtra("id", 0);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At step 0 the button only starts the SMS request; step moves to 1 later, when
				// the server reply is handled.
				if(step==0){
					getCode();
					
				}else if(step==1){
					code=codeET.getText().toString();
					// 验证码在提交时由服务器核对
					if(code.equals("")){
						
						u.toast("请输入验证码");
					}else{
						step=2;
						showNext();
					}
				}
				
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All four inputs are read again here; the phone field is hidden by now but still
				// holds the number typed at step 0.
				code=codeET.getText().toString();
				tel=telET.getText().toString();
				password=passwordET.getText().toString();
				password2=passwordET2.getText().toString();
				Log.v("input>>>>>>>", "tel:"+tel);
				// Mismatch is checked first, so two empty passwords pass it and are caught by the
				// empty-password check further down.
				if(!password.equals(password2)){
					u.toast("两次密码不一致");
				}else if(tel.equals("")){
					u.toast("手机号码不能为空");
				}else if(code.equals("")){
					u.toast("请输入验证码");
				}else if(password.equals("")){
					u.toast("请输入登陆密码");
				}else if(!fu.isMobile(tel)){
					u.toast("请输入正确的手机号码");
				}else{
					new Thread(getJsonRun).start();
				}
			}
		});
		
		
		Button backBtn = (Button) this.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.v("input>>>>>>>", "to login");
				intent = new Intent(FindPWActivity.this, LoginActivity.class);
				startActivity(intent);
				FindPWActivity.this.finish();
				
			}
		});
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				getCode();
				// The countdown starts on click even if getCode rejects the number; a successful
				// reply calls initCodeBtn again through showNext, restarting it.
				initCodeBtn();
				
			}
		});
	}
	public void initCodeBtn(){
		
		time.start();
	}
	@Override
	protected void onDestroy(){
		// Cancelling stops further ticks from writing to getCodeBtn once the Activity is gone.
		time.cancel();
		super.onDestroy();
	}
	/**
	 * Driven by step: 1 swaps the phone field for the code input and restarts the countdown; 2
	 * hides the code input and next button and shows both password fields and submit.
	 */
	public void showNext(){
		if(step==1){
			telET.setVisibility(View.GONE);
			codeInput.setVisibility(View.VISIBLE);
			explain.setText("验证码已发送至手机："+tel);
			initCodeBtn();
			titleET.setText("找回密码（2/3）");
		}else if(step==2){
			telET.setVisibility(View.GONE);
			codeInput.setVisibility(View.GONE);
			nextBtn.setVisibility(View.GONE);
			passwordET.setVisibility(View.VISIBLE);
			passwordET2.setVisibility(View.VISIBLE);
			submitBtn.setVisibility(View.VISIBLE);
			explain.setText("密码由数字及字母组成");
			titleET.setText("找回密码（3/3）");
			
		}
	}
	//获取验证短信
		public void getCode(){
			// This local telET points at the same view as the field telET.
			EditText telET=(EditText)findViewById(R.id.tel);
			tel=telET.getText().toString();
			if(tel.equals("")){
				u.toast("手机号码不能为空");
			}else if(!fu.isMobile(tel)){
				u.toast("请输入正确的手机号码");
			}else{
				new Thread(getCodeRun).start();
			}
		}
		Runnable getJsonRun=new Runnable(){
			public void run(){
				try{
					  // Each run is on a fresh thread, so Looper.prepare is called once per thread
					  // before anything on it needs a Looper.
					  Looper.prepare();
                      String adress_Http = FindPWActivity.this.getResources().getString( R.string.url) + "/User/findPW";
                      // 电话、新密码和验证码放在 POST 表单里，验证码由服务器核对
                      List<NameValuePair> params = new ArrayList<NameValuePair>();
                      params.add(new BasicNameValuePair("tel", tel));
                      params.add(new BasicNameValuePair("password", password));
                      params.add(new BasicNameValuePair("code", code));
                      Log.v("url==", adress_Http);
                      // Phone, new password and code go as POST form fields; the raw reply string
                      // is handed on unparsed.
                      String result_str = HttpUtil.postUrl(adress_Http, params);
					  Message msg =new Message();
					  Bundle data = new Bundle(); 
                      data.putString("result", result_str);
                      msg.setData(data);
                     // showHandler was created with the Activity, so handleMessage runs on the
                     // main thread where views and toasts can be used.
                     showHandler.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
					u.toastNetError();
				}
			}
		};
		Handler showHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				String result = msg.getData().getString("result");
				
				try{
					// Only JSONException is caught; a reply that does not parse shows no message.
					JSONObject object1 = new JSONObject(result);
					String r = object1.getString("msg");
					Log.v("result>>>>>>>>", r);
					// "ok" returns to LoginActivity and closes this screen; "codeError" and any
					// other value only show a toast and leave the user at step 2.
					if(r.equals("ok")){
						u.toast("密码成功找回，请记住新密码");
						intent=new Intent(FindPWActivity.this,LoginActivity.class);
						startActivity(intent);
						FindPWActivity.this.finish();
					}else if(r.equals("codeError")){
						u.toast("输入的验证码错误");
					}else{
						u.toast("操作失败");
					}
				}catch (JSONException e) {
					 e.printStackTrace();
				}
			}
		};
		//获取验证码短信
		Runnable getCodeRun=new Runnable(){
			public void run(){
				try{
					  Looper.prepare();
					  String adress_Http = FindPWActivity.this.getResources().getString( R.string.url) + "/User/getCode/isFind/1";
                      // The phone number goes into the URL path after fu.urlCode, so the request
                      // ends ".../getCode/isFind/1/tel/<number>".
                      adress_Http += "/tel/"+fu.urlCode(tel);
                      Log.v("url==", adress_Http);
                      String result_str = HttpUtil.requestUrl(adress_Http);
					  Message msg =new Message();
					  Bundle data = new Bundle(); 
                      data.putString("result", result_str);
                      msg.setData(data);
                      // The reply is passed to showCodeHandler, which decides whether the flow
                      // moves to step 1.
                      showCodeHandler.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
					u.toastNetError();
				}
			}
		};
		Handler showCodeHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				String result = msg.getData().getString("result");
				try{
					JSONObject object1 = new JSONObject(result);
					String r = object1.getString("msg");
					Log.v("result>>>>>>>>", r);
					// "sendError" and "telError" keep step unchanged, so the user stays at phone
					// entry and can request again.
					if(r.equals("sendError")){
						u.toast("验证码发送失败");
					}else if(r.equals("telError")){
						u.toast("该电话已注册，不能重复注册");
					}else{
						// any other reply means the verification code was sent by SMS
						u.toast("验证码已发送，请查看手机短信!");
						step=1;
						showNext();
					}
				}catch (JSONException e) {
					 e.printStackTrace();
				}
			}
		};
		/**
		 * Inner class so its callbacks can reach getCodeBtn of this Activity.
		 */
		class TimeCount extends CountDownTimer
		{
		            public TimeCount(long millisInFuture, long countDownInterval)
		            {
		              super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔    
		            }

		            @Override
					public void onFinish()
					{//计时完毕时触发
		              getCodeBtn.setText("获取验证码");
		              getCodeBtn.setClickable(true);
		            }

		            @Override
					public void onTick(long millisUntilFinished)
					{//计时过程显示
		              // Clickable is turned off on every tick and only turned back on in onFinish,
		              // so the control stays locked for the full 60 seconds.
		              getCodeBtn.setClickable(false);
		              getCodeBtn.setText(millisUntilFinished / 1000 + "秒" );
		            }
		}
}
