// Test helper (not a test): runs the stub backend of stubs/server in this JVM and talks to it over HTTP.
package com.albeza.bky;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer;

public final class StubBackend {
	/**
	 * Fixed port shared by every test in this JVM.
	 */
	public static final int PORT = 18080;

	public static void start() {
		StubServer.start(PORT);
	}

	/** GET http://127.0.0.1:PORT + pathAndQuery; the body of the answer. */
	public static String call(String pathAndQuery) {
		try {
			// Answers of 400 and above return their body from the error stream instead of
			// throwing.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + pathAndQuery).openConnection();
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers (if new) and approves a merchant through the protocol; its merchant_no. */
	public static String merchant(String mobile, String md5Password) {
		// Starts the server itself, so callers need no earlier start.
		start();
		// The SMS code must be requested first; register reads it back through smsCode.
		call("/client/msg/send?msg_type=regist&mobile_no=" + mobile);
		call("/client/user/register?sn=SN0001&merchant_name=" + enc("测试商户") + "&real_name=" + enc("张三")
				+ "&mobile_no=" + mobile + "&id_card_no=110101199001011234&account_no=6222020200112233445&password="
				+ md5Password + "&merchant_type=PERSONAL&valid_code=" + StubServer.smsCode(mobile, "regist"));
		String r = call("/op/approve?mobile_no=" + mobile);
		// merchant_no is read from the approval answer; if it is absent, the whole answer is
		// thrown.
		Matcher m = Pattern.compile("\"merchant_no\":\"(\\w+)\"").matcher(r);
		if (!m.find()) throw new IllegalStateException(r);
		return m.group(1);
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
