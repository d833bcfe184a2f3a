/*
 * Robolectric tests that start the app's screens against the stub server from Ui.server(), wait
 * for their asynchronous loads with Ui.until, then click views and check the intent each screen
 * queued, the toast shown, or what it stored. Home's category sections are found by child index
 * under R.id.main, so the helpers section and grid depend on that layout order. tap idles the main
 * looper around each item click, and back sends a full key press. updateCheck changes the shared
 * server's version and puts it back in a finally block, so the tests that follow still see "1.0".
 */
package com.zenvorio.wenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, update check, footer, city choice and the projects tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The toast each non-closing back press must show; backTwice compares it with Ui.toast after
	 * every press.
	 */
	private static final String EXIT = "再按一次返回键退出文化艺术";

	/** Home shows slides, counts, project types, categories with top three; each tap opens its screen. */
	@Test
	public void home() throws Exception {
		// loadedHome waits for every section, so the counts and lists asserted below no longer
		// change.
		MainActivity home = loadedHome();
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.slide_view)).getChildCount());
		assertEquals("完成项目\n3", Ui.text(home, R.id.text_project_end));
		assertEquals("最新项目\n3", Ui.text(home, R.id.text_project_new));
		assertEquals("所有宝贝\n25", Ui.text(home, R.id.text_food_all));
		assertEquals("最新宝贝\n6", Ui.text(home, R.id.text_food_new));
		assertEquals("文化传承\n艺术教育\n公益展览\n", Ui.texts(home.findViewById(R.id.list_project)));
		assertEquals("书法\n国画\n雕塑\n油画\n", Ui.texts(home.findViewById(R.id.GridViewType)));
		// In the first category each product gives a name line and a price line, so three products
		// give six lines.
		assertEquals("书法·竹简临本\n￥450.0\n书法·福字中堂\n￥66.0\n书法·心经手卷\n￥1680.0\n", Ui.texts(grid(home, 0)));
		// names reads only R.id.name, so other text in these cells does not affect the result.
		assertEquals("国画·秋山行旅\n国画·雪景寒林\n国画·墨竹图\n", names(grid(home, 1)));
		assertEquals("雕塑·铜鎏金马踏飞燕\n雕塑·石刻狮子\n雕塑·紫砂仕女\n", names(grid(home, 2)));
		// The fourth section exists (main has four children), but its grid holds no products.
		assertEquals(0, grid(home, 3).getCount());

		// The second type, 国画, must open ListActivity with typeId 2 and its name as the title.
		tap(home.findViewById(R.id.GridViewType), 1);
		Intent list = Ui.next(home);
		assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getIntExtra("typeId", 0));
		assertEquals("国画", list.getStringExtra("title"));
		// The third section's "more" button opens the list for typeId 3.
		section(home, 2).findViewById(R.id.more).performClick();
		list = Ui.next(home);
		assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(3, list.getIntExtra("typeId", 0));
		// The third product of the second category opens InfoActivity with product id 16 and
		// companyId 3 from the stub data.
		tap(grid(home, 1), 2);
		Intent info = Ui.next(home);
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(16, info.getIntExtra("id", 0));
		assertEquals(3, info.getIntExtra("companyId", 0));

		// buttons and flags pair by index, e.g. i = 1 clicks btn_project_new, which must set isNew
		// true and leave end, isNear and isLast false (false is also the default read for an
		// absent extra).
		int[] buttons = { R.id.btn_project_end, R.id.btn_project_new, R.id.btn_project_near, R.id.btn_project_last };
		String[] flags = { "end", "isNew", "isNear", "isLast" };
		for (int i = 0; i < 4; i++) {
			Ui.click(home, buttons[i]);
			Intent projects = Ui.next(home);
			assertEquals(ProjectListActivity.class.getName(), projects.getComponent().getClassName());
			for (String f : flags) {
				// The flag name is the assertion message, so a failure names the wrong extra.
				assertEquals(f, f.equals(flags[i]), projects.getBooleanExtra(f, false));
			}
		}
		Ui.click(home, R.id.input_so);
		assertEquals(SoActivity.class.getName(), Ui.nextName(home));
		Ui.click(home, R.id.btn_address);
		assertEquals(AddressActivity.class.getName(), Ui.nextName(home));
		// None of these navigations finishes home, unlike the footer tabs in footer.
		assertFalse(home.isFinishing());
	}

	/** Back: one back toasts and stays; after 2 s it toasts again; a second within 2 s closes. */
	@Test
	public void backTwice() throws InterruptedException {
		// No loaded data is needed here, so home is started without waiting on loadedHome.
		Ui.server();
		MainActivity home = Ui.start(MainActivity.class);
		back(home);
		assertEquals(EXIT, Ui.toast());
		assertFalse(home.isFinishing());
		Thread.sleep(2100); // the app reads System.currentTimeMillis, which Robolectric leaves real in app classes
		// The reset clears the recorded toast, so the next Ui.toast reports only what the
		// following press shows.
		ShadowToast.reset();
		back(home);
		assertEquals(EXIT, Ui.toast());
		assertFalse(home.isFinishing());
		ShadowToast.reset();
		// This press comes within 2 s of the previous one, so it closes home and shows no toast.
		back(home);
		assertNull(Ui.toast());
		assertTrue(home.isFinishing());
	}

	/** Settings with an equal version toasts "已经是最新版本"; home with another version offers the download. */
	@Test
	public void updateCheck() throws Exception {
		Ui.logIn(Ui.TEL);
		SetActivity set = Ui.start(SetActivity.class);
		assertEquals("1.0", Ui.text(set, R.id.text_version));
		Ui.click(set, R.id.btn_version);
		Ui.toasted("已经是最新版本");
		// With an equal version no dialog is shown, only the toast.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		try {
			Ui.server().version = "2.0";
			MainActivity home = Ui.start(MainActivity.class);
			// Home checks the version on start, and the answer arrives asynchronously, so the test
			// waits for the dialog.
			Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本，是否下载？", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling runs the work posted by the positive button before the started intent is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent download = Ui.next(home);
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(home.getString(R.string.url_version_download), download.getDataString());
		} finally {
			Ui.server().version = "1.0";
		}
	}

	/** With a user stored, each tab opens its screen in place of this one; the current tab is marked and not clickable. */
	@Test
	public void footer() {
		Ui.server();
		Ui.logIn(Ui.TEL);
		MainActivity home = Ui.start(MainActivity.class);
		// Home marks its own tab.
		assertMarked(home, R.id.btnHome);
		Ui.click(home, R.id.btnProject);
		assertEquals(ProjectActivity.class.getName(), Ui.nextName(home));
		// A tab replaces the current screen, so home finishes; compare footerNeedsUser, where
		// login opens on top.
		assertTrue(home.isFinishing());

		assertMarked(Ui.start(ProjectActivity.class), R.id.btnProject);
		int[] tabs = { R.id.btnHome, R.id.btnProduct, R.id.btnCar, R.id.btnMe };
		Class<?>[] screens = { MainActivity.class, ListActivity.class, CarActivity.class, MeActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			// A fresh ProjectActivity is started for each tab, because each click finishes the one
			// before.
			ProjectActivity p = Ui.start(ProjectActivity.class);
			Ui.click(p, tabs[i]);
			assertEquals(screens[i].getName(), Ui.nextName(p));
			assertTrue(p.isFinishing());
		}
	}

	/** The footer's login gate: with no user (as a log-out leaves it), cart and me open login on top of the screen. */
	@Test
	public void footerNeedsUser() {
		Ui.server();
		Ui.prefs("userdata").edit().putString("json", "").commit();
		MainActivity home = Ui.start(MainActivity.class);
		for (int tab : new int[] { R.id.btnCar, R.id.btnMe }) {
			Ui.click(home, tab);
			assertEquals(LoginActivity.class.getName(), Ui.nextName(home));
			// Login is stacked on home, so home must still be running after each tab.
			assertFalse(home.isFinishing());
		}
	}

	/** City choice, and AddressUtil's stored JSON: the chosen city is stored as the server sent it, and home shows it. */
	@Test
	public void cityChoice() throws Exception {
		Ui.server();
		MainActivity home = Ui.start(MainActivity.class);
		// With nothing stored under "address", the button shows the default label.
		assertEquals("选择城市", Ui.text(home, R.id.btn_address));
		Ui.click(home, R.id.btn_address);
		AddressActivity cities = Ui.follow(Ui.next(home));
		AdapterView<?> list = cities.findViewById(R.id.list_Lin);
		// The city list loads from the server, so the test waits for all four rows.
		Ui.until(() -> list.getCount() == 4);
		assertEquals("北京市\n上海市\n杭州市\n南京市\n", Ui.texts(list));

		tap(list, 2);
		assertTrue(cities.isFinishing());
		// The stored value must equal the server's third entry exactly as serialized, so any
		// change to key order or fields breaks this match.
		String sent = new JSONObject(Ui.get("/Address/listAddress")).getJSONArray("list").getJSONObject(2).toString();
		assertEquals(sent, Ui.prefs("address").getString("json", ""));
		// The city screen starts a new home; both that home and a freshly started one read the
		// stored city.
		MainActivity back = Ui.follow(Ui.next(cities));
		assertEquals("杭州市", Ui.text(back, R.id.btn_address));
		assertEquals("杭州市", Ui.text(Ui.start(MainActivity.class), R.id.btn_address));
	}

	/** The projects tab lists the project types; a type opens the project list of that type. */
	@Test
	public void projectsTab() throws Exception {
		Ui.server();
		ProjectActivity p = Ui.start(ProjectActivity.class);
		assertEquals("项目策划", Ui.text(p, R.id.title));
		AdapterView<?> types = p.findViewById(R.id.list_project);
		Ui.until(() -> types.getCount() == 3);
		assertEquals("文化传承\n艺术教育\n公益展览\n", Ui.texts(types));
		tap(types, 1);
		Intent started = Ui.next(p);
		// The second type sends typeId 2 and its picture name to the project list.
		assertEquals(2, started.getIntExtra("typeId", 0));
		assertEquals("pt2.png", started.getStringExtra("pic"));
		ProjectListActivity projects = Ui.follow(started);
		View shown = projects.findViewById(R.id.list_Lin);
		// The list loads asynchronously; once it shows a type 2 project, the test also checks one
		// project that must appear and one that must not.
		Ui.until(() -> Ui.texts(shown).contains("青少年书法营"));
		assertTrue(Ui.texts(shown).contains("乡村美术课堂"));
		assertFalse(Ui.texts(shown).contains("古籍修复计划"));
	}

	/** Starts home from the manifest's launcher and waits until every category's products are in. */
	private static MainActivity loadedHome() throws ClassNotFoundException {
		Ui.server();
		// Following the package's launch intent also checks that the manifest's launcher is
		// MainActivity, because Ui.follow's result is assigned to MainActivity.
		MainActivity home = Ui.follow(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		// Home is ready when all of these hold: four sections, three products in the third
		// category's grid, three project types, three slides, and a non-empty new-product count.
		Ui.until(() -> ((LinearLayout) home.findViewById(R.id.main)).getChildCount() == 4
				&& grid(home, 2).getCount() == 3
				&& ((AdapterView<?>) home.findViewById(R.id.list_project)).getCount() == 3
				&& ((ViewGroup) home.findViewById(R.id.slide_view)).getChildCount() == 3
				&& Ui.text(home, R.id.text_food_new).length() > 0);
		return home;
	}

	/**
	 * Child i of R.id.main is category section i, in the order the server lists the categories.
	 */
	private static View section(Activity a, int i) {
		return ((LinearLayout) a.findViewById(R.id.main)).getChildAt(i);
	}

	private static AdapterView<?> grid(Activity a, int i) {
		return section(a, i).findViewById(R.id.GridView);
	}

	/** The product names of a grid, one per line. */
	private static String names(AdapterView<?> grid) {
		StringBuilder b = new StringBuilder();
		// This counts attached child views, not adapter items, so only rows already laid out are
		// read.
		for (int i = 0; i < grid.getChildCount(); i++) {
			b.append(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText()).append('\n');
		}
		return b.toString();
	}

	private static void tap(AdapterView<?> v, int pos) {
		// Idling first lets pending adapter and layout work attach the row at pos; idling after
		// runs what the click posted.
		shadowOf(Looper.getMainLooper()).idle();
		v.performItemClick(v.getChildAt(pos), pos, v.getItemIdAtPosition(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(Activity a) {
		// A full down-then-up press, as a device delivers it, before the looper runs anything
		// posted.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * For all five footer buttons: the current one is not clickable, has the selected text colour
	 * and a top drawable (index 1 of left, top, right, bottom); the others are clickable, #666666
	 * and have no top drawable.
	 */
	private static void assertMarked(Activity a, int current) {
		for (int id : new int[] { R.id.btnHome, R.id.btnProject, R.id.btnProduct, R.id.btnCar, R.id.btnMe }) {
			Button b = a.findViewById(id);
			boolean sel = id == current;
			assertEquals(!sel, b.isClickable());
			assertEquals(sel ? 0xFFE67E22 : Color.parseColor("#666666"), b.getCurrentTextColor());
			assertEquals(sel, b.getCompoundDrawables()[1] != null);
		}
	}
}
