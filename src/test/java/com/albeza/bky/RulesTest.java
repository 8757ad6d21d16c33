/*
 * Checks the small rules the app's screens rely on: ParseUtil's reading of the server's head and
 * list JSON, MoneyTools' amount check, DESPlus encryption as the stub server decrypts it, and the
 * status text and color WithDrawRecordAdapter gives each withdrawal. Each test works on its own
 * data, except the DES test, which registers a merchant through StubBackend and then calls the
 * stub with an encrypted merchant number.
 */
package com.albeza.bky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.albeza.bky.adapter.WithDrawRecordAdapter;
import com.albeza.bky.app.R;
import com.albeza.bky.bean.TransRecord;
import com.albeza.bky.bean.WithDrawRecord;
import com.albeza.bky.util.DESPlus;
import com.albeza.bky.util.MoneyTools;
import com.albeza.bky.util.ParseUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the app's screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void parseUtilReadsHeadAndLists() {
		// The fixture uses single-quoted JSON; one list entry carries both the transaction fields
		// and the withdrawal fields, so the same text serves both list parsers.
		String ok = "{'head':{'result_code':'SUCCESS','result_msg':'成功'},'content':{'list':["
				+ "{'id':7,'create_time':'t1','trans_amount':'1.50','amount':'2.00','status':'4'}]}}";
		String fail = "{'head':{'result_code':'FAIL','result_msg':'密码错误'},'content':{}}";
		assertTrue(ParseUtil.isNetSucc(ok));
		assertFalse(ParseUtil.isNetSucc(fail));
		// A body that is not JSON counts as a failure, and getErrMsg then falls back to a fixed
		// message instead of throwing.
		assertFalse(ParseUtil.isNetSucc("<html>"));
		assertEquals("密码错误", ParseUtil.getErrMsg(fail));
		assertEquals("服务器返回异常", ParseUtil.getErrMsg("<html>"));
		List<TransRecord> trans = ParseUtil.getJsonTransRecord(ok);
		assertEquals(7, trans.get(0).getId());
		assertEquals("1.50", trans.get(0).getTrans_amount());
		WithDrawRecord w = ParseUtil.getJsonWithDrawRecord(ok).get(0);
		assertEquals("2.00 4 t1", w.getAmount() + " " + w.getStatus() + " " + w.getCreate_time());
		// A failed head or an unparseable body yields an empty list, not null.
		assertTrue(ParseUtil.getJsonTransRecord(fail).isEmpty());
		assertTrue(ParseUtil.getJsonWithDrawRecord("<html>").isEmpty());
	}

	@Test
	public void moneyToolsTakesPositiveAmountsWithTwoDecimals() {
		for (String s : new String[] { "12", "0.5", "0.01", "100.25" }) {
			assertTrue(s, MoneyTools.isAmount(s));
		}
		// Refused: empty, a lone dot, zero in any form, three decimals, a trailing dot, negatives
		// and letters; so an amount must be positive with at most two decimals.
		for (String s : new String[] { "", ".", "0", "0.00", "1.234", "1.", "-1", "1a" }) {
			assertFalse(s, MoneyTools.isAmount(s));
		}
	}

	@Test
	public void desPlusIsWhatTheStubDecrypts() throws Exception {
		// Registers and approves a merchant so the stub knows its merchant number.
		String no = StubBackend.merchant("17700000010", "x");
		String hex = new DESPlus("DES_KEY_PLACEHOLDER").encrypt(no);
		// The ciphertext comes back as lowercase hex; for this merchant number it is 32
		// characters.
		assertTrue(hex, hex.matches("[0-9a-f]{32}"));
		assertTrue(ParseUtil.isNetSucc(order(hex)));
		assertTrue(ParseUtil.isNetSucc(order(new DESPlus("DES_KEY_OTHER").encrypt(no)))); // only 8 key bytes count
		// Changing the first character changes the key bytes that count, so the stub can no longer
		// recover the merchant number.
		assertEquals("商户不存在", ParseUtil.getErrMsg(order(new DESPlus("XES_KEY_PLACEHOLDER").encrypt(no))));
	}

	/**
	 * Asks the stub to create an order for the given encrypted merchant number; the answer's head
	 * tells whether it was recognized.
	 */
	private static String order(String merNo) {
		return StubBackend.call("/client/createOrder?amount=1&merNo=" + merNo);
	}

	@Test
	public void withDrawRecordAdapterStatusBranches() {
		Context context = RuntimeEnvironment.getApplication();
		WithDrawRecordAdapter adapter = new WithDrawRecordAdapter(context);
		// Statuses 4 and 5 have their own wording; 1 reads as approved, and 0 and 3 both read as
		// in progress.
		adapter.setList(Arrays.asList(record("4"), record("5"), record("1"), record("0"), record("3")));
		String[] words = { "提现成功", "提现失败", "审核通过", "提现中", "提现中" };
		int[] colors = { R.color.lvse, R.color.hongse, R.color.lanse, R.color.lanse, R.color.lanse };
		for (int i = 0; i < words.length; i++) {
			View item = adapter.getView(i, null, new FrameLayout(context));
			TextView state = item.findViewById(R.id.tv_state);
			assertEquals(words[i], state.getText().toString());
			// Colors are compared as resolved values because the view holds a color, not a
			// resource id.
			assertEquals(context.getResources().getColor(colors[i]), state.getCurrentTextColor());
			// The amount is shown with a yen sign in front.
			assertEquals("￥9.90", ((TextView) item.findViewById(R.id.tv_price)).getText().toString());
		}
	}

	private static WithDrawRecord record(String status) {
		return new WithDrawRecord(1, "2026-01-01", "9.90", status);
	}
}
