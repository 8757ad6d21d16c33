/*
 * Tests HttpTaskUtil against a local JDK HttpServer that echoes the method, the Content-Type
 * header and the raw query or body. run queues a Task, then sleeps and idles the main looper until
 * either callback fires, since answers are delivered on the main thread. One test sends the same
 * parameters as GET and as POST, then stops the server to force the exception callback.
 */
package com.fenvitia.android.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskUtilTest {
	/**
	 * Filled by the callbacks; run resets body to null, while failed stays set once true.
	 */
	String body;
	int tag;
	boolean failed;

	private void run(Task task) throws Exception {
		body = null;
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			public void onComplete(String result, int method) {
				// Results must arrive on the main looper, where UI code can use them.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				body = result;
				tag = method;
			}

			public void onException(int method) {
				failed = true;
				tag = method;
			}
		});
		// Waits up to about five seconds, idling the main looper each round so the posted callback
		// runs.
		for (int i = 0; i < 500 && body == null && !failed; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void getAndPostSendEncodedParamsAndAnswerWithTag() throws Exception {
		// Port 0 lets the system pick a free port, read back from the server's address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String m = ex.getRequestMethod();
			String q = m.equals("GET") ? ex.getRequestURI().getRawQuery()
					: new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = ("好 " + m + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + q)
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/trans/list?";
		// Expected wire form: the space becomes +, the ampersand %26, and the Chinese characters
		// their UTF-8 percent escapes.
		String params = "name=%E5%95%86%E6%88%B7+A%26B&page=2";
		for (boolean post : new boolean[] { false, true }) {
			Task task = new Task(url, post ? 101 : 200, post);
			task.addParam("name", "商户 A&B");
			task.addParam("page", 2);
			run(task);
			// GET sends no Content-Type, so the echo contains null; POST sends form encoding in
			// UTF-8.
			assertEquals(post ? "好 POST application/x-www-form-urlencoded; charset=UTF-8 " + params
					: "好 GET null " + params, body);
			assertEquals(post ? 101 : 200, tag);
		}
		server.stop(0);
		// With the server stopped, the request fails and onException must still carry the task's
		// tag, here 7.
		run(new Task(url, 7, false));
		assertTrue(failed);
		assertEquals(7, tag);
	}
}
