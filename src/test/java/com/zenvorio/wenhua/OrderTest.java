/*
 * Robolectric tests for the cart, checkout, orders, payment and address screens against the stub
 * ShopServer. Each test builds its own data by registering a fresh user and calling the server
 * over HTTP (user, cartUser, order), then drives the screens and compares their text and started
 * intents with the server's JSON read back through Ui.server(). Lists fill asynchronously, so list
 * waits for the adapter's row count and row forces a measure and layout before reading a child
 * view. Screens that must reload after a child screen closes are held in an ActivityController and
 * cycled through pause and resume.
 */
package com.zenvorio.wenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.ShopServer;

/** Cart, place order, orders, order detail and payment, my addresses, address form. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Names of products 2 and 5, which cartUser puts in the cart and order uses for orders.
	 */
	private static final String P2 = "书法·行书对联", P5 = "书法·隶书扇面";

	// The cart lists the server's rows; check, checkout, delete one, select all, delete selected, noData.
	@Test
	public void cart() throws Exception {
		int uid = cartUser();
		Activity a = Ui.start(CarActivity.class);
		ListView list = list(a, R.id.list_car, 2);
		// Row 1 is product 5 × 2, so the total is 96 × 2 = 192.0.
		check(row(list, 1));
		assertEquals("总额：￥192.0", Ui.text(a, R.id.text_count));
		assertEquals("结算（1）", Ui.text(a, R.id.book_btn));
		Ui.click(a, R.id.book_btn);
		Intent book = started(a, BookToActivity.class);
		// Only the checked row goes to checkout: id 5 with quantity 2.
		assertEquals("5*2", picked(book));
		assertEquals(P5, book.getStringArrayExtra("foodNames")[0]);

		// Row 0 is product 2; its delete button removes it from the server, and the list reloads
		// to one row.
		row(list, 0).findViewById(R.id.btn_del).performClick();
		Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertFalse(Ui.server().cartJson(uid).contains(P2));
		// Select all checks the remaining row: 96 × 2 = 192.0.
		a.findViewById(R.id.ll_count).findViewById(R.id.checkBox).performClick();
		assertEquals("总额：￥192.0", Ui.text(a, R.id.text_count));
		// btn_right deletes the selected rows; afterwards the server's cart must be empty.
		a.findViewById(R.id.btn_right).performClick();
		Ui.click(a, R.id.book_btn); // before the reload: nothing is checked any more
		assertEquals("请至少选择一个产品", Ui.toast());
		assertEquals("总额：￥0.0", Ui.text(a, R.id.text_count));
		// After the reload an empty cart shows the noData view.
		Ui.until(() -> a.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		assertEquals("{\"list\":[]}", Ui.server().cartJson(uid));
	}

	// The cart total is price × edited quantity over the checked rows; select all keeps edits (also in what
	// it books), none clears.
	@Test
	public void cartTotal() throws Exception {
		cartUser();
		Activity a = Ui.start(CarActivity.class);
		ListView list = list(a, R.id.list_car, 2);
		check(row(list, 0));
		// Row 0 alone is product 2 × 1 = 128.5.
		assertEquals("总额：￥128.5", Ui.text(a, R.id.text_count));
		// Two plus presses take the quantity from 1 to 3: 128.5 × 3 = 385.5.
		row(list, 0).findViewById(R.id.btn_plus).performClick();
		row(list, 0).findViewById(R.id.btn_plus).performClick();
		assertEquals("总额：￥385.5", Ui.text(a, R.id.text_count));
		// A view built for row 0 is reused for row 1; it must show row 1's quantity 2, not row 0's
		// edited 3.
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("2", ((TextView) recycled.findViewById(R.id.edit_num)).getText().toString()); // recycled: its own quantity
		check(row(list, 1));
		// Both rows checked: 385.5 + 192 = 577.5.
		assertEquals("总额：￥577.5", Ui.text(a, R.id.text_count));
		check(row(list, 0));
		// Unchecking row 0 leaves only product 5: 192.0.
		assertEquals("总额：￥192.0", Ui.text(a, R.id.text_count));
		CheckBox all = a.findViewById(R.id.ll_count).findViewById(R.id.checkBox);
		// Select all checks both rows again with the edited quantity kept: 577.5, and checkout
		// gets 2*3 and 5*2.
		all.performClick();
		assertEquals("总额：￥577.5", Ui.text(a, R.id.text_count));
		Ui.click(a, R.id.book_btn);
		assertEquals("2*3,5*2", picked(Ui.next(a)));
		// A second click on select all unchecks every row, so checkout is refused and no intent is
		// started.
		all.performClick();
		assertEquals("总额：￥0.0", Ui.text(a, R.id.text_count));
		Ui.click(a, R.id.book_btn);
		assertEquals("请至少选择一个产品", Ui.toast());
		assertEquals(null, Ui.next(a));
		TextView num = row(list, 1).findViewById(R.id.edit_num); // a cleared quantity counts as 0
		num.setText("");
		row(list, 1).findViewById(R.id.btn_plus).performClick();
		assertEquals("1", num.getText().toString());
		// After the plus press the quantity is 1, and the total shows 96.0 = 1 × 96.
		assertEquals("总额：￥96.0", Ui.text(a, R.id.text_count));
	}

	// Place order (and the address list's isCheck): default address, choose another, send way, company invoice (needs a
	// title), submit.
	@Test
	public void placeOrder() throws Exception {
		// The first address, 甲地, is the default, so it is shown first.
		int uid = user("甲地", "乙地");
		// The extras the cart's checkout passes: parallel arrays of ids, names and quantities,
		// plus a picture URL.
		Intent in = new Intent().putExtra("foodIds", new String[] {"5"}).putExtra("foodNames", new String[] {P5})
				.putExtra("foodNum", new int[] {2}).putExtra("pic", ShopServer.BASE + "/pic/food/f5.png");
		// The controller is kept so the screen can be paused and resumed after the address choice,
		// as it would be on return.
		ActivityController<BookToActivity> c = controller(BookToActivity.class, in);
		Activity a = c.get();
		Ui.until(() -> Ui.text(a, R.id.address).equals("当前地址：甲地"));
		assertEquals(P5 + "*2\n", Ui.text(a, R.id.text_show));

		Ui.click(a, R.id.btn_address);
		Intent choose = started(a, MyAddressActivity.class);
		// isCheck puts the address list in choosing mode; tapping a row there finishes it.
		assertTrue(choose.getBooleanExtra("isCheck", false));
		Activity addresses = Ui.follow(choose);
		ListView list = list(addresses, R.id.list_Lin, 2);
		list.performItemClick(row(list, 1), 1, 1);
		Ui.until(addresses::isFinishing);
		// Pausing and resuming lets the order screen pick up the chosen address, 乙地.
		c.pause().resume();
		Ui.until(() -> Ui.text(a, R.id.address).equals("当前地址：乙地"));

		Ui.click(a, R.id.btn_sendWay);
		// Item 1 of the send-way dialog is 买家自提; item 1 of the invoice dialog is 公司.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("配送方式：买家自提", Ui.text(a, R.id.sendWay));
		Ui.click(a, R.id.btn_bill);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("发票信息：公司", Ui.text(a, R.id.bill));
		Ui.click(a, R.id.btn_submit);
		// A company invoice with no title is rejected, and no order reaches the server.
		assertEquals("发票抬头不能为空", Ui.toast());
		assertEquals("{\"list\":[]}", Ui.server().ordersJson(uid));
		Ui.type(a, R.id.input_bill, "文华公司");
		Ui.click(a, R.id.btn_submit);
		Ui.toasted("创建订单成功！");
		JSONObject order = new JSONObject(Ui.server().ordersJson(uid)).getJSONArray("list").getJSONObject(0);
		assertEquals("乙地", order.getString("address"));
		// The order's demo joins the send way, the invoice type and the title.
		assertEquals("买家自提，发票：公司 文华公司", order.getString("demo"));
		assertEquals(P5 + "*2", order.getString("show"));
		Intent info = started(a, BookInfoActivity.class);
		assertEquals("" + order.getInt("id"), info.getStringExtra("id"));
	}

	// The user's orders; delete the checked one (a recycled row shows its own check); open one.
	@Test
	public void orders() throws Exception {
		int uid = user("甲地");
		// Two orders; the later one, product 2, is listed first, so row 0 is the second order.
		int first = order(uid, 5, 1), second = order(uid, 2, 1);
		Activity a = Ui.start(BookListActivity.class);
		ListView list = list(a, R.id.list_book, 2);
		assertTrue(Ui.texts(row(list, 0)).contains(P2 + "*1"));
		check(row(list, 0));
		View recycled = list.getAdapter().getView(1, row(list, 0), list); // row 0's view scrolled to the other order
		assertFalse(((CheckBox) recycled.findViewById(R.id.checkBox)).isChecked());
		Ui.click(a, R.id.btn_right);
		Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The trailing comma keeps the match exact, so id 1 does not match id 12.
		assertFalse(Ui.server().ordersJson(uid).contains("\"id\":" + second + ","));
		// The remaining row is the first order, and it opens detail with that id as a string.
		list.performItemClick(row(list, 0), 0, 0);
		Intent info = started(a, BookInfoActivity.class);
		assertEquals("" + first, info.getStringExtra("id"));
	}

	// Order detail → pay way with the order's amount → WeChat or Alipay → OkActivity shows unpaid.
	@Test
	public void pay() throws Exception {
		int uid = user("甲地");
		int id = order(uid, 5, 2);
		Activity info = Ui.start(BookInfoActivity.class, new Intent().putExtra("id", "" + id));
		WebView web = info.findViewById(R.id.infoWebView); // a tel link dials and the page stays, loaded once
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:010-64001234");
		assertEquals("tel:010-64001234", Ui.next(info).getDataString());
		assertEquals(ShopServer.BASE + "/show/Book/info/id/" + id, shadowOf(web).getLastLoadedUrl());
		// Loaded once with no reload, so handling the tel link left the page in place.
		assertEquals(0, shadowOf(web).getReloadInvocations());
		// The submit listener is set only after the detail loads, so the test waits for it.
		Ui.until(() -> info.findViewById(R.id.btn_submit).hasOnClickListeners());
		Ui.click(info, R.id.btn_submit);
		Intent payIntent = started(info, PayWayActivity.class);
		Activity pay = Ui.follow(payIntent);
		// Order of product 5 × 2: 96 × 2 = 192.0.
		assertEquals("￥192.0", Ui.text(pay, R.id.product_price));
		Ui.click(pay, R.id.weixin_pay);
		Ui.click(pay, R.id.queren_zf);
		Activity ok = Ui.follow(started(pay, OkActivity.class));
		assertEquals("订单" + id + "未支付（微信支付未完成付款）", Ui.text(ok, R.id.warning));
		// The same intent opens a new pay screen; with WeChat not chosen, confirming reports
		// Alipay.
		pay = Ui.follow(payIntent);
		Ui.click(pay, R.id.queren_zf);
		ok = Ui.follow(Ui.next(pay));
		assertEquals("订单" + id + "未支付（支付宝未完成付款）", Ui.text(ok, R.id.warning));
	}

	// My addresses: list, add through the form, tap to edit.
	@Test
	public void addresses() throws Exception {
		int uid = user("甲地");
		// Held as a controller so a pause and resume after the form makes the list reload.
		ActivityController<MyAddressActivity> c = controller(MyAddressActivity.class, new Intent());
		Activity a = c.get();
		ListView list = list(a, R.id.list_Lin, 1);
		assertTrue(Ui.texts(row(list, 0)).contains("甲地"));
		Ui.click(a, R.id.btn_right);
		// btn_right opens the form with no id, which adds a new address.
		Activity form = Ui.follow(started(a, MyAddressAddActivity.class));
		fill(form, "赵六", "13922223333", "乙地");
		Ui.click(form, R.id.submit);
		Ui.until(form::isFinishing);
		c.pause().resume();
		Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(Ui.texts(row(list, 1)).contains("乙地"));
		list.performItemClick(row(list, 1), 1, 1);
		Intent edit = started(a, MyAddressAddActivity.class);
		// The tapped row must open the form with the id of the user's second address on the
		// server.
		assertEquals(address(uid, 1).getInt("id"), edit.getIntExtra("id", 0));
	}

	// The address form edits (a bad mobile toasts, saves nothing) and deletes after the confirm
	// (its negative button deletes nothing).
	@Test
	public void addressForm() throws Exception {
		int uid = user("甲地");
		// Passing an existing address id opens the form in edit mode, filled from that address.
		Intent in = new Intent().putExtra("id", address(uid, 0).getInt("id"));
		Activity form = Ui.start(MyAddressAddActivity.class, in);
		Ui.until(() -> Ui.text(form, R.id.edit_address).equals("甲地"));
		// A ten-digit mobile number fails validation, and nothing is saved.
		fill(form, "王五", "1381111222", "丙地");
		Ui.click(form, R.id.submit);
		assertEquals("手机号码格式错误", Ui.toast());
		// With eleven digits the save succeeds and the form closes.
		Ui.type(form, R.id.edit_tel, "13811112222");
		Ui.click(form, R.id.submit);
		Ui.until(form::isFinishing);
		assertEquals("丙地", address(uid, 0).getString("address"));

		Activity del = Ui.start(MyAddressAddActivity.class, in);
		// In edit mode btn_right asks for confirmation before deleting.
		Ui.click(del, R.id.btn_right);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Thread.sleep(300); // a stray delete request would land by now
		Ui.until(() -> !confirm.isShowing());
		assertFalse(del.isFinishing());
		assertEquals("丙地", address(uid, 0).getString("address"));
		Ui.click(del, R.id.btn_right);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.until(del::isFinishing);
		// The positive button deletes the only address, leaving the server's list empty.
		assertEquals("{\"list\":[]}", Ui.server().addressesJson(uid));
	}

	/** Registers and logs in a new user with these addresses (the first is the default); returns its id. */
	private static int user(String... addresses) throws Exception {
		// Ui.logIn returns the user's JSON, whose id the address and order calls need.
		int uid = new JSONObject(Ui.logIn(Ui.newUser())).getInt("id");
		for (String a : addresses) {
			// Writing a body makes HttpURLConnection send a POST; the Chinese values are
			// URL-encoded as UTF-8, and any status other than 200 fails the setup.
			HttpURLConnection h = (HttpURLConnection) new URL(ShopServer.BASE + "/api/Address/doAddress").openConnection();
			h.setDoOutput(true);
			try (OutputStream o = h.getOutputStream()) {
				o.write(("userId=" + uid + "&name=" + URLEncoder.encode("王五", UTF_8) + "&tel=13811112222&address="
						+ URLEncoder.encode(a, UTF_8) + "&demo=").getBytes(UTF_8));
			}
			assertEquals(200, h.getResponseCode());
		}
		return uid;
	}

	/** A new user whose cart holds product 2 (￥128.5) × 1 and product 5 (￥96) × 2. */
	private static int cartUser() throws Exception {
		int uid = user();
		// Each GET adds one product line to the user's cart with its quantity.
		Ui.get("/Book/doCar/userId/" + uid + "/foodId/2/num/1");
		Ui.get("/Book/doCar/userId/" + uid + "/foodId/5/num/2");
		return uid;
	}

	private static int order(int uid, int foodId, int num) throws Exception {
		String r = Ui.get("/Book/doBook/foodId/" + foodId + "/num/" + num + "/userId/" + uid + "/sendWay/0/bill/0");
		// The server returns the new order's id in the msg field.
		return new JSONObject(r).getInt("msg");
	}

	private static JSONObject address(int uid, int k) throws Exception {
		// Address k in the server's order for this user, with 0 being the default.
		return new JSONObject(Ui.server().addressesJson(uid)).getJSONArray("list").getJSONObject(k);
	}

	private static <T extends Activity> ActivityController<T> controller(Class<T> c, Intent in) {
		// setClass gives the intent an explicit component, and setup drives the activity through
		// create, start and resume.
		return Robolectric.buildActivity(c, in.setClass(RuntimeEnvironment.getApplication(), c)).setup();
	}

	/** Waits for the list to show n rows. */
	private static ListView list(Activity a, int id, int n) {
		ListView list = a.findViewById(id);
		// The adapter can stay null until the first load arrives, so both are checked.
		Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/** Row k of the list, after the layout pass a screen would make. */
	private static View row(ListView list, int k) {
		// An exact 480 × 1600 pass lays out the rows, so getChildAt finds them; rows off that
		// height would be absent.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list.getChildAt(k);
	}

	private static void check(View row) {
		// performClick toggles the box and fires its listener, as a tap does.
		row.findViewById(R.id.checkBox).performClick();
	}

	private static void fill(Activity form, String name, String tel, String address) {
		Ui.type(form, R.id.edit_name, name);
		Ui.type(form, R.id.edit_tel, tel);
		Ui.type(form, R.id.edit_address, address);
	}

	/** The intent the activity started, which must open c. */
	private static Intent started(Activity a, Class<?> c) {
		Intent i = Ui.next(a);
		// Fails if the intent opens any screen other than c.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The checkout's items as sorted "id*num" pairs. */
	private static String picked(Intent book) {
		String[] ids = book.getStringArrayExtra("foodIds");
		int[] nums = book.getIntArrayExtra("foodNum");
		TreeSet<String> s = new TreeSet<>();
		// ids and nums are parallel arrays; the TreeSet sorts the pairs, e.g. ids {"5","2"} with
		// nums {2,3} become "2*3,5*2", whatever order the rows were checked in.
		for (int k = 0; k < ids.length; k++) {
			s.add(ids[k] + "*" + nums[k]);
		}
		return String.join(",", s);
	}
}
