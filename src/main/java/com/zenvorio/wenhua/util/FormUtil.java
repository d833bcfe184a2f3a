package com.zenvorio.wenhua.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Form input checks and URL encoding of values put into request paths.
 */
public class FormUtil {

	private static final Pattern MOBILE = Pattern.compile("1[3-9][0-9]{9}");

	// 大陆手机号：11 位，以 13~19 开头
	public boolean isMobile(String value) {
		return value != null && MOBILE.matcher(value).matches();
	}

	/**
	 * UTF-8 encoding for a path value; a space becomes %20 rather than +, so "张 三" gives
	 * "%E5%BC%A0%20%E4%B8%89". null gives "".
	 */
	public String urlCode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
	}
}
