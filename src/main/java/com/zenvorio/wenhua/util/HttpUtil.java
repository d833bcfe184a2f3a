/*
 * Sends HTTP requests and returns the body as text. Every request goes through open(), which sets
 * the timeouts and turns off caching, and readBody(), which reads the response and disconnects.
 * postUrl sends URL-encoded form fields. uploadFile sends one file as a multipart part named pic.
 */
package com.zenvorio.wenhua.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP calls that return the response body as UTF-8 text. Callers run them on their own
 * thread and catch Exception.
 */
public class HttpUtil {

	/**
	 * Milliseconds: up to 10 s to connect and 20 s for each blocking read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	// GET 请求，返回响应内容
	public static String requestUrl(String url) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("GET");
		return readBody(conn);
	}

	// POST 表单，参数按 UTF-8 编码
	public static String postUrl(String url, List<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as an empty field, so a pair ("a", null) becomes "a=".
				String value = p.getValue() == null ? "" : p.getValue();
				// URLEncoder turns a space into "+", which form decoding reads back as a space; "张
				// 三" is sent as "%E5%BC%A0+%E4%B8%89".
				sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		// The length is taken from the encoded bytes, not the characters, because the fixed-length
		// mode below needs a byte count. With no params the body is empty and its length is 0.
		byte[] body = sb.toString().getBytes("UTF-8");

		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		// The bytes written must match this length exactly, or the connection throws.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return readBody(conn);
	}

	// 上传文件，表单字段名为 pic
	public static String uploadFile(File file, String url) throws Exception {
		// The boundary includes the current time, so it changes with each call.
		String boundary = "----wenhua" + System.currentTimeMillis();
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// No streaming mode is set here, so HttpURLConnection buffers the whole body, including
		// the file, before sending.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"pic\"; filename=\""
					+ file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n";
			out.write(head.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// The leading CRLF ends the file data, and the trailing "--" marks the end of the last
			// part.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return readBody(conn);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * An error status still returns the server's body when it sent one; without a body it throws.
	 */
	private static String readBody(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Statuses below 400, including redirects that were not followed, are read from the
			// normal input stream.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code + " " + conn.getURL());
			}
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bos.write(buffer, 0, n);
				}
				// The body is always decoded as UTF-8, whatever charset the response declares.
				return new String(bos.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// Runs even when reading throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
