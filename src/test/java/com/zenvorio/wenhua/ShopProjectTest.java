package com.zenvorio.wenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvorio.wenhua.pojo.DataProject;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The shop, the project list and the project detail. */
@RunWith(RobolectricTestRunner.class)
public class ShopProjectTest {
	private static final String SHOW = "http://127.0.0.1:18765/show";

	private static Intent with(String key, int value) {
		return new Intent().putExtra(key, value);
	}

	/** Waits until the list has n rows. */
	private static ListView list(Activity a, int id, int n) {
		ListView l = a.findViewById(id);
		Ui.until(() -> l.getAdapter() != null && l.getAdapter().getCount() == n);
		return l;
	}

	/** Row i as the list's adapter draws it. */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// The shop of company 1 as InfoActivity opens it; each tab opens the next with the
	// same company, the current tab is not clickable, a news item opens its article page.
	@Test
	public void shopTabsAndNews() throws Exception {
		Ui.server();
		Activity a = Ui.start(ShopActivity.class, with("companyId", 1));
		int[] tabs = {R.id.btn_shop_home, R.id.btn_shop_project, R.id.btn_shop_food, R.id.btn_shop_news};
		Class<?>[] screens = {ShopActivity.class, ShopProjectActivity.class, ShopFoodActivity.class,
				ShopNewsActivity.class};
		for (int t = 0; t < 4; t++) {
			Activity s = a;
			assertEquals(screens[t], s.getClass());
			Ui.until(() -> Ui.text(s, R.id.name).equals("墨韵书画院"));
			assertEquals("￥12800.5", Ui.text(s, R.id.money));
			assertFalse(s.findViewById(tabs[t]).isClickable());
			if (t == 3) {
				break;
			}
			Ui.click(s, tabs[t + 1]);
			Intent next = Ui.next(s);
			assertEquals(screens[t + 1].getName(), next.getComponent().getClassName());
			assertEquals(1, next.getIntExtra("companyId", 0));
			assertTrue(s.isFinishing());
			a = Ui.follow(next);
		}
		ListView news = list(a, R.id.list_news, 2);
		assertEquals("书法公开课报名开始", rowText(row(news, 1), R.id.title));
		news.performItemClick(row(news, 1), 1, 1);
		Intent page = Ui.next(a);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(SHOW + "/Article/info/id/2", page.getStringExtra("url"));
		Ui.click(a, R.id.btn_shop_home);
		assertEquals(ShopActivity.class.getName(), Ui.nextName(a));
	}

	// Every shop screen toasts "没找到店铺" and closes, with no companyId and with one the
	// server does not know (msg null).
	@Test
	public void shopScreensWithoutShopClose() {
		Ui.server();
		for (Class<? extends Activity> c : List.of(ShopActivity.class, ShopProjectActivity.class,
				ShopFoodActivity.class, ShopNewsActivity.class)) {
			ShadowToast.reset();
			Activity missing = Ui.start(c);
			assertEquals(c.getSimpleName(), "没找到店铺", Ui.toast());
			assertTrue(missing.isFinishing());
			ShadowToast.reset();
			Activity unknown = Ui.start(c, with("companyId", 99));
			Ui.toasted("没找到店铺");
			assertTrue(c.getSimpleName(), unknown.isFinishing());
		}
	}

	// Type 2's projects as the project-type list opens them: amount, target, percent, the
	// slide of the type's products, and the detail and buy buttons.
	@Test
	public void projectListOfType() throws Exception {
		Ui.server();
		Activity a = Ui.start(ProjectListActivity.class, with("typeId", 2).putExtra("pic", "pt2.png"));
		ListView l = list(a, R.id.list_Lin, 2);
		Ui.until(() -> a.findViewById(R.id.slide_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.bigPic).getVisibility());
		View first = row(l, 0);
		assertEquals("乡村美术课堂", rowText(first, R.id.name));
		assertEquals("23500.0", rowText(first, R.id.count));
		assertEquals("目标金额：￥20000.0", rowText(first, R.id.last));
		assertEquals("117", rowText(first, R.id.percent));
		View second = row(l, 1);
		assertEquals("青少年书法营", rowText(second, R.id.name));
		assertEquals("85", rowText(second, R.id.percent));
		second.findViewById(R.id.btn_info).performClick();
		Intent info = Ui.next(a);
		assertEquals(ProjectInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(4, info.getIntExtra("id", 0));
		second.findViewById(R.id.btn_buy).performClick();
		Intent buy = Ui.next(a);
		assertEquals(InfoActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(2, buy.getIntExtra("id", 0));
	}

	// Only the first true flag (end, isNew, isNear, isLast) filters, and typeId is added.
	@Test
	public void projectListUsesFirstFlagAndType() {
		Ui.server();
		Activity fresh = Ui.start(ProjectListActivity.class, with("typeId", 3).putExtra("isNew", true)
				.putExtra("isNear", true).putExtra("isLast", true));
		assertEquals("城市雕塑巡展,民间木雕展", names(list(fresh, R.id.list_Lin, 2)));
		Activity near = Ui.start(ProjectListActivity.class,
				with("typeId", 3).putExtra("isNear", true).putExtra("isLast", true));
		assertEquals("民间木雕展,城市雕塑巡展", names(list(near, R.id.list_Lin, 2)));
		Activity end = Ui.start(ProjectListActivity.class,
				new Intent().putExtra("end", true).putExtra("isNew", true));
		assertEquals("水墨公益画展,乡村美术课堂,古籍修复计划", names(list(end, R.id.list_Lin, 3)));
	}

	private static String names(ListView l) {
		ListAdapter ad = l.getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			b.append(i > 0 ? "," : "").append(rowText(row(l, i), R.id.name));
		}
		return b.toString();
	}

	// DataProject.getPojo's percent = count * 100 / last, Infinity for last 0 (NaN for 0/0).
	@Test
	public void projectPercent() throws Exception {
		assertEquals(25f, percent(30, 120), 0f);
		assertEquals(Float.POSITIVE_INFINITY, percent(30, 0), 0f);
		assertTrue(Float.isNaN(percent(0, 0)));
	}

	private static float percent(double count, double last) throws Exception {
		JSONObject jo = new JSONObject(Ui.get("/Project/getInfo/id/3")).getJSONObject("msg");
		jo.put("count", count).put("last", last);
		return new DataProject().getPojo(jo).getPercent();
	}

	// Project 4's page; its product button, once the info arrived, and the page's product
	// link open product 2.
	@Test
	public void projectDetail() throws Exception {
		Ui.server();
		Activity a = Ui.start(ProjectInfoActivity.class, with("id", 4));
		WebView web = a.findViewById(R.id.infoWebView);
		assertEquals(SHOW + "/Project/info/id/4", shadowOf(web).getLastLoadedUrl());
		Intent[] got = new Intent[1];
		Ui.until(() -> {
			Ui.click(a, R.id.btn_product);
			return (got[0] = Ui.next(a)) != null;
		});
		assertEquals(InfoActivity.class.getName(), got[0].getComponent().getClassName());
		assertEquals(2, got[0].getIntExtra("id", 0));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://127.0.0.1:18765/gotoFood/2"));
		Intent link = Ui.next(a);
		assertEquals(InfoActivity.class.getName(), link.getComponent().getClassName());
		assertEquals(2, link.getIntExtra("id", 0));
	}

	// A page's phone link opens the dialer and its product link the product; the page stays.
	@Test
	public void projectPageLinksKeepThePage() {
		Ui.server();
		Activity a = Ui.start(ProjectInfoActivity.class, with("id", 4));
		WebView web = a.findViewById(R.id.infoWebView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		for (String link : new String[] {"tel:01088886666", "http://127.0.0.1:18765/gotoFood/2"}) {
			assertTrue(client.shouldOverrideUrlLoading(web, link));
			assertNotNull(link, Ui.next(a));
			assertEquals(link, SHOW + "/Project/info/id/4", shadowOf(web).getLastLoadedUrl());
		}
	}
}
