package com.zenvorio.wenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Me, avatar, settings, edit profile, wallet and the web page. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
	private static final String TEL2 = "13900000000";
	private static final String PAGE = "http://127.0.0.1:18765/show/Article/info/id/1";

	// The footer opens Me; it shows the stored user's name and avatar, and its buttons open
	// the avatar, orders, wallet and settings screens.
	@Test
	public void me() {
		Ui.server();
		Ui.logIn(TEL2);
		Activity me = Ui.start(MeActivity.class);
		assertEquals("李四", Ui.text(me, R.id.me_name));
		ImageView pic = me.findViewById(R.id.me_pic);
		// Picasso delivers its loads in batches 200 ms apart, on the paused clock.
		Ui.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return pic.getDrawable() instanceof BitmapDrawable;
		});
		Ui.click(me, R.id.btn_pic);
		assertEquals(RegMoreActivity.class.getName(), Ui.nextName(me));
		Ui.click(me, R.id.meBook);
		assertEquals(BookListActivity.class.getName(), Ui.nextName(me));
		Ui.click(me, R.id.meMoney);
		assertEquals(MoneyActivity.class.getName(), Ui.nextName(me));
		Ui.click(me, R.id.btn_right);
		assertEquals(SetActivity.class.getName(), Ui.nextName(me));
	}

	// Me and the web page need a stored user; without one they open login (Me also closes).
	@Test
	public void noUserOpensLogin() {
		Ui.server();
		Ui.prefs("userdata").edit().clear().commit();
		Activity me = Ui.start(MeActivity.class);
		assertEquals(LoginActivity.class.getName(), Ui.nextName(me));
		assertTrue(me.isFinishing());
		Activity web = Ui.start(WebViewActivity.class, page());
		assertEquals(LoginActivity.class.getName(), Ui.nextName(web));
		assertNull(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	// Gallery → crop → save uploads the picture; the stored user then has the server's pic.
	@Test
	public void avatarFromGallery() throws Exception {
		String tel = Ui.newUser();
		Ui.logIn(tel);
		Activity a = Ui.start(RegMoreActivity.class);
		Ui.click(a, R.id.btn_pic);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals("image/*", pick.intent.getType());
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Ui.click(a, R.id.btn_right);
		Ui.until(a::isFinishing);
		JSONObject server = new JSONObject(Ui.server().userJson(tel));
		String pic = stored().getString("pic");
		assertFalse(pic.isEmpty());
		assertEquals(server.getString("pic"), pic);
	}

	// Saving without a picture uploads nothing and says so.
	@Test
	public void avatarNeedsPicture() throws Exception {
		String tel = Ui.newUser();
		Ui.logIn(tel);
		Activity a = Ui.start(RegMoreActivity.class);
		Ui.click(a, R.id.btn_right);
		assertEquals("请选择上传图片", Ui.toast());
		assertFalse(a.isFinishing());
		assertEquals("", new JSONObject(Ui.server().userJson(tel)).getString("pic"));
	}

	// Settings open edit profile, password and addresses; the version is current; log out
	// clears the stored user and returns home.
	@Test
	public void settings() throws Exception {
		Ui.server();
		Ui.logIn(Ui.TEL);
		Activity set = Ui.start(SetActivity.class);
		Ui.click(set, R.id.btn_edit);
		assertEquals(UserEditActivity.class.getName(), Ui.nextName(set));
		Ui.click(set, R.id.btn_password);
		assertEquals(PasswordActivity.class.getName(), Ui.nextName(set));
		Ui.click(set, R.id.btn_address);
		assertEquals(MyAddressActivity.class.getName(), Ui.nextName(set));
		assertEquals("1.0", Ui.text(set, R.id.text_version));
		Ui.click(set, R.id.btn_version);
		Ui.toasted("已经是最新版本");
		Ui.click(set, R.id.btn_exit);
		assertEquals("", Ui.prefs("userdata").getString("json", null));
		assertEquals(MainActivity.class.getName(), Ui.nextName(set));
		assertTrue(set.isFinishing());
	}

	// The profile form shows the stored user; its changes reach the server and the store.
	@Test
	public void editProfile() throws Exception {
		String tel = Ui.newUser();
		Ui.logIn(tel);
		Activity a = Ui.start(UserEditActivity.class);
		assertEquals(tel, Ui.text(a, R.id.edit_name));
		Ui.type(a, R.id.edit_name, "王五");
		Ui.type(a, R.id.edit_tel2, "021-12345678");
		Ui.type(a, R.id.edit_demo, "爱好国画");
		Ui.type(a, R.id.edit_address, "上海市黄浦区");
		Ui.click(a, R.id.submit);
		Ui.toasted("修改成功");
		assertTrue(a.isFinishing());
		for (JSONObject u : new JSONObject[] { new JSONObject(Ui.server().userJson(tel)), stored() }) {
			assertEquals("王五", u.getString("name"));
			assertEquals("021-12345678", u.getString("tel2"));
			assertEquals("爱好国画", u.getString("demo"));
			assertEquals("上海市黄浦区", u.getString("address"));
		}
	}

	// The wallet shows the server's figures, not a stale stored copy.
	@Test
	public void wallet() throws Exception {
		JSONObject stale = new JSONObject(Ui.logIn(Ui.TEL)).put("mp", 0).put("points", 0);
		Ui.prefs("userdata").edit().putString("json", stale.toString()).commit();
		Activity a = Ui.start(MoneyActivity.class);
		Ui.until(() -> !Ui.text(a, R.id.score_points).isEmpty());
		assertEquals("￥120", Ui.text(a, R.id.score_allmp));
		assertEquals("￥20", Ui.text(a, R.id.score_smp));
		assertEquals("￥50", Ui.text(a, R.id.score_money));
		assertEquals("300", Ui.text(a, R.id.score_points));
	}

	// With a user stored, the page its caller names is loaded under its title.
	@Test
	public void webPage() {
		Ui.server();
		Ui.logIn(Ui.TEL);
		Activity web = Ui.start(WebViewActivity.class, page());
		assertEquals(PAGE, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("店铺动态", Ui.text(web, R.id.title));
		assertNull(Ui.next(web));
	}

	/** The extras a shop's news item passes. */
	private static Intent page() {
		return new Intent().putExtra("url", PAGE).putExtra("title", "店铺动态");
	}

	private static JSONObject stored() throws Exception {
		return new JSONObject(Ui.prefs("userdata").getString("json", ""));
	}
}
