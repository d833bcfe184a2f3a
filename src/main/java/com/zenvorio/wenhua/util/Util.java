/*
 * Helpers bound to one Activity: read and set view text by id, show toasts, validate input, select
 * a spinner entry by value, measure a drawable, check connectivity and read the app's version
 * name. All toasts go through one static Toast shared by every Util instance. The validators
 * return false, or true in isNull, and toast a message naming the field when input is rejected.
 */
package com.zenvorio.wenhua.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class Util {

	private Activity activity;
	/**
	 * Static and reused, so a new message replaces the one on screen instead of queuing behind it;
	 * it is built with the application context.
	 */
	private static Toast mToast = null; 

	public Util(Activity mainActivity) {
		this.setActivity(mainActivity);
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Looks up the string resource, then shows it like toast(String).
	 */
	public void toast(int stringId) {
		CharSequence text =  activity.getText(stringId);
		if (mToast == null) {  
            mToast = Toast.makeText(activity.getApplicationContext(), text , Toast.LENGTH_SHORT);  
        }  
		else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public void toast(String text) {
		 
		if (mToast == null) {  
            mToast = Toast.makeText(activity.getApplicationContext(), text , Toast.LENGTH_SHORT);  

        }
		else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	// 网络线程里请求失败时，在界面线程提示
	public void toastNetError() {
		// Toasts must be shown on the UI thread, so worker threads such as VersionUtil's call
		// this, and the message is posted to the activity's UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				toast("网络连接失败，请稍后再试");
			}
		});
	}

	public  static void main(String[] args) {

	}

	/**
	 * The id must name an EditText in the activity's current layout; any other view type throws
	 * ClassCastException.
	 */
	public String getEditText(int id) {
		EditText editText = (EditText) activity.findViewById(id);
		return editText.getText().toString();
	}

	public void setEditText(int id, String value) {
		EditText editText = (EditText) activity.findViewById(id);
		editText.setText(value);

	}

	public void setTextView(int id, String value) {
		TextView textView = (TextView) activity.findViewById(id);

		textView.setText(value);
		return;
	}

	public void setTextView(int id, String value, View view) {
		TextView textView = (TextView) view.findViewById(id);

		textView.setText(value);
		return;
	}

	/**
	 * True when the text is at least the given length: "abc" with 3 gives true, "ab" with 3 gives
	 * false; a null value throws.
	 */
	public boolean isLength(String value, int length) {
		int valueLength = value.length();
		boolean result = false;
		if (valueLength >= length) {
			result = true;
		}
		return result;
	}

	// null 或空白都视为空，空白时提示
	public boolean isNull(String value, String name) {
		// Null returns true without a toast; "  " toasts and returns true; "a" returns false.
		boolean result = true;
		if (value != null) {
			if (value.trim().equals("")) {
				toast(name + "不能为空");
			} else {
				result = false;
			}
		}
		return result;
	}

	public boolean isIdCode(String value) {
		boolean result = true;
		// The whole string must match either 17 digits followed by a digit or an uppercase X, or
		// exactly 15 digits; a lowercase x fails.
		Pattern p = Pattern.compile("([0-9]{17}([0-9]|X))|([0-9]{15})");
		Matcher m = p.matcher(value);
		if (m.matches()) {

		} else {
			result = false;
			toast("身份证号码不对");
		}
		return result;
	}

	public boolean isNumber(String value, String name) {
		boolean result = true;
		// The star also matches the empty string, so "" passes while "12a" fails.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(value);
		if (m.matches()) {

		} else {
			result = false;
			toast(name + "应该为数字");
		}
		return result;
	}

	public boolean isTel(String value, String name) {
		boolean result = true;
		// Requires a leading 0, two or three more digits, a hyphen, then 5 to 10 digits:
		// "010-12345678" passes, "01012345678" fails.
		Pattern p = Pattern.compile("[0][0-9]{2,3}(\\-)[0-9]{5,10}");
		Matcher m = p.matcher(value);
		if (m.matches()) {

		} else {
			result = false;
			toast(name + "格式错误");
		}
		return result;
	}

	public void setShow(int id) {
		// setShow and setHide cast to EditText, so the id must belong to one.
		EditText edx = (EditText) activity.findViewById(id);
		edx.setVisibility(View.VISIBLE);
	}

	public void setHide(int id) {
		EditText edx = (EditText) activity.findViewById(id);
		edx.setVisibility(View.GONE);
	}

	public void setValueForSpinner(int id, String value, String values[]) {

		Spinner editText = (Spinner) activity.findViewById(id);
		int index = getArrayIndex(value, values);
		Log.v("getArrayIndex", "getArrayIndex=" + index);
		editText.setSelection(index);
	}

	/**
	 * Returns the index of the first equal entry, or 0 when none matches. For {"a","b"}, "b" gives
	 * 1 and "c" gives 0, so the spinner falls back to its first item.
	 */
	public int getArrayIndex(String value, String values[]) {
		int re = 0;
		for (int i = 0; i < values.length; i++) {
			Log.v("getArrayIndex", "values[i]=" + values[i] + " value=" + value);
			if (values[i].equals(value)) {
				re = i;
				break;
			}
		}
		return re;
	}

	public int[] getPicSize(int drawableId, Resources resources) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// In bounds-only mode, decodeResource fills outWidth and outHeight without allocating the
		// bitmap.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, drawableId, opts);
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = false;
		int size[] = {opts.outWidth,opts.outHeight};

		return size;

	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			// Returns true at the first network of any type that reports CONNECTED; no network, or
			// a null list, gives false.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	
	/**
	 * Returns the installed versionName, or "" if the lookup throws; VersionUtil treats "" as
	 * "unknown" and skips the comparison.
	 */
	public String getVersion(){
		  String version="";
		  
	    try {
	    	PackageManager manager = activity.getPackageManager();
			PackageInfo info;   
	            info = manager.getPackageInfo(activity.getPackageName(), 0);
	            version = info.versionName;
	           
	    } catch (Exception e) {   
	            e.printStackTrace();
	    }   
	    return version;
	}
	
}
