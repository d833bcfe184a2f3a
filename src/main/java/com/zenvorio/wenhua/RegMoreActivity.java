/*
 * Sets the logged-in user's avatar. On start it shows the current picture from the server. The
 * user then picks an image from the gallery or takes a camera photo, and onActivityResult sends
 * either one to the system crop activity, which returns a 250x250 square. The cropped bitmap is
 * saved to a file held in uploadFile. Pressing save uploads that file on a worker thread to a URL
 * keyed by the user id. The handler then stores the returned string as the user through UserUtil
 * and finishes the activity, or shows an error toast. mUri links the camera launch to its result,
 * and uploadFile links the crop result to the save button.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvorio.wenhua.util.FormUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;
import com.zenvorio.wenhua.util.Util;
import com.zenvorio.wenhua.util.ZoomBitmap;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class RegMoreActivity extends Activity  {
	TextView titleET;
	Button submitBtn;
	Button nextBtn;

	/**
	 * Read from the stored user JSON. It stays 0 if "id" is missing, and forms part of the upload
	 * URL.
	 */
	int userId;
	JSONObject user;
	
	Intent intent;
	FormUtil fu;
	Util u;
	UserUtil uu;
	IncludeUtil iu;
	
	private String sex;
	private String name;
	private String birth;
	private String to;
	private String field;
	private String forr;
	private int id;
	
	private RadioButton mRadio1;
	private RadioButton mRadio2;
	private RadioGroup sexRadioGroup;
	private EditText timeET;
	
	private LinearLayout btn_cam;
	private LinearLayout btn_pic;

	private static final int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择
    private static final int PHOTO_REQUEST_CAREMA = 2;// 从相机中选择
    /**
     * The three request codes are distinct, so onActivityResult can tell the gallery, camera and
     * crop results apart.
     */
    private static final int PHOTO_REQUEST_CUT = 200;// 结果
	/**
	 * Set just before the camera is launched and read when PHOTO_REQUEST_CAREMA returns, because
	 * the camera writes the photo to this Uri instead of returning it.
	 */
	Uri mUri;
	private Bitmap upbitmap;
	ImageView uploadBtn;
	/**
	 * Stays null until a crop succeeds. The save button refuses to upload while it is null.
	 */
	private File uploadFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_reg_more);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);
        
		iu = new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle("头像设置");
		
		submitBtn = iu.setRightBtn("保存");
        
		fu = new FormUtil();
		u = new Util(this);
		uu = new UserUtil();
		user = uu.getUser(this);
		
		// Shows the existing avatar before any new image is chosen.
		setInfo(user);
		try {
			userId = user.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Intent getIntent = getIntent();
		this.to		 = getIntent.getStringExtra("to");
		this.field   = getIntent.getStringExtra("field");
		this.id		 = getIntent.getIntExtra("id",0);		
		Log.v("msg", "to >>>>>>>>>"+ this.id);
		
		submitBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Ensures the worker thread only runs once a cropped file exists.
            	if(uploadFile == null){
            		u.toast("请选择上传图片");
            	}else{
            		new Thread(getJsonRun).start();
            	}
            }
        });
		// 点击上传头像
		uploadBtn = (ImageView) findViewById(R.id.uploadBtn);
		uploadBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Log.v("input>>>>>>>","select images");
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RegMoreActivity.this);
				builder.setItems(getResources().getStringArray(R.array.ItemArray),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								System.out.println(arg1);
								// arg1 is the index of the tapped row in ItemArray: 0 launches the
								// camera, 1 the gallery, and any other index only dismisses the
								// dialog.
								if (arg1 == 0) {

									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File appDir = new File(
											Environment.getExternalStorageDirectory()
													+ "/wenhua");// 图片存在SD卡中的wenhua中
									if (!appDir.exists()) {
										appDir.mkdir();// 创建文件夹

									}
									// The file is named with the current time in milliseconds, so
									// each capture gets a new file in the wenhua folder.
									mUri = Uri
											.fromFile(new File(
													Environment
															.getExternalStorageDirectory()
															+ "/wenhua/", String
															.valueOf(System
																	.currentTimeMillis())
															+ ".jpg"));// 系统时间（照片名称）
									intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
									// 把拍照放入自定义的wenhua文件夹
									intent.putExtra("return-data", true);

									startActivityForResult(intent,
											PHOTO_REQUEST_CAREMA);
									// 打开相机拍照
									Log.v("EXTRA_OUTPUT", "EXTRA_OUTPUT");

								} else if (arg1 == 1) {
									// 打开本地相册
									Intent intent = new Intent(Intent.ACTION_PICK,
											null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*"); // 选择图片
									startActivityForResult(intent,
											PHOTO_REQUEST_GALLERY);

								}
								// The dialog closes after either choice, since the result arrives
								// later in onActivityResult.
								arg0.dismiss();
							}
						});

				builder.show();

			}
		});
		// 打开本地相册
		btn_pic = (LinearLayout) findViewById(R.id.btn_pic);
		// Opens the same gallery picker as the dialog's second option.
		btn_pic.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*"); // 选择图片
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

			}
		});
		
		// 打开相机
		btn_cam = (LinearLayout) findViewById(R.id.btn_cam);
		// Repeats the dialog's camera option, including setting mUri before launch.
		btn_cam.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File appDir = new File(
						Environment.getExternalStorageDirectory()
								+ "/wenhua");// 图片存在SD卡中的wenhua中
				if (!appDir.exists()) {
					appDir.mkdir();// 创建文件夹
				}
				mUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/wenhua/", String
						.valueOf(System.currentTimeMillis()) + ".jpg"));// 系统时间（照片名称）
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);// 把拍照放入自定义的wenhua文件夹
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PHOTO_REQUEST_CAREMA);// 打开相机拍照
				Log.v("EXTRA_OUTPUT", "EXTRA_OUTPUT");
			}
		});
	}

	public void setInfo(JSONObject user){
		try {
			String pic = user.getString("pic");
			// An empty pic value keeps the layout's default image. Otherwise the URL is the
			// userPicPath resource followed by pic.
			if(!pic.equals("")){
				String picUrl = getResources().getString(R.string.userPicPath) + pic;
				ImageView imageView = (ImageView) findViewById(R.id.uploadBtn);
				Picasso.with(this)
						.load(picUrl)
						.into(imageView); //显示网络图片
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_GALLERY:
			// data is null when the picker is cancelled, in which case nothing happens.
			if (data != null) {
				Intent intent = new Intent();
				intent.setAction("com.android.camera.action.CROP");
				// Requests a 1:1 crop scaled to 250x250. return-data makes the crop activity
				// return the bitmap in the "data" extra instead of a file.
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 250);
				intent.putExtra("outputY", 250);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PHOTO_REQUEST_CUT);
				// 切后图片。通过onActivityResult
			}
			break;
		case PHOTO_REQUEST_CAREMA:
			Log.v("bmp_selectedPhoto", "bmp_selectedPhoto");
			// The photo was written to external storage, so the step stops when that storage is
			// not mounted.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.i("TestFile",
						"SD card is not avaiable/writeable right now.");

				break;

			}
			/* 获取解析所拍摄的照片字段 */
			ContentResolver cr = this.getContentResolver();
			/* 由URI解析为Bitmap */

			Bitmap bmp_selectedPhoto = null;
			// Try-with-resources closes the stream. An IOException leaves the bitmap null, which
			// skips the crop.
			try (InputStream in = cr.openInputStream(mUri)) {
				bmp_selectedPhoto = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bmp_selectedPhoto != null) {
				/* 将bitmap在转化为URI,然后去做裁剪 */
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), bmp_selectedPhoto, null, null));
				Intent intent = new Intent();
				intent.setAction("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 250);
				intent.putExtra("outputY", 250);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PHOTO_REQUEST_CUT);
				// 切后图片。通过onActivityResult

			}
			break;
		case PHOTO_REQUEST_CUT:
			// 裁剪完返回
			if (resultCode == RESULT_OK) {
				Bitmap upbitmap = data.getParcelableExtra("data");
				ImageView imageView = (ImageView) findViewById(R.id.uploadBtn);
				imageView.setImageBitmap(upbitmap);
				// The saved file path becomes uploadFile, which getJsonRun later sends.
				String smallFilePath = ZoomBitmap.saveBitmap2file(upbitmap);
				uploadFile = new File(smallFilePath);
			}

			break;
		}
	}

	// 获得绝对路径
	protected String getAbsoluteImagePath(Uri uri) {

		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		cursor.moveToFirst();

		String path = cursor.getString(column_index);
		cursor.close();
		return path;

	}

	Runnable getJsonRun = new Runnable() {
		public void run() {
			try {
				Looper.prepare();
                // The user id is appended as a path segment, e.g. id 12 gives
                // .../User/doMore/id/12.
                String adress_Http  = getResources().getString(R.string.url) + "/User/doMore/id/"+ userId;
                Log.v("url==",adress_Http);
				// The reply is passed to showListHandler under the "result" key.
				String res = HttpUtil.uploadFile(uploadFile, adress_Http);
                
                Message msg = new Message();
				Bundle data = new Bundle();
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
	 * Created on the main thread, so the toasts, setUser and finish below run on the UI thread.
	 */
	Handler showListHandler = new Handler() {
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
            //取出返回的结果
            String result = msg.getData().getString("result");
            try {
            	JSONObject nObject = new JSONObject(result);
            	String r = nObject.getString("msg");
        		Log.v("result>>>>>>>>",r);
				// picError and error show toasts. Any other msg is taken as the updated user data,
				// saved, and the screen closes.
				if(r.equals("picError")){
					u.toast("图片规格不对");
				}else if(r.equals("error")){
					u.toast("操作失败!");
				}else{
					uu.setUser(r, RegMoreActivity.this);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    };

}
