/*
 * Binds each PhotoModel to a grid item. An item without a file path shows its resource image with
 * the status icon visible. An item with a path shows the decoded file with the status icon hidden.
 */
package com.albeza.bky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fenvitia.android.adapter.ABBaseAdapter;
import com.fenvitia.android.adapter.ABViewHolder;
import com.albeza.bky.app.R;
import com.albeza.bky.bean.PhotoModel;

/**
 * 照片列表适配器
 * 
 */
public class PhotoAdapter extends ABBaseAdapter<PhotoModel> {

	public PhotoAdapter(Context context) {
		super(context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_upload_photos_gv;
	}

	@Override
	public void convert(ABViewHolder holder, PhotoModel photoModel) {
		ImageView iv_photo = holder.getView(R.id.iv_photo);
		ImageView iv_status = holder.getView(R.id.iv_status);
		// A null or empty path selects the resource branch.
		if(TextUtils.isEmpty(photoModel.getFilaPath())) {
			iv_photo.setImageResource(photoModel.getResId());
			iv_status.setVisibility(View.VISIBLE);
		}else {
			// Decodes the whole file on every bind, on the calling thread; decodeFile returns null
			// when the file cannot be decoded, which leaves the image empty.
			Bitmap bitmap = BitmapFactory.decodeFile(photoModel.getFilaPath());
			iv_photo.setImageBitmap(bitmap);
			iv_status.setVisibility(View.INVISIBLE);
		}
	}
}
