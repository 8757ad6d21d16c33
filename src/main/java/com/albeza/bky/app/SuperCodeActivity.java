/*
 * Renders the string passed under "text" in the launch bundle as a 400 by 400 QR code with ZXing
 * and shows it in an ImageView. An encoding error shows a toast and leaves the image unset.
 */
package com.albeza.bky.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.fenvitia.android.ui.ABBaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 收款二维码界面
 */
public class SuperCodeActivity extends ABBaseActivity {

	private static final int SIZE = 400;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_super_code;
	}

	@Override
	protected void initWidget() {
		ImageView ivCode = getViewById(R.id.iv_code);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(bundle.getString("text"), BarcodeFormat.QR_CODE, SIZE, SIZE);
			// One int per pixel in row-major order: 400 × 400 = 160000 entries.
			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					// BitMatrix is queried as (x, y) while the array index is y * SIZE + x, e.g.
					// x=3, y=1 lands at 403.
					pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			ivCode.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
		} catch (WriterException e) {
			showToast("二维码生成失败");
		}
	}

	@Override
	protected void eventOnClick() {

	}

}
