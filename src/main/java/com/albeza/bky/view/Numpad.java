/*
 * Numeric keypad built in code, where each row of KEYS becomes a horizontal line of equal-width
 * buttons. Digit and decimal keys append their label to the TextView given by setTextView, the
 * delete key removes the last character, and the pay key only calls the registered listener.
 * setTextView must be called before any key is pressed or Restart is used.
 */
package com.albeza.bky.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.bky.app.R;

/**
 * 收款数字键盘：0-9、小数点、删除和收款键，输入显示在 setTextView 给定的控件里
 */
public class Numpad extends LinearLayout implements View.OnClickListener {

	private static final String DELETE = "删除";
	private static final String PAY = "收款";
	/**
	 * Button labels double as key identity in onClick, so renaming a label changes behaviour; the
	 * last row holds only the pay key, which therefore spans the full width.
	 */
	private static final String[][] KEYS = { { "1", "2", "3" }, { "4", "5", "6" }, { "7", "8", "9" }, { ".", "0", DELETE }, { PAY } };

	private TextView textView;
	private PayCardListener payCardListener;

	public interface PayCardListener {
		void onPayCodeClick();
	}

	public Numpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (String[] row : KEYS) {
			LinearLayout line = new LinearLayout(context);
			for (String key : row) {
				Button button = new Button(context);
				button.setText(key);
				button.setTextSize(22);
				if (PAY.equals(key)) {
					button.setTextColor(Color.WHITE);
					button.setBackgroundResource(R.drawable.btn_lanse_select_bg);
				}
				button.setOnClickListener(this);
				// Width 0 with weight 1 shares the row equally among its buttons.
				line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setPayTypeListener(PayCardListener listener) {
		this.payCardListener = listener;
	}

	/**
	 * 清空金额
	 */
	public void Restart() {
		textView.setText("");
	}

	@Override
	public void onClick(View v) {
		String key = ((Button) v).getText().toString();
		String text = textView.getText().toString();
		// The pay key does nothing when no listener is set.
		if (PAY.equals(key)) {
			if (payCardListener != null) {
				payCardListener.onPayCodeClick();
			}
		} else if (DELETE.equals(key)) {
			// Delete on empty text does nothing.
			if (text.length() > 0) {
				textView.setText(text.substring(0, text.length() - 1));
			}
		} else {
			// Any other key appends its label, e.g. "1" then "." gives "1.".
			textView.setText(text + key);
		}
	}
}
