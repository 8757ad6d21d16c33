/*
 * Drives the registration flows end to end in Robolectric against the stub server: password reset
 * through FindPwdActivity and SetPwdActivity, the merchant sign-up chain from IntoPhone2Activity
 * through RegActivity to IntoPhotoActivity, RegActivity's input checks, and the A entry screen.
 * Each flow clicks real views, reads the next started intent from the shadow activity and builds
 * that activity with the same intent, so extras travel as they would on a device. Network answers
 * come back on background threads, so clickToast and login poll through await, which idles the
 * main looper until a new toast appears or the activity finishes. The stub server and UserData are
 * shared by every test, so they are reset before and after each one.
 */
package com.albeza.bky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.albeza.bky.app.A;
import com.albeza.bky.app.IntoPhone2Activity;
import com.albeza.bky.app.IntoPhotoActivity;
import com.albeza.bky.app.LoginActivity;
import com.albeza.bky.app.MainActivity;
import com.albeza.bky.app.R;
import com.albeza.bky.app.RegActivity;
import com.albeza.bky.bean.RegIntoBean;
import com.albeza.bky.bean.UserData;
import com.fenvitia.android.util.MD5;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Password reset, merchant registration and the A entry, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * Runs both before and after each test, so every test starts with the stub server started and
	 * no logged-in user, and leaves none behind for the next class.
	 */
	@Before
	@After
	public void clean() {
		StubBackend.start();
		UserData.getInstance().clear();
	}

	@Test
	public void resetPassword() throws Exception {
		String mobile = "13712345601";
		StubBackend.merchant(mobile, MD5.encodeByMD5("old111").toLowerCase());
		// The forgot-password link must start FindPwdActivity; next asserts the class name and
		// builds the screen from the intent it started.
		Activity find = next(Robolectric.setupActivity(LoginActivity.class), R.id.tv_forget_pwd, "FindPwdActivity");
		type(find, R.id.et_mobile, mobile);
		assertEquals("验证码已发送", clickToast(find, R.id.btn_sendcode));
		String code = StubServer.smsCode(mobile, "fgtpwd");
		// Picks a code that can never equal the real one: if the server sent 000000 the test types
		// 111111, otherwise 000000.
		type(find, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", clickToast(find, R.id.btn_next));
		// A wrong code must keep the user on this screen, so no activity may have been started.
		assertNull(shadowOf(find).getNextStartedActivity());
		type(find, R.id.et_code, code);
		assertTrue(find.findViewById(R.id.btn_next).isEnabled());
		clickToast(find, R.id.btn_next);
		Intent set = shadowOf(find).getNextStartedActivity();
		assertEquals(mobile, set.getStringExtra("mobile"));
		Activity setPwd = build(set, "SetPwdActivity");
		type(setPwd, R.id.et_password, "new222");
		type(setPwd, R.id.et_password_confirm, "new222");
		assertEquals("密码修改成功", clickToast(setPwd, R.id.btn_confirm));
		assertTrue(setPwd.isFinishing());
		// The old password must now be refused and the new one accepted; login clears UserData
		// first, so each attempt starts logged out.
		assertEquals("手机号或密码错误", toastOf(login(mobile, "old111")));
		assertLoggedIn(login(mobile, "new222"));
	}

	@Test
	public void registerMerchant() throws Exception {
		String mobile = "13712345602";
		// The register link leads to the activation-code screen; pressing next with the code still
		// empty must be refused before RegActivity opens.
		Activity into = next(Robolectric.setupActivity(LoginActivity.class), R.id.tv_register, "IntoPhone2Activity");
		click(into, R.id.btn_next);
		assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
		type(into, R.id.et_qrcode, "SN0602");
		Activity reg = next(into, R.id.btn_next, "RegActivity");
		fill(reg, "商户甲", "张三", "pass12", "pass12", "6222020200112233", "110101199001011234", mobile);
		assertEquals("验证码已发送", clickToast(reg, R.id.btn_sendcode));
		type(reg, R.id.et_code, StubServer.smsCode(mobile, "regist"));
		click(reg, R.id.ll_mer_type);
		ArrayList<View> items = new ArrayList<>();
		// The merchant-type picker is a dialog, so its item is found by its text in the latest
		// dialog's window rather than in the activity.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(items, "个人", View.FIND_VIEWS_WITH_TEXT);
		items.get(0).performClick();
		assertEquals("个人", ((TextView) reg.findViewById(R.id.et_mer_type)).getText().toString());
		IntoPhotoActivity photo = (IntoPhotoActivity) next(reg, R.id.btn_reg, "IntoPhotoActivity");
		File png = File.createTempFile("photo", ".png");
		// A real 4x3 PNG on disk gives the picker result a file URI the photo screen can load.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		GridView grid = photo.findViewById(R.id.gv_photo);
		// Picks the three grid photos in order; before the third is picked, submitting must fail
		// and ask for the bank card front photo, so grid positions 0 and 1 alone do not satisfy
		// the check.
		for (int i = 0; i < 3; i++) {
			if (i == 2) {
				click(photo, R.id.btn_submit);
				assertEquals("请上传银行卡正面照", ShadowToast.getTextOfLatestToast());
			}
			grid.performItemClick(null, i, i);
			IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
			// Action, MIME type and request code are joined into one string so a single assertion
			// reports all three; the request code must equal the grid position, for example 2 for
			// the third photo.
			assertEquals(Intent.ACTION_GET_CONTENT + " image/* " + i, pick.intent.getAction() + " " + pick.intent.getType() + " " + pick.requestCode);
			// Hands the pick request back as RESULT_OK with the PNG's URI, as a gallery app would.
			shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		}
		assertEquals("注册成功，请等待审核", clickToast(photo, R.id.btn_submit));
		Intent back = shadowOf(photo).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// Success must go back to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP set and close the
		// photo screen.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && photo.isFinishing());
		// The registration data held in RegIntoBean must be cleared once the sign-up is done.
		assertNull(RegIntoBean.getInstance().getMobile());
		// Asks the server directly, with the same lowercase MD5 hex of the password, to show that
		// the new merchant is stored with status CREATE before approval.
		assertTrue(StubBackend.call("/client/user/login?mobile_no=" + mobile + "&password="
				+ MD5.encodeByMD5("pass12").toLowerCase()).contains("\"status\":\"CREATE\""));
		assertEquals("商户审核中，请稍后再试", toastOf(login(mobile, "pass12")));
		// Approving through the stub's operator endpoint is what lets the same credentials log in
		// afterwards.
		StubBackend.call("/op/approve?mobile_no=" + mobile);
		assertLoggedIn(login(mobile, "pass12"));
	}

	@Test
	public void regActivityRefusesBadInput() {
		// Started without a qrcode extra, RegActivity must finish at once and explain that the
		// activation code is missing.
		RegActivity none = Robolectric.buildActivity(RegActivity.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals("激活码不存在，请扫码二维码获取！", ShadowToast.getTextOfLatestToast());
		RegActivity reg = Robolectric.buildActivity(RegActivity.class, new Intent().putExtra("qrcode", "SN")).setup().get();
		String name = "商户名称不可含有特殊字符或全为字母数字，请重新输入";
		// Each row holds the merchant name, cardholder name, password, confirmation and the
		// expected toast: a special character, all digits and all letters are each refused for the
		// merchant name, a special character for the cardholder, unequal passwords, and finally
		// valid fields with no merchant type chosen.
		String[][] cases = { { "商户#1", "张三", "a1", "a1", name }, { "123456", "张三", "a1", "a1", name },
				{ "Shop", "张三", "a1", "a1", name }, { "商户甲", "李四@", "a1", "a1", "持卡人名称不可含有特殊字符或全为字母数字，请重新输入" },
				{ "商户甲", "张三", "a1", "a2", "密码输入不一致" }, { "商户甲", "张三", "a1", "a1", "请选择商户类型" } };
		for (String[] c : cases) {
			// The same activity is reused for every row, so each field is overwritten; the
			// remaining fields are the same in every round.
			fill(reg, c[0], c[1], c[2], c[3], "6222", "110101", "13712345609", "123456");
			click(reg, R.id.btn_reg);
			// The row's names serve as the assertion message, so a failure shows which case broke.
			assertEquals(c[0] + c[1], c[4], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(reg).getNextStartedActivity());
		}
	}

	@Test
	public void aOpensIntoPhone2() {
		// The test expects A to start IntoPhone2Activity and close itself straight away.
		A a = Robolectric.setupActivity(A.class);
		assertEquals(IntoPhone2Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** Clicks id, checks the activity it starts by name and builds it. */
	private static Activity next(Activity from, int id, String name) throws Exception {
		click(from, id);
		return build(shadowOf(from).getNextStartedActivity(), name);
	}

	private static Activity build(Intent intent, String name) throws Exception {
		// Checks the package-qualified name before loading that class by reflection; asSubclass
		// fails fast if it is not an Activity, and the intent is passed on so its extras reach the
		// new screen.
		assertEquals("com.albeza.bky.app." + name, intent.getComponent().getClassName());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private static Activity login(String mobile, String password) {
		// Clears any session left by an earlier login so each attempt starts logged out.
		UserData.getInstance().clear();
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_password, password);
		// Counting toasts rather than comparing texts detects a new toast even when its text
		// repeats the previous one.
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.btn_login);
		// Login ends in one of two ways: success finishes the screen, failure shows a toast.
		await(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return login;
	}

	private static void assertLoggedIn(Activity login) {
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	private static String toastOf(Activity login) {
		// A refused login must leave the screen open; only then is the latest toast its answer.
		assertTrue(!login.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	private static void fill(Activity reg, String... values) {
		// Ids follow fill's argument order: name, cardholder, password, confirmation, card number,
		// ID card, mobile, code; fewer values fill only the first fields, and more than eight
		// overflow the array.
		int[] ids = { R.id.et_mername, R.id.et_username, R.id.et_password, R.id.et_passwords, R.id.et_cardno,
				R.id.et_useridcard, R.id.et_mobile, R.id.et_code };
		for (int i = 0; i < values.length; i++) {
			type(reg, ids[i], values[i]);
		}
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks id and waits (bounded) for the toast of the server's answer. */
	private static String clickToast(Activity a, int id) {
		// Counted before the click so await waits for the server's answer rather than an older
		// toast.
		int toasts = ShadowToast.shownToastCount();
		click(a, id);
		await(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void await(BooleanSupplier done) {
		// Polls at most 300 times with a 20 ms sleep, about six seconds; each round idles the main
		// looper so callbacks posted by background network threads can run.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition never became true within the bound.
		assertTrue(done.getAsBoolean());
	}
}
