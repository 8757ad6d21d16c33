/*
 * Runs the merchant app's user tasks under Robolectric, driving real activities and fragments
 * while StubBackend answers as the server. UserData is a singleton that outlives each test, so
 * login clears it first, and each test uses its own mobile number. Helpers type into views and
 * click them, and waitFor polls while advancing the main looper until the asynchronous results
 * appear. started pops the next started Intent, and the following screen is built from it.
 */
package com.albeza.bky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.bky.app.LoginActivity;
import com.albeza.bky.app.MainActivity;
import com.albeza.bky.app.MerchantsMsgActivity;
import com.albeza.bky.app.MessagerActivity;
import com.albeza.bky.app.PaySuccActivity;
import com.albeza.bky.app.R;
import com.albeza.bky.bean.TransRecord;
import com.albeza.bky.bean.UserData;
import com.albeza.bky.bean.WithDrawRecord;
import com.albeza.bky.fragment.Tab3Fragment;
import com.albeza.bky.fragment.WithDrawFragment;
import com.albeza.bky.util.DESPlus;
import com.fenvitia.android.util.ABConfig;
import com.fenvitia.android.util.MD5;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The merchant's tasks, each through its own screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MerchantAppTest {

	/**
	 * The plain password shared by every stub merchant. The stub is seeded with its lower-case MD5
	 * hex, while MD5.encodeByMD5 returns upper case.
	 */
	static final String PWD = "123456";

	@Test
	public void logIn() throws Exception {
		UserData.getInstance().clear();
		String no = StubBackend.merchant("17700000001", MD5.encodeByMD5(PWD).toLowerCase());
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// An empty form is rejected before any request, so the toast is checked at once rather
		// than waited for.
		click(login, R.id.btn_login);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_mobile, "17700000001");
		type(login, R.id.et_password, "654321");
		click(login, R.id.btn_login);
		// A wrong password needs a server round trip, so this toast must be waited for.
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.et_password, PWD);
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(no, UserData.getInstance().getMerchantNo());
		// UserData still holds the merchant, so a fresh LoginActivity finishes at once.
		assertTrue(Robolectric.setupActivity(LoginActivity.class).isFinishing()); // logged in: straight on
	}

	@Test
	public void collectPaymentThenSeeItInRecords() throws Exception {
		login("17700000002");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// A lone "." is not accepted as an amount.
		press(main, ".", "收款");
		assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
		// "删除" first removes the leftover ".", so these keys enter 12.5, which the records list
		// later shows as 12.50.
		press(main, "删除", "1", "2", ".", "5", "收款");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent qr = started();
		String url = qr.getStringExtra("text");
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/pay?order_no="));
		// The amount field is empty again once the code screen has been started.
		assertEquals("", text(main, R.id.et_money));
		// Builds the code screen from the popped Intent and decodes its bitmap with ZXing, which
		// must return the same URL.
		Activity code = Robolectric.buildActivity(com.albeza.bky.app.SuperCodeActivity.class, qr).setup().get();
		Bitmap bmp = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText());
		// Sends the part from "/pay" onward to the stub, which treats it as the buyer's payment.
		StubBackend.call(url.substring(url.indexOf("/pay")));

		click(main, R.id.rb_tab2);
		ListView list = list(main);
		assertEquals("12.50", ((TransRecord) first(list)).getTrans_amount());
		// Positions include headers, so the first record sits at getHeaderViewsCount().
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity info = Robolectric.buildActivity(com.albeza.bky.app.TransInfoActivity.class, started()).setup().get();
		// The order number is everything after the first '='.
		String orderNo = url.substring(url.indexOf('=') + 1);
		waitFor(() -> orderNo.equals(text(info, R.id.tv_order_no)));
		assertEquals("￥12.50", text(info, R.id.tv_trans_price));
		// A long click on the order number must copy it to the clipboard.
		info.findViewById(R.id.tv_order_no).performLongClick();
		assertEquals(orderNo, clip());
	}

	@Test
	public void paySuccShowsItsExtrasAndCopiesTheOrderNumber() {
		// Only Intent extras feed this screen, with no server involved; it shows the amount with a
		// ￥ prefix.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccActivity.class).putExtra("amountK", "8.00")
				.putExtra("createTime", "2026-01-02 10:00:00").putExtra("tradeTimeK", "2026-01-02 10:00:09")
				.putExtra("tradeNoK", "202601021000000001");
		PaySuccActivity a = Robolectric.buildActivity(PaySuccActivity.class, intent).setup().get();
		assertEquals("￥8.00 2026-01-02 10:00:00 2026-01-02 10:00:09", text(a, R.id.tv_trans_price) + " "
				+ text(a, R.id.tv_time) + " " + text(a, R.id.tv_paytime));
		a.findViewById(R.id.tv_order_no).performLongClick();
		assertEquals("202601021000000001", clip());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withdrawFromAccountThenSeeTheRecord() throws Exception {
		// Pays 8 for the new merchant directly on the stub, so the balance tab has funds to
		// withdraw.
		pay(login("17700000003"), "8");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.rb_tab4);
		waitFor(() -> "8.00".equals(text(main, R.id.tv_bal)));
		// The withdrawal takes the whole balance, leaving 0.00.
		click(main, R.id.btn_user_info_tixian);
		waitFor(() -> "0.00".equals(text(main, R.id.tv_bal)));
		click(main, R.id.rb_tab3);
		ListView list = list(main);
		WithDrawRecord record = (WithDrawRecord) first(list);
		assertEquals("8.00", record.getAmount());
		// Marks the withdrawal failed on the stub with status 5 and an encoded reason. Its detail
		// screen must then show the failure, the reason and the masked account.
		StubBackend.call("/op/withdraw?id=" + record.getId() + "&status=5&err_msg=" + StubBackend.enc("卡号有误"));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity info = Robolectric.buildActivity(com.albeza.bky.app.WithDrawInfoActivity.class, started()).setup().get();
		waitFor(() -> "提现失败".equals(text(info, R.id.tv_status)));
		assertEquals("卡号有误 622202**** ****3445", text(info, R.id.tv_err_msg) + " " + text(info, R.id.in_acc_no));
	}

	@Test
	public void changeTheBankCard() throws Exception {
		String no = login("17700000004");
		MerchantsMsgActivity msg = Robolectric.setupActivity(MerchantsMsgActivity.class);
		assertEquals(no, text(msg, R.id.tv_mer_no));
		click(msg, R.id.ll_bank_card);
		Activity edit = Robolectric.buildActivity(com.albeza.bky.app.UpdateBankCardActivity.class, started()).setup().get();
		type(edit, R.id.et_bank_cardno, "6222000011112222333");
		click(edit, R.id.btn_update_bank);
		// The edit screen finishing signals success. The new number must then be in both UserData
		// and the stub's user info.
		waitFor(edit::isFinishing);
		assertEquals("6222000011112222333", UserData.getInstance().getBankNo());
		assertTrue(StubBackend.call("/client/user/info?merchant_no=" + no).contains("6222000011112222333"));
	}

	@Test
	public void changeTheMerchantName() throws Exception {
		String no = login("17700000008");
		click(Robolectric.setupActivity(MerchantsMsgActivity.class), R.id.ll_mer_name);
		Activity edit = Robolectric.buildActivity(com.albeza.bky.app.UpdateMerNameActivity.class, started()).setup().get();
		type(edit, R.id.et_bank_mer_name, "新商户名");
		click(edit, R.id.btn_update_mer_name);
		waitFor(() -> "新商户名".equals(UserData.getInstance().getMerchantName()));
		assertTrue(StubBackend.call("/client/user/info?merchant_no=" + no).contains("新商户名"));
	}

	@Test
	public void aFailedLoadMoreIsLoadedAgain() throws Exception {
		String no = login("17700000009");
		// Makes eleven payments, each followed by a getAmount call on the stub; the final check
		// expects eleven rows in the tab 3 list.
		for (int i = 0; i < 11; i++) {
			pay(no, "1");
			StubBackend.call("/core/qr/getAmount?merNo=" + no);
		}
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.rb_tab3);
		ListView list = list(main);
		WithDrawFragment day = null;
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (tab instanceof Tab3Fragment) { // the pager's first page: "day", whose list list(main) found
				// FragmentPagerAdapter tags each page with "android:switcher:" plus the pager id
				// and position, so ":0" is the first page.
				day = (WithDrawFragment) tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
			}
		}
		// An unknown merchant number makes the next page request fail with the stub's "商户不存在"
		// message.
		UserData.getInstance().setMerchantNo("0");
		day.onLoadMore();
		waitFor(() -> "商户不存在".equals(ShadowToast.getTextOfLatestToast()));
		UserData.getInstance().setMerchantNo(no);
		// With the number restored, the same load runs again, and the list must reach all eleven
		// rows, headers and footers excluded.
		day.onLoadMore();
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 11);
	}

	@Test
	public void sendAMessage() throws Exception {
		login("17700000005");
		MessagerActivity a = Robolectric.setupActivity(MessagerActivity.class);
		click(a, R.id.btn_submit);
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_content, "请尽快到账");
		click(a, R.id.btn_submit);
		waitFor(a::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exit() throws Exception {
		pay(login("17700000006"), "5");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.rb_tab4);
		waitFor(() -> "5.00".equals(text(main, R.id.tv_bal)));
		click(main, R.id.btn_exit);
		// The exit button opens a dialog, whose "确定" view is found by its text in the dialog's
		// window.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		waitFor(main::isFinishing);
		// Logging out empties the stored merchant number and starts LoginActivity.
		assertEquals("", UserData.getInstance().getMerchantNo());
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void idleLogOut() throws Exception {
		login("17700000007");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Each touch is an ACTION_DOWN, which makes the Activity call onUserInteraction and so
		// records the time.
		touch(main);
		// An idle gap of exactly LOGIN_BACK must not log out. Only LOGIN_BACK plus 1 ms does,
		// after which MainActivity finishes and LoginActivity starts.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ABConfig.LOGIN_BACK));
		touch(main);
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		ShadowSystemClock.advanceBy(Duration.ofMillis(ABConfig.LOGIN_BACK + 1));
		touch(main);
		idle();
		assertTrue(main.isFinishing());
		assertEquals("", UserData.getInstance().getMerchantNo());
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	/** Logs in through LoginActivity; the merchant number. */
	static String login(String mobile) throws Exception {
		UserData.getInstance().clear(); // else LoginActivity goes straight on with the last test's merchant
		String no = StubBackend.merchant(mobile, MD5.encodeByMD5(PWD).toLowerCase());
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_password, PWD);
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		// Pops the MainActivity Intent, so later started() calls see only the test's own screens.
		started();
		return no;
	}

	/** A paid order of the merchant, straight on the stub. */
	static void pay(String no, String amount) throws Exception {
		// The merchant number is DES-encrypted with DESPlus before it goes into the query.
		String r = StubBackend.call("/client/createOrder?amount=" + amount + "&merNo=" + new DESPlus("DES_KEY_PLACEHOLDER").encrypt(no));
		// Keeps only the path and query that follow the host inside codeUrl and calls them; a
		// codeUrl ending in /pay?order_no=7 yields /pay?order_no=7. The pattern must match the
		// whole response, which it does only when the response is on one line.
		StubBackend.call(r.replaceAll(".*\"codeUrl\":\"http://[^/]+([^\"]+)\".*", "$1"));
	}

	static ListView list(Activity a) throws Exception {
		// Waits until the list view exists and holds at least one row beyond its headers.
		waitFor(() -> a.findViewById(R.id.listview) != null && first(lv(a)) != null);
		return lv(a);
	}

	static ListView lv(Activity a) {
		// PullToRefreshListView wraps the real ListView, which getRefreshableView returns.
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	static Object first(ListView list) {
		// Returns the first item after the headers, or null while only headers are present.
		return list.getCount() > list.getHeaderViewsCount() ? list.getItemAtPosition(list.getHeaderViewsCount()) : null;
	}

	static void waitFor(BooleanSupplier ok) throws InterruptedException {
		// Runs up to 250 rounds of 20 ms, about 5 seconds. The sleep lets other threads run, and
		// idleFor advances the main looper so posted and delayed work fires. If the condition
		// still fails, the final assertion fails the test.
		for (int i = 0; i < 250 && !ok.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(ok.getAsBoolean());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent started() {
		// Unlike peekNextStartedActivity this removes the Intent, so each started Intent is read
		// only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void click(Activity a, int id) {
		// Idles the main looper so the work posted by the click runs before the caller checks
		// anything.
		a.findViewById(id).performClick();
		idle();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void press(Activity a, String... keys) {
		for (String k : keys) {
			// Keys are clicked one after another with no idling in between, each found by its text
			// under the numpad.
			find(a.findViewById(R.id.numpad), k).performClick();
		}
	}

	static void touch(Activity a) {
		// An ACTION_DOWN at (1, 1) with time 0 is enough to count as user interaction.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static String clip() {
		return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
	}

	static View find(View v, String text) {
		// Searches depth first, the view itself and then each child in order, and the first exact
		// text match wins. Buttons match as well, since Button is a TextView.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
