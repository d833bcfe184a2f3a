package com.zenvorio.wenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenvorio.wenhua.pojo.DataFood;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Product list, search, product detail and a company's products. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
	private static final String BASE = "http://127.0.0.1:18765";

	/** A category from home lists its products; tapping row p opens product p-1's detail. */
	@Test
	public void listByCategoryOpensProduct() throws Exception {
		Ui.server();
		ListActivity a = Ui.start(ListActivity.class, new Intent().putExtra("typeId", 1).putExtra("title", "书法"));
		ListView list = a.findViewById(R.id.list_Lin);
		settled();
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9), ids(list));
		String row = Ui.texts(list.getAdapter().getView(3, null, list));
		assertTrue(row, row.startsWith("书法·楷书千字文\n") && row.contains("作者：王墨林\n机构：墨韵书画院\n"));
		assertEquals(View.GONE, more(list).getVisibility());

		list.performItemClick(null, 3, 3);
		Intent info = Ui.next(a);
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(3, info.getIntExtra("id", 0));
		assertEquals("书法·楷书千字文", info.getStringExtra("name"));
		assertEquals(1, info.getIntExtra("companyId", 0));
	}

	/** A typed keyword and a preset keyword each open the list of their matches. */
	@Test
	public void searchTypedAndPreset() throws Exception {
		Ui.server();
		SoActivity so = Ui.start(SoActivity.class);
		Ui.type(so, R.id.input_so, "齐白石");
		Ui.click(so, R.id.btn_so);
		ListActivity typed = Ui.follow(Ui.next(so));
		ListView list = typed.findViewById(R.id.list_Lin);
		settled();
		assertEquals(List.of(11), ids(list));

		GridView grid = so.findViewById(R.id.GridViewKw);
		grid.performItemClick(null, 1, 1);
		Intent preset = Ui.next(so);
		assertEquals(ListActivity.class.getName(), preset.getComponent().getClassName());
		assertEquals("自由女神", preset.getStringExtra("kw"));
		assertEquals("搜索结果", preset.getStringExtra("title"));
	}

	/**
	 * A pull-down sent before a slow server's first reply still shows the list; "more" appends
	 * page 2 and hides; a pull-down refresh goes back to page 1 and its counter; a type shows its products.
	 */
	@Test
	public void listPagingAndRefresh() throws Exception {
		ListActivity a;
		ListView list;
		synchronized (Ui.server()) { // the server answers nothing until this block ends
			a = Ui.start(ListActivity.class);
			list = a.findViewById(R.id.list_Lin);
			pullDown(list);
			Thread.sleep(1500); // the refresh task's second
			shadowOf(Looper.getMainLooper()).idle();
		}
		settled();
		assertEquals(range(1, 20), ids(list));
		assertEquals(View.VISIBLE, more(list).getVisibility());

		more(list).performClick();
		settled();
		assertEquals(range(1, 25), ids(list));
		assertEquals(View.GONE, more(list).getVisibility());

		pullDown(list);
		settled();
		assertEquals(range(1, 20), ids(list));
		assertEquals(View.VISIBLE, more(list).getVisibility());
		more(list).performClick();
		settled();
		assertEquals(range(1, 25), ids(list));

		ListView types = a.findViewById(R.id.list_type); // only the first types fit on the screen
		types.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		types.layout(0, 0, 100, 60);
		types.performItemClick(types.getChildAt(0), 0, 0);
		settled();
		assertEquals(range(1, 9), ids(list));
	}

	/** Province, author and organisation spinners narrow the category to exactly their matches. */
	@Test
	public void listFilters() throws Exception {
		Ui.server();
		ListActivity a = Ui.start(ListActivity.class, new Intent().putExtra("typeId", 2).putExtra("title", "国画"));
		ListView list = a.findViewById(R.id.list_Lin);
		Spinner address = a.findViewById(R.id.select_address);
		Spinner author = a.findViewById(R.id.select_author);
		Spinner company = a.findViewById(R.id.select_company);
		settled();
		assertEquals(range(10, 18), ids(list));

		choose(list, author, 3, range(10, 17));
		choose(list, company, 3, List.of(15, 16, 17));
		choose(list, address, 3, List.of(15, 16));
	}

	/** The detail page, name, picture, stock; add to cart, buy now, shop, cart, a shop link and a tel link. */
	@Test
	public void productDetail() throws Exception {
		String json = Ui.logIn(Ui.newUser());
		int userId = new JSONObject(json).getInt("id");
		InfoActivity a = Ui.start(InfoActivity.class, new Intent().putExtra("id", 3).putExtra("pic", "f3.png")
				.putExtra("name", "书法·楷书千字文").putExtra("companyId", 1));
		WebView web = a.findViewById(R.id.infoWebView);
		assertEquals(BASE + "/show/Food/info/id/3", shadowOf(web).getLastLoadedUrl());
		assertEquals(0, shadowOf(web).getReloadInvocations()); // loaded once, not reloaded over
		ImageView pic = a.findViewById(R.id.pic_small);
		ticking(() -> pic.getDrawable().getIntrinsicWidth() == 240);
		assertEquals("书法·楷书千字文", Ui.text(a, R.id.text_name));
		assertEquals("当前库存 12 件", Ui.text(a, R.id.text_num));

		Ui.click(a, R.id.car_btn);
		assertEquals(View.VISIBLE, a.findViewById(R.id.book_form).getVisibility());
		Ui.click(a, R.id.btn_plus);
		Ui.click(a, R.id.btn_submit);
		Ui.toasted("添加购物车成功");
		assertEquals(CarActivity.class.getName(), Ui.nextName(a));
		JSONObject held = new JSONObject(Ui.server().cartJson(userId)).getJSONArray("list").getJSONObject(0);
		assertEquals(3, held.getInt("id"));
		assertEquals(2, held.getInt("bookNum"));

		Ui.click(a, R.id.book_btn);
		Ui.click(a, R.id.btn_submit);
		Intent book = Ui.next(a);
		assertEquals(BookToActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(3, book.getIntExtra("foodId", 0));
		assertEquals("2", book.getStringExtra("num"));

		Ui.click(a, R.id.shop_btn);
		Intent shop = Ui.next(a);
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(1, shop.getIntExtra("companyId", 0));
		Ui.click(a, R.id.car_show_btn);
		assertEquals(CarActivity.class.getName(), Ui.nextName(a));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BASE + "/goToShop/1");
		Intent link = Ui.next(a);
		assertEquals(ShopActivity.class.getName(), link.getComponent().getClassName());
		assertEquals(1, link.getIntExtra("companyId", 0));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:010-64001234");
		assertEquals("tel:010-64001234", Ui.next(a).getDataString());
		assertEquals(BASE + "/show/Food/info/id/3", shadowOf(web).getLastLoadedUrl()); // the page stays
	}

	/** Quantity − stops at 1, an empty or 0 quantity toasts, and with no user the cart asks for login. */
	@Test
	public void detailQuantityAndLoginGate() throws Exception {
		Ui.server();
		Ui.prefs("userdata").edit().clear().commit();
		InfoActivity a = Ui.start(InfoActivity.class, new Intent().putExtra("id", 3).putExtra("companyId", 1));
		Ui.click(a, R.id.car_btn);
		Ui.click(a, R.id.btn_minus);
		assertEquals("1", Ui.text(a, R.id.edit_num));
		Ui.click(a, R.id.btn_plus);
		Ui.click(a, R.id.btn_plus);
		Ui.click(a, R.id.btn_minus);
		assertEquals("2", Ui.text(a, R.id.edit_num));

		Ui.type(a, R.id.edit_num, "");
		Ui.click(a, R.id.btn_submit);
		Ui.toasted("请填写数字");
		Ui.type(a, R.id.edit_num, "0");
		Ui.click(a, R.id.btn_submit);
		Ui.toasted("数量不能为0");
		assertEquals(null, Ui.next(a));

		Ui.type(a, R.id.edit_num, "1");
		Ui.click(a, R.id.btn_submit);
		assertEquals(LoginActivity.class.getName(), Ui.nextName(a));
		assertTrue(a.isFinishing());
	}

	/** A company's name, address and products; the tel button dials its number. */
	@Test
	public void companyProducts() throws Exception {
		Ui.server();
		ProjectProductActivity a = Ui.start(ProjectProductActivity.class, new Intent().putExtra("id", 1));
		ListView list = a.findViewById(R.id.list_Lin);
		Ui.until(() -> Ui.text(a, R.id.title).equals("墨韵书画院") && list.getAdapter() != null);
		assertEquals("北京市东城区美术馆后街8号", Ui.text(a, R.id.address));
		assertEquals(List.of(1, 2, 3, 4, 5, 10, 11, 12, 13, 14), ids(list));
		Ui.click(a, R.id.btn_tel);
		Intent dial = Ui.next(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-64001234", dial.getDataString());
	}

	/** A company with no tel toasts on the tel button, and one with no products shows noData. */
	@Test
	public void companyWithoutTelOrProducts() throws Exception {
		Ui.server();
		ProjectProductActivity a = Ui.start(ProjectProductActivity.class, new Intent().putExtra("id", 4));
		Ui.until(() -> Ui.text(a, R.id.title).equals("新开画廊")
				&& a.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		Ui.click(a, R.id.btn_tel);
		Ui.toasted("没有找到对应号码");
		assertEquals(null, Ui.next(a));
	}

	/** The products the list shows, by id (the list's header and footer rows are skipped). */
	private static List<Integer> ids(ListView list) {
		List<Integer> out = new ArrayList<>();
		if (list.getAdapter() == null) {
			return out;
		}
		for (int p = 0; p < list.getCount(); p++) {
			if (list.getItemAtPosition(p) instanceof DataFood) {
				out.add(((DataFood) list.getItemAtPosition(p)).getId());
			}
		}
		return out;
	}

	private static List<Integer> range(int from, int to) {
		List<Integer> out = new ArrayList<>();
		for (int i = from; i <= to; i++) {
			out.add(i);
		}
		return out;
	}

	/** The list's "更多" footer button. */
	private static Button more(ListView list) {
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
		return (Button) footer.getChildAt(0);
	}

	/** Drags the list down by 200 px from its top and lets go. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 110, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 210, 0));
	}

	/** Picks a spinner entry and waits until the list shows exactly these products. */
	private static void choose(ListView list, Spinner spinner, int position, List<Integer> expected)
			throws InterruptedException {
		// Robolectric's spinner shadow would also call the listener itself; a device only selects.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			spinner.setSelection(position);
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		settled();
		assertEquals(expected, ids(list));
	}

	/**
	 * Waits until the list has stopped reloading: nothing runs ListActivity's code off the main
	 * thread (its one-second reload tasks and their requests) and the main looper is idle, for
	 * five polls in a row. Opening the list reloads it once per spinner, one second each.
	 */
	private static void settled() throws InterruptedException {
		long end = System.nanoTime() + 40_000_000_000L;
		for (int quiet = 0; quiet < 5; quiet = busy() ? 0 : quiet + 1) {
			assertTrue("the list never settled", System.nanoTime() < end);
			Thread.sleep(20);
		}
	}

	private static boolean busy() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (t.getKey() != Thread.currentThread() && e.getClassName().startsWith(ListActivity.class.getName())) {
					return true;
				}
			}
		}
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Like Ui.until, but lets the clock run, for Picasso's delayed batches. */
	private static void ticking(BooleanSupplier cond) {
		Ui.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return cond.getAsBoolean();
		});
	}
}
