/*
 * Shows one product's detail screen. The product's web page loads in a WebView while a separate
 * JSON request fills in its picture, name, stock and owning company. A popup quantity form then
 * either adds the item to the cart through an HTTP call on a worker thread, or opens the booking
 * screen with the chosen quantity. Click listeners and the two handlers share the fields id,
 * companyId, pic, name, num, userId and to. goToBook forwards pic and name, which stay null until
 * showInfoHandler has handled the details response.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvorio.wenhua.util.AjaxUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;
import com.zenvorio.wenhua.util.Util;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both Handler fields are anonymous inner classes that keep a reference to this activity, which is
 * what the suppressed lint check reports.
 */
@SuppressLint("HandlerLeak")
public class InfoActivity extends Activity {
    public static String pageName = "";
    private static String url;
    private static final String TAG = MainActivity.class.getSimpleName();
    private WebView mWebView;
    ProgressBar dialog = null;
    Intent intent;
    AjaxUtil au;
    IncludeUtil iu;
    UserUtil uu;
    Util u;
    /**
     * pic and name are set by showInfoHandler. num is the raw quantity text taken at submit time.
     * to holds "car" or "book", depending on which button opened the quantity form.
     */
    String pic, name, num, to;
    TextView textName, textNum;
    EditText numET;
    ImageView smallPic;
    /**
     * companyId starts as the intent extra and is replaced by the server's value once
     * showInfoHandler runs, so shopBtn sends whichever value is current.
     */
    int screenWidth, companyId;
    ImageButton btnMinus, btnPlus;
    RelativeLayout bgBlank;
    LinearLayout bookForm;
    /**
     * id is the product id from the intent. foodNum is the stock count, used only for display.
     * userId comes from the stored user record.
     */
    int id, foodNum, userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, and setFeatureInt must run after
        // it, or the custom title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_info);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_center);

        setTitle("商品详情");

        iu = new IncludeUtil(this);
        iu.initBackAction();
        iu.initTitle();

        uu = new UserUtil();
        u = new Util(this);

        dialog = (ProgressBar) findViewById(R.id.progressBar);
        mWebView = (WebView) findViewById(R.id.infoWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // A missing "id" extra defaults to 0, so both URLs then end in "/id/0".
        id = getIntent().getIntExtra("id", 0);
        companyId = getIntent().getIntExtra("companyId", 0);
        // The page shown in the WebView comes from the url_show resource, while the JSON details
        // in getInfo come from the url resource.
        url = getResources().getString(R.string.url_show) + "/Food/info/id/" + id;
        // The details request starts before the WebView loads, and the two complete independently.
        getInfo();

        Log.i(TAG, "url==>" + url);

        if (mWebView != null) {
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hide the progress bar once the page has loaded
                    dialog.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i(TAG, "url==>" + url);

                    //open system phone dial pad
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.contains("/goToShop/")) {
                        // For ".../goToShop/12" the part after the marker is "12", which is parsed
                        // to shop id 12.
                        String gotopays[] = url.split("/goToShop/");
                        String companyId = gotopays[1];
                        Log.v(TAG, "apk companyId==>" + companyId);
                        Intent _intent = new Intent(InfoActivity.this, ShopActivity.class);
                        _intent.putExtra("companyId", Integer.parseInt(companyId));
                        startActivity(_intent);
                        return true;
                    }
                    // Any other link stays inside this WebView; the progress bar is shown again
                    // until onPageFinished hides it.
                    dialog.setVisibility(View.VISIBLE);
                    myLoadUrl(url);
                    return true;
                }
            });

            myLoadUrl(url);
        }

        bgBlank = (RelativeLayout) findViewById(R.id.bg_blank);
        bookForm = (LinearLayout) findViewById(R.id.book_form);
        numET = (EditText) findViewById(R.id.edit_num);
        btnMinus = (ImageButton) findViewById(R.id.btn_minus);
        btnPlus = (ImageButton) findViewById(R.id.btn_plus);

        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = numET.getText().toString();
                // Empty text counts as 0, so minus on an empty field computes -1 and leaves the
                // field unchanged.
                if(numStr.trim().equals("")){
                    numStr = "0";
                }
                int num = Integer.parseInt(numStr);
                num --;
                // Minus never lowers the field below 1: with "1" it computes 0 and skips the
                // update.
                if (num >= 1) {
                    numET.setText(num + "");
                }
            }
        });

        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = numET.getText().toString();
                if(numStr.trim().equals("")){
                    numStr = "0";
                }
                int num = Integer.parseInt(numStr);
                num++;
                // Plus on an empty field gives 1. The check only rejects results that are still
                // below 1, such as from negative text.
                if (num >= 1) {
                    numET.setText(num + "");
                }
            }
        });
        Button shopBtn = (Button) findViewById(R.id.shop_btn);
        shopBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes companyId as it stands at click time, which is the server's value once
                // details have loaded.
                intent = new Intent(InfoActivity.this, ShopActivity.class);
                intent.putExtra("companyId", companyId);
                startActivity(intent);
            }
        });

        Button carShowBtn = (Button) findViewById(R.id.car_show_btn);
        carShowBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(InfoActivity.this, CarActivity.class);
                startActivity(intent);
            }
        });

        Button carBtn = (Button) findViewById(R.id.car_btn);
        carBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the target before showing the form so the submit button knows to add to the
                // cart rather than book.
                to = "car";
                bgBlank.setVisibility(View.VISIBLE);
                bookForm.setVisibility(View.VISIBLE);
            }
        });

        Button bookBtn = (Button) findViewById(R.id.book_btn);
        bookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                to  = "book";
                bgBlank.setVisibility(View.VISIBLE);
                bookForm.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the dimmed background closes the form without submitting.
        bgBlank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgBlank.setVisibility(View.GONE);
                bookForm.setVisibility(View.GONE);
            }
        });

        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = numET.getText().toString();
                // Only exact "0" after trimming is rejected here. Text such as "00" passes on to
                // insertCar or goToBook.
                if (numStr.trim().equals("")) {
                    u.toast("请填写数字");
                } else if (numStr.trim().equals("0")) {
                    u.toast("数量不能为0");
                } else {
                    // to holds the value set by whichever of the cart or book buttons last opened
                    // the form.
                    if (to.equals("car")) {
                        insertCar();
                    } else if(to.equals("book")) {
                        goToBook();
                    }
                }
            }
        });

    }

    public void getInfo() {
        // A new AjaxUtil is created on each call and bound to showInfoHandler, which receives the
        // response.
        au = new AjaxUtil(this, showInfoHandler);
        String infoUrl = getResources().getString(R.string.url) + "/Food/getInfo/id/" + id;
        au.ajax(infoUrl);
    }

    Handler showInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            Bundle b = m.getData();
            String result = b.getString("result");
            Log.v("result", "result==" + result);

            try {
                // Expects a body shaped like {"msg":{"companyId":..,"pic":..,"name":..,"num":..}}.
                // A missing key or malformed body jumps to the catch and shows the network-error
                // toast.
                JSONObject json = new JSONObject(result);
                JSONObject msg = json.getJSONObject("msg");
                companyId  = msg.getInt("companyId");
                // The server sends a relative picture path, which is appended to the picPath
                // resource to form the full image URL.
                pic = getResources().getString(R.string.picPath) + msg.getString("pic");
                Log.v("pic", "pic==" + pic);
                name =  msg.getString("name");
                smallPic = (ImageView) findViewById(R.id.pic_small);
                // Picasso shows a stub while loading and an error image on failure, scaling the
                // picture to 240 by 240 pixels.
                Picasso.with(InfoActivity.this)
                        .load(pic)
                        .placeholder(R.drawable.ic_stub)
                        .error(R.drawable.ic_error)
                        .resize(240, 240)
                        .into(smallPic);

                textName = (TextView) findViewById(R.id.text_name);
                textName.setText(name);

                foodNum = msg.getInt("num");
                textNum = (TextView) findViewById(R.id.text_num);
                textNum.setText("当前库存 " + foodNum + " 件");

            } catch (JSONException e) {
                e.printStackTrace();
                u.toastNetError();
            }

        };
    };

    public void goToBook() {
        if (uu.checkUser(this)) {
            // The quantity is captured untrimmed and forwarded to BookToActivity as a String
            // extra, not an int.
            num = numET.getText().toString();
            JSONObject user = uu.getUser(this);

            try {
                userId = user.getInt("id");
                intent = new Intent(this, BookToActivity.class);
                intent.putExtra("user", userId);
                intent.putExtra("foodId", id);
                intent.putExtra("num", num);
                intent.putExtra("pic", pic);
                intent.putExtra("name", name);
                startActivity(intent);
                bgBlank.setVisibility(View.GONE);
                bookForm.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // finish() closes this screen before the login screen opens, so going back from login
            // does not return here.
            intent = new Intent(this, LoginActivity.class);
            finish();
            startActivity(intent);
        }
    }

    public void insertCar() {
        if (uu.checkUser(this)) {
            num = numET.getText().toString();
            JSONObject user = uu.getUser(this);

            try {
                // userId is stored in the field before the thread starts, because getCarJsonRun
                // reads it from there.
                userId = user.getInt("id");
                // http 请求必须要用线程去顶替
                new Thread(getCarJsonRun).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            intent = new Intent(this, LoginActivity.class);
            finish();
            startActivity(intent);
        }
    }

    Runnable getCarJsonRun = new Runnable() {
        @Override
        public void run() {
            try {
                // Gives this new worker thread its own Looper. A fresh thread is started per
                // request, so prepare is never called twice on one thread.
                Looper.prepare();
                String adress_Http;
                // With id 7, num "2" and userId 15 the request becomes
                // ".../Book/doCar/foodId/7/num/2/userId/15".
                adress_Http = getResources().getString(R.string.url) + "/Book/doCar";
                adress_Http += "/foodId/" + id;
                adress_Http += "/num/" + num;
                adress_Http += "/userId/" + userId;
                Log.v("url==", "url==" + adress_Http);
                String res = HttpUtil.requestUrl(adress_Http);

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("result", res);
                msg.setData(data);
                // showCarHandler was created on the main thread during activity construction, so
                // its handleMessage runs on the UI thread.
                showCarHandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
                // On failure no message is sent, so showCarHandler never runs for this attempt.
                u.toastNetError();
            }
        }
    };

    Handler showCarHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            Bundle b = m.getData();
            String result = b.getString("result");
            try {
                JSONObject json = new JSONObject(result);
                String r = json.getString("msg");
                Log.v("result>>>>>>>>", r);
                // Only "ok" and "error" produce feedback; any other msg value is logged and
                // ignored.
                if (r.equals("ok")) {
                    u.toast("添加购物车成功");
                    Intent intent = new Intent(InfoActivity.this, CarActivity.class);
                    // The cart screen receives the product id just added.
                    intent.putExtra("foodId", id);
                    startActivity(intent);
                } else if (r.equals("error")) {
                    u.toast("操作失败!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        };
    };

    public boolean shouldOverridUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    public void myLoadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
            // The progress bar is shown after the load request is issued for every page, including
            // links followed inside the WebView.
            dialog.setVisibility(View.VISIBLE);
            // The progress bar is hidden again in onPageFinished()
            // when the page finishes loading.
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history and closes the activity only when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    class webViewClient extends WebViewClient {

    }

}
