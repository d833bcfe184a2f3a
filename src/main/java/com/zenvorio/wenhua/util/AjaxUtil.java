package com.zenvorio.wenhua.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * GETs a URL on a new thread and posts the response to the given handler under "result".
 */
public class AjaxUtil {
	 Activity activity;

		Handler showHandler;
		public AjaxUtil(Activity activity,Handler showHandler){
			this.activity=activity;
			this.showHandler=showHandler;
			
			
		}
		
	  String adress_Http;
      public void ajax(String adress_Http)
      {
      	// The runnable reads this field, so it must be set before the thread starts.
      	// Each call sets it on its own copy, so a second call cannot overwrite it first.
      	AjaxUtil copy = new AjaxUtil(activity, showHandler);
      	copy.adress_Http=adress_Http;
  		new Thread(copy.getJsonRun).start();
      }
      
      Runnable getJsonRun = new Runnable() {
          public void run() {
              try {
              	 Looper.prepare();
              	Log.v("adress_Http","adress_Http=="+adress_Http);
  				String res = HttpUtil.requestUrl(adress_Http);
  				Message msg = new Message();
  				Bundle data = new Bundle();
  				data.putString("result", res);
  				msg.setData(data);
  				showHandler.sendMessage(msg);

  			} catch (Exception e) {
  				e.printStackTrace();
  			}
          }
    };
	
	
}
