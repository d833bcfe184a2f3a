/*
 * Loads the stored user JSON into four edit fields and, on submit, posts the edited values on a
 * worker thread to the server's update endpoint for that user's id. A main-thread handler then
 * reads the reply's "msg" value. If it is "error", a failure toast is shown. Otherwise the value
 * replaces the stored user JSON, a success toast is shown and the screen closes. The id, name,
 * tel2, demo and address fields are shared state: onCreate and the click listener write them, and
 * the runnable reads them.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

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

/**
 * Suppresses the lint warning about the non-static inner Handler declared below.
 */
@SuppressLint("HandlerLeak")
public class UserEditActivity extends Activity {
	FormUtil fu;
	IncludeUtil iu;
	UserUtil uu;
	Util u;
	JSONObject user;
	Button submitBtn;
	/**
	 * Server id of the user; it appears at the end of the update URL and stays 0 if reading "id"
	 * fails.
	 */
	int id;
	String name;
	String tel2;
	String demo;
	String address;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_edit);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);
		fu=new FormUtil();
		uu=new UserUtil();
		u=new Util(this);
		iu=new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle("修改个人信息");
		user=uu.getUser(this);
		// Any missing key throws before the setEditText calls, so the form stays empty and the
		// fields not yet read keep null.
		try {
			id=user.getInt("id");
			name=user.getString("name");
			tel2=user.getString("tel2");
			demo=user.getString("demo");
			address=user.getString("address");
			u.setEditText(R.id.edit_name, name);
			u.setEditText(R.id.edit_tel2, tel2);
			u.setEditText(R.id.edit_demo, demo);
			u.setEditText(R.id.edit_address, address);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		submitBtn=(Button)this.findViewById(R.id.submit);
		 submitBtn.setOnClickListener(new View.OnClickListener(){
		public void onClick(View view) {
		  // The field text is copied into the shared fields before the thread starts, so the
		  // runnable posts the edited values rather than the loaded ones.
		  name =u.getEditText(R.id.edit_name);
		  tel2 =u.getEditText(R.id.edit_tel2);
		   address =u.getEditText(R.id.edit_address);
		   demo =u.getEditText(R.id.edit_demo);
		  new Thread(getJsonRun).start();
					}	
				});	
		
	}

	
	Runnable getJsonRun = new Runnable() {
        public void run() {
            try {
            	 // Gives this worker thread a Looper; each click starts a new thread, so prepare
            	 // runs once per thread.
            	 Looper.prepare();
              
            	// With id 7 the URL becomes the configured base followed by "/User/update/id/7".
            	String adress_Http=UserEditActivity.this.getResources().getString(R.string.url)+"/User/update/id/"+id;
            	List<NameValuePair> params = new ArrayList<NameValuePair>();
            	
            	
            	// Concatenating with "" turns a null field into the text "null" rather than a null
            	// value.
            	params.add(new BasicNameValuePair("name",""+name));
            	params.add(new BasicNameValuePair("tel2",""+tel2));
            	params.add(new BasicNameValuePair("demo",""+demo));
            	params.add(new BasicNameValuePair("address",""+address));
            	Log.v("address>>>>>>>>","address>>>>>>>>"+address);
            	
            	Log.v("url==","url=="+adress_Http);
				// Any exception here, including a network failure, is printed and swallowed, so
				// the handler gets no message and the screen shows nothing.
				String res = HttpUtil.postUrl(adress_Http, params);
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
   * Built during field initialisation on the main thread, so handleMessage runs there, where
   * toasts and finish are allowed.
   */
  Handler showListHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			JSONObject json;
			try {
				// The reply must be a JSON object with a "msg" string; otherwise the JSONException
				// is printed and no toast appears.
				json = new JSONObject(result);
				String res=json.getString("msg");
				Log.v("result>>>>>>>>","result>>>>>>>>"+res);
				if(res.equals("error")){
				u.toast("修改失败");	
				}else{
					// On success the "msg" value itself becomes the stored user JSON, so getUser
					// later parses whatever the server put there.
					uu.setUser(res, UserEditActivity.this);
				u.toast("修改成功");
				// The screen closes only on success; after "error" the user stays on the form and
				// can submit again.
				finish();
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
	  };
	  
}
