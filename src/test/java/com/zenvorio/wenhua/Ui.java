package com.zenvorio.wenhua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zenvorio.wenhua.util.HttpUtil;

import stub.server.ShopServer;

/** What the tests share: the stand-in server, waiting for replies, and reading the screen. */
final class Ui {
	static final String TEL = "13800000000";
	static final String PASSWORD = "123456";

	private static final AtomicInteger users = new AtomicInteger();

	private Ui() {
	}

	/** GETs url + path from the stand-in server, as the app would. */
	static String get(String path) {
		try (InputStream in = new URL(ShopServer.BASE + "/api" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a new user on the server (password 123456) and returns its tel. */
	static String newUser() {
		server();
		String tel = String.format("1370000%04d", users.incrementAndGet());
		get("/User/getCode/tel/" + tel);
		try {
			HttpUtil.postUrl(ShopServer.BASE + "/api/User/doReg", List.<NameValuePair>of(new BasicNameValuePair("tel", tel),
					new BasicNameValuePair("password", PASSWORD), new BasicNameValuePair("code", server().codeFor(tel))));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return tel;
	}

	static ShopServer server() {
		return ShopServer.start();
	}

	/** Runs the main looper until the app's replies make cond true, for at most 10 s. */
	static void until(BooleanSupplier cond) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("the screen never got there");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent());
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), c);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Starts the activity that a started intent names, with that intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent started) throws ClassNotFoundException {
		return start((Class<T>) Class.forName(started.getComponent().getClassName()), started);
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String nextName(Activity a) {
		Intent i = next(a);
		return i == null ? null : i.getComponent().getClassName();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	static void toasted(String text) {
		until(() -> text.equals(toast()));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text the view tree shows, one per line. */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), b);
			}
		}
	}

	/** Stores the server's user with this tel, as a log-in does. */
	static String logIn(String tel) {
		String json = server().userJson(tel);
		prefs("userdata").edit().putString("json", json).commit();
		return json;
	}

	static android.content.SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
