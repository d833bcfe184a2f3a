/*
 * Checks for a newer app release. getVersion starts a thread that fetches the version-check URL,
 * and a main-thread handler reads "version" from the reply and compares it with the installed
 * versionName. If both are known and differ, a dialog offers to open the download URL. isShow
 * decides whether the "already latest" and network-error toasts appear, so a check can run
 * silently. The runnable and handler use only the activity field, which is set only by the
 * Activity constructor.
 */
package com.zenvorio.wenhua.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenvorio.wenhua.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUtil {

	private Activity activity;
	private Context context;
	private boolean isShow = false;

	public VersionUtil(Activity mainActivity) {
		this.setActivity(mainActivity);
	}
	public VersionUtil(Context context) {
		this.setContext(context);
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	public void setContext(Context context) {
		this.context = context;
	}

	public void getVersion(boolean isShow) {
		// One field read later by both the runnable and the handler, so the value from the latest
		// call applies.
		this.isShow = isShow;
		new Thread(getVersionJsonRun).start();
	}

	Runnable getVersionJsonRun = new Runnable() {
		public void run() {
			try {
				Looper.prepare();
				String adress_Http = activity.getResources().getString(R.string.url_version_check);
				String res = HttpUtil.requestUrl(adress_Http);
				Log.v("adress_Http","adress_Http="+adress_Http);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result", res);
				msg.setData(data);
				showVersionHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				// A request failure is reported, on the UI thread, only when isShow was requested.
				if (isShow) {
					new Util(activity).toastNetError();
				}
			}
		}
	};

	/**
	 * Created during field initialisation, so the object must be built on a thread with a Looper,
	 * normally the main thread, where the dialog is then shown.
	 */
	Handler showVersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			JSONObject json;
			try {
				json = new JSONObject(result);
				String version = json.getString("version");
				Util u = new Util(activity);
				String versionNow = u.getVersion();

				Log.v("version", "versionNow===>" + versionNow+" versionNew="+version);
				// The check is plain string inequality, not ordering: installed "1.2" against
				// server "1.1" still prompts. An empty installed version skips the prompt.
				if (!versionNow.equals("") && !versionNow.equals(version)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("系统提示您");
					builder.setMessage("发现新版本，是否下载？");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String url = activity.getResources().getString(
									R.string.url_version_download);
							// ACTION_VIEW lets the system choose an app, usually a browser, to
							// open the download URL.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							activity.startActivity(intent);
						}
					});
					builder.setNegativeButton("否", null);
					builder.show();
				} else {
					if (isShow) {
						u.toast("已经是最新版本");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

}
