/*
 * Tests CustomDialog in a bare activity: an item list must report the clicked position and text
 * and then close, and a two-button dialog from DialogUtil must close on either button but run its
 * listener only on the confirm button.
 */
package com.fenvitia.android.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	@Test
	public void itemsAnswerPositionAndTextAndOnlyConfirmRunsListener() {
		Activity a = Robolectric.setupActivity(Activity.class);
		final List<String> got = new ArrayList<String>();
		CustomDialog d = new CustomDialog(a);
		d.setTitles("请选择商户类型");
		d.setItems(new String[] { "个人", "企业" }, (position, text) -> got.add(position + " " + text));
		d.show();
		// Child 2 of the dialog's layout is expected to be the second item, which reports position
		// 1.
		d.linearLayout.getChildAt(2).performClick();
		assertEquals("1 企业", got.get(0));
		assertFalse(d.isShowing());

		CustomDialog c = DialogUtil.getDoubleCustomDialog(a, "退出", "您确定要退出登录?", v -> got.add("ok"));
		c.show();
		// In the two-button dialog, child 2 holds the buttons; the first cancels, the second
		// confirms.
		ViewGroup buttons = (ViewGroup) c.linearLayout.getChildAt(2);
		buttons.getChildAt(0).performClick();
		assertFalse(c.isShowing());
		// Cancel closed the dialog without adding to the list, so only the earlier item entry is
		// there.
		assertEquals(1, got.size());
		c.show();
		buttons.getChildAt(1).performClick();
		assertFalse(c.isShowing());
		assertEquals("ok", got.get(1));
	}
}
