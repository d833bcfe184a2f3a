package com.zenvorio.wenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zenvorio.wenhua.util.UserUtil;

/** Log in, register, find password and change password, and their form checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	// Log in, and UserUtil's JSON: log-in stores the server's user as the other screens read it, home opens.
	@Test
	public void logIn() throws Exception {
		Ui.server();
		LoginActivity login = Ui.start(LoginActivity.class);
		logIn(login, Ui.TEL, Ui.PASSWORD);
		assertEquals(MainActivity.class.getName(), Ui.nextName(login));
		JSONObject server = new JSONObject(Ui.server().userJson(Ui.TEL));
		JSONObject read = new UserUtil().getUser(login);
		assertEquals(server.length(), read.length());
		for (Iterator<String> k = server.keys(); k.hasNext();) {
			String key = k.next();
			assertEquals(key, server.get(key).toString(), read.get(key).toString());
		}
	}

	// Log-in form checks, the server's two refusals (nothing stored), and the links to register and find password.
	@Test
	public void logInChecks() {
		Ui.server();
		LoginActivity login = Ui.start(LoginActivity.class);
		submit(login, R.id.submit, "电话不能为空");
		Ui.type(login, R.id.tel, Ui.TEL);
		submit(login, R.id.submit, "密码不能为空");
		Ui.type(login, R.id.tel, "12345678901");
		Ui.type(login, R.id.password, Ui.PASSWORD);
		submit(login, R.id.submit, "请输入有效的电话号码");
		Ui.type(login, R.id.tel, freeTel());
		Ui.click(login, R.id.submit);
		Ui.toasted("用户名不存在");
		Ui.type(login, R.id.tel, Ui.TEL);
		Ui.type(login, R.id.password, "654321");
		Ui.click(login, R.id.submit);
		Ui.toasted("登陆失败!");
		assertNull(Ui.next(login));
		assertFalse(new UserUtil().checkUser(login));
		Ui.click(login, R.id.regBtn);
		assertEquals(RegActivity.class.getName(), Ui.nextName(login));
		Ui.click(login, R.id.findBtn);
		assertEquals(FindPWActivity.class.getName(), Ui.nextName(login));
	}

	// Get a code (the button counts down), register, then log in as the new user.
	@Test
	public void register() throws Exception {
		Ui.server();
		String tel = freeTel();
		RegActivity reg = Ui.start(RegActivity.class);
		Ui.type(reg, R.id.tel, tel);
		Ui.click(reg, R.id.getCodeBtn);
		Ui.toasted("验证码发送成功，请查看短信!");
		assertEquals("60秒", Ui.text(reg, R.id.getCodeBtn));
		assertFalse(reg.findViewById(R.id.getCodeBtn).isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒", Ui.text(reg, R.id.getCodeBtn));
		Ui.type(reg, R.id.code, Ui.server().codeFor(tel));
		Ui.type(reg, R.id.password, "reg789");
		Ui.click(reg, R.id.submit);
		Ui.toasted("注册成功，请登录!");
		LoginActivity login = Ui.follow(Ui.next(reg));
		logIn(login, tel, "reg789");
		assertEquals(tel, new UserUtil().getUser(login).getString("tel"));
	}

	// Register form checks and the server's refusals: a registered tel, a wrong code.
	@Test
	public void registerChecks() {
		Ui.server();
		String tel = freeTel();
		RegActivity reg = Ui.start(RegActivity.class);
		submit(reg, R.id.submit, "手机号码不能为空");
		Ui.type(reg, R.id.tel, "12345");
		submit(reg, R.id.getCodeBtn, "请输入正确的手机号码");
		Ui.type(reg, R.id.tel, "");
		submit(reg, R.id.getCodeBtn, "手机号码不能为空");
		Ui.type(reg, R.id.tel, Ui.TEL);
		Ui.click(reg, R.id.getCodeBtn);
		Ui.toasted("操作失败，该手机已注册过!");
		Ui.type(reg, R.id.tel, tel);
		submit(reg, R.id.submit, "请输入验证码");
		Ui.click(reg, R.id.getCodeBtn);
		Ui.toasted("验证码发送成功，请查看短信!");
		Ui.type(reg, R.id.code, Ui.server().codeFor(tel));
		submit(reg, R.id.submit, "请输入登陆密码");
		Ui.type(reg, R.id.password, "reg789");
		Ui.type(reg, R.id.tel, "12345");
		submit(reg, R.id.submit, "请输入正确的手机号码");
		Ui.type(reg, R.id.tel, Ui.TEL);
		Ui.click(reg, R.id.submit);
		Ui.toasted("该手机号码已注册过，不能重复注册");
		Ui.type(reg, R.id.tel, tel);
		Ui.type(reg, R.id.code, "1");
		Ui.click(reg, R.id.submit);
		Ui.toasted("输入的验证码错误");
		assertNull(Ui.next(reg));
	}

	// Tel, the code, a new password twice; login opens and the new password logs in.
	@Test
	public void findPassword() throws Exception {
		String tel = Ui.newUser();
		FindPWActivity find = Ui.start(FindPWActivity.class);
		Ui.type(find, R.id.tel, tel);
		Ui.click(find, R.id.btn_next);
		Ui.toasted("验证码已发送，请查看手机短信!");
		assertEquals("找回密码（2/3）", Ui.text(find, R.id.title));
		Ui.type(find, R.id.code, Ui.server().codeFor(tel));
		Ui.click(find, R.id.btn_next);
		assertEquals("找回密码（3/3）", Ui.text(find, R.id.title));
		Ui.type(find, R.id.password, "find789");
		Ui.type(find, R.id.password2, "find789");
		Ui.click(find, R.id.submit);
		Ui.toasted("密码成功找回，请记住新密码");
		logIn(Ui.follow(Ui.next(find)), tel, "find789");
	}

	// Find-password checks: bad tels, an unknown tel, empty and mismatched passwords, a wrong code refused by the server.
	@Test
	public void findPasswordChecks() {
		String tel = Ui.newUser();
		FindPWActivity find = Ui.start(FindPWActivity.class);
		submit(find, R.id.btn_next, "手机号码不能为空");
		Ui.type(find, R.id.tel, "12345");
		submit(find, R.id.btn_next, "请输入正确的手机号码");
		Ui.type(find, R.id.tel, freeTel());
		Ui.click(find, R.id.btn_next);
		Ui.until(() -> !"请输入正确的手机号码".equals(Ui.toast()));
		assertEquals("找回密码（1/3）", Ui.text(find, R.id.title));
		Ui.type(find, R.id.tel, tel);
		Ui.click(find, R.id.btn_next);
		Ui.toasted("验证码已发送，请查看手机短信!");
		submit(find, R.id.btn_next, "请输入验证码");
		Ui.type(find, R.id.code, "1");
		Ui.click(find, R.id.btn_next);
		submit(find, R.id.submit, "请输入登陆密码");
		Ui.type(find, R.id.password, "find789");
		Ui.type(find, R.id.password2, "find788");
		submit(find, R.id.submit, "两次密码不一致");
		Ui.type(find, R.id.password2, "find789");
		Ui.click(find, R.id.submit);
		Ui.toasted("输入的验证码错误");
		assertNull(Ui.next(find));
		logIn(Ui.start(LoginActivity.class), tel, Ui.PASSWORD);
	}

	// Settings opens the change-password screen; the new password is saved and logs in.
	@Test
	public void changePassword() throws Exception {
		String tel = Ui.newUser();
		Ui.logIn(tel);
		SetActivity set = Ui.start(SetActivity.class);
		Ui.click(set, R.id.btn_password);
		PasswordActivity pw = Ui.follow(Ui.next(set));
		Ui.type(pw, R.id.oldPassword, Ui.PASSWORD);
		Ui.type(pw, R.id.password, "new789");
		Ui.type(pw, R.id.password2, "new789");
		Ui.click(pw, R.id.submit);
		Ui.toasted("密码修改成功，请记住新密码");
		assertTrue(pw.isFinishing());
		logIn(Ui.start(LoginActivity.class), tel, "new789");
	}

	// Change-password checks: empty new, empty old, mismatch, and a wrong old password refused by the server.
	@Test
	public void changePasswordChecks() {
		String tel = Ui.newUser();
		Ui.logIn(tel);
		PasswordActivity pw = Ui.start(PasswordActivity.class);
		submit(pw, R.id.submit, "新密码不能为空");
		Ui.type(pw, R.id.password, "new789");
		submit(pw, R.id.submit, "旧密码不能为空");
		Ui.type(pw, R.id.oldPassword, "000000");
		Ui.type(pw, R.id.password2, "new788");
		submit(pw, R.id.submit, "两次密码不一致");
		Ui.type(pw, R.id.password2, "new789");
		Ui.click(pw, R.id.submit);
		Ui.toasted("旧密码不正确");
		assertFalse(pw.isFinishing());
	}

	/** Types tel and password, taps log in, and waits for the success toast. */
	private static void logIn(Activity login, String tel, String password) {
		Ui.type(login, R.id.tel, tel);
		Ui.type(login, R.id.password, password);
		Ui.click(login, R.id.submit);
		Ui.toasted("登陆成功!");
	}

	/** Taps a button whose form check toasts at once. */
	private static void submit(Activity a, int id, String toast) {
		Ui.click(a, id);
		assertEquals(toast, Ui.toast());
	}

	/** A mobile number no user has. */
	private static String freeTel() {
		long tel = 13566660001L;
		while (Ui.server().userJson(String.valueOf(tel)) != null) {
			tel++;
		}
		return String.valueOf(tel);
	}
}
