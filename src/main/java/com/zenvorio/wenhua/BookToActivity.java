/*
 * Order confirmation screen for one food item or a whole cart: it shows the items, loads the
 * user's address, lets the user pick delivery and invoice type, then submits the order.
 * Single-item mode uses foodId, num, name and pic from the intent. Cart mode is chosen when foodId
 * is 0 and uses the parallel arrays foodIds, foodNames and foodNum. Each onResume fetches the
 * address through AjaxUtil, and showInfoHandler fills address, userName and tel from the reply.
 * Submit runs goToBook, which checks those fields and starts getBookJsonRun on a new thread; that
 * thread builds a path-style URL and posts the server reply to showBookHandler, which opens
 * BookInfoActivity or shows a failure toast.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvorio.wenhua.pojo.DataAddress;
import com.zenvorio.wenhua.util.AjaxUtil;
import com.zenvorio.wenhua.util.FormUtil;
import com.zenvorio.wenhua.util.HttpUtil;
import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.UserUtil;
import com.zenvorio.wenhua.util.Util;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handlers are anonymous inner classes that hold this activity, and the lint warning about
 * that is suppressed.
 */
@SuppressLint("HandlerLeak")
public class BookToActivity extends Activity {
    AjaxUtil au;
    Util u;
    FormUtil fu;
    UserUtil uu;
    String show;
    TextView textShow;
    Intent intent;
    LinearLayout addressLL;
    LinearLayout sendWayLL;
    LinearLayout billLL;
    LinearLayout billForm;
    IncludeUtil iu;
    String urlGetInfo;
    JSONObject user;
    /**
     * foodId 0 means cart mode. sendWay is 0 when the seller ships and 1 for buyer pickup. bill is
     * 0 for a personal invoice and 1 for a company invoice.
     */
    int foodId, userId, sendWay, bill;
    String name, num, pic;
    /**
     * These arrays are read by index together, so in cart mode they must be non-null and the same
     * length.
     */
    String[] foodIds, foodNames;
    int[] foodNum;
    /**
     * An empty string means not loaded yet, and goToBook will not submit while address, userName
     * or tel is empty.
     */
    String address, userName, tel, billName;
    ImageView smallPic;
    EditText billET;
    TextView addressTV, sendWayTV, billTV;

    // 显示收货地址信息
    Handler showInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            try {
                JSONObject r = new JSONObject(result).getJSONObject("msg");
                Log.v("result>>>>>>>>", "result>>>>>>>>" + r);
                DataAddress da = new DataAddress(r);

                userName = da.getName();
                tel = da.getTel();
                address = da.getAddress();

                addressTV = (TextView) findViewById(R.id.address);
                addressTV.setText("当前地址：" + address);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * This also runs after returning from MyAddressActivity, so a newly chosen address is fetched
     * again.
     */
    protected void onResume() {

        super.onResume();
        // 获取地址信息
        getAddressInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_book_to);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_center);

        iu = new IncludeUtil(this);
        iu.initBackAction();
        iu.initTitle();
        uu = new UserUtil();
        u = new Util(this);
        fu = new FormUtil();

        Intent getIntent = getIntent();
        // The default 0 switches the screen into cart mode.
        foodId = getIntent.getIntExtra("foodId", 0);
        userId = getIntent.getIntExtra("userId", 0);
        num = getIntent.getStringExtra("num");
        pic = getIntent.getStringExtra("pic");
        name = getIntent.getStringExtra("name");
        foodIds = getIntent.getStringArrayExtra("foodIds");
        foodNames = getIntent.getStringArrayExtra("foodNames");
        foodNum = getIntent.getIntArrayExtra("foodNum");

        user = uu.getUser(this);
        try {
            // The stored user's id replaces any userId from the intent. If the user JSON has no
            // "id", the intent value is kept.
            userId = user.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These are set empty before the first onResume fetch, so the checks in goToBook see ""
        // rather than null.
        address = "";
        userName = "";
        tel = "";

        smallPic = (ImageView) findViewById(R.id.pic_small);
        Picasso.with(BookToActivity.this).load(pic)
                .placeholder(R.drawable.ic_stub).error(R.drawable.ic_error)
                .resize(240, 240).into(smallPic);

        textShow = (TextView) findViewById(R.id.text_show);

        addressLL = (LinearLayout) findViewById(R.id.btn_address);
        addressLL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A guest is sent to login and this screen is closed, so the order must be started
                // again.
                if (uu.checkUser(BookToActivity.this)) {
                    intent = new Intent(BookToActivity.this,
                            MyAddressActivity.class);
                    intent.putExtra("isCheck", true);
                    startActivity(intent);
                } else {
                    intent = new Intent(BookToActivity.this, LoginActivity.class);
                    finish();
                    startActivity(intent);
                }
            }

        });

        sendWay = 0;
        sendWayTV = (TextView) findViewById(R.id.sendWay);
        sendWayLL = (LinearLayout) findViewById(R.id.btn_sendWay);
        sendWayLL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        BookToActivity.this);
                builder.setItems(
                        getResources().getStringArray(R.array.sendWay),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                System.out.println(arg1);
                                // The position picked in R.array.sendWay becomes sendWay directly.
                                // Any position other than 0 or 1 leaves the previous choice
                                // unchanged.
                                if (arg1 == 0) {
                                    sendWay = 0;
                                    sendWayTV.setText("配送方式：商家发货");
                                } else if (arg1 == 1) {
                                    sendWay = 1;
                                    sendWayTV.setText("配送方式：买家自提");
                                }
                                arg0.dismiss();
                            }

                        });
                builder.show();
            }
        });

        bill = 0;
        billName = "";
        billForm = (LinearLayout) findViewById(R.id.form_bill);
        billET = (EditText) findViewById(R.id.input_bill);
        billTV = (TextView) findViewById(R.id.bill);
        billLL = (LinearLayout) findViewById(R.id.btn_bill);
        billLL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        BookToActivity.this);
                builder.setItems(getResources().getStringArray(R.array.bill),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                System.out.println(arg1);
                                if (arg1 == 0) {
                                    bill = 0;
                                    billTV.setText("发票信息：个人");
                                    // Only a company invoice shows the title input, and goToBook
                                    // reads it only when bill is 1.
                                    billForm.setVisibility(View.GONE);
                                } else if (arg1 == 1) {
                                    bill = 1;
                                    billTV.setText("发票信息：公司");
                                    billForm.setVisibility(View.VISIBLE);
                                }
                                arg0.dismiss();
                            }

                        });
                builder.show();
            }
        });

        show = "";
        // Cart example: foodIds {"3","0"}, foodNames {"Tea","Cake"} and foodNum {2,1} give
        // "Tea*2\n", because entries with id "0" are skipped.
        if (foodId == 0) {
            for (int i = 0; i < foodIds.length; i++) {
                if (!foodIds[i].equals("0")) {
                    show += foodNames[i] + "*" + foodNum[i] + "\n";
                }
            }
        } else {
            show = name + "*" + num;
        }
        textShow.setText(show);

        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToBook();
            }
        });
    }

    // 获取地址
    public void getAddressInfo() {
        // A new AjaxUtil is made on each call. With userId 7 the request path ends in
        // /Address/getAddress/id/7, and the reply goes to showInfoHandler.
        au = new AjaxUtil(BookToActivity.this, showInfoHandler);
        urlGetInfo = getResources().getString(R.string.url)
                + "/Address/getAddress/id/" + userId;
        au.ajax(urlGetInfo);
    }

    public void goToBook() {
        // 判断是否已经登录
        if (uu.checkUser(BookToActivity.this)) {
            // 得到用户对象
            JSONObject user = uu.getUser(BookToActivity.this);
            try {
                // 获取用户ID
                userId = user.getInt("id");
                // The checks run in a fixed order, so only the first missing field is reported.
                if (address.equals("")) {
                    u.toast("收货地址不能为空");
                } else {
                    if (userName.equals("")) {
                        u.toast("收货联系人不能为空");
                    } else {
                        if (tel.equals("")) {
                            u.toast("收货电话不能为空");
                        } else {
                            if (bill == 1) {
                                billName = billET.getText().toString();
                                if (billName.equals("")) {
                                    u.toast("发票抬头不能为空");
                                    return;
                                } else {// URL编码
                                    // The title is URL-encoded because it becomes a path segment
                                    // of the order URL.
                                    billName = fu.urlCode(billName);
                                }
                            }
                            // The network request runs off the main thread. Each tap starts a
                            // separate thread, so tapping twice can send two orders.
                            new Thread(getBookJsonRun).start();
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 先进行登录
            intent = new Intent(BookToActivity.this, LoginActivity.class);
            finish();
            startActivity(intent);
        }
    }

    // 创建订单的线程
    Runnable getBookJsonRun = new Runnable() {
        @Override
        public void run() {
            try {
                // Each submit runs on a fresh thread, so prepare is called once per thread. A
                // second prepare on the same thread would throw.
                Looper.prepare();
                String adress_Http = getResources().getString(R.string.url)
                        + "/Book/doBook";
                if (foodId == 0) {
                    adress_Http = getResources().getString(R.string.url)
                            + "/Book/doBookCar";
                    // Unlike the on-screen summary, all ids are sent, including "0". Example:
                    // .../Book/doBookCar/foodIds/3,0,/nums/2,1,/userId/7/sendWay/0/bill/0.
                    adress_Http += "/foodIds/" + getFoodIds();
                    adress_Http += "/nums/" + getFoodNums();
                } else {
                    adress_Http += "/foodId/" + foodId;
                    adress_Http += "/num/" + num;
                }
                adress_Http += "/userId/" + userId;
                adress_Http += "/sendWay/" + sendWay;
                adress_Http += "/bill/" + bill;
                // The billName segment is added only for a company invoice.
                if (bill == 1) {
                    adress_Http += "/billName/" + billName;
                }
                Log.v("url==", adress_Http);
                String res = HttpUtil.requestUrl(adress_Http);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("result", res);
                msg.setData(data);
                // The raw reply goes to the main-thread handler. If an exception is thrown first,
                // it is only printed, so the user gets no feedback.
                showBookHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 处理创建订单的结果
    Handler showBookHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            try {
                // A "msg" value of "error" means the order failed. Any other value is treated as
                // the new order's id.
                String r = new JSONObject(result).getString("msg");
                Log.v("result>>>>>>>>", r);
                if (r.equals("error")) {
                    u.toast("操作失败!");
                } else {
                    u.toast("创建订单成功！");
                    Intent intent = new Intent(BookToActivity.this,
                            BookInfoActivity.class);
                    intent.putExtra("id", r);
                    startActivity(intent);
                    // Finishing after starting the next screen means Back does not return to this
                    // form.
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every id is followed by a comma, so {"3","5"} gives "3,5,". An empty array gives "".
     */
    public String getFoodIds() {
        String foodIds2 = "";
        for (int i = 0; i < foodIds.length; i++) {
            foodIds2 += foodIds[i] + ",";
        }
        return foodIds2;
    }

    /**
     * This builds the counts the same way, so foodNum {2,1} gives "2,1,". Its position i matches
     * foodIds[i] in the URL.
     */
    public String getFoodNums() {
        String foodNums = "";
        for (int i = 0; i < foodNum.length; i++) {
            foodNums += foodNum[i] + ",";
        }
        return foodNums;
    }
}
