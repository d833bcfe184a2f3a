/*
 * Shows an order's subject, price and description from the launching intent and lets the user pick
 * Alipay or WeChat Pay, then confirms the payment. The `way` field and the two check boxes change
 * together, only through setWay, and Alipay is selected at start. The confirm button calls
 * PayService.pay with the chosen way, the order number and the fee. The result becomes a message
 * passed to OkActivity as the "warning" extra, and this screen then finishes.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zenvorio.wenhua.util.IncludeUtil;
import com.zenvorio.wenhua.util.Util;

import stub.pay.PayService;

/**
 * 选择支付方式：支付宝或微信支付，确认后显示支付结果
 */
@SuppressLint("HandlerLeak")
public class PayWayActivity extends Activity {
	private static final String WAY_ALIPAY = "alipay";
	private static final String WAY_WECHAT = "wechat";

	IncludeUtil iu;
	Util u;
	String outTradeNo;
	String totalFee;
	/**
	 * Payment channel passed to PayService.pay; it changes only through setWay, so it always
	 * matches the checked box.
	 */
	String way = WAY_ALIPAY;
	CheckBox alipayCB;
	CheckBox wechatCB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_pay_way);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_center);
		iu = new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle("选择支付方式");
		u = new Util(this);

		Intent getIntent = getIntent();
		outTradeNo = getIntent.getStringExtra("out_trade_no");
		// The fee stays as the text it was received as: it is shown after "￥" and passed to pay
		// unchanged.
		totalFee = getIntent.getStringExtra("total_fee");
		u.setTextView(R.id.product_subject, getIntent.getStringExtra("subject"));
		u.setTextView(R.id.product_price, "￥" + totalFee);
		u.setTextView(R.id.product_body, getIntent.getStringExtra("body"));

		// Both boxes must be found before the setWay call below, because setWay sets each of them.
		alipayCB = (CheckBox) findViewById(R.id.alpay_zf);
		wechatCB = (CheckBox) findViewById(R.id.wechat_zf);
		// 默认支付宝
		setWay(WAY_ALIPAY);

		// The whole row is the click target, so tapping anywhere on it selects that way.
		LinearLayout alipay = (LinearLayout) findViewById(R.id.alipay);
		alipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWay(WAY_ALIPAY);
			}
		});
		LinearLayout weixinPay = (LinearLayout) findViewById(R.id.weixin_pay);
		weixinPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWay(WAY_WECHAT);
			}
		});

		Button btnPay = (Button) findViewById(R.id.queren_zf);
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	// 选中一种支付方式，另一种取消选中
	private void setWay(String way) {
		this.way = way;
		alipayCB.setChecked(WAY_ALIPAY.equals(way));
		wechatCB.setChecked(WAY_WECHAT.equals(way));
	}

	/**
	 * Asks the payment service and shows its answer on OkActivity. The service here is the
	 * stand-in in stubs/, which answers at once, so it is called on the main thread.
	 */
	private void pay() {
		boolean paid = PayService.pay(way, outTradeNo, totalFee);
		// Any way other than WeChat is named 支付宝 in the message.
		String wayName = WAY_WECHAT.equals(way) ? "微信支付" : "支付宝";
		String warning;
		if (paid) {
			warning = "订单" + outTradeNo + "支付成功";
		} else {
			warning = "订单" + outTradeNo + "未支付（" + wayName + "未完成付款）";
		}
		Intent intent = new Intent(PayWayActivity.this, OkActivity.class);
		intent.putExtra("warning", warning);
		startActivity(intent);
		// Finishing removes the payment screen from the back stack, so going back from OkActivity
		// does not return here.
		finish();
	}
}
