/*
 * Profile screen that requires a stored user. onCreate sends a visitor without one to
 * LoginActivity and closes. Otherwise it sets up the footer, a top-right button that opens
 * SetActivity, and taps that open RegMoreActivity, BookListActivity and MoneyActivity. onResume
 * repeats the login check each time the screen comes back to the front, then fills the name and
 * round avatar from the stored user record. Leaving the screen takes two back presses within two
 * seconds.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;
import com.zenvorio.wenhua.util.Util;
import com.zenvorio.wenhua.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MeActivity extends Activity{
	UserUtil uu;
	int id;
	JSONObject user;
	Util u;
	IncludeUtil iu;
	
	@Override
	protected void onResume(){
		super.onResume();
		// The check is repeated on every resume, not just at creation, because the stored user may
		// be gone by the time the screen returns. uu was created in onCreate, which always runs
		// before this.
		if ( !uu.checkUser(this) ) {
	    	Intent intent =new Intent( MeActivity.this,LoginActivity.class );
			startActivity(intent);
			finish();
		} else {
			user=uu.getUser(this);
			try {
				// pic, id and name are all read before any view changes, so a record missing any
				// of them leaves both the name and the avatar as they were. An empty name or pic
				// also leaves that view untouched.
				String pic=user.getString("pic");
		    	id=user.getInt("id");
		    	String name=user.getString("name");
		    	if (!name.equals("")){
		    		TextView nameTV= (TextView) findViewById(R.id.me_name);
		    		nameTV.setText(name);
		    	}
		    	if (!pic.equals("")){
		    		String picUrl=getResources().getString(R.string.userPicPath)+pic;
		    		RoundImageView imageView = (RoundImageView)findViewById(R.id.me_pic);
		    		// The avatar's corner radius is set before Picasso loads the image, whose URL
		    		// is the userPicPath string resource followed by pic.
		    		imageView.setRectAdius(80.0F);
		    		Picasso.with(MeActivity.this)
		    		.load(picUrl)
		    		.into(imageView);
		    	}
			} catch ( JSONException e ) { 
            	e.printStackTrace();
			} 	
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState ); 
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题栏
		setContentView( R.layout.activity_me );
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_me);

        uu=new UserUtil();
        //判断是否登陆
        if ( !uu.checkUser(this) ) {
	    	// Calling finish() during onCreate stops the activity before onResume runs, so the
	    	// resume-time check does not launch LoginActivity a second time.
	    	Intent intent =new Intent( MeActivity.this,LoginActivity.class );
			startActivity(intent);
			finish();
		} else {
	        user=uu.getUser(this);
	    	iu = new IncludeUtil(this);
	    	iu.initFootAction(R.id.btnMe,R.drawable.foot_user_sel);
	    	//右上角设置按钮
	    	iu.initTitle();
	    	Button btnRight = iu.setRightBtn("");
	    	btnRight.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v){
			        Intent intent =new Intent( MeActivity.this,SetActivity.class );
					startActivity(intent);
	            }
	        });
	    	// u is only assigned here, on the logged-in path, and onKeyDown uses it for its toast.
	    	u = new Util(this);

			//完善资料
			LinearLayout btnPic=(LinearLayout)findViewById(R.id.btn_pic);
			btnPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toRegMore();
				}
			});
			
			//宝贝
			ImageView meBook=(ImageView)findViewById(R.id.meBook);
			meBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				   	Intent intent = new Intent( MeActivity.this,BookListActivity.class );
					startActivity(intent);
				}
			});
			//钱包
			ImageView meMoney=(ImageView)findViewById(R.id.meMoney);
			meMoney.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				   	Intent intent = new Intent( MeActivity.this,MoneyActivity.class );
					startActivity(intent);
				}
			});
		}
	}
	//完整页面
	public void toRegMore() {
		Intent intent = new Intent( this,RegMoreActivity.class );
    	startActivity(intent);
    }
   //退出
	long exitTime = 0;
	@Override
	public boolean onKeyDown( int keyCode,KeyEvent event ) {
		if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && ( event.getRepeatCount() == 0 ) ) {
			// A press more than 2000 ms after the last toast shows the toast again and records the
			// time; a closer press finishes the activity.
			if ( ( System.currentTimeMillis() - exitTime ) > 2000 ) {
				String applicationName = getResources().getString(R.string.app_name);
				String msg = "再按一次返回键退出" + applicationName;
				u.toast( msg );
				exitTime = System.currentTimeMillis();
			} else {
			this.finish();
			}
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}

}
